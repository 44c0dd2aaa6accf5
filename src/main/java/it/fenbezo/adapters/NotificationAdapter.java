/*
 * Shows each NotificationInfo as a row in the files/folder list layout, with a bell icon and a
 * sentence built from the owner's name, a string resource and the folder name. Rows are recycled
 * through a ViewHolder kept in the view tag. A tap on the arrow area passes the row's
 * NotificationInfo to NotificationFragment.openDialogMenuOverlay.
 */
package it.fenbezo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fenbezo.R;
import it.fenbezo.fragments.NotificationFragment;
import it.fenbezo.model.notifications.NotificationInfo;
import it.fenbezo.utiles.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context mContext;
    private NotificationFragment notificationFragment;
    private List<NotificationInfo> data;

    public NotificationAdapter(final Context context, NotificationFragment frag, final List<NotificationInfo> items) {
        this.mContext = context;
        data = items;
        notificationFragment = frag;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NotificationInfo getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.files_folder_list_item, null);
        }

        // The holder is built once per inflated view and read back from the tag whenever that view
        // is reused.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.folderName = (TextView) convertView.findViewById(R.id.folder_tv);
            // folderDateCreated and dateCreated both refer to the same TextView, and getView
            // writes neither of them.
            viewHolder.folderDateCreated = (TextView) convertView.findViewById(R.id.file_account_email);
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.arrowContainer = (LinearLayout) convertView.findViewById(R.id.arrow_container);
            viewHolder.dateCreated = (TextView) convertView.findViewById(R.id.file_account_email);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(viewHolder);
        }


        // Every row shows the bell icon, whatever the notification content.
        viewHolder.iconImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bell_icon));


        // A null folder name is shown as the text "null"; otherwise the path goes through
        // Utils.replaceSeparator with "/".
        String displayText = (data.get(position).getFolderName() != null ? Utils.replaceSeparator("/", data.get(position).getFolderName()) : "null");
        // The size is set on each bind, so every row uses 14sp text.
        viewHolder.folderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        String owner_name = data.get(position).getOwner_username();
        // Produces text like "owner <notification_message> folder", joined by single spaces;
        // string concatenation prints a null owner name as "null".
        viewHolder.folderName.setText(owner_name + " " + mContext.getResources().getString(R.string.notification_message) + " " + displayText);


        // The listener is reassigned on each bind, so a recycled row opens the menu for its
        // current position.
        viewHolder.arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationFragment.openDialogMenuOverlay(data.get(position));
            }
        });


        return convertView;
    }

    public static class ViewHolder {
        private TextView folderName;
        private TextView size;
        private TextView dateCreated;
        public LinearLayout arrowContainer;
        private ImageView iconImg;
        private TextView folderDateCreated;
    }
}
