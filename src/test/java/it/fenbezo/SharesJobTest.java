package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.fragments.ShareFoldersFragment;
import it.fenbezo.fragments.file.FilesFragmentNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Richieste di condivisione accettate e rifiutate, poi le cartelle condivise. */
public class SharesJobTest extends ServerTest {

    /** La riga visibile della lista il cui testo contiene quelle parole. */
    private static View row(ListView list, String text) {
        lay(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("Nessuna riga con " + text + " in " + texts(list));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private List<String> serverShares(String method) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.call("mario", method, null).getAsJsonObject("result").getAsJsonObject("data").getAsJsonArray("shares")) {
            out.add(e.getAsJsonObject().get("folder").getAsString());
        }
        return out;
    }

    /** Dopo il login, la sezione notifiche con le due richieste di luigi e il loro numero nel menu. */
    private MainActivityNew notifications() {
        loginAsMario();
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        openSection(a, R.id.nav_notifications);
        ListView list = a.findViewById(R.id.list);
        waitUntil("le due richieste", () -> list.getAdapter().getCount() == 2 && MainScreenJobTest.notifyTitle(a).equals("Notifiche (2)"));
        return a;
    }

    /** Apre il menu della riga e tocca accetta o rifiuta. */
    private static void answer(MainActivityNew a, String folder, int button) {
        ListView list = a.findViewById(R.id.list);
        row(list, "cartella " + folder).findViewById(R.id.arrow_container).performClick();
        View panel = a.findViewById(R.id.option_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(folder, ((TextView) panel.findViewById(R.id.title)).getText().toString());
        panel.findViewById(button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void acceptAndRejectShareRequestsThenOpenSharedFolder() {
        MainActivityNew a = notifications();
        ListView list = a.findViewById(R.id.list);
        row(list, "luigi vuole condividere con te la cartella Progetti");
        row(list, "luigi vuole condividere con te la cartella Ricette");

        answer(a, "Progetti", R.id.btn_accept);
        waitUntil("una richiesta rimasta", () -> list.getAdapter().getCount() == 1 && MainScreenJobTest.notifyTitle(a).equals("Notifiche (1)"));
        assertEquals("Cartella condivisa accettata", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("/Progetti/", "/Vacanze/"), serverShares("getShareList"));

        answer(a, "Ricette", R.id.btn_denied);
        waitUntil("nessuna richiesta", () -> list.getAdapter().getCount() == 0 && MainScreenJobTest.notifyTitle(a).equals("Notifiche"));
        assertEquals("Cartella condivisa rifiutata", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), serverShares("getPendingShareList"));
        assertEquals(List.of("/Progetti/", "/Vacanze/"), serverShares("getShareList"));

        // cartelle condivise: l'accettata e quella già accettata, non la rifiutata
        openSection(a, R.id.nav_share_folders);
        ListView shared = a.findViewById(R.id.share_list);
        waitUntil("cartelle condivise", () -> shared.getAdapter() != null && shared.getAdapter().getCount() == 2);
        assertTrue(shown(a) instanceof ShareFoldersFragment);
        row(shared, "Progetti");
        row(shared, "Vacanze");
        assertTrue(!texts(shared).toString().contains("Ricette"));

        row(shared, "Progetti").findViewById(R.id.container_press).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof FilesFragmentNew);
        RecyclerView files = a.findViewById(R.id.list);
        waitUntil("i file della cartella condivisa", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        lay(files);
        String shown = texts(files).toString();
        assertTrue(shown, shown.contains("Bozze") && shown.contains("piano.txt"));
    }

    @Test
    public void leavingNotificationsBeforeTheAnswerDoesNotCrash() {
        loginAsMario();
        leaveSectionBeforeItsAnswer(R.id.nav_notifications);
    }

    @Test
    public void refusedAcceptLeavesRequestPending() {
        MainActivityNew a = notifications();
        ListView list = a.findViewById(R.id.list);
        server.refuseNext("acceptShare");
        answer(a, "Progetti", R.id.btn_accept);
        waitUntil("errore", () -> "Si è verificato un problema".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(List.of("/Progetti/", "/Ricette/"), serverShares("getPendingShareList"));
        assertEquals("Notifiche (2)", MainScreenJobTest.notifyTitle(a));
    }
}
