/*
 * Exercises NvrThread, NvrMutex and NvrThreadTimer directly. It checks a resume that arrives after
 * a pass asks to suspend but before the worker waits, tryLock while another thread waits in lock,
 * and a one-shot timer task. Helper threads are daemons, so one that hangs does not keep the JVM
 * alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The worker thread, the lock and the timer that the channel and image views run on. */
public class NvrThreadTest {
	private static Thread daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Test
	public void aResumeJustBeforeTheWaitIsNotLost() throws Exception {
		// worker records the thread that runs realTask so its state can be read; the latch holds
		// the first pass open until the test holds the thread's lock.
		AtomicInteger iRuns = new AtomicInteger();
		AtomicReference<Thread> worker = new AtomicReference<Thread>();
		CountDownLatch latch = new CountDownLatch(1);
		NvrThread thread = new NvrThread("test", true) {
			public int realTask(int iParam) {
				worker.set(Thread.currentThread());
				if (iRuns.incrementAndGet() == 1) {
					try {
						latch.await();
					}
					catch (InterruptedException e) {
					}
				}
				// Every pass asks to suspend, so a second pass happens only if the resume is kept.
				return KS_RET_SUSPEND;
			}
		};
		thread.start(true);
		NvrViewerFixture.waitFor("first pass", () -> iRuns.get() == 1);
		// The first pass ends and the worker stops at the thread's lock, which is held here, so
		// the resume comes after the worker has seen the suspend and before it waits.
		synchronized (thread) {
			latch.countDown();
			NvrViewerFixture.waitFor("at the lock", () -> worker.get().getState() == Thread.State.BLOCKED);
			thread.nvrResume();
		}
		NvrViewerFixture.waitFor("second pass", () -> iRuns.get() == 2);
	}

	@Test
	public void tryLockAnswersAtOnceWhileAnotherThreadWaitsInLock() throws Exception {
		NvrMutex mutex = new NvrMutex();
		assertTrue(mutex.lock());
		// The waiter blocks in lock because this thread already holds the mutex; the WAITING state
		// shows it has parked.
		Thread waiter = daemon(mutex::lock);
		NvrViewerFixture.waitFor("waiting", () -> waiter.getState() == Thread.State.WAITING);

		FutureTask<Boolean> tryLock = new FutureTask<Boolean>(mutex::tryLock);
		daemon(tryLock);
		// tryLock must return false within 2 seconds instead of queueing behind the waiter.
		assertFalse(tryLock.get(2, TimeUnit.SECONDS));

		// Unlocking lets the waiter take the mutex and finish.
		mutex.unlock();
		waiter.join(2000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void aOneShotTaskRunsOnce() throws Exception {
		NvrThreadTimer timer = new NvrThreadTimer();
		AtomicInteger iRuns = new AtomicInteger();
		assertTrue(timer.addTask(new NvrTimerTask() {
			public int timerHandler() {
				iRuns.incrementAndGet();
				return TT_RET_CONTINUE;
			}
		}, 10, NvrThreadTimer.TIMER_ONE_SHOOT, true));
		NvrViewerFixture.waitFor("run", () -> iRuns.get() == 1);
		// The 300 ms pause after the first run shows that a one-shot task is not repeated, even
		// though timerHandler returns TT_RET_CONTINUE.
		Thread.sleep(300);
		assertEquals(1, iRuns.get());
		timer.destroy();
	}
}
