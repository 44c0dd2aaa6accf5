/*
 * Lists downloads that failed, showing each FileModel's display name in an item_reload_file row.
 * updateData keeps the caller's own list object rather than a copy, so later changes the caller
 * makes to that list appear after the next notify.
 */
package it.fenbezo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import it.fenbezo.R
import it.fenbezo.model.FileModel
import it.fenbezo.utiles.FileUtils

class ReloadFileErrorAdapterDownload : RecyclerView.Adapter<ReloadFileErrorAdapterDownload.VH>() {
  /**
   * Starts empty, so getItemCount is zero before the first updateData.
   */
  private var mData: ArrayList<FileModel> = arrayListOf()

  fun updateData(list: ArrayList<FileModel>) {
    mData = list
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
    return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_reload_file, parent, false))
  }

  override fun getItemCount(): Int {
    return mData.size
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    var item = mData[position]
    holder.onBind(item)
  }

  class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBind(item: FileModel) {
      // The shown name is taken from the stored filename by FileUtils.getFileName.
      itemView.findViewById<TextView>(R.id.fileName).text = FileUtils.getFileName(item.filename)
    }
  }
}
