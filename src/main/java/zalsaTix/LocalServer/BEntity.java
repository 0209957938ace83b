/*
 * Carries one request to a box as a serializable object holding the operation, table name, key and
 * value; the constructor leaves Length at 0.
 */
package zalsaTix.LocalServer;

import java.io.Serializable;

public class BEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public ActionType ActionType;
	public String TableName;
	public Object Key;
	public Object Value;
	public int Length;

	public BEntity(ActionType actionType, String tableName, Object key, Object value) {
		ActionType = actionType;
		TableName = tableName;
		Key = key;
		Value = value;
	}
}
