/*
 * Queries every image in external storage, with no filter or sort order. It logs the row count and
 * each row's album name, date taken and file path through Mlog. It returns nothing, so its only
 * effect is logging, which Mlog's switch can turn off.
 */
package it.fenbezo.utiles;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreImagesScan {

    public static void scan(Context context) {
        // query only needed columns to data par of your cursor rows.
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        final Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, projection, null,
                        null, null);

        Mlog.d("test", " query" + " count=" + cursor.getCount());
        // An empty result skips the loop. Column indexes are looked up once, and then each row is
        // read while moveToNext keeps returning true.
        if (cursor.moveToFirst()) {



        int bucketColumn = cursor.getColumnIndex(
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        int DATE_TAKEN = cursor.getColumnIndex(
                MediaStore.MediaColumns.DATE_TAKEN);
        int DATA = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);



        do {
            // Get the field values
            String bucket = cursor.getString(bucketColumn);
            String date_taken = cursor.getString(DATE_TAKEN);
            String data = cursor.getString(DATA);
            Mlog.d("test", " bucket=" + bucket
                    + "  date_taken=" + date_taken+"  data= " +data);

        }
        while (cursor.moveToNext());
    }
        // Reached on both the empty and the non-empty path, so the cursor is always closed.
        cursor.close();
    }


}
