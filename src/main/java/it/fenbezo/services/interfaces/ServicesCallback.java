/*
 * Receives the results of ServicesManager's two operations. Each success method gets the parsed
 * response body. Each error method is called with no arguments, both for non-2xx replies and for
 * failed calls.
 */
package it.fenbezo.services.interfaces;

import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;

public interface ServicesCallback {

    void recentFilesSuccess(RecentFilesResponse recentFilesResponse );

    void recentFilesError();

    void undeleteFileSuccess(UndeleteFileResponse undeleteFileResponse );

    void undeleteFileError();
}
