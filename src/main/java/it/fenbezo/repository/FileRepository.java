/*
 * Keeps a list of images and an int action type in one shared instance, so one screen can store
 * them and another can read them back. The list is held by reference rather than copied, and the
 * action type is 0 until it is set.
 */
package it.fenbezo.repository;

import it.fenbezo.model.http.response.getSearchImagePage.Image;

import java.util.List;

public class FileRepository {

    private List<Image> images ;
    private int action_type ;
    private static FileRepository INSTANCE;

    public static FileRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileRepository();
        }
        return INSTANCE;
    }


    public void setPathForCopyMove(List<Image> images){
        this.images = images ;
    }


    public List<Image> getPathForCopyMove(){
        return images  ;
    }

    public int getActionType(){
        return action_type;
    }

    public void setActionType(int action_type){
        this.action_type = action_type ;
    }
}
