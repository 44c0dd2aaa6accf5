/*
 * Keeps the adapter's selection in step with a row's checkbox. Any tap first calls the fragment's
 * deselectActionCheckBox, then copies the box state onto the file. A checked box adds the file to
 * the shared list and passes that list to the fragment. An unchecked box removes the file by its
 * id. The whole list is then redrawn.
 */
package it.fenbezo.adapters

import android.view.View
import android.widget.CheckBox

import it.fenbezo.R

class FileAndFolderCheckListener(val holder: FileAndFolderAdapter.VH,val item: FileAndFolderAdapter.FileWithFolder) : View.OnClickListener{
  override fun onClick(view: View?) {
    holder.adapter.fragment.deselectActionCheckBox()
      this.item.file!!.selected = holder.itemView.findViewById<CheckBox>(R.id.check_sel).isChecked
      if (holder.itemView.findViewById<CheckBox>(R.id.check_sel).isChecked) {
        holder.adapter.filesSelected.add(this.item.file!!)
        holder.adapter.fragment.setSelectedFiles(holder.adapter.filesSelected)
      } else {
        holder.adapter.removeUncheckedFile(this.item.file!!.file_id)
      }
    holder.adapter.notifyDataSetChanged()
  }
}
