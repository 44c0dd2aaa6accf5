/*
 * Drives a RecyclerView of files being uploaded, with one files_uploading_list_item row for each
 * FilesObj in the caller's list. onCreateViewHolder inflates a row, and its ViewHolder looks up
 * the title, subtitle and icon once. onBindViewHolder then fills those views for each position.
 * The icon is chosen from the file extension through MimeType and loadIcon, with Glide requests
 * tied to the owning fragment. The upload timestamp is reformatted, and when it cannot be parsed
 * the raw string is shown instead.
 */
package it.fenbezo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import it.fenbezo.R;
import it.fenbezo.fragments.UploadFragment;
import it.fenbezo.model.FilesObj;
import it.fenbezo.utiles.MimeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {

    private RequestQueue requestQueue;
    private UploadFragment fragment;
    /**
     * Held by reference, so the adapter reads its size and items directly and changes appear only
     * after the caller notifies the adapter.
     */
    private ArrayList<FilesObj> allFolder;

    public UploadAdapter(UploadFragment fragment, ArrayList<FilesObj> allFolder) {
        this.fragment = fragment;
        this.allFolder = allFolder;
    }

    @Override
    public int getItemCount() {
        return allFolder.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FilesObj obj = allFolder.get(position);

        // Keeps the last path segment, so "uploads/a/b.txt" gives "b.txt". The filename must
        // contain a character other than '/', since an all-slash name splits to an empty array and
        // the last index would be -1.
        String filename = obj.getFilename().split("/")[(obj.getFilename().split("/")).length - 1];

        // The extension is the text after the last dot. If fromExtension returns null, or getType
        // yields null and the switch on it throws, the NullPointerException is caught and the
        // generic "other" icon is loaded.
        if (filename.contains(".")) {
            try {
                MimeType mime = (MimeType.fromExtension("." + filename.split("\\.")[(filename.split("\\.")).length - 1]));
                loadIcon(holder.iconImg, mime.getType());
            } catch (NullPointerException e) {
                // Glide.with(fragment) ties the request to the fragment's lifecycle.
                Glide.with(fragment).load(R.drawable.list_icon_other).into(holder.iconImg);
            }

        } else {
            Glide.with(fragment).load(R.drawable.list_icon_other).into(holder.iconImg);
        }

        holder.folderName.setText(filename);
        // The 'Z' in the pattern is literal, so the zone is set to GMT for parsing. The value is
        // then shown as time followed by date in the device's default zone, and the raw string is
        // shown when parsing fails.
        if (obj.getUpload_date() != null){
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ITALY);
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            simpleDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = null;
            try {
                date = simpleDate.parse(obj.getUpload_date());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat convertDateFormat = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
            String convertedDate = date != null ? convertDateFormat.format(date) : obj.getUpload_date();
            holder.folderDateCreated.setText(convertedDate);
        } else {
            holder.folderDateCreated.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row gets its layout params, but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.files_uploading_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Picks a drawable by exact, case-sensitive MIME match. JPEG, PNG and GIF share the image
     * icon; Word, PDF, Excel, PowerPoint and zip each have their own icon; AVI, QuickTime and MP4
     * share the video icon. Plain text and any unlisted type, such as "image/JPEG", get the text
     * icon.
     */
    private void loadIcon(final ImageView iconImg, String mimeType) {
        switch (mimeType) {
            case "image/jpeg":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_img)
                        .into(iconImg);
                break;
            case "image/png":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_img)
                        .into(iconImg);
                break;
            case "image/gif":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_img)
                        .into(iconImg);
                break;
            case "application/msword":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_word)
                        .into(iconImg);
                break;
            case "application/pdf":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_pdf)
                        .into(iconImg);
                break;
            case "application/excel":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_excel)
                        .into(iconImg);
                break;
            case "application/mspowerpoint":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_ppt)
                        .into(iconImg);
                break;
            case "application/zip":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_zip)
                        .into(iconImg);
                break;
            case "video/avi":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_video)
                        .into(iconImg);
                break;
            case "video/quicktime":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_video)
                        .into(iconImg);
                break;
            case "video/mp4":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_video)
                        .into(iconImg);
                break;

            case "text/plain":
                Glide.with(fragment)
                        .load(R.drawable.list_icon_text)
                        .into(iconImg);
                break;

            default:
                Glide.with(fragment)
                        .load(R.drawable.list_icon_text)
                        .into(iconImg);
                break;
        }
    }

    /**
     * Looks up the three row views once in the constructor; RecyclerView then reuses the holder
     * across bindings.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView folderName, folderDateCreated;
        protected ImageView iconImg;

        public ViewHolder(View itemView) {
            super(itemView);

            folderName = ((TextView) itemView.findViewById(R.id.itemTitle));
            folderDateCreated = ((TextView) itemView.findViewById(R.id.itemSubhead));
            iconImg = ((ImageView) itemView.findViewById(R.id.iconObj));
        }
    }
}
