/*
 * Button callbacks for a dialog fragment, each receiving the dialog that was clicked.
 */
package it.fenbezo.dialogs.interfaces;

import android.support.v4.app.DialogFragment;

public interface DialogFragmentInterface {
    void onClickPositiveButton (DialogFragment dialog);
    void onClickNegativeButton (DialogFragment dialog);
}
