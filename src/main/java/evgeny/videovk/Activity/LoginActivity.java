/*
 * Gates the app behind VK sign-in. A signed-in user goes straight to the main screen; anyone else
 * is first asked for write access to external storage and then sent to the VK login. The
 * permission flow, the login result and the permission callback all end in the same choice between
 * startMainActivity and VKSdk.login. Sign-in asks for the video, friends, wall and groups scopes,
 * and a failed login starts it again.
 */
package evgeny.videovk.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import evgeny.videovk.R;

public class LoginActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this prompt.
     */
    private int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A user who is already signed in skips the permission prompt entirely.
        if (VKSdk.isLoggedIn()) {
            startMainActivity();
        } else {
            askForStoragePermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume, so a sign-in that completed while the screen was away
        // moves on to the main screen.
        if (VKSdk.isLoggedIn()) {
            startMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk returns false for results that are not its login, and those go on to the normal
        // handler.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                startMainActivity();
            }

            @Override
            public void onError(VKError error) {
                // On failure the user sees a toast saying they must press allow, and the login
                // opens again, so sign-in repeats until it succeeds or the user leaves.
                Toast.makeText(getApplicationContext(), " Чтобы пользоваться приложением, вы должны нажать разрешить", Toast.LENGTH_LONG).show();
                VKSdk.login(LoginActivity.this, "video, friends, wall, groups");
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * finish removes this screen, so Back from the main screen does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Below Android 6, or when access is already granted, the permission step is skipped.
     * Otherwise the runtime prompt is raised, preceded by an explanation dialog if the system says
     * one should be shown.
     */
    public void askForStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Подтвердите разрешение для записи файлов");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Пожалуйста, подтвердите разрешение для записи файлов - write external storage permission ");
                    // The request is made when the dialog closes, whether through OK or by leaving
                    // it, so the system prompt always follows the explanation.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(23)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    builder.show();
                } else {
                    // Without a rationale the system prompt appears directly, and its answer
                    // arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                if (VKSdk.isLoggedIn()) {
                    startMainActivity();
                } else {
                    Log.d("myapp", "LoginActivity 1");
                    VKSdk.login(LoginActivity.this, "video, friends, wall, groups");
                }

            }
        } else {
            if (VKSdk.isLoggedIn()) {
                startMainActivity();
            } else {
                Log.d("myapp", "LoginActivity 2");
                VKSdk.login(LoginActivity.this, "video, friends, wall, groups");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // A denial with "don't ask again" goes on to sign-in as well, since the system will not
            // show the prompt any more.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (VKSdk.isLoggedIn()) {
                    startMainActivity();
                } else {
                    VKSdk.login(LoginActivity.this, "video, friends, wall, groups");
                }
            } else {
                Toast.makeText(getActivity(), "No permission for write external storage", Toast.LENGTH_LONG).show();
                // A denial asks again, with the explanation first, until granted or no longer asked.
                askForStoragePermission();
            }
        }
    }

}
