/*
 * Callback for the backup dialog's buttons, reporting the dialog and whether no backup category
 * was chosen.
 */
package it.fenbezo.dialogs.interfaces;

import android.support.v4.app.DialogFragment;

public interface DialogBackupInterface {

    void onPositiveButton(DialogFragment dialog, boolean isNothingSelected);
    void onNegativeButton(DialogFragment dialog, boolean isNothingSelected);

}
