/*
 * Maps a MIME type string to one of the app's file-type drawables, either loading it into an
 * ImageView through Glide or returning its resource id. Both methods hold the same table and must
 * be changed together to stay in step. Matching is exact and case-sensitive on the whole string,
 * so a type with parameters or a different spelling falls to the default.
 */
package it.fenbezo.utiles;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import it.fenbezo.R;

public class IconHelper {


    /**
     * Any type not listed, such as "application/vnd.ms-excel" or "IMAGE/PNG", gets the plain text
     * icon, the same one used for text/plain. A null type throws NullPointerException, as any
     * switch on a null String does.
     */
    public static void loadIcon(Context mContext, ImageView iconView, String fileMimeType) {


        // All three image types share one drawable and all three video types share another. Word,
        // Excel, PowerPoint, PDF and zip each have their own icon.
        switch (fileMimeType) {
            case "application/msword": {
                Glide.with(mContext).load(R.drawable.list_icon_word).into(iconView);
                break;
            }
            case "application/excel": {
                Glide.with(mContext).load(R.drawable.list_icon_excel).into(iconView);
                break;
            }
            case "application/mspowerpoint": {
                Glide.with(mContext).load(R.drawable.list_icon_ppt).into(iconView);
                break;
            }
            case "text/plain": {
                Glide.with(mContext).load(R.drawable.text_file).into(iconView);
                break;
            }
            case "application/pdf": {
                Glide.with(mContext).load(R.drawable.list_icon_pdf).into(iconView);
                break;
            }
            case "application/zip": {
                Glide.with(mContext).load(R.drawable.archive_file).into(iconView);
                break;
            }
            case "image/jpeg": {
                Glide.with(mContext).load(R.drawable.image_file).into(iconView);
                break;
            }
            case "image/png": {
                Glide.with(mContext).load(R.drawable.image_file).into(iconView);
                break;
            }
            case "image/gif": {
                Glide.with(mContext).load(R.drawable.image_file).into(iconView);
                break;
            }
            case "video/avi": {
                Glide.with(mContext).load(R.drawable.video_file).into(iconView);
                break;
            }
            case "video/quicktime": {
                Glide.with(mContext).load(R.drawable.video_file).into(iconView);
                break;
            }
            case "video/mp4": {
                Glide.with(mContext).load(R.drawable.video_file).into(iconView);
                break;
            }
            default: {
                Glide.with(mContext).load(R.drawable.text_file).into(iconView);
                break;
            }
        }

    }

    /**
     * Returns the id without loading it, for callers that set the image themselves. Its default
     * and null behaviour match loadIcon.
     */
    public static int getDrawable(String fileMimeType) {


        switch (fileMimeType) {
            case "application/msword": {
                return R.drawable.list_icon_word;
            }
            case "application/excel": {
                return R.drawable.list_icon_excel;
            }
            case "application/mspowerpoint": {
                return R.drawable.list_icon_ppt;
            }
            case "text/plain": {
                return R.drawable.text_file;
            }
            case "application/pdf": {
                return R.drawable.list_icon_pdf;
            }
            case "application/zip": {
                return R.drawable.archive_file;
            }
            case "image/jpeg": {
                return R.drawable.image_file;
            }
            case "image/png": {
                return R.drawable.image_file;
            }
            case "image/gif": {
                return R.drawable.image_file;
            }
            case "video/avi": {
                return R.drawable.video_file;
            }
            case "video/quicktime": {
                return R.drawable.video_file;
            }
            case "video/mp4": {
                return R.drawable.video_file;
            }
            default: {
                return R.drawable.text_file;
            }
        }

    }

}
