/*
 * Swap modes a config can report; None is the only value and the default.
 */
package zalsaTix.LocalServer;

public enum SwapType {
	None
}
