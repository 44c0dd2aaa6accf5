/*
 * Binds a list of recent files into rows of the shared files_folder_list_item layout for a
 * ListView-style widget. getView reuses recycled rows through a ViewHolder kept in the row's tag
 * and shows the last path segment as the title. For the icon it uses a server thumbnail when
 * getUrlThumb finds one for the item's version_id, and otherwise a type icon chosen from the file
 * extension. It also reformats the upload timestamp, and row and arrow taps call back into
 * RecentFilesFragment with the tapped Files item.
 */
package it.fenbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fenbezo.R;
import it.fenbezo.commons.PicassoManager;
import it.fenbezo.fragments.RecentFilesFragment;
import it.fenbezo.fragments.file.modelview.UrlWithVersion;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.utiles.IconHelper;
import it.fenbezo.utiles.MimeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;

public class RecentFileAdapterNew extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list is kept by reference, not copied, so its changes show once the widget is
     * told the data changed; positions index straight into it.
     */
    private List<Files> fileAndFolderList;

    private RecentFilesFragment recentFilesFragment;

    /**
     * Server thumbnails matched to rows by version id; when this is null or empty every row falls
     * back to a type icon.
     */
    private List<UrlWithVersion> thumbs = new ArrayList<>();

    /**
     * Shared Picasso instance from PicassoManager, fetched once when the adapter is built.
     */
    private final Picasso picasso;

    public RecentFileAdapterNew(Context mContext, RecentFilesFragment recentFilesFragment,
                                List<Files> FileAndFolderList, List<UrlWithVersion> thumbs) {
        this.mContext = mContext;
        this.recentFilesFragment = recentFilesFragment;
        this.fileAndFolderList = FileAndFolderList;
        this.thumbs = thumbs;
        this.picasso = PicassoManager.getInstance().getPicasso();
    }

    @Override
    public int getCount() {
        return fileAndFolderList.size();
    }

    @Override
    public Files getItem(int position) {
        return fileAndFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is rebound below.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.files_folder_list_item,
                    null);
        }

        // The holder lives in the view's tag, so findViewById runs only once per inflated row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            viewHolder.folderName = ((TextView) convertView.findViewById(R.id.itemTitle));
            viewHolder.folderDateCreated = ((TextView) convertView.findViewById(R.id.itemSubhead));
            viewHolder.iconImg = ((ImageView) convertView.findViewById(R.id.iconObj));
            viewHolder.arrowImgContainer = ((LinearLayout) convertView.findViewById(R.id.arrowImgContainer));
            viewHolder.root = ((RelativeLayout) convertView.findViewById(R.id.root));
            viewHolder.container_press = (RelativeLayout) convertView.findViewById(R.id.container_press);
            convertView.setTag(viewHolder);
        }

        // The overflow arrow is hidden on every row of this list.
        viewHolder.arrowImgContainer.setVisibility(View.GONE);

        String trash_date = fileAndFolderList.get(position).trash_date;

        // The title is the last path segment: "docs/sub/report.pdf" splits into three parts and
        // yields "report.pdf". A path made only of slashes splits to an empty array, which is why
        // the length is checked and the title then stays "".
        String[] filename_arry = (fileAndFolderList.get(position).filename).split("/");
        String filename = "";
        if (filename_arry.length > 0)
            filename = filename_arry[filename_arry.length - 1];

        // A matching thumbnail URL has its extension swapped for ".jpg" before loading, so
        // "t/abc.png" becomes "t/abc.jpg".
        if (getUrlThumb(fileAndFolderList.get(position).version_id) != null) {
            setIconThumb(FilenameUtils.removeExtension(getUrlThumb(fileAndFolderList.get(position).version_id)) + ".jpg", viewHolder.iconImg);
        } else {

            // Without a thumbnail the icon follows the extension: "report.pdf" gives ".pdf", while
            // a name with no dot gives just ".". When fromExtension returns null, an empty type
            // string is passed to IconHelper.
            MimeType mime = (MimeType.fromExtension("." + FilenameUtils.getExtension(filename)));
            String mimeType = "";
            if (mime != null)
                mimeType = MimeType.fromExtension("." + FilenameUtils.getExtension(filename)).getType();

            IconHelper.loadIcon(mContext, viewHolder.iconImg, mimeType);
        }

        viewHolder.folderName.setText(filename);

        // The pattern matches 'Z' as a literal, so the zone is set explicitly to GMT for parsing.
        // The result is shown in the device's default zone and locale, with the time first and
        // then day, month and year. A parse failure leaves the subtitle empty.
        if (fileAndFolderList.get(position).upload_date != null){
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;
            try {
                date = simpleDate.parse(fileAndFolderList.get(position).upload_date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat convertDateFormat = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
            String convertedDate = date != null ? convertDateFormat.format(date) : "";
            viewHolder.folderDateCreated.setText(convertedDate);
        } else viewHolder.folderDateCreated.setText("");

        // Listeners are set on every bind because a recycled row would otherwise still act for the
        // position it showed before.
        viewHolder.container_press.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recentFilesFragment.getFile(fileAndFolderList.get(position));
            }
        });

        viewHolder.arrowImgContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recentFilesFragment.openDialogMenuOverlay(fileAndFolderList.get(position));
            }
        });

        return convertView;
    }

   /**
    * fit() waits until the ImageView is measured and scales the image to its bounds, and the grey
    * file icon is shown until the download finishes.
    */
   private void setIconThumb(String UrlThumb, ImageView iconImg) {
        int target_H = 0;
        int target_W = 0;
        if ((iconImg.getWidth() != 0 && iconImg.getHeight() != 0)) {
            target_H = iconImg.getHeight();
            target_W = iconImg.getWidth();
        }

        picasso.load(UrlThumb).fit().placeholder(R.drawable.file_icon_grey).into(iconImg);
    }

    class ViewHolder {

        public TextView folderName;
        public TextView folderDateCreated;
        public LinearLayout arrowImgContainer;
        public RelativeLayout root;
        public RelativeLayout container_press;
        public ImageView iconImg;

    }

    /**
     * Scans the list in order and returns the URL of the first entry with the same version id, or
     * null when the list is null or empty or has no match.
     */
    private String getUrlThumb(int version_id) {
        if (thumbs != null && thumbs.size() > 0) {
            for (UrlWithVersion entry : thumbs) {
                if (version_id == entry.getVersion_id()) {
                    return entry.getUrl();
                }
            }
        }
        return null;
    }
}
