/*
 * Counts its own runs in a database kept under the folder named by the first argument. It opens
 * database 1, makes Id the key of table T and reads record 1. It then writes the record back with
 * Runs one higher, inserting it with Runs 1 on the first run, commits and prints it.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.LocalDatabaseServer;
import zalsaTix.LocalServer.LocalDatabaseServer.LocalBox;

public class Example extends LocalDatabaseServer {

	@Override
	protected DatabaseConfig BuildDatabaseConfig(long address) {
		return new BoxFileStreamConfig();
	}

	public static void main(String[] args) throws Exception {
		new File(args[0]).mkdirs();
		BoxFileStreamConfig.Root(args[0]);
		Example server = new Example();
		LocalBox box = (LocalBox) server.getInstance(1).cube(1);
		box.CallAction("T", ActionType.EnsureIndex, 0, new String[] { "Id" });
		Map<String, Object> found = box.CallAction("T", ActionType.Select, 1L, null);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("Id", 1L);
		// Runs is read back through an Integer cast, so the stored value must stay an Integer.
		record.put("Runs", found == null ? 1 : (Integer) found.get("Runs") + 1);
		box.CallAction("T", found == null ? ActionType.Insert : ActionType.Update, 1L, record);
		box.commit(null);
		System.out.println(record);
		server.close();
	}
}
