/*
 * Narrows a folder's file list into a new list and leaves the input list unchanged.
 */
package it.fenbezo.utiles

import android.text.TextUtils

import it.fenbezo.model.http.response.getFolderInfo.Files

import java.util.ArrayList

class FilterUtils {

    companion object {
        fun filterArray(list: List<Files>): List<Files> {
            var filesFiltered =
                ArrayList<Files>()
            // keep only files that have not been moved to the trash
            for (file in list) {
                // TextUtils.isEmpty is true for null and for an empty string, so a file with
                // either trash_date is kept, in input order.
                if (TextUtils.isEmpty(file.trash_date))
                    filesFiltered.add(file)
            }
            Mlog.d("test", "files size : " + filesFiltered.size)
            return filesFiltered
        }
    }
}
