/*
 * Opens the tapped file through the fragment, except while action mode is visible, when the tap
 * does nothing here.
 */
package it.fenbezo.adapters

import android.view.View

class FileAndFolderClickListener(val holder: FileAndFolderAdapter.VH, val item: FileAndFolderAdapter.FileWithFolder) : View.OnClickListener {
  override fun onClick(view: View?) {
    if (!holder.adapter.fragment.isActionModeVisible())
      holder.adapter.fragment.getFile(item.file, false)
  }
}
