package br.com.jaldetix.aurorautils.libs.mariadb.plugin;

import br.com.jaldetix.aurorautils.libs.mariadb.Configuration;
import br.com.jaldetix.aurorautils.libs.mariadb.client.Context;
import br.com.jaldetix.aurorautils.libs.mariadb.client.ReadableByteBuf;
import br.com.jaldetix.aurorautils.libs.mariadb.client.socket.Reader;
import br.com.jaldetix.aurorautils.libs.mariadb.client.socket.Writer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * An authentication plugin uses a custom algorithm to convert password to a token to authenticate
 * user. These plugins may require additional client-server exchanges.
 */
public interface AuthenticationPlugin {
  /**
   * Returns the plugin type.
   *
   * @return the plugin type.
   */
  String type();

  /**
   * Initialize the handler for the connection on an authentication switch request packet
   *
   * @param authenticationData authentication data
   * @param seed seed bytes
   * @param conf connection configuration
   */
  void initialize(String authenticationData, byte[] seed, Configuration conf);

  /**
   * Process plugin authentication exchanges.
   *
   * @param out out stream
   * @param in in stream
   * @param context connection context
   * @return last packet
   * @throws IOException in case of socket error
   * @throws SQLException in case of plugin exchange error.
   */
  ReadableByteBuf process(Writer out, Reader in, Context context)
      throws IOException, SQLException;
}
