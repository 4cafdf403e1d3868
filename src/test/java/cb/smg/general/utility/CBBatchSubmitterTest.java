/*
 * Runs one batch job through CBBatchSubmitter: submitted under a unique name, read by status,
 * moved to a new date and time, found among similar jobs, then cancelled; refusals are checked by
 * error id. Each test binds its own OLTP process and ends it.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cb.smg.process.management.CBProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Batch jobs on the job scheduler (the in-process stand-in behind "SchedulerChannelPool").
 */
public class CBBatchSubmitterTest {
	private CBBatchSubmitter submitter = CBBatchSubmitter.getInstance();
	private CBProcess process;

	/**
	 * Binding before and ending after each test keeps no process bound between tests.
	 */
	@Before
	public void bind() {
		process = CBProcess.bind("test", CBProcess.TYPE_OLTP);
	}

	@After
	public void end() {
		process.end();
	}

	private static CBBag job(String id) {
		return CBBagFactory.createBag().put(1768, id);
	}

	/**
	 * Asks for jobs submitted under the name (key 4958) and scans each row of key 1768 for the id;
	 * column index -1 reads a one-dimensional array element.
	 */
	private boolean isSimilar(String name, String id) throws CBException {
		CBBag similar = submitter.getSimilarSubmittedJobs(CBBagFactory.createBag().put(4958, name));
		for (int i = 0; i < similar.getSize(1768); i++)
			if (similar.get(1768, i, -1).toString().equals(id))
				return true;
		return false;
	}

	@Test
	public void aJobIsSubmittedAskedForMovedFoundAndCancelled() throws Exception {
		// The OID suffix keeps the name unique, so the similar-job lookup cannot match a job from
		// an earlier run.
		String name = "I9_JOB_" + CBOIDFactory.getOID();
		CBBag submitted = submitter.submitJob(CBBagFactory.createBag().put(4958, name).put(8, "report").put(3079, 5));
		String id = submitted.get(1768).toString();
		assertEquals(CBBatchSubmitter.STATUS_WAIT, submitter.askJobStatus(job(id)).get(1769).toSimpleInt());
		submitter.changeSubmittedJobDate(job(id).put(368, "20240320").put(7937, "230000"));
		assertEquals("20240320", submitter.askJobStatus(job(id)).get(368).toString());
		assertTrue(isSimilar(name, id));
		submitter.cancelJob(job(id));
		assertEquals(CBBatchSubmitter.STATUS_CANCEL, submitter.askJobStatus(job(id)).get(1769).toSimpleInt());
	}

	/** Each call has its own error id; a missing key is error 2 naming it. */
	@Test
	public void unknownJobsAndMissingKeysAreRefused() throws Exception {
		// Three refused calls run in turn, each recording its error id; only the first two, which
		// name the unknown job, must show it in their text.
		int[] ids = new int[3];
		for (int i = 0; i < ids.length; i++) {
			try {
				if (i == 0)
					submitter.askJobStatus(job("NO_JOB"));
				else if (i == 1)
					submitter.cancelJob(job("NO_JOB"));
				else
					submitter.submitJob(CBBagFactory.createBag().put(8, "report").put(3079, 5));
				fail();
			} catch (CBException e) {
				ids[i] = e.id;
				if (i < 2)
					assertTrue(e.text.contains("NO_JOB"));
			}
		}
		assertEquals(1134, ids[0]);
		assertEquals(1133, ids[1]);
		assertEquals(2, ids[2]);
	}
}
