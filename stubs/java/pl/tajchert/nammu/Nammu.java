/*
 * Sostituto di Nammu della libreria Nammu (pl.tajchert.nammu): solo init(Context), che tiene il
 * contesto dell'applicazione per le verifiche dei permessi.
 */
package pl.tajchert.nammu;

import android.content.Context;

public class Nammu {

    private static Context context;

    public static void init(Context context) {
        Nammu.context = context.getApplicationContext();
    }
}
