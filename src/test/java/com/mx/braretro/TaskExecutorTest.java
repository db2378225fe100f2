/*
 * Tests that TaskExecutor runs MxAsyncTask work and reports it to the Handler registered for the
 * task's id. It sends a start message with arg1 0, then a finish message with arg1 1 that carries
 * the result. Messages are recorded on the main looper as "what:arg1:obj". The latch in each task
 * holds doInBackground until the test lets it finish.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plain Application: this piece works without the app's modules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskExecutorTest {
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what + ":" + msg.arg1 + ":" + msg.obj);
		}
	};
	/**
	 * Counts doInBackground calls across all tasks of a test.
	 */
	private final AtomicInteger runs = new AtomicInteger();

	/** A task without a handler of its own; it waits for the latch, then answers "done". */
	private MxAsyncTask task(int id, final CountDownLatch release) {
		// With a null handler of its own, the task's messages reach the test only through the
		// handler registered for its id.
		return new MxAsyncTask(null, id) {
			@Override
			protected void doInBackground() {
				runs.incrementAndGet();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				setResult("done");
			}
		};
	}

	@Test
	public void taskReportsStartAndFinishToTheHandlerOfItsId() throws Exception {
		TaskExecutor.getInstance().registerHandler(handler, 0x800101);
		TaskExecutor.getInstance().execute(task(0x800101, new CountDownLatch(0)));
		TaskExecutor.getInstance().execute(task(0x800102, new CountDownLatch(0))); // no handler for this id
		awaitMessages(2);
		// 0x800101 is 8388865 in decimal, so both messages carry that id as what; task 0x800102
		// had no registered handler and added nothing.
		assertEquals("[8388865:0:null, 8388865:1:done]", messages.toString());
	}

	@Test
	public void runningIdIsNotStartedTwice() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		TaskExecutor.getInstance().registerHandler(handler, 0x800103);
		TaskExecutor.getInstance().execute(task(0x800103, release));
		awaitMessages(1); // started
		// This task has the same id while the first is still held by the latch, so the executor
		// must not start it.
		TaskExecutor.getInstance().execute(task(0x800103, release));
		release.countDown();
		awaitMessages(2);
		// Waits past the finish so that a second run, which would pass the opened latch at once,
		// would show in runs and messages.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, runs.get());
		assertEquals("[8388867:0:null, 8388867:1:done]", messages.toString());
	}

	private void awaitMessages(int count) throws InterruptedException {
		// Polls for up to ten seconds, idling the main looper each time so posted messages are
		// delivered.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (messages.size() < count && System.nanoTime() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("messages: " + messages, messages.size() >= count);
	}
}
