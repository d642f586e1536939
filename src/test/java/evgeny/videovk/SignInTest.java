/*
 * Walks the sign-in flow of LoginActivity after VKSdk.logout. grantStorage shows the storage
 * permission asked first and then granted, which starts VKServiceActivity for a result; answer
 * runs that activity with a token answer or a refusal and hands its result back to login. A
 * granted sign-in stores the token and moves on to MainActivity, and a refusal shows a toast and
 * asks again. A first denial with a rationale shows a dialog and repeats the request, and a final
 * denial goes on to sign-in. The login field is set by the helpers and read by each test after
 * them.
 */
package evgeny.videovk;

import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evgeny.videovk.Activity.LoginActivity;
import evgeny.videovk.Activity.MainActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {
    private LoginActivity login;

    /** Signed out: the storage permission is asked first; granting it starts the VK sign-in. */
    private IntentForResult grantStorage() {
        VKSdk.logout();
        login = start(LoginActivity.class);
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is also recorded on the app, so later permission checks agree with the result
        // passed next.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        return vkSignInStarted();
    }

    private IntentForResult vkSignInStarted() {
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric lists a start for result in both queues; draining the plain one keeps later
        // reads from seeing this start again.
        shadowOf(login).getNextStartedActivity(); // the same start, off the plain list too
        // The login screen stays open while it waits for the VK result.
        assertFalse(login.isFinishing());
        return started;
    }

    /** The SDK's VKServiceActivity handles the auth answer (null: refused) and returns its result. */
    private void answer(IntentForResult started, Intent auth) {
        // Creating the activity is enough, as it only has to turn the answer into a result.
        VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, started.intent).create().get();
        vk.onActivityResultPublic(started.requestCode, auth == null ? RESULT_CANCELED : RESULT_OK, auth);
        // The result code and intent that VKServiceActivity set are passed back to login as if
        // that screen had closed.
        shadowOf(login).receiveResult(started.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
    }

    @Test
    public void grantedSignInGoesOnToMainScreen() {
        IntentForResult started = grantStorage();
        // The answer uses the SDK's token-data extra in query form, carrying the server's token
        // and user id.
        answer(started, new Intent().putExtra("extra-token-data",
                "access_token=" + server.token() + "&user_id=" + server.userId() + "&expires_in=0"));
        assertTrue(VKSdk.isLoggedIn());
        assertEquals(server.token(), VKAccessToken.currentToken().accessToken);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** Denied once, the permission is explained and asked again; denied for good, sign-in goes on. */
    @Test
    public void deniedStorageIsAskedAgainUntilDeniedForGood() {
        VKSdk.logout();
        login = start(LoginActivity.class);
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        shadowOf(login).getNextStartedActivity(); // the system's permission prompt
        // With the rationale flag on, the denial counts as a first refusal: a dialog explains, and
        // dismissing it repeats the request with the same request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        // A first denial starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(asked.requestCode, shadowOf(login).getLastRequestedPermission().requestCode);

        // With the rationale flag off after a denial, the permission is denied for good, so login
        // goes on to VK sign-in without it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        vkSignInStarted();
    }

    @Test
    public void refusedSignInAsksAgain() {
        answer(grantStorage(), null);
        // A refusal leaves the user signed out and shows this toast before sign-in starts again.
        assertEquals(" Чтобы пользоваться приложением, вы должны нажать разрешить", ShadowToast.getTextOfLatestToast());
        assertFalse(VKSdk.isLoggedIn());
        vkSignInStarted();
    }
}
