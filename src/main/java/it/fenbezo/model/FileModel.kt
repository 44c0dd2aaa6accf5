package it.fenbezo.model

/** un file è caratterizzato da alcune proprietà **/
data class FileModel(
    /** id file **/
    var file_id: Int = -1,
    /** id versione **/
    var version_id: Int = -1,
    /** nome file **/
    var filename: String? = null,
    /** dimensione in byte **/
    var size: Int = -1,
    /** data di creazione **/
    var creation_date: String? = "",
    /** data di modifica **/
    var modify_date: String? = "",
    /** data dell'ultimo accesso **/
    var last_access_date: String? = "",
    /** data di salvataggio del file **/
    var upload_date: String? = "",
    /** data in cui è stato messo nel cestino **/
    var trash_date: String? = "",
    /** id del blocco **/
    var block_number: Int = -1,
    /** controllo per il completamento del caricamento **/
    var complete: Boolean = false,
    /** id del dispositivo da cui è stato scaricato il file **/
    var recentFileDeviceID: Int = -1
)
