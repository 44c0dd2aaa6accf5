/*
 * On long press, resets the selection to only this file: it clears the adapter's shared list,
 * opens the fragment's action menu, unchecks every row, marks and adds this file, then redraws
 * everything.
 */
package it.fenbezo.adapters

import android.view.View

class FileAndFolderLongClickListener(val holder: FileAndFolderAdapter.VH, val position: Int, val item: FileAndFolderAdapter.FileWithFolder) : View.OnLongClickListener{
  override fun onLongClick(v: View?): Boolean {
    holder.adapter.filesSelected.clear()
    holder.adapter.fragment.setActionModeMenu(position)
    holder.adapter.setRemoveCheckedAll()
    item.file!!.selected = true
    holder.adapter.filesSelected.add(item.file!!)
    holder.adapter.fragment.setSelectedFiles(holder.adapter.filesSelected)
    holder.adapter.notifyDataSetChanged()
    // Returning true consumes the long press, so no ordinary click follows it.
    return true
  }
}
