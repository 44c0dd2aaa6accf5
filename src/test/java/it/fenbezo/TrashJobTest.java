package it.fenbezo;

import static it.fenbezo.ImagesJobTest.count;
import static it.fenbezo.ImagesJobTest.fileRow;
import static it.fenbezo.ImagesJobTest.idle;
import static it.fenbezo.ImagesJobTest.mainScreen;
import static it.fenbezo.ImagesJobTest.names;
import static it.fenbezo.ImagesJobTest.open;
import static it.fenbezo.ImagesJobTest.openDevice;
import static it.fenbezo.ImagesJobTest.row;
import static it.fenbezo.ImagesJobTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.model.http.response.getFolderInfo.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Il cestino elenca ciò che è stato cancellato, pagina per pagina, e lo ripristina. */
public class TrashJobTest extends ServerTest {

    private MainActivityNew a;

    @Test
    public void trashListsDeletedFilesPageByPageAndRestoresOne() {
        loginAsMario();
        a = mainScreen().get();
        int old = openDevice(a, "Telefono vecchio");

        // dai file del dispositivo: tutte le 25 foto della galleria selezionate e cancellate
        open(a, "/");
        open(a, "Galleria");
        waitUntil("25 foto", () -> ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount() == 25);
        fileRow(a, "foto_01.png").findViewById(R.id.container_press).performLongClick();
        idle();
        ((CheckBox) a.findViewById(R.id.checkbox)).performClick();
        ImagesJobTest.actionMenu(a.getWindow().getDecorView()).performIdentifierAction(R.id.action_delete, 0);
        waitUntil("galleria vuota", () -> names(a).isEmpty());

        // il cestino: 20 alla prima pagina, le altre 5 scorrendo
        ListView trash = section(a, R.id.nav_cestino).findViewById(R.id.trash_list);
        waitUntil("prima pagina", () -> trash.getAdapter().getCount() == 20);
        row(trash, 19);
        waitUntil("seconda pagina", () -> trash.getAdapter().getCount() == 25);
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < 25; i++) listed.add(((Files) trash.getAdapter().getItem(i)).filename);
        for (int i = 1; i <= 25; i++) assertTrue(listed.contains(String.format("/Galleria/foto_%02d.png", i)));

        // ripristina dal menu della riga: fuori dal cestino, di nuovo nella sua cartella
        View r = row(trash, 24);
        String name = ((TextView) r.findViewById(R.id.itemTitle)).getText().toString();
        r.findViewById(R.id.arrowImgContainer).performClick();
        assertEquals(name, ((TextView) a.findViewById(R.id.option_panel).findViewById(R.id.title)).getText().toString());
        a.findViewById(R.id.container_undelete).performClick();
        waitUntil("ripristinato", () -> "file ripristinato correttamente".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("cestino ricaricato", () -> trash.getAdapter().getCount() == 20);
        assertEquals(24, count(server, old, "searchFileCount", true));
        for (int i = 0; i < 20; i++) assertTrue(!((Files) trash.getAdapter().getItem(i)).filename.endsWith("/" + name));

        section(a, R.id.nav_files);
        openDevice(a, "Telefono vecchio");
        open(a, "/");
        open(a, "Galleria");
        assertEquals(java.util.Arrays.asList(name), names(a));
    }

    @Test
    public void emptyTrashSaysSo() {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        a = c.get();
        int laptop = openDevice(a, "Portatile");
        ListView trash = section(a, R.id.nav_cestino).findViewById(R.id.trash_list);
        waitUntil("avviso", () -> "Non ci sono file nel cestino".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, trash.getAdapter().getCount());

        // un file cancellato e poi ripristinato da un altro client: tornati all'app, il cestino è di nuovo vuoto
        JsonObject p = delete(laptop, "/Documenti/note.txt");
        c.pause().resume();
        waitUntil("una riga", () -> trash.getAdapter().getCount() == 1);
        server.call("mario", "undeleteFile", p);
        ShadowToast.reset();
        c.pause().resume();
        waitUntil("avviso", () -> "Non ci sono file nel cestino".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, trash.getAdapter().getCount());
    }

    @Test
    public void trashReloadsOnReturnAndKeepsWhatIsNotRestored() {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        a = c.get();
        int laptop = openDevice(a, "Portatile");
        delete(laptop, "/Documenti/note.txt");
        ListView trash = section(a, R.id.nav_cestino).findViewById(R.id.trash_list);
        waitUntil("una riga", () -> trash.getAdapter().getCount() == 1);

        // intanto un altro client cancella un altro file: tornati all'app, il cestino li mostra entrambi
        delete(laptop, "/Documenti/manuale.pdf");
        c.pause().resume();
        waitUntil("due righe", () -> trash.getAdapter().getCount() == 2);

        // un ripristino che il servizio rifiuta lascia il file nel cestino
        server.refuseNext("undeleteFile");
        row(trash, 0).findViewById(R.id.arrowImgContainer).performClick();
        a.findViewById(R.id.container_undelete).performClick();
        waitUntil("errore", () -> "Errore durante ripristino del file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, trash.getAdapter().getCount());
        assertEquals(2, count(server, laptop, "searchFileCount", true));

        // la password cambiata da un altro client: il servizio risponde 401 e il file resta nel cestino
        server.changePassword("mario", "ALTRA");
        ShadowToast.reset();
        row(trash, 0).findViewById(R.id.arrowImgContainer).performClick();
        a.findViewById(R.id.container_undelete).performClick();
        waitUntil("errore 401", () -> "Errore durante ripristino del file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, trash.getAdapter().getCount());
    }

    @Test
    public void leavingTheTrashWhileItsNextPageLoadsDoesNotCrash() {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        a = c.get();
        JsonObject p = new JsonObject();
        p.addProperty("device_id", openDevice(a, "Telefono vecchio"));
        p.addProperty("path", "/Galleria/");
        server.call("mario", "deleteFolder", p);
        ListView trash = section(a, R.id.nav_cestino).findViewById(R.id.trash_list);
        waitUntil("prima pagina", () -> trash.getAdapter().getCount() == 20);
        // in fondo alla lista parte la seconda pagina: l'utente esce dall'app prima della risposta, poi ci torna
        trash.setSelection(19);
        lay(trash);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        c.pause().stop().destroy();
        openSection(mainScreen().get(), R.id.nav_cestino);
        RxJavaPlugins.reset();
        assertEquals(List.of(), crashes);
    }

    // ---------------------------------------------------------------- aiuti

    /** Un altro client cancella il file; rende i parametri che lo ripristinano. */
    private JsonObject delete(int device, String path) {
        JsonObject p = new JsonObject();
        p.addProperty("device_id", device);
        p.addProperty("filename", path);
        p.addProperty("file_id", server.call("mario", "downloadLastVersion", p).getAsJsonObject("result").getAsJsonObject("data").get("file_id").getAsInt());
        assertTrue(server.call("mario", "deleteFile", p).getAsJsonObject("result").get("success").getAsBoolean());
        return p;
    }
}
