/*
 * Scans chosen public storage folders for files and sends each one to a backup server, either in
 * one request or in 2 MB parts. The constructor reads credentials and the device id from
 * preferences and resolves the folders. If write-storage permission is granted, it then starts
 * either a full scan of the selected folders or a single-file upload. Files under PART_SIZE go
 * through putFile, a single Volley POST whose body is a JSON header, a NUL byte and the whole
 * file. Larger files go through initiateMultipartUpload, then a chain of uploadPartNew calls over
 * Retrofit and RxJava, then completeMultipartUpload; downloadLastVersion is a second way to obtain
 * a version id when initiation reports VERSION_INSERT_ERROR. The shared totalFiles counter is
 * decremented on several completion and failure paths, and in full-backup mode a completion
 * notification is shown when it reaches zero.
 */
package it.fenbezo.backup;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.Files;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.ApplicationController;
import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.commons.Constants;
import it.fenbezo.commons.ConstantsErrors;
import it.fenbezo.managers.DateTimeManager;
import it.fenbezo.managers.ErrorManager;
import it.fenbezo.managers.NotificationManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.FilesObj;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.getFile.GetFileResponse;
import it.fenbezo.model.http.response.uploadPart.GetUploadPartResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Work starts inside the constructor, so building an instance is enough to launch uploads; every
 * request carries the username:password pair and a PUT method override.
 */
public class BackupModal {

    /**
     * Costants
     */
    private static final int PART_SIZE = 1024 * 1024 * 2; // 2MB

    /**
     * Context
     */
    private Context mContext;

    /**
     * User Data
     */
    private String username;
    /**
     * Read from preferences in init and sent as the second half of the plain "username:password"
     * Authorization value in the Volley requests.
     */
    private String password;
    private String deviceIDStr;
    /**
     * Selects loadAll over loadOneFile in init and gates every notification update, so a
     * single-file run shows no progress or completion notifications.
     */
    private boolean shouldBackupAllFiles;

    private PreferencesManager preferencesManager;
    private NotificationManager notificationManagerUtils;
    private ErrorManager errorManager;
    private ArrayList<FilesObj> allFiles = new ArrayList<FilesObj>();
    /**
     * Filled by getAllFiles before any upload starts; its size seeds totalFiles in uplodadFolder.
     */
    private List<File> filesArr;

    /**
     * Retrofit service used for the uploadPart and downloadLastVersion calls; the other calls go
     * through the Volley queue.
     */
    private HttpServices mService;

    /**
     * Count of files still pending. Callbacks decrement it, and reaching exactly zero triggers the
     * completion notification when shouldBackupAllFiles is set.
     */
    private int totalFiles;

    /**
     * Parsed from the "device_id" preference in init; Integer.parseInt throws
     * NumberFormatException on a null or non-numeric value, which aborts construction.
     */
    private int deviceID = -1;

    /**
     * Written as a side effect while the initiate request body is built; it holds the same part
     * count as the local totale.
     */
    private int totalBlockNumbers = 0;

    /**
     * Roots that can be scanned; documents stays null below API 19.
     */
    private File photos, documents, downloads, video, music;

    private String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int CODE_REQUEST_WRITE_EXTERNAL_STORAGE = 1000;

    /**
     * Holds the RxJava subscriptions created for each uploaded part.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    //timeout 55 sec
    private static int TIMEOUT_TIME = 55000;

    /**
     * putFile casts mContext to BaseActivity to get the base URL, so the context passed here must
     * be a BaseActivity whenever a small file is uploaded.
     */
    public BackupModal(Context context, boolean shouldBackupAllFiles) {
        this.mContext = context;
        this.shouldBackupAllFiles = shouldBackupAllFiles;
        notificationManagerUtils = new NotificationManager(mContext);
        init();
    }

    /**
     * Order matters: preferences, the HTTP service and the folder Files must all be set before the
     * scan at the end, because loadAll and loadOneFile start network calls right away.
     */
    private void init() {
        preferencesManager = new PreferencesManager(mContext);
        mService = HttpServiceManager.getHttpService(mContext);
        errorManager = new ErrorManager(mContext);

        filesArr = new ArrayList<File>();

        username = preferencesManager.getStringPreference("username");
        password = preferencesManager.getStringPreference("password");
        // The field deviceID is an int here, while uploadPartNew and downloadLastVersion read the
        // same preference again as a string.
        deviceID = Integer.parseInt(preferencesManager.getStringPreference("device_id"));

        photos = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM);

        // Environment.DIRECTORY_DOCUMENTS exists only from API 19 (KITKAT), hence the version
        // guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            documents = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOCUMENTS);
        }
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        video = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // Without the write-storage permission nothing is scanned or uploaded, and the constructor
        // returns silently.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if (shouldBackupAllFiles) {
                loadAll();
            } else {
                loadOneFile();
            }
        }
    }

    /**
     * Tries folders in the fixed order video, documents, music, downloads, photos, collecting with
     * getOne set. It stops at the first folder that yields anything and uploads only the first
     * collected file.
     */
    private void loadOneFile(){
        if (getAllDirectoryForLoadOneFile() != null && getAllDirectoryForLoadOneFile().size() > 0) {
            for (int i = 0; i < getAllDirectoryForLoadOneFile().size(); i++) {
                getAllFiles(getAllDirectoryForLoadOneFile().get(i), true);
                if (filesArr.size() > 0) {
                    uplodadFolder(filesArr.get(0));
                    break;
                }
            }
        }
    }

    /**
     * Scanning every selected folder before the first upload keeps filesArr complete, so
     * totalFiles starts at the full count. The second loop only enqueues asynchronous requests;
     * results arrive later in callbacks.
     */
    private void loadAll() {

        if (getAllFoldersSelected() != null && getAllFoldersSelected().size() > 0) {
            for (int i = 0; i < getAllFoldersSelected().size(); i++) {
                getAllFiles(getAllFoldersSelected().get(i), false);
            }
        }

        if (filesArr.size() > 0) {
            for (int i = 0; i < filesArr.size(); i++) {
                Mlog.d("test", "indice : " + i);
                uplodadFolder(filesArr.get(i));
            }

        }
    }

    /**
     * Resets totalFiles to the whole list size on each call, so callbacks count down from the
     * number of collected files. A file of exactly 2,097,152 bytes is not below PART_SIZE and
     * takes the multipart path as a single part.
     */
    public void uplodadFolder(final File file) {
        Mlog.d("test", "total files : " + filesArr.size());
        totalFiles = filesArr.size();
        if(file.length() < PART_SIZE) {
            putFile(file);
        } else {
            initiateMultipartUpload(file);
        }

    }


    /**
     * Sends a whole file in one Volley POST to the base URL taken from the hosting BaseActivity;
     * Volley calls getHeaders and getBody when it dispatches the request.
     */
    public void putFile(final File file) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                ((BaseActivity)mContext).getBaseUrlGlobal(),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);

                        try {
                            Mlog.d(Constants.debugTag, "file remain : " + totalFiles);
                            // The counter drops before the response is parsed, so the file counts
                            // as finished even if the server reports failure or the JSON is
                            // malformed.
                            totalFiles--;
                            if(totalFiles == 0) {
                                Mlog.d("test", "backup completato");
                                if (shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotifications(1, "Backup Completato", "", 0, 0);
                                }
                            }

                            JSONObject jsonObjMain = new JSONObject(response);
                            JSONObject resultObjMain = jsonObjMain.getJSONObject("result");
                            boolean success = resultObjMain.getBoolean("success");

                            if(success) {
                                if (shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.backup_upload_label), file.getName(), 100, 100);
                                }

                                Mlog.d("test", "done: " + file.getAbsolutePath());
                                Mlog.d("test", "success...");

                            } else {

                                // When "success" is false, the server's error code is handed to
                                // ErrorManager; no retry is made.
                                JSONObject errorObj = jsonObjMain.getJSONObject("error");
                                String error_code = errorObj.getString("code");

                                errorManager.doErrorAction(error_code);
                                Mlog.d("test", "error..." + file.getAbsolutePath());

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            Mlog.d("test", "error json exception...");

                        }

                    }


                }

                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Mlog.d("test", "upload error...");
                // A network or timeout failure also counts the file as finished, so the completion
                // notice can still fire.
                totalFiles--;
                if(totalFiles == 0) {
                    Mlog.d("test", "backup completato");
                    if (shouldBackupAllFiles) {
                        notificationManagerUtils.updateNotifications(1, "Backup Completato", "", 0, 0);
                    }
                }
                Mlog.d("test", "file remain : " + totalFiles);

            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", username + ":" + password);
                headers.put("Content-Type", "application/json");
                // X-HTTP-Method-Override is the usual convention for carrying a PUT inside a POST.
                headers.put("X-HTTP-Method-Override", "PUT");

                return headers;
            }


            // Runs at send time, so the file is read when Volley dispatches the request: once for
            // the size parameter and once for the body. An empty file yields size 0 and a body
            // that is just the header plus NUL.
            @Override
            public byte[] getBody() {


                JSONObject paramsObj = new JSONObject();
                JSONObject methodObj = new JSONObject();
                try {

                    String aux = file.getPath().replaceAll("\\\\", "");

                    methodObj.put("method", "putFile");
                    paramsObj.put("size", Files.toByteArray(file).length);
                    paramsObj.put("filename", Utils.getNormalizedPath(file.getAbsolutePath()));
                    // Both dates come from lastModified because java.io.File exposes no creation
                    // time.
                    paramsObj.put("creation_date", DateTimeManager.getDate(new Date(file.lastModified())));
                    paramsObj.put("modify_date", DateTimeManager.getDate(new Date(file.lastModified())));
                    paramsObj.put("device_id", deviceID);

                    methodObj.put("params", paramsObj);

                    Mlog.d("test", paramsObj.toString());

                    if (shouldBackupAllFiles) {
                        notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.backup_upload_label), file.getName(), 100, 0);
                    }
                    Mlog.d(Constants.debugTag, "processing: " + file.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Removes every backslash from the JSON text, which turns the "\/" sequences
                // Android's org.json writes for path slashes back into plain "/".
                String header = methodObj.toString().replace("\\", "");

                header += '\0';

                // If the file read below throws, this one-byte array is what gets returned as the
                // body.
                byte[] byteArray = new byte[1];

                try {
                    byteArray = Files.toByteArray(file);
                    // The header bytes come first, followed by the file at their end. For example,
                    // a 120-byte header and a 1,000-byte file give 1,120 bytes, with file data
                    // starting at offset 120.
                    byte[] array2 = new byte[header.getBytes().length + byteArray.length];
                    System.arraycopy(header.getBytes(), 0, array2, 0, header.getBytes().length);
                    System.arraycopy(byteArray, 0, array2, header.getBytes().length, byteArray.length);
                    byteArray = array2;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return byteArray;
            }


        };

        // 55-second timeout with zero retries, so a timeout goes straight to the error listener.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Asks the server to open a multipart version for a large file. On success it starts the part
     * chain at part 1, offset 0, using the version_id from result.data.
     */
    private void initiateMultipartUpload(final File file){

        final int partsNumber = (int) (file.length() / PART_SIZE);
        final int remainPart = (int) (file.length() % PART_SIZE);
        // For 5,000,000 bytes: partsNumber 2, remainPart 805,696, totale 3. For exactly 4,194,304
        // bytes: 2, 0 and 2.
        final int totale = ((file.length() % PART_SIZE > 0) ? partsNumber + 1 : partsNumber);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                PreferencesManager.getBaseUrlGlobal(mContext),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try {
                            JSONObject jsonObjMain = new JSONObject(response);
                            JSONObject resultObjMain = jsonObjMain.getJSONObject("result");
                            boolean success = resultObjMain.getBoolean("success");

                            if (success) {
                                JSONObject dataObjMain = jsonObjMain.getJSONObject("result").getJSONObject("data");
                                Mlog.d("test", "total parts: " + totale);
                                if (shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotificationsIndeterminate(mContext.getResources().getString(R.string.backup_upload_label), file.getName());
                                }

                                // Positions are 1-based; the first read takes up to PART_SIZE
                                // bytes from offset 0.
                                uploadPartNew(readFileChunkNew(file, 0, PART_SIZE), 1, totale, dataObjMain.getString("version_id"), file, 0, PART_SIZE, remainPart);

                            } else {
                                JSONObject errorObj = jsonObjMain.getJSONObject("error");

                                String error_code = errorObj.getString("code");
                                errorManager.doErrorAction(error_code);
                                Mlog.d("test", "error initiate multipart...");

                                // A version-insert error switches to downloadLastVersion to reuse
                                // the server's existing version, and the counter is not
                                // decremented on that branch.
                                if (error_code.equalsIgnoreCase(ConstantsErrors.VERSION_INSERT_ERROR)) {
                                    downloadLastVersion(file);
                                } else if (--totalFiles == 0 && shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                                }
                                Mlog.d(Constants.debugTag, "file remain : " + totalFiles);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, and below an IOException from reading the first
                            // chunk, both count the file as finished.
                            totalFiles--;
                            if(totalFiles == 0) {
                                Mlog.d("test", "Upload completato");
                                if (shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                                }
                            }
                            Mlog.d(Constants.debugTag, "file remain : " + totalFiles);
                        } catch (IOException e) {
                            e.printStackTrace();
                            totalFiles--;
                            if(totalFiles == 0) {
                                Mlog.d("test", "Upload completato");
                                if (shouldBackupAllFiles) {
                                    notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                                }
                            }
                            Mlog.d(Constants.debugTag, "file remain : " + totalFiles);

                        }

                    }


                }

                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Mlog.d("test", "error initMultipart...: " + error.getMessage());
                totalFiles--;
                if(totalFiles == 0) {
                    Mlog.d("test", "Upload completato");
                    if (shouldBackupAllFiles) {
                        notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                    }
                }
                Mlog.d("test", "file remain : " + totalFiles);
            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", username + ":" + password);
                headers.put("Content-Type", "application/json");
                headers.put("X-HTTP-Method-Override", "PUT");

                return headers;
            }


            @Override
            public byte[] getBody() {


                JSONObject paramsObj = new JSONObject();
                JSONObject methodObj = new JSONObject();

                // Rounds up the same way as totale: 5,000,000 bytes gives 2 plus 1 for the
                // remainder, 3 blocks, sent as block_number.
                totalBlockNumbers = (int) (file.length() / PART_SIZE);
                if (file.length() % PART_SIZE > 0) {
                    totalBlockNumbers += 1;
                }
                System.out.println(totalBlockNumbers);

                try {
                    methodObj.put("method", "initiateMultipartUpload");
                    paramsObj.put("filename", Utils.getNormalizedPath(file.getAbsolutePath()));
                    paramsObj.put("size", file.length());
                    paramsObj.put("creation_date", DateTimeManager.getDate(new Date(file.lastModified())));
                    // last_access_date also uses lastModified, since File offers no access time.
                    paramsObj.put("last_access_date", DateTimeManager.getDate(new Date(file.lastModified())));
                    paramsObj.put("modify_date", DateTimeManager.getDate(new Date(file.lastModified())));
                    paramsObj.put("device_id", deviceID);
                    paramsObj.put("block_number", totalBlockNumbers);

                    methodObj.put("params", paramsObj);

                    Mlog.d("test", "processing multi: " + file.getAbsolutePath());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return methodObj.toString().getBytes();

            }


        };

        // Unlike putFile, this request allows one resend after a timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_TIME, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Carico il file diviso in parti
     *
     * @param data
     * @param position
     * @param totalBlockNumbers
     * @param versionId
     */
    private void uploadPartNew(final byte[] data, final int position, final int totalBlockNumbers, final String versionId, final File file, final long index, final long chunckSize, int remainPart) {
        // Uploads one part, and on success reads and uploads the next by calling itself from the
        // subscriber, so parts go strictly one at a time. After the last position it calls
        // completeMultipartUpload.
        Mlog.d("test", "processing: " + file.getAbsolutePath());
        Mlog.d("test", "part: " + position +  " of " + totalBlockNumbers);

        // Credentials and device id are read again from SharedPreferences instead of the instance
        // fields.
        SharedPreferences sharedPreferences = ApplicationController.getInstance().getSharedPreferences(PreferencesManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);
        String deviceID = sharedPreferences.getString("device_id", null);
        int versionID = 0;

        // A null or empty version id leaves versionID at 0; a non-numeric one makes
        // Integer.valueOf throw.
        if (versionId != null && !versionId.equalsIgnoreCase("")) {
            versionID = Integer.valueOf(versionId);
        }

        HttpRequest uploasPart = new HttpRequest();
        Params paramUploadPart = new Params();
        uploasPart.method = "uploadPart";
        try {
            // A missing or non-numeric device id is swallowed, and device_id is simply not
            // assigned on Params.
            paramUploadPart.device_id = Integer.valueOf(deviceID);
        } catch (Exception e) {

        }
        paramUploadPart.version_id = versionID;
        paramUploadPart.position = position;

        uploasPart.params = paramUploadPart;

        String strMethodParam = uploasPart.toString();

        String finalCred = username + ":" + password;

        // request JSON and raw chunk bytes are separated by a NUL byte
        strMethodParam += '\0';

        byte[] str_param = strMethodParam.getBytes();
        // Concatenates the header bytes and the chunk. For example, an 80-byte header plus NUL and
        // a 2,097,152-byte chunk give 2,097,233 bytes.
        byte[] requestBytes = ArrayUtils.addAll(str_param, data);

        RequestBody requestStr = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBytes);

        // The network call is subscribed on the computation scheduler and its result is delivered
        // on the Android main thread, where the next part is started.
        disposable.add(mService.uploadPart(finalCred, requestStr)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUploadPartResponse>() {
                    @Override
                    public void accept(GetUploadPartResponse response) throws Exception {
                        if (response.getResult().isSuccess()) {
                            Mlog.d("test", "part: " + position);
                            Mlog.d("test", "success...");

                            // For 3 parts, positions 1 and 2 read and send another part, and
                            // position 3 finalises the upload.
                            if (position < totalBlockNumbers) {

                                try {
                                    // Trace for 5,000,000 bytes: part 2 reads at 2,097,152, and
                                    // part 3 reads at 4,194,304 with a full-size request. The read
                                    // returns only the 805,696 bytes that remain.
                                    if (index + PART_SIZE < file.length()) {
                                        byte[] data = readFileChunkNew(file, index + PART_SIZE, chunckSize);
                                        uploadPartNew(data, (position + 1), totalBlockNumbers, versionId, file, index + PART_SIZE, chunckSize, remainPart);
                                    } else {
                                        byte[] data = readFileChunkNew(file, index, remainPart);
                                        uploadPartNew(data, (position + 1), totalBlockNumbers, versionId, file, index, chunckSize, remainPart);
                                    }


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Mlog.d("test", "ioException...");
                                }

                            } else {
                                completeMultipartUpload(versionId);
                            }
                        } else {
                            // A server-side failure ends the chain here after passing the error
                            // code to ErrorManager.
                            Mlog.d("test", "error uploadPart..." + response.getError().getMessage());
                            errorManager.doErrorAction(response.getError().getCode());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport error only logs; no further parts are sent.
                        Mlog.d("test", "error uploadPart...throwable" + throwable.getMessage());
                    }
                }));

    }


    /**
     * Tells the server that all parts of versionId are sent. Any successful HTTP response counts
     * the file as finished.
     */
    private void completeMultipartUpload(final String versionId) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                PreferencesManager.getBaseUrlGlobal(mContext),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response body is not inspected; the prefix decrement runs regardless
                        // of shouldBackupAllFiles.
                        if (--totalFiles == 0 && shouldBackupAllFiles) {
                            notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                        }
                    }


                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here only logs and leaves totalFiles unchanged.
                Mlog.d("test", "error...");

            }


        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", username + ":" + password);
                headers.put("Content-Type", "application/json");
                headers.put("X-HTTP-Method-Override", "PUT");

                return headers;
            }


            @Override
            public byte[] getBody() {


                JSONObject paramsObj = new JSONObject();
                JSONObject methodObj = new JSONObject();

                try {
                    methodObj.put("method", "completeMultipartUpload");
                    // deviceID is the int field parsed in init; versionId is sent as the string it
                    // arrived as.
                    paramsObj.put("device_id", deviceID);
                    paramsObj.put("version_id", versionId);

                    methodObj.put("params", paramsObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Backslashes are stripped as in putFile.
                return methodObj.toString().replace("\\", "").getBytes();

            }


        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_TIME, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Asks the server for the latest version of the same normalised path, then restarts the part
     * chain at part 1 with that version id.
     */
    private void downloadLastVersion(final File file) {
        SharedPreferences sharedPreferences = ApplicationController.getInstance().getSharedPreferences(PreferencesManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);
        String deviceID = sharedPreferences.getString("device_id", null);
        int deviceIDInt = 0;
        // A null or empty stored device id sends 0.
        if (deviceID != null && !deviceID.equalsIgnoreCase("")) {
            deviceIDInt = Integer.parseInt(deviceID);
        }

        final int partsNumber = (int) (file.length() / PART_SIZE);
        final int remainPart = (int) (file.length() % PART_SIZE);
        final int totale = ((file.length() % PART_SIZE > 0) ? partsNumber + 1 : partsNumber);

        String pathJson = Utils.getNormalizedPath(file.getAbsolutePath());

        HttpRequest httpRequest = new HttpRequest();
        Params param = new Params();
        httpRequest.method = "downloadLastVersion";
        param.device_id = deviceIDInt;
        param.filename = pathJson;

        httpRequest.params = param;

        String finalCred = username + ":" + password;

        Call<GetFileResponse> getFileResponseCall = mService.downloadLastVersion(finalCred, httpRequest);
        // Retrofit's enqueue runs the call off the main thread and delivers the callbacks on the
        // Android main thread.
        getFileResponseCall.enqueue(new Callback<GetFileResponse>() {
            @Override
            public void onResponse(Call<GetFileResponse> call, retrofit2.Response<GetFileResponse> response) {
                // body() is null for a non-2xx response, so both that case and success=false count
                // the file as finished.
                if (response.body() != null && response.body().getResult().isSuccess()) {

                    int versionID = response.body().getResult().getData().getVersion_id();

                    if (shouldBackupAllFiles) {
                        notificationManagerUtils.updateNotificationsIndeterminate(mContext.getResources().getString(R.string.upload_label), file.getName());
                    }
                    try {
                        // An IOException from reading the first chunk is only printed, and the
                        // counter is not touched.
                        uploadPartNew(readFileChunkNew(file, 0, PART_SIZE), 1, totale, String.valueOf(versionID), file, 0, PART_SIZE, remainPart);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    totalFiles--;
                    if (totalFiles == 0) {
                        Mlog.d("test", "Upload completato");
                        if (shouldBackupAllFiles) {
                            notificationManagerUtils.updateNotifications(1, mContext.getResources().getString(R.string.upload_completed), "", 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetFileResponse> call, Throwable t) {
                // Only logs; the counter is unchanged on a transport failure.
                Mlog.d("test", "failure lastversion: " + t.getMessage());
            }
        });

    }


    /**
     * Depth-first walk that appends regular files to filesArr. Missing paths are skipped, and a
     * null from listFiles (not a directory, or unreadable) returns early. With getOne set, each
     * directory stops after its first direct file, though subdirectories listed before it are
     * still walked.
     */
    private void getAllFiles(File parentDir, boolean getOne) {
        File[] files = null;
        if (parentDir.exists()) {
            files = parentDir.listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    getAllFiles(files[i], getOne);
                }
                else{

                    filesArr.add(files[i]);

                    if (getOne) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Each folder is included only when its preference is true; the default is false, so with
     * nothing selected the list is empty and loadAll uploads nothing.
     */
    private List<File> getAllFoldersSelected(){
        List<File> dirs = new ArrayList<>();
        if (preferencesManager.getBooleanPreference("backupPhotos", false)) {
            dirs.add(photos);
        }
        if (preferencesManager.getBooleanPreference("backupDocuments", false)) {
            dirs.add(documents);
        }
        if (preferencesManager.getBooleanPreference("backupDownloads", false)) {
            dirs.add(downloads);
        }
        if (preferencesManager.getBooleanPreference("backupVideo", false)) {
            dirs.add(video);
        }
        if (preferencesManager.getBooleanPreference("backupMusic", false)) {
            dirs.add(music);
        }

        return dirs;
    }

    /**
     * Order here sets which folder loadOneFile takes its file from first.
     */
    private List<File> getAllDirectoryForLoadOneFile(){
        List<File> dirs = new ArrayList<>();

        dirs.add(video);
        dirs.add(documents);
        dirs.add(music);
        dirs.add(downloads);
        dirs.add(photos);

        return dirs;
    }

    /**
     * Returns null when the URL has no extension MimeTypeMap recognises.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Seeks to index and makes one read of up to chunckSize bytes, returning only the bytes
     * actually read. At end of file, where read returns -1, it returns null.
     */
    private byte[] readFileChunkNew(File file, long index, long chunckSize) throws IOException {
        Mlog.d("test", "*********retrieve chunks*************");
        Mlog.d("test", "file size: " + file.length());
        Mlog.d("test", "index : " + index);
        Mlog.d("test", "chunckSize: " + chunckSize);

        Mlog.d("test", "************************************");

        RandomAccessFile aFile = new RandomAccessFile(file, "r");
        try {
            aFile.seek(index);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The buffer is always chunckSize long; the copy through the output stream trims a
            // short final part to its real length.
            byte[] bytes = new byte[(int) chunckSize];
            int nRead = aFile.read(bytes);

            if (nRead != -1) {
                bos.write(bytes, 0, nRead);
                return bos.toByteArray();
            } else {
                Mlog.d("test", "part of file is null....");
                return null;
            }
        } finally {
            // Closing in finally releases the file handle even when seek or read throws.
            aFile.close();
        }

    }

}
