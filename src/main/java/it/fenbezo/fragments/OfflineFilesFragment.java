package it.fenbezo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.adapters.OfflineFolderAdapter;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.utiles.FileUtils;
import it.fenbezo.utiles.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * File salvati offline: il contenuto della cartella FenbeZo della memoria esterna.
 */
public class OfflineFilesFragment extends Fragment {

        public static final String FRAGMENT_TAG = "offlinefilesfragment";

        /** cartella della memoria esterna in cui si salvano i file offline **/
        private static final String ROOT_PATH = "FenbeZo";

        private BaseActivity mainActivity;

        private RecyclerView offlineList;

        private OfflineFolderAdapter offlineFolderAdapter;

        private RelativeLayout panelMenuOverlay;

        private List<Object> fileAndFolderList;

        private String currentPath = ROOT_PATH;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                View rootView = inflater.inflate(R.layout.fragment_offline_files, container, false);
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
                mainActivity.setCustomTitle(getResources().getString(R.string.section_offline));
                mainActivity.setDrawerItemSelected(R.id.nav_offline);
                getOfflineFiles(currentPath);
        }

        private void init(View rootView)
        {
                offlineList = (RecyclerView) rootView.findViewById(R.id.offline_list);
                panelMenuOverlay = (RelativeLayout) rootView.findViewById(R.id.option_panel);

                fileAndFolderList = new ArrayList<>();
                offlineFolderAdapter = new OfflineFolderAdapter(this, fileAndFolderList);
                offlineList.setLayoutManager(new LinearLayoutManager(getActivity()));
                offlineList.setAdapter(offlineFolderAdapter);

                // il tasto indietro risale alla cartella superiore finché non si è in FenbeZo
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                                        && !currentPath.equals(ROOT_PATH)) {
                                        getOfflineFiles(currentPath.substring(0, currentPath.lastIndexOf("/")));
                                        return true;
                                }
                                return false;
                        }
                });
        }

        /**
         * Mostra cartelle e file di path, relativo alla memoria esterna (es. "FenbeZo/foto").
         */
        public void getOfflineFiles(String path)
        {
                currentPath = path;
                List<Object> folders = new ArrayList<>();
                List<Object> files = new ArrayList<>();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                File[] children = new File(Environment.getExternalStorageDirectory(), path).listFiles();
                if (children != null) {
                        for (File child : children) {
                                if (child.isDirectory()) {
                                        Folders folder = new Folders();
                                        folder.path = child.getAbsolutePath();
                                        folder.upload_date = sdf.format(new Date(child.lastModified()));
                                        folders.add(folder);
                                } else {
                                        Files file = new Files();
                                        file.filename = child.getAbsolutePath();
                                        file.size = (int) child.length();
                                        file.upload_date = sdf.format(new Date(child.lastModified()));
                                        files.add(file);
                                }
                        }
                }
                OrderArrayManager.orderArrayGeneric(folders);
                OrderArrayManager.orderArrayGeneric(files);

                fileAndFolderList.clear();
                fileAndFolderList.addAll(folders);
                fileAndFolderList.addAll(files);
                offlineFolderAdapter.notifyDataSetChanged();

                if (fileAndFolderList.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.offline_empty, Toast.LENGTH_SHORT).show();
                }
        }

        public void openDialogMenuOverlay(final Object item)
        {
                LinearLayout content_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.content_container);
                LinearLayout delete_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_delete);
                ImageView icon = (ImageView) panelMenuOverlay.findViewById(R.id.icon);
                TextView titleModal = (TextView) panelMenuOverlay.findViewById(R.id.title);

                final File local;
                if (item instanceof Folders) {
                        local = new File(((Folders) item).path);
                        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.folder_icon));
                } else {
                        local = new File(((Files) item).filename);
                        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.text_file));
                }
                titleModal.setText(FileUtils.getFileName(local.getPath()));

                // elimina la copia offline (cartella con tutto il contenuto)
                delete_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                                try {
                                        org.apache.commons.io.FileUtils.forceDelete(local);
                                } catch (Exception e) {
                                        Toast.makeText(getActivity(), R.string.offline_delete_error, Toast.LENGTH_SHORT).show();
                                }
                                getOfflineFiles(currentPath);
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
}
