/*
 * Shows one stored image with its name, size, type and dates, and lets the user move, delete,
 * share or save it. The image comes from a local path in the launching intent, or from the server.
 * Files under 2 MiB are fetched in one getFile call. Larger ones are fetched by getLastVersion and
 * then a chain of getMultipart calls, which share the partCount cursor and the out buffer until
 * saveMultiPartFile writes and displays the result. Rx subscriptions are collected in disposable
 * and cleared in onDestroy; Retrofit calls report back through enqueue callbacks on the main
 * thread.
 */
package it.fenbezo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sromku.simple.storage.ExternalStorage;
import com.sromku.simple.storage.SimpleStorage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.DialogHelper;
import it.fenbezo.dialogs.interfaces.DialogFragmentInterface;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.fragments.file.viewmodel.FileViewModel;
import it.fenbezo.managers.DateTimeManager;
import it.fenbezo.managers.DownloadManager;
import it.fenbezo.managers.FileManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.FileModel;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.getFile.GetFileResponse;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getMultipart.GetMultipartResponse;
import it.fenbezo.model.http.response.getSearchImagePage.Image;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.services.interfaces.ServicesCallback;
import it.fenbezo.utiles.ConvertObjects;
import it.fenbezo.utiles.Mlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own dialog, permission and services callback. Every one of those callbacks is empty
 * here, so nothing reacts when permission is granted or a dialog button is pressed.
 */
public class ImageDetailActivity extends BaseActivity implements DialogFragmentInterface, EasyPermissions.PermissionCallbacks, ServicesCallback {

    private ImageView image;
    private TextView title;
    private TextView size;
    private TextView type;
    private TextView date;
    private FloatingActionButton btn_share;
    private LinearLayout btn_delete;
    private LinearLayout btn_Save;
    private LinearLayout contMove;

    /**
     * Collects the payloads of successive downloadPart responses in request order.
     * saveMultiPartFile replaces it with a fresh stream after writing, so the next multipart
     * download starts empty.
     */
    private ByteArrayOutputStream out;
    private Image currentMultiFileObject;
    private TextView lastUpdate;
    /**
     * Passed to EasyPermissions with write_external_perm, so the permission result can be matched
     * to this request.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    private String[] write_external_perm = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Shared cursor for the multipart chain. getLastVersion sends it in the URL and then raises it
     * to 1. Each getMultipart call asks for part number partCount. It returns to 0 once the last
     * block has arrived.
     */
    private int partCount = 0;
    private String password;
    private int deviceID;
    private String username;
    private HttpServices mService;
    private View mProgressView;
    private FileViewModel fileViewModel;
    private CompositeDisposable disposables;
    private ServicesManager serviceManager;
    /**
     * Holds the getLastVersion, deleteFile and share-link subscriptions. Clearing it in onDestroy
     * stops their consumers from touching views after the activity is gone.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * The current subscription to the share result. It is kept so the next share tap can remove it
     * from disposable before adding a new one.
     */
    private Disposable shareLink;

    private PreferencesManager preferencesManager;
    private ExternalStorage storage;
    private Image imageObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and the views in init are looked up, or
        // findViewById returns null.
        setContentView(R.layout.activity_image_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads credentials, the device id and the views, then wires the buttons. Every later
        // network call depends on the values set here.
        init();
    }

    private void init() {
        preferencesManager = new PreferencesManager(this);
        fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);
        disposables = new CompositeDisposable();
        serviceManager = new ServicesManager(this, this);
        mService = HttpServiceManager.getHttpService(this);
        // Username and password are joined as "username:password" and sent with each raw Retrofit
        // call.
        username = preferencesManager.getStringPreference("username");
        password = preferencesManager.getStringPreference("password");
        deviceID = DeviceRepository.getInstance().getDeviceID();
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        type = (TextView) findViewById(R.id.type);
        size = (TextView) findViewById(R.id.size);
        date = (TextView) findViewById(R.id.date);
        btn_share = (FloatingActionButton) findViewById(R.id.action_share);
        btn_delete = (LinearLayout) findViewById(R.id.delete_file);
        btn_Save = (LinearLayout) findViewById(R.id.action_save);
        lastUpdate = (TextView) findViewById(R.id.lastUpdate);
        mProgressView = findViewById(R.id.login_progress);
        out = new ByteArrayOutputStream();
        storage = SimpleStorage.getExternalStorage();
        contMove = (LinearLayout) findViewById(R.id.ll_move);

        Intent data = getIntent();
        if (data != null) {
            // The parcelable under "image" supplies the metadata for fillInfo and the filename or
            // id for every button.
            imageObj = data.getExtras().getParcelable("image");
            String pathfile = data.getStringExtra("pathfile");
            fillInfo(imageObj);
            // A non-empty pathfile means the bytes are already on disk, so they are shown directly
            // and no download starts.
            if (pathfile != null && !pathfile.equalsIgnoreCase("")) {
                Uri uri = Uri.fromFile(new File(pathfile));
                Glide.with(this).load(new File( uri.getPath())).into(image);
            } else {
                // save is false, so whichever download path getImage picks ends by showing the
                // image rather than a toast.
                getImage(imageObj, false);
            }

            // Nothing is moved here. The handler stores a one-element selection, the ACTION_MOVE
            // type and the current device id in the shared repository. It then calls
            // invalidateOptionsMenu so the menu is rebuilt from that state.
            contMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ImageDetailActivity.this, "Seleziona cartella di destinazione", Toast.LENGTH_SHORT)
                            .show();
                    List<Files> filesToMove = new ArrayList<>();
                    filesToMove.add(ConvertObjects.Companion.createFileModelFromImages(imageObj));
                    FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(filesToMove);
                    FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_MOVE);
                    FileAndFolderRepository.Companion.getInstance()
                            .setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                    invalidateOptionsMenu();
                }
            });
        }

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageObj != null) {
                    // The server call identifies the file by id. On success deleteFile closes this
                    // screen.
                    deleteFile(imageObj.getFile_id());
                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> files = new ArrayList<>();
                // The full server filename, not the shortened title, is sent as the only entry of
                // the putLink files list.
                files.add(imageObj.getFilename());
                putLink(files);
            }
        });

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageObj != null) {
                    List<Files> files = new ArrayList<>();
                    files.add(ConvertObjects.Companion.createFileModelFromImages(imageObj));
                    // isSave true and isShare false are passed to the download service as extras,
                    // so it saves the file without opening it.
                    downloadFileMulti(files, true, false);
                }
            }
        });
    }

    /**
     * Picks the download strategy by size, with 2097152 = 2 × 1024 × 1024 bytes as the limit. For
     * example, a 1,500,000-byte image goes through one getFile request, while a 3,000,000-byte one
     * goes through getLastVersion and the part chain. Without write permission nothing is fetched;
     * the file is kept in currentMultiFileObject and the system permission dialog is shown.
     */
    public void getImage(Image file, boolean save) {
        if (EasyPermissions.hasPermissions(this, write_external_perm)) {
            if (file.getSize() < 2097152) {
                getSimpleFile(file.getFilename(), save);
            } else {
                getLastVersion(file.getFilename());
            }
        } else {
            currentMultiFileObject = file;
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_write_external_storage),
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE, write_external_perm);
        }
    }

    /**
     * Hands the download to DownloadServiceJob through the repository instead of downloading in
     * this activity. Without write permission the method does nothing. The map is keyed by
     * filename, so two entries with the same filename leave only the later one.
     */
    public void downloadFileMulti(List<Files> files, boolean isSave, boolean isShare) {

        if (EasyPermissions.hasPermissions(this, write_external_perm)) {

            HashMap<String, FileModel> filesMap = new HashMap<>();
            for (Files f : files) {
                FileModel file = new FileModel(f.file_id, f.version_id, f.filename,
                        f.size, f.creation_date, f.modify_date, "",
                        f.upload_date, f.trash_date, -1, false, -1);
                filesMap.put(f.filename, file);
            }

            FileAndFolderRepository.Companion.getInstance().setSelectedFilesDownload(filesMap);
            FileAndFolderRepository.Companion.getInstance().setCurrentPath(FileAndFolderRepository.Companion.getInstance().getCurrentPath());
            Intent startServiceIntent = new Intent(this, DownloadServiceJob.class);
            startServiceIntent.putExtra(DownloadManager.Companion.getSHOULD_SAVED(), isSave);
            startServiceIntent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), isShare);
            // From Android 8.0 a service started this way must go through startForegroundService,
            // which obliges the service to call startForeground shortly after it starts. Older
            // versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startServiceIntent);
            } else {
                startService(startServiceIntent);
            }
        }
    }


    /**
     * A null image leaves every label as the layout defines it.
     */
    private void fillInfo(Image file) {
        if (file != null) {

            String dateString = DateTimeManager.getNormalizedDate(file.getCreation_date());
            String loadString = DateTimeManager.getNormalizedDate(file.getUpload_date());
            File f = new File(file.getFilename());
            // File.getName keeps only the last path segment, so "photos/beach.jpg" is shown as
            // "beach.jpg".
            String cut = f.getName();
            title.setText(cut);
            size.setText(FileManager.getFileSize(file.getSize()));
            lastUpdate.setText(loadString);
            date.setText(dateString);

            // The extension is taken from the upper-cased name, so "beach.jpg" shows "JPG". A name
            // with no dot, such as "README", shows the whole name.
            if (getExtension(file.getFilename()) != null) {
                type.setText(getExtension(file.getFilename().toUpperCase()));
            }

        }
    }

    /**
     * Returns the text after the last dot. split drops trailing empty strings, so "a." yields "a".
     * Only a name made entirely of dots gives an empty array and hence null.
     */
    private String getExtension(String fileName) {
        String[] parts = fileName.split("\\.");
        if (parts.length > 0) {
            return parts[parts.length - 1];
        }

        return null;
    }

    @Override
    public void onResume() {

        setTitle(getResources().getString(R.string.section_image_detail));

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only Rx subscriptions are cancelled here; the enqueued Retrofit calls are not in this
        // container.
        disposable.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The result of super.onOptionsItemSelected is still returned after finish(), even for the
        // home item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The getFile response is one body made of a JSON header, a single zero byte, and then the raw
     * file bytes. The header is parsed, the bytes are written to a file named after the last path
     * segment in the FenbeZo directory, and then either shown (save false) or confirmed with a
     * toast (save true).
     */
    public void getSimpleFile(String filename, boolean save) {

        showProgress(true);

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "getFile";
        params.device_id = deviceID;
        params.filename = filename;
        httpRequest.params = params;
        String credentials = username + ":" + password;

        mService.getFileRawResBody(credentials, httpRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // Routing a non-2xx status into onFailure means it hides the spinner and shows
                    // the same network-error dialog as a transport failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    showProgress(false);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Lenient parsing tolerates a header that is not strictly well-formed JSON.
                    Gson gson = gsonBuilder.setLenient().create();
                    byte[] bytes = IOUtils.toByteArray(response.body().byteStream());
                    int i = 0;
                    String responseText = IOUtils.toString(bytes, "UTF-8");

                    // The JSON header ends at the first zero byte; the file content follows it
                    for (int j = 0; j < responseText.length(); j++) {

                        // Each character is encoded back and its first byte masked to 0..255. Only
                        // a NUL character gives 0, which marks the end of the header.
                        int x = unsignedToBytes(String.valueOf(responseText.charAt(j)).getBytes()[0]);
                        if (x == 0) {
                            i = j;
                            break;
                        }
                    }

                    // i stays 0 when no separator is found, and also when it is the very first
                    // byte. In both cases nothing is parsed, saved or shown, although the spinner
                    // is already hidden.
                    if (i != 0) {
                        String res = responseText.substring(0, i);
                        GetFileResponse fileEntity = gson.fromJson(res, GetFileResponse.class);
                        // The file data starts one byte after the header's UTF-8 length. For a
                        // 120-byte header in a 5,121-byte body, the copy takes bytes 121 to 5120,
                        // which is 5,000 bytes.
                        byte[] bytesFile = Arrays.copyOfRange(bytes, IOUtils.toByteArray(res).length + 1, bytes.length);
                        storage.createFile("FenbeZo", fileEntity.getResult().getData().getFilename().split("/")[fileEntity.getResult().getData().getFilename().split("/").length - 1], "");
                        File file = storage.getFile("FenbeZo", fileEntity.getResult().getData().getFilename().split("/")[fileEntity.getResult().getData().getFilename().split("/").length - 1]);
                        String pathfile = file.getPath();
                        // createFile and getFile only yield the target path. The placeholder is
                        // deleted so writeByteArrayToFile creates the file again with the real
                        // content.
                        file.delete();
                        FileUtils.writeByteArrayToFile(new File(pathfile), bytesFile);
                        Uri uri = Uri.fromFile(new File(pathfile));
                        if (!save) {
                            Glide.with(ImageDetailActivity.this).load(new File( uri.getPath())).into(image);
                        } else
                            Toast.makeText(ImageDetailActivity.this, "File " + imageObj.getFilename() + " salvato", Toast.LENGTH_LONG)
                                    .show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showProgress(false);
                DialogHelper.showGeneralAlertDialogFromActivity(getSupportFragmentManager(), "Attenzione", "Errore di rete. Riprova più tardi", "dialog_mode_single_ok", ImageDetailActivity.this);
            }

        });
    }

    /**
     * Asks for the latest version's metadata (file id, version id, block count). On success it
     * raises partCount and starts the part chain with save false. The request runs on the io
     * scheduler and the result is handled on the main thread, where the views are touched.
     */
    private void getLastVersion(String filename) {
        showProgress(true);
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "downloadLastVersion";
        params.device_id = deviceID;
        params.filename = filename;
        httpRequest.params = params;
        // partCount is still 0 here in the normal flow, so the URL ends with "?id=0".
        String url = getBaseUrlGlobal() + "?id=" + partCount;
        disposable.add(fileViewModel.getLastVersion(httpRequest, url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GetFileResponse>() {
            @Override
            public void accept(GetFileResponse response) throws Exception {
                showProgress(false);
                if (response.getResult().isSuccess()) {
                    Mlog.d(Constants.debugTag, "filename : " + response.getResult().getData().getFilename());
                    Mlog.d(Constants.debugTag, "size : " + response.getResult().getData().getSize());
                    Mlog.d(Constants.debugTag, "blocks : " + response.getResult().getData().getBlock_number());
                    partCount++;
                    getMultipart(response.getResult().getData(), false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                showProgress(false);
                DialogHelper.showGeneralAlertDialogFromActivity(getSupportFragmentManager(), "Attenzione", "Errore di rete. Riprova più tardi", "dialog_mode_single_ok", ImageDetailActivity.this);
            }
        }));
    }

    /**
     * Fetches one part per call and calls itself again from the response callback. Only one part
     * request is in flight at a time, and out receives parts in position order. With block_number
     * 3, positions 1, 2 and 3 are requested; after part 3, partCount is reset to 0 and the buffer
     * is saved. Parts use the same JSON header, zero byte and payload layout as getFile.
     */
    private void getMultipart(final it.fenbezo.model.http.response.getFile.File file, final boolean save) {
        showProgress(true);
        Mlog.d(Constants.debugTag, "multipart : " + partCount);
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "downloadPart";
        params.device_id = deviceID;
        params.file_id = file.getFile_id();
        params.version_id = file.getVersion_id();
        params.position = partCount;
        httpRequest.params = params;

        String credentials = username + ":" + password;
        mService.getMultipartRawResBody(credentials, httpRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    showProgress(false);
                    byte[] bytes = new byte[0];
                    Mlog.d(Constants.debugTag, "response for part: " + partCount);
                    // A non-2xx response stops the chain with an error dialog, and out and
                    // partCount keep their values.
                    if (!response.isSuccessful()) {
                        DialogHelper.showGeneralAlertDialogFromActivity(getSupportFragmentManager(), "Attenzione", getResources().getString(R.string.dialog_error_multipart), "dialog_mode_single_ok", ImageDetailActivity.this);
                        return;
                    }
                    bytes = IOUtils.toByteArray(response.body().byteStream());
                    int i = 0;
                    String responseText = IOUtils.toString(bytes, "UTF-8");

                    for (int j = 0; j < responseText.length(); j++) {

                        int x = unsignedToBytes(String.valueOf(responseText.charAt(j)).getBytes()[0]);
                        if (x == 0) {
                            i = j;
                            break;
                        }
                    }

                    String res = responseText.substring(0, i);
                    Gson gson = new Gson();
                    // If no separator was found, res is empty. Gson then returns null, which falls
                    // into the failure branch.
                    GetMultipartResponse multipartResponse = gson.fromJson(res, GetMultipartResponse.class);
                    if (multipartResponse != null && multipartResponse.getResult().isSuccess()) {
                        Mlog.d(Constants.debugTag, "success...");
                        byte[] myByte = Arrays.copyOfRange(bytes, IOUtils.toByteArray(res).length + 1, bytes.length);
                        out.write(myByte);

                        // The comparison uses the partCount of the request that just answered,
                        // since it is only raised after this check.
                        if (partCount == file.getBlock_number()) {
                            partCount = 0;
                            if (!save)
                                saveMultiPartFile(file);
                            else
                                    Toast.makeText(ImageDetailActivity.this, "File " + imageObj.getFilename() + " salvato", Toast.LENGTH_LONG)
                                        .show();
                        } else {
                            partCount++;
                            getMultipart(file, save);
                        }
                    } else {
                        Mlog.d(Constants.debugTag, "failure...");
                        DialogHelper.showGeneralAlertDialogFromActivity(getSupportFragmentManager(), "Attenzione", getResources().getString(R.string.dialog_error_multipart), "dialog_mode_single_ok", ImageDetailActivity.this);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the spinner; no dialog is shown for parts.
                showProgress(false);
            }
        });
    }

    private void saveMultiPartFile(it.fenbezo.model.http.response.getFile.File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Mlog.d(Constants.debugTag, "save file....");

        if (!storage.isDirectoryExists("FenbeZoTemp")) {
            storage.createDirectory("FenbeZoTemp");
        }

        storage.createFile("FenbeZoTemp", file.getFilename().split("/")[file.getFilename().split("/").length - 1], "");
        File fileSaved = storage.getFile("FenbeZoTemp", file.getFilename().split("/")[file.getFilename().split("/").length - 1]);
        String pathfile = fileSaved.getPath();
        fileSaved.delete();
        try {
            FileUtils.writeByteArrayToFile(new File(pathfile), out.toByteArray());
            Uri uri = Uri.fromFile(new File(pathfile));
            Glide.with(this).load(new File(uri.getPath())).into(image);
        } catch (IOException e) {
            e.printStackTrace();
            DialogHelper.showGeneralAlertDialogFromActivity(getSupportFragmentManager(), "Attenzione", getResources().getString(R.string.dialog_error_multipart), "dialog_mode_single_ok", ImageDetailActivity.this);
        }
        // Reset on both the success and the error path, so a failed write does not leak bytes into
        // the next multipart download.
        out = new ByteArrayOutputStream();
    }

    @Override
    public void onClickNegativeButton(DialogFragment fragment) {

    }

    @Override
    public void onClickPositiveButton(DialogFragment fragment) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void undeleteFileSuccess(UndeleteFileResponse response) {

    }

    @Override
    public void undeleteFileError() {

    }

    @Override
    public void recentFilesSuccess(RecentFilesResponse response) {

    }

    @Override
    public void recentFilesError() {

    }

    private void deleteFile(int file_id) {
        showProgress(true);
        HttpRequest httpRequest = new HttpRequest();

        httpRequest.method = "deleteFile";
        Params params = new Params();
        params.device_id = deviceID;
        params.file_id = file_id;
        httpRequest.params = params;

        // A successful delete closes the screen because the image no longer exists. A server-side
        // refusal keeps the screen open with a toast.
        disposable.add(fileViewModel.deleteFile(httpRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeleteResponse>() {
            @Override
            public void accept(DeleteResponse response) throws Exception {
                showProgress(false);
                if (response.getResult().isSuccess()) {
                    finish();
                } else
                    Toast.makeText(ImageDetailActivity.this, "E' avvenuto un' errore durante la cancellazione del file", Toast.LENGTH_LONG)
                            .show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showProgress(false);
                Toast.makeText(ImageDetailActivity.this, R.string.generic_error_label, Toast.LENGTH_LONG).show();
            }
        }));

    }

    private void putLink(List<String> files) {
        showProgress(true);
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "putLink";
        params.protect = false;
        params.files = files;
        params.device_id = deviceID;
        httpRequest.params = params;

        // un solo ascolto per volta, e non l'esito rimasto dal tocco precedente
        if (shareLink != null) disposable.remove(shareLink);
        // Subscribing before putLink is called at the end guarantees the new result is not missed.
        // The skip count is fixed once, at subscription time: a subject already holding a value
        // skips exactly one emission. Only a false result produces a toast; true just hides the
        // spinner.
        disposable.add(shareLink = fileViewModel.shareLinkSubj.skip(fileViewModel.shareLinkSubj.hasValue() ? 1 : 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                showProgress(false);
                if (!aBoolean) {
                    Toast.makeText(ImageDetailActivity.this, "E' avvenuto un errore durante la condivisione del link", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }));

        // The outcome arrives only through shareLinkSubj, which the subscription above is already
        // listening to.
        fileViewModel.putLink(httpRequest, this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is one flag, not a counter. A single showProgress(false) from any
            // callback hides the spinner, even if another request started by this screen is still
            // running.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reinterprets a signed byte as 0..255; for example (byte) -1 becomes 255. The header search
     * only needs to tell zero from non-zero.
     */
    private static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

}
