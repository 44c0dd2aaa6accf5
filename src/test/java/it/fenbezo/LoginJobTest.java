package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.activities.login.LoginActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Indirizzo del servizio, login, registrazione del telefono, dalla schermata di login. */
public class LoginJobTest extends ServerTest {

    private LoginActivityNew login() {
        return Robolectric.buildActivity(LoginActivityNew.class).setup().get();
    }

    /** "Cambia IP": scrive l'indirizzo nel dialogo, conferma e controlla gli indirizzi salvati. */
    private void changeIp(LoginActivityNew a, String ip, String base, String thumbs) {
        a.findViewById(R.id.btn_change_ip).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_ip)).setText(ip);
        d.findViewById(R.id.btn_change_ip).performClick();
        assertTrue(!d.isShowing());
        assertEquals(base, prefs.getStringPreference("baseUrlPref"));
        assertEquals(thumbs, prefs.getStringPreference("baseUrlThumbs"));
    }

    private static void typeAndLogin(LoginActivityNew a, String user, String password) {
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void changeIpLoginAndRegisterPhone() {
        LoginActivityNew a = login();
        changeIp(a, "127.0.0.1", "https://127.0.0.1:8443", "https://127.0.0.1:8443/thumbs/");
        pointAppAtServer();

        typeAndLogin(a, "mario", "password1");
        waitUntil("dialogo del nuovo dispositivo", () -> ShadowDialog.getLatestDialog().findViewById(R.id.device_name) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("mario", prefs.getStringPreference("username"));
        assertEquals(MARIO_SHA1, prefs.getStringPreference("password"));
        // senza nome non succede nulla
        d.findViewById(R.id.btn_create).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.device_name)).setText("Il mio telefono");
        ((EditText) d.findViewById(R.id.device_desc)).setText("Android");
        d.findViewById(R.id.btn_create).performClick();
        waitUntil("apertura della schermata principale", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        String deviceId = prefs.getStringPreference("device_id");
        assertEquals("Il mio telefono", prefs.getStringPreference("device_name"));
        int found = 0;
        for (JsonElement e : server.call("mario", "getDeviceList", null).getAsJsonObject("result")
                .getAsJsonObject("data").getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(deviceId)) {
                assertEquals("Il mio telefono", e.getAsJsonObject().get("name").getAsString());
                assertEquals("Android", e.getAsJsonObject().get("description").getAsString());
                found++;
            }
        }
        assertEquals(1, found);
        assertEquals(server.call("mario", "getWebDevice", null).getAsJsonObject("result").getAsJsonObject("data")
                .get("id").getAsInt(), prefs.getIntPreference("web_device_id"));
        // primo avvio della schermata principale: il pannello del backup, una volta sola
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("popupBackup")).getDialog().isShowing());
        assertNull(Robolectric.buildActivity(MainActivityNew.class).setup().get().getSupportFragmentManager().findFragmentByTag("popupBackup"));

        // login successivo: il dispositivo c'è già, si va dritti alla schermata principale
        LoginActivityNew again = login();
        pointAppAtServer();
        typeAndLogin(again, "mario", "password1");
        waitUntil("schermata principale senza dialogo", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivityNew.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(deviceId, prefs.getStringPreference("device_id"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivityNew a = login();
        pointAppAtServer();
        typeAndLogin(a, "mario", "");
        assertEquals(a.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.login_progress).getVisibility());

        typeAndLogin(a, "mario", "sbagliata");
        waitUntil("errore di login", () -> "Errore durante la login".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(prefs.getStringPreference("username"));
        assertNull(prefs.getStringPreference("password"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginLeftBeforeTheAnswerOpensNothing() {
        loginAsMario();
        ActivityController<LoginActivityNew> c = Robolectric.buildActivity(LoginActivityNew.class).setup();
        pointAppAtServer();
        typeAndLogin(c.get(), "mario", "password1");
        c.pause().stop().destroy();
        // l'utente riapre l'app e rientra: solo questo login apre la schermata principale
        LoginActivityNew again = login();
        pointAppAtServer();
        typeAndLogin(again, "mario", "password1");
        waitUntil("login concluso", again::isFinishing);
        assertEquals(MainActivityNew.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void setIpNumericAddressVersusHostName() {
        LoginActivityNew a = login();
        changeIp(a, "192.168.1.20", "https://192.168.1.20:8443", "https://192.168.1.20:8443/thumbs/");
        changeIp(a, "esempio.it", "https://api.esempio.it", "https://thumbs.esempio.it/");
        // il dialogo ripropone l'indirizzo salvato come l'utente l'ha scritto
        a.findViewById(R.id.btn_change_ip).performClick();
        assertEquals("esempio.it", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_ip)).getText().toString());
    }
}
