/*
 * Lists the operations a box can run, each with a fixed numeric code in Ord that need not match
 * its position.
 */
package zalsaTix.LocalServer;

public enum ActionType {
	Select(1), Query(2), Count(3), NewId(4), Commit(5), Delete(6), Update(7), Insert(9), Execute(10), DeleteObject(11),
	UpdateObject(12), SelectObject(13), InsertObject(14), UpdateKeyList(15), EnsureIndex(18);

	public final int Ord;

	ActionType(int ord) {
		Ord = ord;
	}
}
