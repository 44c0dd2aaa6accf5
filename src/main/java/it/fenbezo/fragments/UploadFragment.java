package it.fenbezo.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.adapters.UploadAdapter;
import it.fenbezo.fragments.file.services.UploadServiceJob;
import it.fenbezo.model.FileUploadModel;
import it.fenbezo.model.FilesObj;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.utiles.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Caricamento di file locali nella cartella path del dispositivo deviceID: l'utente sceglie i file
 * con il selettore di sistema, la lista li mostra e "Carica" li passa a UploadServiceJob.
 */
public class UploadFragment extends Fragment {

    public static final String TAG = "uploadFragment";

    private static final int PICK_FILES = 3000;

    private BaseActivity mainActivity;
    private String path;
    private int deviceID;

    private RecyclerView uploadList;
    private UploadAdapter uploadAdapter;
    private ArrayList<FilesObj> filesObjs = new ArrayList<>();
    /** file scelti, per nome, come li legge UploadManager **/
    private HashMap<String, FileUploadModel> selectedFiles = new HashMap<>();

    public static UploadFragment newInstance(String path, int deviceID) {
        UploadFragment uploadFragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("deviceID", deviceID);
        uploadFragment.setArguments(args);
        return uploadFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("path");
        deviceID = getArguments().getInt("deviceID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);

        uploadList = (RecyclerView) view.findViewById(R.id.upload_list);
        uploadList.setLayoutManager(new LinearLayoutManager(getActivity()));
        uploadAdapter = new UploadAdapter(this, filesObjs);
        uploadList.setAdapter(uploadAdapter);

        Button chooseFiles = (Button) view.findViewById(R.id.btn_choose_files);
        chooseFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_choose_files)), PICK_FILES);
            }
        });

        Button upload = (Button) view.findViewById(R.id.btn_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setCustomTitle(getResources().getString(R.string.section_upload));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILES && resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addFile(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addFile(data.getData());
            }
            uploadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Un file della memoria esterna si carica da dove si trova (una cartella con tutto il suo
     * contenuto); ciò che arriva da un altro fornitore si copia prima nella cache dell'app.
     */
    private void addFile(Uri uri) {
        HashMap<String, FileUploadModel> added = new HashMap<>();
        if ("file".equals(uri.getScheme())) {
            File local = new File(uri.getPath());
            if (local.isDirectory()) {
                FileUtils.getListFileFromDirectory(local, added);
            } else {
                added.put(local.getName(), new FileUploadModel(local, false));
            }
        } else {
            try {
                File copy = new File(getActivity().getCacheDir(), getDisplayName(uri));
                InputStream input = getActivity().getContentResolver().openInputStream(uri);
                org.apache.commons.io.FileUtils.copyInputStreamToFile(input, copy);
                added.put(copy.getName(), new FileUploadModel(copy, false));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.upload_read_error, Toast.LENGTH_SHORT).show();
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (FileUploadModel fileUploadModel : added.values()) {
            if (!selectedFiles.containsKey(fileUploadModel.getFile().getName())) {
                FilesObj filesObj = new FilesObj();
                filesObj.setFilename(fileUploadModel.getFile().getPath());
                filesObj.setUpload_date(sdf.format(new Date(fileUploadModel.getFile().lastModified())));
                filesObjs.add(filesObj);
            }
        }
        selectedFiles.putAll(added);
    }

    private String getDisplayName(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return FileUtils.getFileName(name);
    }

    private void startUpload() {
        if (selectedFiles.isEmpty()) {
            Toast.makeText(getActivity(), R.string.upload_no_files, Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceRepository.getInstance().setDeviceID(deviceID);
        FileAndFolderRepository.Companion.getInstance().setSelectedFilesUpload(new HashMap<>(selectedFiles));
        FileAndFolderRepository.Companion.getInstance().setCurrentPath(path);

        Intent intent = new Intent(getActivity(), UploadServiceJob.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        // si torna alla cartella, che si aggiorna quando il caricamento finisce
        getFragmentManager().popBackStack();
    }
}
