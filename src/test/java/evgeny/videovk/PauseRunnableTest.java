/*
 * Runs PauseRunnable on its own thread and records each listener callback, in order, in a blocking
 * queue. The constructor reports onCreate at once. The worker then calls onCall with 0, waits
 * until setResume, calls onCall with 1, and after setFinish reports onFinish and exits without
 * another call. The timed polls tell a callback that arrived apart from 200 ms of silence.
 */
package evgeny.videovk;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import evgeny.videovk.util.PauseRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PauseRunnableTest {

    @Test
    public void callsOncePerResumeUntilFinished() throws Exception {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        PauseRunnable runnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            public void onCreate(PauseRunnable r) {
                events.add(r);
            }

            public void onFinish() {
                events.add("finish");
            }

            public void onCall(int i) {
                events.add(i);
            }
        }, 10);
        // An untimed poll works here because onCreate runs inside the constructor, on this thread.
        assertSame(runnable, events.poll());
        Thread thread = new Thread(runnable);
        thread.start();
        assertEquals(0, events.poll(5, TimeUnit.SECONDS));
        // Nothing within 200 ms shows that the worker paused after one call instead of looping.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        runnable.setResume();
        assertEquals(1, events.poll(5, TimeUnit.SECONDS));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));

        // finished while paused: the worker stops without another call
        runnable.setFinish();
        // An untimed poll works because onFinish is already queued when setFinish returns.
        assertEquals("finish", events.poll());
        thread.join(5000);
        // The join is capped at five seconds, and the isAlive check shows the thread ended rather
        // than the join timing out.
        assertFalse(thread.isAlive());
        assertNull(events.poll());
    }
}
