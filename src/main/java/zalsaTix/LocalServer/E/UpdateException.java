/*
 * The database travels in the public DB field beside the message, so a caller that catches the
 * exception reads it from there.
 */
package zalsaTix.LocalServer.E;

import zalsaTix.LocalServer.Database;

/**
 * Thrown when a database had to be upgraded on opening; the opened database is still handed over.
 */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public final Database DB;

	public UpdateException(Database db, String message) {
		super(message);
		DB = db;
	}
}
