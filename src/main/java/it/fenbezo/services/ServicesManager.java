/*
 * Sends recent-files and undelete requests asynchronously with Retrofit's enqueue and reports each
 * outcome to the one ServicesCallback given at construction. Each call forwards the caller's auth
 * string and request unchanged. Each result ends in one success or one error callback for that
 * operation. With a null callback, results are dropped.
 */
package it.fenbezo.services;

import android.content.Context;

import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.services.interfaces.ServicesCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicesManager {

    private HttpServices mService;

    private ServicesCallback callback;

    public ServicesManager(Context mContext, ServicesCallback callback) {
        mService = HttpServiceManager.getHttpService(mContext);
        this.callback = callback;
    }

    /**
     * Only 2xx responses count as success, and the body is passed on as Retrofit parsed it.
     * Non-2xx responses and transport failures both call recentFilesError with no detail, so the
     * receiver cannot tell them apart.
     */
    public void recentFiles(HttpRequest req, String auth) {
        mService.recentFiles(auth, req).enqueue(new Callback<RecentFilesResponse>() {
            @Override
            public void onResponse(Call<RecentFilesResponse> call, Response<RecentFilesResponse> response) {
                if (callback != null && response.isSuccessful())
                    callback.recentFilesSuccess(response.body());
                else if (callback != null)
                    callback.recentFilesError();

            }

            @Override
            public void onFailure(Call<RecentFilesResponse> call, Throwable t) {
                if (callback != null)
                    callback.recentFilesError();
            }
        });
    }

    /**
     * Uses the same success and error split as recentFiles, reporting through the undelete
     * methods.
     */
    public void undeleteFile(HttpRequest req, String auth) {
        mService.undeleteFile(auth, req).enqueue(new Callback<UndeleteFileResponse>() {
            @Override
            public void onResponse(Call<UndeleteFileResponse> call, Response<UndeleteFileResponse> response) {
                if (callback != null && response.isSuccessful())
                    callback.undeleteFileSuccess(response.body());
                else if (callback != null)
                    callback.undeleteFileError();

            }

            @Override
            public void onFailure(Call<UndeleteFileResponse> call, Throwable t) {
                if (callback != null)
                    callback.undeleteFileError();
            }
        });
    }
}
