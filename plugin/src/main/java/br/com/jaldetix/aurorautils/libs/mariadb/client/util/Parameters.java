/*
 * Indexed, cloneable collection of statement parameters, read and replaced by position.
 */
package br.com.jaldetix.aurorautils.libs.mariadb.client.util;

public interface Parameters {
  Parameter get(int index);

  boolean containsKey(int index);

  void set(int index, Parameter byteParam);

  int size();

  Parameters clone();
}
