/*
 * Display fields for one image item, all held as strings, plus selection state.
 */
package it.fenbezo.model.images;

public class ImageModel {
    public String id;
    public String title, size;
    public String url;
    public String date,lastUpdate,type;
    public boolean isSelected;
}
