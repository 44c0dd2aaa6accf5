/*
 * Declares the Retrofit endpoints the app calls on one server. Nearly every method posts to "./",
 * the base URL itself, so the operation is told apart by the request body and not by the path.
 * Each method takes the Authorization header value from the caller along with a body. Methods come
 * in Call forms and in Single or Observable forms; the reactive forms work only when the client
 * has an RxJava 2 call adapter registered.
 */
package it.fenbezo.services;

import io.reactivex.Observable;
import io.reactivex.Single;

import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.RequestGetShareInfo;
import it.fenbezo.model.http.response.GeneralOutputResponse;
import it.fenbezo.model.http.response.checklogin.GetCheckLoginResponse;
import it.fenbezo.model.http.response.completemultipart.CompleteMultipartResponse;
import it.fenbezo.model.http.response.copyRename.CopyRenameFileResponse;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.getDeviceList.GetDeviceListResponse;
import it.fenbezo.model.http.response.getFile.GetFileResponse;
import it.fenbezo.model.http.response.getFileCount.GetFileCountResponse;
import it.fenbezo.model.http.response.getFolderInfo.GetFolderInfoResponse;
import it.fenbezo.model.http.response.getFolderInfoCount.GetFolderInfoCountResponse;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceResponse;
import it.fenbezo.model.http.response.getSearchImageInfoCount.GetSearchImageInfoCountResponse;
import it.fenbezo.model.http.response.getSearchImagePage.GetSearchImagePageResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse;
import it.fenbezo.model.http.response.notifications.notificationActions.accept.AcceptShareResponse;
import it.fenbezo.model.http.response.notifications.notificationActions.denied.RejectShareResponse;
import it.fenbezo.model.http.response.notifications.notificationCount.GetSharePendingCountResponse;
import it.fenbezo.model.http.response.notifications.notificationInfo.GetShareInfoResponse;
import it.fenbezo.model.http.response.notifications.notificationsList.GetSharePendingListResponse;
import it.fenbezo.model.http.response.notifications.notificationsPage.GetSharePendingPageResponse;
import it.fenbezo.model.http.response.putFile.PutFileResponse;
import it.fenbezo.model.http.response.putLink.PutLinkResponse;
import it.fenbezo.model.http.response.putdevice.GetPutDeviceResponse;
import it.fenbezo.model.http.response.putfolder.PutFolderResponse;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.shares.GetShareResponse;
import it.fenbezo.model.http.response.trash.count.SearchFileCountResponse;
import it.fenbezo.model.http.response.trash.pageList.SearchFilePageResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.model.http.response.uploadPart.GetUploadPartResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * HttpRequest bodies are serialized, and typed responses parsed, by whatever converter the
 * Retrofit client registers. A null Authorization argument makes Retrofit omit that header rather
 * than send an empty one.
 */
public interface HttpServices {


    /**
     * Emits the whole response body once and then completes. The subscriber owns the ResponseBody
     * and must close it, or the connection is not released.
     */
    @POST("./")
    Observable<ResponseBody> getFileObserver(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Reactive form of checkLogin: a non-2xx status reaches the Single as an HttpException error
     * instead of a parsed GetCheckLoginResponse.
     */
    @POST("./")
    Single<GetCheckLoginResponse> checkLoginRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * A Call can be executed or enqueued only once; to repeat the request, clone it. recentFilesRX
     * builds the same request as a Single.
     */
    @POST("./")
    Call<RecentFilesResponse> recentFiles(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<RecentFilesResponse> recentFilesRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetFileResponse> downloadLastVersion(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Call and Single pairs such as this one and getDeviceListRX send identical requests. They
     * differ only in how the caller runs them and receives the result.
     */
    @POST("./")
    Call<GetDeviceListResponse> getDeviceList(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetDeviceListResponse> getDeviceListRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetWebDeviceResponse> getWebDevice(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetWebDeviceResponse> getWebDeviceRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetRootDeviceResponse> getRootDevice(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetRootDeviceResponse> getRootDeviceRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Unlike checkLoginRX, a failed status arrives here as a Response with an error body and a
     * null body, not as an exception.
     */
    @POST("./")
    Call<GetCheckLoginResponse> checkLogin(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);


    @POST("./")
    Call<GetFileResponse> getFile(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST()
    Call<GetFileResponse> getLastVersion(@Header("Authorization") String headerAuthorization, @Body HttpRequest body,@Url String url);


    @POST("./")
    @Streaming
    Call<String> getFileRaw(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Raw-body variant: no converter runs on the response, and the caller must close the returned
     * ResponseBody after reading it.
     */
    @POST("./")
    Call<ResponseBody> getFileRawResBody(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<ResponseBody> getMultipartRawResBody(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST()
    Call<ResponseBody> getFileRawResBody(@Header("Authorization") String headerAuthorization, @Body HttpRequest body,@Url String url);


    /**
     * Marked deprecated, so callers get a compiler warning. getLastVersionRXNew below posts the
     * same body type to the base path instead of a per-call URL.
     */
    @Deprecated
    @POST()
    Single<GetFileResponse> getLastVersionRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body,@Url String url);

    @POST("./")
    Single<GetFileResponse> getLastVersionRXNew(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);


    /**
     * The Single delivers an unconverted ResponseBody, which the subscriber must close.
     */
    @POST("./")
    Single<ResponseBody> getMultipart(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetPutDeviceResponse> putdevice(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetPutDeviceResponse> putdeviceRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);


    /**
     * Sends a multipart request with two parts: one named "description" from the given
     * RequestBody, and filePart, which carries its own name and file name.
     */
    @Multipart
    @POST("./")
    Call<PutFileResponse> putFile(
            @Header("Authorization") String headerAuthorization,
            @Part("description") RequestBody description,
            @Part MultipartBody.Part filePart);



    /**
     * Sends params unchanged as the whole body with its own content type, with no multipart
     * wrapping and no converter.
     */
    @POST("./")
    Call<PutFileResponse> putFileNormal(
            @Header("Authorization") String headerAuthorization,
            @Body RequestBody params);


    /**
     * The byte array is the entire body; how it is encoded depends on the converter the client
     * registers for byte[].
     */
    @POST("./")
    Single <PutFileResponse> putFileRX(
            @Header("Authorization") String headerAuthorization,
            @Body byte[] params);



    /**
     * Multipart with only the file part, and no description part, unlike putFile.
     */
    @Multipart
    @POST("./")
    Call<PutFileResponse> putFileNormalWithNormalRequest(
            @Header("Authorization") String headerAuthorization,
            @Part MultipartBody.Part filePart);

    @POST("./")
    Single<PutFolderResponse> putFolderRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<UndeleteFileResponse> undeleteFile(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetSearchImagePageResponse> getSearchImagePage(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetSearchImageInfoCountResponse> getSearchImageInfoCount(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetFileCountResponse> getFileCount(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetShareResponse> getShareList(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Unlike the other endpoints, the body here is a RequestGetShareInfo, so the converter
     * serializes that type instead of HttpRequest.
     */
    @POST("./")
    Single<GetShareInfoResponse> getShareInfo(@Header("Authorization") String headerAuthorization, @Body RequestGetShareInfo body);

    @POST("./")
    Call<AcceptShareResponse> acceptShare(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<RejectShareResponse> rejectShare(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<PutLinkResponse> putLink(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<PutLinkResponse> putLinkRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Rename and copy share the CopyRenameFileResponse type and the base path, in both Single and
     * Call forms, so only the body says which operation is requested.
     */
    @POST("./")
    Single<CopyRenameFileResponse> doRenameRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<CopyRenameFileResponse> doCopyFileRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<CopyRenameFileResponse> doCopyFile(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<CopyRenameFileResponse> doRename(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<DeleteResponse> deleteFileRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Declared exactly like deleteFileRX; it also returns a Single even though its name has no RX
     * suffix.
     */
    @POST("./")
    Single<DeleteResponse> deleteFile(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetFolderInfoResponse> getFolderInfoPage(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetFolderInfoCountResponse> getFolderInfoCount(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetSharePendingCountResponse> getSharePendingCount(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetSharePendingListResponse> getSharePendingList(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<GetSharePendingPageResponse> getSharePendingPage(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Takes a raw RequestBody, so each upload part is sent exactly as the caller prepared it.
     * initiateMultipartUploadRX and completeMultipartRX are the other two multipart upload calls.
     */
    @POST("./")
    Single<GetUploadPartResponse> uploadPart(@Header("Authorization") String headerAuthorization, @Body RequestBody body);

    @POST("./")
    Single<InitiateMultipartUploadResponse> initiateMultipartUploadRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<CompleteMultipartResponse> completeMultipartRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Call<SearchFileCountResponse> searchFileCount(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetFolderInfoResponse> getFolderInfoPageRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    @POST("./")
    Single<GetFolderInfoCountResponse> getFolderInfoCountRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * Searching is split across two forms: searchFileCount is a Call, while searchFilePage is a
     * Single. Both post to the base path.
     */
    @POST("./")
    Single<SearchFilePageResponse> searchFilePage(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);


    @POST("./")
    Single<GetSharePendingCountResponse> getSharePendingCountRX(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

    /**
     * The response parses into the generic GeneralOutputResponse rather than a thumbnail-specific
     * type.
     */
    @POST("./")
    Single<GeneralOutputResponse> getThumbnail(@Header("Authorization") String headerAuthorization, @Body HttpRequest body);

}
