package evgeny.videovk.Activity.core;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKSdk;

import evgeny.videovk.R;

/**
 * The application: starts the VK SDK and holds the analytics tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised in Application.onCreate, so the VK SDK is ready before any activity uses it.
        VKSdk.initialize(this);
    }

    /**
     * The tracker of R.xml.global_tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized, so two first calls on different threads cannot each create a tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
