package evgeny.videovk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evgeny.videovk.Activity.FragmentHostActivity;
import evgeny.videovk.adapters.RecyclerNewsAdapter;
import vkstub.VkServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Base of the app's tests: the VK replacement server running, the VK SDK signed in with the token
 * it issued, and the main looper idled until a screen fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A fresh server is started for every test.
     */
    protected VkServer server;
    protected Application app;

    @Before
    public void signIn() {
        server = VkServer.start();
        app = RuntimeEnvironment.getApplication();
        // Signed out, then the SDK pointed at this test's app (it keeps the first one's), then signed in.
        VKSdk.logout();
        VKSdk.wakeUpSession(app);
        saveServerToken();
    }

    /** Lets the server answer again after a test that made a method fail, a list empty or the feed its own. */
    @After
    public void serverAnswersAgain() {
        // These system properties change the stub server's answers. Clearing them stops one test's
        // failures, empty lists or feed from leaking into the next.
        System.clearProperty("vkstub.fail");
        System.clearProperty("vkstub.empty");
        System.clearProperty("vkstub.feed");
    }

    /** Stores the token the server issued, as the VK SDK's sign-in screen does. */
    protected void saveServerToken() {
        Map<String, String> token = new HashMap<>();
        token.put(VKAccessToken.ACCESS_TOKEN, server.token());
        token.put(VKAccessToken.USER_ID, String.valueOf(server.userId()));
        // An expiry of "0" means the SDK never treats the token as expired during a test.
        token.put(VKAccessToken.EXPIRES_IN, "0");
        VKAccessToken.tokenFromParameters(token).save();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, as a launch
        // would.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** The screen that hosts the drawer item's tab. */
    protected Intent tab(int navItem) {
        return new Intent(app, FragmentHostActivity.class).putExtra(FragmentHostActivity.NAV_ITEM, navItem);
    }

    /** Waits until the toast of a failed load shows. */
    protected void waitForLoadError() {
        // Only the latest toast is compared, so a later toast would hide this one.
        waitUntil(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The titles a video list holds. */
    protected static List<String> titles(RecyclerNewsAdapter list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            titles.add(list.getItem(i).getTitle());
        }
        return titles;
    }

    /** The next page a list screen or tab asks for (its "offset" field). */
    protected static int offset(Object pager) {
        try {
            // getDeclaredField sees only the class's own fields, not inherited ones. Renaming
            // "offset" in a pager turns this into an AssertionError.
            Field offset = pager.getClass().getDeclaredField("offset");
            offset.setAccessible(true);
            return offset.getInt(pager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock a little ahead each time, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the looper clock 20 ms and runs the delayed tasks that fall due, so
            // a 500 ms debounce fires after about 25 rounds. The real sleep lets background
            // threads, such as network calls, make progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
