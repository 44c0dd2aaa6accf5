package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.fragments.file.FilesFragmentNew;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.repository.FileAndFolderRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dispositivi, cartelle, ricerca e azioni sui file in FilesFragmentNew, dalla schermata principale. */
public class FilesJobTest extends ServerTest {

    private ActivityController<MainActivityNew> screen;
    private MainActivityNew a;
    private int phone;

    // ------------------------------------------------------------ dispositivi, cartelle, ricerca

    @Test
    public void deviceListFoldersBackRefreshThumbnails() {
        openDevice("Portatile");
        assertEquals(Arrays.asList("/"), names());
        assertFalse(a.findViewById(R.id.fab_menu).isEnabled());
        open("/");
        assertEquals(Arrays.asList("Documenti", "Foto"), names());
        open("Documenti");
        assertEquals(Arrays.asList("Lavoro", "manuale.pdf", "note.txt"), names());
        open("Lavoro");
        open("Archivio");
        assertEquals(Arrays.asList(), names());
        back();
        assertEquals(Arrays.asList("Archivio", "relazione.txt"), names());
        back();
        assertEquals(Arrays.asList("Lavoro", "manuale.pdf", "note.txt"), names());
        back();
        back();
        assertEquals(Arrays.asList("/"), names());
        open("/");
        open("Foto");
        // l'immagine che Picasso ha scaricato da /thumbs/ (le icone dei tipi le mette Glide)
        waitWithClock("anteprima", () -> String.valueOf(((ImageView) row("tramonto.png").findViewById(R.id.icon_img)).getDrawable()).contains("PicassoDrawable"));
        // un file cestinato sparisce al "tira per aggiornare"
        server.call("mario", "deleteFile", params("file_id", fileId(deviceId("Portatile"), "/Foto/panorama.png")));
        ((SwipeRefreshLayout.OnRefreshListener) files()).onRefresh();
        waitUntil("aggiornato", () -> names().equals(Arrays.asList("tramonto.png")));
    }

    @Test
    public void searchByNameInThisDevice() {
        openDevice("Portatile");
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.icon_search).getActionView();
        search.setIconified(false);
        search.setQuery("relazione", true);
        waitUntil("trovato", () -> names().equals(Arrays.asList("relazione.txt")));
        search.setQuery("roma", true); // è in "Telefono vecchio", non qui
        waitUntil("non trovato", () -> a.getString(R.string.search_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsEveryPage() {
        openOwnDevice();
        for (int i = 1; i <= 20; i++) copy("/Documenti/note.txt", "/Documenti/note" + i + ".txt"); // 21 risultati, due pagine
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.icon_search).getActionView();
        search.setIconified(false);
        search.setQuery("note", true);
        waitUntil("seconda pagina", () -> ((RecyclerView) files().getView().findViewById(R.id.list)).getAdapter().getItemCount() == 21);
    }

    // ------------------------------------------------------------ azioni sui file (dispositivo dell'utente)

    @Test
    public void newFolder() {
        openOwnDevice();
        assertTrue(a.findViewById(R.id.fab_menu).isEnabled());
        a.findViewById(R.id.action_new_folder).performClick();
        AlertDialog d = dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.create_folder_message), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.folder_name_edit)).setText("Nuova");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("cartella nuova", () -> names().contains("Nuova"));
        assertTrue(listing(phone, "/Documenti/").toString().contains("\"/Documenti/Nuova/\""));
    }

    @Test
    public void renameFileAndFolder() {
        openOwnDevice();
        option("note.txt", R.id.ll_panel_rename);
        rename("");
        assertEquals("Inserisci il nome del file rinominato", ShadowToast.getTextOfLatestToast());
        option("note.txt", R.id.ll_panel_rename);
        rename("spesa.txt");
        waitUntil("file rinominato", () -> names().contains("spesa.txt") && !names().contains("note.txt"));
        option("Lavoro", R.id.ll_panel_rename);
        rename("Ufficio");
        waitUntil("cartella rinominata", () -> names().contains("Ufficio"));
        assertTrue(listing(phone, "/Documenti/Ufficio/").toString().contains("/Documenti/Ufficio/relazione.txt"));
    }

    @Test
    public void deleteAfterConfirmGoesToTrash() {
        openOwnDevice();
        option("note.txt", R.id.container_delete);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        option("note.txt", R.id.container_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("file tolto", () -> names().equals(Arrays.asList("Lavoro", "manuale.pdf")));
        option("Lavoro", R.id.container_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("cartella tolta", () -> names().equals(Arrays.asList("manuale.pdf")));
        JsonObject trash = params("search_string", "");
        trash.addProperty("in_trash", true);
        trash.addProperty("device_id", phone);
        assertEquals(2, data(server.call("mario", "searchFileCount", trash)).get("count").getAsInt()); // note.txt, relazione.txt
    }

    @Test
    public void copyThenMoveAndPaste() {
        openOwnDevice();
        option("note.txt", R.id.container_copy);
        open("Lavoro");
        paste();
        waitUntil("copiato", () -> names().contains("note.txt"));
        option("relazione.txt", R.id.container_move);
        back();
        paste();
        waitUntil("spostato", () -> names().contains("relazione.txt"));
        assertEquals(Arrays.asList("Lavoro", "manuale.pdf", "note.txt", "relazione.txt"), names());
        assertFalse(pasteItem().isVisible());
        open("Lavoro");
        assertEquals(Arrays.asList("Archivio", "note.txt"), names());
    }

    @Test
    public void moveKeepsSourcesWhoseCopyFailed() {
        openOwnDevice();
        copy("/Documenti/manuale.pdf", "/Documenti/Lavoro/manuale.pdf"); // lì la seconda copia fallisce: esiste già
        row("note.txt").findViewById(R.id.container_press).performLongClick();
        ((CheckBox) row("manuale.pdf").findViewById(R.id.check_sel)).performClick();
        actionMenu().getMenu().performIdentifierAction(R.id.action_move, 0);
        open("Lavoro");
        paste();
        waitUntil("spostamento finito", () -> FileAndFolderRepository.Companion.getInstance().getSelectedFilesCopyDeleteMove().isEmpty());
        back();
        assertTrue(names().contains("manuale.pdf"));
    }

    @Test
    public void afterLeavingAndReturningCopyStillRefreshesTheList() {
        openOwnDevice();
        screen.pause().stop().restart().start().resume();
        option("note.txt", R.id.container_copy);
        open("Lavoro");
        paste();
        waitUntil("copiato", () -> names().contains("note.txt"));
    }

    @Test
    public void shareLinkOnClipboardAndChooser() throws Exception {
        openOwnDevice();
        option("note.txt", R.id.container_share);
        waitUntil("link", () -> ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        String link = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // il servizio ha dato il link 1: nell'URL c'è il suo SHA-1
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("1".getBytes("UTF-8"))));
        assertTrue(link, link.toLowerCase().endsWith("/link/" + sha1));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void selectAllThenDeleteOrMove() {
        openOwnDevice();
        row("note.txt").findViewById(R.id.container_press).performLongClick();
        ((CheckBox) find(actionMenu(), CheckBox.class)).performClick(); // seleziona tutto
        actionMenu().getMenu().performIdentifierAction(R.id.action_share, 0);
        waitUntil("link", () -> shadowOf(a).getNextStartedActivity() != null);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        actionMenu().getMenu().performIdentifierAction(R.id.action_offline, 0);
        assertEquals(DownloadServiceJob.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(2, FileAndFolderRepository.Companion.getInstance().getSelectedFilesDownalod().size());
        actionMenu().getMenu().performIdentifierAction(R.id.action_move, 0);
        open("Lavoro");
        paste();
        waitUntil("spostati", () -> names().equals(Arrays.asList("Archivio", "manuale.pdf", "note.txt", "relazione.txt")));
        row("note.txt").findViewById(R.id.container_press).performLongClick();
        ((CheckBox) row("manuale.pdf").findViewById(R.id.check_sel)).performClick();
        actionMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        waitUntil("cancellati", () -> names().equals(Arrays.asList("Archivio", "relazione.txt")));
    }

    // ------------------------------------------------------------ regole e casi d'errore

    @Test
    public void otherDevicesRowMenuOnlySharesAndActionModeHidesMove() {
        openDevice("Telefono vecchio");
        open("/");
        open("Note");
        option("spesa.txt", R.id.container_share);
        assertEquals("spesa.txt", ((TextView) files().getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.container_offline).getVisibility());
        for (int id : new int[]{R.id.container_delete, R.id.ll_panel_rename, R.id.container_copy, R.id.container_move})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        row("spesa.txt").findViewById(R.id.container_press).performLongClick();
        assertFalse(actionMenu().getMenu().findItem(R.id.action_move).isVisible());
    }

    @Test
    public void pasteOntoExistingNameIsRefusedAndHidesPaste() {
        openOwnDevice();
        option("note.txt", R.id.container_copy);
        assertTrue(pasteItem().isVisible());
        paste();
        waitUntil("incolla nascosto", () -> !pasteItem().isVisible());
        assertEquals(Arrays.asList("Lavoro", "manuale.pdf", "note.txt"), names());
    }

    @Test
    public void folderListingRefusedShowsGenericError() {
        openDevice("Portatile");
        server.refuseNext("getFolderInfo");
        row("/").findViewById(R.id.container_press).performClick();
        waitUntil("errore", () -> a.getString(R.string.generic_error_label).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("/"), names()); // resta dov'era
    }

    // ------------------------------------------------------------ aiuti

    /** Schermata principale, voce "File", tocco sul dispositivo: la sua radice. */
    private void openDevice(String name) {
        if (phone == 0) phone = loginAsMario();
        screen = Robolectric.buildActivity(MainActivityNew.class).setup();
        a = screen.get();
        openSection(a, R.id.nav_files);
        RecyclerView devices = a.findViewById(R.id.deviceList);
        waitUntil("dispositivi", () -> texts(devices, R.id.deviceNameText).contains(name));
        assertEquals(Arrays.asList("Web", "Portatile", "Telefono vecchio", "Telefono"), texts(devices, R.id.deviceNameText));
        find(devices, R.id.deviceNameText, name).findViewById(R.id.deviceNameText).performClick();
        waitUntil("radice", () -> files() != null && files().getView() != null && names().equals(Arrays.asList("/")));
    }

    /** Il telefono dell'utente, con dentro una copia di /Documenti/ del portatile, aperto in quella cartella. */
    private void openOwnDevice() {
        phone = loginAsMario();
        JsonObject p = params("filename", "/Documenti/");
        p.addProperty("device_id", deviceId("Portatile"));
        p.addProperty("dest_device_id", phone);
        p.addProperty("destination", "/");
        assertTrue(server.call("mario", "copyFile", p).getAsJsonObject("result").get("success").getAsBoolean());
        openDevice("Telefono");
        open("/");
        open("Documenti");
    }

    private FilesFragmentNew files() {
        return (FilesFragmentNew) a.getSupportFragmentManager().findFragmentByTag(FilesFragmentNew.FRAGMENT_TAG);
    }

    private List<String> names() {
        return texts(files().getView().findViewById(R.id.list), R.id.folder_name);
    }

    private View row(String name) {
        return find(files().getView().findViewById(R.id.list), R.id.folder_name, name);
    }

    private void open(String name) {
        List<String> before = names();
        row(name).findViewById(R.id.container_press).performClick();
        waitUntil("cartella " + name, () -> !names().equals(before));
    }

    private void back() {
        List<String> before = names();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil("indietro", () -> !names().equals(before));
    }

    /** Il menu della riga ("opzioni") e una sua voce. */
    private void option(String name, int item) {
        row(name).findViewById(R.id.arrow).performClick();
        a.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String name) {
        AlertDialog d = dialog();
        EditText edit = (EditText) find((ViewGroup) d.getWindow().getDecorView(), EditText.class);
        edit.setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private android.view.MenuItem pasteItem() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.icon_paste);
    }

    private void paste() {
        assertTrue(pasteItem().isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.icon_paste, 0);
    }

    /** La barra della modalità azione: la casella "seleziona tutto" e le voci del menu. */
    private ActionMenuView actionMenu() {
        shadowOf(Looper.getMainLooper()).idle();
        View bar = find((ViewGroup) a.getWindow().getDecorView(), android.support.v7.widget.ActionBarContextView.class);
        return (ActionMenuView) find((ViewGroup) bar, ActionMenuView.class);
    }


    private int fileId(int device, String path) {
        JsonObject p = params("filename", path);
        p.addProperty("device_id", device);
        return data(server.call("mario", "downloadLastVersion", p)).get("file_id").getAsInt();
    }

    private void copy(String path, String destination) {
        JsonObject p = params("filename", path);
        p.addProperty("device_id", phone);
        p.addProperty("destination", destination);
        assertTrue(server.call("mario", "copyFile", p).getAsJsonObject("result").get("success").getAsBoolean());
    }

    private JsonObject listing(int device, String path) {
        JsonObject p = params("path", path);
        p.addProperty("device_id", device);
        return data(server.call("mario", "getFolderInfo", p));
    }

    private static JsonObject params(String k, Object v) {
        JsonObject p = new JsonObject();
        if (v instanceof Number) p.addProperty(k, (Number) v);
        else p.addProperty(k, (String) v);
        return p;
    }

    private static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("result").getAsJsonObject("data");
    }

    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return v;
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) return find((ViewGroup) v, type);
        }
        return null;
    }

    private static View find(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) return list.getChildAt(i);
        throw new AssertionError("riga assente: " + text);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }
}
