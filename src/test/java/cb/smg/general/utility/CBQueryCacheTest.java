/*
 * Checks how named queries stored in GEN.DAD_QUERIES are cached and classified by CBQueryCache and
 * CBQueryExecuter; CBQueryExecuterTest.query inserts them. Cases cover a filled local cache, IN
 * lists spelled in mixed ways, and queries refused as unknown (22) or as batch queries for an OLTP
 * session (23). CBCache's least-recently-used list is checked, including a hit that races an
 * eviction on another thread.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CBQueryCacheTest {

	@Test
	public void aFullLocalCacheKeepsEveryParameterOfItsLastQuery() throws Exception {
		// the lowest OIDs load first; the 40th query fills the local cache
		for (int i = 1; i <= 41; i++)
			CBQueryExecuterTest.query(-200 + i, "I7_Q" + i,
					"select x.oid, x.lastupdated from mms.kmh_kmh x where x.oid = ? and x.hesapno = ?", "A:3:1", "B:1:2");
		// The 41 queries get oids -199 to -159; the finally removes every query and parameter with
		// a negative oid, even on failure.
		try {
			CBQueryCache.getInstance().clearCache();
			CBQueryCache.refresh(null);
			// I7_Q40 fills the local cache; run with both parameters set it still returns oid 2,
			// so neither parameter was lost.
			CBQueryExecuter executer = new CBQueryExecuter("I7_Q40");
			executer.setParameter("A", 2L);
			executer.setParameter("B", "1002");
			executer.executeQuery();
			assertEquals(CBQueryExecuterTest.list(2), CBQueryExecuterTest.oids(executer));
		} finally {
			CBTestServices.update("DELETE FROM GEN.DAD_QUERY_PARAMETERS WHERE QUERYOID < 0");
			CBTestServices.update("DELETE FROM GEN.DAD_QUERIES WHERE OID < 0");
		}
	}

	@Test
	public void inListsOfMixedSpellingsExpand() throws Exception {
		// IN(?) and in (?) differ in case and spacing; both expand to their arrays, of 2 and 1
		// values.
		CBQueryExecuterTest.query(7201, "I7_MIXED_IN",
				"select x.oid, x.lastupdated from mms.kmh_kmh x where x.oid IN(?) and x.hesapno in (?) order by x.oid",
				"OIDS:3:1", "NOS:1:2");
		CBQueryExecuter executer = new CBQueryExecuter("I7_MIXED_IN");
		executer.setParameter("OIDS", new long[] {1, 2});
		executer.setParameter("NOS", new String[] {"1002"});
		executer.executeQuery();
		assertEquals(CBQueryExecuterTest.list(2), CBQueryExecuterTest.oids(executer));
	}

	@Test
	public void queriesWithoutTableOrWithDdlAreUnknown() throws Exception {
		// A text with no table and a DDL statement are both unknown queries, refused with 22 when
		// the executer is built.
		CBQueryExecuterTest.query(7202, "I7_NO_FROM", "select 1 x");
		CBQueryExecuterTest.query(7203, "I7_DDL", "create table mms.i7_x(a int)");
		for (String name : new String[] {"I7_NO_FROM", "I7_DDL"}) {
			try {
				new CBQueryExecuter(name);
				fail(name);
			} catch (CBException e) {
				assertEquals(22, e.id);
			}
		}
	}

	@Test
	public void queriesReadOnDemandAreClassifiedByTheirText() throws Exception {
		CBQueryCache.getInstance(); // loaded now, so the queries below are read on demand
		// The table name comes in as a parameter.
		CBQueryExecuterTest.query(7204, "I7_FROM_PARAM", "select x.hesapno from ? x where x.oid = ?", "TABLE:1:1", "OID:3:2");
		CBQueryExecuterTest.query(7205, "I7_LRU_UPD", "update mms.kmh_kmh set hesapno = ? where oid = ?", "NO:1:1", "OID:3:2");
		// a table given as a parameter is open to an OLTP session
		CBQueryExecuter executer = new CBQueryExecuter("I7_FROM_PARAM");
		executer.setParameter("TABLE", "mms.kmh_kmh");
		executer.setParameter("OID", 2L);
		executer.executeQuery();
		assertTrue(executer.next());
		assertEquals("1002", executer.getString("HESAPNO"));
		executer.close();
		// an update stays a batch query on each of its parameter rows
		try {
			new CBQueryExecuter("I7_LRU_UPD");
			fail();
		} catch (CBException e) {
			assertEquals(23, e.id);
		}
	}

	@Test
	public void leastRecentlyUsedEntryIsEvictedWhenAKeyIsPutAgain() {
		final int[] reads = {0};
		// Capacity 2; readForLRU counts reloads and returns the key itself, so a reloaded entry
		// shows as a lower-case value.
		CBCache cache = new CBCache("I7", 2) {
			protected Object readForLRU(String key) {
				reads[0]++;
				return key;
			}

			public void refresh(String key, boolean notifyManager) {
			}
		};
		cache.put2Cache("a", "A");
		// Putting a again replaces its value.
		cache.put2Cache("a", "A2");
		cache.put2Cache("b", "B");
		assertEquals("A2", cache.getFromCache("a"));
		// Reading a made it the most recent, so putting c evicts b.
		cache.put2Cache("c", "C");
		assertEquals("A2", cache.getFromCache("a"));
		assertEquals(0, reads[0]);
		// b now comes from readForLRU: the value equals the key and reads rises to 1.
		assertEquals("b", cache.getFromCache("b"));
		assertEquals(1, reads[0]);
	}

	@Test
	public void aHitOnAnEntryAnotherThreadEvictsMeanwhileStillAnswers() throws Exception {
		// Capacity 1, so each new key put evicts the only entry.
		final CBCache cache = new CBCache("I22", 1) {
			protected Object readForLRU(String key) {
				return key;
			}

			public void refresh(String key, boolean notifyManager) {
			}
		};
		cache.put2Cache("a", "A");
		FutureTask hit = new FutureTask(new Callable() {
			public Object call() {
				return cache.getFromCache("a");
			}
		});
		Thread reader = new Thread(hit);
		synchronized (cache) {	// the hit has read its entry and waits for the list
			reader.start();
			// Polls the reader's state until it waits for the monitor held here.
			while (reader.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			cache.put2Cache("b", "B");	// evicts a
		}
		// The hit still returns A although a was evicted while it waited, and b stays readable.
		assertEquals("A", hit.get(10, TimeUnit.SECONDS));
		assertEquals("B", cache.getFromCache("b"));
	}
}
