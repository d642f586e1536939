/*
 * Plays one video, whose address arrives in the URI intent extra, in a FullscreenVideoLayout. A
 * wake lock keeps the screen on from onCreate until onDestroy. Each touch on the player shows or
 * hides the inherited back icon and its background, and the touch is then passed on to the player.
 */
package evgeny.videovk.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import evgeny.videovk.R;

import java.io.IOException;

public class VideoPlayerActivity extends BaseTransparentABActivity {
    private String link;
    private FullscreenVideoLayout videoVV;
    private PowerManager.WakeLock wakeLock;
    /**
     * Intent extra key holding the video address as a string.
     */
    public static final String URI = "URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on during playback. It is acquired here and
        // released when the player is destroyed.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        link = getIntent().getStringExtra(URI);
        videoVV = (FullscreenVideoLayout) findViewById(R.id.videoVV);
        videoVV.setActivity(this);
        Uri videoUri = Uri.parse(link);
        try {
            // If the address cannot be set, the error is printed and the screen stays open with no
            // video.
            videoVV.setVideoURI(videoUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoVV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Toggle the overlay action bar on each touch
                        if(backIcon != null&& actionBarBackground != null){
                            // backIcon and actionBarBackground come from BaseTransparentABActivity
                            // and are null-checked above; both are shown or hidden together,
                            // following the icon's current visibility.
                            if(backIcon.getVisibility() != View.VISIBLE){
                                backIcon.setVisibility(View.VISIBLE);
                                actionBarBackground.setVisibility(View.VISIBLE);
                            }else{
                                backIcon.setVisibility(View.GONE);
                                actionBarBackground.setVisibility(View.GONE);
                            }
                        }
                        break;

                }
                // Returning false leaves the touch unconsumed, so the video layout still handles
                // it itself.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Balances the acquire in onCreate, so the screen can dim and sleep again once the player
        // closes.
        wakeLock.release();
        super.onDestroy();
    }
}
