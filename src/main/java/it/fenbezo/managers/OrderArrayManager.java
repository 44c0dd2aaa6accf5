/*
 * In-place sorting helpers for server response lists. Each public method wraps Collections.sort
 * with one private comparator, and since that sort is stable, items that compare equal keep their
 * input order. The date comparators parse UTC timestamps with a new SimpleDateFormat on every
 * comparison. They return 0 when either date fails to parse, so such items are treated as equal.
 */
package it.fenbezo.managers;

import it.fenbezo.model.http.response.getDeviceList.Devices;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.model.http.response.getSearchImagePage.Image;
import it.fenbezo.model.http.response.notifications.Share;
import it.fenbezo.model.http.response.shares.ShareInfo;
import it.fenbezo.model.notifications.NotificationInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OrderArrayManager {

    /**
     * Sorts by the last path segment with only ASCII letters and digits kept, case-sensitive.
     */
    public static void orderArrayImages(List<Image> listImages) {
        Collections.sort(listImages, new ImageComparator());
    }

    /**
     * Sorts Share items by folder, using the folder value's own compareTo.
     */
    public static void orderArrayNotification(List<Share> listShares) {
        Collections.sort(listShares, new NotificationComparator());
    }

    /**
     * Sorts NotificationInfo items by folder name, case-sensitive.
     */
    public static void orderArrayShare(List<NotificationInfo> listNotificationInfos) {
        Collections.sort(listNotificationInfos, new NotificationInfoComparator());
    }

    /**
     * Puts folders before files; within each group, folders sort by path and files by filename.
     */
    public static void orderArrayGeneric(List<Object> listObjects) {
        Collections.sort(listObjects, new GenericComparator());
    }

    /**
     * Oldest upload first.
     */
    public static void orderUploadDateAsc(List<Files> listFiles) {
        Collections.sort(listFiles, new DateComparatorAsc());
    }

    /**
     * Newest upload first.
     */
    public static void orderUploadDateDesc(List<Files> listFiles) {
        Collections.sort(listFiles, new DateComparator());
    }

    /**
     * Folders before files, each group newest upload first.
     */
    public static void orderArrayGenericByDate(List<Object> listObjects) {
        Collections.sort(listObjects, new GenericDateComparator());
    }

    /**
     * Most recently trashed first.
     */
    public static void orderArrayTrashByDate(List<Files> listObjects) {
        Collections.sort(listObjects, new DateComparatorTrash());
    }

    /**
     * Example: "a/b/My-Photo_1.jpg" reduces to "MyPhoto1jpg". Capital letters sort before
     * lowercase because String.compareTo compares character codes. The length check covers a name
     * of only slashes, which splits into an empty array and compares as "".
     */
    private static class ImageComparator implements Comparator<Image> {
        public int compare(Image object1, Image object2) {
            String stringName1 = "";
            String[] stringSplitName1 = object1.getFilename().split("/");
            if (stringSplitName1.length > 0) {
                stringName1 = stringSplitName1[stringSplitName1.length - 1].replaceAll("[^a-zA-Z0-9]", "");
            }

            String stringName2 = "";
            String[] stringSplitName2 = object2.getFilename().split("/");
            if (stringSplitName2.length > 0) {
                stringName2 = stringSplitName2[stringSplitName2.length - 1].replaceAll("[^a-zA-Z0-9]", "");
            }

            return stringName1.compareTo(stringName2);
        }
    }

    private static class DeviceComparator implements Comparator<Devices> {
        public int compare(Devices object1, Devices object2) {
            return object1.name.compareTo(object2.name);
        }
    }

    /**
     * Lowercases the name, turns every non-letter into a space, then compares only the first four
     * characters. For example "ab12cd.txt" is compared as "ab  ". Names must have at least four
     * characters, or substring throws.
     */
    private static class FilesComparator implements Comparator<Files> {
        public int compare(Files object1, Files object2) {
            String stringName1 = object1.filename.toLowerCase().replaceAll("[^a-zA-Z]", " ");
            String stringName2 = object2.filename.toLowerCase().replaceAll("[^a-zA-Z]", " ");
            return stringName1.substring(0, 4).compareTo(stringName2.substring(0, 4));
        }
    }

    /**
     * Compares the last path segment. Because split drops trailing empty strings, "a/b/" yields
     * "b", the same as "a/b".
     */
    private static class FolderComparator implements Comparator<Folders> {
        public int compare(Folders object1, Folders object2) {
            return object1.path.split("/")[object1.path.split("/").length - 1].compareTo(object2.path.split("/")
                    [object2.path.split("/").length - 1]);
        }
    }

    /**
     * The second setTimeZone call overrides the first; both zones have a zero offset.
     * Date.compareTo returns -1, 0 or 1, so negating it safely reverses the order to newest first.
     */
    private static class DateComparator implements Comparator<Files> {

        @Override
        public int compare(Files file1, Files file2) {
            int compare;

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                Date date1 = format.parse(file1.upload_date);
                Date date2 = format.parse(file2.upload_date);

                compare = date1.compareTo(date2);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return compare * -1;
        }
    }

    /**
     * Same parsing as DateComparator without negation, so oldest first.
     */
    private static class DateComparatorAsc implements Comparator<Files> {

        @Override
        public int compare(Files file1, Files file2) {
            int compare;

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                Date date1 = format.parse(file1.upload_date);
                Date date2 = format.parse(file2.upload_date);

                compare = date1.compareTo(date2);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return compare;
        }
    }

    /**
     * Like DateComparator but keyed on trash_date, most recently trashed first.
     */
    private static class DateComparatorTrash implements Comparator<Files> {

        @Override
        public int compare(Files file1, Files file2) {
            int compare;

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                Date date1 = format.parse(file1.trash_date);
                Date date2 = format.parse(file2.trash_date);

                compare = date1.compareTo(date2);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return compare * -1;
        }
    }

    /**
     * For same-type pairs, strips everything except word characters and whitespace and compares
     * without regard to case. For mixed pairs, Boolean.compare(o2 is folder, o1 is folder) gives
     * -1 when o1 is the folder, so folders come first. Two objects that are neither type compare
     * as equal.
     */
    private static class GenericComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Folders && o2 instanceof Folders) {
                return ((Folders) o1).path.replaceAll("[^\\w\\s]", "").compareToIgnoreCase(((Folders) o2).path.replaceAll("[^\\w\\s]", ""));
            } else if (o1 instanceof Files && o2 instanceof Files) {
                return ((Files) o1).filename.replaceAll("[^\\w\\s]", "").compareToIgnoreCase(((Files) o2).filename.replaceAll("[^\\w\\s]", ""));
            }
            // cartelle prima dei file
            return Boolean.compare(o2 instanceof Folders, o1 instanceof Folders);
        }
    }

    /**
     * Same-type pairs compare by upload date. For mixed pairs, Boolean.compare gives 1 when o1 is
     * the folder. The final negation turns that into -1, so folders still come first, while dates
     * within each type come out newest first.
     */
    private static class GenericDateComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {

            int compare = 0;

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setTimeZone(TimeZone.getTimeZone("GMT"));

            if (o1 instanceof Folders && o2 instanceof Folders) {
                try {
                    Date date1 = format.parse(((Folders) o1).upload_date);
                    Date date2 = format.parse(((Folders) o2).upload_date);
                    compare = date1.compareTo(date2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }

            } else if (o1 instanceof Files && o2 instanceof Files) {

                try {
                    Date date1 = format.parse(((Files) o1).upload_date);
                    Date date2 = format.parse(((Files) o2).upload_date);
                    compare = date1.compareTo(date2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }

            } else {
                compare = Boolean.compare(o1 instanceof Folders, o2 instanceof Folders);
            }
            return compare * -1;
        }
    }

    private static class NotificationComparator implements Comparator<Share> {
        public int compare(Share object1, Share object2) {
            return object1.getFolder().compareTo(object2.getFolder());
        }
    }

    private static class NotificationInfoComparator implements Comparator<NotificationInfo> {
        public int compare(NotificationInfo object1, NotificationInfo object2) {
            return object1.getFolderName().compareTo(object2.getFolderName());
        }
    }

    /**
     * Like NotificationInfoComparator, but strips punctuation and ignores case.
     */
    private static class ShareComparator implements Comparator<NotificationInfo> {
        public int compare(NotificationInfo object1, NotificationInfo object2) {
            return object1.getFolderName().replaceAll("[^\\w\\s]", "").compareToIgnoreCase(object2.getFolderName().replaceAll("[^\\w\\s]", ""));
        }
    }

    private static class ShareInfoComparator implements Comparator<ShareInfo> {
        public int compare(ShareInfo object1, ShareInfo object2) {
            return object1.getFolderName().compareTo(object2.getFolderName());
        }
    }

}
