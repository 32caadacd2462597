package br.com.jaldetix.aurorautils.libs.mariadb.plugin.authentication.standard.ed25519.math;

/**
 * Arithmetic on byte-array scalars whose results are reduced modulo the group order l. Each method
 * states its own input bounds.
 */
public interface ScalarOps {

  /**
   * Reduces a scalar mod l.
   *
   * @param scalar the scalar to reduce.
   * @return the scalar reduced modulo l.
   */
  byte[] reduce(final byte[] scalar);

  /**
   * Multiply two scalars modulo l and add a third scalar to the result.
   * This computes a*b + c mod l.
   *
   * @param a A 32-byte scalar allowed to be greater than l.
   * @param b A 32-byte scalar less than l.
   * @param c A 32-byte scalar less than l.
   * @return the result modulo l.
   */
  byte[] multiplyAndAdd(final byte[] a, final byte[] b, final byte[] c);
}
