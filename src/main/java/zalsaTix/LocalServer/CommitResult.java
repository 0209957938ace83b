/*
 * Outcome of a commit; OK is its only value.
 */
package zalsaTix.LocalServer;

public enum CommitResult {
	OK
}
