/*
 * Shows a short generic error toast for an error code. Null codes are ignored, and so are four
 * codes from ConstantsErrors, matched without regard to case. Every other code, including unknown
 * ones, produces the toast.
 */
package it.fenbezo.managers;

import android.content.Context;
import android.widget.Toast;

import it.fenbezo.commons.ConstantsErrors;

public class ErrorManager {

    private Context mContext;

    public ErrorManager(Context context) {
        mContext = context;
    }

    public void doErrorAction(String error) {

        if (error == null) return;

        if (error.equalsIgnoreCase(ConstantsErrors.BLOCK_ALREADY_STORED) || error.equalsIgnoreCase(ConstantsErrors.BLOCK_INSERT_ERROR) || error.equalsIgnoreCase(ConstantsErrors.FILE_ALREADY_EXISTS) || error.equalsIgnoreCase(ConstantsErrors.VERSION_INSERT_ERROR)) {
            // do nothing no toast required
        } else {
            Toast.makeText(mContext, "Si è verificato un errore", Toast.LENGTH_SHORT).show();
        }

    }

}
