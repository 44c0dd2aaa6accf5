/*
 * Shows recent files in a RecyclerView, each row with a name, an upload time and either a Picasso
 * thumbnail or a MIME-type icon. updateData sorts the incoming list by upload date and redraws.
 * onCreateViewHolder records the context that binding later uses for icons. Taps on a row, or on
 * its arrow, pass the file to the fragment to open it or to show its menu.
 */
package it.fenbezo.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.squareup.picasso.Picasso

import it.fenbezo.R
import it.fenbezo.commons.PicassoManager
import it.fenbezo.fragments.RecentFilesFragment
import it.fenbezo.model.http.response.getFolderInfo.Files
import it.fenbezo.utiles.FileUtils
import it.fenbezo.utiles.IconHelper
import it.fenbezo.utiles.MimeType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import android.widget.TextView

import org.apache.commons.io.FilenameUtils

class RecentFileAdapter(var recentFileFragment: RecentFilesFragment): RecyclerView.Adapter<RecentFileAdapter.VH>() {
  /**
   * Starts empty, so the list shows no rows until updateData is called.
   */
  private var mData: List<RecentWithThumbs> = listOf()
  /**
   * Set in onCreateViewHolder, which RecyclerView always calls before it binds a holder.
   */
  private lateinit var mContext: Context
  /**
   * Shared Picasso instance, reused for every thumbnail.
   */
  private var picasso: Picasso = PicassoManager.getInstance().picasso

  fun updateData(foldersList: List<RecentWithThumbs>) {
    this.mData = sortDataArray(foldersList)
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
    this.mContext = parent.context
    val view = LayoutInflater.from(parent.context).inflate(R.layout.files_folder_list_item, parent, false)
    return VH(view)
  }

  override fun getItemCount(): Int = this.mData.size

  override fun onBindViewHolder(holder: VH, position: Int) {
    var item = this.mData[position]
    holder.onBind(item, recentFileFragment, mContext)
  }

  /**
   * Sorts in ascending order by the raw upload_date string, so the order is chronological only
   * while every value uses the same ISO format. Every item must carry a file, or the sort throws.
   */
  private fun sortDataArray(foldersList: List<RecentFileAdapter.RecentWithThumbs>) = foldersList.sortedWith(compareBy { item -> item.file!!.upload_date })

  inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView){

    fun onBind(item: RecentFileAdapter.RecentWithThumbs, recentFileFragment: RecentFilesFragment, mContext: Context) {
      val file = item.file!!
      val fileName = FileUtils.getFileName(file.filename)
      itemView.findViewById<TextView>(R.id.folder_name).text = fileName
      if (file.upload_date != null) {
        // The pattern expects milliseconds and a literal Z. Of the two zones set below, GMT is
        // applied last and is the one used.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        // If parsing fails, the row shows no date.
        var date: Date? = null
        try {
          date = dateFormat.parse(file.upload_date)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // Formatted in the device's default locale and time zone.
        val formatter = SimpleDateFormat("HH:mm:ss dd MMM yyyy")
        itemView.findViewById<TextView>(R.id.date_created).text = if (date != null) formatter.format(date) else ""
      } else itemView.findViewById<TextView>(R.id.date_created).text = ""

      if(item.thumbUrl != null) {
        // the thumbnail is loaded with its extension swapped for jpg: "a/b.png" gives "a/b.jpg"
        setIconThumb(FilenameUtils.removeExtension(item.thumbUrl) + ".jpg", itemView.findViewById(R.id.icon_img))
      }else{
        // Builds ".ext" for the MIME lookup. An unknown extension becomes an empty type string,
        // which is passed to IconHelper.
        val imgName = "." + FilenameUtils.getExtension(fileName)
        val mime = MimeType.fromExtension(imgName)
        val typeMime = if (mime != null) mime.type else ""
        IconHelper.loadIcon(mContext, itemView.findViewById(R.id.icon_img), typeMime)
      }

      // The listeners are set again on every bind, so a recycled row always acts on its current
      // item.
      itemView.findViewById<View>(R.id.container_press).setOnClickListener{ recentFileFragment.getFile(item.file) }
      itemView.findViewById<View>(R.id.arrow).setOnClickListener { recentFileFragment.openDialogMenuOverlay(item.file) }
    }

    private fun setIconThumb(url: String, ivThumb: ImageView) {
      picasso.load(url).fit().placeholder(R.drawable.file_icon_grey).into(ivThumb)
    }
  }
  /**
   * Pairs a recent file with an optional thumbnail URL. A null thumbUrl makes the row show the
   * MIME icon instead.
   */
  class RecentWithThumbs {
    var file: Files? = null
    var thumbUrl: String? = null
  }

}
