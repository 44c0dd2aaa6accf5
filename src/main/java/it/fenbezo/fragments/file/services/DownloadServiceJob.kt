/*
 * Runs a download batch on an IntentService worker thread. On API 26 and above, onCreate first
 * promotes the service to the foreground. Each queued intent then reads two flags and hands the
 * repository's current download selection to DownloadManager. The selection is read when the
 * intent is handled, not when it was sent.
 */
package it.fenbezo.fragments.file.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import it.fenbezo.R
import it.fenbezo.extensions.NotificationsExtensions.getNotificationChannel
import it.fenbezo.managers.DownloadManager
import it.fenbezo.repository.FileAndFolderRepository

class DownloadServiceJob(name: String = "downloadService") : IntentService(name) {

    /**
     * Must match the channel created in onCreate, since the foreground notification is posted on
     * it.
     */
    private val CHANNEL_ID = "channelDownload"

    override fun onCreate() {
        super.onCreate()
        // Below API 26 no channel is made and the service stays in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            // The channel has to exist before startForeground posts on it.
            notificationManager.createNotificationChannel(getNotificationChannel(CHANNEL_ID))

            notificationBuilder.setChannelId(CHANNEL_ID)
            notificationBuilder
                    .setContentTitle("Download")
                    .setSmallIcon(R.drawable.app_icon_small)

            val notification = notificationBuilder.build()
            // The ID differs from the upload service's, so the two foreground notifications don't
            // replace each other.
            startForeground(1000000008, notification)
        }
    }


    override fun onHandleIntent(intent: Intent?) {
        intent?.apply {
            // A null intent runs the download with both flags false.
            init(getBooleanExtra(DownloadManager.SHOULD_SAVED, false), getBooleanExtra(DownloadManager.SHOULD_SHOW, false))
        } ?: init(false, false)

    }


    private fun init(shouldBeSaved: Boolean, shouldBeShow: Boolean) {
        DownloadManager().startDownload(this, FileAndFolderRepository.getInstance().getSelectedFilesDownalod(), shouldBeSaved, shouldBeShow)
    }

}
