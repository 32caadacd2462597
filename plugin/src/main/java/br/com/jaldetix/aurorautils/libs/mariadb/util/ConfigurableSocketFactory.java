package br.com.jaldetix.aurorautils.libs.mariadb.util;

import br.com.jaldetix.aurorautils.libs.mariadb.Configuration;

import javax.net.SocketFactory;

/**
 * Permit to create custom socket settings for a socket factory that use configuration prefixed
 * options.
 */
public abstract class ConfigurableSocketFactory extends SocketFactory {

  /**
   * Set socket factory configuration.
   *
   * @param conf configuration
   * @param hostAddress hostname and port
   */
  public abstract void setConfiguration(Configuration conf, String hostAddress);
}
