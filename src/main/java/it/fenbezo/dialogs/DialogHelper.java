package it.fenbezo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import it.fenbezo.R;
import it.fenbezo.dialogs.interfaces.DialogFragmentInterface;
import it.fenbezo.dialogs.interfaces.RenameAlertDialogInterface;

import java.io.File;

public class DialogHelper {

    private static final String DIALOG_MODE_TWO_BUTTONS = "dialog_mode_two_buttons_yes_no";

    // chiede il nuovo nome e lo passa al listener con il percorso originale
    public static void showRenameDialog(Context context, final String oldName, String title,
                                        final RenameAlertDialogInterface listener, final boolean isFolder) {
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(new File(oldName).getName());

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.label_rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onclickPositiveButton(oldName, editText.getText().toString(), isFolder);
                    }
                })
                .setNegativeButton(R.string.btn_label_annulla, null)
                .show();
    }

    public static void showGeneralAlertDialogFromFragment(Fragment fragment, String title, String message,
                                                          String positiveLabel, String negativeLabel, String mode) {
        showGeneralAlertDialogFromFragment(fragment, title, message, positiveLabel, negativeLabel, mode, null);
    }

    public static void showGeneralAlertDialogFromFragment(Fragment fragment, String title, String message,
                                                          String positiveLabel, String negativeLabel, String mode,
                                                          DialogFragmentInterface listener) {
        show(fragment.getFragmentManager(), title, message, positiveLabel, negativeLabel, mode, listener);
    }

    public static void showGeneralAlertDialogFromActivity(FragmentManager fragmentManager, String title, String message,
                                                          String mode, DialogFragmentInterface listener) {
        show(fragmentManager, title, message, null, null, mode, listener);
    }

    private static void show(FragmentManager fragmentManager, String title, String message, String positiveLabel,
                             String negativeLabel, String mode, DialogFragmentInterface listener) {
        GeneralAlertDialogFragment dialog = new GeneralAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveLabel);
        args.putString("negative", negativeLabel);
        args.putString("mode", mode);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(fragmentManager, "general_alert_dialog");
    }

    // dialog con un solo "ok" o con "sì"/"no"; i tasti finiscono nel DialogFragmentInterface
    public static class GeneralAlertDialogFragment extends DialogFragment {

        private DialogFragmentInterface listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            boolean twoButtons = DIALOG_MODE_TWO_BUTTONS.equals(args.getString("mode"));
            String positive = args.getString("positive");
            if (positive == null) {
                positive = getString(twoButtons ? R.string.dialog_yes : R.string.dialog_ok);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) listener.onClickPositiveButton(GeneralAlertDialogFragment.this);
                        }
                    });

            if (twoButtons) {
                String negative = args.getString("negative");
                if (negative == null) {
                    negative = getString(R.string.dialog_no);
                }
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClickNegativeButton(GeneralAlertDialogFragment.this);
                    }
                });
            }
            return builder.create();
        }
    }
}
