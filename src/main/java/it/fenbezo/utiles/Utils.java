package it.fenbezo.utiles;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utils {

    // valore senza segno (0..255) di un byte
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    // percorso del file sul servizio: relativo alla memoria esterna, con separatore "/"
    public static String getNormalizedPath(String absolutePath) {
        String path = absolutePath.replace("\\", "/");
        String sdDir = Environment.getExternalStorageDirectory().getPath();
        if (path.startsWith(sdDir + "/")) {
            path = path.substring(sdDir.length());
        }
        return path;
    }

    public static String toSHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return StringEncryption.SHA1(text);
    }

    // toglie il separatore dal testo
    public static String replaceSeparator(String oldSeparator, String text) {
        return text.replace(oldSeparator, "");
    }

    // numero casuale tra min e max compresi
    public static int getRandomNumber(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    // apre il pannello facendone crescere l'altezza fino a quella del contenuto
    public static void expand(final View v) {
        int parentWidth = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        v.startAnimation(animation);
    }
}
