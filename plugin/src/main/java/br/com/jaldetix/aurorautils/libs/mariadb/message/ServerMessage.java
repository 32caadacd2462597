/*
 * Empty marker type for messages received from the server.
 */
package br.com.jaldetix.aurorautils.libs.mariadb.message;

public interface ServerMessage {}
