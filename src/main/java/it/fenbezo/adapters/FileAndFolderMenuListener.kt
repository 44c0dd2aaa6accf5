/*
 * Opens the fragment's overlay menu dialog for this row's file when the row's menu control is
 * tapped.
 */
package it.fenbezo.adapters

import android.view.View

class FileAndFolderMenuListener(val holder: FileAndFolderAdapter.VH,val item: FileAndFolderAdapter.FileWithFolder) : View.OnClickListener{
  override fun onClick(view: View?) {
    holder.adapter.fragment.showDialogMenuOverlay(item.file)
  }
}
