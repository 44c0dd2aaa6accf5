/*
 * Wraps one HttpServices instance behind a lazily created shared instance and offers one method
 * per remote operation, each returning the RxJava Single that the service method gives back. Most
 * methods fill in the authorization argument themselves from the stored username and password, so
 * callers pass only the request. The login check and the raw file put take the auth string from
 * the caller instead. The service is fetched once, when a provider is constructed, and reset
 * clears the shared instance and calls RetrofitClient.resetClient so that the next provider is
 * built afresh.
 */
package it.fenbezo.services;

import io.reactivex.Single;

import it.fenbezo.ApplicationController;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.GeneralOutputResponse;
import it.fenbezo.model.http.response.checklogin.GetCheckLoginResponse;
import it.fenbezo.model.http.response.completemultipart.CompleteMultipartResponse;
import it.fenbezo.model.http.response.copyRename.CopyRenameFileResponse;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.getDeviceList.GetDeviceListResponse;
import it.fenbezo.model.http.response.getFile.GetFileResponse;
import it.fenbezo.model.http.response.getFolderInfo.GetFolderInfoResponse;
import it.fenbezo.model.http.response.getFolderInfoCount.GetFolderInfoCountResponse;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse;
import it.fenbezo.model.http.response.notifications.notificationCount.GetSharePendingCountResponse;
import it.fenbezo.model.http.response.putFile.PutFileResponse;
import it.fenbezo.model.http.response.putLink.PutLinkResponse;
import it.fenbezo.model.http.response.putdevice.GetPutDeviceResponse;
import it.fenbezo.model.http.response.putfolder.PutFolderResponse;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;

import okhttp3.ResponseBody;

public class NetworkProvider {

    /**
     * Fetched once per provider and never reassigned, so a provider keeps the service it got at
     * construction even after reset.
     */
    private final HttpServices httpServices = HttpServiceManager.getHttpService();

    private NetworkProvider() {    }

    private static NetworkProvider INSTANCE;

    /**
     * Synchronized on the class so that concurrent first calls cannot create two instances.
     */
    public static synchronized NetworkProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkProvider();
        }
        return INSTANCE;
    }

    /**
     * The client is reset before the new provider is constructed, so the returned provider fetches
     * its service after the reset. The returned object is not stored in INSTANCE, so a later
     * getInstance builds another provider.
     */
    public static synchronized NetworkProvider reset() {
        INSTANCE = null;
        RetrofitClient.resetClient();
        return new NetworkProvider();
    }


    // ##################### METHODS ########################### //

    public Single<GetDeviceListResponse> performGetDeviceList(HttpRequest req) {
        // getAuth runs when this method is called, not when the Single is subscribed, so a Single
        // built before the stored credentials change still carries the old username:password
        // string. The same holds for every method here that calls getAuth.
        return httpServices.getDeviceListRX(getAuth(), req);
    }

    public Single<GetRootDeviceResponse> performGetRootDevice(HttpRequest req) {
        return httpServices.getRootDeviceRX(getAuth(), req);
    }

    public Single<GetWebDeviceResponse> performGetWebDevice(HttpRequest req) {
        return httpServices.getWebDeviceRX(getAuth(), req);
    }

    /**
     * Uses the auth string it is given and does not read preferences, so the credentials checked
     * need not be the stored ones.
     */
    public Single<GetCheckLoginResponse> performCheckLogin(String auth, HttpRequest req) {
        return httpServices.checkLoginRX(auth, req);
    }

    public Single<GetPutDeviceResponse> performPutDevice(HttpRequest req) {
        return httpServices.putdeviceRX(getAuth(), req);
    }

    public Single<GetFolderInfoCountResponse> performGetFolderInfoCount(HttpRequest req) {
        return httpServices.getFolderInfoCountRX(getAuth(), req);
    }

    public Single<GetFolderInfoResponse> performGetFolderInfoPage(HttpRequest req) {
        return httpServices.getFolderInfoPageRX(getAuth(), req);
    }

    /**
     * Sends idversion as a separate argument next to the request; performGetLastVersionNew sends
     * only the request.
     */
    public Single<GetFileResponse> performGetLastVersion(HttpRequest req, String idversion) {
        return httpServices.getLastVersionRX(getAuth(), req, idversion);
    }

    public Single<GetFileResponse> performGetLastVersionNew(HttpRequest req) {
        return httpServices.getLastVersionRXNew(getAuth(), req);
    }

    public Single<PutLinkResponse> performPutLinkRX(HttpRequest req) {
        return httpServices.putLinkRX(getAuth(), req);
    }

    public Single<CopyRenameFileResponse> performRenameFileRX(HttpRequest req) {
        return httpServices.doRenameRX(getAuth(), req);
    }

    public Single<CopyRenameFileResponse> performCopyFileRX(HttpRequest req) {
        return httpServices.doCopyFileRX(getAuth(), req);
    }

    public Single<DeleteResponse> performDeleteFileRX(HttpRequest req) {
        return httpServices.deleteFileRX(getAuth(), req);
    }

    public Single<CompleteMultipartResponse> performCompleteMultipartRX(HttpRequest req) {
        return httpServices.completeMultipartRX(getAuth(), req);
    }

    public Single<PutFolderResponse> performPutFolderRX(HttpRequest req) {
        return httpServices.putFolderRX(getAuth(), req);
    }

    public Single<InitiateMultipartUploadResponse> performInitiateMultipartUploadRX(HttpRequest req) {
        return httpServices.initiateMultipartUploadRX(getAuth(), req);
    }

    public Single<GeneralOutputResponse> getThumbnail(HttpRequest req) {
        return httpServices.getThumbnail(getAuth(), req);
    }

    /**
     * Takes a caller-supplied auth string and a raw byte array instead of an HttpRequest.
     */
    public Single<PutFileResponse> performPutFileRX(String auth, byte[] postData) {
        return httpServices.putFileRX(auth, postData);
    }

    public Single<RecentFilesResponse> performRecentFilesRX(HttpRequest req) {
        return httpServices.recentFilesRX(getAuth(), req);
    }

    /**
     * Returns the raw ResponseBody without parsing it, so the subscriber must read and close it.
     */
    public Single<ResponseBody> getMultipartRX(HttpRequest req) {
        return httpServices.getMultipart(getAuth(), req);
    }

    public Single<GetSharePendingCountResponse> getSharePendingCountResponseSingle(HttpRequest req) {
        return httpServices.getSharePendingCountRX(getAuth(), req);
    }

    /**
     * Builds a new PreferencesManager on each call, so the latest stored values are read every
     * time. The result joins username and password with one colon: username "u" and password "p"
     * give "u:p".
     */
    private String getAuth() {
        PreferencesManager preferencesManager = new PreferencesManager(ApplicationController.getInstance().getContext());
        return preferencesManager.getStringPreference("username") + ":" + preferencesManager.getStringPreference("password");
    }

    private String getUrlThumbs() {
        PreferencesManager preferencesManager = new PreferencesManager(ApplicationController.getInstance().getContext());
        return preferencesManager.getBaseUrlThumbs();
    }

}
