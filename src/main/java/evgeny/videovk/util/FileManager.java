package evgeny.videovk.util;

import android.content.Context;
import android.os.Environment;

import evgeny.videovk.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's folders and files on external storage.
 */
public class FileManager {
    private static final String VIDEO_FOLDER = "VideoVK";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".avi"};

    /**
     * The app's video folder on external storage, made if missing.
     */
    public static String getVideoFolderPath() {
        // The folder sits at the root of external storage, for example "/sdcard/VideoVK".
        File folder = new File(Environment.getExternalStorageDirectory(), VIDEO_FOLDER);
        if (!folder.exists()) {
            // The result of mkdirs is ignored. If it fails, the path is still returned.
            folder.mkdirs();
        }
        return folder.getPath();
    }

    /**
     * The paths of the video files in the saved download folder, or null when it can't be listed.
     */
    public static ArrayList<String> getListOfFilesPreferences(Context context) {
        File[] files = new File(AppPreferences.getDownloadPath(context)).listFiles();
        // listFiles gives null when the path is not a readable folder. Callers must tell that null
        // apart from an empty list.
        if (files == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            // Names are lowercased first, so "A.MP4" matches too. No extension ends another, so a
            // file is added at most once. Subfolders are skipped, not searched.
            for (String extension : VIDEO_EXTENSIONS) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
