/*
 * Result of a folder creation call, reduced to a success flag.
 */
package it.fenbezo.model.http.response.putfolder;

public class PutFolderResult {
    public boolean success;
}
