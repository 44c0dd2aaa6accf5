package it.fenbezo.repository

import it.fenbezo.model.FileModel
import it.fenbezo.model.FileUploadModel

class FileAndFolderRepository {

    companion object {

        var ACTION_MOVE = 0
        var ACTION_COPY = 1
        var ACTION_RESET = -1

        private var sharedInstance: FileAndFolderRepository? = null

        fun getInstance(): FileAndFolderRepository {
            if (sharedInstance == null)
                sharedInstance = FileAndFolderRepository()

            return sharedInstance!!
        }
    }

    /** Hash mappa che rappresenta i file selezionati dall'utente per il caricamento **/
    private var hashMapFilesUpload = HashMap<String, FileUploadModel>()
    /** Hash mappa che rappresenta i file selezionati dall'utente per il download **/
    private var hashMapFilesDownload = HashMap<String, FileModel>()
    /** Lista di oggetti che rappresenta i file selezionati dall'utente per copiarli, eliminarli o spostarli **/
    private var filesCopyDeleteMove: ArrayList<Any> = ArrayList<Any>()

    fun getSelectedFilesUpload(): HashMap<String, FileUploadModel> {
        return hashMapFilesUpload
    }

    fun setSelectedFilesUpload(hashMapFilesSelected: HashMap<String, FileUploadModel>?) {
        hashMapFilesUpload = hashMapFilesSelected!!
    }

    fun getSelectedFilesDownalod(): HashMap<String, FileModel> {
        return hashMapFilesDownload
    }

    fun setSelectedFilesDownload(hashMapFilesSelected: HashMap<String, FileModel>?) {
        hashMapFilesDownload = hashMapFilesSelected!!
    }

    /** Permette di leggere e impostare i file da copiare, eliminare o spostare **/
    var selectedFilesCopyDeleteMove: List<Any>
        get() = filesCopyDeleteMove
        set(filesCopyMove) {
            this.filesCopyDeleteMove = ArrayList(filesCopyMove)
        }

    var actionType = -1

    /** stringa rappesenta il percorso attuale **/
    private var currentPath = "/"

    fun setCurrentPath(path: String) {
        currentPath = path
    }

    fun getCurrentPath(): String {
        return currentPath
    }

    /** rappresenta il dispositivo che esegue l'azione copy **/
    private var deviceActionCopy = -1

    fun getDeviceActionCopyPaste(): Int {
        return deviceActionCopy
    }

    fun setDeviceActionCopyMove(deviceID: Int) {
        deviceActionCopy = deviceID
    }

    /** Hash mappa che rappresenta i file che hanno riscontrato un errore nel caricamento **/
    private var hashmapGoesIntoError = HashMap<String, FileUploadModel>()
    /** Hash mappa che rappresenta i file che hanno riscontrato un errore nel download **/
    private var hashmapGoesIntoErrorDownload = HashMap<String, FileModel>()

    fun setFilesGoesIntoErrors(hashmap: HashMap<String, FileUploadModel>) {
        hashmapGoesIntoError = hashmap
    }

    fun getFilesGoesIntoError(): HashMap<String, FileUploadModel> {
        return hashmapGoesIntoError
    }

    fun setFilesGoesIntoErrorsDownload(hashmap: HashMap<String, FileModel>) {
        hashmapGoesIntoErrorDownload = hashmap
    }

    fun getFilesGoesIntoErrorDownload(): HashMap<String, FileModel> {
        return hashmapGoesIntoErrorDownload
    }

}
