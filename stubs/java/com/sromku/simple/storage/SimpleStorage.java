/*
 * Sostituto di SimpleStorage della libreria android-simple-storage (com.sromku.simple.storage):
 * solo getExternalStorage(), che dà accesso ai file della memoria esterna.
 */
package com.sromku.simple.storage;

public class SimpleStorage {

    public static ExternalStorage getExternalStorage() {
        return new ExternalStorage();
    }
}
