/*
 * Provides a modal spinner dialog that the user can't dismiss, so whoever shows it must also close
 * it.
 */
package it.fenbezo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoaderFragment extends DialogFragment
{
    public static String FRAGMENT_TAG = "loaderFragment";
    /**
     * Kept public and empty because the framework recreates dialog fragments through this
     * constructor after a configuration change.
     */
    public LoaderFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
