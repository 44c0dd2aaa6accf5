/*
 * Binds trashed files into rows of files_folder_list_item for a ListView-style widget. A row whose
 * trash_date is null or empty gets its root layout set to GONE. The title is the last path
 * segment. The icon comes from the extension's MimeType through IconHelper, with a red file icon
 * as the fallback, and the upload timestamp is reformatted for display. Tapping the arrow opens
 * TrashFragment's menu overlay for that Files item.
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

import com.bumptech.glide.Glide;

import it.fenbezo.R;
import it.fenbezo.fragments.TrashFragment;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.utiles.IconHelper;
import it.fenbezo.utiles.MimeType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TrashAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The caller's list, held by reference; every position indexes straight into it.
     */
    private List<Files> FilesObjects;

    private TrashFragment trashFragment;

    public TrashAdapter(Context mContext, TrashFragment trashFragment,
                        List<Files> FileObjects) {
        this.mContext = mContext;
        this.FilesObjects = FileObjects;
        this.trashFragment = trashFragment;
    }

    @Override
    public int getCount() {
        return FilesObjects.size();
    }

    @Override
    public Files getItem(int position) {
        return FilesObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A missing convertView means a new row must be inflated; otherwise the recycled one is
        // rebound.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.files_folder_list_item,
                    null);
        }

        // The ViewHolder stored in the tag spares repeated findViewById calls on recycled rows.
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

        // Both branches set visibility because rows are recycled: a row hidden for one entry must
        // be made visible again when it is reused for an entry with a trash date.
        String trash_date = FilesObjects.get(position).trash_date;
        if (trash_date != null && !trash_date.equalsIgnoreCase(""))
            viewHolder.root.setVisibility(View.VISIBLE);
        else
            viewHolder.root.setVisibility(View.GONE);

        // The last path segment becomes the title, so "a/b/notes.txt" gives "notes.txt". An
        // all-slash path yields an empty array and leaves the title "".
        String[] filename_arry = (FilesObjects.get(position).filename).split("/");
        String filename = "";
        if (filename_arry.length > 0)
            filename = filename_arry[filename_arry.length - 1];

        // The extension is the text after the last dot, so "photo.final.jpg" splits into three
        // parts and gives ".jpg". With no dot, or when fromExtension returns null and getType
        // throws a caught NullPointerException, Glide loads the red file icon instead.
        if (filename.contains(".")) {
            try {
                MimeType mime = (MimeType.fromExtension("." + filename.split("\\.")[(filename.split("\\.")).length - 1]));
                IconHelper.loadIcon(mContext, viewHolder.iconImg, mime.getType());
            } catch (NullPointerException e) {
                Glide.with(mContext).load(R.drawable.file_icon_red).into(viewHolder.iconImg);
            }

        } else {
            Glide.with(mContext).load(R.drawable.file_icon_red).into(viewHolder.iconImg);
        }

        viewHolder.folderName.setText(filename);

        // The timestamp is parsed as GMT because its 'Z' is matched literally, then shown as time
        // followed by date in the device's default zone. An unparseable value gives an empty
        // subtitle.
        if (FilesObjects.get(position).upload_date != null){
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;
            try {
                date = simpleDate.parse(FilesObjects.get(position).upload_date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat convertDateFormat = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
            String convertedDate = date != null ? convertDateFormat.format(date) : "";
            viewHolder.folderDateCreated.setText(convertedDate);
        } else viewHolder.folderDateCreated.setText("");

        viewHolder.container_press.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Reassigned on every bind so the arrow opens the menu for the item now shown in this
        // recycled row.
        viewHolder.arrowImgContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trashFragment.openDialogMenuOverlay(FilesObjects.get(position));
            }
        });

        return convertView;
    }

    /**
     * Static holder caching the row's views, so it holds no reference to the adapter.
     */
    public static class ViewHolder {
        private RelativeLayout container_press;
        protected TextView folderName, folderDateCreated;
        protected ImageView iconImg;
        private LinearLayout arrowImgContainer;
        private RelativeLayout root;
    }
}
