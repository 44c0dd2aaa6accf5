package it.fenbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import it.fenbezo.activities.ImageDetailActivity;
import it.fenbezo.activities.ImagesActivity;
import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.fragments.file.FilesFragmentNew;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.model.http.response.getSearchImagePage.Image;
import it.fenbezo.repository.FileAndFolderRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** La galleria del dispositivo, pagina per pagina, l'anteprima e il dettaglio di un'immagine. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesJobTest extends ServerTest {

    @Test
    public void galleryPagesThroughPicturesAndPreviewActsOnOne() throws Exception {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        MainActivityNew a = c.get();
        int phone = openDevice(a, "Telefono vecchio");
        ListView list = openGallery(a);

        // prima pagina di 20, la seconda arriva scorrendo fino in fondo; tutte in ordine di nome
        waitUntil("prima pagina", () -> list.getAdapter().getCount() == 20);
        row(list, 19);
        waitUntil("seconda pagina", () -> list.getAdapter().getCount() == 25);
        for (int i = 0; i < 25; i++)
            assertEquals(String.format("/Galleria/foto_%02d.png", i + 1), ((Image) list.getAdapter().getItem(i)).getFilename());

        // un tocco sull'immagine apre l'anteprima: dati del file e l'immagine scaricata con getFile
        View r = row(list, 0);
        assertEquals("foto_01.png", ((TextView) r.findViewById(R.id.folder_tv)).getText().toString());
        r.findViewById(R.id.icon_img).performClick();
        ImagesActivity d = startNext(a, ImagesActivity.class);
        byte[] bytes = server.fileBytes(phone, "/Galleria/foto_01.png");
        assertEquals("foto_01.png", text(d, R.id.title));
        assertEquals("PNG", text(d, R.id.type));
        assertEquals(it.fenbezo.managers.FileManager.getFileSize(bytes.length), text(d, R.id.size));
        assertFalse(text(d, R.id.date).isEmpty());
        assertFalse(text(d, R.id.lastUpdate).isEmpty());
        File got = new File(Environment.getExternalStorageDirectory(), "FenbeZo/foto_01.png");
        Bitmap shown = shownBitmap(d);
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
        // metà sinistra del colore, metà destra del suo opposto, come la foto del servizio
        assertEquals(0xFFFFFF, (shown.getPixel(1, 1) ^ shown.getPixel(shown.getWidth() - 2, 1)) & 0xFFFFFF);

        // condividi, rifiutato e poi riuscito: ogni tocco dà il suo solo esito; link negli appunti e scelta dell'app
        server.refuseNext("putLink");
        d.findViewById(R.id.action_share).performClick();
        waitUntil("errore", () -> "E' avvenuto un errore durante la condivisione del link".equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        d.findViewById(R.id.action_share).performClick();
        waitUntil("link", () -> ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith(it.fenbezo.utiles.Utils.toSHA1("1")));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());

        // salva: il servizio di download mette il file offline sotto FenbeZo
        got.delete();
        d.findViewById(R.id.action_save).performClick();
        runStartedDownload();
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

        // sposta: l'immagine resta segnata; nei file dello stesso dispositivo "incolla" la sposta
        d.findViewById(R.id.ll_move).performClick();
        assertEquals(FileAndFolderRepository.Companion.getACTION_MOVE(), FileAndFolderRepository.Companion.getInstance().getActionType());
        d.finish();
        section(a, R.id.nav_files);
        openDevice(a, "Telefono vecchio");
        open(a, "/");
        open(a, "Note");
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.icon_paste, 0);
        waitUntil("spostata", () -> names(a).contains("foto_01.png"));
        assertArrayEquals(bytes, server.fileBytes(phone, "/Note/foto_01.png"));
        assertEquals(null, server.fileBytes(phone, "/Galleria/foto_01.png"));
    }

    @Test
    public void detailOfABigPictureJoinsItsPartsAndDeletesIt() throws Exception {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        MainActivityNew a = c.get();
        int laptop = openDevice(a, "Portatile");
        ListView list = openGallery(a);
        waitUntil("immagini", () -> list.getAdapter().getCount() == 2);
        View r = row(list, 0);
        assertEquals("panorama.png", ((TextView) r.findViewById(R.id.folder_tv)).getText().toString());

        // "Dettagli" apre il dettaglio: oltre 2 MiB, downloadLastVersion e poi una parte alla volta
        r.findViewById(R.id.arrow_container).performClick();
        ImageDetailActivity d = startNext(a, ImageDetailActivity.class);
        byte[] bytes = server.fileBytes(laptop, "/Foto/panorama.png");
        assertTrue(bytes.length > 2 * 1024 * 1024);
        Bitmap shown = shownBitmap(d);
        assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FenbeZoTemp/panorama.png").toPath()));
        assertEquals(1000f / 800f, (float) shown.getWidth() / shown.getHeight(), 0.01f);

        // cancella: nel cestino; tornati alla galleria non c'è più
        d.findViewById(R.id.delete_file).performClick();
        waitUntil("chiusura", d::isFinishing);
        assertEquals(1, count(server, laptop, "searchImageCount", true));
        c.pause().resume();
        waitUntil("galleria ricaricata", () -> list.getAdapter().getCount() == 1);
        assertEquals("/Foto/tramonto.png", ((Image) list.getAdapter().getItem(0)).getFilename());
    }

    @Test
    public void detailReportsARefusedPartAndARefusedDelete() {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        int laptop = openDevice(a, "Portatile");
        ListView list = openGallery(a);
        waitUntil("immagini", () -> list.getAdapter().getCount() == 2);
        server.refuseNext("downloadPart");
        row(list, 0).findViewById(R.id.arrow_container).performClick();
        ImageDetailActivity d = startNext(a, ImageDetailActivity.class);
        waitUntil("avviso", () -> d.getSupportFragmentManager().findFragmentByTag("general_alert_dialog") != null);
        android.support.v4.app.DialogFragment alert = (android.support.v4.app.DialogFragment) d.getSupportFragmentManager().findFragmentByTag("general_alert_dialog");
        assertTrue(alert.getArguments().getString("message").equals(d.getString(R.string.dialog_error_multipart)));
        assertEquals(null, ((ImageView) d.findViewById(R.id.image)).getDrawable());

        server.refuseNext("deleteFile");
        d.findViewById(R.id.delete_file).performClick();
        waitUntil("errore", () -> "E' avvenuto un' errore durante la cancellazione del file".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        assertEquals(0, count(server, laptop, "searchImageCount", true));
    }

    @Test
    public void detailReportsARefusedLogin() {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        openDevice(a, "Portatile");
        ListView list = openGallery(a);
        waitUntil("immagini", () -> list.getAdapter().getCount() == 2);
        prefs.setStringPreference("password", "cambiata"); // il servizio risponde 401
        for (int i = 0; i < 2; i++) { // panorama (downloadLastVersion), poi tramonto (getFile)
            row(list, i).findViewById(R.id.arrow_container).performClick();
            ImageDetailActivity d = startNext(a, ImageDetailActivity.class);
            waitUntil("avviso", () -> d.getSupportFragmentManager().findFragmentByTag("general_alert_dialog") != null);
            assertEquals(View.GONE, d.findViewById(R.id.login_progress).getVisibility());
        }
    }

    @Test
    public void galleryReopenedRefusedAndLeftBeforeItsReply() {
        loginAsMario();
        ActivityController<MainActivityNew> c = mainScreen();
        MainActivityNew a = c.get();
        openDevice(a, "Portatile");
        ListView first = openGallery(a);
        waitWithClock("anteprima", () -> thumbShown(first));
        // riaperta, le anteprime vengono dalla memoria di Picasso, senza attendere la rete
        ListView list = openGallery(a);
        assertTrue(thumbShown(list));

        // un ricaricamento rifiutato svuota l'elenco mostrato
        server.refuseNext("searchImageCount");
        c.pause().resume();
        waitUntil("risposta", () -> shown(a).getView().findViewById(R.id.login_progress).getVisibility() == View.GONE);
        idle();
        assertEquals(0, list.getChildCount());

        // lasciata prima della risposta
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        waitForAnswers();
    }

    @Test
    public void longPressOnAnotherPictureAddsItToTheSelection() {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        int laptop = openDevice(a, "Portatile");
        ListView list = openGallery(a);
        waitUntil("immagini", () -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.container_press).performLongClick();
        idle();
        row(list, 1).findViewById(R.id.container_press).performLongClick();
        actionMenu(a.getWindow().getDecorView()).performIdentifierAction(R.id.action_delete, 0);
        waitUntil("galleria vuota", () -> list.getAdapter().getCount() == 0 && count(server, laptop, "searchImageCount", true) == 2);
    }

    @Test
    public void actionModeSelectsAllAndDeletesThem() {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        int laptop = openDevice(a, "Portatile");
        ListView list = openGallery(a);
        waitUntil("immagini", () -> list.getAdapter().getCount() == 2);

        // pressione lunga: modalità di selezione con la prima immagine; "seleziona tutto" prende anche l'altra
        row(list, 0).findViewById(R.id.container_press).performLongClick();
        idle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.container_checkbox).getVisibility());
        View bar = a.getWindow().getDecorView();
        ((android.widget.CheckBox) bar.findViewById(R.id.checkbox)).performClick();
        assertTrue(((android.widget.CheckBox) row(list, 1).findViewById(R.id.img_checkbox)).isChecked());

        actionMenu(bar).performIdentifierAction(R.id.action_delete, 0);
        waitUntil("galleria vuota", () -> list.getAdapter().getCount() == 0 && count(server, laptop, "searchImageCount", true) == 2);
        assertEquals(0, count(server, laptop, "searchImageCount", false));
    }

    // ---------------------------------------------------------------- aiuti

    /** Quanti file (o immagini) del dispositivo il servizio ha nel cestino o fuori. */
    static int count(StubServer server, int device, String method, boolean inTrash) {
        JsonObject p = new JsonObject();
        p.addProperty("device_id", device);
        p.addProperty("in_trash", inTrash);
        p.addProperty("not_in_trash", !inTrash);
        return server.call("mario", method, p).getAsJsonObject("result").getAsJsonObject("data").get("count").getAsInt();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** La prima riga mostra l'anteprima che Picasso ha messo. */
    private static boolean thumbShown(ListView list) {
        return String.valueOf(((ImageView) list.getChildAt(0).findViewById(R.id.icon_img)).getDrawable()).contains("PicassoDrawable");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Dopo il login: la schermata principale, con il permesso di scrittura già concesso dall'host. */
    static ActivityController<MainActivityNew> mainScreen() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivityNew.class).setup();
    }

    /** L'attività che l'app ha chiesto di avviare, creata dall'host con la sua intent. */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** L'immagine che il dettaglio mostra, quando Glide l'ha decodificata dal file scaricato. */
    private static Bitmap shownBitmap(Activity d) {
        ImageView image = d.findViewById(R.id.image);
        waitWithClock("immagine", () -> image.getDrawable() != null); // Glide consegna dopo un passaggio del layout
        return ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** L'host esegue il servizio di download che l'app ha avviato, fino alla fine della selezione. */
    static void runStartedDownload() {
        runStartedService(DownloadServiceJob.class);
        waitUntil("download finito", () -> FileAndFolderRepository.Companion.getInstance().getSelectedFilesDownalod().isEmpty());
    }

    /** Il menu della barra della modalità di selezione. */
    static android.view.Menu actionMenu(View root) {
        if (root instanceof ActionMenuView && root.isShown()) return ((ActionMenuView) root).getMenu();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.view.Menu m = actionMenu(((ViewGroup) root).getChildAt(i));
                if (m != null && m.findItem(R.id.action_delete) != null) return m;
            }
        return null;
    }

    static ListView openGallery(MainActivityNew a) {
        return section(a, R.id.nav_gallery).findViewById(R.id.images_list);
    }

    /** Apre una voce del menu laterale e rende la sua schermata. */
    static View section(MainActivityNew a, int item) {
        openSection(a, item);
        idle();
        return shown(a).getView();
    }

    // le righe mostrate da FilesFragmentNew

    private static RecyclerView files(MainActivityNew a) {
        return a.getSupportFragmentManager().findFragmentByTag(FilesFragmentNew.FRAGMENT_TAG).getView().findViewById(R.id.list);
    }

    static List<String> names(MainActivityNew a) {
        idle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < files(a).getChildCount(); i++)
            l.add(((TextView) files(a).getChildAt(i).findViewById(R.id.folder_name)).getText().toString());
        return l;
    }

    static View fileRow(MainActivityNew a, String name) {
        return files(a).getChildAt(names(a).indexOf(name));
    }

    /** Tocca la cartella e attende che l'elenco cambi. */
    static void open(MainActivityNew a, String name) {
        waitUntil("riga " + name, () -> names(a).contains(name));
        List<String> before = names(a);
        fileRow(a, name).findViewById(R.id.container_press).performClick();
        waitUntil("cartella " + name, () -> !names(a).equals(before) && !names(a).isEmpty());
    }

    /** La riga mostrata per quella posizione, dopo avervi portato la lista. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Dall'elenco dei dispositivi (prima sezione della schermata principale) tocca quello col nome dato. */
    static int openDevice(MainActivityNew a, String name) {
        RecyclerView devices = a.findViewById(R.id.deviceList);
        waitUntil("dispositivi", () -> devices.getChildCount() > 0);
        for (int i = 0; i < devices.getChildCount(); i++) {
            TextView t = devices.getChildAt(i).findViewById(R.id.deviceNameText);
            if (name.equals(t.getText().toString())) t.performClick();
        }
        idle();
        return it.fenbezo.repository.DeviceRepository.getInstance().getDeviceID();
    }
}
