package br.com.jaldetix.aurorautils.libs.mariadb.pool;

/** Pool MBean to follow pool size */
public interface PoolMBean {

  /**
   * Current active connections.
   *
   * @return active connections.
   */
  long getActiveConnections();

  /**
   * Total pool connections (active + idle)
   *
   * @return total connections
   */
  long getTotalConnections();

  /**
   * Current idle connections.
   *
   * @return idle connections.
   */
  long getIdleConnections();

  /**
   * Total connection-request since pool creation.
   *
   * @return connection-request count.
   */
  long getConnectionRequests();
}
