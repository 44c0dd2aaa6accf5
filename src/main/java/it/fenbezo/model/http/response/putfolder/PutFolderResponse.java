package it.fenbezo.model.http.response.putfolder;

import it.fenbezo.managers.ErrorManager;

public class PutFolderResponse {
    public PutFolderResult result;

    public ErrorManager error;
}
