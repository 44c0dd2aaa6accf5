package it.fenbezo.overrides;

/**
 * extends the AppCompatActivity class with an update method that subclasses can override.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {

    public void update(final String msg) {
    }
}
