/*
 * Runs CreditCardProcessor end to end under Robolectric. The test class acts as the payment
 * service, whose first action and timeout each test sets through pay, and as the callback, which
 * turns every callback into a string on a blocking queue. Tests read those strings in order with
 * next, then check the payments row and the messages logged under mp.lib. Steps are built from
 * lambdas, so each test writes its action chain inline.
 */
package mp.lib.model;

import static com.google.common.util.concurrent.Uninterruptibles.sleepUninterruptibly;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import mp.lib.DatabaseHelper;
import mp.lib.PaymentException;
import mp.lib.SerializedAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Payments run through CreditCardProcessor as an app calls it; the test is service and callback. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardProcessorTest implements PaymentService, PaymentCallback {

	/**
	 * The body gets the payment, so it can set the payment's status or throw to fail the step.
	 */
	interface Body {
		void run(Payment payment) throws PaymentException;
	}

	/** A serialized step that runs its body. */
	static class Step implements SerializedAction {
		/**
		 * It may be null for a step that is only queued and never run.
		 */
		final Body body;

		Step(Body body) {
			this.body = body;
		}

		@Override
		public String getName() {
			return "step";
		}

		@Override
		public void execute(PaymentService service, Payment payment, Map params,
				PaymentCallback callback) throws PaymentException {
			// Runs on whichever thread the processor executes the action on; the service, params
			// and callback go unused.
			body.run(payment);
		}
	}

	/** A chained step that leaves result data and names the next step. */
	class Chained extends Step implements ChainedAction {
		/**
		 * onChainedAction reports it as "chained " followed by this value.
		 */
		final Object resultData;
		/**
		 * getNextAction returns it; tests pass null where no step should follow.
		 */
		final PaymentAction next;

		Chained(Body body, Object resultData, PaymentAction next) {
			super(body);
			this.resultData = resultData;
			this.next = next;
		}

		@Override
		public Object getResultData() {
			return resultData;
		}

		@Override
		public String getResultMessage() {
			return null;
		}

		@Override
		public PaymentAction getNextAction() {
			return next;
		}

		@Override
		public void abort() {
			// Counts down the shared latch, whose count is one, so any abort at all drops it to
			// zero.
			aborted.countDown();
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseHelper helper = new DatabaseHelper(context);
	private final CreditCardProcessor processor = new CreditCardProcessor();
	/**
	 * Unbounded and thread-safe, because the callbacks may fill it from the action thread while
	 * next drains it on the test thread.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * A count of one tells only whether some abort happened, not how many.
	 */
	private final CountDownLatch aborted = new CountDownLatch(1);
	/**
	 * pay sets this and timeoutSeconds before processPayment, so the processor reads them back
	 * through getFirstAction and getTimeoutSeconds.
	 */
	private PaymentAction first;
	private int timeoutSeconds;

	@Override
	public PaymentAction getFirstAction() {
		return first;
	}

	@Override
	public String getServiceId() {
		return "service";
	}

	@Override
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	@Override
	public int getDoubleOptInMode() {
		return 0;
	}

	@Override
	public void onChainedAction(ChainedAction action, Object extra, int code) {
		// The cast means a ChainedAction of any type other than Chained would throw
		// ClassCastException here.
		events.add("chained " + ((Chained) action).resultData);
	}

	@Override
	public void onPaymentError(PaymentException exception) {
		events.add("error");
	}

	@Override
	public void onPaymentFinished(Payment payment) {
		// The status at finish: 2 paid, 1 pending, 3 failed, 0 cancelled.
		events.add("finished " + payment.getStatus());
	}

	@Before
	public void init() {
		// init runs before the service and the callback are set, and both are in place before any
		// test pays.
		processor.init(context, helper);
		processor.setService(this);
		processor.setCallback(this);
	}

	@After
	public void release() throws InterruptedException {
		// Waits for the last payment's thread, so it can't write to the database or the queue
		// after release.
		if (processor.actionThread != null) {
			processor.actionThread.join();
		}
		processor.release();
	}

	private void pay(int optInStatus, PaymentAction first, int timeoutSeconds) {
		this.first = first;
		this.timeoutSeconds = timeoutSeconds;
		// Every payment is price1 at 6.5 EUR with a multiplier of 1; only the opt-in status
		// changes between tests.
		processor.processPayment(new Payment("code", "price1", 6.5, "EUR", 1, optInStatus), new HashMap());
	}

	private String next() throws InterruptedException {
		// Returns null after ten seconds without an event, so the assertEquals fails instead of
		// hanging.
		return events.poll(10, SECONDS);
	}

	private static String logged(String event) {
		// Returns the first mp.lib message that starts with the prefix, or null; messages from
		// earlier payments in the same test also match.
		return ShadowLog.getLogsForTag("mp.lib").stream().map(item -> item.msg)
				.filter(msg -> msg.startsWith(event)).findFirst().orElse(null);
	}

	@Test
	public void chainRunsToPaidEndWithTimeoutPausedWhileSerialized() throws Exception {
		// The timeout is 1 s but the second step sleeps 1.5 s, and the payment is still expected
		// to end paid with status 2, because the serialized step pauses the timeout.
		pay(0, new Chained(p -> { }, "data", new Step(p -> {
			sleepUninterruptibly(1500, MILLISECONDS);
			p.setStatus(2);
		})), 1);
		assertEquals("chained data", next());
		assertEquals("finished 2", next());
		// The row reads status 2, so the payment was persisted after its final status was set.
		assertEquals(2, DatabaseUtils.longForQuery(processor.database, "SELECT status FROM payments", null));
		String event = logged("Purchase successful");
		assertTrue(event.contains("pricecode=price1"));
		// With opt-in status 0, the success message leaves the double opt-in part out.
		assertFalse(event.contains("Double opt-in status"));
	}

	@Test
	public void actionQueuedWhileChainRunsRunsAfterIt() throws Exception {
		// The step queues another action while the chain runs; that action is expected to run
		// after the chain ends and set status 2.
		pay(0, new Step(p -> processor.onEvent(new Step(q -> q.setStatus(2)))), 60);
		assertEquals("finished 2", next());
	}

	@Test
	public void failingActionCancelsPayment() throws Exception {
		pay(0, new Step(p -> {
			throw new PaymentException();
		}), 60);
		// The exception reaches onPaymentError first; then the payment finishes cancelled, with
		// status 0 and no Purchase message logged.
		assertEquals("error", next());
		assertEquals("finished 0", next());
		assertNull(logged("Purchase"));
	}

	@Test
	public void timeoutFinishesPendingOrFailedWithoutOptInMessage() throws Exception {
		// The chained step sleeps 1.5 s against a 1 s timeout, so the payment is expected to
		// finish on the timeout.
		Chained slow = new Chained(p -> sleepUninterruptibly(1500, MILLISECONDS), null, null);
		pay(0, slow, 1);
		// With opt-in status 0 a timed-out payment stays pending with status 1; with opt-in 1
		// below, it finishes failed with status 3.
		assertEquals("finished 1", next());
		assertNotNull(logged("Purchase pending"));
		// Joins the first thread, so the second payment, which reuses the same slow action, starts
		// only after the first one is done.
		processor.actionThread.join();
		pay(1, slow, 1);
		assertEquals("finished 3", next());
		assertNotNull(logged("Purchase failed"));
	}

	@Test
	public void initKeepsOpenDatabaseAndReleaseAbortsAndCloses() throws Exception {
		// Keeps the handle opened by the @Before init, to check that a second init reuses it.
		SQLiteDatabase database = processor.database;
		// Queues an action and cancels, so the second init must clear both.
		processor.onEvent(new Step(null));
		processor.stopProcessing();
		processor.init(context, helper);
		assertSame(database, processor.database);
		assertTrue(processor.pendingActions.isEmpty());
		assertFalse(processor.cancelled);
		pay(0, new Chained(p -> p.setStatus(2), null, null), 60);
		assertEquals("finished 2", next());
		processor.actionThread.join();
		// release is expected to abort the chained action, mark the processor cancelled and close
		// the database.
		processor.release();
		assertEquals(0, aborted.getCount());
		assertTrue(processor.cancelled);
		assertFalse(database.isOpen());
	}

	@Test
	public void logPaymentReportsOptInStatusAndTimeInTensOfSeconds() throws Exception {
		Payment payment = new Payment("code", "price1", 6.5, "EUR", 1, 3);
		Field startTime = Payment.class.getDeclaredField("startTime");
		startTime.setAccessible(true);
		// Backdates the start by 27,450 ms; the message is expected to read time=20, which means
		// 27 s rounded down to tens of seconds.
		startTime.setLong(payment, System.currentTimeMillis() - 27450);
		payment.setStatus(2);
		// Called directly, with the test acting as the service and no action thread running.
		processor.logPayment(payment, this);
		String success = logged("Purchase successful");
		// A successful payment whose opt-in status is 3 is expected to show Double opt-in
		// status=0, while the failed one below shows 3.
		assertTrue(success.contains("time=20") && success.contains("Double opt-in status=0"));
		payment.setStatus(3);
		processor.logPayment(payment, this);
		assertTrue(logged("Purchase failed").contains("Double opt-in status=3"));
	}
}
