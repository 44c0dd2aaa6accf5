/*
 * Lists the files whose upload or download failed and lets the user retry them. An integer "type"
 * extra on the launching intent picks the mode: 1 shows the repository's failed-upload map through
 * one adapter, and 2 shows the failed-download map through another. A missing value leaves -1 and
 * only shows a toast. Tapping the reload button hands the failed map to the repository as that
 * mode's selection, starts the matching service job and closes the screen.
 */
package it.fenbezo.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.Toast

import it.fenbezo.R
import it.fenbezo.adapters.ReloadFileErrorAdapterDownload
import it.fenbezo.adapters.ReloadFileErrorsAdapter
import it.fenbezo.fragments.file.services.DownloadServiceJob
import it.fenbezo.fragments.file.services.UploadServiceJob
import it.fenbezo.managers.DownloadManager
import it.fenbezo.managers.NotificationManager
import it.fenbezo.repository.FileAndFolderRepository

import java.util.ArrayList
import java.util.HashMap

class ReloadFileGoesIntoErrorsActivity : BaseActivity() {

    // 1 = failed uploads, 2 = failed downloads, -1 = unknown
    private var type = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reload_file_error)
        initialize()
    }

    /**
     * The mode is read first because both the adapter choice and the button handler depend on it.
     * Bundle.getInt returns 0 when the key is absent, so a bundle without "type" gives 0, which
     * matches neither branch and shows an empty list. Only a null bundle keeps -1.
     */
    private fun initialize() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            type = bundle.getInt("type")
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.filesList).layoutManager = layoutManager
        val adapter = ReloadFileErrorsAdapter()
        val adapterDownload = ReloadFileErrorAdapterDownload()

        if (type != -1) {
            when {
                type == NotificationManager.TYPE_UPLOAD -> {
                    findViewById<RecyclerView>(R.id.filesList).adapter = adapter
                    // The list is filled only when the map has entries. ArrayList copies the map's
                    // values at this moment, so later changes to the map do not reach the adapter.
                    if (FileAndFolderRepository.getInstance().getFilesGoesIntoError().size > 0) adapter.updateData(
                        ArrayList(FileAndFolderRepository.getInstance().getFilesGoesIntoError().values)
                    )
                }
                type == NotificationManager.TYPE_DOWNLOAD -> {
                    findViewById<RecyclerView>(R.id.filesList).adapter = adapterDownload
                    if (FileAndFolderRepository.getInstance().getFilesGoesIntoErrorDownload().size > 0) adapterDownload.updateData(
                        ArrayList(FileAndFolderRepository.getInstance().getFilesGoesIntoErrorDownload().values)
                    )
                }
            }
        } else {
            Toast.makeText(this, "Non è stato possibile determinare il tipo di operazione", Toast.LENGTH_SHORT)
                .show()
        }

        // The handler reads type at click time. A value of 0 or anything other than 1, 2 or -1
        // starts nothing and shows no toast, but finish still runs.
        findViewById<Button>(R.id.btnReload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (type != -1) {
                    if (type == NotificationManager.TYPE_UPLOAD) {
                        FileAndFolderRepository.getInstance().setSelectedFilesUpload(
                            FileAndFolderRepository.getInstance().getFilesGoesIntoError())

                        val intent = Intent(this@ReloadFileGoesIntoErrorsActivity, UploadServiceJob::class.java)
                        // On Android O and later the job is started with startForegroundService;
                        // older versions use plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent)
                        } else {
                            startService(intent)
                        }
                    } else if (type == NotificationManager.TYPE_DOWNLOAD) {
                        FileAndFolderRepository.getInstance().setSelectedFilesDownload(
                            FileAndFolderRepository.getInstance().getFilesGoesIntoErrorDownload())

                        val intent = Intent(this@ReloadFileGoesIntoErrorsActivity, DownloadServiceJob::class.java)
                        // A retry always sends false for both DownloadManager flags.
                        intent.putExtra(DownloadManager.SHOULD_SAVED, false)
                        intent.putExtra(DownloadManager.SHOULD_SHOW, false)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent)
                        } else {
                            startService(intent)
                        }
                    }
                } else {
                    Toast.makeText(
                        this@ReloadFileGoesIntoErrorsActivity,
                        "Non è stato possibile determinare il tipo di operazione",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // finish runs on every path, including the error toast, so the screen always
                // closes after one tap.
                finish()
            }
        })
    }

    /**
     * This runs on every destroy, including configuration changes such as rotation. It replaces
     * two repository properties with new empty HashMaps.
     */
    override fun onDestroy() {
        super.onDestroy()
        FileAndFolderRepository.getInstance().setFilesGoesIntoErrorsDownload(HashMap())
        FileAndFolderRepository.getInstance().setFilesGoesIntoErrors(HashMap())
    }

    override fun onResume() {
        super.onResume()
        // The title is set in onResume, so it is applied again each time the screen returns to the
        // front.
        setCustomTitle("Reload Files")
    }

    /**
     * Back always starts MainActivityNew and finishes this screen instead of returning to whatever
     * launched it. Nothing is retried.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivityNew::class.java))
        finish()
    }

}
