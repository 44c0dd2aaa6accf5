/*
 * Turns an image search result into a Files record, so image entries can go through code that
 * expects folder files.
 */
package it.fenbezo.utiles

import it.fenbezo.model.http.response.getFolderInfo.Files
import it.fenbezo.model.http.response.getSearchImagePage.Image

open class ConvertObjects {

    companion object {
        /**
         * Builds a new Files on each call and copies fields from the Image; the Image itself is
         * left unchanged.
         */
        fun createFileModelFromImages(image: Image): Files {
            val file = Files()
            file.file_id = image.file_id
            file.filename = image.filename
            file.size = image.size
            file.creation_date = image.creation_date
            file.modify_date = image.creation_date
            file.version_id = image.version_id
            file.upload_date = image.upload_date
            return file
        }
    }
}
