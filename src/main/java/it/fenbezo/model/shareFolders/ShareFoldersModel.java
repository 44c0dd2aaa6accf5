/*
 * Text fields for one shared-folder item: name, size, two info lines and date.
 */
package it.fenbezo.model.shareFolders;

public class ShareFoldersModel {
    public String name, size;
    public String info1,info2,date;
}
