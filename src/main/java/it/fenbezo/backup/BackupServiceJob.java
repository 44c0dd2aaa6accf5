/*
 * Runs one automatic backup pass for each intent received. It reads the stored credentials and
 * backup preferences, then checks the network and the storage-write permission. If the checks
 * pass, it walks every public media folder the user enabled and collects each file into a map
 * keyed by path. It then leaves that map in FileAndFolderRepository and starts UploadServiceJob
 * with the backup flag to do the transfer. onCreate runs before any intent is handled, and
 * onHandleIntent drives init, the connection check, loadAll and getAllFiles in that order.
 */
package it.fenbezo.backup;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import it.fenbezo.ApplicationController;
import it.fenbezo.R;
import it.fenbezo.commons.Constants;
import it.fenbezo.extensions.NotificationsExtensions;
import it.fenbezo.fragments.file.services.UploadServiceJob;
import it.fenbezo.managers.ErrorManager;
import it.fenbezo.managers.NotificationManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.FileUploadModel;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Mlog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * As an IntentService, it handles intents one at a time on a worker thread and stops itself once
 * the queue is empty, so the folder walk runs off the main thread.
 */
public class BackupServiceJob extends IntentService {

    private static final int PART_SIZE = 2 * 1024 * 1024; // 2 MB
    private int totalBlockNumbers;
    private int numberOfFiles;
    /**
     * Key is File.getPath(), so a file reached twice is stored only once.
     */
    private HashMap<String, FileUploadModel> hashMapFiles;
    private HttpServices mService;
    private String password;
    private String deviceID;
    private String username;
    private HashMap<String, FileUploadModel> hashMapFilesGoesIntoError;
    private int totalFiles;
    private int NO_RETRY = -1;
    private PreferencesManager preferencesManager;
    private NotificationManager notificationManagerUtils;
    private ErrorManager errorManager;
    private CompositeDisposable disposable = new CompositeDisposable();
    private File photos;
    private File documents;
    private File downloads;
    private File music;
    private File video;
    /**
     * The channel created in onCreate and the notification built there both use this id; on
     * Android O and later a notification whose channel does not exist is not shown.
     */
    private String CHANNEL_ID = "channel2";
    private String TEST = "";

    public BackupServiceJob() {
        super("backupService");
    }

    private BehaviorSubject<File> uploadedSubj = BehaviorSubject.create();

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService on Android O and later must call
        // startForeground soon after, so the foreground notification is posted here, before any
        // intent is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            notificationManager.createNotificationChannel(NotificationsExtensions.getNotificationChannel(
                    CHANNEL_ID,
                    "NOTIFICATIONS_CHANNEL_NAME"
            ));
            builder.setChannelId(CHANNEL_ID);
            builder.setContentTitle("Backup").setSmallIcon(R.drawable.app_icon_small);
            startForeground(1013455678, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Every intent reruns init, which creates fresh maps, so nothing collected in an earlier
        // pass carries over.
        init();
    }

    private void init() {
        preferencesManager = new PreferencesManager(this);
        notificationManagerUtils = new NotificationManager(this);
        errorManager = new ErrorManager(this);
        mService = HttpServiceManager.getHttpService(this);
        username = preferencesManager.getStringPreference("username");
        password = preferencesManager.getStringPreference("password");
        deviceID = preferencesManager.getStringPreference("device_id");
        hashMapFiles = new HashMap<>();
        hashMapFilesGoesIntoError = new HashMap<>();
        photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        video = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        checkConnectionAndStartBackup();
    }

    private void checkConnectionAndStartBackup() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi backup needs Wi-Fi up and allowWifi set, while backup3g accepts either network
        // when allow3G is set; for example, Wi-Fi connected with allowWifi false and allow3G true
        // still starts the backup, but mobile only with allowWifi true and allow3G false does not.
        final boolean backupWifi = wifiNetwork != null
                && wifiNetwork.isConnectedOrConnecting()
                && preferencesManager.getBooleanPreference(Constants.allowWifi, false);
        final boolean backup3g = ((wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())
                || (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()))
                && preferencesManager.getBooleanPreference(Constants.allow3G, false);
        // Without write permission on external storage, or with no allowed network, the pass ends
        // here and no upload is started.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && (backup3g || backupWifi)) {
            loadAll();
        }
    }

    /**
     * Runs even when no folder is enabled: the map is then empty, both counters are zero, and
     * UploadServiceJob is still started with that empty map.
     */
    private void loadAll() {
        // Load selected folders
        if (getAllFoldersSelected() != null && getAllFoldersSelected()
                .size() > 0) {
            for (int i = 0; i < getAllFoldersSelected().size(); i++) {
                getAllFiles(getAllFoldersSelected().get(i), false);
            }
        }
        numberOfFiles = hashMapFiles.size();
        totalFiles = hashMapFiles.size();
        Mlog.d("test", "totalFiles" + totalFiles);
        Mlog.d("test", "numberOfFiles" + numberOfFiles);
        // il backup va sul dispositivo di questo telefono, dalla sua radice
        DeviceRepository.getInstance().setDeviceID(Integer.parseInt(deviceID));
        FileAndFolderRepository.Companion.getInstance().setCurrentPath("/");
        // Only the backup flag travels in the intent; the file list and the target path are left
        // in these shared repositories, which are set before the service is started.
        FileAndFolderRepository.Companion.getInstance()
                .setSelectedFilesUpload(hashMapFiles);
        Intent uploadIntent = new Intent(BackupServiceJob.this, UploadServiceJob.class);
        uploadIntent.putExtra(UploadServiceJob.Companion.getBUNDLE_IS_BACKUP(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(uploadIntent);
        } else
            startService(uploadIntent);
    }

    /**
     * Recurses depth-first through subdirectories and adds each regular file as a FileUploadModel;
     * a missing folder, or one that listFiles returns null for, adds nothing.
     */
    private void getAllFiles(File file, boolean isOnlyFirst) {
        if (file.exists()) {
            File list[] = file.listFiles();
            if (list == null)
                return;
            for (int i = 0; i < list.length; i++) {
                // Directories named .thumbnails in any letter case are skipped, so
                // DCIM/.thumbnails is ignored while DCIM/Camera is walked.
                if (list[i].isDirectory()) {
                    if (!list[i].getName()
                            .toLowerCase()
                            .equalsIgnoreCase(".thumbnails"))
                        getAllFiles(list[i], isOnlyFirst);
                } else {
                    hashMapFiles.put(list[i].getPath(), new FileUploadModel(list[i], true));
                    // When isOnlyFirst is true, the listing of the current directory stops after
                    // its first file, although any subdirectories listed before that file have
                    // already been walked in full.
                    if (isOnlyFirst)
                        return;
                }
            }
        }
    }

    /**
     * Builds a new list on each call from the five backup preferences, each defaulting to false,
     * in the fixed order DCIM, documents, downloads, video, music; loadAll calls it for each loop
     * test and index, so the preferences are read again each time.
     */
    private List<File> getAllFoldersSelected() {
        List<File> selectedFolders = new ArrayList<>();
        if (preferencesManager.getBooleanPreference(Constants.backupPhotos, false))
            selectedFolders.add(photos);
        if (preferencesManager.getBooleanPreference(Constants.backupDocuments, false))
            selectedFolders.add(documents);
        if (preferencesManager.getBooleanPreference(Constants.backupDownloads, false))
            selectedFolders.add(downloads);
        if (preferencesManager.getBooleanPreference(Constants.backupVideo, false))
            selectedFolders.add(video);
        if (preferencesManager.getBooleanPreference(Constants.backupMusic, false))
            selectedFolders.add(music);
        return selectedFolders;
    }

}
