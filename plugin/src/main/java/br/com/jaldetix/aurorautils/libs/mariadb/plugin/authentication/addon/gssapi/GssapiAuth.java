package br.com.jaldetix.aurorautils.libs.mariadb.plugin.authentication.addon.gssapi;

import br.com.jaldetix.aurorautils.libs.mariadb.client.socket.Reader;
import br.com.jaldetix.aurorautils.libs.mariadb.client.socket.Writer;

import java.io.IOException;
import java.sql.SQLException;

/** GSSAPI authentication plugin pseudo API. */
public interface GssapiAuth {

  /**
   * GSS authentication exchange.
   *
   * @param out packet writer
   * @param buf current packet
   * @param authenticationData authentication data (user and optional service principal key)
   * @param password server password
   * @throws IOException if socket error occur
   * @throws SQLException if authentication error or socket error with server
   */
  void authenticate(Writer out, Reader buf, String authenticationData, String password)
      throws IOException, SQLException;
}
