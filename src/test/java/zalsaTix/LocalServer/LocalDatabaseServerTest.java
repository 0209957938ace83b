/*
 * Exercises LocalDatabaseServer through a test subclass whose config and replication recycler are
 * chosen per test. Helpers build a table T with a key index on Id and a second index on A, insert
 * rows whose Id and A are equal, and commit. Each test then checks one set of rules: file locking
 * and reopening, memory buffers outliving close, instance caching, and results of insert, update
 * and delete. It also covers commit conflicts, queries, schemas, id counters, objects stored by
 * UUID and the replication log.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalsaTix.LocalServer.E.CommitException;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.IO.BoxMemoryStreamConfig;
import zalsaTix.LocalServer.LocalDatabaseServer.LocalBox;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.bytecodes.di;

public class LocalDatabaseServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every address gets the same config. The recycler stores each received block only if
	 * replicate is true at the moment BuildBoxRecycler is called, and otherwise it is null.
	 */
	static class Server extends LocalDatabaseServer {
		final DatabaseConfig config;
		final List<byte[]> received = new ArrayList<byte[]>();
		boolean replicate;

		Server(DatabaseConfig config) {
			this.config = config;
		}

		@Override
		protected DatabaseConfig BuildDatabaseConfig(long address) {
			return config;
		}

		@Override
		protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
			return replicate ? (socket, box) -> received.add(box) : null;
		}

		/**
		 * Each call opens a new box on database 1. getInstance is expected to return the same
		 * database every time, so all boxes of one server share its committed state.
		 */
		LocalBox box() throws Exception {
			return (LocalBox) getInstance(1).cube(1);
		}
	}

	/**
	 * Id is boxed as Long and A as Integer. Map.equals tells 1L from 1, so the expected rows must
	 * keep exactly these types.
	 */
	static Map<String, Object> row(long id, int a) {
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("Id", id);
		r.put("A", a);
		return r;
	}

	static Server memory() {
		return new Server(new BoxMemoryStreamConfig());
	}

	/**
	 * Kind 0 makes Id the key, and kind 1 indexes A uniquely, as recordRules expects. Insert
	 * passes a null key because the key is taken from the record's Id. The rows 1..rows all go in
	 * one commit.
	 */
	static Server table(Server s, int rows) throws Exception {
		LocalBox box = s.box();
		box.CallAction("T", ActionType.EnsureIndex, 0, new String[] { "Id" });
		box.CallAction("T", ActionType.EnsureIndex, 1, new String[] { "A" });
		for (int i = 1; i <= rows; i++) {
			box.CallAction("T", ActionType.Insert, null, row(i, i));
		}
		box.commit(null);
		return s;
	}

	static Object select(Server s, long id) throws Exception {
		return s.box().CallAction("T", ActionType.Select, id, null);
	}

	/**
	 * Counts the descriptors of this process that resolve to the file. It needs /proc/self/fd:
	 * where that folder is absent, listFiles gives null and the loop throws.
	 */
	static int handlesOn(File file) throws Exception {
		int n = 0;
		File target = file.getCanonicalFile();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			n += fd.getCanonicalFile().equals(target) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void fileStoreReopensAndLocksItsFile() throws Exception {
		BoxFileStreamConfig.Root(folder.getRoot().getPath());
		Server s = table(new Server(new BoxFileStreamConfig()), 1);
		// While s holds db1.box open, a second server opening the same database in this JVM is
		// expected to hit the file lock.
		assertThrows(OverlappingFileLockException.class, () -> new Server(new BoxFileStreamConfig()).getInstance(1));
		s.close();
		// After close, no descriptor of the process may still refer to the file.
		assertEquals(0, handlesOn(new File(folder.getRoot(), "db1.box")));
		assertEquals(row(1, 1), select(new Server(new BoxFileStreamConfig()), 1));
	}

	@Test
	public void memoryStoreReopensFromItsBuffer() throws Exception {
		BoxMemoryStreamConfig config = new BoxMemoryStreamConfig();
		table(new Server(config), 1).close();
		// The new config starts from the bytes of the closed one, so the committed row 1 reads
		// back.
		assertEquals(row(1, 1), select(new Server(new BoxMemoryStreamConfig(config.getBuffer())), 1));
	}

	@Test
	public void getInstanceCachesAndRefusesAddressZero() throws Exception {
		Server s = memory();
		assertSame(s.getInstance(1), s.getInstance(1));
		// Address 0 is expected to be refused with a RuntimeException.
		assertThrows(RuntimeException.class, () -> s.getInstance(0));
	}

	@Test
	public void recordRules() throws Exception {
		Server s = table(memory(), 1);
		LocalBox box = s.box();
		// Id 1 already exists, so a second Insert with Id 1 returns false.
		assertEquals(false, box.CallAction("T", ActionType.Insert, null, row(1, 5)));
		// Id 2 is new, but A=1 clashes with row 1 in the unique A index.
		assertEquals(false, box.CallAction("T", ActionType.Insert, null, row(2, 1)));
		// Update and Delete of a missing key return false rather than throwing.
		assertEquals(false, box.CallAction("T", ActionType.Update, 9L, row(9, 9)));
		assertEquals(false, box.CallAction("T", ActionType.Delete, 9L, null));
		// An unknown table throws, with the table name as the message.
		assertEquals("U", assertThrows(RuntimeException.class, () -> box.CallAction("U", ActionType.Delete, 1L, null)).getMessage());
		assertEquals(true, box.CallAction("T", ActionType.Insert, null, row(2, 2)));
		// Length 1 asks Select to read committed state, where the uncommitted row 2 does not exist
		// yet.
		BEntity committed = new BEntity(ActionType.Select, "T", 2L, null);
		committed.Length = 1;
		assertNull(box.Action(committed));
		// A key wrapped in a one-element Object[] finds the same row as the bare key.
		assertEquals(row(2, 2), box.CallAction("T", ActionType.Select, new Object[] { 2L }, null));
		// Closing without a commit drops the box's changes, so a fresh box cannot see row 2.
		box.close();
		assertNull(select(s, 2));
	}

	/**
	 * Both boxes start from the same committed state. The first commit changes that state, so the
	 * second is expected to fail with CommitException instead of merging.
	 */
	@Test
	public void secondCommitOfTheSameDatabaseConflicts() throws Exception {
		Server s = table(memory(), 0);
		LocalBox first = s.box(), second = s.box();
		first.CallAction("T", ActionType.Insert, null, row(1, 1));
		second.CallAction("T", ActionType.Insert, null, row(2, 2));
		assertEquals(CommitResult.OK, first.commit(null));
		assertThrows(CommitException.class, () -> second.commit(null));
	}

	@Test
	public void queryAndCount() throws Exception {
		LocalBox box = table(memory(), 5).box();
		Object[] args = { 2L, 5 };
		// Of rows 1..5, only Ids 2, 3 and 4 satisfy Id>=2 and A<5, and they come back in insertion
		// order; Count returns the same 3 as a long.
		assertEquals(Arrays.asList(row(2, 2), row(3, 3), row(4, 4)), box.CallAction("from T where Id>=? & A<?", ActionType.Query, args, null));
		assertEquals(3L, (long) box.CallAction("from T where Id>=? & A<?", ActionType.Count, args, null));
	}

	@Test
	public void queryPrefixesLimitAndCopyRows() throws Exception {
		BoxMemoryStreamConfig config = new BoxMemoryStreamConfig();
		// With this CacheLength, the *! prefix is expected to cap the result at 2 of the 5 rows.
		config.CacheLength = 2 * 8192;
		Server s = table(new Server(config), 5);
		List<Map<String, Object>> rows = s.box().CallAction("*!from T", ActionType.Query, null, null);
		assertEquals(2, rows.size());
		// Changing a returned row must leave the stored row 1 as it was, so query results are
		// copies.
		rows.get(0).put("A", 9);
		assertEquals(row(1, 1), select(s, 1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void schemasIndexNamesAndExpressions() throws Exception {
		LocalBox box = table(memory(), 1).box();
		// Running the queries records them: A is covered by an index, while B is held by none.
		box.CallAction("from T where A==?", ActionType.Count, new Object[] { 1 }, null);
		box.CallAction("from T where B==?", ActionType.Count, new Object[] { 1 }, null);
		Map<String, Object> schemas = box.getSchemas();
		List<Map<String, Object>> indexes = (List<Map<String, Object>>) ((Map<String, Object>) schemas.get("T")).get("Indexes");
		// The key index is named after the table alone, and other indexes are named as table plus
		// columns, such as T(A).
		assertEquals(Arrays.asList("T", "T(A)"), Arrays.asList(indexes.get(0).get("IndexName"), indexes.get(1).get("IndexName")));
		Map<String, Object> column = ((List<Map<String, Object>>) indexes.get(1).get("Columns")).get(0);
		// A column's type is the simple class name of the stored values, here Integer.
		assertEquals(Arrays.asList("A", "Integer", true), Arrays.asList(column.get("Name"), column.get("Type"), indexes.get(1).get("IsUnique")));
		// __FullIndexQL pairs each query with the index covering it, while __NotFullIndexQL lists
		// the queries that use an unindexed column.
		assertArrayEquals(new String[] { "from T where A==?", "T(A)" }, ((List<String[]>) schemas.get("__FullIndexQL")).get(0));
		assertEquals("from T where B==?", ((List<String[]>) schemas.get("__NotFullIndexQL")).get(0)[0]);
		// B has no index, so the name comes from the condition on A.
		assertEquals("T(A)", box.getIndexName("from T where B>? & A==?"));
		// Extra spaces are dropped, and the text is rebuilt with single spaces around the
		// ampersand and none around the operators.
		assertEquals("from T where Id>? & A==?", box.getExpression("from  T where Id > ?&A==?"));
	}

	@Test
	public void newIdCountsAcrossBoxesAndReopening() throws Exception {
		BoxMemoryStreamConfig config = new BoxMemoryStreamConfig();
		Server s = new Server(config);
		LocalBox box = s.box();
		box.CallAction(null, ActionType.InsertObject, null, "v");
		// Counter 1 goes up by the step of 5 on each call. A second box sees 5, and the first box
		// then gets 10, so the counter is shared across boxes.
		assertEquals(5L, (long) s.box().CallAction(null, ActionType.NewId, (short) 1, 5L));
		assertEquals(10L, (long) box.CallAction(null, ActionType.NewId, (short) 1, 5L));
		box.commit(null);
		s.close();
		// After the commit and a reopen from the saved buffer, the counter continues at 15.
		assertEquals(15L, (long) new Server(new BoxMemoryStreamConfig(config.getBuffer())).box().CallAction(null, ActionType.NewId, (short) 1, 5L));
	}

	@Test
	public void executeEchoes() throws Exception {
		// Execute is expected to return the given bytes prefixed with echo.
		byte[] echo = memory().box().CallAction(null, ActionType.Execute, "hi".getBytes(), null);
		assertEquals("echohi", new String(echo));
	}

	@Test
	public void objectsByUuid() throws Exception {
		LocalBox box = memory().box();
		// InsertObject returns the new UUID under which the value is stored.
		UUID id = box.CallAction(null, ActionType.InsertObject, null, "v");
		assertEquals("v", box.CallAction(null, ActionType.SelectObject, id, null));
		assertEquals(true, box.CallAction(null, ActionType.UpdateObject, id, "w"));
		assertEquals("w", box.CallAction(null, ActionType.SelectObject, id, null));
		// UpdateKeyList stores the given values, which SelectObject then returns as a list.
		assertEquals(true, box.CallAction(null, ActionType.UpdateKeyList, id, new Object[] { 1, 2 }));
		assertEquals(Arrays.asList(1, 2), box.CallAction(null, ActionType.SelectObject, id, null));
		assertEquals(true, box.CallAction(null, ActionType.DeleteObject, id, null));
		// A second delete finds nothing and returns false, and SelectObject then gives null.
		assertEquals(false, box.CallAction(null, ActionType.DeleteObject, id, null));
		assertNull(box.CallAction(null, ActionType.SelectObject, id, null));
	}

	@Test
	public void replicationLogReachesRecyclerAndOutBox() throws Exception {
		Server s = memory();
		// Set before table opens anything, so the recycler is built with replication on.
		s.replicate = true;
		table(s, 0);
		LocalBox box = s.box();
		BEntity insert = new BEntity(ActionType.Insert, "T", null, row(1, 1));
		box.Action(insert);
		byte[][] outBox = new byte[1][];
		// outBox[0] is expected to receive the same log bytes that the recycler gets.
		box.commit(outBox);
		assertEquals(1, s.received.size());
		assertArrayEquals(outBox[0], s.received.get(0));
		// After the commit, the insert's Value is expected to hold the serialized record as a di,
		// with Length equal to its byte count.
		assertTrue(insert.Length > 0 && insert.Length == ((di) insert.Value).d);
		// The box's socket points at destination address 1, the address passed to cube.
		assertEquals(1L, box.GetSocket().DestAddress);
	}
}
