/*
 * Uploads a map of local files to a server in fixed-size parts and reports progress through
 * notifications. startUpload resets the session state, counts the parts of every file and starts
 * the first file with initiateMultipartUpload. When that call succeeds, uploadPartNew sends the
 * parts one after another, each response triggering the next read and request, and
 * completeMultipartUpload closes the file with a Volley request. Each finished or failed file is
 * removed from hashMapFiles and emitted on uploadedSubj, which an UploadFileConsumer observes. The
 * counters, the file maps and the CompositeDisposable are shared by these callbacks, which run on
 * the main thread.
 */
package it.fenbezo.managers

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import it.fenbezo.ApplicationController
import it.fenbezo.commons.ConstantsErrors
import it.fenbezo.extensions.NotificationsExtensions
import it.fenbezo.model.FileUploadModel
import it.fenbezo.model.http.request.HttpRequest
import it.fenbezo.model.http.request.Params
import it.fenbezo.model.http.response.getFile.GetFileResponse
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse
import it.fenbezo.model.http.response.uploadPart.GetUploadPartResponse
import it.fenbezo.repository.DeviceRepository
import it.fenbezo.repository.FileAndFolderRepository
import it.fenbezo.repository.LoginRepository
import it.fenbezo.services.HttpServiceManager
import it.fenbezo.services.HttpServices
import it.fenbezo.services.NetworkProvider
import it.fenbezo.utiles.Mlog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Date


import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class UploadManager {

    /**
     * Holds every Rx subscription of the current session; initVariables creates a new one and
     * resetRepositoryFile disposes it.
     */
    private lateinit var disposable: CompositeDisposable
    private var isBackup = false
    private var isErrorOccured = false
    /**
     * True only when the session has exactly one file of at least PART_SIZE bytes; every progress
     * notification receives it.
     */
    internal var isSessionMultipart = false
    /**
     * Sum of the parts of all files in the session, used as the denominator of the notification
     * progress.
     */
    internal var totalNumberOfParts = 0
    /**
     * 2,097,152 bytes (2 MiB), the size of every part except the last part of a file.
     */
    private val PART_SIZE = 2097152
    private var mContext: Context
    private var totalBlockNumbers = -1
    private var TEST = ""
    /**
     * Starts at the number of files and is decremented only by completeMultipartUpload, and only
     * when the session has more than one file.
     */
    private var remainFiles = -1
    internal var numberOfFiles = -1
    /**
     * Decremented once for each accepted part and once for each failed file, so after a failure it
     * no longer matches the parts actually sent.
     */
    private var remainParts = -1
    private var errorManager: ErrorManager
    private var mService : HttpServices
    internal var username : String?
    internal var password : String?
    private lateinit var currentPath: String

    /**
     * Files still waiting or in progress; after startUpload this is the caller's own map, so
     * removals here also change that map.
     */
    internal var hashMapFiles = HashMap<String, FileUploadModel>()
    /**
     * Failed files keyed by file name; a second failing file with the same name is not added.
     */
    internal var hashMapFilesGoesIntoError = HashMap<String, FileUploadModel>()
    /**
     * A BehaviorSubject, so a new subscriber first receives the most recently emitted file.
     */
    private var uploadedSubj: BehaviorSubject<File> = BehaviorSubject.create()

    /**
     * Credentials are read once at construction; uploadPartNew uses these copies for every part.
     */
    init {
        mContext = ApplicationController.getInstance().context
        username = LoginRepository.getInstance().usernameAuth
        password = LoginRepository.getInstance().passwordAuth
        errorManager= ErrorManager(ApplicationController.getInstance().context)
        mService = HttpServiceManager.getHttpService(ApplicationController.getInstance().context)
    }

    /**
     * The map must hold at least one file, because initObservable takes its first entry to start
     * the upload.
     */
    fun startUpload(mContext : Context,mapFiles : HashMap<String,FileUploadModel>, isBackup : Boolean) {
        // Must run first: it creates the disposable and clears the maps that the following lines
        // fill and read.
        initVariables()
        this.isBackup=isBackup
        remainFiles = mapFiles.size
        numberOfFiles = mapFiles.size
        hashMapFiles = mapFiles

        // Computed after hashMapFiles is assigned, since it iterates that map.
        totalNumberOfParts = calculateTotalPartsOfEntireFilesets()
        remainParts = totalNumberOfParts
        isSessionMultipart = isSessionIsMultipart()
        // Runs last because it starts network traffic, which reads the counters set above.
        initObservable(mContext)
        Mlog.d("test","hashmapfiles size : "+hashMapFiles.size)
        Mlog.d("test","parti totali : "+totalNumberOfParts)
    }

    private fun initVariables() {
        disposable = CompositeDisposable()
        currentPath = FileAndFolderRepository.getInstance().getCurrentPath()
        hashMapFilesGoesIntoError=HashMap()
        hashMapFiles=HashMap()
        uploadedSubj = BehaviorSubject.create()
        isErrorOccured = false
    }

    /**
     * Files shorter than PART_SIZE count as one part, so a zero-length file also counts as one,
     * while initiateMultipartUpload computes zero parts for it. Example: 5,000,000 bytes gives
     * 5,000,000 / 2,097,152 = 2 whole parts plus a remainder of 805,696, so 3 parts.
     */
    private fun calculateTotalPartsOfEntireFilesets() : Int {
        var totalParts = 0
        // Iterates over a copy of the values rather than the map itself.
        val clonedMap = ArrayList(hashMapFiles.values)

        for(file in clonedMap){
            var currentFileTotalParts : Int
            if(file.file!!.length() < PART_SIZE){
                currentFileTotalParts = 1
            }
            else {
                currentFileTotalParts = (file.file!!.length() / PART_SIZE).toInt()

                if ((file.file!!.length() % PART_SIZE) > 0) {
                    currentFileTotalParts++
                }
            }
            totalParts += currentFileTotalParts
        }
        return totalParts
    }

    /**
     * A session with two or more files is never multipart, even if each file is larger than
     * PART_SIZE.
     */
    private fun isSessionIsMultipart() : Boolean {
        if(hashMapFiles.size == 1){
            val file = hashMapFiles.entries.iterator().next().value.file
            if (file!!.length()>=PART_SIZE) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the remote name of a file that sits inside a selected folder. Example: currentPath
     * "/docs/" becomes "/docs", and "/storage/emulated/0/Pictures/a.jpg" with external storage at
     * "/storage/emulated/0" becomes "/Pictures/a.jpg", giving "/docs/Pictures/a.jpg".
     */
    private fun getFileNameAndPathToUpload(fileUploadModel: FileUploadModel): String {
        var fileNameAndPath = ""
        val completePath = currentPath.substring(0,currentPath.length-1)
        // The Kotlin literal is a backslash followed by a slash; every such pair is removed.
        val path = completePath.replace("\\/","")
        val directoryPath = fileUploadModel.file!!.path
        val sdDir = Environment.getExternalStorageDirectory()
        // String.replace removes every occurrence of the storage path, not only a leading one.
        val finalPath = directoryPath.replace(sdDir.path!!,"")
        Mlog.d("test",finalPath)
        fileNameAndPath = path+finalPath
        Mlog.d("test","filename"+fileNameAndPath)
        return fileNameAndPath
    }

    /**
     * Opens a server-side upload for one file and, on success, sends its first part; on
     * FILE_ALREADY_EXISTS it switches to retryAlreadyExistFile, and on any other failure the file
     * goes to manageNetworkErrors.
     */
    internal fun initiateMultipartUpload(mContext: Context,  fileUploadModel: FileUploadModel) {

        val file = fileUploadModel.file!!
        var fileNameAndPath = ""
        Mlog.d("test","currentPath : "+currentPath)
        Mlog.d("test","initateMultipart for file : "+file.name)

        fileNameAndPath =
        if(fileUploadModel.hasDirectory){
            getFileNameAndPathToUpload(fileUploadModel)
        }
        else{
            currentPath + file.name
        }
        // Example: 5,000,000 bytes gives totalBlockUpload 2, remainPart 805,696 and totalParts 3;
        // for exactly 4,194,304 bytes remainPart is 0 and totalParts 2.
        val totalBlockUpload=(file.length()/PART_SIZE).toInt()
        val remainPart = (file.length().toInt() % PART_SIZE)

        val totalParts: Int
        if ((file.length() % PART_SIZE) > 0) {
            totalParts = totalBlockUpload+1
        }
        else{
            totalParts=totalBlockUpload
        }

        val request = HttpRequest()
        request.method = "initiateMultipartUpload"
        val params = Params()
        params.device_id = DeviceRepository.getInstance().deviceID
        params.filename = fileNameAndPath
        params.size = file.length()
        // The creation, modification and access dates all come from the file's last-modified time.
        params.creation_date = DateTimeManager.getDate(Date(file.lastModified()))
        params.modify_date = DateTimeManager.getDate(Date(file.lastModified()))
        params.last_access_date=DateTimeManager.getDate(Date(file.lastModified()))
        params.block_number = totalParts
        request.params = params

        disposable.add(NetworkProvider.getInstance().performInitiateMultipartUploadRX(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<InitiateMultipartUploadResponse>{
                    override fun accept(response: InitiateMultipartUploadResponse?) {

                        if (response!!.result.success) {
                            // A single-file session also gets an indeterminate notification
                            // besides the progress one.
                            if(numberOfFiles ==1){
                                NotificationsExtensions.sendIndeterminateNotification(mContext)
                            }

                            // When no files remain, the upload is opened on the server but no part
                            // is sent.
                            if (remainFiles > 0) {
                                Mlog.d("test", "total parts: " + totalParts)

                                NotificationsExtensions.sendNotification(NotificationManager.TYPE_UPLOAD, isSessionMultipart, file.name, totalNumberOfParts
                                        , numberOfFiles, remainParts, (numberOfFiles - remainFiles)
                                        , isErrorOccured, mContext)

                                // The first part always starts at offset 0 with a full PART_SIZE
                                // buffer; readFileChunkNew trims it to the bytes actually read.
                                uploadPartNew(readFileChunkNew(file, 0, PART_SIZE.toLong()),
                                        1, totalParts, response.result.data.version_id.toString(),
                                        fileUploadModel, 0, PART_SIZE.toLong(), remainPart)
                            }
                        }
                        else{
                            if(response.error.code == ConstantsErrors.FILE_ALREADY_EXISTS){
                                Log.d("test","initiate multipart error file already exists....")
                                retryAlreadyExistFile(fileUploadModel)
                            }
                            else {
                                errorManager.doErrorAction(response.error.code)
                                Mlog.d("test", response.error.message)
                                manageNetworkErrors(mContext, fileUploadModel, totalParts)
                            }
                        }
                    }

                } , object : Consumer<Throwable>{
                    override fun accept(e: Throwable?) {
                        Mlog.d("test","error in initMultipart")
                        Mlog.d("test",e!!.message)

                            manageNetworkErrors(mContext, fileUploadModel, totalParts)
                        }
                    })
            )
    }

    /**
     * Sends part number position (counted from 1) of one file, then from its success callback
     * reads and sends the next part, or calls completeMultipartUpload after part totalParts; index
     * is the byte offset of the part just sent.
     */
    private fun uploadPartNew(fileBytes: ByteArray?, position: Int, totalParts: Int
                         ,versionId:String?,fileUploadModel: FileUploadModel,index : Long, chunkSize : Long,remainPart: Int) {
        val file = fileUploadModel.file
        Mlog.d("test", "processing: " + file!!.absolutePath)
        Mlog.d("test", "part:"+position+"of "+totalParts)
        Mlog.d("test", "part: " + (totalNumberOfParts -remainParts) + "of " + totalNumberOfParts)

        // A null or empty version id is sent as 0.
        val versionIdFine = if (versionId != null && !versionId.equals("", true)) Integer.valueOf(versionId) else 0

        val request = HttpRequest()
        val params = Params()
        request.method = "uploadPart"
        params.device_id = DeviceRepository.getInstance().deviceID
        params.version_id = versionIdFine
        params.position=position
        request.params = params

        // Combined username:password string passed as the first argument of uploadPart.
        val accessEncoding = "$username:$password"

        // JSON request, a NUL separator, then the raw chunk bytes
        val body = request.toString()+'\u0000'

        // UTF-8 bytes of the header followed directly by the chunk; fileBytes must not be null.
        val bodyBytes = body.toByteArray(Charsets.UTF_8) + fileBytes!!

        val requestBodyBytes = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , bodyBytes)

        // The call is subscribed on the computation scheduler, while the callbacks below run on
        // the main thread.
        disposable.add(mService.uploadPart(accessEncoding,requestBodyBytes)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<GetUploadPartResponse>{
                    override fun accept(response: GetUploadPartResponse?) {
                        val result = response!!.result
                        // A BLOCK_INSERT_ERROR response is handled like a success, so the sequence
                        // moves on to the next part.
                        if (result.isSuccess || response.error.code == ConstantsErrors.BLOCK_INSERT_ERROR) {
                            Mlog.d("test", "part:" + position)
                            Mlog.d("test", "currentProgressParts : " + (totalNumberOfParts - remainParts))
                            Mlog.d("test", "success...")
                            --remainParts
                            NotificationsExtensions.sendNotification(NotificationManager.TYPE_UPLOAD, isSessionMultipart, file.name, totalNumberOfParts
                                    , numberOfFiles, remainParts, (numberOfFiles - remainFiles)
                                    , isErrorOccured, mContext)
                            try {

                                // Example for 5,000,000 bytes: part 1 at offset 0, part 2 at
                                // 2,097,152, part 3 at 4,194,304, where reading stops at 805,696
                                // bytes; after part 3 equals totalParts the file is completed.
                                if (position < totalParts) {


                                    if (index + PART_SIZE < file.length()) {
                                        val newChunk = readFileChunkNew(file, index + PART_SIZE, chunkSize)
                                        uploadPartNew(newChunk, position + 1, totalParts, versionId, fileUploadModel, index + PART_SIZE, chunkSize, remainPart)
                                    } else {
                                        val newChunk = readFileChunkNew(file, index, remainPart.toLong())
                                        uploadPartNew(newChunk, position + 1, totalParts, versionId, fileUploadModel, index, chunkSize, remainPart)
                                    }

                                } else {
                                    // Runs only after the response for the last part, so the
                                    // server has received every part before completion.
                                    completeMultipartUpload(fileUploadModel, versionId,totalParts)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                Mlog.d("test", "ioException...")
                                manageNetworkErrors(mContext, fileUploadModel, totalParts)
                            }
                        } else {
                            Mlog.d("test", "error uploadPart..." + response.error.message)
                            errorManager.doErrorAction(response.error.code)
                            manageNetworkErrors(mContext, fileUploadModel, totalParts)
                        }

                    }

                },  object  :Consumer<Throwable>{
                    override fun accept(e: Throwable?) {
                        Mlog.d("test", "error uploadPart...throwable" + e!!.message)
                        manageNetworkErrors(mContext, fileUploadModel, totalParts)
                    }

                }))



    }

    /**
     * Closes a file's upload with a POST through Volley; on success it removes the file from
     * hashMapFiles and emits it on uploadedSubj, otherwise the file goes to manageNetworkErrors.
     */
    private fun completeMultipartUpload(fileUploadModel: FileUploadModel, versionId: String?,currentFileTotalParts : Int) {
        val file = fileUploadModel.file!!
        val request = CompleteMultipartUploadRequest(this, versionId!!, file, fileUploadModel, currentFileTotalParts, Request.Method.POST, PreferencesManager.getBaseUrlGlobal(mContext),
                Response.Listener<String> {
                    response ->
                    try{

                    val jsonObject = JSONObject(response)
                    // A body that is not JSON or lacks result.success throws and ends in the catch
                    // below.
                    if (jsonObject.getJSONObject("result").getBoolean("success")) {
                        Mlog.d("test", "done multipart file..")

                        // With a single file remainFiles stays at 1, so the completed-files figure
                        // in notifications stays 0.
                        if (numberOfFiles > 1) {
                            remainFiles--
                        }
                        NotificationsExtensions.sendNotification(NotificationManager.TYPE_UPLOAD, isSessionMultipart, file.name, totalNumberOfParts, numberOfFiles, remainParts, numberOfFiles - remainFiles, isErrorOccured, mContext)
                        // The file leaves hashMapFiles before it is emitted, so subscribers see it
                        // already removed from the pending map.
                        deleteHashmapItem(file)
                        uploadedSubj.onNext(file)
                        if (remainFiles == 0) {
                            Mlog.d("test", "Upload completato")
                        }
                    } else {
                        manageNetworkErrors(mContext, fileUploadModel,currentFileTotalParts)
                    }
                    }
                    catch (e : Exception){
                        manageNetworkErrors(mContext, fileUploadModel,currentFileTotalParts)
                    }
                },
                Response.ErrorListener {
                    Mlog.d("test", "error complete multipart")
                    // Logging is wrapped so that a failure while logging the message cannot skip
                    // the error handling below.
                    try{ Mlog.d("test", it.message)}
                    catch (e:Exception){
                        Mlog.d("test","error is null")
                    }

                    manageNetworkErrors(mContext, fileUploadModel,currentFileTotalParts)
                })

        // 5-second initial timeout with one retry and Volley's default backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        ApplicationController.getInstance().addToRequestQueue(request)
    }




    /**
     * Returns the subject itself, which receives both completed files and, 4 seconds later, failed
     * ones.
     */
    fun getObservableUpload() : BehaviorSubject<File> {
        return uploadedSubj
    }

    /**
     * Subscribes the consumer before the first upload starts, so no emission is missed.
     */
    private fun initObservable(mContext : Context) {

        disposable.add (uploadedSubj
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadFileConsumer(this, mContext)))



        // HashMap iteration order is unspecified, so the first file uploaded is not necessarily
        // the first one the caller added.
        val fileRandom = hashMapFiles.entries.iterator().next().value

        initiateMultipartUpload(mContext,fileRandom)
    }

    /**
     * Used when the server already holds a file with this name: asks for its last version and
     * uploads all parts against the returned version_id instead of opening a new upload.
     */
    private fun retryAlreadyExistFile(fileUploadModel: FileUploadModel){
        Log.d("test","last version init")
        val file = fileUploadModel.file
        var fileNameAndPath = ""
        fileNameAndPath =
        if(fileUploadModel.hasDirectory){
            getFileNameAndPathToUpload(fileUploadModel)
        }
        else{
            currentPath+file!!.name
        }

        val totalBlockUpload=(file!!.length()/PART_SIZE).toInt()
        val remainPart = (file.length().toInt() % PART_SIZE)

        val totalParts: Int
        if ((file.length() % PART_SIZE) > 0) {
            totalParts = totalBlockUpload+1
        }
        else{
            totalParts = totalBlockUpload
        }

        val request = HttpRequest()
        val params = Params()
        request.method = "downloadLastVersion"
        params.device_id = DeviceRepository.getInstance().deviceID
        params.filename = fileNameAndPath
        request.params = params

        // subscribeOn still places the subscription on the io scheduler even though it follows
        // observeOn; callbacks run on the main thread.
        disposable.add(NetworkProvider.getInstance().performGetLastVersionNew(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object: Consumer<GetFileResponse>{
                    override fun accept(response: GetFileResponse?) {

                        // A failed lookup marks the whole file as failed; it is not retried again.
                        if (!response!!.result.isSuccess) {
                            manageNetworkErrors(mContext, fileUploadModel, totalParts)
                        }
                        else if (remainFiles > 0) {
                            Mlog.d("test", "total parts: " + totalParts)

                            NotificationsExtensions.sendNotification(NotificationManager.TYPE_UPLOAD, isSessionMultipart, file.name, totalNumberOfParts
                                    , numberOfFiles, remainParts, (numberOfFiles - remainFiles)
                                    , isErrorOccured, mContext)

                            uploadPartNew(readFileChunkNew(file, 0, PART_SIZE.toLong()),
                                    1, totalParts,
                                    response.result.data.version_id.toString(),
                                    fileUploadModel, 0, PART_SIZE.toLong(), remainPart)

                        }
                    }
                }, Consumer<Throwable> { e ->
                    Mlog.d("test", e.message)
                    manageNetworkErrors(mContext, fileUploadModel, totalParts)
                })
        )
    }

    /**
     * Marks a file as failed and moves on: records the error, updates the notification, moves the
     * file from hashMapFiles to the error map and emits it after a delay.
     */
    @Synchronized
    private fun manageNetworkErrors(context: Context, fileUploadModel: FileUploadModel,currentFileTotalParts: Int) {
        isErrorOccured = true
        val file = fileUploadModel.file!!
        // Only one part is subtracted, whatever number of parts the file still had.
        --remainParts
        // Backup uploads fail silently; other uploads show a short toast.
        if (!isBackup) {

            Toast.makeText(context, "Si è verificato un errore durante l' upload del file",Toast.LENGTH_SHORT).show()
        }
        // The first condition holds whenever remainParts has not grown past the total, which is
        // the case after the decrement above.
        if (remainParts<=totalNumberOfParts || (numberOfFiles - remainFiles)>0 )
            NotificationsExtensions.sendNotification(NotificationManager.TYPE_UPLOAD, isSessionMultipart, file.name, totalNumberOfParts
                    ,numberOfFiles,remainParts,(numberOfFiles-remainFiles),isErrorOccured, mContext)

        deleteHashmapItem(file)
        if(!hashMapFilesGoesIntoError.containsKey(file.name)){
            hashMapFilesGoesIntoError.put(file.name,fileUploadModel)
        }


        // Handler() binds to the calling thread's looper, which here is the main thread because
        // every caller runs in a main-thread callback.
        Handler().postDelayed({ uploadedSubj.onNext(file)},4*1000L)

    }

    /**
     * Removes every entry whose File equals the given one; File equality compares abstract paths.
     */
    private fun deleteHashmapItem(file : File){
        hashMapFiles.values.removeAll { it.file == file }
    }


    /**
     * Reads at most chunkSize bytes from offset index with a single read call and returns only the
     * bytes read; at or past the end of the file it returns an empty array.
     */
    @Throws(IOException::class)
    private fun readFileChunkNew(file: File, index: Long, chunkSize: Long): ByteArray? {
        val raf = RandomAccessFile(file, "r")
        try {
            raf.seek(index)

            val bos = ByteArrayOutputStream()

            // chunkSize is converted to Int, so the buffer is PART_SIZE bytes for full parts and
            // remainPart bytes for the tail.
            val bytes = ByteArray(chunkSize.toInt())

            val result = raf.read(bytes)
            return if (result != -1) {
                bos.write(bytes, 0, result)
                bos.toByteArray()
            } else {
                ByteArray(0)
            }
        } finally {
            // Closing in finally releases the file even when seek or read throws.
            raf.close()
        }
    }

    /**
     * Ends a session: clears the repository's selected files, resets the counters and cancels
     * every pending subscription.
     */
    internal fun resetRepositoryFile() {
        FileAndFolderRepository.getInstance().setSelectedFilesUpload(HashMap())
        totalNumberOfParts = 0
        remainParts = -1
        // A disposed CompositeDisposable disposes anything added later, so a new session needs
        // startUpload, which creates a fresh one.
        disposable.dispose()
        isSessionMultipart = false
    }

    fun getErrorFiles() : HashMap<String,FileUploadModel>{
        return hashMapFilesGoesIntoError
    }

    /**
     * Sends a local broadcast with the action INTENT_FILTER_ENDING_UPLOAD and the extra
     * STATUS_UPLOAD_ENDING set to true.
     */
    fun sendBroadcastFinishUpload(mContext: Context){
        val intent = Intent(INTENT_FILTER_ENDING_UPLOAD)
        intent.putExtra(STATUS_UPLOAD_ENDING, true)
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
    }

    companion object {

        val INTENT_FILTER_ENDING_UPLOAD = "intent_filter_ending_upload"
        val STATUS_UPLOAD_ENDING = "status_ending_upload"

    }
}
