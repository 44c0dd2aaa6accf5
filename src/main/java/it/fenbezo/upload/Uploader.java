/*
 * Uploads one file as a single request whose body is a JSON header followed by a zero character
 * and then the raw file bytes. The header names the putFile method and carries the device id, file
 * name and dates. The caller supplies the HttpServices and a Retrofit callback. putFile builds the
 * body, sends it with username:password as authorization and relays the result to that callback.
 * prepareFilePart separately wraps a file path as a multipart form part.
 */
package it.fenbezo.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.google.common.io.Files;
import com.google.gson.Gson;

import it.fenbezo.commons.Constants;
import it.fenbezo.model.http.request.upload.HttpPutFileRequest;
import it.fenbezo.model.http.request.upload.UploadParamsRequest;
import it.fenbezo.model.http.response.putFile.PutFileResponse;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Mlog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Uploader {

    // ################# ATTRIBUTES ############# //
    private Context mcontext;
    private String username;
    private String password;
    private String deviceID;

    // ################# METODHS ################# //
    public Uploader(Context mcontext, String username, String password) {
        this.mcontext = mcontext;
        this.username = username;
        this.password = password;
    }
    /**
     * Both creation_date and modify_date come from the file's last-modified time, formatted by
     * Date.toString in the default time zone. A file whose time cannot be read gets 0, the epoch.
     */
    public void putFile(HttpServices httpServices, File file, int deviceId, String filename, final Callback<PutFileResponse> callback) {
        Gson gson = new Gson();
        HttpPutFileRequest httpPutFileRequest = new HttpPutFileRequest();
        UploadParamsRequest uploadParams =  new UploadParamsRequest();
        httpPutFileRequest.method = "putFile";
        uploadParams.device_id = deviceId;

        uploadParams.filename = filename;

        Date date = new Date(file.lastModified());
        uploadParams.creation_date = date.toString();
        uploadParams.modify_date = date.toString();

        httpPutFileRequest.params = uploadParams;

        String autorization = username + ":" + password;

        // The appended zero character separates the JSON from the file bytes. For example, a
        // 40-byte JSON text plus the zero makes 41 bytes, so a 100-byte file yields a 141-byte
        // array with the file starting at offset 41.
        String header = gson.toJson(httpPutFileRequest) + Character.toString(((char) 0));
        RequestBody body;
        try {
            byte[] bArray = Files.toByteArray(file);

            // Every getBytes call here uses the same default charset, so the length used for the
            // array matches the bytes copied and the file offset stays consistent.
            byte[] data = new byte[header.getBytes().length + bArray.length ];
            System.arraycopy(header.getBytes(), 0, data, 0, header.getBytes().length);
            System.arraycopy(bArray, 0, data, header.getBytes().length , bArray.length);
            // The whole body, header and file bytes alike, is sent with the application/json media
            // type.
            body = RequestBody.create(MediaType.parse("application/json"), data);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(null, e);
            return;
        }


        // Non-2xx responses reach onResponse unchanged; only transport failures reach onFailure.
        httpServices.putFileNormal(autorization, body).enqueue(new Callback<PutFileResponse>() {
            @Override
            public void onResponse(Call<PutFileResponse> call, Response<PutFileResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<PutFileResponse> call, Throwable t) {
                Mlog.d(Constants.debugTag, "error");
                callback.onFailure(call, t);
            }
        });

    }


    /**
     * Sends the file's last path segment as its name, with the content type fixed to image/jpeg
     * whatever the file holds.
     */
    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, String fileUri) {

        File file = FileUtils.getFile(fileUri);

        Uri uri = Uri.fromFile(new File(fileUri));

        // Parsing any Media type file
        ContentResolver cR = mcontext.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getExtensionFromMimeType(cR.getType(uri));

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }


}
