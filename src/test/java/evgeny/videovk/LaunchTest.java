/*
 * With a signed-in session, LoginActivity forwards straight to MainActivity and finishes itself.
 * The forwarded intent then starts MainActivity, which must build its list, drawer, toolbar and
 * support action bar.
 */
package evgeny.videovk;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;

import evgeny.videovk.Activity.LoginActivity;
import evgeny.videovk.Activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void signedInStartReachesMainScreen() {
        LoginActivity login = start(LoginActivity.class);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing removes the login screen, so back from the main screen does not return to it.
        assertTrue(login.isFinishing());

        // The main screen is started with the exact intent that login sent.
        MainActivity main = start(MainActivity.class, next);
        assertNotNull(main.findViewById(R.id.listView));
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(main.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(main.getSupportActionBar());
    }
}
