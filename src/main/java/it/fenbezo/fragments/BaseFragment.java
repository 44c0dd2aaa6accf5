/*
 * Shows a yes/no alert about pending actions and passes the user's choice to an optional
 * DialogInterfaceCustom listener. The fragment must be attached when this is called, because the
 * dialog text is read through getResources.
 */
package it.fenbezo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import it.fenbezo.R;
import it.fenbezo.dialogs.interfaces.DialogInterfaceCustom;

public class BaseFragment extends Fragment
{

    public void showAlertDialogPendingActions(final Context context, final DialogInterfaceCustom listener){
        // A single listener handles both buttons and picks the branch from the button id. A null
        // listener is allowed; the buttons then just close the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The dialog is closed before the listener runs, so the callback sees it
                        // already gone.
                        dialog.dismiss();
                        if(listener != null){
                            listener.onClickPositiveButton();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if(listener != null){
                            listener.onClickNegativeButton();
                        }
                        break;
                }
            }
        };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Attenzione");
            builder.setMessage(getResources().getString(R.string.dialog_pending_actions))
                    .setPositiveButton(getResources().getString(R.string.dialog_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.dialog_no), dialogClickListener)
                    .show();


    }
}
