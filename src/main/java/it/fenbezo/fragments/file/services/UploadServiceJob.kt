/*
 * Runs an upload batch on an IntentService worker thread. On API 26 and above it is promoted to
 * the foreground on its own silent channel. Each intent sets the backup flag from its extras, then
 * starts UploadManager on whatever upload selection the repository holds at that moment.
 */
package it.fenbezo.fragments.file.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import io.reactivex.disposables.CompositeDisposable

import it.fenbezo.R
import it.fenbezo.extensions.NotificationsExtensions.getNotificationChannel
import it.fenbezo.managers.UploadManager
import it.fenbezo.repository.FileAndFolderRepository

class UploadServiceJob(name: String = "uploadService") : IntentService(name) {

    /**
     * Kept across intents: a null intent does not reset it, so the previous intent's value is
     * reused.
     */
    private var isBackup = false
    private var disposable = CompositeDisposable()
    private val CHANNEL_ID = "channelUpload"

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            notificationManager.createNotificationChannel(getNotificationChannel(CHANNEL_ID))

            notificationBuilder.setChannelId(CHANNEL_ID)
            notificationBuilder
                    .setContentTitle("Upload")
                    .setSmallIcon(R.drawable.app_icon_small)

            val notification = notificationBuilder.build()
            // The ID differs from the download service's, so both can be in the foreground
            // together.
            startForeground(1000000009, notification)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.apply {
            isBackup = getBooleanExtra(UploadServiceJob.BUNDLE_IS_BACKUP, false)
        }
        init()
    }

    /**
     * The selection is read at handling time, so files selected after the intent was sent are
     * included.
     */
    private fun init() {
        UploadManager().startUpload(this, FileAndFolderRepository.getInstance().getSelectedFilesUpload(), isBackup)
    }

    companion object {
        /**
         * The extra key read in onHandleIntent; a missing extra means a non-backup upload.
         */
        val BUNDLE_IS_BACKUP = "bundle_is_backup"
    }


}
