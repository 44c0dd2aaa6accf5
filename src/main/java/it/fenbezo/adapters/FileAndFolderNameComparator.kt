/*
 * Orders rows by their display name, which comes from the file's filename or, when the file is
 * null, from the folder's path. Items must be FileWithFolder for the casts to work.
 */
package it.fenbezo.adapters

import it.fenbezo.utiles.FileUtils

class FileAndFolderNameComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int = compareValues(getFileName(o1 as FileAndFolderAdapter.FileWithFolder), getFileName(o2 as FileAndFolderAdapter.FileWithFolder))

  fun getFileName(item: FileAndFolderAdapter.FileWithFolder): String {
    var name = ""
    if (item.file != null)
      name = FileUtils.getFileName(item.file!!.filename)
    else
      name = FileUtils.getFileName(item.folder!!.path)
    return name
  }
}
