/*
 * Runs a step loop on whatever thread executes it. Each step calls the listener's onCall with a
 * counter and then pauses until setResume is called. setResume sleeps for the delay (500 ms by
 * default) and then releases the next step. setFinish ends the loop, wakes a waiting thread and
 * calls onFinish.
 */
package evgeny.videovk.util;

import android.widget.TextView;

import me.drakeet.materialdialog.MaterialDialog;

public class PauseRunnable implements Runnable {
    private final OnThreadListener onThreadListener;
    private long delay;
    /**
     * Starts at 0 and is incremented after each onCall, so the first step receives 0, the next 1.
     */
    private int callCount = 0;

    public static final long BAN_SLEEP_TIME = 305000;
    private long currentBanSleepTime;

    private MaterialDialog mMaterialDialog;
    private TextView timeToUnbanTV;
    private Object mPauseLock = new Object();
    private boolean mPaused = false;
    private boolean mFinished = false;

    public PauseRunnable(OnThreadListener onThreadListener) {
        this.onThreadListener = onThreadListener;
        // onCreate runs before delay is assigned, so during it the delay still reads 0.
        onThreadListener.onCreate(this);
        delay = 500;
    }

    public PauseRunnable(OnThreadListener onThreadListener, long delay) {
        this.onThreadListener = onThreadListener;
        onThreadListener.onCreate(this);
        this.delay = delay;
    }

    public void run() {
        while (!mFinished) {
            synchronized (mPauseLock) {
                // The check is inside a loop to survive spurious wakeups. The finish test lets
                // setFinish break the wait.
                while (mPaused && !mFinished) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (mFinished) {
                    break;
                }
                // The pause is set before onCall, so a setResume made during onCall is not
                // overwritten. Each step needs one resume. onCall runs holding mPauseLock, so a
                // setResume from another thread waits for it to return.
                setPause();
                onThreadListener.onCall(callCount);
                callCount++;
            }
        }
    }

    public void setPause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    public void setFinish() {
        // The flag is set before notifyAll, so a woken thread sees it and leaves the loop.
        mFinished = true;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
        this.onThreadListener.onFinish();
    }

    public void setResume() {
        try {
            // Sleeps on the caller's thread, blocking it for delay ms before the next step is
            // released.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    public interface OnThreadListener {
        public void onCreate(PauseRunnable pauseRunnable);

        public void onFinish();

        public void onCall(int i);

    }

}
