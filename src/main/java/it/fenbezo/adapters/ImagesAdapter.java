/*
 * Binds a list of Image records to list rows and keeps a multi-selection in step with the hosting
 * ImagesFragment. getView fills each row with a thumbnail from a shared Picasso instance, the last
 * path segment of the file name, a reformatted upload date and a size text. It also wires the
 * row's clicks back to the fragment. Selection lives in two places: the selected flag on each
 * Image, which drives the checkboxes, and filesSelected, which the fragment receives after each
 * change. Long press, checkbox clicks, setCheckedAll and setRemoveCheckedAll each update both,
 * then call notifyDataSetChanged so the visible rows redraw.
 */
package it.fenbezo.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fenbezo.R;
import it.fenbezo.commons.PicassoManager;
import it.fenbezo.fragments.ImagesFragment;
import it.fenbezo.managers.FileManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.response.getSearchImagePage.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagesAdapter extends BaseAdapter {
    private Context mContext;
    private ImagesFragment fragment;
    /**
     * Every click callback reads this same list and looks its item up by position when it fires.
     */
    private List<Image> images;
    /**
     * Working list of chosen images, passed to fragment.setSelectedFiles after every selection
     * change.
     */
    private List<Image> filesSelected = new ArrayList<>();
    private Picasso picasso;

    public ImagesAdapter(Context context, ImagesFragment fragment, List<Image> images) {
        this.images = images;
        mContext = context;
        this.fragment = fragment;
        this.picasso = PicassoManager.getInstance().getPicasso();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Image getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // Get view for row item
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.images_row_item, null);
            view = convertView;
        } else {
            view = convertView;
        }
        // Get the "ViewHolder" so you don't need to re-look up child views
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.folder_name = (TextView) convertView.findViewById(R.id.folder_tv);

            viewHolder.date = (TextView) convertView.findViewById(R.id.file_account_email);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
            viewHolder.arrowContainer = (LinearLayout) convertView.findViewById(R.id.arrow_container);
            viewHolder.container_icon_text = (LinearLayout) convertView.findViewById(R.id.container_icon_text);
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.root);

            viewHolder.checkBoxSelcted = (CheckBox) convertView.findViewById(R.id.img_checkbox);
            viewHolder.container_checkbox = (LinearLayout) convertView.findViewById(R.id.container_checkbox);
            viewHolder.container_press = (RelativeLayout) convertView.findViewById(R.id.container_press);
            convertView.setTag(viewHolder);
        }

        // Absent thumbnails arrive as null, as an empty string or as the literal text "null"; all
        // three fall back to the bundled image icon.
        if (images.get(position).getThumb() == null || images.get(position).getThumb().equalsIgnoreCase("") || "null".equals(images.get(position).getThumb())) {
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.image_file));
        } else {
            PreferencesManager preferencesManager = new PreferencesManager(mContext);
            // The thumb name is joined to the base URL from preferences with a ".jpg" suffix, e.g.
            // base ".../thumbs/" plus "abc" gives ".../thumbs/abc.jpg".
            String urlThumb = preferencesManager.getBaseUrlThumbs() + images.get(position).getThumb() + ".jpg";
            Log.d("test", "urlThumb : " + urlThumb);
            picasso.load(urlThumb).placeholder(R.drawable.image_file).fit().into(viewHolder.icon);
        }

        // Only the last segment is shown: "photos/2/cat.png" splits into three parts and yields
        // "cat.png"; a name without "/" is shown whole.
        String[] filePath = images.get(position).getFilename().split("/");
        String fileName = "";
        if (filePath.length > 0) {
            fileName = filePath[filePath.length - 1];
        }
        viewHolder.folder_name.setText(fileName);


        if (images.get(position).getUpload_date() != null) {

            String givenDateString = images.get(position).getUpload_date();
            if (givenDateString != null) {

                // Parses UTC timestamps with milliseconds and a literal Z; the output pattern puts
                // the time first, then day, short month name and year in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                // If parsing fails, the row shows the current time, because mDate keeps this
                // initial value.
                Date mDate = new Date();
                try {
                    mDate = sdf.parse(givenDateString);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

                String time_date = formatter.format(mDate);
                viewHolder.date.setText(time_date);
            }
        }

        String displayFileSize = FileManager.getFileSize(images.get(position).getSize());
        viewHolder.size.setText(" - " + displayFileSize);

        // Long press starts action mode through the fragment, flags this image and rebuilds
        // filesSelected from every flagged image.
        viewHolder.container_press.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                filesSelected.clear();
                fragment.setActionModeMenu(position);
                images.get(position).setSelected(true);
                // anche quelle già scelte prima di questa pressione
                for (Image i : images) {
                    if (i.isSelected()) filesSelected.add(i);
                }
                fragment.setSelectedFiles(filesSelected);
                notifyDataSetChanged();
                return true;
            }
        });


        // Rows are recycled, so the checkbox is reset from the model flag on every bind.
        if (images.get(position).isSelected()) {
            viewHolder.checkBoxSelcted.setChecked(true);
        } else viewHolder.checkBoxSelcted.setChecked(false);

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.checkBoxSelcted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag follows the checkbox; checking appends the image, and unchecking
                // removes every entry with the same file id.
                images.get(position).setSelected(finalViewHolder.checkBoxSelcted.isChecked());
                if (finalViewHolder.checkBoxSelcted.isChecked()) {
                    filesSelected.add(images.get(position));
                    fragment.setSelectedFiles(filesSelected);
                } else removeUncheckedFile(images.get(position).getFile_id());

                notifyDataSetChanged();
            }
        });


        // In action mode the checkbox takes the place of the detail arrow; otherwise only the
        // arrow is shown.
        if (fragment.getIsActionModeVisible()) {
            viewHolder.container_checkbox.setVisibility(View.VISIBLE);
            viewHolder.arrowContainer.setVisibility(View.GONE);
        } else {
            viewHolder.container_checkbox.setVisibility(View.GONE);
            viewHolder.arrowContainer.setVisibility(View.VISIBLE);
        }

        // Tapping the icon or the name opens the preview, while the arrow opens the detail screen.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openPreviewActivity(images.get(position));
            }
        });

        viewHolder.folder_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openPreviewActivity(images.get(position));
            }
        });

        viewHolder.arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openDetailActivity(images.get(position));
            }
        });


        return convertView;
    }

    /**
     * Flags every image, fills filesSelected with all of them and passes that list to the
     * fragment.
     */
    public void setCheckedAll() {
        filesSelected.clear();
        for (Image i : images) {
            i.setSelected(true);
            filesSelected.add(i);
        }
        notifyDataSetChanged();
        fragment.setSelectedFiles(filesSelected);
        filesSelected.clear();
    }

    /**
     * Clears every flag and hands the fragment an empty selection.
     */
    public void setRemoveCheckedAll() {
        for (Image i : images) {
            i.setSelected(false);
        }
        notifyDataSetChanged();
        filesSelected.clear();
        fragment.setSelectedFiles(filesSelected);

    }

    /**
     * Removes all entries with the given file id, so entries added more than once also go, then
     * republishes the list to the fragment.
     */
    private void removeUncheckedFile(int fileId) {
        Iterator<Image> itr = filesSelected.iterator();

        while (itr.hasNext()) {
            Image image = itr.next();

            if (image.getFile_id() == fileId) {
                itr.remove();
            }
        }
        fragment.setSelectedFiles(filesSelected);
    }

    /**
     * Returns true when the string begins with an http, https, ftp or file scheme followed by URL
     * characters; the ^ anchor ties find to the start.
     */
    private boolean isUrl(String fileUrlOrPath) {
        Pattern pattern = Pattern
                .compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(fileUrlOrPath);
        if (matcher.find())
            return true;
        else return false;
    }

    /**
     * Returns a value from min to max inclusive by rounding a scaled Math.random; e.g. min 1 and
     * max 3 give 1 + round(r*2), which is 1, 2 or 3.
     */
    public static int randBetween(int min, int max) {
        return (min + (int) Math.round(Math.random() * (max - min)));
    }


    class ViewHolder {
        TextView folder_name;
        ImageView icon;
        CheckBox checkBoxSelcted;
        TextView date;
        TextView size;
        LinearLayout arrowContainer;
        LinearLayout container_icon_text;
        LinearLayout container_checkbox;
        RelativeLayout root;
        private RelativeLayout container_press;
    }

}
