/*
 * Downloads a set of files from a server one at a time, fetching each in numbered parts and
 * appending them to a local file in external storage. startDownload resets state, estimates part
 * counts and fetches the first file's latest version. getLastVersionNew then opens an appending
 * stream and hands off to getMultipart, which requests part after part until the server's block
 * count is reached. When a file finishes or fails it is removed from hashMapFiles and downloadSubj
 * is signalled; the subscriber starts the next remaining entry or, when none are left, reports
 * failures and disposes everything. Counters such as partCount, remainParts and remainFiles are
 * shared across these callbacks and drive the progress notifications, so only one file may be in
 * flight at a time.
 */
package it.fenbezo.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.google.gson.Gson
import com.sromku.simple.storage.ExternalStorage
import com.sromku.simple.storage.SimpleStorage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import it.fenbezo.commons.Constants
import it.fenbezo.extensions.NotificationsExtensions
import it.fenbezo.model.FileModel
import it.fenbezo.model.http.request.HttpRequest
import it.fenbezo.model.http.request.Params
import it.fenbezo.model.http.response.getFile.GetFileResponse
import it.fenbezo.model.http.response.getMultipart.GetMultipartResponse
import it.fenbezo.repository.DeviceRepository
import it.fenbezo.repository.FileAndFolderRepository
import it.fenbezo.services.NetworkProvider
import it.fenbezo.utiles.FileUtils
import it.fenbezo.utiles.Mlog
import it.fenbezo.utiles.Utils

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import okhttp3.ResponseBody

import org.apache.commons.io.IOUtils

class DownloadManager {

    private var currentPath: String? = null
    private lateinit var disposable: CompositeDisposable
    private lateinit var downloadSubj: BehaviorSubject<FileModel>
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; used only to estimate part counts locally, while the
     * number of parts actually requested comes from the server's block_number.
     */
    private val PART_SIZE = 1024 * 1024 * 2 //2mb into bytes
    /**
     * Sum of the estimated parts of every file in the session, passed to every progress
     * notification.
     */
    private var totalNumberOfParts = 0
    private var isSessionMultipart = false
    private var isErrorOccured = false
    /**
     * Decremented once per written part and, when a single-file session fails, by all parts not
     * yet written.
     */
    private var remainParts = 0
    /**
     * Set to the map size at start and decremented only in sessions with more than one file.
     */
    private var remainFiles = -1
    /**
     * Appending stream to the file being downloaded; null between files and after a failure.
     */
    private var output: FileOutputStream? = null
    /**
     * Queue of files still to download; entries are removed by FileModel.filename, so a key must
     * equal its file's filename or the entry is never dequeued.
     */
    private var hashMapFiles = HashMap<String, FileModel>()
    private var hashMapFilesGoesIntoError = HashMap<String, FileModel>()
    private var numberOfFiles =  0
    private lateinit var storage: ExternalStorage

    companion object { var SHOULD_SAVED = "should_saved"
        var SHOULD_SHOW = "should_show"}

    /**
     * One-based position of the next part to request for the current file; reset to 1 whenever a
     * file completes or fails.
     */
    private var partCount = 1 //start part

    /**
     * The caller's map is kept and mutated as files finish, and it must not be empty, because
     * iterator().next() throws NoSuchElementException on an empty map.
     */
    fun startDownload(mContext: Context,mapFiles: HashMap<String, FileModel>,shouldBeSaved: Boolean,shouldBeShow: Boolean) {
        // Must run first: it creates the disposable and subject that initObservable subscribes to.
        initVariables()
        this.remainFiles = mapFiles.size
        this.numberOfFiles = mapFiles.size
        this.hashMapFiles = mapFiles
        this.totalNumberOfParts = calculateTotalPartsOfEntireFilesets()
        this.remainParts = totalNumberOfParts
        this.isSessionMultipart = isSessionIsMultipart()
        initObservable(mContext,shouldBeSaved,shouldBeShow)
        // HashMap iteration order is unspecified, so files are not downloaded in insertion order.
        val filesetItem = hashMapFiles.iterator().next()
        // Existing copies are removed before the first request because the output stream appends
        // rather than overwrites.
        deleteIfFileExists(mapFiles,shouldBeSaved)
        getLastVersionNew(mContext,filesetItem.value,shouldBeSaved,shouldBeShow)
        Mlog.d("test","hashmapfiles size : ${hashMapFiles.size}")
        Mlog.d("test","parti totali : ${totalNumberOfParts}")
    }

    /**
     * A fresh subject and composite are needed each session because resetRepositoryFile disposes
     * the previous composite.
     */
    private fun initVariables() {
        disposable = CompositeDisposable()
        downloadSubj = BehaviorSubject.create()
        hashMapFilesGoesIntoError = HashMap()
        hashMapFiles = HashMap()
        storage = SimpleStorage.getExternalStorage()
        output = null
    }

    /**
     * Example: files of 1 MB and 5 MB give 1 + 3 = 4 parts.
     */
    private fun calculateTotalPartsOfEntireFilesets(): Int {
        var totalNumberOfParts = 0

        ArrayList<FileModel>(hashMapFiles.values).forEach{ totalNumberOfParts +=  calculatePartFile(it) }

        return totalNumberOfParts
    }

    /**
     * Example: 5,000,000 bytes gives 5,000,000 / 2,097,152 = 2 with remainder 805,696, so 3 parts;
     * exactly 4,194,304 bytes gives 2; any size below PART_SIZE, including 0, gives 1.
     */
    private fun calculatePartFile(file: FileModel): Int {
        var partCount = 0

        if (file.size < PART_SIZE) {
            partCount++
        } else {
            partCount += file.size / PART_SIZE
            if (file.size % PART_SIZE > 0) {
                partCount++
            }
        }
        return partCount
    }

    private fun isSessionIsMultipart(): Boolean {
        // True only for one file of at least 2 MB; two files are never multipart, whatever their
        // sizes.
        return hashMapFiles.size == 1 && hashMapFiles.iterator().next().value.size >= PART_SIZE
    }

    /**
     * The temp copy is always cleared, but the main-folder copy only when the new download will be
     * written there.
     */
    private fun deleteIfFileExists(mapFiles: HashMap<String, FileModel>
                                   , shouldBeSaved: Boolean) {
        for (mutableEntry in mapFiles.entries) {
            val filePath = mutableEntry.key
            val fileItem = mutableEntry.value

            val checkExistenceTempDirectory = storage.isFileExist("FenbeZoTemp",FileUtils.getFileName(filePath))
            val checkExistenceExternalDirectory = storage.isFileExist("FenbeZo",FileUtils.getFileName(filePath))
            if (checkExistenceTempDirectory) {
                Log.d("test", "eliminato file in cartella temp : ${FileUtils.getFileName(filePath)}")
                storage.deleteFile("FenbeZoTemp",FileUtils.getFileName(filePath))
            }
            if (shouldBeSaved && checkExistenceExternalDirectory) {
                Log.d("test", "eliminato file in cartella principale : ${FileUtils.getFileName(filePath)}")
                storage.deleteFile("FenbeZo",FileUtils.getFileName(filePath))
            }
        }
    }


    /**
     * The subscriber ignores the emitted file and reads hashMapFiles instead, so the finished or
     * failed file must be removed before onNext or it would be fetched again.
     */
    private fun initObservable(mContext: Context,shouldBeSaved: Boolean,shouldBeShow: Boolean) {
        disposable.add(downloadSubj.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<FileModel?> {
                    override fun accept(t: FileModel?) {
                        if (hashMapFiles.iterator().hasNext()) {
                            val filesetItem = hashMapFiles.iterator().next()
                            getLastVersionNew(mContext, filesetItem.value,shouldBeSaved,shouldBeShow)
                        } else {
                            Mlog.d("test", "download completato")
                            Mlog.d("test", "file con errori : ${hashMapFilesGoesIntoError.size}")
                            // The error notification names only the first failed entry, together
                            // with the success and failure counts.
                            if (hashMapFilesGoesIntoError.size > 0) {
                                NotificationsExtensions.sendNotificationError(NotificationManager.TYPE_DOWNLOAD,
                                    this@DownloadManager.isSessionMultipart,
                                    this@DownloadManager.totalNumberOfParts,
                                    hashMapFilesGoesIntoError.iterator().next().value.filename!!,
                                    this@DownloadManager.numberOfFiles - hashMapFilesGoesIntoError.size, hashMapFilesGoesIntoError.size,mContext)
                                // The failed files are handed to the repository after the
                                // notification is sent.
                                FileAndFolderRepository.getInstance().setFilesGoesIntoErrorsDownload(hashMapFilesGoesIntoError)
                            }
                            // Ends the session; after this the subject has no subscriber until
                            // startDownload runs again.
                            resetRepositoryFile()
                        }
                    }

                }))
    }


    /**
     * Marks the session as having errors and removes the failed file so the queue can move on.
     */
    @Synchronized
    private fun manageNetworkErrors(context: Context,file: FileModel,currentFileTotalParts: Int) {
        isErrorOccured = true
        // Example for a single file: block_number 5 and failure while requesting part 3 (partCount
        // 3) subtract 5 - 2 = 3 parts.
        if(numberOfFiles > 1){
            this.remainFiles = this.remainFiles - 1
        }else{
            this.remainParts = this.remainParts - (currentFileTotalParts - (partCount - 1))
        }
        partCount = 1
        // Closing releases the partial file, whose already written bytes stay on disk.
        output?.close()
        output = null
        Toast.makeText(context,"Si è verificato un errore durante il download del file",Toast.LENGTH_SHORT).show()
        NotificationsExtensions.sendNotification(NotificationManager.TYPE_DOWNLOAD,isSessionMultipart,file.filename!!,this.totalNumberOfParts,this.numberOfFiles,remainParts,numberOfFiles - this.remainFiles,isErrorOccured,context)
        deleteHashmapItem(file)
        if(!hashMapFilesGoesIntoError.containsKey(file.filename!!)){
            hashMapFilesGoesIntoError[file.filename!!] = file
        }
        // Handler() binds to the calling thread's looper, here the main thread; the next file
        // starts, or the session ends, 4 seconds later.
        Handler().postDelayed(Runnable {
            downloadSubj.onNext(file)
        }, 4000)
    }

    private fun deleteHashmapItem(file: FileModel) {
        this.hashMapFiles.remove(file.filename)
    }

    /**
     * Asks the server for the file's latest version; on success it stores block_number and
     * last_access_date on the model, and getMultipart later stops at that block_number.
     */
    private fun getLastVersionNew(mContext: Context, fileModel: FileModel,shouldBeSaved: Boolean,shouldBeShow: Boolean) {
        val request = HttpRequest()
        val params =  Params()
        request.method = "downloadLastVersion"
        params.device_id = DeviceRepository.getInstance().getDeviceID()
        params.filename = fileModel.filename
        request.params = params
        disposable.add(NetworkProvider.getInstance().performGetLastVersionNew(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<GetFileResponse> {
                    override fun accept(t: GetFileResponse?) {
                        val result = t!!.getResult()
                        if (result.isSuccess) {

                            Mlog.d(Constants.debugTag, "filename : ${fileModel.filename}")
                            Mlog.d(Constants.debugTag, "size : ${fileModel.size}")
                            Mlog.d(Constants.debugTag, "blocks : ${t!!.getResult()!!.getData()!!.getBlock_number()}")
                            fileModel.block_number = (t!!.getResult()!!.getData()!!.getBlock_number()!!)
                            fileModel.last_access_date = (t!!.getResult()!!.getData()!!.getLast_access_date()!!)

                            NotificationsExtensions.sendNotification(NotificationManager.TYPE_DOWNLOAD,isSessionMultipart,fileModel.filename!!,totalNumberOfParts,numberOfFiles,remainParts,numberOfFiles - remainFiles,isErrorOccured,mContext)

                            // Saved downloads go to FenbeZo, the others to FenbeZoTemp.
                            val directoryStorage = if(shouldBeSaved) "FenbeZo" else "FenbeZoTemp"

                            val file = storage.getFile(directoryStorage,FileUtils.getFileName(fileModel.filename))
                            val path = file.path
                            try {
                                // Opened in append mode so each part is added after the previous
                                // one.
                                output = FileOutputStream(java.io.File(path), true)
                                getMultipart(mContext, fileModel,shouldBeSaved,path,shouldBeShow)
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                                Mlog.d("test","è avvenuto un errore durante la creazione del file in download manager...")
                                manageNetworkErrors(mContext,fileModel,fileModel.block_number)
                            }
                        }else{
                            // On an unsuccessful result the block count is read from the response
                            // data before the file is handed to the error path.
                            manageNetworkErrors(mContext,fileModel,t.getResult()!!.getData()!!.getBlock_number()!!)
                            Mlog.d("test","è avvenuto un errore durante in getLastVersion...")
                        }

                    }
                },Consumer<Throwable> { e ->
                    manageNetworkErrors(mContext,fileModel,fileModel.block_number)
                    Mlog.d("test","è avvenuto un errore durante in getLastVersion...throwable")
                    Toast.makeText(mContext,"Errore durante il download",Toast.LENGTH_LONG).show()
                })
        )
    }


    /**
     * Requests the part at partCount for the file's file_id and version_id. On success the bytes
     * are written and the next part is requested from the callback, until partCount equals
     * block_number. The subscription is not added to disposable, so disposing the composite does
     * not cancel part requests.
     */
    @SuppressLint("CheckResult")
    private fun getMultipart(mContext: Context, file: FileModel,shouldBeSaved: Boolean,filePath: String,shouldBeShow: Boolean) {
        Mlog.d(Constants.debugTag, "multipart : ${partCount}")
        val request = HttpRequest()
        val params =  Params()
        request.method = "downloadPart"
        params.device_id = DeviceRepository.getInstance().getDeviceID()
        params.file_id = file.file_id
        params.version_id = file.version_id
        params.position = partCount
        request.params = params
        Mlog.d("test", "filename: ${file.filename}")
        Mlog.d("test", "total blocks : ${file.block_number}")
        NetworkProvider.getInstance().getMultipartRX(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<ResponseBody> {
                override fun accept(t: ResponseBody) {
                    // the body is a JSON header, a zero byte, then the bytes of the part
                    try {
                        Mlog.d("test","response for part: ${partCount} ")
                        val inputStream = t.byteStream()
                        val responseBytes = IOUtils.toByteArray(inputStream)
                        val rispostaString = IOUtils.toString(responseBytes, "UTF-8")
                        // i ends as the number of decoded characters before the first NUL, which
                        // marks the end of the JSON header.
                        var i = 0
                        //get response to byte number that includes json response
                        for (ch in rispostaString.toCharArray()) {
                            if (Utils.unsignedToBytes(ch.toString().toByteArray()[0]) == 0) break
                            i += 1
                        }
                        // With no NUL found, i is reset to 0 so jsonString is empty; Gson then
                        // returns null for the header.
                        if (i >= rispostaString.length) i = 0
                        val jsonString = rispostaString.substring(0,i)
                        val gson = Gson()
                        if(jsonString.isEmpty()){
                            Toast.makeText(mContext,"E' avvenuto un errore",Toast.LENGTH_LONG).show()
                        }
                        val response: GetMultipartResponse? = gson.fromJson(jsonString, GetMultipartResponse::class.java)
                        if(response != null){
                            val result = response.result
                            if(result.isSuccess){
                                Mlog.d(Constants.debugTag, "success...")
                                // The part starts one byte after the header's encoded length.
                                // Example: a 40-byte header in a body of 2,097,193 bytes gives the
                                // bytes from index 41, 2,097,152 in total.
                                val fileBytes = Arrays.copyOfRange(responseBytes,IOUtils.toByteArray(jsonString).size + 1, responseBytes.size)
                                output!!.write(fileBytes)
                                remainParts -= 1
                                NotificationsExtensions.sendNotification(NotificationManager.TYPE_DOWNLOAD,isSessionMultipart,FileUtils.getFileName(file.filename),totalNumberOfParts,numberOfFiles,remainParts,numberOfFiles - remainFiles,isErrorOccured,mContext)
                                // Completion is judged against the server's block_number, not the
                                // local PART_SIZE estimate.
                                if (partCount == file.block_number) {
                                    // Single-file sessions track progress with remainParts only,
                                    // so remainFiles changes just for multi-file sessions.
                                    if(numberOfFiles > 1){
                                        remainFiles -= 1
                                    }
                                    NotificationsExtensions.sendNotification(NotificationManager.TYPE_DOWNLOAD,isSessionMultipart,FileUtils.getFileName(file.filename),totalNumberOfParts,numberOfFiles,remainParts,numberOfFiles - remainFiles,isErrorOccured,mContext)
                                    partCount = 1
                                    output!!.flush()
                                    // The stream is flushed first so the viewer sees every byte,
                                    // and the file is opened before the stream is closed.
                                    if(shouldBeShow) openFile(mContext,filePath)
                                    output!!.close()
                                    output = null
                                    deleteHashmapItem(file)
                                    // The signal comes after the removal so the subscriber picks
                                    // the next remaining file.
                                    downloadSubj.onNext(file)
                                    return
                                }else{
                                    // Each later part is a new request chain started from this
                                    // callback.
                                    partCount += 1
                                    getMultipart(mContext,file,shouldBeSaved,filePath,shouldBeShow)
                                }
                                return
                            }
                        }
                        Mlog.d(Constants.debugTag,"failure download...: ${response!!.error.message}")
                        Toast.makeText(mContext,"Si è verificato un errore durante il download",Toast.LENGTH_LONG).show()
                        manageNetworkErrors(mContext,file,file.block_number)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Mlog.d(Constants.debugTag, "failure download..." + e.message)
                        Toast.makeText(mContext,"Si è verificato un errore durante il download",Toast.LENGTH_LONG).show()
                        manageNetworkErrors(mContext,file,file.block_number)
                    } finally {
                        // Runs on every path, including the early returns, so the response body is
                        // always released.
                        t.close()
                    }

                }
            },object : Consumer<Throwable> {
               override fun accept(t: Throwable) {
                    Mlog.d(Constants.debugTag,"failure download..." + t.message)
                   Toast.makeText(mContext,"Si è verificato un errore durante il download",Toast.LENGTH_LONG).show()
                   manageNetworkErrors(mContext,file,file.block_number)
               }
            })
    }

    fun openFile(mContext: Context,filePath: String){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(mContext, "Si è verificato un errore durante l' apertura del file", Toast.LENGTH_LONG).show()
            }
        }
        val file = java.io.File(filePath)
        val intent = Intent(Intent.ACTION_VIEW)
        // A file with no extension has no derivable MIME type, so it is rejected before any intent
        // is built.
        if(!TextUtils.isEmpty(FileUtils.getExtension(file.name))){
            /**
             * Cria chooser per consentire di scegliere l'app con la quale aprire il file
             */
            try{
                val uri = Uri.fromFile(file)
                val type = getMimeType(mContext, uri)
                if (type != null) {
                    intent.setDataAndType(Uri.fromFile(file), type)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    val openFileIntent = Intent.createChooser(intent, "Apri file")
                    // NEW_TASK is required because the context is not necessarily an Activity.
                    openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mContext.startActivity(openFileIntent)
                }else{
                    Toast.makeText(mContext,"Non è possibile aprire il file", Toast.LENGTH_SHORT).show()
                }
            }catch (e: NullPointerException){
                Toast.makeText(mContext,"Impossibile determinare la tipologia di file", Toast.LENGTH_LONG).show()
            }

        }else{
            Toast.makeText(mContext,"File con estensione mancante", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Content Uris get their type from the content resolver. File Uris use MimeTypeMap's extension
     * and fall back to FileUtils.getExtension when that is empty, for example for names with
     * spaces.
     */
    private fun getMimeType(context: Context, uri: Uri): String? {
        return if (uri.scheme == "content") {
            // The Uri is a content
            context.contentResolver.getType(uri)
        } else {
            // The Uri is a file
            val extension: String? = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            // Check if the extension is an empty string
            val finalextension: String?
            finalextension = if (TextUtils.isEmpty(extension)) {
                FileUtils.getExtension(uri.toString())
            } else {
                extension
            }
            // The extension is lowercased because MimeTypeMap stores lowercase extensions.
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(finalextension!!.toLowerCase())
        }
    }


    /**
     * Clears the repository's selection, zeroes the part totals and disposes the subject and
     * version-request subscriptions, ending the session.
     */
    private fun resetRepositoryFile() {
        FileAndFolderRepository.getInstance().setSelectedFilesDownload(HashMap<String, FileModel>())  //init holder of selected file
        totalNumberOfParts = 0
        remainParts = -1
        disposable.dispose()
    }


}
