/*
 * Holds the folder name shown for one notification.
 */
package it.fenbezo.model.notification;

public class NotificationModel {

    public String folderName;
}
