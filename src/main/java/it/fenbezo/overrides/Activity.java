package it.fenbezo.overrides;

/**
 * extends the Activity class with an update method that subclasses can override.
 * */
public class Activity extends android.app.Activity {

    public void update(final String msg) {
    }
}
