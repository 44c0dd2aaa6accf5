/*
 * Receives a scheduled broadcast and starts the backup service only on the weekday the alarm was
 * registered for. Each broadcast rebuilds its helpers from the incoming context, reads the
 * pendingIntentID extra, and compares it with today's Calendar.DAY_OF_WEEK. On a match it launches
 * BackupServiceJob, as a foreground service from Android O onward.
 */
package it.fenbezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.reactivex.disposables.CompositeDisposable;

import it.fenbezo.backup.BackupServiceJob;
import it.fenbezo.managers.ErrorManager;
import it.fenbezo.managers.NotificationManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Mlog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class BackupReceiver extends BroadcastReceiver {
    private Context mContext;

    private PreferencesManager preferencesManager;
    private NotificationManager notificationManagerUtils;
    private ErrorManager errorManager;
    private HttpServices mService;
    private String deviceID;
    private String username, password;

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, that is 2 MiB per part.
     */
    private final static int PART_SIZE = 2 * 1024 * 1024;

    private static int TIMEOUT_TIME = 55000;

    private int currentPosition = 1;
    // indeX per scorrere i blocchi
    private long indexPart = 0;
    private CompositeDisposable disposable = new CompositeDisposable();

    // number of files.
    private int numberOfFiles = 0;
    // numero totale dei blocchi.
    private int totalBlockNumbers;
    // lista di files.
    private List<File> filesArr;
    private File photos;
    private File music;
    private File video;
    private File documents;
    private File downloads;
    private volatile int totalFiles;

    /**
     * Starts the backup service when the pendingIntentID matches the current day of the week.
     *
     * @param context: app context.
     * @param intent:  pendingIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        // Helpers are rebuilt from the context of each broadcast.
        preferencesManager = new PreferencesManager(mContext);
        notificationManagerUtils = new NotificationManager(mContext);
        errorManager = new ErrorManager(mContext);
        mService = HttpServiceManager.getHttpService(mContext);
        Mlog.d("test", "trigger backup...");
        // A missing extra yields -1, which never equals a weekday value, so no backup starts.
        int pendingIntentID = intent.getIntExtra("pendingIntentID", -1);
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); a Tuesday gives 3, so only an intent
        // registered with ID 3 triggers the backup that day.
        final int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        if (pendingIntentID == dayOfWeek) {
            Intent i = new Intent(mContext, BackupServiceJob.class);
            // From API 26 a start from the background needs startForegroundService, after which
            // the service must call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(i);
            } else {
                mContext.startService(i);
            }
        }
    }
}
