package it.fenbezo.managers;

import android.content.Context;
import android.widget.Toast;

public class ErrorManager {

    private Context mContext;

    public ErrorManager(Context context) {
        mContext = context;
    }

    public void doErrorAction(String error) {

        if (error == null) return;

        if (error.equalsIgnoreCase("302") || error.equalsIgnoreCase("301") || error.equalsIgnoreCase("215") || error.equalsIgnoreCase("251")) {
            // do nothing no toast required
        } else {
            Toast.makeText(mContext, "Si è verificato un errore", Toast.LENGTH_SHORT).show();
        }

    }

}
