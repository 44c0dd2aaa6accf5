package it.fenbezo.model

import java.io.File

/**
 * Un file caricato da locale possiede un path che corrisponde ad un oggetto di tipo file
 * si ha poi un controllo che indica se al suo interno il file ha una cartella
 */
data class FileUploadModel (
    /** se è un file prende il path come file **/
    var file: File? = null,
    /** controllo per la directory **/
    var hasDirectory: Boolean = false
)
