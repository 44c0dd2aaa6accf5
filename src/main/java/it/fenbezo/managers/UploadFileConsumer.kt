/*
 * Drives the upload queue one file at a time. Each completion starts the next pending entry from
 * the manager. An empty queue instead triggers the finish broadcast, error reporting and the
 * repository reset.
 */
package it.fenbezo.managers

import android.content.Context
import android.os.Handler

import io.reactivex.functions.Consumer

import it.fenbezo.extensions.NotificationsExtensions.sendNotificationError
import it.fenbezo.repository.FileAndFolderRepository
import it.fenbezo.utiles.Mlog

import java.io.File

internal class UploadFileConsumer(private val manager: UploadManager, private val mContext: Context) : Consumer<File> {

    /**
     * The emitted file is ignored; the next upload comes from the first entry the manager's
     * pending map yields.
     */
    override fun accept(file: File?) {
        if (manager.hashMapFiles.entries.iterator().hasNext()) {

            val entry = manager.hashMapFiles.entries.iterator().next()

            // Handler() binds to the calling thread's Looper, so accept must run on a thread that
            // has one; the next upload starts 300 ms later.
            Handler().postDelayed({ manager.initiateMultipartUpload(mContext, entry.value) }, 300)

        } else {
            Mlog.d("test", "backup completato")
            Mlog.d("test", "file con errori : " + manager.hashMapFilesGoesIntoError.size)
            manager.sendBroadcastFinishUpload(mContext)
            if (manager.hashMapFilesGoesIntoError.size > 0) {
                val file = manager.hashMapFilesGoesIntoError.entries.iterator().next().value
                // The counts split the batch: 10 files with 3 errors reports 7 successes and 3
                // failures, as an upload (type 1).
                sendNotificationError(NotificationManager.TYPE_UPLOAD, manager.isSessionMultipart, manager.totalNumberOfParts, file.file!!.name, manager.numberOfFiles - manager.hashMapFilesGoesIntoError.size, manager.hashMapFilesGoesIntoError.size, mContext)
                FileAndFolderRepository.getInstance().setFilesGoesIntoErrors(manager.hashMapFilesGoesIntoError)
            }
            // The reset runs last, after the error map has been handed to the repository.
            manager.resetRepositoryFile()
        }
    }

}
