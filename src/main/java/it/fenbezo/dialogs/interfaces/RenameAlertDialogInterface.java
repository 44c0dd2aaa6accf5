/*
 * Confirms a rename with the old and new names and whether the item is a directory.
 */
package it.fenbezo.dialogs.interfaces;

public interface RenameAlertDialogInterface {
    void onclickPositiveButton(String oldName,String newName, boolean isDirectory);
}
