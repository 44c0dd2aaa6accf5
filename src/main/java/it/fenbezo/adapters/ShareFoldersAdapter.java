/*
 * Binds shared-folder notifications into rows of files_folder_list_item, and every row gets the
 * same shared-folder icon. The title is the folder name with its slashes removed, and the subtitle
 * is the creation date exactly as the NotificationInfo gives it. Tapping a row opens that folder
 * through ShareFoldersFragment.goToFilesFragment, and tapping the arrow opens the fragment's menu
 * overlay for that notification.
 */
package it.fenbezo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.fenbezo.R;
import it.fenbezo.fragments.ShareFoldersFragment;
import it.fenbezo.model.notifications.NotificationInfo;

import java.util.List;

public class ShareFoldersAdapter extends BaseAdapter {

    private Context mcontext;
    /**
     * Kept by reference from the caller; getCount and getView index straight into it.
     */
    private List<NotificationInfo> mlist;
    private ShareFoldersFragment shareFoldersFragment;

    public ShareFoldersAdapter(Context mcontext, ShareFoldersFragment shareFoldersFragment, List<NotificationInfo> mlist) {
        this.mcontext = mcontext;
        this.mlist = mlist;
        this.shareFoldersFragment = shareFoldersFragment;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public NotificationInfo getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With no recycled row to reuse, a new one is inflated from the shared file-list layout.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mcontext);
            convertView = mInflater.inflate(R.layout.files_folder_list_item, null);
        }

        // The holder is cached in the tag so the child lookups happen once per inflated row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.folderName = ((TextView) convertView.findViewById(R.id.itemTitle));
            viewHolder.folderDateCreated = ((TextView) convertView.findViewById(R.id.itemSubhead));
            viewHolder.iconImg = ((ImageView) convertView.findViewById(R.id.iconObj));
            viewHolder.arrowImgContainer = ((LinearLayout) convertView.findViewById(R.id.arrowImgContainer));
            // This is the same itemSubhead view as folderDateCreated, so both fields refer to one
            // TextView.
            viewHolder.dateCreated = ((TextView) convertView.findViewById(R.id.itemSubhead));
            viewHolder.pressedView = (RelativeLayout) convertView.findViewById(R.id.container_press);

            viewHolder.size = ((TextView) convertView.findViewById(R.id.size));

            convertView.setTag(viewHolder);
        }

        // Every slash is removed, not only the outer ones, so "/team/docs/" shows as "teamdocs". A
        // null name shows the word "null".
        String Filename = mlist.get(position).getFolderName() != null ? mlist.get(position).getFolderName().replace("/", "") : "null";
        viewHolder.iconImg.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.share_folder_icon));

        viewHolder.folderName.setText(Filename);
        viewHolder.dateCreated.setText(mlist.get(position).getCreationDate());

        // The click passes the raw folder name, slashes included, not the stripped title. Both
        // listeners are reassigned on each bind so a recycled row acts for its current position.
        viewHolder.pressedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFoldersFragment.goToFilesFragment(mlist.get(position).getFolderName());
            }
        });

        viewHolder.arrowImgContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareFoldersFragment.openDialogMenuOverlay(mlist.get(position));
            }
        });

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the row's child views.
     */
    public static class ViewHolder {

        protected TextView folderName;
        protected TextView folderDateCreated;
        protected TextView dateCreated;
        protected TextView size;
        protected ImageView iconImg;
        private LinearLayout arrowImgContainer;
        private RelativeLayout pressedView;

    }
}
