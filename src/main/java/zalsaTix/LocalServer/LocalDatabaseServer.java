/*
 * Serves databases from this process. getInstance opens one LocalDatabase per address, built from
 * the subclass's BuildDatabaseConfig and optional recycler, and caches it in the synchronized
 * databases map. LocalDatabase.cube opens a session toward a destination address and wraps it in a
 * LocalBox. LocalBox.Action dispatches each BEntity by its ActionType ordinal to that session.
 * Reads and queries return directly. Key changes made in ActionWithKey are also passed to the
 * session's b() when a() reports true. Closing a LocalDatabase removes it from the server's map,
 * and closing the server closes every cached database.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.E.UpdateException;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.as;
import zalsaTix.bytecodes.at;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.ba;
import zalsaTix.bytecodes.bc;
import zalsaTix.bytecodes.bf;
import zalsaTix.bytecodes.bi;
import zalsaTix.bytecodes.bj;
import zalsaTix.bytecodes.bk;
import zalsaTix.bytecodes.by;
import zalsaTix.bytecodes.ca;
import zalsaTix.bytecodes.dd;
import zalsaTix.bytecodes.de;
import zalsaTix.bytecodes.di;
import zalsaTix.bytecodes.dj;
import zalsaTix.bytecodes.dk;
import zalsaTix.bytecodes.dl;
import zalsaTix.bytecodes.k;
import zalsaTix.bytecodes.n;
import zalsaTix.bytecodes.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class LocalDatabaseServer extends DatabaseServer {

	public static final class LocalBox extends Box {
		private LocalDatabaseServer server;
		private n boxSessionImpl;

		/**
		 * The session is cast to n here, so an object of any other type fails with
		 * ClassCastException at construction.
		 */
		protected LocalBox(long localAddress, long destAddress, LocalDatabaseServer server, Object boxSessionImpl) {
			super(localAddress, destAddress);
			this.boxSessionImpl = (n) boxSessionImpl;
			this.server = server;
		}

		@Override
		public void close() {
			boxSessionImpl = (n) by.a(boxSessionImpl);
		}

		@Override
		public <R> R Action(BEntity op) {
			// Ordinals with no case here fall through to ActionWithKey, which handles the change
			// operations.
			switch (op.ActionType.Ord) {
			case 1:
				return (R) boxSessionImpl.a((Class<R>) op.Value, op.TableName, op.Length == 1, op.Key);
			case 2:
				// leading '*' and '!' prefixes are flags stripped from the QL
				String name = op.TableName;
				// Both leading characters are checked, so the order of the flags does not matter:
				// "*!T" and "!*T" both lose two characters, "*T" loses one. The name needs at
				// least two characters.
				boolean star = name.charAt(0) == '*' || name.charAt(1) == '*';
				boolean notDBRef = name.charAt(0) == '!' || name.charAt(1) == '!';
				if (star && notDBRef) {
					name = name.substring(2);
				} else if (star || notDBRef) {
					name = name.substring(1);
				}
				bi.b qo = bf.a(name, boxSessionImpl);

				// Without '*' the limit is 0. With it, the limit comes from the cache size: a 256
				// MB CacheLength of 268435456 gives 268435456 / 8192 = 32768.
				long limit = 0;
				if (star) {
					limit = boxSessionImpl.f().h().CacheLength / 8192L;
				}
				qo = bf.a((Class<Object>) op.Value, qo, (Object[]) op.Key);
				return (R) dk.a(boxSessionImpl.a(qo, limit, notDBRef));
			case 3:
				// counts the rows matched by the QL
				bi.b countQuery = bf.a(op.TableName, this.boxSessionImpl);
				countQuery = bf.a(Object.class, countQuery, (Object[]) op.Key);
				// Counting walks every matched row once with no limit, so the cost grows with the
				// number of matches.
				dd rows = boxSessionImpl.a(countQuery, 0, false);
				long count = 0;
				for (de cursor = rows.a(); cursor.a();) {
					count++;
				}
				return (R) Long.valueOf(count);
			case 4:
				// Key must be a Short and Value a Long, or the casts throw.
				return (R) Long.valueOf(boxSessionImpl.a(((Short) op.Key).shortValue(), ((Long) op.Value).longValue()));
			case 5:
				if (op.Key != null) {
					return (R) boxSessionImpl.a(x.a((byte[][]) op.Key));
				}
				return (R) boxSessionImpl.i();
			case 10:
				return (R) server.Execute(this, (byte[]) op.Key);
			case 13:
				return (R) boxSessionImpl.a((Class<R>) op.Value, ca.a((UUID) op.Key));
			case 18:
				return (R) boxSessionImpl.a(op.TableName, ((Integer) op.Key).intValue(), (String[]) op.Value);
			default:
				return ActionWithKey(op);
			}
		}

		/**
		 * Reports true when the session returned a change. Ordinal 8 always yields false. A null
		 * Value yields FALSE for 7 and 9 but null for 12, 14 and 15. For the UUID-based ordinals,
		 * the result comes from objectChange.b().
		 */
		private <R> R ActionWithKey(BEntity op) {
			k change = null;
			Object result = null;
			ca objectChange = null;
			switch (op.ActionType.Ord) {
			case 6:
				change = boxSessionImpl.b(op.TableName, op.Key);
				result = change != null;
				break;
			case 7: {
				if (op.Value == null) {
					return (R) Boolean.FALSE;
				}
				change = boxSessionImpl.a(op.TableName, op.Key, op.Value);
				result = change != null;
			}
				break;
			case 8:
				return (R) Boolean.FALSE;
			case 9:
				if (op.Value == null) {
					return (R) Boolean.FALSE;
				}
				change = boxSessionImpl.a(op.TableName, op.Value);
				result = change != null;
				break;
			case 11: {
				objectChange = boxSessionImpl.a(ca.a((UUID) op.Key));
				result = objectChange.b();
				change = k.a(objectChange, result);
			}
				break;

			case 12: {
				if (op.Value == null) {
					return null;
				}
				objectChange = boxSessionImpl.a(ca.a((UUID) op.Key), op.Value);
				result = objectChange.b();
				change = k.a(objectChange, result);
				break;
			}
			case 14: {
				if (op.Value == null) {
					return null;
				}
				objectChange = boxSessionImpl.a(op.Value, null);
				result = objectChange.b();
				change = k.a(objectChange, result);
				break;
			}
			case 15: {
				if (op.Value == null) {
					return null;
				}

				// The Value array is wrapped as a dl list of keys before it is handed to the
				// session.
				dl<Object> keyList = new dl<Object>((Object[]) op.Value);
				objectChange = boxSessionImpl.a(ca.a((UUID) op.Key), keyList);
				result = objectChange.b();
				change = k.a(objectChange, result);
				break;

			}
			default:
				return b.a();
			}
			// A null change means nothing was changed, so nothing is forwarded.
			if (change != null) {
				if (boxSessionImpl.a()) {
					// op is overwritten with the change's value, key and length, so the caller's
					// BEntity no longer holds its original arguments after this.
					op.Value = change.b();
					op.Key = change.d();
					op.Length = change.b().d;
					boxSessionImpl.b().a(op);
				}
			}
			return (R) result;
		}

		public CommitResult commit(byte[][] outBox) {
			// Sends outBox through CallAction with the Commit action type and casts the result to
			// CommitResult.
			return (CommitResult) CallAction(null, ActionType.Commit, outBox, null);
		}

		public Socket GetSocket() {
			return this.boxSessionImpl.b().d;
		}

		/**
		 * Builds nested maps keyed by table name, each holding TableName and an Indexes list. Each
		 * index map holds its flags and a Columns list of name, type and length. Two extra keys,
		 * "__NotFullIndexQL" and "__FullIndexQL", hold {key, ql} pairs from schema.e.a.
		 */
		public HashMap<String, Object> getSchemas() {
			bc schema = this.boxSessionImpl.g();
			HashMap<String, Object> map = new HashMap<String, Object>();

			for (ba table : schema.b()) {

				HashMap<String, Object> tb = new HashMap<String, Object>();
				map.put(table.b, tb);

				tb.put("TableName", table.b);

				ArrayList<Object> list = new ArrayList<Object>();
				tb.put("Indexes", list);
				for (ba.c index : table.e) {
					HashMap<String, Object> idx = new HashMap<String, Object>();
					list.add(idx);
					idx.put("TableName", index.b);
					idx.put("IndexName", index.a);
					idx.put("IsKey", index.e);
					idx.put("IsUnique", index.c);

					ArrayList<Object> cl = new ArrayList<Object>();
					idx.put("Columns", cl);
					for (ba.b column : index.d) {
						HashMap<String, Object> ccol = new HashMap<String, Object>();
						cl.add(ccol);
						ccol.put("Name", column.a);
						ccol.put("Type", column.b.b);
						ccol.put("Length", column.c);
					}
				}
			}
			ArrayList<Object> notFullIndexQLs = new ArrayList<Object>();
			ArrayList<Object> fullIndexQLs = new ArrayList<Object>();

			map.put("__NotFullIndexQL", notFullIndexQLs);
			map.put("__FullIndexQL", fullIndexQLs);
			for (Map.Entry<String, bi.b> s : schema.e.a) {

				String ql = bj.a(s.getValue());
				// A QL is listed as not full-index when bj.a finds bk.n in its expression.
				if (bj.a(s.getValue(), bk.n) != null) {
					notFullIndexQLs.add(new String[] { s.getKey(), ql });
				} else {
					fullIndexQLs.add(new String[] { s.getKey(), ql });
				}
			}
			return map;
		}

		public String getIndexName(String QL) {
			bi.b qo = bf.a(QL, this.boxSessionImpl);
			return bj.a(qo);
		}

		public String getExpression(String QL) {
			bi.b qo = bf.a(QL, this.boxSessionImpl);
			return qo.toString();
		}
	}

	protected abstract DatabaseConfig BuildDatabaseConfig(long address);

	public static final class LocalDatabase extends Database {

		private as db;
		private LocalDatabaseServer server;
		/**
		 * Set once in getInstance from impl.f.
		 */
		public long MSG_EX_FreedPageCount;

		protected LocalDatabase(LocalDatabaseServer server, Object db) {
			super(((as) db).a());
			this.db = (as) db;
			this.server = server;
		}

		public IBoxRecycler getBoxRecycler() {
			return this.db.i();
		}

		@Override
		public LocalBox cube(long address) {
			// Each call opens a new session on a socket with a fresh random UUID, so every
			// returned LocalBox is separate and must be closed by its caller.
			return new LocalBox(this.localAddress(), address, server, db.a(Socket.Create(UUID.randomUUID(), 0L, address)));
		}

		@Override
		public void close() {
			// Clearing server makes a second close do nothing.
			if (server != null) {
				server.RemoveFromDataBases(db.a());
				db = (as) by.a(db);
				server = null;
			}
		}

		public Object gdb() {
			return db;
		}
	}

	/**
	 * Keyed by database address; set to null by close, after which getInstance and
	 * RemoveFromDataBases can no longer lock on it.
	 */
	private dj<Long, LocalDatabase> databases = new dj<Long, LocalDatabase>();

	@Override
	public void close() throws RuntimeException {
		if (databases != null) {
			synchronized (databases) {
				// Iterates over a copy because each item.close calls RemoveFromDataBases, which
				// changes the map. The lock is reentrant, so that nested synchronized block does
				// not deadlock.
				for (LocalDatabase item : new dl<LocalDatabase>(
						databases.d())) {
					item.close();
				}
				databases = null;
			}
		}

	}

	private void RemoveFromDataBases(long address) {
		synchronized (databases) {
			databases.d(address);
		}
	}

	@Override
	public Database getInstance(long address) throws UpdateException, RuntimeException {
		// Lookup and creation share one lock, so concurrent callers for the same address get the
		// same instance.
		synchronized (databases) {
			LocalDatabase db = databases.a(address);
			if (db == null) {
				if (address == 0) {
					b.a("Address==0");
				}
				DatabaseConfig cfg = BuildDatabaseConfig(address);
				IBoxRecycler recycler = BuildBoxRecycler(address, cfg);
				String name = GetNameByAddr(address);
				as impl = new as(address, name, cfg, recycler);
				String upgradeMessage = null;
				if (impl.d) {
					upgradeMessage = at.a(impl);
				}

				db = new LocalDatabase(this, impl);
				db.MSG_EX_FreedPageCount = impl.f;

				// The database is cached before UpdateException is thrown, so the exception
				// carries an open database. A later getInstance for that address returns it
				// without throwing.
				databases.a(address, db);
				if (upgradeMessage != null) {
					throw new UpdateException(db, upgradeMessage);
				}
			}
			return db;
		}
	}

	protected String GetNameByAddr(long address) {
		return DatabaseConfig.GetNameByAddrDefault(address);
	}

	/**
	 * Returns no recycler by default; a subclass overrides this to supply one.
	 */
	protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
		return null;
	}

	protected byte[] Execute(Box cube, byte[] input) {
		// Returns the input prefixed with the four bytes "echo": input {1,2} gives
		// 'e','c','h','o',1,2. A null or empty input returns only the prefix.
		byte[] h = new byte[] { 'e', 'c', 'h', 'o' };
		if (input != null && input.length >= 1) {
			byte[] echo = new byte[h.length + input.length];
			di.a(h, 0, echo, 0, h.length);
			di.a(input, 0, echo, h.length, input.length);
			return echo;
		}
		return h;
	}
}
