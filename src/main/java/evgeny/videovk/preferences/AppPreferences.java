/*
 * Static getters and setters over the default SharedPreferences, each call fetching that store
 * from the given Context. Every key is a private constant, and each getter returns a fixed default
 * when nothing has been stored under its key. Setters write with apply, except setLastShowAd,
 * which uses commit. isShowAd is both a check and a write: it combines the last ad time with the
 * paid flag and records the current time whenever it answers true.
 */
package evgeny.videovk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

public class AppPreferences {

    private static final String TOKEN = "TOKEN";
    private static final String IS_CHECKED_TO_GOOGLE = "IS_CHECKED_TO_GOOGLE";
    private static final String RANDOM_DEVICE_ID = "RANDOM_DEVICE_ID";
    private static final String LAST_CHECK_TO_GOOGLE = "LAST_CHECK_TO_GOOGLE";
    /**
     * The constant named DURATION holds the key myId, so getDuration and setDuration read and
     * write under that string.
     */
    private static final String DURATION = "myId";
    private static final String GENDER = "GENDER";
    private static final String SORT = "SORT";
    private static final String EQUALITY = "EQUALITY";
    private static final String PAID_VERSION = "PAID_VERSION";
    private static final String SD_CARD = "SD_CARD";
    private static final String SD_CARD_PATH = "SD_CARD_PATH";
    private static final String DOWNLOAD_SORT = "DOWNLOAD_SORT";
    private static final String LAST_SHOW_AD = "LAST_SHOW_AD";
    private final static String ALARM_LAST_CHECK = "ALARM_LAST_CHECK";

    public static Long getLastTimeCheckToGoogle(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        // -1 means no time has been recorded; any real timestamp is larger.
        return sPref.getLong(LAST_CHECK_TO_GOOGLE, -1);
    }

    public static void setLastTimeCheckToGoogle(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        // Stores the wall-clock time in milliseconds at the call; apply updates the in-memory
        // value at once and writes to disk in the background.
        ed.putLong(LAST_CHECK_TO_GOOGLE, System.currentTimeMillis());
        ed.apply();
    }

    public static boolean isCheckedToGoogle(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        // setCheckedToGoogle only ever writes true, so through this class the flag can be set but
        // not cleared.
        return sPref.getBoolean(IS_CHECKED_TO_GOOGLE, false);
    }

    public static void setCheckedToGoogle(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_CHECKED_TO_GOOGLE, true);
        ed.apply();
    }

    public static Integer getDuration(Context context) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        // 0 when no value has been stored.
        return sPref.getInt(DURATION, 0);
    }

    public static void setDuration(Context context, Integer duration) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(DURATION, duration);
        ed.apply();
    }

    public static Integer getSort(Context context) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        // The default sort value is 2 when nothing has been stored.
        return sPref.getInt(SORT, 2);
    }

    public static void setSort(Context context, Integer sort) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SORT, sort);
        ed.apply();
    }

    public static Integer getDownloadSort(Context context) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        // The download sort defaults to 0, unlike the plain sort.
        return sPref.getInt(DOWNLOAD_SORT, 0);
    }

    public static void setDownloadSort(Context context, Integer sort) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(DOWNLOAD_SORT, sort);
        ed.apply();
    }
    public static boolean getEquality(Context context) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        return sPref.getBoolean(EQUALITY, false);
    }

    public static void setEquality(Context context, boolean equality) {

        SharedPreferences sPref = getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(EQUALITY, equality);
        ed.apply();
    }

    public static boolean isPaidVersion(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        // false until a value is stored; isShowAd refuses to show ads whenever this is true.
        return sPref.getBoolean(PAID_VERSION, false);
    }

    public static void setPaidVersion( Context ctx, boolean paidVersion) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(PAID_VERSION, true);
        ed.apply();
    }

    public static boolean hasSdCard(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(SD_CARD, false);
    }

    public static void setSdCard(Context ctx, boolean sdCard) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SD_CARD, sdCard);
        ed.apply();
    }

    public static String getDownloadPath(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        // null when no path has been stored, so callers must handle a missing path.
        return sPref.getString(SD_CARD_PATH, null);
    }

    public static void setDownloadPath(Context ctx, String path) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(SD_CARD_PATH, path);
        ed.apply();
    }

    public static boolean isShowAd(Context ctx) {

        boolean showAd = false;
        // The minimum gap between ads is 16000 ms.
        long timeInterval = 15000 + 1000;
        long lastShowAd = getLastShowAd(ctx);
        long nowTime = System.currentTimeMillis();
        // Example: last ad at 100000 ms, now 110000: 110000 > 116000 is false, so no ad; at 116001
        // it is true. With the default -1, the first call on an unpaid install passes at once.
        if (nowTime > lastShowAd + timeInterval && !isPaidVersion(ctx)) {
            // The time is recorded before returning true, so a second call within the next 16
            // seconds returns false.
            setLastShowAd(ctx);
            showAd = true;
        }
        return showAd;
    }

    private static Long getLastShowAd(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        return sPref.getLong(LAST_SHOW_AD, -1);
    }

    public static void setLastShowAd(Context ctx) {

        SharedPreferences sPref = getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong(LAST_SHOW_AD, System.currentTimeMillis());
        // commit writes synchronously and returns whether the write succeeded, while the other
        // setters use apply.
        ed.commit();
    }
}
