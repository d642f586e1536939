package evgeny.videovk.util;

import android.content.Context;
import android.os.Handler;

/**
 * Debounces a burst of calls: each run restarts a short timer, and only when it fires without a
 * newer run does the task's searchUpdate get the last text, on the UI thread.
 */
public class TimerSearchBreaker {
    /**
     * Milliseconds. Typing "a", "b", "c" within 500 ms of each other gives a single
     * searchUpdate("abc"), 500 ms after the "c".
     */
    private static final long DELAY = 500;
    private final Handler handler;
    private final ISearchTask task;
    private String text;
    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            task.searchUpdate(text);
        }
    };

    public TimerSearchBreaker(Context context, ISearchTask task) {
        // Bound to the main looper, so searchUpdate runs on the UI thread whichever thread calls
        // run.
        this.handler = new Handler(context.getMainLooper());
        this.task = task;
    }

    public void run(String text) {
        this.text = text;
        // Removed before posting, so at most one firing is ever pending.
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, DELAY);
    }

    public interface ISearchTask {
        void searchUpdate(String text);
    }
}
