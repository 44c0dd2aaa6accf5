/*
 * Turns upload and download progress and error counts into status-bar notifications. The public
 * sendNotification and sendNotificationError pick a private builder from the part count and the
 * multipart flag. Each builder creates a fresh NotificationManager for its single call. Type 1
 * means upload and 2 means download; any other type leaves the label empty. getNotificationChannel
 * supplies the silent channel that the foreground services post on.
 */
package it.fenbezo.extensions

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.content.Context
import android.os.Build

import it.fenbezo.R
import it.fenbezo.managers.NotificationManager

object NotificationsExtensions {
/**
 * Builds a low-importance channel with sound, lights and vibration off, so frequently reposted
 * progress stays silent; channels exist only on API 26 and above.
 */
@TargetApi(Build.VERSION_CODES.O)
@JvmStatic
fun getNotificationChannel(channelID : String, channelName : String = "NOTIFICATION_CHANNEL_NAME") : NotificationChannel {
    val notificationChannel = NotificationChannel(channelID, channelName, android.app.NotificationManager.IMPORTANCE_LOW)
    notificationChannel.description = "no sound"
    notificationChannel.setSound(null, null)
    notificationChannel.enableLights(false)
    notificationChannel.enableVibration(false)
    return notificationChannel
}

/**
 * The totalParts check comes first, so a one-part transfer goes text-only even when isMultiPart is
 * true; otherwise multipart shows the parts of one file and anything else shows a file counter.
 */
fun sendNotification(type: Int, isMultiPart: Boolean, filename: String, totalParts: Int,totalFiles: Int,
                     progress: Int, currentNumberOfFileProcessed: Int, isErrorOccured : Boolean ,context: Context) {
    if (totalParts == 1) {
        sendTextOnlyNotification(type, filename, totalParts, currentNumberOfFileProcessed, context, false)
    } else if (isMultiPart) {
        sendNotificationProgressMultipart(type, filename, totalParts, progress, currentNumberOfFileProcessed, isErrorOccured, context)
    } else {
        sendNotificationProgress(type, totalParts, progress, totalFiles, currentNumberOfFileProcessed, isErrorOccured, context)
    }
}

/**
 * A single part and a multipart session both end in the single-file error; only a multi-file batch
 * reports its success and failure counts.
 */
fun sendNotificationError(type: Int, isMultiPart: Boolean, totalParts: Int, filename: String, totalFileSuccess: Int, totalFileError: Int, context: Context) {
    if (totalParts == 1) {
        sendNotificationErrorSingle(type,filename,context)
    } else if (isMultiPart) {
        sendNotificationErrorSingle(type,filename,context )
    } else {
        sendNotificationErrorMulti(type, totalFileSuccess, totalFileError, context)
    }
}

private fun sendNotificationProgressMultipart(type: Int, filename: String, totalParts: Int, progress: Int, currentNumberOfFileProcessed: Int, isErrorOccured: Boolean, context: Context) {
    val manager = NotificationManager(context)
    var textType = ""
    var text = ""
    var completed = false
    when (type) {
        NotificationManager.TYPE_UPLOAD -> textType = context.getString(R.string.upload_label)
        NotificationManager.TYPE_DOWNLOAD -> textType = "Download"
    }
    text = "$textType "
    // Progress 0 is read as the end of the transfer and marks the notification completed.
    if (progress == 0) {
        text = "$textType  completato"
        completed = true
    }
    // A negative progress posts no update at all.
    if (progress >= 0) {
        manager.publishProgressWithParts(totalParts, 0, progress, text, completed)
    }
}

private fun sendNotificationProgress(type: Int, totalParts: Int, progress: Int, totalFiles: Int, currentNumberOfFileProcessed: Int, isErrorOccured: Boolean, context: Context) {
    val manager = NotificationManager(context)
    var textType = ""
    var text: String
    var completed = false
    when (type) {
        NotificationManager.TYPE_UPLOAD -> textType = context.getString(R.string.upload_label)
        NotificationManager.TYPE_DOWNLOAD -> textType = "Download"
    }

    // The default text is a counter: 3 processed of 5 files gives "Download 3/5".
    text = "$textType $currentNumberOfFileProcessed/$totalFiles"
    if (progress == 0) {
        // Without an error the text becomes a summary with the processed count; with an error the
        // counter text stays, but the notification is still marked completed.
        text = if (!isErrorOccured) "$textType completato File totali : $currentNumberOfFileProcessed" else text
        completed = true
    }

    manager.publishProgressWithParts(totalParts, totalFiles, progress, text, completed)
}


/**
 * Each error helper builds its own NotificationManager and passes the counts straight to it.
 */
private fun sendNotificationErrorMulti(type: Int, totalFileSuccess: Int, totalFileError: Int, context: Context) {
    val manager = NotificationManager(context)
    manager.errorNotificationsMulti(type, totalFileError, totalFileSuccess)
}

private fun sendNotificationErrorSingle(type: Int, filename: String, context: Context) {
    val manager = NotificationManager(context)
    manager.errorNotificationsSingleFile(type, filename)
}

private fun sendTextOnlyNotification(type: Int, filename: String, numberOfFile: Int, remainFile: Int, context: Context, isError: Boolean) {
    // Not completed only when more files are expected than processed and at least one is done:
    // numberOfFile 3 with remainFile 2 is in progress, while remainFile 0 or 3 counts as done.
    // sendNotification passes 1 here, so for a non-negative count the result is always completed.
    val isCompleted = !(numberOfFile > remainFile && remainFile != 0)
    val manager = NotificationManager(context)
    var textType = ""
    var text = ""
    when (type) {
        NotificationManager.TYPE_UPLOAD -> textType = "Upload"
        NotificationManager.TYPE_DOWNLOAD -> textType = "Download"
    }

    text = "$textType  " + if (isCompleted) "Completato" else ""
    // An error replaces the whole text with an error label for the type; sendNotification always
    // passes false.
    manager.updateTextOnlyNotification(if (isError) "Errore $textType " else text)

}

/**
 * Shows a progress bar with no known total.
 */
fun sendIndeterminateNotification(context: Context) {
    val manager = NotificationManager(context)
    manager.updateNotificationsIndeterminate()
}
}
