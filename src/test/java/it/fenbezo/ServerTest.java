package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.services.NetworkProvider;
import it.fenbezo.services.RetrofitClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Base delle prove dei lavori: il servizio sostitutivo su una porta libera e l'app puntata lì.
 *  Conscrypt di Robolectric è spento: romperebbe l'HTTPS del servizio nella stessa JVM. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerTest {

    /** SHA-1 di "password1", la password di mario in stubs/server/data.json. */
    protected static final String MARIO_SHA1 = "E38AD214943DAAD1D64C102FAEC29DE4AFE9DA3D";

    protected StubServer server;
    protected Application app;
    protected PreferencesManager prefs;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferencesManager(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Punta l'app al servizio sostitutivo, come fa il dialogo "cambia IP" ma sulla porta della prova. */
    protected void pointAppAtServer() {
        prefs.setStringPreference("baseUrlPref", "https://127.0.0.1:" + server.getPort());
        prefs.setStringPreference("baseUrlThumbs", "https://127.0.0.1:" + server.getPort() + "/thumbs/");
        NetworkProvider.reset();
    }

    /** Lo stato che il login e la registrazione del telefono lasciano (LoginActivityNew): mario con un
     *  dispositivo nuovo "Telefono" sul servizio; il pannello di backup del primo avvio è già stato visto. */
    protected int loginAsMario() {
        pointAppAtServer();
        com.google.gson.JsonObject params = new com.google.gson.JsonObject();
        params.addProperty("name", "Telefono");
        int deviceId = server.call("mario", "putDevice", params).getAsJsonObject("result")
                .getAsJsonObject("data").get("device_id").getAsInt();
        int webId = server.call("mario", "getWebDevice", null).getAsJsonObject("result")
                .getAsJsonObject("data").get("id").getAsInt();
        prefs.setStringPreference("username", "mario");
        prefs.setStringPreference("password", MARIO_SHA1);
        prefs.setStringPreference("device_id", String.valueOf(deviceId));
        prefs.setStringPreference("device_name", "Telefono");
        prefs.setIntPreference("web_device_id", webId);
        prefs.setBooleanPreference(it.fenbezo.commons.Constants.showPanelBackup, false);
        return deviceId;
    }

    /** Fa girare il looper principale finché la condizione vale (le risposte arrivano su altri thread). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Atteso invano: " + what);
    }

    /** Come waitUntil, ma fa avanzare anche l'orologio del looper (l'app rimanda alcuni passi con postDelayed). */
    protected static void waitWithClock(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Apre una voce del menu laterale e aspetta, come l'utente, che le chiamate della sezione abbiano risposto. */
    protected static void openSection(MainActivityNew a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitForAnswers();
    }

    /** Aspetta che il client Retrofit dell'app non abbia chiamate in corso e il looper abbia consegnato ogni risposta. */
    protected static void waitForAnswers() {
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        waitUntil("risposte della sezione", () -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Apre una sezione, esce dall'app prima che le sue chiamate rispondano, poi la riapre e ne aspetta le risposte. */
    protected static void leaveSectionBeforeItsAnswer(int item) {
        ActivityController<MainActivityNew> c = Robolectric.buildActivity(MainActivityNew.class).setup();
        ((NavigationView) c.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        c.get().getSupportFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        openSection(Robolectric.buildActivity(MainActivityNew.class).setup().get(), item);
    }

    /** La sezione che la schermata principale mostra. */
    protected static Fragment shown(MainActivityNew a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Misura e dispone la lista come sullo schermo, così le righe esistono. */
    protected static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** L'host avvia il servizio che l'app ha chiesto: onCreate, poi onStartCommand (IntentService lo passa al suo thread). */
    protected static <T extends Service> T runStartedService(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("nessun servizio avviato", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** L'id del dispositivo di mario con quel nome, secondo il servizio. */
    protected int deviceId(String name) {
        for (JsonElement d : server.call("mario", "getDeviceList", null).getAsJsonObject("result")
                .getAsJsonObject("data").getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("name").getAsString().equals(name)) return d.getAsJsonObject().get("id").getAsInt();
        }
        throw new AssertionError("dispositivo " + name);
    }
}
