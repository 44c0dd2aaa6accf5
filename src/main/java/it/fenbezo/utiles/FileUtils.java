/*
 * Wraps Apache Commons IO file-name helpers and walks a directory tree to collect files for
 * upload. The collection is keyed by bare file name, so files with the same name in different
 * folders collapse to the last one visited.
 */
package it.fenbezo.utiles;

import it.fenbezo.model.FileUploadModel;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {

    private static HashMap<String, File> fileList = new HashMap<>();

    /**
     * Null or empty names are rejected before the extension is read. The comparison ignores case
     * and covers only jpg, jpeg and png, so "a.JPG" counts as an image and "a.gif" does not.
     */
    public static boolean isImage(String filename) {
        return filename != null && !filename.equalsIgnoreCase("") && (FilenameUtils.getExtension(filename).equalsIgnoreCase("jpg") || FilenameUtils.getExtension(filename).equalsIgnoreCase("png") || FilenameUtils.getExtension(filename).equalsIgnoreCase("jpeg"));
    }

    public static String getFilenameWithoutExtension(String filename) {
        return FilenameUtils.removeExtension(filename);
    }

    public static String getExtension(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    public static String getFileName(String path) {
        return FilenameUtils.getName(path);
    }



    /**
     * Adds to and returns the map it is given, recursing into subfolders except any named
     * .thumbnails in any letter case. A missing dir returns the map unchanged. Each file is stored
     * under its name as a FileUploadModel with true as its second argument, replacing any earlier
     * entry of that name.
     */
    public static HashMap<String, FileUploadModel> getListFileFromDirectory(File dir, HashMap<String, FileUploadModel> fileList) {
        if (dir.exists()) {

            File[] files = dir.listFiles();
            // listFiles() returns null for plain files and unreadable directories
            if (files == null)
                return fileList;
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                if (file.isDirectory()) {
                    if (!file.getName().toLowerCase().equalsIgnoreCase(".thumbnails"))
                        getListFileFromDirectory(file, fileList);
                } else {
                    fileList.put(file.getName(), new FileUploadModel(file, true));
                }
            }
        }
        return fileList;
    }

}
