package evgeny.videovk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import evgeny.videovk.Activity.LoginActivity;
import evgeny.videovk.Activity.MainActivity;
import evgeny.videovk.adapters.RecyclerNewsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): LoginActivity run in Robolectric against the VK replacement server. It does
 * the host's part only: grants the storage permission when asked, answers the VK sign-in as the SDK's
 * sign-in screen would, follows the app to MainActivity, prints the feed's titles and saves a PNG of
 * each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws IOException {
        // Undoes the sign-in from AppTest, so LoginActivity goes through the sign-in path.
        VKSdk.logout();
        LoginActivity login = start(LoginActivity.class);
        save(login, "login");
        // The permission request may not happen. When it does, it is granted and answered as the
        // system would, with request code 1.
        if (shadowOf(login).getLastRequestedPermission() != null) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            login.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The VK sign-in page can't run here: as it would, store the token the server issued and answer OK.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The token is stored before the result arrives, so the activity finds a signed-in SDK
        // when it handles OK.
        saveServerToken();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());

        // Robolectric records started activities without running them, so MainActivity is built
        // from the recorded intent.
        MainActivity main = start(MainActivity.class, shadowOf(login).getNextStartedActivity());
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.listView);
        // The feed arrives asynchronously from the server.
        waitUntil(() -> list.getChildCount() > 0);
        for (String title : titles((RecyclerNewsAdapter) list.getAdapter())) {
            System.out.println("Feed: " + title);
        }
        final ImageView preview = (ImageView) list.getChildAt(0).findViewById(R.id.photoTV);
        // The wait lets the first preview image reach the screenshot.
        waitUntil(() -> preview.getDrawable() != null);
        save(main, "feed");
    }

    private void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // Real pixels are drawn only because of the NATIVE graphics mode on the class. The decor
        // view must already be laid out, or its size is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory.
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + new File(folder, name + ".png").getAbsolutePath());
    }
}
