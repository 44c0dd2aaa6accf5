/*
 * Lists the folders and files of one remote device, and lets the user browse, search, create,
 * rename, delete, share, copy, move, download and upload them through an option panel and a
 * multi-select action mode. Each server call is an HttpRequest with a method name and Params. It
 * goes to FileViewModel, LoginViewModel or the HTTP service, and its result is observed on the
 * main thread through one CompositeDisposable, which onStop clears and onStart refills with the
 * view-model subscriptions. fileViewModel.currentPaths is used as a stack of visited folders. The
 * currentPath field follows the view model's current-path subject. Copy, move, download and upload
 * selections are handed on through the FileAndFolderRepository singleton, and downloads and
 * uploads run in services started from here.
 */
package it.fenbezo.fragments.file;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.sromku.simple.storage.ExternalStorage;
import com.sromku.simple.storage.SimpleStorage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.ApplicationController;
import it.fenbezo.R;
import it.fenbezo.actionMenu.actionProvider.CheckboxActionProvider;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.activities.login.viewmodel.LoginViewModel;
import it.fenbezo.adapters.FileAndFolderAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.DialogHelper;
import it.fenbezo.dialogs.interfaces.DialogFragmentInterface;
import it.fenbezo.dialogs.interfaces.RenameAlertDialogInterface;
import it.fenbezo.extensions.GlobalExtensions;
import it.fenbezo.fragments.UploadFragment;
import it.fenbezo.fragments.file.modelview.UrlWithVersion;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.fragments.file.services.UploadServiceJob;
import it.fenbezo.fragments.file.viewmodel.FileViewModel;
import it.fenbezo.managers.DownloadManager;
import it.fenbezo.managers.ErrorManager;
import it.fenbezo.managers.NotificationManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.managers.UploadManager;
import it.fenbezo.model.FileModel;
import it.fenbezo.model.FileUploadModel;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.GeneralOutputResponse;
import it.fenbezo.model.http.response.copyRename.CopyRenameFileResponse;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.error.ResponseError;
import it.fenbezo.model.http.response.getDeviceList.Devices;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.model.http.response.getFolderInfo.GetFolderInfoResponse;
import it.fenbezo.model.http.response.getFolderInfoCount.GetFolderInfoCountResponse;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceFolders;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.putfolder.PutFolderResponse;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.trash.count.SearchFileCountResponse;
import it.fenbezo.model.http.response.trash.pageList.SearchFilePageResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.repository.FileRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.services.interfaces.ServicesCallback;
import it.fenbezo.utiles.FileUtils;
import it.fenbezo.utiles.FilterUtils;
import it.fenbezo.utiles.IconHelper;
import it.fenbezo.utiles.MimeType;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import pl.tajchert.nammu.Nammu;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that owns the file list and its menus, and receives callbacks from several sources:
 * swipe-to-refresh, the rename dialog, EasyPermissions, the support ActionMode used for
 * multi-select, and the action-mode select-all checkbox. The ServicesCallback methods for recent
 * files and undelete have empty bodies here.
 */
public class FilesFragmentNew extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServicesCallback, RenameAlertDialogInterface, EasyPermissions.PermissionCallbacks, ActionMode.Callback, CheckboxActionProvider.ActionModeCheckboxListener {

    public static final String FRAGMENT_TAG = "filesFragment";

    /**
     * Host activity, cast in onAttach; used to set the title, mark the drawer item and swap in the
     * upload screen, so the host must be a BaseActivity.
     */
    private BaseActivity mainActivity;
    /**
     * Holds every live subscription: the view-model streams and each request's result. clear() in
     * onStop drops them all, including results of requests still in flight, and dispose() in
     * onDestroy ends the container for good.
     */
    private CompositeDisposable disposable;
    /**
     * The latest share-link result subscription, kept so putLink can remove it before adding a new
     * one.
     */
    private Disposable shareLink;
    /**
     * Device whose tree is shown and which every request carries in params.device_id. It starts
     * from DeviceRepository and is then overwritten by the view model's device-id stream and by
     * getWebDevice.
     */
    private int deviceID;
    private String[] permCamera = {Manifest.permission.CAMERA};
    private String[] write_external = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private FloatingActionButton newFolder;
    private FloatingActionsMenu fabMenu;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Local copy of the folder being shown. It is written only by the current-path subscription,
     * so a setCurrentPath call reaches it after the subject emits, not at once.
     */
    private String currentPath;

    private FileOutputStream output;
    private ByteArrayOutputStream out;

    /**
     * Backing list handed to the adapter: one FileWithFolder per row, holding either a folder or a
     * file. It is cleared at the start of each folder load or first search page.
     */
    private ArrayList<FileAndFolderAdapter.FileWithFolder> folderAndFileList;
    /**
     * Thumbnail URLs paired with file version ids, filled one at a time as thumbnail requests
     * answer and passed to the adapter with the rows.
     */
    private ArrayList<UrlWithVersion> thumbs;

    private String password;
    private String username;

    /**
     * Search paging state: page is the last page requested, and totalPages stays -1 unless the
     * count response reports more than one page. Both are reset before each new count request.
     */
    private int page = 0;
    private int totalPages = -1;

    private Handler mHandler;
    private int partCount = 0;

    private View mProgressView;

    /**
     * Path passed in the fragment arguments; when present, onActivityCreated resolves the web
     * device first and then opens this path instead of the root or current folder.
     */
    private String receivedPath = null;
    private int retrieveDeviceID;
    private String querySearch = null;

    private SearchView searchView;

    private List<Devices> devicesList;

    private HttpServices mService;
    private FileViewModel fileViewModel;
    private LoginViewModel loginViewModel;

    /**
     * Set to true by every folder load and folder count; its setter also asks the activity to
     * rebuild the options menu.
     */
    private boolean isFileAndFolderMode = false;

    private RelativeLayout panelMenuOverlay;
    private TextView titleMenuSlide;
    private LinearLayout container;
    private LinearLayout cont_share;
    private LinearLayout cont_delete;
    private LinearLayout cont_rename;
    private LinearLayout cont_copy;
    private LinearLayout cont_paste;
    private LinearLayout cont_move;
    private LinearLayout cont_offline;
    private ImageView contIcon;

    /**
     * Every folder-info response is appended here; nothing in the fragment removes entries.
     */
    private List<Object> cachedResponses;

    private FileAndFolderAdapter fileAndFolderAdapter;

    private int fileCount = -1;
    private int totalBlockNumbers = 0;

    /**
     * Whether the full option panel is offered. The device-id stream sets it from isUserDevice();
     * when false, showDialogMenuOverlay offers only sharing.
     */
    private boolean isEnableMenu = true;

    /**
     * Paste item of the options menu, looked up in each onPrepareOptionsMenu; null until the menu
     * has been prepared once.
     */
    private MenuItem pasteViewMenuItem;

    private int CODE_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    private static final int CAMERA_REQUEST_CODE = 2000;
    private static final int PART_SIZE = 2097152; // 2048 KB

    private static final int TAKE_PICTURE = 1;
    /**
     * Absolute path of the photo file the camera was asked to write; onActivityResult uploads it.
     */
    private String currentPicturePath;

    private BroadcastReceiver broadcastReceiver;

    private PreferencesManager preferencesManager;
    private NotificationManager notificationManagerUtils;

    private static final int CAMERA_AND_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;

    /**
     * True while the multi-select ActionMode is on screen, so a second long-press doesn't start
     * another one.
     */
    private boolean isActionModeVisible = false;
    private CheckboxActionProvider checkboxActionProvider;

    /**
     * Number of selected files shown as the action-mode title.
     */
    private int counterSelected;
    /**
     * Files picked in multi-select, filled through setSelectedFiles and used by the delete, share,
     * offline and move actions.
     */
    private List<Files> filesSelected = new ArrayList<>();

    /**
     * One-shot request to hide the paste item: the next onPrepareOptionsMenu hides it, clears the
     * copy/move selection and resets the flag.
     */
    private boolean forcePasteButtonHide = false;

    private ExternalStorage storage;

    private ErrorManager errorManager;

    /**
     * Running multi-select action mode, or null if none has been started; several callbacks finish
     * it when it isn't null.
     */
    private ActionMode mActionMode;

    private ServicesManager serviceManager;

    public FilesFragmentNew() {
    }

    /**
     * Builds a new fragment whose "path" argument becomes receivedPath in onCreate. That sends the
     * first load through getWebDevice and getFolderInfoCount. No deviceID argument is set, so
     * retrieveDeviceID reads -1.
     */
    public FilesFragmentNew newInstance(String path) {
        FilesFragmentNew filesFragment = new FilesFragmentNew();
        Bundle args = new Bundle();
        args.putString("path", path);
        filesFragment.setArguments(args);
        return filesFragment;
    }

    /**
     * Reads the arguments and registers a local receiver for the upload-ending broadcast.
     * Registration happens here and removal in onDestroy, so the receiver lives as long as the
     * fragment, not just while it is visible.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Nammu.init(getActivity());

        // Without arguments receivedPath stays null, and the normal root or current-folder load
        // runs.
        if (getArguments() != null) {
            receivedPath = getArguments().getString("path");
            retrieveDeviceID = getArguments().getInt("deviceID", -1);
        }

        // When an upload job reports its end with the status extra set to true, the current folder
        // is reloaded so the new file appears; a false or missing extra is ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isUploadEnding = intent.getBooleanExtra(UploadManager.Companion.getSTATUS_UPLOAD_ENDING(), false);
                if (isUploadEnding) {
                    Mlog.d("test", "upload complete...");
                    getFolderInfo(currentPath);
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(UploadManager.Companion.getINTENT_FILTER_ENDING_UPLOAD()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    /**
     * initView runs before initSlideMenuViews, so the back-key listener it installs can fire
     * before the panel views are looked up; that listener checks panelMenuOverlay for null for
     * this reason.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        initView(view, savedInstanceState);
        initSlideMenuViews(view);
    }


    /**
     * Creates the view models, the disposable and the list buffers, subscribes to the view-model
     * streams and wires the floating buttons. The disposable and fileViewModel must exist before
     * initObservables runs.
     */
    private void initView(View view, Bundle savedInstanceState) {

        // storage has to be set first, because createFolders asks it whether the local folders
        // exist.
        storage = SimpleStorage.getExternalStorage();

        createFolders();

        preferencesManager = new PreferencesManager(getActivity());

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);

        disposable = new CompositeDisposable();

        // Initial device; the device-id stream and getWebDevice may replace it later.
        deviceID = DeviceRepository.getInstance().getDeviceID();

        initObservables();

        swipeRefreshLayout = view.findViewById(R.id.refresh_files);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        fabMenu = view.findViewById(R.id.fab_menu);
        // Stays disabled until the device-id subscription runs toggleFabMenu and finds that the
        // shown device is the user's own.
        fabMenu.setEnabled(false);

        upload = view.findViewById(R.id.action_upload);
        photo = view.findViewById(R.id.action_picture);
        newFolder = view.findViewById(R.id.action_new_folder);
        listView = view.findViewById(R.id.list);

        mProgressView = view.findViewById(R.id.login_progress);

        // Needs getView(), which is already set during onViewCreated.
        initBackButtonStrategy();

        // These lists must exist before onActivityCreated creates the adapter and passes them to
        // it.
        cachedResponses = new ArrayList<>();
        devicesList = new ArrayList<>();
        folderAndFileList = new ArrayList<>();
        thumbs = new ArrayList<>();

        // The back handling is a key listener on the root view, so the root must be focusable and
        // focused to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Opens the upload screen for the folder and device shown now.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                UploadFragment uploadFragment = UploadFragment.newInstance(getCurrentPath(), deviceID);
                mainActivity.replaceFragment(uploadFragment, UploadFragment.TAG);
            }
        });

        // With camera permission the photo is taken at once. Otherwise EasyPermissions asks for it
        // under CAMERA_REQUEST_CODE, and onPermissionsGranted calls takePicture once it is
        // granted.
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                if (EasyPermissions.hasPermissions(getActivity(), permCamera)) {
                    takePicture();
                } else {
                    // Ask for one permission
                    EasyPermissions.requestPermissions(FilesFragmentNew.this, getResources().getString(R.string.rationale_camera), CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
                }
            }
        });

        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                showCreateFolderDialog();
            }
        });

    }

    /**
     * Looks up the option panel and its entries; the initSlideMenu* methods then choose which
     * entries are visible and what each one does for the tapped item.
     */
    private void initSlideMenuViews(View view){

        panelMenuOverlay = (RelativeLayout) view.findViewById(R.id.option_panel);
        container = (LinearLayout) panelMenuOverlay.findViewById(R.id.content_container);
        cont_share = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_share);
        cont_delete = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_delete);
        cont_rename = (LinearLayout) panelMenuOverlay.findViewById(R.id.ll_panel_rename);
        cont_copy = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_copy);
        cont_paste = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_paste);
        cont_move = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_move);
        cont_offline = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_offline);
        contIcon = (ImageView) panelMenuOverlay.findViewById(R.id.icon);
        titleMenuSlide = (TextView) panelMenuOverlay.findViewById(R.id.title);
    }

    /**
     * Back key, checked in order: close the option panel, then collapse an open search view, then
     * go up one folder using the currentPaths stack, or load the device root when the stack runs
     * out.
     */
    private void initBackButtonStrategy(){
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is acted on, so the press and the release of one back tap
                // don't both run the step.
                if ((event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)) {
                    Mlog.d(Constants.debugTag, "back button pressed...");
                    if(panelMenuOverlay != null && panelMenuOverlay.getVisibility() == View.VISIBLE){
                        panelMenuOverlay.setVisibility(View.GONE);
                        return true;
                    }else if(!searchView.isIconified()) {
                        hideSoftKeyboard();
                        searchView.onActionViewCollapsed();
                        return false;
                    } else {

                        if(fileViewModel.currentPaths != null && fileViewModel.currentPaths.size() > 0) {
                            fileViewModel.currentPaths.remove(fileViewModel.currentPaths.size() - 1); // delete the current folder path

                            // Trace: with ["/", "/a/", "/a/b/"] the current "/a/b/" has just been
                            // popped. "/a/" is read as the target and also removed, and
                            // getFolderInfo("/a/") pushes it again, giving ["/", "/a/"]. A "/"
                            // entry is not removed, so the root stays as the bottom of the stack.
                            if(fileViewModel.currentPaths.size() > 0){
                                int previousPathIndex = fileViewModel.currentPaths.size() - 1;
                                // If no current path has arrived from the subject yet, the view
                                // model is set to the root first.
                                if(getCurrentPath() == null || fileViewModel.currentPaths.size() == 0){
                                    setCurrentPath("/");
                                }
                                String previousPath = fileViewModel.currentPaths.get(previousPathIndex);
                                if(!fileViewModel.currentPaths.get(fileViewModel.currentPaths.size() -1).equalsIgnoreCase("/")) {
                                    fileViewModel.currentPaths.remove(previousPathIndex);
                                }
                                getFolderInfo(previousPath); // la rimette in fondo come cartella attuale
                            } else {
                                getRootDevice();
                            }
                        } else if(fileViewModel.currentPaths != null && fileViewModel.currentPaths.size() == 0){
                            getRootDevice();
                        }
                        return true;
                    }
                }
                // Every other key event is reported as handled too.
                return true;
            }
        });
    }

    /**
     * Subscribes to the view-model streams. It runs from initView, and again from onStart after
     * onStop has cleared the container.
     */
    private void initObservables(){

        // Any new path also triggers a menu rebuild, since the paste and search items depend on
        // where the user is.
        disposable.add(fileViewModel.getCurrentPathSubj()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String currentPathResponse) throws Exception {
                        getActivity().invalidateOptionsMenu();
                        currentPath = currentPathResponse;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Mlog.d("test", "errore getCurrentPAth....");
                    }
                }));

        // Each new device id recomputes isEnableMenu and the floating menu state. Devices that
        // aren't the user's own get the share-only panel and a disabled FAB.
        disposable.add(fileViewModel.getDeviceID()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer deviceIDResponse) throws Exception {
                        deviceID = deviceIDResponse;
                        if(!isUserDevice()){
                            isEnableMenu = false;
                        } else {
                            isEnableMenu = true;
                        }
                        toggleFabMenu();
                    }
                }));

        // Result of a paste (copy or move). A successful copy reloads the folder. Error code 517
        // only flags the paste item to be hidden, and any other error shows a move or copy message
        // depending on the repository's action type. The action mode is finished in every case.
        disposable.add(fileViewModel.copySubj
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FileViewModel.CopySubjectNotifyResponse>() {
                    @Override
                    public void accept(FileViewModel.CopySubjectNotifyResponse copySubjectNotifyResponse) throws Exception {
                        showProgress(false);
                        Log.d("test", "copySubj progress a false....");
                        if(copySubjectNotifyResponse != null && copySubjectNotifyResponse.getSuccess()){
                            if(copySubjectNotifyResponse.getType().equalsIgnoreCase("copy")){
                                getFolderInfo(currentPath);
                            }
                        } else if(copySubjectNotifyResponse != null && copySubjectNotifyResponse.getErrorCode() != null){

                            // Code 517 is handled apart from the others: it hides the paste item
                            // through forcePasteButtonHide rather than showing a toast.
                            if(copySubjectNotifyResponse.getErrorCode().equalsIgnoreCase("517")){
                                Mlog.d("test","errorCode : " + copySubjectNotifyResponse.getErrorCode());
                                forcePasteButtonHide = true;
                                getActivity().invalidateOptionsMenu();
                            } else if(FileAndFolderRepository.Companion.getInstance().getActionType() == FileAndFolderRepository.Companion.getACTION_MOVE()){
                                Toast.makeText(getActivity(),"E' avvenuto un errore durante lo spostamento",Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(),"E' avvenuto un errore durante la copia",Toast.LENGTH_LONG).show();
                            }
                        }
                        if(mActionMode != null){
                            mActionMode.finish();
                        }
                    }
                }));

        // Delete results arrive as a list, and the first element decides the outcome. No error
        // means reload, hide paste and end the action mode. An error other than 517 shows a toast.
        // An empty list means the delete is still running, so the spinner is shown. The remaining
        // case, error 517, only hides the spinner.
        disposable.add(fileViewModel.deleteSubj
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeleteResponse>>() {
                    @Override
                    public void accept(List<DeleteResponse> deleteResponse) throws Exception {
                        // Success also sets forcePasteButtonHide, so a copy or move selection that
                        // included the deleted files no longer offers Paste.
                        if(deleteResponse.size() > 0 && deleteResponse.get(0).getError() == null){
                            Log.d("test", "deleteResponse > 0. Progress a false...");
                            showProgress(false);
                            forcePasteButtonHide = true;
                            getActivity().invalidateOptionsMenu();
                            getFolderInfo(currentPath);
                            if(mActionMode != null) {
                                mActionMode.finish();
                            }
                        } else if(deleteResponse.size() > 0 && deleteResponse.get(0).getError() != null && !"517".equals(deleteResponse.get(0).getError().code)) {
                            Log.d("test", "deleteResponse > 0. Error 517 Progress a false...");
                            Mlog.d("test","errorCode : " + deleteResponse.get(0).getError().code);

                            Toast.makeText(getActivity(),"E' avvenuto un errore durante la cancellazione dei file",Toast.LENGTH_LONG).show();
                            showProgress(false);
                        } else if(deleteResponse.size() == 0){
                            Log.d("test", "deleteResponse = 0. Progress a true...");
                            showProgress(true);
                        } else {
                            showProgress(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                    }
                }));

    }

    /**
     * Creates the helpers that need the activity, builds the list adapter around the already
     * created buffers and starts the first load. ViewModelProviders.of(this) returns the same
     * view-model instances that initView already got for this fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        notificationManagerUtils = new NotificationManager(getActivity());

        errorManager = new ErrorManager(getActivity());

        fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        out = new ByteArrayOutputStream();

        mHandler = new Handler();

        mService = HttpServiceManager.getHttpService(getActivity());
        serviceManager = new ServicesManager(getActivity(),this);

        // Saved credentials, used for the search requests sent straight through the HTTP service.
        username = preferencesManager.getStringPreference("username");
        password = preferencesManager.getStringPreference("password");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        fileAndFolderAdapter = new FileAndFolderAdapter(this);
        listView.setAdapter(fileAndFolderAdapter);

        // Gives the adapter the shared lists; later loads fill them in place and call updateData
        // again.
        fileAndFolderAdapter.updateData(folderAndFileList, thumbs);

        // First load: no received path and no current path loads the device root; a known current
        // path reloads that folder; a received path resolves the web device first.
        if(receivedPath == null){
            if(getCurrentPath() == null || TextUtils.isEmpty(getCurrentPath())){
                getRootDevice();
            } else {
                getFolderInfo(getCurrentPath());
            }
        } else {
            getWebDevice();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity isn't a BaseActivity.
        mainActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        mainActivity.setCustomTitle(getResources().getString(R.string.section_file));
        mainActivity.setDrawerItemSelected(R.id.nav_files);
        // An action mode left from before the pause is closed, and its counter reset, when the
        // screen comes back.
        if(mActionMode != null) {
            counterSelected = 0;
            mActionMode.finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On the first start the subscriptions from initView are still in the container, so the size
     * check prevents subscribing twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStop toglie le iscrizioni: al ritorno sulla schermata si rimettono
        if(disposable.size() == 0) {
            initObservables();
        }
    }

    @Override
    public void onStop() {
        // Clears the application-wide pathOrig each time the screen stops.
        ApplicationController.getInstance().setPathOrig(null);
        // clear() disposes the current subscriptions but keeps the container usable, so onStart
        // can add new ones; dispose() would refuse later additions.
        disposable.clear();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final release of the container, matching the receiver removal below.
        disposable.dispose();
        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
    }

    private String getCurrentPath(){
        return currentPath;
    }

    /**
     * Goes through the view model, so the currentPath field changes only when the subject's
     * emission reaches the main-thread subscriber.
     */
    private void setCurrentPath(String path){
        fileViewModel.setCurrentPath(path);
    }

    private void setQuerySearch(String querySearchPar){
        this.querySearch = querySearchPar;
    }

    /**
     * Builds a timestamped JPEG path in the FenbeZo folder on external storage and starts the
     * camera with that file as output. The annotation makes EasyPermissions call this again once
     * request code 100 is fully granted; the camera button itself asks under CAMERA_REQUEST_CODE,
     * which onPermissionsGranted handles.
     */
    @AfterPermissionGranted(CAMERA_AND_WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
    private void takePicture() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Example name: a shot taken at 14:05:09 gives a file named from the date then
        // "_140509.jpg", so two photos in the same second would share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File destination = new File(Environment.getExternalStorageDirectory() + "/FenbeZo");
        File photoFile = new File(destination, timeStamp+".jpg");
        currentPicturePath = photoFile.getAbsolutePath();

        // The folder is created if missing before the camera app writes into it.
        if (!storage.isDirectoryExists("FenbeZo")) {
            storage.createDirectory("FenbeZo");
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    /**
     * Loads the list of top-level folders for deviceID and shows them in root mode. An empty list
     * puts "/" on the path stack and shows an empty list.
     */
    public void getRootDevice(){

        showProgress(true);
        setCurrentPath("/"); //we assume the user is on root

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest.method = "getRootDevice";
        params.device_id = deviceID;
        httpRequest.params = params;

        disposable.add(fileViewModel.getRootDevice(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetRootDeviceResponse>() {
                    @Override
                    public void accept(GetRootDeviceResponse getRootDeviceResponse) throws Exception {
                        Mlog.d(Constants.debugTag, "success...");
                        showProgress(false);
                        swipeRefreshLayout.setRefreshing(false);
                        // A response with success false only logs the error code and message; the
                        // list is left as it was.
                        if(getRootDeviceResponse.result.success){
                            // The list is cleared only when the root has folders. The adapter is
                            // updated on each pass of the loop, and after the loop it holds all
                            // folders.
                            if(getRootDeviceResponse.result.data.folders.size() > 0){
                                folderAndFileList.clear();
                                for(GetRootDeviceFolders responseFolder : getRootDeviceResponse.result.data.folders){

                                    // Root entries are turned into Folders objects with just path
                                    // and upload date, so the adapter can treat them like normal
                                    // folders.
                                    Folders folders = new Folders();
                                    folders.path = responseFolder.path;
                                    folders.upload_date = responseFolder.upload_date;

                                    FileAndFolderAdapter.FileWithFolder f = new FileAndFolderAdapter.FileWithFolder();
                                    f.setFolder(folders);
                                    f.setType(FileAndFolderAdapter.Companion.getROOT_MODE());
                                    folderAndFileList.add(f);
                                    fileAndFolderAdapter.updateData(folderAndFileList, thumbs);
                                }
                            } else {
                                // The same empty case marks "/" as visited; the
                                // isCurrentPathExists check keeps it from being added twice.
                                setCurrentPath("/");
                                if(!isCurrentPathExists("/")) {
                                    fileViewModel.currentPaths.add("/");
                                }
                                folderAndFileList.clear();
                                // Detaching and reattaching the adapter makes the RecyclerView
                                // redraw from the now empty list.
                                listView.setAdapter(null);
                                listView.setAdapter(fileAndFolderAdapter);
                            }
                        } else {
                            ResponseError responseError = getRootDeviceResponse.error;
                            Mlog.d(Constants.debugTag, String.valueOf(responseError.code));
                            Mlog.d(Constants.debugTag, responseError.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_LONG). show();
                    }
                }));

    }

    /**
     * Asks for the number of pages in path, then loads the folder. It only logs the page value;
     * page and totalPages are reset but not set from the response.
     */
    public void getFolderInfoCount(final String path) {

        page = 0;
        totalPages = -1;

        showProgress(true);
        setFileAndFolderMode(true);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method =  "getFolderInfoCount";
        Params params = new Params();
        params.device_id = deviceID;
        params.path = path;
        httpRequest.params = params;

        disposable.add(fileViewModel.getFolderInfoCount(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetFolderInfoCountResponse>() {
                    @Override
                    public void accept(GetFolderInfoCountResponse getFolderInfoCountResponse) throws Exception {
                        Mlog.d(Constants.debugTag, "success...final");
                        showProgress(false);
                        if(getFolderInfoCountResponse.result.success){
                            Mlog.d(Constants.debugTag,"totalPages: " + String.valueOf(getFolderInfoCountResponse.result.data.page));

                            // The folder is loaded only on success; a failed response leaves the
                            // screen as it was, without a toast.
                            getFolderInfo(path);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Loads one folder: clears the rows, records path as current and on the stack, then fills rows
     * from the response, folders first and files after, and requests thumbnails for images. Many
     * callers reload the current folder through this after a change.
     */
    private void getFolderInfo(final String path) {

        // A one-element array so the counter can be changed inside the anonymous consumer, which
        // can only capture effectively final locals.
        final int[] testCountFiles = {0};

        // The rows are emptied before the request, so nothing from the old folder stays in the
        // list while the new one loads.
        folderAndFileList.clear();
        thumbs.clear();

        Log.d("test", "folder path : " + path);

        showProgress(true);
        setCurrentPath(path);
        setFileAndFolderMode(true);
        // A path already on the stack, compared ignoring case, is not pushed again, which stops
        // refreshes of the same folder from growing the stack.
        if(!isCurrentPathExists(path)) {
            fileViewModel.currentPaths.add(path);
        }

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest. method = "getFolderInfo";
        params.device_id = deviceID;
        params.path = path;
        httpRequest.params = params;

        disposable.add(fileViewModel.getFolderInfoPage(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetFolderInfoResponse>() {
                    @Override
                    public void accept(GetFolderInfoResponse getFolderInfoResponse) throws Exception {
                        swipeRefreshLayout.setRefreshing(false);

                        cachedResponses.add(getFolderInfoResponse);

                        if(getFolderInfoResponse.getResult().success){

                            showProgress(false);

                            Mlog.d("test", "folderAndFileList size : " + folderAndFileList.size());

                            if(getFolderInfoResponse.getResult().data != null && getFolderInfoResponse.getResult().data.folders != null) {
                                Mlog.d("test", "response folder size : " + getFolderInfoResponse.getResult().data.folders.size());
                                for (Folders folders : getFolderInfoResponse.getResult().data.folders) {
                                    // Folders whose trash_date is null or empty are listed; any
                                    // folder that has a trash date is left out.
                                    if(folders.trash_date == null || folders.trash_date.equalsIgnoreCase("")) {

                                        FileAndFolderAdapter.FileWithFolder f = new FileAndFolderAdapter.FileWithFolder();
                                        f.setFolder(folders);
                                        folderAndFileList.add(f);
                                    }
                                }
                            }
                            if(getFolderInfoResponse.getResult().data != null && getFolderInfoResponse.getResult().data.files != null) {
                                Mlog.d("test", "response files size : " + getFolderInfoResponse.getResult().data.files.size());
                                // Files pass through FilterUtils.filterArray before they are
                                // listed and counted.
                                List<Files> filesArrayList = FilterUtils.Companion.filterArray(getFolderInfoResponse.getResult().data.files);
                                for (Files files : filesArrayList) {

                                    testCountFiles[0]++;

                                    FileAndFolderAdapter.FileWithFolder f = new FileAndFolderAdapter.FileWithFolder();
                                    f.setFile(files);
                                    folderAndFileList.add(f);

                                    // A thumbnail request goes out per image file. Each one
                                    // answers on its own later and refreshes the adapter, so
                                    // thumbnails appear after the rows.
                                    if(FileUtils.isImage(files.filename)) {
                                        String fileExt = FilenameUtils.getExtension(files.filename);
                                        doGetThumbnails(files.version_id, fileExt);
                                    }
                                }
                            }
                            Mlog.d("test", "folderAndFileList size : " + folderAndFileList.size());
                            Mlog.d("test", "file count : " + testCountFiles[0]);
                            fileAndFolderAdapter.updateData(folderAndFileList, thumbs);
                        } else {
                            showProgress(false);
                            Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_SHORT). show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Mlog.d("test", throwable.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                        showProgress(false);

                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_LONG). show();
                    }
                }));

    }

    /**
     * Fetches one thumbnail URL and adds it to thumbs under versionId. The URL is the configured
     * thumbnail base, then the returned path, a dot and the file extension: base + "t/42" + "." +
     * "png".
     */
    private void doGetThumbnails(final int versionId, final String fileExt){
        // used for get thumbnails
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "getThumbnail";
        params.device_id = deviceID;
        params.version_id = versionId;
        httpRequest.params = params;

        disposable.add(fileViewModel.getThumbnail(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GeneralOutputResponse>() {
                    @Override
                    public void accept(GeneralOutputResponse generalOutputResponse) throws Exception {
                        if(generalOutputResponse.getResult().getData() != null && generalOutputResponse.getResult().getData().url != null){
                            String thumbPath = generalOutputResponse.getResult().getData().url;
                            String url = preferencesManager.getBaseUrlThumbs() + thumbPath + "." + fileExt;
                            Log.d("test", "url : " + url);
                            thumbs.add(new UrlWithVersion(url, versionId));
                            fileAndFolderAdapter.updateData(folderAndFileList, thumbs);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed thumbnail request is dropped silently; the row just has no
                    // thumbnail.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }


    /**
     * Downloads one file through DownloadServiceJob. isOffline is passed as the should-saved extra
     * and the should-show extra is always true. Nothing happens without write permission, and no
     * permission request is made here.
     */
    public void getFile(Files files, boolean isOffline) {

        if (EasyPermissions.hasPermissions(getActivity(), write_external)) {

            HashMap<String,FileModel> fileList = new HashMap<>();
            FileModel fileModel = new FileModel(files.file_id,files.version_id,files.filename,files.size,files.creation_date,files.modify_date,"",files.upload_date, files.trash_date, -1,false,-1);
            // The service reads its work from the repository, keyed by file name, together with
            // the folder it came from.
            fileList.put(fileModel.getFilename(), fileModel);

            FileAndFolderRepository.Companion.getInstance().setSelectedFilesDownload(fileList);
            FileAndFolderRepository.Companion.getInstance().setCurrentPath(currentPath);

            Intent intent = new Intent(getActivity(), DownloadServiceJob.class);
            intent.putExtra(DownloadManager.Companion.getSHOULD_SAVED(), isOffline);
            intent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), true);
            // From Android O a background start must use startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Like getFile but for several files. The map is keyed by filename, so two selected files with
     * the same name reach the service as one entry, the later one.
     */
    public void downloadFileMulti(List<Files> filesList, boolean isOffline, boolean isSingleDownload) {

        if (EasyPermissions.hasPermissions(getActivity(), write_external)) {
            HashMap<String,FileModel> fileList = new HashMap<>();
            for(Files files : filesList){
                FileModel fileModel = new FileModel(files.file_id,files.version_id,files.filename,files.size,files.creation_date, files.modify_date, "",files.upload_date, files.trash_date, -1,false,-1);
                fileList.put(files.filename, fileModel);
            }

            FileAndFolderRepository.Companion.getInstance().setSelectedFilesDownload(fileList);
            FileAndFolderRepository.Companion.getInstance().setCurrentPath(currentPath);

            Intent intent = new Intent(getActivity(), DownloadServiceJob.class);
            intent.putExtra(DownloadManager.Companion.getSHOULD_SAVED(), isOffline);
            // isSingleDownload becomes the should-show extra; the offline actions in this fragment
            // pass false.
            intent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), isSingleDownload);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }


    /**
     * Requests a share link for one Files or Folders item, sending its filename or path in a
     * one-element list. Any other object type sends neither list.
     */
    private void putLink(Object file){
        showProgress(true);

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest.method = "putLink";

        params.protect = false;

        if(file instanceof Files) {
            List<String> files = new ArrayList<>();
            files.add(((Files) file).filename);
            params.files = files;
        } else if(file instanceof Folders){
            List<String> folders = new ArrayList<>();
            folders.add(((Folders) file).path);
            params.folders = folders;
        }

        params.device_id = deviceID;

        httpRequest.params = params;

        // un solo ascolto per volta, e non l'esito rimasto dal tocco precedente
        if (shareLink != null) disposable.remove(shareLink);
        // The listener is added before fileViewModel.putLink starts the request, so a result the
        // subject emits for this request is received. A false result hides the spinner and shows
        // an error toast.
        disposable.add(shareLink = fileViewModel.shareLinkSubj.skip(fileViewModel.shareLinkSubj.hasValue() ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        showProgress(false);
                        if(!aBoolean){
                            Toast.makeText(getActivity(), "E' avvenuto un errore durante la condivisione del link",Toast.LENGTH_LONG).show();
                        }
                    }
                }));

        fileViewModel.putLink(httpRequest, getActivity());
    }

    /**
     * Renames a file on the same device by sending the old filename and the full new path. The
     * folder is reloaded after any response, success or not.
     */
    private void renameFile(String fileToRename, String newDestination){

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest.method = "renameFile";
        params.device_id = deviceID;
        params.filename = fileToRename;
        params.dest_device_id = deviceID;
        params.destination = newDestination;
        httpRequest.params = params;

        disposable.add(fileViewModel.renameFile(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CopyRenameFileResponse>() {
                    @Override
                    public void accept(CopyRenameFileResponse copyRenameFileResponse) throws Exception {
                        showProgress(false);
                        if(copyRenameFileResponse.getResult().isSuccess()){
                            Toast.makeText(getActivity(), R.string.create_file_success_message, Toast.LENGTH_LONG).show();
                        } else {
                            // Error code 517 also hides the paste item, as in the paste and delete
                            // results, before the error toast.
                            if(copyRenameFileResponse.getError() != null && copyRenameFileResponse.getError().code.equalsIgnoreCase("517")){
                                Mlog.d("test","errorCode : " + copyRenameFileResponse.getError().code);
                                forcePasteButtonHide = true;
                                getActivity().invalidateOptionsMenu();
                            }
                            Toast.makeText(getActivity(),"E' avvenuto un errore nel rinominare il file",Toast.LENGTH_LONG).show();
                        }
                        getFolderInfo(getCurrentPath());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Renames a folder through the same view-model call as files, with method "renameFolder" and
     * the new full path in destination_path. The folder is reloaded afterwards whatever the
     * outcome.
     */
    private void renameFolder(String folderToRename, String newDestination){

        showProgress(true);
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest.method = "renameFolder";
        params.device_id = deviceID;
        params.path = folderToRename;
        params.dest_device_id = deviceID;
        params.destination_path = newDestination;
        httpRequest.params = params;

        disposable.add(fileViewModel.renameFile(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CopyRenameFileResponse>() {
                    @Override
                    public void accept(CopyRenameFileResponse copyRenameFileResponse) throws Exception {
                        showProgress(false);
                        if(copyRenameFileResponse.getResult().isSuccess()){
                            Toast.makeText(getActivity(), R.string.create_folder_success_message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(),"E' avvenuto un errore nel rinominare la cartella",Toast.LENGTH_LONG).show();
                        }
                        getFolderInfo(getCurrentPath());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Shows a folder-name dialog. After show() the positive button is relabelled and given its own
     * click listener, which replaces the dialog's built-in dismiss-on-click. This is how an empty
     * name keeps the dialog open with a hint toast.
     */
    public void showCreateFolderDialog(){
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.create_folder_popup, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The button starts with the cancel label and gets the create label and behaviour once the
        // dialog is shown.
        dialogBuilder.setPositiveButton(R.string.btn_label_annulla, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final EditText folderName = dialogView.findViewById(R.id.folder_name_edit);
        // Input filter from GlobalExtensions applied to every typed character.
        folderName.setFilters(new InputFilter[] {GlobalExtensions.createInputFilter()});
        if(dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();

        // getButton returns null until the dialog is shown, so the button can be customised only
        // after this call.
        dialog.show();

        Button btnCrea = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnCrea.setTextColor(Color.parseColor("#3E5693"));
        btnCrea.setTextSize(15f);
        btnCrea.setText(R.string.btn_label_crea);
        btnCrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String folderNameToCheck = folderName.getText().toString();
                // Slashes are stripped and the cleaned text written back into the field. Example:
                // "a/b" becomes "ab"; "///" becomes "" and takes the empty-name branch.
                folderNameToCheck = folderNameToCheck.replace("/","");
                folderName.setText(folderNameToCheck);

                if(!folderNameToCheck.equalsIgnoreCase("")) {

                    // With no current path the dialog closes without creating anything. Otherwise
                    // the name is appended straight to the current path, so "/docs/" plus "ab"
                    // gives "/docs/ab".
                    if(getCurrentPath() != null) {
                        putFolder(getCurrentPath() + folderName.getText().toString());
                    }
                    dialog.dismiss();

                } else {

                    Toast.makeText(getActivity(), R.string.create_folder_message, Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Creates a folder; the trailing slash is added here, so "/docs/ab" is sent as "/docs/ab/".
     * Success reloads the current folder.
     */
    private void putFolder(String pathFolder){
        showProgress(true);
        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();
        httpRequest.method = "putFolder";
        params.device_id = deviceID;
        params.path = pathFolder + "/";
        httpRequest.params = params;

        disposable.add(fileViewModel.putFolder(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PutFolderResponse>() {
                    @Override
                    public void accept(PutFolderResponse putFolderResponse) throws Exception {
                        showProgress(false);
                        if(putFolderResponse.result.success){
                            showToast(getString(R.string.toast_put_folder_success));
                            getFolderInfo(getCurrentPath());
                        } else {
                            showToast(getString(R.string.toast_put_folder_error));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Deletes a folder by path. On success the spinner stays until the reload started here hides
     * it; on failure it is hidden at once.
     */
    private void deleteFolder(String pathToDelete){

        showProgress(true);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "deleteFolder";
        Params params = new Params();
        params.device_id = deviceID;
        params.path = pathToDelete;
        httpRequest.params = params;

        disposable.add(fileViewModel.deleteFile(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeleteResponse>() {
                    @Override
                    public void accept(DeleteResponse deleteFolderResponse) throws Exception {
                        if(deleteFolderResponse.getResult().isSuccess()){
                            getFolderInfo(getCurrentPath());
                            Toast.makeText(getActivity(),"Operazione avvenuta con successo",Toast.LENGTH_LONG).show();
                        } else {
                            showProgress(false);
                            Toast.makeText(getActivity(),"E' avvenuto un' errore durante la cancellazione della cartella",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                    }
                }));

    }

    /**
     * Deletes one file by id and reloads the current folder on success.
     */
    private void deleteFile(int fileID){

        showProgress(true);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "deleteFile";
        Params params = new Params();
        params.device_id = deviceID;
        params.file_id = fileID;
        httpRequest.params = params;

        disposable.add(fileViewModel.deleteFile(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeleteResponse>() {
                    @Override
                    public void accept(DeleteResponse deleteFileResponse) throws Exception {
                        showProgress(false);
                        if(deleteFileResponse.getResult().isSuccess()){
                            getFolderInfo(getCurrentPath());
                        } else {
                            Toast.makeText(getActivity(),"E' avvenuto un' errore durante la cancellazione del file",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Sets up the option panel for a folder. Share, delete and rename act on folder.path. Paste,
     * offline, copy and move are hidden, although their listeners are still set.
     */
    private void initSlideMenuFolder(final Folders folder){

        final List<Folders> foldersList = new ArrayList<>();
        foldersList.add(folder);

        cont_paste.setVisibility(View.GONE);
        cont_offline.setVisibility(View.GONE);
        cont_copy.setVisibility(View.GONE);
        cont_move.setVisibility(View.GONE);

        Mlog.d(Constants.debugTag,"folder...");

        // The title is the last path segment. split drops trailing empty strings, so "/a/b/" gives
        // ["", "a", "b"] and the title "b".
        String[] pathParts = folder.path.split("/");
        String fileName = pathParts[pathParts.length-1];

        Drawable d = ContextCompat.getDrawable(getActivity(),R.drawable.folder_icon);
        contIcon.setImageDrawable(d);

        titleMenuSlide.setText(fileName);

        cont_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                putLink(folder);
            }
        });

        cont_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                String pathToDelete = folder.path;
                showAlertDelete(pathToDelete, -1,  true);
            }
        });

        cont_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                String title = getActivity().getResources().getString(R.string.dialog_rename_folder_title);
                DialogHelper.showRenameDialog(getActivity(), folder.path, title, FilesFragmentNew.this, true);
            }
        });

        // Would paste the repository's selection into this folder; the entry is hidden just above.
        cont_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                panelMenuOverlay.setVisibility(View.GONE);

                fileViewModel.copyAndDeleteAllSelected(getActivity(), folder.path);
            }
        });

        cont_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                // Copy and move only record the selection, the action type and the source device
                // in the repository and rebuild the menu. The paste item then appears, and the
                // actual paste runs from onOptionsItemSelected in the chosen folder.
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(foldersList);
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_COPY);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                Toast.makeText(getActivity(),"Seleziona cartella di destinazione",Toast.LENGTH_SHORT).show();
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        cont_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(foldersList);
                Toast.makeText(getActivity(),"Seleziona cartella di destinazione",Toast.LENGTH_SHORT).show();
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_MOVE);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                getActivity().supportInvalidateOptionsMenu();
            }
        });


    }

    /**
     * Sets up the option panel for a file: share, delete, rename, copy, move and save offline are
     * all available.
     */
    private void initSlideMenuFile(final Files file){

        final List<Files> filesList = new ArrayList<>();
        filesList.add(file);

        cont_paste.setVisibility(View.GONE);
        cont_offline.setVisibility(View.VISIBLE);
        cont_copy.setVisibility(View.VISIBLE);
        cont_move.setVisibility(View.VISIBLE);

        Mlog.d(Constants.debugTag,"file...");

        // The name is the last segment after "/", and the extension is the text after its last
        // dot. "dir/report.final.pdf" gives "pdf"; a name without a dot is used whole as the
        // extension.
        String[] pathParts = file.filename.split("/");
        String fileName = pathParts[pathParts.length-1];

        String[] extArr = fileName.split("\\.");
        String ext = extArr[extArr.length-1];

        MimeType type = MimeType.fromExtension("." + ext);

        // MimeType.fromExtension can give null for an unknown extension. The NullPointerException
        // from type.getType() is caught and the generic text icon used instead.
        try {
            contIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), IconHelper.getDrawable(type.getType())));
        }catch (NullPointerException e){
            e.printStackTrace();
            contIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.text_file));
        }

        titleMenuSlide.setText(fileName);

        cont_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                putLink(file);
            }
        });

        cont_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                // The repository's copy/move action and device are reset before the delete
                // confirmation is shown.
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_RESET);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(Constants.ACTION_RESET);
                int fileID = file.file_id;
                showAlertDelete("", fileID, false);
            }
        });

        cont_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getActivity().getResources().getString(R.string.dialog_rename_file_title);
                DialogHelper.showRenameDialog(getActivity(), file.filename, title, FilesFragmentNew.this, false);
            }
        });

        cont_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(filesList);
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_COPY);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                Toast.makeText(getActivity(),"Seleziona destinazione",Toast.LENGTH_SHORT).show();

                getActivity().invalidateOptionsMenu();
            }
        });

        cont_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(filesList);
                Toast.makeText(getActivity(),"Seleziona destinazione",Toast.LENGTH_SHORT).show();
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_MOVE);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                getActivity().invalidateOptionsMenu();
            }
        });

        // Save offline downloads just this file with isOffline true and should-show false.
        cont_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                downloadFileMulti(filesList, true, false);
            }
        });

    }

    /**
     * Share-only panel for a device that isn't the user's: every other entry is hidden. The title
     * and icon come from the item's path, with the folder icon for folders and a MIME-based icon
     * for files, falling back to the text icon.
     */
    private void initSlideMenuForNoCurrentDevice(final Object object){
        cont_copy.setVisibility(View.GONE);
        cont_delete.setVisibility(View.GONE);
        cont_move.setVisibility(View.GONE);
        cont_rename.setVisibility(View.GONE);
        cont_offline.setVisibility(View.GONE);
        cont_paste.setVisibility(View.GONE);

        String path = object instanceof Files ? ((Files) object).filename : ((Folders) object).path;
        String[] pathParts = path.split("/");
        titleMenuSlide.setText(pathParts[pathParts.length - 1]);
        int icon = R.drawable.folder_icon;
        if (object instanceof Files) {
            MimeType type = MimeType.fromExtension("." + FilenameUtils.getExtension(path));
            icon = type != null ? IconHelper.getDrawable(type.getType()) : R.drawable.text_file;
        }
        contIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), icon));

        cont_share.setVisibility(View.VISIBLE);

        cont_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
                putLink(object);
            }
        });

    }

    /**
     * Makes the main entries visible again before the file or folder setup, since the share-only
     * panel may have hidden them. Paste and offline are set by each setup method itself.
     */
    private void resetMenuSlideViews(){
        cont_copy.setVisibility(View.VISIBLE);
        cont_delete.setVisibility(View.VISIBLE);
        cont_move.setVisibility(View.VISIBLE);
        cont_rename.setVisibility(View.VISIBLE);
        cont_share.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point when a row's menu is requested: chooses the full or share-only panel from
     * isEnableMenu, expands the content, and makes a tap on the overlay outside the content close
     * it.
     */
    public void showDialogMenuOverlay(Object object){

        if(isEnableMenu){

            resetMenuSlideViews();

            if(object instanceof Files) {

                initSlideMenuFile((Files) object);

            } else if(object instanceof Folders){

                initSlideMenuFolder((Folders) object);

            }

        } else {

            initSlideMenuForNoCurrentDevice(object);

        }

        Utils.expand(container);

        panelMenuOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelMenuOverlay.setVisibility(View.GONE);
            }
        });

        panelMenuOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation and then deletes either a folder by path or a file by id. Callers pass
     * "" or -1 for the argument that isFolder makes irrelevant.
     */
    private void showAlertDelete(final String deletePath, final int fileID, final boolean isFolder){

        DialogHelper.showGeneralAlertDialogFromFragment(this, "Attenzione", getString(R.string.dialog_delete_folder_message),
                getString(R.string.dialog_ok), getString(R.string.dialog_no),
                "dialog_mode_two_buttons_yes_no", new DialogFragmentInterface() {
                    @Override
                    public void onClickPositiveButton(DialogFragment dialogFragment) {
                        if(isFolder){
                            deleteFolder(deletePath);
                        } else {
                            deleteFile(fileID);
                        }
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onClickNegativeButton(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }
                });

    }

    public void openFile(String path){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Splitting the whole path on dots requires at least one dot anywhere in it. With none,
        // the "Can not detect file type" toast is shown.
        String[] arrPath = path.split("\\.");
        if(arrPath.length > 1) {
            String ext = arrPath[arrPath.length - 1];

            MimeType type = MimeType.fromExtension("." + ext);

            try {
                intent.setDataAndType(Uri.fromFile(file), type.getType());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                Intent newIntent = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(newIntent);
                } catch (ActivityNotFoundException e) {

                }
            } catch (NullPointerException ex) {
                // Reached when MimeType.fromExtension gave null. When no app can handle the
                // intent, the ActivityNotFoundException is caught and nothing is shown.
                Toast.makeText(getActivity(), "Can not detect file type", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Can not detect file type", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Shows or hides the progress view with a short alpha fade, setting visibility both at once
     * and when the animation ends. On API levels below HONEYCOMB_MR2 it only toggles visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls
        // onPermissionsGranted/onPermissionsDenied and any @AfterPermissionGranted method for the
        // code.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera result is used. The photo goes into a one-entry upload map
        // keyed by file name and is uploaded by UploadServiceJob into the current folder; the
        // upload-ending broadcast then reloads the list.
        if(resultCode != Activity.RESULT_CANCELED && requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK){
            if(currentPicturePath != null) {
                File currentFile = new File(currentPicturePath);
                HashMap<String, FileUploadModel> fileUploadModelList = new HashMap<>();
                fileUploadModelList.put(currentFile.getName(), new FileUploadModel(currentFile,false));

                FileAndFolderRepository.Companion.getInstance().setSelectedFilesUpload(fileUploadModelList);
                FileAndFolderRepository.Companion.getInstance().setCurrentPath(currentPath);

                Intent intent = new Intent(getActivity(),UploadServiceJob.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // An open multi-select is ended before reloading, so no selection points at rows that are
        // about to be replaced.
        if(mActionMode != null){
            mActionMode.finish();
        }

        getFolderInfo(getCurrentPath());
    }

    /**
     * The recent-files and undelete callbacks of ServicesCallback have empty bodies here.
     */
    @Override
    public void recentFilesError() {

    }

    @Override
    public void recentFilesSuccess(RecentFilesResponse response) {

    }

    @Override
    public void undeleteFileError() {

    }

    @Override
    public void undeleteFileSuccess(UndeleteFileResponse response) {

    }

    /**
     * True when any entry on the path stack equals "search", ignoring case.
     */
    private boolean isSearchExists(){

        boolean isSearch = false;

        for(int i = 0 ; i < fileViewModel.currentPaths.size(); i++){
            if(fileViewModel.currentPaths.get(i).equalsIgnoreCase("search")){
                isSearch = true;
                break;
            }
        }

        return isSearch;
    }

    /**
     * Removes entries equal to "search", ignoring case, from the path stack.
     */
    private void removeSearch(){
        for(int i = 0 ; i < fileViewModel.currentPaths.size(); i++){
            if(fileViewModel.currentPaths.get(i).equalsIgnoreCase("search")){
                fileViewModel.currentPaths.remove(i);
            }
        }
    }

    /**
     * Compares ignoring case, so "/Docs/" and "/docs/" count as the same stack entry.
     */
    private  boolean isCurrentPathExists(String path){
        boolean isExists = false;

        for(int i = 0 ; i < fileViewModel.currentPaths.size(); i++){
            if(fileViewModel.currentPaths.get(i).equalsIgnoreCase(path)){
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    private void resetSearch(){
        removeSearch();
        querySearch = null;
    }

    private void toggleFabMenu(){
        if(isUserDevice()) {
            fabMenu.setEnabled(true);
        } else {
            fabMenu.setEnabled(false);
        }
    }

    /**
     * True when the shown device matches the stored "device_id" preference, parsed as an int, or
     * the stored "web_device_id". Example: device_id "12", web id 30, deviceID 30 gives true. A
     * missing device_id gives false, and a non-numeric one makes parseInt throw.
     */
    private boolean isUserDevice(){
        final String currentDeviceID = preferencesManager.getStringPreference("device_id");
        int currentWebDeviceID = preferencesManager.getIntPreference("web_device_id");

        boolean result = false;
        if(currentDeviceID != null && (Integer.parseInt(currentDeviceID) == deviceID || currentWebDeviceID == deviceID)) {
            result = true;
        }

        return result;
    }

    /**
     * Starts a search: resets paging and asks how many result pages exist for the query, outside
     * the trash, on this device. It then starts the page fetches, or shows a not-found toast when
     * there are zero pages. The call goes through Retrofit's enqueue with the saved credentials.
     */
    private void getSearchFilesCount(final String query){

        showProgress(true);

        listView.setAdapter(fileAndFolderAdapter);

        page = 0;
        totalPages = -1;

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "searchFileCount";
        params.search_string = query;
        params.in_trash = false;
        params.not_in_trash = true;
        params.device_id = deviceID;

        httpRequest.params = params;

        String credentials = username + ":" + password;
        mService.searchFileCount(credentials,httpRequest).enqueue(new Callback<SearchFileCountResponse>() {
            @Override
            public void onResponse(Call<SearchFileCountResponse> call, Response<SearchFileCountResponse> response) {

                showProgress(false);

                SearchFileCountResponse searchFileCountResponse = response.body();
                if(searchFileCountResponse != null && searchFileCountResponse.getResult().isSuccess()){
                    // totalPages is set only for more than one page; with exactly one it stays -1,
                    // and searchFilePage stops after the first page.
                    if(searchFileCountResponse.getResult().getData().getPages() > 1) {
                        totalPages = searchFileCountResponse.getResult().getData().getPages();
                    }
                    if(searchFileCountResponse.getResult().getData().getPages() > 0){
                        // Uses the querySearch field, which onQueryTextSubmit set just before
                        // starting the count.
                        searchFilePage(querySearch);
                    } else {
                        Toast.makeText(getActivity(),R.string.search_not_found,Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<SearchFileCountResponse> call, Throwable t) {
                showProgress(false);
                Toast.makeText(getActivity(),R.string.search_error,Toast.LENGTH_SHORT).show();
                Log.d("test", getString(R.string.search_error));

            }
        });
    }

    /**
     * Fetches the next search page and appends its files. Then it calls itself while page <
     * totalPages. Example: 3 pages fetch pages 1, 2 and 3 and stop because 3 < 3 is false; 1 page
     * leaves totalPages at -1 and fetches only page 1.
     */
    private void searchFilePage(final String query){

        showProgress(true);

        // page is incremented before use, so the first call after a reset requests page 1 and
        // clears the old rows.
        page++;

        if(page == 1){
            showProgress(true);
            folderAndFileList.clear();
        }

        HttpRequest httpRequest = new HttpRequest();
        Params params = new Params();

        httpRequest.method = "searchFilePage";
        params.search_string = query;
        params.in_trash = false;
        params.not_in_trash = true;
        params.device_id = deviceID;
        params.page = page;

        httpRequest.params = params;

        String credentials = username + ":" + password;
        disposable.add(mService.searchFilePage(credentials,httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchFilePageResponse>() {
                    @Override
                    public void accept(SearchFilePageResponse searchFilePageResponse) throws Exception {
                        showProgress(false);
                        if(searchFilePageResponse.getResult().getData() != null && searchFilePageResponse.getResult().getData().getFiles() != null && searchFilePageResponse.getResult().getData().getFiles().size() > 0) {
                            for (Files files : searchFilePageResponse.getResult().getData().getFiles()) {

                                FileAndFolderAdapter.FileWithFolder f = new FileAndFolderAdapter.FileWithFolder();
                                f.setFile(files);
                                folderAndFileList.add(f);
                            }
                        }
                        fileAndFolderAdapter.updateData(folderAndFileList, thumbs);
                        if(page < totalPages) {
                            searchFilePage(query);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(),"E' avvenuto un errore durante la query search",Toast.LENGTH_SHORT).show();
                        Log.d("test","errore durante la search del file...");
                    }
                }));

    }

    /**
     * Does nothing until onPrepareOptionsMenu has stored the paste item.
     */
    public void hidePasteButtonVisibility(){
        if(pasteViewMenuItem != null) {
            pasteViewMenuItem.setVisible(false);
        }
    }

    /**
     * Upload and camera floating buttons, looked up in initView.
     */
    private FloatingActionButton photo;
    private FloatingActionButton upload;

    /*** MENU ***/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs on every menu rebuild; many actions here call invalidateOptionsMenu to get here. It
     * stores the search view and paste item and decides whether Paste is offered. It also hooks
     * the search view's close button and submit handler.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem searchViewItem = menu.findItem(R.id.icon_search);
        pasteViewMenuItem = menu.findItem(R.id.icon_paste);

        searchView = (SearchView) searchViewItem.getActionView();

        boolean typeMoveAction = FileAndFolderRepository.Companion.getInstance().getActionType() == FileAndFolderRepository.Companion.getACTION_MOVE();
        boolean typeCopyAction = FileAndFolderRepository.Companion.getInstance().getActionType() == FileAndFolderRepository.Companion.getACTION_COPY();
        boolean isTheSameDevice = FileAndFolderRepository.Companion.getInstance().getDeviceActionCopyPaste() == DeviceRepository.getInstance().getDeviceID();

        // Paste is shown only when the copy/move selection is non-empty, the action is copy or
        // move, and the selection came from the device now in DeviceRepository. The title then
        // reads as move or copy.
        if(isTheSameDevice && FileAndFolderRepository.Companion.getInstance().getSelectedFilesCopyDeleteMove().size() > 0 && (typeCopyAction || typeMoveAction)) {
            pasteViewMenuItem.setVisible(true);
            if(FileAndFolderRepository.Companion.getInstance().getActionType() == Constants.ACTION_MOVE) {
                pasteViewMenuItem.setTitle(getActivity().getResources().getString(R.string.menu_paste_move_label));
            } else if(FileAndFolderRepository.Companion.getInstance().getActionType() == Constants.ACTION_COPY){
                pasteViewMenuItem.setTitle(getActivity().getResources().getString(R.string.menu_paste_copy_label));
            }
        }

        // Runs after the show step, so a pending hide request wins. It is consumed once and also
        // empties the repository selection, so the next rebuild doesn't show Paste again.
        if(forcePasteButtonHide){
            pasteViewMenuItem.setVisible(false);
            forcePasteButtonHide = false;
            FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(new ArrayList<>());
        }

        // Closing the search returns focus to the fragment root, where the back-key listener is
        // attached.
        ImageView closeButton =  (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(true);
                searchView.clearFocus();
                getView().requestFocus();
            }
        });

        searchView.setQueryHint(getResources().getString(R.string.images_hint_search));

        // Only a submitted query searches. Returning true marks the submit as handled so
        // SearchView takes no default action; text changes are not handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Mlog.d("test","query: " + query);
                Mlog.d("test","submit...");
                setQuerySearch(query);
                getSearchFilesCount(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    /**
     * Paste copies or moves the repository selection into the folder shown now. The spinner is
     * hidden again by the copySubj result. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

	    if (id == R.id.icon_paste) {
		    if(FileAndFolderRepository.Companion.getInstance().getSelectedFilesCopyDeleteMove().size() > 0){
                showProgress(true);
                fileViewModel.copyAndDeleteAllSelected(getActivity(), currentPath);
            }
	    } else {
		    handled  = super.onOptionsItemSelected(item);
	    }
        return handled;

    }

    /**
     * Hides the keyboard for whichever view has focus; with no focused view nothing happens.
     */
    private void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Fetches the user's web device with no params. On success deviceID and DeviceRepository get
     * its id, and the received path is opened through getFolderInfoCount; the root is set as the
     * current path meanwhile.
     */
    private void getWebDevice(){
        showProgress(true);
        setCurrentPath("/");

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "getWebDevice";
        httpRequest.params = null;

        disposable.add(loginViewModel.getWebDevice(httpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetWebDeviceResponse>() {
                    @Override
                    public void accept(GetWebDeviceResponse getWebDeviceResponse) throws Exception {
                        showProgress(false);

                        if(getWebDeviceResponse.getResult().isSuccess()) {
                            deviceID = getWebDeviceResponse.getResult().getData().getId(); // l'osservatore di getDeviceID arriva dopo getFolderInfoCount
                            DeviceRepository.getInstance().setDeviceID(getWebDeviceResponse.getResult().getData().getId());
                            if (receivedPath != null)
                                getFolderInfoCount(receivedPath);
                        } else {
                            Toast.makeText(getActivity(),"Si è verificato un problema durante la ",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showProgress(false);
                        Toast.makeText(getActivity(), R.string.generic_error_label,Toast.LENGTH_SHORT). show();
                    }
                }));
    }

    /**
     * Builds the upload notification label as completed over total. When the two are equal the
     * label switches to the completed text and the notification is marked as ending. Example: 5 of
     * 5 gives ending true. Progress is always published as 100 of 100.
     */
    private void sendNotificationProgress(int orderNum, int percentage, int totalNotify, int completeNotify){


        String labelLoading = getResources().getString(R.string.upload_label) + " " + completeNotify + "/" + totalNotify;

        boolean uploadEnding = false;

        if(completeNotify == totalNotify){
            uploadEnding = true;
            labelLoading = getString(R.string.upload_completed) + " " + completeNotify + "/" + totalNotify;
        }

        notificationManagerUtils.publishProgress(100, 100, labelLoading, uploadEnding);

    }

    public SearchView getSearchView(){
        return searchView;
    }

    /**
     * True when FileRepository holds a copy/move path.
     */
    private boolean isCopyPastFromImages(){
        return FileRepository.getInstance().getPathForCopyMove() != null;
    }

    /**
     * Rename dialog result. A file's new full path is its parent folder, a separator unless the
     * parent is "/", and the processed name. A folder gets the same with a trailing "/". Example:
     * "/docs/a.txt" with the name "b.txt" is sent with "/docs/" followed by the processed name.
     */
    @Override
    public void onclickPositiveButton(String path, String renameValue, boolean isFolder) {

        renameValue.replaceAll("/","");

        String pathSeparator = "/";

        File file = new File(path);

        if(!renameValue.equalsIgnoreCase("")) {
            if (!isFolder) {

                String parentFolder = file.getParentFile().getAbsolutePath();

                parentFolder = parentFolder + ((parentFolder.equalsIgnoreCase(pathSeparator)) ? "" : pathSeparator) +
                        Utils.replaceSeparator("\\", Utils.replaceSeparator("/", renameValue));

                Mlog.d("test", parentFolder);

                renameFile(path, parentFolder);

            } else {

                // java.io.File drops a trailing separator, so for "/docs/old/" getParent() gives
                // "/docs", and the new path is "/docs/" plus the processed name plus "/".
                String parentFolder = file.getParent();

                parentFolder = parentFolder + ((parentFolder.equalsIgnoreCase(pathSeparator)) ? "" : pathSeparator) +
                        Utils.replaceSeparator("\\", Utils.replaceSeparator("/", renameValue)) + pathSeparator;

                Mlog.d("test", path);

                renameFolder(path, parentFolder);
            }
        } else {
            Toast.makeText(getActivity(),"Inserisci il nome del file rinominato",Toast.LENGTH_LONG).show();
        }
    }

    public boolean isFileAndFolderMode() {
        return isFileAndFolderMode;
    }

    /**
     * The menu rebuild is requested before the flag changes; the rebuild itself runs later, after
     * this method returns.
     */
    public void setFileAndFolderMode(boolean fileAndFolderMode) {
        getActivity().invalidateOptionsMenu();
        isFileAndFolderMode = fileAndFolderMode;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Mlog.d("test","granted...");
        // Only the camera request retries the photo; the storage request has no follow-up here.
        if(requestCode == CAMERA_REQUEST_CODE){
            takePicture();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Mlog.d("test","denied...");
    }

    /**
     * Reads one chunk of up to chunkSize bytes starting at byte index with a single read call, and
     * returns the bytes actually read or null at end of file. Example: a 5242880-byte file with
     * index 4194304 and chunk 2097152 returns the last 1048576 bytes.
     */
    private byte[] readFileChunkNew(File file, long index, long chunkSize) throws IOException {
        Mlog.d("test","*********retrieve chunks*************");
        Mlog.d("test","file size: " + file.length());
        Mlog.d("test","index : " + index);
        Mlog.d("test","chunckSize: " + chunkSize);
        Mlog.d("test","************************************");

        RandomAccessFile raf = new RandomAccessFile(file,"r");
        raf.seek(index);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // chunkSize is cast to int for the buffer size, so it must fit in an int.
        byte[] partBuff = new byte[(int) chunkSize];
        int len = raf.read(partBuff);
        if(len != -1) {
            out.write(partBuff, 0, len);
        } else {
            Mlog.d("test","part of file is null....");
            return null;
        }
        return out.toByteArray();
    }

    private void showToast(String message){
        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the FenbeZo and FenbeZoTemp folders in external storage when write permission
     * exists. Otherwise it asks for the permission with the activity as host, so that result
     * doesn't come back through this fragment.
     */
    private void createFolders(){
        if (EasyPermissions.hasPermissions(getActivity(), write_external)) {
            if(!storage.isDirectoryExists("FenbeZo")) {
                storage.createDirectory("FenbeZo");
            }
            if(!storage.isDirectoryExists("FenbeZoTemp")) {
                storage.createDirectory("FenbeZoTemp");
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.rationale_write_external_storage),
                    CODE_REQUEST_WRITE_EXTERNAL_STORAGE, write_external);
        }
    }


    /***
     * Multi-select stuff
     * ***/

    public void setActionModeMenu(int position){
        // A long-press starts multi-select only when none is running and the row at position holds
        // a file; folder rows never start it. The first selection shows the title "1".
        if(!isActionModeVisible && folderAndFileList.get(position).getFile() != null){
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            isActionModeVisible = true;
            counterSelected++;
            mActionMode.setTitle(String.valueOf(counterSelected));
        }
    }

    /**
     * Clears the selected flag on every file row, refreshes the adapter and marks the action mode
     * as gone; called when the action mode is destroyed.
     */
    private void resetSelected(){
        for(int i = 0 ; i< folderAndFileList.size(); i++){
            FileAndFolderAdapter.FileWithFolder fileWithFolder = folderAndFileList.get(i);
            if(fileWithFolder.getFile() != null){
                fileWithFolder.getFile().selected = false;
            }
        }
        fileAndFolderAdapter.updateData(folderAndFileList, thumbs);
        isActionModeVisible = false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.files_context_menu, menu);
        // The select-all item's provider is told to report checkbox changes back to
        // onActionCheckedItemClicked.
        checkboxActionProvider = (CheckboxActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_select_All));
        checkboxActionProvider.setCallback(this);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.action_move);
        // Move is offered only when the device in DeviceRepository is the stored "device_id"
        // device.
        if(DeviceRepository.getInstance().getDeviceID() != Integer.parseInt(preferencesManager.getStringPreference("device_id"))){
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Delete hands the selection to the repository and lets the view model delete it. The
            // outcome arrives through deleteSubj, which reloads the list and ends the action mode
            // on success.
            case R.id.action_delete:
                if(filesSelected.size() > 0){

                    showProgress(true);
                    FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(filesSelected);
                    fileViewModel.deleteFilesForPaste(getActivity());
                }

                break;
            // Share asks for one link covering every selected filename with protection off. The
            // share-link subscription is set up only in putLink.
            case R.id.action_share:
                if(filesSelected.size() > 0){
                    HttpRequest httpRequest = new HttpRequest();
                    Params params = new Params();
                    httpRequest.method = "putLink";

                    params.protect = false;
                    params.device_id = deviceID;

                    List<String> files = new ArrayList<>();
                    for(Files file : filesSelected){
                        files.add(file.filename);
                    }
                    params.files = files;

                    httpRequest.params = params;

                    fileViewModel.putLink(httpRequest, getActivity());
                }

                break;
            case R.id.action_offline:
                if(filesSelected.size() > 0){
                    downloadFileMulti(filesSelected, true, false);
                }
                break;

            // Move only records the selection, the action type and the device in the repository
            // and closes the action mode. The paste item then lets the user finish the move in
            // another folder.
            case R.id.action_move:
                if(filesSelected.size() > 0){
                    FileAndFolderRepository.Companion.getInstance().setActionType(FileAndFolderRepository.Companion.getACTION_MOVE());
                    FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(filesSelected);
                    FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                    getActivity().invalidateOptionsMenu();
                    Toast.makeText(getActivity(),"Seleziona una destinazione",Toast.LENGTH_LONG).show();
                    mActionMode.finish();
                }
                break;
        }
        // Every click returns false.
        return false;

    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Leaving the action mode by any route clears the selection flags and the counter.
        resetSelected();
        counterSelected = 0;
    }

    public boolean isActionModeVisible(){
        return  isActionModeVisible;
    }

    /**
     * The select-all checkbox checks or unchecks every row through the adapter.
     */
    @Override
    public void onActionCheckedItemClicked(boolean value) {
        Log.d("test", String.valueOf(value));
        if(value){
            fileAndFolderAdapter.setCheckedAll();
        } else {
            fileAndFolderAdapter.setRemoveCheckedAll();
        }
    }

    public  void deselectActionCheckBox(){
        if(checkboxActionProvider != null) {
            checkboxActionProvider.deselectCheckBox();
        }
    }

    /**
     * Copies the given list into filesSelected rather than keeping it, and titles the action mode
     * with the count. It needs an action mode that has been started.
     */
    public void setSelectedFiles(List<Files> filesList){
        filesSelected.clear();
        filesSelected.addAll(filesList);
        counterSelected = filesList.size();
        mActionMode.setTitle(String.valueOf(counterSelected));
    }

    /**
     * Clears focus and iconifies the search view; it needs a search view stored by
     * onPrepareOptionsMenu.
     */
    public void closeSearchView(){
        searchView.clearFocus();
        searchView.setIconified(true);
    }

}
