/*
 * Feeds a RecyclerView from one mixed list of Folders and Files objects, choosing how to bind each
 * item with instanceof. Both kinds hide rows with a non-empty trash_date, show the last path
 * segment as the name and reformat the upload date. Folders show a folder icon and open their
 * offline subpath in OfflineFilesFragment. Files show a local thumbnail or an icon chosen from the
 * extension, and they open through DownloadManager. The arrow area of either kind hands the raw
 * item to the fragment's dialog menu. mContext is captured in onCreateViewHolder, which
 * RecyclerView calls before binding any holder it creates.
 */
package it.fenbezo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import it.fenbezo.R;
import it.fenbezo.commons.PicassoManager;
import it.fenbezo.fragments.OfflineFilesFragment;
import it.fenbezo.managers.DownloadManager;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.utiles.IconHelper;
import it.fenbezo.utiles.MimeType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OfflineFolderAdapter extends RecyclerView.Adapter<OfflineFolderAdapter.ViewHolder> {

    private OfflineFilesFragment fragment;
    /**
     * Holds Folders and Files instances side by side; binding checks each element's class on every
     * call.
     */
    private List<Object> fileAndFolderList;
    private Context mContext;
    private Picasso picasso;
    private RequestQueue requestQueue;


    public OfflineFolderAdapter(OfflineFilesFragment filesFragment, final List<Object> fileAndFolderList) {
        this.fragment = filesFragment;
        this.fileAndFolderList = fileAndFolderList;
        this.picasso = PicassoManager.getInstance().getPicasso();
    }

    @Override
    public int getItemCount() {
        return fileAndFolderList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (fileAndFolderList.get(position) instanceof Folders) {
            String trash_date = ((Folders) fileAndFolderList.get(position)).trash_date;
            // Trashed entries stay in the list but collapse with GONE; the else branch restores
            // visibility because holders are reused.
            if (trash_date != null && !trash_date.equalsIgnoreCase("")) {
                holder.root.setVisibility(View.GONE);
            } else {
                holder.root.setVisibility(View.VISIBLE);
            }

            Glide.with(fragment)
                    .load(R.drawable.folder_icon)
                    .into(holder.iconImg);

            // The folder name is the last "/" segment of its path, e.g. "FenbeZo/docs/old" gives
            // "old".
            String[] filePath = ((Folders) fileAndFolderList.get(position)).path.split("/");
            String folderName = "";
            if (filePath.length > 0) {
                folderName = filePath[filePath.length - 1];
            }
            holder.folderName.setText(folderName);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A null or unparsable upload_date leaves mDate null, and the row then shows an empty
            // date.
            Date mDate = null;

            try {
                mDate = sdf.parse(((Folders) fileAndFolderList.get(position)).upload_date);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

            String time_date = mDate != null ? formatter.format(mDate) : "";

            holder.folderDateCreated.setText(time_date);


            holder.container_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = ((Folders) fileAndFolderList.get(position)).path;
                    // Keeps "FenbeZo" plus the text between its first and any second occurrence,
                    // e.g. "/storage/0/FenbeZo/docs" becomes "FenbeZo/docs"; the path must contain
                    // that segment, or index 1 is out of range.
                    String offlinePath = "FenbeZo" + path.split("FenbeZo")[1];
                    fragment.getOfflineFiles(offlinePath);
                }
            });

            // Folders and files both pass the unwrapped list element, so openDialogMenuOverlay
            // receives an Object of either type.
            holder.arrowImgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openDialogMenuOverlay(fileAndFolderList.get(position));
                }
            });


        } else if (fileAndFolderList.get(position) instanceof Files) {
            String trash_date = ((Files) fileAndFolderList.get(position)).trash_date;
            Files file = (Files) fileAndFolderList.get(position);

            if (trash_date != null && !trash_date.equalsIgnoreCase("")) {
                holder.root.setVisibility(View.GONE);
            } else {
                holder.root.setVisibility(View.VISIBLE);
            }
            String[] filePath = ((Files) fileAndFolderList.get(position)).filename.split("/");
            String filename = "";
            if (filePath.length > 0) {
                filename = filePath[filePath.length - 1];
            }

            // A non-null image_url is treated as a local file path and loaded as a thumbnail by
            // setIconThumb.
            if (file.image_url != null) {
                setIconThumb(file.image_url, holder.iconImg);
            } else {

                if (filename.contains(".")) {
                    try {
                        // The extension is the text after the last dot, e.g. "report.v2.pdf" gives
                        // ".pdf"; a NullPointerException from the lookup or the icon load falls
                        // back to the red file icon.
                        MimeType mimeType = MimeType.fromExtension("." + filename.split("\\.")[filename.split("\\.").length - 1]);
                        IconHelper.loadIcon(mContext, holder.iconImg, mimeType.getType());
                    } catch (NullPointerException ex) {
                        Glide.with(mContext).load(R.drawable.file_icon_red).into(holder.iconImg);
                    }
                } else {
                    // Names with no dot get the red file icon directly.
                    Glide.with(mContext).load(R.drawable.file_icon_red).into(holder.iconImg);
                }

            }

            holder.folderName.setText(filename);

            // Files without an upload_date skip the date text.
            if (((Files) fileAndFolderList.get(position)).upload_date != null) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date mDate = null;
                try {
                    mDate = sdf.parse(((Files) fileAndFolderList.get(position)).upload_date);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
                String time_date = mDate != null ? formatter.format(mDate) : "";
                holder.folderDateCreated.setText(time_date);
            }


            holder.container_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the local file named by filename; any exception is printed and
                    // reported with a long toast.
                    DownloadManager downloadManager = new DownloadManager();
                    try {
                        String path = ((Files) fileAndFolderList.get(position)).filename;
                        downloadManager.openFile(mContext, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Si è verificato un errore durante l' apertura del file", Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.arrowImgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openDialogMenuOverlay(fileAndFolderList.get(position));
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Stores the parent's Context for onBindViewHolder, which uses it for Glide, icons, file
        // opening and toasts.
        mContext = parent.getContext();
        // RecyclerView.Adapter's default getItemViewType is kept, so viewType is 0; both branches
        // inflate the same layout in any case.
        if (viewType == 0) {
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.files_folder_list_item, parent, false);
        } else {
            itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.files_folder_list_item, parent, false);
        }


        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView folderName;
        protected ImageView iconImg;
        protected TextView folderDateCreated;
        protected TextView filesSize;
        protected LinearLayout arrowImgContainer;
        private RelativeLayout root;
        private RelativeLayout container_press;

        /**
         * Looks up the child views once per holder, so binding makes no findViewById calls.
         */
        public ViewHolder(View v) {
            super(v);

            folderName = (TextView) v.findViewById(R.id.folder_tv);
            folderDateCreated = (TextView) v.findViewById(R.id.file_account_email);
            iconImg = (ImageView) v.findViewById(R.id.icon_img);
            filesSize = (TextView) v.findViewById(R.id.size);
            arrowImgContainer = (LinearLayout) v.findViewById(R.id.arrow_container);
            root = (RelativeLayout) v.findViewById(R.id.root);
            container_press = (RelativeLayout) v.findViewById(R.id.container_press);
        }

    }

    /**
     * Loads the file from disk with fit() scaling and shows the grey file icon until the image is
     * ready.
     */
    private void setIconThumb(String path, ImageView iconImg) {
        File file = new File(path);
        picasso.load(file)
                .fit()
                .placeholder(R.drawable.file_icon_grey)
                .into(iconImg);
    }

}
