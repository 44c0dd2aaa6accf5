/*
 * Lists uploads that failed, with one item_reload_file row per FileUploadModel showing the name of
 * its file. updateData keeps the caller's list itself and redraws every row.
 */
package it.fenbezo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import it.fenbezo.R
import it.fenbezo.model.FileUploadModel

class ReloadFileErrorsAdapter : RecyclerView.Adapter<ReloadFileErrorsAdapter.VH>() {
  /**
   * Empty until updateData is called, so no rows appear before then.
   */
  private var mData: ArrayList<FileUploadModel> = arrayListOf()

  fun updateData(list: ArrayList<FileUploadModel>) {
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
    fun onBind(item: FileUploadModel) {
      // Every model must hold a file, or binding its row throws.
      itemView.findViewById<TextView>(R.id.fileName).text = item.file!!.name
    }
  }
}
