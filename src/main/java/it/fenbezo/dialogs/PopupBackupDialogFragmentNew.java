/*
 * Shows a backup panel with three switches (documents, images, downloads) and stores each switch's
 * state as a boolean preference under a fixed key. onCreateView turns all three on and writes true
 * for each key. It then turns documents off and hides its row when the device is below KitKat or
 * the documents folder check fails. After that, the switch listeners rewrite their keys on every
 * change. The forward button reports whether all three switches are off, but only to a listener
 * set through setListener, so that call must come before the user presses it.
 */
package it.fenbezo.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import it.fenbezo.R;
import it.fenbezo.dialogs.interfaces.DialogBackupInterface;
import it.fenbezo.managers.FileManager;
import it.fenbezo.managers.PreferencesManager;

/**
 * The dialog is not cancelable, so the forward button with a listener attached is the only way
 * shown to close it.
 */
public class PopupBackupDialogFragmentNew extends DialogFragment {

    private SwitchCompat switchDocuments, switchImages, switchDownload;
    private Button btnForward;
    private PreferencesManager preferenceManager;
    private DialogBackupInterface listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.backup_panel_layout, container, false);
        getDialog().setTitle("Simple Dialog");
        setCancelable(false);
        // A new preferences manager is built on each view creation, from the hosting activity.
        preferenceManager = new PreferencesManager(getActivity());

        LinearLayout layout = (LinearLayout) myView.findViewById(R.id.ll_container_documents);
        switchDocuments = (SwitchCompat) myView.findViewById(R.id.switch_documents);
        switchImages = (SwitchCompat) myView.findViewById(R.id.switch_images);
        switchDownload = (SwitchCompat) myView.findViewById(R.id.switch_downloads);
        btnForward = (Button) myView.findViewById(R.id.panel_backup_forward);

        //everything is selected by default
        switchDocuments.setChecked(true);
        switchImages.setChecked(true);
        switchDownload.setChecked(true);
        //keep the preferences in sync with the default state
        preferenceManager.setBooleanPreference("backupDocuments", true);
        preferenceManager.setBooleanPreference("backupPhotos", true);
        preferenceManager.setBooleanPreference("backupDownloads", true);


        //hide the documents option where it is not available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the folder check fails, the row is hidden and both the switch and its key are set
            // false, so isNothingSelected also treats documents as off.
            if (!FileManager.isFolderExists(Environment.DIRECTORY_DOCUMENTS)) {
                layout.setVisibility(View.GONE);
                // The listeners are only attached further down, so this setChecked does not fire
                // them, and the preference write below is needed to keep the key in step.
                switchDocuments.setChecked(false);
                preferenceManager.setBooleanPreference("backupDocuments", false);
            }
        } else {
            // Environment.DIRECTORY_DOCUMENTS exists only from API 19, so older devices always
            // lose the documents option.
            layout.setVisibility(View.GONE);
            switchDocuments.setChecked(false);
            preferenceManager.setBooleanPreference("backupDocuments", false);
        }


        // Each listener writes isChecked straight to its own key, so turning images off sets
        // backupPhotos to false.
        switchDocuments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceManager.setBooleanPreference("backupDocuments", true);
                } else {
                    preferenceManager.setBooleanPreference("backupDocuments", false);
                }
            }
        });

        switchImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceManager.setBooleanPreference("backupPhotos", true);
                } else {
                    preferenceManager.setBooleanPreference("backupPhotos", false);
                }
            }
        });

        switchDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preferenceManager.setBooleanPreference("backupDownloads", true);
                } else {
                    preferenceManager.setBooleanPreference("backupDownloads", false);
                }
            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click does nothing and the dialog stays open.
                if (listener != null) {
                    dismiss();
                    // The result is true only when all three switches are off; for example,
                    // turning off images and downloads with documents hidden gives true.
                    listener.onPositiveButton(PopupBackupDialogFragmentNew.this, isNothingSelected());
                }
            }
        });

        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return myView;
    }

    public void setListener(DialogBackupInterface listener) {
        this.listener = listener;
    }

    /**
     * Reads the switches directly rather than the stored preferences.
     */
    private boolean isNothingSelected() {
        boolean isNothingSelected = false;
        if (!switchDocuments.isChecked() && !switchDownload.isChecked() && !switchImages.isChecked()) {
            isNothingSelected = true;
        }
        return isNothingSelected;
    }


}
