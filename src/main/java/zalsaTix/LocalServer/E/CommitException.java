/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package zalsaTix.LocalServer.E;

public class CommitException extends RuntimeException {

	private static final long serialVersionUID = 828131349445625777L;

	public CommitException(String message) {
		super(message);
	}
}
