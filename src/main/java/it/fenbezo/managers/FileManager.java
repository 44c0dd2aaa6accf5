/*
 * Static helpers for backup file handling. They collect files recursively under a directory,
 * choose which public storage folders to back up from boolean preferences read through
 * PreferencesManager, format byte counts for display, read a stream fully into memory, and check
 * for a folder under the external storage root. None of them keep state between calls.
 */
package it.fenbezo.managers;

import android.content.Context;
import android.os.Environment;

import it.fenbezo.utiles.Mlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

    /**
     * Walks the tree depth-first, appending only regular files, not directories, to the list
     * passed in. It returns that same list, so callers should pass an empty one. A directory whose
     * listing is null, such as a missing path, is skipped, and the list comes back unchanged.
     */
    public static ArrayList<File> listAllFiles(String filePath, ArrayList<File> allFiles) {

        File directory = new File(filePath);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList == null) {
            return allFiles;
        }
        for (File file : fList) {
            if (file.isFile()) {
                allFiles.add(file);
            } else if (file.isDirectory()) {
                allFiles = listAllFiles(file.getAbsolutePath(), allFiles);
            }
        }

        return allFiles;
    }

    /**
     * Each preference defaults to false, so with nothing set the result is empty. The order is
     * fixed: pictures, documents, downloads, movies, music. Movies come before music whatever
     * order the folders are resolved in above.
     */
    public static List<File> getAllFoldersSelected(Context context) {

        PreferencesManager manager = new PreferencesManager(context);

        File fileFotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File fileDocumenti = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File fileDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fileMusica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File fileVideo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        Mlog.d("test", "photos" + fileFotos.getAbsolutePath());
        Mlog.d("test", "documents" + fileDocumenti.getAbsolutePath());
        Mlog.d("test", "downloads" + fileDownloads.getAbsolutePath());
        Mlog.d("test", "music" + fileMusica.getAbsolutePath());
        Mlog.d("test", "video" + fileVideo.getAbsolutePath());

        List<File> listFoldersSelectedForBackup = new ArrayList<>();

        if (manager.getBooleanPreference("backupPhotos", false)) {
            listFoldersSelectedForBackup.add(fileFotos);
        }

        if (manager.getBooleanPreference("backupDocuments", false)) {
            listFoldersSelectedForBackup.add(fileDocumenti);
        }

        if (manager.getBooleanPreference("backupDownloads", false)) {
            listFoldersSelectedForBackup.add(fileDownloads);
        }

        if (manager.getBooleanPreference("backupVideo", false)) {
            listFoldersSelectedForBackup.add(fileVideo);
        }

        if (manager.getBooleanPreference("backupMusic", false)) {
            listFoldersSelectedForBackup.add(fileMusica);
        }

        return listFoldersSelectedForBackup;
    }

    /**
     * digitGroups is the floor of log base 1024 of size and picks the unit. For example 1536 gives
     * 1.06, which floors to 1, so 1536 / 1024 gives "1.5 KB". Zero or negative sizes return "0"
     * with no unit.
     */
    public static String getFileSize(int size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Reads in 8 KB chunks until end of stream and returns everything read. The stream is not
     * closed here, so the caller owns it. Because the method is static synchronized, concurrent
     * calls run one after another.
     */
    public static synchronized byte[] readToByteBuffer(InputStream inputStream) throws IOException {
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
        int count = 0;
        while ((count = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        return baos.toByteArray();
    }

    /**
     * folderName is relative to the external storage root. The method returns true only when the
     * path exists and is a directory, not a file.
     */
    public static boolean isFolderExists(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        return folder.exists() && folder.isDirectory();
    }
}
