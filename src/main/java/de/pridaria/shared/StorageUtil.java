/*
 * Finds storage locations and creates timestamped output files, either in a plain directory or in
 * a Storage Access Framework tree picked by the user. A directory setting is a string holding
 * either a file path or a content URI, and isContentUri decides which branch createOutputFile and
 * getDisplayPath take. Files are named serial_<date>_<time>.txt, with _1, _2 and so on added until
 * the name is free. saveDirectoryUri keeps a persisted permission for the newly picked tree only
 * and stores its URI in the default shared preferences.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import androidx.documentfile.provider.DocumentFile;
import app.donate.StringIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class StorageUtil {

    private static final String TAG = "StorageUtil";
    /**
     * Holds the file name for file-system output and is set to null for content-URI output.
     */
    private static String lastFileName;

    public static String getDefaultDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        // The returned placeholder text is not a usable path.
        if (dir == null)
            return "- No storage mounted -";
        return dir.getPath();
    }

    static CharSequence[] getStorageDirectories(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // The first pass counts directories so the result array has no null slots for unavailable
        // volumes.
        int nonNull = 0;
        for (File dir : dirs) {
            if (dir != null)
                ++nonNull;
        }
        CharSequence[] result = new CharSequence[nonNull];
        int i = 0;
        for (File dir : dirs) {
            if (dir != null) {
                result[i++] = dir.getPath();
            }
        }
        return result;
    }

    static String getDisplayPath(Context context, String path) {
        Uri uri = Uri.parse(path);
        if (isContentUri(uri)) {
            // A tree document id has the form volume:path; "primary" is shown as internal, and
            // other volumes take the description of a matching storage volume UUID when one is
            // found, so "primary:Logs" becomes "storage[internal]:/Logs".
            String id = DocumentsContract.getTreeDocumentId(uri);
            // The limit of 2 keeps any further colons inside the path part.
            String[] split = id.split(":", 2);
            if (split.length == 2) {
                String pathName;
                String volumeName;
                if (split[0].equals("primary"))
                    volumeName = "internal";
                else {
                    volumeName = split[0];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StorageManager sm = context.getSystemService(StorageManager.class);
                        for (StorageVolume sv : sm.getStorageVolumes()) {
                            if (volumeName.equals(sv.getUuid()) && sv.getDescription(context) != null) {
                                volumeName = sv.getDescription(context);
                            }
                        }
                    }
                }
                pathName = split[1];
                return "storage["+volumeName+"]:/"+pathName;
            }
        }
        // File paths, and content URIs whose id has no colon, are shown as given.
        return path;
    }

    static OutputFileHandle createOutputFile(Context context, String path) throws IOException {
        // first try with same filename, then add _1, _2, ...
        Date now = new Date();
        int n = 0;
        String fileName = makeFileName(now, n);
        Uri directoryUri = Uri.parse(path);
        if (isContentUri(directoryUri)) {
            // use Android Storage Access Framework

            DocumentFile directory = DocumentFile.fromTreeUri(context, directoryUri);
            // The tree must exist and be writable, otherwise an IOException names the folder in
            // its display form.
            if (!directory.exists())
                throw new IOException("folder does not exist: " + getDisplayPath(context, path));
            if (!directory.canWrite())
                throw new IOException("folder not writable: " + getDisplayPath(context, path));
            // If the plain name is taken, n becomes 1 and the name gains _1 before .txt, and so on
            // until findFile returns null.
            while (directory.findFile(fileName) != null) {
                fileName = makeFileName(now, ++n);
            }
            DocumentFile file = directory.createFile("*/*", fileName);
            if (file == null)
                throw new IOException("file not creatable in folder: " + getDisplayPath(context, path));
            lastFileName = null;
            return new OutputFileHandle(context.getContentResolver().openOutputStream(file.getUri()), path, fileName);
        } else {
            // use Java File
            new File(path).mkdirs(); // fails silently if it already exists
            File file = new File(path, fileName);
            while (file.exists()) {
                fileName = makeFileName(now, ++n);
                file = new File(path, fileName);
            }
            lastFileName = fileName;
            return new OutputFileHandle(new FileOutputStream(file), path, fileName);
        }
    }

    static String makeFileName(Date now, int n) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US);
        return n == 0 ? "serial_"+ dateFormat.format(now) +".txt" : "serial_"+ dateFormat.format(now) +'_'+n+".txt";
    }

    static boolean isContentUri(Uri directoryUri) {
        // A null URI, or one with no scheme, counts as a file path.
        return directoryUri != null
                && directoryUri.getScheme() != null
                && directoryUri.getScheme().equals("content");
    }

    /**
     * Carries the open stream together with the folder setting and file name it was created under.
     */
    static class OutputFileHandle {
        OutputStream outputStream;
        String location;
        String fileName;

        OutputFileHandle(OutputStream outputStream, String location, String fileName) {
            this.outputStream = outputStream;
            this.location = location;
            this.fileName = fileName;
        }
    }

    static String saveDirectoryUri(Activity activity, Uri data) {
        try {
            // Every persisted permission other than the new URI is released, so only one tree
            // stays granted; any failure is logged and the URI is still saved.
            List<UriPermission> permissions = activity.getContentResolver().getPersistedUriPermissions();
            for(UriPermission permission : permissions) {
                if(!permission.getUri().equals(data))
                    activity.getContentResolver().releasePersistableUriPermission(permission.getUri(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            activity.getContentResolver().takePersistableUriPermission(data,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e1) {
            Log.e(TAG,"UriPermission handling failed "+e1);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // The URI is stored even when taking the permission failed.
        editor.putString(activity.getResources().getString(StringIds.cfgSaveDirectory), data.toString());
        editor.apply();
        return data.toString();
    }
}
