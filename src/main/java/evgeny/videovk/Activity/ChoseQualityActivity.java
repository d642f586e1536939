/*
 * Shows one VK video's details and lets the user add it, like it, play it or download it in a
 * chosen quality. onCreate reads the owner, item, access key and picture link from the intent,
 * shows the progress view and calls video.get. The reply is parsed on a worker thread into fields:
 * title, counts, duration text, and up to four mp4 links or a player link. The views are then
 * filled by a Runnable posted to a main-looper Handler. showDialogAlert builds a fresh quality
 * dialog whose buttons play the video in the built-in player, hand the link to another player, or
 * enqueue a DownloadManager download after comparing sizes from getVideoSize with free space from
 * megabytesAvailable. The dialog's buttons and labels are kept in fields, so background size
 * lookups and onFolderSelection update whichever dialog was built last.
 */
package evgeny.videovk.Activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import evgeny.videovk.Activity.webviewActivity.VideoShowActivity;
import evgeny.videovk.R;
import evgeny.videovk.preferences.AppPreferences;
import evgeny.videovk.util.FileManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Работа с выбором качества видео, добавление и скачивание его
 */
public class ChoseQualityActivity extends BaseActivity implements FolderChooserDialog.FolderCallback {
    /**
     * владелец видео
     */
    public static final String OWNER_ID = "OWNER_ID";
    /**
     * id самого видео
     */
    public static final String ITEM_ID = "ITEM_ID";
    /**
     * access токен видео
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * ключ для ссылки на картинку видео
     */
    public static final String PICTURE = "PICTURE";
    /**
     * ownerId, itemId and accessToken are overwritten in onCreate with the intent extras, and an
     * absent extra leaves the field null. They are then placed into the parameters of the VK
     * requests made here.
     */
    private String ownerId = "";
    private String itemId = "";
    private String accessToken = "";
    /**
     * Written by the reply parser as mm:ss or hh:mm:ss and stays empty until parsing finishes.
     */
    private String durationText = "";
    /**
     * Starts true and is cleared only by the reply parser, when the video is external or has no
     * mp4 links; the picture, play and download handlers branch on it.
     */
    private boolean hasFiles = true;
    /**
     * ссылки на все 4 типа качества
     */
    private String video360, video480, video720, video1080, photoLink = "";
    /**
     * Filled from the video.get reply on the worker thread and shown once parsing ends;
     * downloadStart also reuses title as the file name and rewrites it in place.
     */
    private String title, description, viewsCount, likesCount, pictureUrl, externalLink;
    /**
     * размер всех видео, для определения хватит ли памяти
     */
    private Long videoSize360, videoSize480, videoSize720, videoSize1080, mbAvaible = -1L;
    /**
     * Preview height in pixels, set in onCreate to 0.56 of the screen width.
     */
    private int previewHeight;
    /**
     * путь для скачки
     */
    private String destinationFilePath;
    /**
     * likeIconIV doubles as the like button; its icon turns pink when a like is added or found by
     * isLiked.
     */
    private ImageView pictureIV, likeIconIV;
    /**
     * emptySizeTV and pathToFolderTV belong to the quality dialog, not the activity layout, and
     * are rebound on each showDialogAlert call; notDownloadTV is shown only when the video has no
     * files.
     */
    private TextView viewsCountTV,
            likesCountTV,
            nameTV,
            titleToolbarTV,
            descriptionTV,
            durationTV, notDownloadTV, emptySizeTV, pathToFolderTV;
    /**
     * The four quality buttons are rebound to the newest dialog by showDialogAlert, and
     * getVideoSize writes their size labels through these fields.
     */
    private Button getVideoBtn, anotherPlayerBtn, downloadBtn, btn360, btn480, btn720, btn1080;
    /**
     * рекламная вьюшка
     */
    private NativeAdViewNewsFeed nativeAdView;
    /**
     * доп перменные
     */
    private RelativeLayout progressRl;
    /**
     * Hidden while progressRl is shown, and swapped back by contentLoaded.
     */
    private ScrollView contentSV;
    /**
     * Bound to the main looper so the worker threads in requestForLinks and getVideoSize can post
     * view updates to the UI thread.
     */
    private Handler handler;
    /**
     * если видео не поддреживается приложением, то сюда будут передаваться ссылки на сайт, где оно выложено
     */
    private String player;
    /**
     * наличие sd карты в телефоне
     */
    private boolean hasSdCard = false;

    /**
     * Binds views, reads the intent extras, starts the video.get request, sizes the preview, seeds
     * a default download folder and may show an ad. The extras are read before requestForLinks
     * runs because the request is built from ownerId, itemId and accessToken.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_quality);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        enableHomeUpBack();

        pictureIV = (ImageView) findViewById(R.id.pictureIV);
        likeIconIV = (ImageView) findViewById(R.id.likeIconIV);
        nameTV = (TextView) findViewById(R.id.nameTV);
        titleToolbarTV = (TextView) findViewById(R.id.titleToolbarTV);
        descriptionTV = (TextView) findViewById(R.id.descriptionTV);
        durationTV = (TextView) findViewById(R.id.durationTV);
        likesCountTV = (TextView) findViewById(R.id.likesCountTV);
        viewsCountTV = (TextView) findViewById(R.id.viewsCountTV);
        notDownloadTV = (TextView) findViewById(R.id.notDownloadTV);


        getVideoBtn = (Button) findViewById(R.id.getVideoBtn);
        anotherPlayerBtn = (Button) findViewById(R.id.anotherPlayerBtn);
        downloadBtn = (Button) findViewById(R.id.downloadBtn);

        handler = new Handler(Looper.getMainLooper());

        //получение данных из преключенного окна
        ownerId = getIntent().getStringExtra(OWNER_ID);
        itemId = getIntent().getStringExtra(ITEM_ID);
        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        pictureUrl = getIntent().getStringExtra(PICTURE);

        //добавление лайка
        likeIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike();
            }
        });

        // initProgressBar hides the content and shows the progress view. It must come before
        // requestForLinks, whose success path calls contentLoaded to reverse it.
        initProgressBar();

        requestForLinks();

        setOnPictureClick();

        //высота превью задается по ширине экрана
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a screen 1080 pixels wide gives 1080 × 0.56 = 604.8, which the int cast
        // truncates to 604.
        previewHeight = (int) (displayMetrics.widthPixels * 0.56);
        pictureIV.setLayoutParams(new RelativeLayout.LayoutParams(
                displayMetrics.widthPixels, previewHeight
        ));

        // A folder is stored only when none is saved yet, so megabytesAvailable and downloadStart
        // have a path to use; a folder picked later in onFolderSelection is kept across visits.
        if(AppPreferences.getDownloadPath(ChoseQualityActivity.this.getActivity()) == null) {
            AppPreferences.setDownloadPath(ChoseQualityActivity.this.getActivity(), FileManager.getVideoFolderPath());
        }

        // The ad call is wrapped so that any exception it throws is only printed and the screen
        // still opens.
        if(AppPreferences.isShowAd(getActivity())) {
            try {
                Appodeal.show(this, 1);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // The native ad view is set up whether or not the ad preference above is on.
        initAppodealNative((NativeAdViewNewsFeed) findViewById(R.id.native_ad_view_news_feed));
    }


    /**
     * Every menu item is reported as handled by returning true; only the home arrow does anything,
     * and it closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * isLiked runs on every resume, not just on create, so the like icon is refreshed whenever the
     * screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLiked();
    }

    /**
     * получение полезной информации видео:ссылки на видео, продолжительность, тайтль, и тп
     */
    private void requestForLinks() {
        /**
         * получение полезной информации видео
         */
        final VKRequest request = new VKRequest("video.get",
                VKParameters.from("videos", ownerId + "_" +
                        itemId + "_" + accessToken, "extended", 1));
        // The single videos parameter is the owner, item and access key joined with underscores;
        // extended=1 is sent along with it.
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {
                super.onComplete(response);
                // JSON parsing and duration formatting run on a new worker thread, and views are
                // touched only inside the Runnable posted to handler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first item of the reply is used, since one video is
                            // requested. An empty list or a missing key throws a JSONException,
                            // which ends the loading state with a message, as a failed request
                            // does.
                            JSONObject allJson = response.json.getJSONObject("response").
                                    getJSONArray("items").getJSONObject(0);
                            JSONObject linksJson = allJson.getJSONObject("files");

                            title = allJson.getString("title");
                            description = allJson.getString("description");
                            // The counts are turned into strings here so the posted Runnable can
                            // pass them straight to setText; an int passed to setText would be
                            // read as a resource id.
                            likesCount = "" + allJson.getJSONObject("likes").getInt("count");
                            viewsCount = "" + allJson.getInt("views");
                            photoLink = "";

                            // The 320 preview is preferred, then the 130 one; if neither key
                            // exists, photoLink keeps the empty value set just above.
                            if (allJson.has("photo_320"))
                                photoLink = allJson.getString("photo_320");
                            else if (allJson.has("photo_130"))
                                photoLink = allJson.getString("photo_130");

                            // The duration is handled as whole seconds, and the remainder mod 60
                            // is shared by both output formats below.
                            int sec = allJson.getInt("duration");
                            int seconds = sec % 60;

                            // Example for the long branch: 3725 gives 3725 / 3600 = 1 hour, 3725 %
                            // 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05.
                            // The integer division runs before Math.round, so the rounding never
                            // changes the value.
                            if (sec >= 3600) {
                                int hours = Math.round(sec / 3600);
                                int min = sec % 3600 / 60;

                                String hoursText, minutesText, secondsText;
                                if (hours < 10) {
                                    hoursText = "0" + hours;
                                } else
                                    hoursText = hours + "";

                                if (min < 10) {
                                    minutesText = "0" + min;
                                } else
                                    minutesText = min + "";

                                if (seconds < 10) {
                                    secondsText = "0" + seconds;
                                } else
                                    secondsText = seconds + "";

                                durationText = hoursText + ":" + minutesText + ":" + secondsText;
                            } else {
                                // Example for the short branch: 754 gives 754 / 60 = 12 minutes
                                // and 34 seconds, shown as 12:34. Below 3600 the minutes can be at
                                // most 59, so two digits always suffice.
                                int min = Math.round(sec / 60);
                                String minutesText, secondsText;
                                if (min < 10) {
                                    minutesText = "0" + min;
                                } else
                                    minutesText = min + "";
                                if (seconds < 10) {
                                    secondsText = "0" + seconds;
                                } else
                                    secondsText = seconds + "";
                                durationText = minutesText + ":" + secondsText;
                            }
                            // With an external entry the mp4 keys are not read at all; only player
                            // is kept, and it is later passed to VideoShowActivity.
                            if (linksJson.has("external")) {
                                hasFiles = false;
                                player = allJson.getString("player");
                            } else {
                                // Each quality is read only if its key exists. A missing quality
                                // stays null, and that later hides its button in showDialogAlert.
                                if (linksJson.has("mp4_360")) {
                                    video360 = linksJson.getString("mp4_360");
                                }
                                if (linksJson.has("mp4_480")) {
                                    video480 = linksJson.getString("mp4_480");
                                }
                                if (linksJson.has("mp4_720")) {
                                    video720 = linksJson.getString("mp4_720");
                                }
                                if (linksJson.has("mp4_1080")) {
                                    video1080 = linksJson.getString("mp4_1080");
                                }
                                // A files object that holds none of the four mp4 keys is treated
                                // like an external video, falling back to the player link.
                                if (video360 == null && video480 == null && video720 == null && video1080 == null) {
                                    hasFiles = false;
                                    player = allJson.getString("player");
                                }
                            }

                            // The fields above are written on the worker thread and read here on
                            // the main thread after the post.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The add and another-player listeners are set only when files
                                    // exist; otherwise the player and download buttons are hidden
                                    // and the notice is shown. The download listener is set in
                                    // both cases, and its handler checks hasFiles again.
                                    if (hasFiles) {
                                        onAddVideoClick();
                                        onAnotherPlayerBtnClick();
                                    } else {
                                        anotherPlayerBtn.setVisibility(View.GONE);
                                        downloadBtn.setVisibility(View.GONE);
                                        notDownloadTV.setVisibility(View.VISIBLE);
                                    }
                                    onDownloadClick();

                                    titleToolbarTV.setText(title);
                                    descriptionTV.setText(description);
                                    likesCountTV.setText(likesCount);
                                    viewsCountTV.setText(viewsCount);
                                    durationTV.setText(durationText);

                                    // While the preview loads, Picasso shows the folder icon as a
                                    // placeholder, and fit with centerCrop scales the image to the
                                    // preview's fixed size.
                                    Picasso.with(getApplicationContext()).load(photoLink)
                                            .placeholder(R.mipmap.ic_folder_image)
                                            .fit().centerCrop().into(pictureIV);

                                    // This switches from the progress view to the content.
                                    contentLoaded();
                                }
                            });
                        } catch (JSONException e) {
                            // contentFailed is posted to the main looper rather than called from
                            // the worker thread.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentFailed();
                                }
                            });
                        }
                    }
                });
                thread.start();
            }

            // No worker thread is involved here: contentFailed is called straight from the
            // listener.
            @Override
            public void onError(VKError error) {
                contentFailed();
            }
        });
    }

    /**
     * открытие другого плеера для видео
     */
    private void onAnotherPlayerBtnClick() {
        // Opens the quality dialog in mode 1, which hands the chosen link to another player
        // through intentToNativePlayer.
        anotherPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFiles) {
                    Toast.makeText(getActivity(), R.string.cant_open_file, Toast.LENGTH_LONG).show();
                } else {
                    showDialogAlert(1);
                }
            }
        });
    }

    /**
     * добавляем лайк под видео
     */
    private void setLike() {
        // Sends likes.add with the access key. On success the heart turns pink; on error nothing
        // changes and no message is shown.
        VKRequest request = new VKRequest("likes.add",
                VKParameters.from("type", "video",
                        "owner_id", ownerId, "item_id", itemId, "access_key", accessToken));
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                likeIconIV.setImageResource(R.mipmap.ic_favorite_white_24dp);
                likeIconIV.setColorFilter(getResources().getColor(R.color.pink));
            }

            @Override
            public void onError(VKError error) {

            }
        });
    }

    /**
     * нажатие на кнопку добавления видео
     */
    private void onAddVideoClick() {
        // This listener is attached only once files are known to exist, so before the reply
        // arrives, or for videos without files, the add button does nothing.
        getVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVideoToUser();
            }
        });
    }

    /**
     * добавление фильма к пользоватедям
     */
    private void addVideoToUser() {
        // Sends video.add with only the owner and video id, no access key. Any error, whatever its
        // cause, shows the already-added message.
        final VKRequest request = new VKRequest("video.add", VKParameters.from("owner_id", ownerId, "video_id", itemId));
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                getVideoBtn.setText(R.string.added_video);
            }

            @Override
            public void onError(VKError error) {
                Toast.makeText(ChoseQualityActivity.this.getActivity(), R.string.video_already_added, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Проверка, был ли поставлен у видео лайк пользователем или нет
     */
    private void isLiked() {
        // Asks likes.isLiked about this video. Only a liked value of 1 changes the icon; 0 or a
        // parse failure leaves the icon as it is.
        VKRequest request = new VKRequest("likes.isLiked",
                VKParameters.from("type", "video",
                        "owner_id", ownerId, "item_id", itemId));
        request.useSystemLanguage = true;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONObject linksJson = response.json.getJSONObject("response");
                    if (linksJson.getInt("liked") == 1) {
                        likeIconIV.setImageResource(R.mipmap.ic_favorite_white_24dp);
                        likeIconIV.setColorFilter(getResources().getColor(R.color.pink));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VKError error) {
            }
        });
    }

    /**
     * нажатие на кнопку скачать видео
     */
    private void onDownloadClick() {
        // Opens mode 2 of the quality dialog; the toast branch covers videos without files.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasFiles) {
                    Toast.makeText(getActivity(), R.string.cant_download_file, Toast.LENGTH_LONG).show();
                } else {
                    showDialogAlert(2);
                }
            }
        });
    }

    /**
     * загрузка контента с работой
     *
     * @param target дайлог варианты 0 - открыть видео во встроенном плеере, 1 - открыть видео в другом плеере, 2 - загрузить видео
     */
    public void showDialogAlert(Integer target) {
        // A new dialog view is inflated on every call, and its buttons and labels are stored in
        // fields, replacing those of any earlier dialog.
        LayoutInflater li = getActivity().getLayoutInflater();
        View promptsView = li.inflate(R.layout.layout_alert_user, null);
        btn360 = (Button) promptsView.findViewById(R.id.btn360);
        btn480 = (Button) promptsView.findViewById(R.id.btn480);
        btn720 = (Button) promptsView.findViewById(R.id.btn720);
        btn1080 = (Button) promptsView.findViewById(R.id.btn1080);
        TextView downloadTV = (TextView) promptsView.findViewById(R.id.downloadTV);
        LinearLayout folderLL = (LinearLayout) promptsView.findViewById(R.id.folderLL);
        emptySizeTV = (TextView) promptsView.findViewById(R.id.emptySizeTV);
        pathToFolderTV = (TextView) promptsView.findViewById(R.id.pathToFolderTV);

        RadioGroup radioGroup = (RadioGroup) promptsView.findViewById(R.id.radioGroup);
        AppCompatRadioButton sdRadioButton = (AppCompatRadioButton) promptsView.findViewById(R.id.sdRB);
        AppCompatRadioButton phoneRadioButton = (AppCompatRadioButton) promptsView.findViewById(R.id.phoneRB);

        // Cancel only dismisses the dialog; the quality buttons dismiss it themselves after
        // acting.
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setView(promptsView);
        mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });

        /**
         * отключение кнопок если не нашлась одна из ссылок на качество
         */
        if (video360 == null) {
            // Each quality without a link is hidden, so every visible button has a non-null link
            // when its handler runs.
            btn360.setVisibility(View.GONE);
        }
        if (video480 == null) {
            btn480.setVisibility(View.GONE);
        }
        if (video720 == null) {
            btn720.setVisibility(View.GONE);
        }
        if (video1080 == null) {
            btn1080.setVisibility(View.GONE);
        }

        /**
         * слушатели нажатий на кнопки
         */
        if (target == 0) {
            // Mode 0 passes the raw link, uncut, to VideoPlayerActivity under its URI key.
            downloadTV.setVisibility(View.VISIBLE);
            downloadTV.setText(R.string.choose_quality);
            btn360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    intent.putExtra(VideoPlayerActivity.URI, video360);
                    startActivity(intent);
                    mMaterialDialog.dismiss();
                }
            });
            btn480.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    intent.putExtra(VideoPlayerActivity.URI, video480);
                    startActivity(intent);
                    mMaterialDialog.dismiss();
                }
            });
            btn720.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    intent.putExtra(VideoPlayerActivity.URI, video720);
                    startActivity(intent);
                    mMaterialDialog.dismiss();
                }
            });
            btn1080.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    intent.putExtra(VideoPlayerActivity.URI, video1080);
                    startActivity(intent);
                    mMaterialDialog.dismiss();
                }
            });
        } else if (target == 1) {
            // Mode 1 cuts each link down to its mp4 part before handing it to
            // intentToNativePlayer.
            downloadTV.setVisibility(View.VISIBLE);
            downloadTV.setText(R.string.choose_quality);
            btn360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link is cut after the first match of ".mp4". split treats that as a regex
                    // whose dot matches any character, and [0] keeps the text before the match.
                    // Example: "a/v.360.mp4?x=1" becomes "a/v.360" plus ".mp4". Any exception,
                    // from the cut or from intentToNativePlayer, becomes a toast, and the dialog
                    // still closes.
                    try {
                        if (video360.endsWith(".mp4"))
                            intentToNativePlayer(video360);
                        else
                            intentToNativePlayer(video360.split(".mp4")[0] + ".mp4");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.cant_open_file, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    mMaterialDialog.dismiss();
                }
            });
            btn480.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (video480.endsWith(".mp4"))
                            intentToNativePlayer(video480);
                        else
                            intentToNativePlayer(video480.split(".mp4")[0] + ".mp4");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.cant_open_file, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    mMaterialDialog.dismiss();
                }
            });
            btn720.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (video720.endsWith(".mp4"))
                            intentToNativePlayer(video720);
                        else
                            intentToNativePlayer(video720.split(".mp4")[0] + ".mp4");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.cant_open_file, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    mMaterialDialog.dismiss();
                }
            });
            btn1080.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (video1080.endsWith(".mp4"))
                            intentToNativePlayer(video1080);
                        else
                            intentToNativePlayer(video1080.split(".mp4")[0] + ".mp4");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.cant_open_file, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    mMaterialDialog.dismiss();
                }
            });
        } else if (target == 2) {
            // Mode 2 shows free space and the target folder, starts the size lookups, and makes
            // each button compare size with space before downloading. The outer catch turns any
            // failure while building this mode into a toast, and the dialog is still shown.
            try {
                downloadTV.setVisibility(View.VISIBLE);
                emptySizeTV.setVisibility(View.VISIBLE);
                folderLL.setVisibility(View.VISIBLE);
                try {
                    // mbAvaible changes only if megabytesAvailable succeeds; on failure it keeps
                    // its previous value, which starts as -1. The label calls megabytesAvailable a
                    // second time instead of reusing mbAvaible.
                    mbAvaible = megabytesAvailable();
                    emptySizeTV.setText(getString(R.string.avaible_memory) + megabytesAvailable() + " MB");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pathToFolderTV.setText(AppPreferences.getDownloadPath(this.getActivity()));
                    // The chooser always opens at the default video folder, not at the saved path;
                    // the picked folder comes back through onFolderSelection.
                    folderLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new FolderChooserDialog.Builder(ChoseQualityActivity.this)
                                    .chooseButton(R.string.choose)  // changes label of the choose button
                                    .initialPath(FileManager.getVideoFolderPath())  // changes initial path
                                    .tag("optional-identifier")
                                    .goUpLabel("Up")
                                    .show();
                        }
                    });
                    // Sizes are fetched on worker threads, so these calls return at once. A button
                    // tapped before its size arrives finds the size still null and gets the
                    // not-enough-memory toast.
                    try {
                        if (video360 != null)
                            getVideoSize(video360, 1);
                        if (video480 != null)
                            getVideoSize(video480, 2);
                        if (video720 != null)
                            getVideoSize(video720, 3);
                        if (video1080 != null)
                            getVideoSize(video1080, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each download button shows the path-problem toast when mbAvaible is -1.
                // Otherwise it needs a known size strictly below the free megabytes: 150 MB with
                // 500 free downloads, but 500 with 500 free is refused. A successful enqueue
                // closes the dialog; if downloadStart throws, the dialog stays open with an error
                // toast.
                btn360.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mbAvaible != -1) {
                            if (!(videoSize360 != null && videoSize360 < mbAvaible)) {
                                Toast.makeText(getActivity(), R.string.u_dont_have_enoght_memory, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    if (video360.endsWith(".mp4"))
                                        downloadStart(video360);
                                    else
                                        downloadStart(video360.split(".mp4")[0] + ".mp4");
                                    mMaterialDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.file_will_be_downloaded_in_package_download, Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.file_cant_be_downloaded, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } else if (mbAvaible == -1) {
                            Toast.makeText(getActivity(), "Проблема с памятью, попробуйте выбрать другой путь сохранения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btn480.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mbAvaible != -1) {
                            if (!(videoSize480 != null && videoSize480 < mbAvaible)) {
                                Toast.makeText(getActivity(), R.string.u_dont_have_enoght_memory, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    if (video480.endsWith(".mp4"))
                                        downloadStart(video480);
                                    else
                                        downloadStart(video480.split(".mp4")[0] + ".mp4");
                                    mMaterialDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.file_will_be_downloaded_in_package_download, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.file_cant_be_downloaded, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } else if (mbAvaible == -1) {
                            Toast.makeText(getActivity(), "Проблема с памятью, попробуйте выбрать другой путь сохранения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btn720.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mbAvaible != -1) {
                            if (!(videoSize720 != null && videoSize720 < mbAvaible)) {
                                Toast.makeText(getActivity(), R.string.u_dont_have_enoght_memory, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    if (video720.endsWith(".mp4"))
                                        downloadStart(video720);
                                    else
                                        downloadStart(video720.split(".mp4")[0] + ".mp4");
                                    mMaterialDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.file_will_be_downloaded_in_package_download, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.file_cant_be_downloaded, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } else if (mbAvaible == -1) {
                            Toast.makeText(getActivity(), "Проблема с памятью, попробуйте выбрать другой путь сохранения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btn1080.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mbAvaible != -1) {
                            if (!(videoSize1080 != null && videoSize1080 < mbAvaible)) {
                                Toast.makeText(getActivity(), R.string.u_dont_have_enoght_memory, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    if (video1080.endsWith(".mp4"))
                                        downloadStart(video1080);
                                    else
                                        downloadStart(video1080.split(".mp4")[0] + ".mp4");
                                    mMaterialDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.file_will_be_downloaded_in_package_download, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.file_cant_be_downloaded, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        } else if (mbAvaible == -1) {
                            Toast.makeText(getActivity(), "Проблема с памятью, попробуйте выбрать другой путь сохранения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.sorry_your_phone_cant_do_this, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        mMaterialDialog.show();
    }

    /**
     * проверка рамера видео
     * @param path ссылка на видео
     * @param type качество: 1 - 360, 2 - 480, 3 - 720, 4 - 1080
     */
    public void getVideoSize(String path, final int type) {
        // The link is cut after the first ".mp4" match, as in the dialog, and then opened on a
        // worker thread so the network call stays off the UI thread.
        final String newPath = path.split(".mp4")[0] + ".mp4";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL myUrl;
                URLConnection urlConnection;
                try {
                    myUrl = new URL(newPath);
                    urlConnection = myUrl.openConnection();
                    // connect sends the request, and only the response headers are read before the
                    // connection is released below.
                    urlConnection.connect();
                    // Without a content-length header no size is stored, so that quality cannot
                    // pass the download check.
                    if (urlConnection.getHeaderField("content-length") != null)
                        switch (type) {
                            case 1:
                                // Bytes are divided by 1048576 with integer division, so 157286400
                                // bytes give 150 and anything under 1 MiB gives 0. The size field
                                // is written on the worker thread, and the label is set through
                                // handler on the button of the newest dialog.
                                videoSize360 = Long.valueOf(urlConnection.getHeaderField("content-length")) / 1048576L;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn360.setText("360 (" + String.valueOf(videoSize360) + "mb)");
                                    }
                                });
                                break;
                            case 2:
                                videoSize480 = Long.valueOf(urlConnection.getHeaderField("content-length")) / 1048576L;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn480.setText("480 (" + String.valueOf(videoSize480) + "mb)");
                                    }
                                });
                                break;
                            case 3:
                                videoSize720 = Long.valueOf(urlConnection.getHeaderField("content-length")) / 1048576L;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn720.setText("720 (" + String.valueOf(videoSize720) + "mb)");
                                    }
                                });
                                break;
                            case 4:
                                videoSize1080 = Long.valueOf(urlConnection.getHeaderField("content-length")) / 1048576L;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn1080.setText("1080 (" + String.valueOf(videoSize1080) + "mb)");
                                    }
                                });
                                break;
                        }
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (IOException e) {
                    // An I/O failure is only printed, and that quality's size keeps its earlier
                    // value.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * открытие видео по нажатии на превью
     */
    private void setOnPictureClick() {
        // With files, a tap opens mode 0 of the dialog; without them, the player link from the
        // reply goes to VideoShowActivity under the "id" key.
        pictureIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFiles) {
                    showDialogAlert(0);
                } else {
                    Intent intent = new Intent(getActivity(), VideoShowActivity.class);
                    intent.putExtra("id", player);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Enqueues a DownloadManager download of videoUrl to the saved folder, named from the title
     * plus ".mp4". It is allowed over Wi-Fi or mobile data but not while roaming.
     */
    private void downloadStart(String videoUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false);
        request.setDescription(getString(R.string.video_downloading));
        // The notification title is set before title is rewritten below, so the notification keeps
        // the original spacing.
        request.setTitle(title);
        // Media scanning and the completion notification are requested only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        try {
            // The title field itself is rewritten, so later downloads, and anything else that
            // reads title, see the new form. Example: "My trip / day 1" becomes "My_trip___day_1";
            // titles of 40 or more characters keep their first 40.
            title = title.replaceAll(" ", "_");
            title = title.replaceAll("/", "_");
            if (title.length() >= 40)
                title = title.substring(0, 40);
        }catch (Exception e){
            e.printStackTrace();
        }
        // With no saved path nothing is enqueued, and the method returns normally, so the caller
        // still shows its will-be-downloaded toast.
        if (AppPreferences.getDownloadPath(this.getActivity()) != null) {
            Uri destinationUri = Uri.fromFile(new File(AppPreferences.getDownloadPath(this.getActivity()), title + ".mp4"));
            request.setDestinationUri(destinationUri);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }
    }

    /**
     * Returns free space, in whole megabytes, on the file system holding the saved download path.
     * Before Jelly Bean MR2 the int block values are cast to long before multiplying, so the
     * product cannot overflow int. Example: 4096-byte blocks × 262144 free blocks = 1073741824
     * bytes, and 1073741824 / 1048576 = 1024 MB.
     */
    public Long megabytesAvailable() {
        StatFs stat = new StatFs(AppPreferences.getDownloadPath(this.getActivity()));
        long bytesAvailable;
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong()
                    * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize()
                    * (long) stat.getAvailableBlocks();
        }
        return bytesAvailable / (1024 * 1024);
    }

    /**
     * Called by the folder chooser. Saves the folder as the new download path, recomputes free
     * space for it, and writes both into the labels of the newest dialog; the video sizes need no
     * refresh since they do not depend on the folder.
     */
    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        destinationFilePath = folder.getPath();
        AppPreferences.setDownloadPath(getActivity(), destinationFilePath);
        mbAvaible = megabytesAvailable();
        emptySizeTV.setText(getString(R.string.avaible_memory) + mbAvaible + " MB");
        pathToFolderTV.setText(destinationFilePath);
    }

    /**
     * Binds the content and progress views, then starts in the progress state; contentProgress and
     * contentLoaded depend on this binding and so may only run after it.
     */
    @Override
    protected void initProgressBar() {
        contentSV = (ScrollView) findViewById(R.id.contentSV);
        progressRl = (RelativeLayout) findViewById(R.id.progressRl);
        contentProgress();
    }

    /**
     * Hides the content and shows the progress view; it is used at start-up, before the video.get
     * reply arrives.
     */
    @Override
    protected void contentProgress() {
        contentSV.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses contentProgress; it runs from the posted Runnable once the reply has been parsed
     * and the views filled.
     */
    @Override
    protected void contentLoaded() {
        contentSV.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }
}
