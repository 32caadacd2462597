/*
 * Result of preparing a statement: its SQL text and its parameter count.
 */
package br.com.jaldetix.aurorautils.libs.mariadb.util;

public interface PrepareResult {
  String getSql();

  int getParamCount();
}
