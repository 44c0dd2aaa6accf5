/*
 * Wraps the system notification service to show transfer progress, partial-failure summaries and
 * error notices for uploads and downloads. One NotificationCompat.Builder is reused by every
 * method, so anything one call sets (progress bar, text, auto-cancel, content intent) stays on
 * later notifications unless a later call overwrites it. Apart from updateNotifications, which
 * takes an id, every method posts under id 1, so they replace one another. On Android O and later
 * the constructor registers the channel before anything is posted.
 */
package it.fenbezo.managers;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import it.fenbezo.R;
import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.activities.ReloadFileGoesIntoErrorsActivity;
import it.fenbezo.utiles.Mlog;

public class NotificationManager {

    private final android.app.NotificationManager mNotifyManager;
    /**
     * Shared by all methods; see the overview for why leftover fields matter.
     */
    private final NotificationCompat.Builder mBuilder;
    private Context mContext;
    private static final int NOTIFICATION_ID = 1;
    private String CHANNEL_ID = "channel1";

    /**
     * TYPE_UPLOAD and TYPE_DOWNLOAD select labels in the switch statements below, and the
     * multi-error summary passes the type on to the retry screen.
     */
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_DOWNLOAD = 2;

    /**
     * Only updateNotifications and errorNotificationsMulti set this, each just before using it to
     * choose the tap target. Other methods pass false directly.
     */
    private boolean isErrors = false;

    /**
     * On O and later the channel must exist before notify, so it is created here, once per
     * instance, before any notification is posted.
     */
    public NotificationManager(Context context) {
        mNotifyManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(getNotificationChannel());
            mBuilder.setChannelId(CHANNEL_ID);
        }
        mContext = context;
    }

    /**
     * A progressMax of 0 with progress 0 hides the bar, which is how notificationError posts a
     * text-only notice. The pending intent uses request code 0, and FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing matching intent.
     */
    public void updateNotifications(int id, String title, String text, int progressMax, int progress) {

        isErrors = false;

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, getClickActionIntent(isErrors, -1), PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.app_icon_small)
                .setLargeIcon(largeIcon)
                .setProgress(progressMax, progress, false)
                .setContentIntent(pendingIntent);
        // Issues the notification
        mNotifyManager.notify(id, mBuilder.build());
    }

    /**
     * An unknown type leaves the title and labels empty. The text reads okLabel, okCount,
     * errorLabel, errorCount; for example 3 successes and 2 failures give "<ok label> 3 <error
     * label> 2". Auto-cancel set here stays on the shared builder for later notifications. The
     * progress bar is not cleared here.
     */
    public void errorNotificationsMulti(int type, int errorCount, int okCount) {

        isErrors = true;

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1111111, getClickActionIntent(isErrors, type), PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "";
        String okLabel = "";
        String errorLabel = "";

        switch (type) {
            case TYPE_UPLOAD:
                title = mContext.getString(R.string.label_upload_partial);
                okLabel = mContext.getString(R.string.label_upload_files_success);
                errorLabel = mContext.getString(R.string.label_upload_files_error);
                break;
            case TYPE_DOWNLOAD:
                title = mContext.getString(R.string.label_download_partial);
                okLabel = mContext.getString(R.string.label_download_files_success);
                errorLabel = mContext.getString(R.string.label_download_files_error);
                break;
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle(title)
                .setSmallIcon(R.drawable.app_icon_small)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setContentText(okLabel + " " + okCount +
                        " " + errorLabel + " " + errorCount)
                .setAutoCancel(true);
        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Clears the text and the progress bar left by earlier calls. A download uses the literal
     * "Download", an upload uses a string resource, and any other type leaves the action empty.
     * Tapping opens the main screen, not the retry screen.
     */
    public void errorNotificationsSingleFile(int type, String fileName) {

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1111111, getClickActionIntent(false, -1), PendingIntent.FLAG_UPDATE_CURRENT);

        String action = "";

        switch (type) {
            case TYPE_UPLOAD:
                action = mContext.getString(R.string.upload_label);
                break;
            case TYPE_DOWNLOAD:
                action = "Download";
                break;
        }

        String title = "Errore " + action + " " + fileName;

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle(title)
                .setContentText(null)
                .setProgress(0, 0, false)
                .setSmallIcon(R.drawable.app_icon_small)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent);

        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Only the title, icons and tap target change, so the text and progress from the previous call
     * remain visible.
     */
    public void updateTextOnlyNotification(String text) {

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1111111, getClickActionIntent(false, -1), PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle(text)
                .setSmallIcon(R.drawable.app_icon_small)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent);

        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * The progress bar spins with no fixed value. No content intent is set, so the one from the
     * previous call stays attached.
     */
    public void updateNotificationsIndeterminate(String title, String text) {

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeIcon)
                .setProgress(0, 100, true);
        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Same as the overload above but with an empty title and text.
     */
    public void updateNotificationsIndeterminate() {

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon);

        mBuilder.setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeIcon)
                .setProgress(0, 100, true);
        // Issues the notification
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void removeNotifications(int id) {

        mNotifyManager.cancel(id);
    }

    /**
     * Here progress counts items still remaining, so the percentage rises as it falls. For
     * example, total 10 and progress 7 give (3 * 100) / 10 = 30, truncated by integer division. A
     * total of 0 throws ArithmeticException, which is caught, leaving 0%. isComplete forces 100%.
     */
    public void publishProgress(int total, int progress, String title, boolean isComplete) {
        int percent = 0;
        try {
            percent = ((total - progress) * 100) / total;
        } catch (Exception e) {
            Mlog.d("test", "notification divided by zero...");
        }
        Mlog.d("test", "********************************************");
        Mlog.d("test", "numberOfFiles : " + total);
        Mlog.d("test", "progress : " + progress);
        Mlog.d("test", "percentage : " + String.valueOf(percent));
        Mlog.d("test", "********************************************");

        String progressPerc = (String.valueOf(percent) + "%");
        if (isComplete) {
            progressPerc = "100%";
            percent = 100;
        }

        updateNotifications(1, title, progressPerc, 100, percent);
    }

    /**
     * Works like publishProgress but measures by parts; totalFiles is only logged.
     */
    public void publishProgressWithParts(int totalParts, int totalFiles, int progress, String title, boolean isComplete) {
        int percent = 0;
        try {
            percent = ((totalParts - progress) * 100) / totalParts;
        } catch (Exception e) {
            Mlog.d("test", "notification divided by zero...");
        }
        Mlog.d("test", "********************************************");
        Mlog.d("test", "numberOfFiles : " + totalFiles);
        Mlog.d("test", "progress : " + progress);
        Mlog.d("test", "percentage : " + String.valueOf(percent));
        Mlog.d("test", "********************************************");

        String progressPerc = (String.valueOf(percent) + "%");
        if (isComplete) {
            progressPerc = "100%";
            percent = 100;
        }

        updateNotifications(1, title, progressPerc, 100, percent);
    }

    /**
     * Posts the text as the title with no body text and no progress bar, under id 1, tapping
     * through to the main screen.
     */
    public void notificationError(String text) {
        updateNotifications(1, text, "", 0, 0);
    }

    /**
     * Low importance and a null sound keep progress updates silent. Lights are enabled.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID,
                        "NOTIFICATION_CHANNEL_NAME",
                        android.app.NotificationManager.IMPORTANCE_LOW);

        notificationChannel.enableLights(true);
        notificationChannel.setSound(null, null);
        return notificationChannel;
    }

    /**
     * For errors, opens the retry activity with the transfer type in the "type" extra, bringing an
     * existing instance forward. Otherwise it opens the main activity in a fresh task, clearing
     * any existing one. A type of -1 is passed when no type applies.
     */
    private Intent getClickActionIntent(boolean isError, int type) {
        Intent intent = null;
        if (isError) {
            intent = new Intent(mContext, ReloadFileGoesIntoErrorsActivity.class);
            intent.putExtra("type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent = new Intent(mContext, MainActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

}
