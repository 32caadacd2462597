/*
 * Handle to a server-side prepared statement. It exposes the server-assigned statement id and the
 * decoders for its parameters and result columns, and it is released or has its use count lowered
 * through a given client.
 */
package br.com.jaldetix.aurorautils.libs.mariadb.export;

import br.com.jaldetix.aurorautils.libs.mariadb.ServerPreparedStatement;
import br.com.jaldetix.aurorautils.libs.mariadb.client.Client;
import br.com.jaldetix.aurorautils.libs.mariadb.client.ColumnDecoder;

import java.sql.SQLException;

public interface Prepare {
  void close(Client client) throws SQLException;

  void decrementUse(Client client, ServerPreparedStatement preparedStatement) throws SQLException;

  int getStatementId();

  ColumnDecoder[] getParameters();

  ColumnDecoder[] getColumns();

  void setColumns(ColumnDecoder[] columns);
}
