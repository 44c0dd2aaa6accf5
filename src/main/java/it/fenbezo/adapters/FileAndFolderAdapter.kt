/*
 * A RecyclerView adapter that shows one mixed list of folders and files, sorted by item type and
 * then by name. updateData replaces the rows and the table of thumbnail URLs, then
 * onBindViewHolder passes each row to VH.onBind. onBind fills in the icon, name, date and size,
 * and attaches listeners that call back into the owning fragment. Selection is kept in two places,
 * each file's selected flag and the filesSelected list, and the bulk-selection methods update both
 * before reporting the list to the fragment.
 */
package it.fenbezo.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import de.keyboardsurfer.android.widget.crouton.Configuration
import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import it.fenbezo.R
import it.fenbezo.commons.PicassoManager
import it.fenbezo.fragments.file.FilesFragmentNew
import it.fenbezo.fragments.file.modelview.UrlWithVersion
import it.fenbezo.model.http.response.getFolderInfo.Files
import it.fenbezo.model.http.response.getFolderInfo.Folders
import it.fenbezo.utiles.FileUtils
import it.fenbezo.utiles.IconHelper
import it.fenbezo.utiles.MimeType

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.apache.commons.io.FilenameUtils

class FileAndFolderAdapter(var fragment: FilesFragmentNew) : RecyclerView.Adapter<FileAndFolderAdapter.VH>() {
    /**
     * Replaced as a whole by updateData, so list indices always match adapter positions.
     */
    private var mData = ArrayList<FileWithFolder>()

    /**
     * This is set in onCreateViewHolder and read during file binding by IconHelper.loadIcon. It is
     * available only after the first holder has been created.
     */
    private lateinit var context: Context

    private var FILE_FOLDER_TYPE = 0

    private var picasso: Picasso
    /**
     * Pairs of version_id and thumbnail URL, searched by getUrlThumb when a file row is bound.
     */
    private var thumbs: ArrayList<UrlWithVersion> = ArrayList()

    /**
     * Holds the selected files that are reported to the fragment through setSelectedFiles.
     */
    var filesSelected: ArrayList<Files> = arrayListOf()


    /**
     * onBind checks folder before file, so a row with both set is drawn as a folder. A row with
     * neither set is left unchanged. type is the first sort key and is compared with ROOT_MODE.
     */
    class FileWithFolder {
        var type = 0
        var file: Files? = null
        var folder: Folders? = null
    }

    init {
        picasso = PicassoManager.getInstance().picasso
    }

    fun updateData(list: ArrayList<FileWithFolder>, thumbsRel: ArrayList<UrlWithVersion>) {
        // sortDataArray sorts the caller's list in place through apply, so the list passed in is
        // reordered as well as copied.
        mData = ArrayList(sortDataArray(list))
        thumbs = thumbsRel
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.files_folder_list_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.onBind(mData[position], position)
    }

    private fun sortDataArray(list: ArrayList<FileWithFolder>): List<FileWithFolder> {
        // Rows are sorted by ascending type, and FileAndFolderNameComparator orders rows that have
        // the same type.
        return list.apply { sortWith(compareBy<FileWithFolder> { it.type }.then(FileAndFolderNameComparator())) }
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@FileAndFolderAdapter
        fun onBind(item: FileWithFolder, position: Int) {
            if (item.folder != null) {
                // Folder rows never show the selection checkbox or a size.
                itemView.findViewById<LinearLayout>(R.id.ll_check_sel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.file_size).visibility = View.GONE

                picasso.load(R.drawable.folder_icon).into(itemView.findViewById<ImageView>(R.id.icon_img))
                var name: String? = null
                // Root-mode rows show the full path, while other rows show only the last path
                // segment, for example "/a/b" becomes "b".
                if (item.type != ROOT_MODE) {
                    name = File(item.folder!!.path).name
                } else {
                    name = item.folder!!.path
                }

                // The menu arrow is hidden for root-mode rows.
                if (item.type == ROOT_MODE) {
                    itemView.findViewById<LinearLayout>(R.id.arrow).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.arrow).visibility = View.VISIBLE
                }

                itemView.findViewById<TextView>(R.id.folder_name).text = name
                if (item.folder!!.upload_date != null) {
                    val uploadDate = item.folder!!.upload_date
                    if (uploadDate != null) {
                        val dateFormatAux = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        // The second assignment replaces the first, so parsing always uses GMT,
                        // which has the same offset as UTC.
                        dateFormatAux.timeZone = TimeZone.getTimeZone("UTC")
                        dateFormatAux.timeZone = TimeZone.getTimeZone("GMT")
                        var d: Date? = null
                        // If the text cannot be parsed, the stack trace is printed and the date
                        // label is set to an empty string.
                        try {
                            d = dateFormatAux.parse(uploadDate)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        // This formatter uses the device's default locale and time zone, so the
                        // UTC timestamp is shown in local time.
                        val sdf = SimpleDateFormat("HH:mm:ss dd MMM yyyy")
                        itemView.findViewById<TextView>(R.id.date_created).text = if (d != null) sdf.format(d) else ""
                    }
                }

                itemView.findViewById<RelativeLayout>(R.id.container_press).setOnClickListener {
                    // Tapping a folder row passes its path to the fragment.
                    fragment.getFolderInfoCount(item.folder!!.path)
                }

                itemView.findViewById<LinearLayout>(R.id.arrow).setOnClickListener {
                    fragment.showDialogMenuOverlay(item.folder)
                }
            } else if (item.file != null) {
                val name: String? = FileUtils.getFileName(item.file!!.filename)

                // The thumbnail is found by version_id. When there is no match, the icon is chosen
                // from the file extension instead.
                if (getUrlThumb(item.file!!.version_id) != null) {
                    // the thumbnail is loaded with a "jpg" extension in place of the original one
                    val url = FilenameUtils.removeExtension(getUrlThumb(item.file!!.version_id)) + ".jpg"
                    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.icon_img)
                    setIconThumb(url, imageView)
                } else {
                    // An extension that MimeType does not recognise produces an empty type string
                    // for IconHelper.
                    val ext: String = "." + FilenameUtils.getExtension(name)
                    val mime = MimeType.fromExtension(ext)
                    val type = mime?.type ?: ""
                    IconHelper.loadIcon(context, itemView.findViewById(R.id.icon_img), type)
                }


                itemView.findViewById<TextView>(R.id.folder_name).text = name

                if (item.file!!.upload_date != null) {
                    val uploadDate = item.file!!.upload_date
                    if (uploadDate != null) {
                        val dateFormatAux = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        dateFormatAux.timeZone = TimeZone.getTimeZone("UTC")
                        dateFormatAux.timeZone = TimeZone.getTimeZone("GMT")
                        var d: Date? = null
                        try {
                            d = dateFormatAux.parse(uploadDate)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        val sdf = SimpleDateFormat("HH:mm:ss dd MMM yyyy")
                        itemView.findViewById<TextView>(R.id.date_created).text = if (d != null) sdf.format(d) else ""
                    }
                }

                val sizeStr: String
                // Sizes of zero or less hide the size label and clear its text.
                if (item.file!!.size > 0) {
                    itemView.findViewById<TextView>(R.id.file_size).visibility = View.VISIBLE
                    val size = item.file!!.size / 1024
                    // Math.round returns an Int, so multiplying by 10 and then dividing by 10
                    // gives back the same number. The label is therefore always a whole number
                    // followed by "Kb".
                    sizeStr = ((Math.round(size.toFloat()) * 10) / 10).toString() + "Kb"
                } else {
                    itemView.findViewById<TextView>(R.id.file_size).visibility = View.GONE
                    sizeStr = ""
                }

                itemView.findViewById<TextView>(R.id.file_size).text = sizeStr

                // New listeners are created on every bind, so each one holds this holder, the
                // item, and the position as it was at bind time.
                itemView.findViewById<RelativeLayout>(R.id.container_press).setOnLongClickListener(FileAndFolderLongClickListener(this, position, item))

                itemView.findViewById<RelativeLayout>(R.id.container_press).setOnClickListener(FileAndFolderClickListener(this, item))

                // The checkbox is reset from the item's flag on every bind, so a recycled row does
                // not keep another file's checked state.
                itemView.findViewById<CheckBox>(R.id.check_sel).isChecked = item.file!!.selected

                itemView.findViewById<CheckBox>(R.id.check_sel).setOnClickListener(FileAndFolderCheckListener(this, item))

                // Action mode is read from the fragment at bind time, so rows already on screen
                // change only after they are rebound.
                if (fragment.isActionModeVisible()) {
                    itemView.findViewById<LinearLayout>(R.id.ll_check_sel).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.arrow).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_check_sel).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(R.id.arrow).visibility = View.VISIBLE
                }

                itemView.findViewById<LinearLayout>(R.id.arrow).setOnClickListener(FileAndFolderMenuListener(this, item))
            }
        }
    }

    /**
     * fit() scales the image to the ImageView's bounds, and the grey file icon is shown until
     * loading finishes.
     */
    private fun setIconThumb(url: String, imageView: ImageView) {
        picasso.load(url).fit().placeholder(R.drawable.file_icon_grey).into(imageView)
    }

    /**
     * This is a linear search. The first entry with a matching version_id wins, and null is
     * returned when no entry matches.
     */
    private fun getUrlThumb(versionID: Int): String? {
        for (version: UrlWithVersion in thumbs) {
            if (versionID == version.version_id) {
                return version.url
            }
        }

        return null
    }

    /**
     * The list is cleared before it is refilled, so each file appears only once. Folder rows are
     * skipped.
     */
    fun setCheckedAll() {
        filesSelected.clear()
        for (f: FileWithFolder in mData) {
            if (f.file != null) {
                f.file!!.selected = true
                filesSelected.add(f.file!!)
            }
        }
        notifyDataSetChanged()
        fragment.setSelectedFiles(filesSelected)
    }

    /**
     * Every file's flag is cleared, and the rebind triggered by notifyDataSetChanged unchecks all
     * visible checkboxes.
     */
    fun setRemoveCheckedAll() {
        for (f: FileWithFolder in mData) {
            if (f.file != null) {
                f.file!!.selected = false
            }
        }
        notifyDataSetChanged()
        filesSelected.clear()
        fragment.setSelectedFiles(filesSelected)
    }

    /**
     * Removes every entry with the given file_id and then sends the list to the fragment. The
     * file's selected flag is not changed here.
     */
    internal fun removeUncheckedFile(fileId: Int) {
        val itr = filesSelected.iterator()
        while (itr.hasNext()) {
            if (itr.next().file_id == fileId)
                itr.remove()
        }
        fragment.setSelectedFiles(filesSelected)
    }

    companion object {

        /**
         * This value is compared with FileWithFolder.type to pick the root-mode display for folder
         * rows.
         */
        var ROOT_MODE = 1
    }
}
