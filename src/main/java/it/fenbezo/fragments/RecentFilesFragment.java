package it.fenbezo.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.adapters.RecentFileAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.fragments.file.viewmodel.FileViewModel;
import it.fenbezo.managers.DownloadManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.FileModel;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.GeneralOutputResponse;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.services.interfaces.ServicesCallback;
import it.fenbezo.utiles.FileUtils;
import it.fenbezo.utiles.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * File recenti del dispositivo (recentFile); un tocco scarica e apre il file.
 */
public class RecentFilesFragment extends Fragment implements ServicesCallback {

        public static final String FRAGMENT_TAG = "recentfilesfragment";

        private static final int CODE_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

        private BaseActivity mainActivity;

        private RecyclerView recentList;

        private RecentFileAdapter recentFileAdapter;

        private RelativeLayout panelMenuOverlay;

        private List<RecentFileAdapter.RecentWithThumbs> recentFiles = new ArrayList<>();

        private String username;

        private String password;

        private int deviceID;

        private String[] write_external = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private PreferencesManager preferencesManager;

        private ServicesManager serviceManager;

        private FileViewModel fileViewModel;

        private CompositeDisposable disposable = new CompositeDisposable();

        private ProgressBar mProgressView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                View rootView = inflater.inflate(R.layout.fragment_recent_files, container, false);
                init(rootView);
                return rootView;
        }

        @Override
        public void onAttach(Activity activity)
        {
                super.onAttach(activity);
                mainActivity = (BaseActivity) activity;
        }

        @Override
        public void onResume()
        {
                super.onResume();
                mainActivity.setCustomTitle(getResources().getString(R.string.section_recent));
                mainActivity.setDrawerItemSelected(R.id.nav_recent);
                getRecentFiles();
        }

        @Override
        public void onDestroy()
        {
                super.onDestroy();
                disposable.dispose();
        }

        private void init(View rootView)
        {
                serviceManager = new ServicesManager(getActivity(), this);
                preferencesManager = new PreferencesManager(getActivity());
                fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);
                recentList = (RecyclerView) rootView.findViewById(R.id.recent_list);
                mProgressView = (ProgressBar) rootView.findViewById(R.id.login_progress);
                panelMenuOverlay = (RelativeLayout) rootView.findViewById(R.id.option_panel);

                username = preferencesManager.getStringPreference("username");
                password = preferencesManager.getStringPreference("password");

                if( DeviceRepository.getInstance().getDeviceID() > 0 ) {
                        deviceID = DeviceRepository.getInstance().getDeviceID();
                } else {
                        if(preferencesManager.getStringPreference("device_id")!=null)
                                deviceID = Integer.parseInt(preferencesManager.getStringPreference("device_id"));
                }

                recentFileAdapter = new RecentFileAdapter(this);
                recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
                recentList.setAdapter(recentFileAdapter);
        }

        private void getRecentFiles()
        {
                showProgress(true);
                HttpRequest request = new HttpRequest();
                Params params = new Params();
                request.method = Constants.RECENT_FILES;
                params.device_id = deviceID;
                request.params = params;
                serviceManager.recentFiles(request, username + ":" + password);
        }

        @Override
        public void recentFilesSuccess(RecentFilesResponse result)
        {
                if (!isAdded()) return;
                showProgress(false);
                if (result == null || !result.getResult().isSuccess()) {
                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                        return;
                }
                recentFiles.clear();
                if (result.getResult().getData() != null && result.getResult().getData().getFiles() != null) {
                        for (Files file : result.getResult().getData().getFiles()) {
                                RecentFileAdapter.RecentWithThumbs item = new RecentFileAdapter.RecentWithThumbs();
                                item.setFile(file);
                                recentFiles.add(item);
                                if (FileUtils.isImage(file.filename)) {
                                        getThumbnail(item);
                                }
                        }
                }
                recentFileAdapter.updateData(recentFiles);
                if (recentFiles.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.recent_empty, Toast.LENGTH_SHORT).show();
                }
        }

        @Override
        public void recentFilesError()
        {
                if (!isAdded()) return;
                showProgress(false);
                Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
        }

        private void getThumbnail(final RecentFileAdapter.RecentWithThumbs item)
        {
                HttpRequest httpRequest = new HttpRequest();
                Params params = new Params();
                httpRequest.method = Constants.GET_THUMBNAIL;
                params.device_id = item.getFile().device_id;
                params.version_id = item.getFile().version_id;
                httpRequest.params = params;

                disposable.add(fileViewModel.getThumbnail(httpRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<GeneralOutputResponse>() {
                                @Override
                                public void accept(GeneralOutputResponse generalOutputResponse) throws Exception {
                                        if (generalOutputResponse.getResult().getData() != null && generalOutputResponse.getResult().getData().url != null) {
                                                item.setThumbUrl(preferencesManager.getBaseUrlThumbs() + generalOutputResponse.getResult().getData().url
                                                        + "." + FilenameUtils.getExtension(item.getFile().filename));
                                                recentFileAdapter.updateData(recentFiles);
                                        }
                                }
                        }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                        }));
        }

        /** scarica il file e lo apre, come FilesFragmentNew.getFile **/
        public void getFile(Files files)
        {
                downloadFile(files, false);
        }

        private void downloadFile(Files files, boolean isOffline)
        {
                if (EasyPermissions.hasPermissions(getActivity(), write_external)) {
                        HashMap<String, FileModel> fileList = new HashMap<>();
                        FileModel fileModel = new FileModel(files.file_id, files.version_id, files.filename, files.size, files.creation_date, files.modify_date, "", files.upload_date, files.trash_date, -1, false, files.device_id);
                        fileList.put(fileModel.getFilename(), fileModel);

                        // DownloadManager scarica dal dispositivo corrente: quello del file
                        DeviceRepository.getInstance().setDeviceID(files.device_id);
                        FileAndFolderRepository.Companion.getInstance().setSelectedFilesDownload(fileList);

                        Intent intent = new Intent(getActivity(), DownloadServiceJob.class);
                        intent.putExtra(DownloadManager.Companion.getSHOULD_SAVED(), isOffline);
                        intent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), !isOffline);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(intent);
                        } else {
                                getActivity().startService(intent);
                        }
                } else {
                        EasyPermissions.requestPermissions(this, getString(R.string.rationale_write_external_storage),
                                CODE_REQUEST_WRITE_EXTERNAL_STORAGE, write_external);
                }
        }

        public void openDialogMenuOverlay(final Files file)
        {
                LinearLayout content_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.content_container);
                LinearLayout offline_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_offline);
                ImageView icon = (ImageView) panelMenuOverlay.findViewById(R.id.icon);
                TextView titleModal = (TextView) panelMenuOverlay.findViewById(R.id.title);

                icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.text_file));
                titleModal.setText(FileUtils.getFileName(file.filename));

                // salva una copia nella cartella FenbeZo (file offline)
                offline_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                                downloadFile(file, true);
                        }
                });

                panelMenuOverlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                        }
                });

                panelMenuOverlay.setVisibility(View.VISIBLE);
                Utils.expand(content_container);
        }

        @Override
        public void undeleteFileSuccess(UndeleteFileResponse result) {

        }

        @Override
        public void undeleteFileError() {

        }

        private void showProgress(final boolean show)
        {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                });
        }
}
