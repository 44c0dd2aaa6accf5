/*
 * Sostituto di ExternalStorage della libreria android-simple-storage (com.sromku.simple.storage):
 * solo i membri che l'app chiama, su file veri sotto Environment.getExternalStorageDirectory().
 * Le cartelle sono indicate col nome relativo alla radice della memoria esterna.
 */
package com.sromku.simple.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ExternalStorage {

    private File directory(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public boolean isDirectoryExists(String name) {
        return directory(name).isDirectory();
    }

    public boolean createDirectory(String name) {
        return directory(name).mkdirs();
    }

    public boolean isFileExist(String directoryName, String fileName) {
        return getFile(directoryName, fileName).exists();
    }

    public boolean deleteFile(String directoryName, String fileName) {
        return getFile(directoryName, fileName).delete();
    }

    /** Il file nella cartella indicata, che esista o no. */
    public File getFile(String directoryName, String fileName) {
        return new File(directory(directoryName), fileName);
    }

    /** Crea (o riscrive) il file con il contenuto dato; falso se la scrittura non riesce. */
    public boolean createFile(String directoryName, String fileName, String content) {
        try (FileOutputStream out = new FileOutputStream(getFile(directoryName, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
