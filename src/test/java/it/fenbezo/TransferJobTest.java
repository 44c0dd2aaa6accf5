package it.fenbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.activities.ReloadFileGoesIntoErrorsActivity;
import it.fenbezo.fragments.file.FilesFragmentNew;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.fragments.file.services.UploadServiceJob;
import it.fenbezo.repository.FileAndFolderRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Aprire e tenere offline i file, i file offline, caricare, foto, riprovare i trasferimenti falliti. */
public class TransferJobTest extends ServerTest {

    /** Il tocco su un file lo scarica parte per parte in FenbeZoTemp e apre la scelta del visualizzatore. */
    @Test
    public void openFileDownloadsEveryPartAndOffersViewer() throws Exception {
        MainActivityNew a = openPortatileDocumenti();
        for (String name : new String[]{"note.txt", "manuale.pdf"}) {
            click(row(a, R.id.list, R.id.folder_name, name), R.id.container_press);
            runStartedService(DownloadServiceJob.class);
            File f = new File(Environment.getExternalStorageDirectory(), "FenbeZoTemp/" + name);
            byte[] expected = server.fileBytes(deviceId("Portatile"), "/Documenti/" + name);
            waitUntil("scaricato " + name, () -> f.length() == expected.length);
            assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(f.getPath(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
        }
        // l'ultima notifica di avanzamento: le 3 parti di manuale.pdf sono arrivate
        assertEquals("Download  completato", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100%", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    /** I file scelti in modalità selezione vanno offline; la sezione Offline li elenca, apre le cartelle e i file. */
    @Test
    public void selectedFilesGoOfflineAndOfflineSectionOpensThem() throws Exception {
        MainActivityNew a = openPortatileDocumenti();
        bothDocumentsOffline(a);
        File root = new File(Environment.getExternalStorageDirectory(), "FenbeZo");
        waitUntil("file offline", () -> new File(root, "manuale.pdf").length() == 4500000 && new File(root, "note.txt").length() > 0);
        assertArrayEquals(server.fileBytes(deviceId("Portatile"), "/Documenti/manuale.pdf"), Files.readAllBytes(new File(root, "manuale.pdf").toPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // una cartella messa in FenbeZo dall'utente
        new File(root, "Viaggi").mkdirs();
        Files.write(new File(root, "Viaggi/roma.txt").toPath(), "Colosseo".getBytes());

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_offline, 0);
        row(a, R.id.offline_list, R.id.folder_tv, "note.txt");
        click(row(a, R.id.offline_list, R.id.folder_tv, "manuale.pdf"), R.id.container_press);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(new File(root, "manuale.pdf").getPath(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
        click(row(a, R.id.offline_list, R.id.folder_tv, "Viaggi"), R.id.container_press);
        click(row(a, R.id.offline_list, R.id.folder_tv, "roma.txt"), R.id.container_press);
        assertEquals("text/plain", ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** Errore: una parte rifiutata chiude il download con la notifica d'errore e il file passa al repository. */
    @Test
    public void refusedPartEndsInErrorNotificationAndRepository() throws Exception {
        MainActivityNew a = openPortatileDocumenti();
        server.refuseNext("downloadPart");
        click(row(a, R.id.list, R.id.folder_name, "manuale.pdf"), R.id.container_press);
        runStartedService(DownloadServiceJob.class);
        waitWithClock("notifica d'errore", () -> notification() != null && String.valueOf(notification().extras.getString(Notification.EXTRA_TITLE)).matches("Errore Download .*manuale\\.pdf"));
        assertEquals("[/Documenti/manuale.pdf]", FileAndFolderRepository.Companion.getInstance().getFilesGoesIntoErrorDownload().keySet().toString());
        assertEquals("Si è verificato un errore durante il download del file", ShadowToast.getTextOfLatestToast());
    }

    /** Errore: il file di destinazione non si può creare (in FenbeZoTemp c'è una cartella con il suo nome):
     *  il download finisce con la notifica d'errore invece di fermarsi. */
    @Test
    public void targetThatCannotBeCreatedEndsInErrorNotification() throws Exception {
        MainActivityNew a = openPortatileDocumenti();
        File dir = new File(Environment.getExternalStorageDirectory(), "FenbeZoTemp/note.txt");
        dir.mkdirs();
        Files.write(new File(dir, "dentro.txt").toPath(), new byte[1]);
        click(row(a, R.id.list, R.id.folder_name, "note.txt"), R.id.container_press);
        runStartedService(DownloadServiceJob.class);
        waitWithClock("notifica d'errore", () -> notification() != null && String.valueOf(notification().extras.getString(Notification.EXTRA_TITLE)).matches("Errore Download .*note\\.txt"));
        assertEquals("[/Documenti/note.txt]", FileAndFolderRepository.Companion.getInstance().getFilesGoesIntoErrorDownload().keySet().toString());
    }

    /** FAB "carica", scelta dei file, UploadServiceJob; il file oltre 2 MiB va in più parti, la lista si ricarica.
     *  Poi "Offline" dal menu della riga (solo sul proprio dispositivo) riporta in FenbeZo gli stessi byte. */
    @Test
    public void uploadPickedFilesIntoCurrentFolder() throws Exception {
        MainActivityNew a = openTelefonoRoot();
        File small = localFile("appunti.txt", 3000), big = localFile("video.mp4", 5 * 1024 * 1024 + 7);
        pickAndUpload(a, small, big);
        for (File f : new File[]{small, big})
            waitWithClock("caricato " + f.getName(), () -> server.fileBytes(phone, "/" + f.getName()) != null);
        assertArrayEquals(Files.readAllBytes(small.toPath()), server.fileBytes(phone, "/appunti.txt"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), server.fileBytes(phone, "/video.mp4"));
        assertEquals(3, partsOf("/video.mp4"));
        // fine del caricamento: FilesFragmentNew ricarica la cartella
        View row = row(a, R.id.list, R.id.folder_name, "video.mp4");
        assertEquals("5120Kb", ((TextView) row.findViewById(R.id.file_size)).getText().toString());
        assertEquals("2Kb", ((TextView) row(a, R.id.list, R.id.folder_name, "appunti.txt").findViewById(R.id.file_size)).getText().toString());
        waitUntil("notifica di fine", () -> "Caricamento completato File totali : 2".equals(notification().extras.getString(Notification.EXTRA_TITLE)));

        click(row, R.id.arrow);
        a.findViewById(R.id.container_offline).performClick();
        runStartedService(DownloadServiceJob.class);
        File offline = new File(Environment.getExternalStorageDirectory(), "FenbeZo/video.mp4");
        waitUntil("video.mp4 offline", () -> offline.length() == big.length());
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(offline.toPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Un file vuoto si carica come gli altri. */
    @Test
    public void emptyFileIsUploaded() throws Exception {
        MainActivityNew a = openTelefonoRoot();
        pickAndUpload(a, localFile("vuoto.txt", 0));
        waitWithClock("caricato vuoto.txt", () -> server.fileBytes(phone, "/vuoto.txt") != null);
        assertEquals(0, server.fileBytes(phone, "/vuoto.txt").length);
    }

    /** FAB "foto" senza permesso: l'host concede la fotocamera, la foto scattata va nella cartella corrente. */
    @Test
    public void takePhotoAndUploadIt() throws Exception {
        MainActivityNew a = openTelefonoRoot();
        a.findViewById(R.id.action_picture).performClick();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.PermissionsRequest request = sa.getLastRequestedPermission();
        assertEquals("[" + Manifest.permission.CAMERA + "]", java.util.Arrays.toString(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] jpeg = new byte[3000];
        new java.util.Random(17).nextBytes(jpeg);
        Files.write(photo.toPath(), jpeg);
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
        runStartedService(UploadServiceJob.class);
        waitWithClock("foto caricata", () -> server.fileBytes(phone, "/" + photo.getName()) != null);
        assertArrayEquals(jpeg, server.fileBytes(phone, "/" + photo.getName()));
        row(a, R.id.list, R.id.folder_name, photo.getName());
    }

    /** Una parte rifiutata; la notifica d'errore apre ReloadFileGoesIntoErrorsActivity (tipo 1) con il file
     *  fallito, "ricarica" lo riparte e il servizio lo completa (codice 215, poi downloadLastVersion). */
    @Test
    public void refusedUploadPartIsRetriedFromErrorNotification() throws Exception {
        MainActivityNew a = openTelefonoRoot();
        File small = localFile("ok.txt", 500), big = localFile("grande.bin", 4 * 1024 * 1024 + 1);
        server.refuseNext("uploadPart");
        pickAndUpload(a, small, big);
        Intent open = errorNotificationIntent();
        assertEquals(1, open.getIntExtra("type", -1));
        assertEquals(1, FileAndFolderRepository.Companion.getInstance().getFilesGoesIntoError().size());
        String failed = FileAndFolderRepository.Companion.getInstance().getFilesGoesIntoError().keySet().iterator().next();
        String done = failed.equals("ok.txt") ? "grande.bin" : "ok.txt";
        assertNotNull(server.fileBytes(phone, "/" + done));
        assertNull(server.fileBytes(phone, "/" + failed));

        reloadFailed(open, failed);
        runStartedService(UploadServiceJob.class);
        File f = failed.equals("ok.txt") ? small : big;
        waitWithClock("ricaricato " + failed, () -> server.fileBytes(phone, "/" + failed) != null);
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.fileBytes(phone, "/" + failed));
    }

    /** Download: in un gruppo di due una parte è rifiutata; la notifica apre la schermata di tipo 2
     *  con il file fallito e "ricarica" lo scarica (in FenbeZoTemp, senza aprirlo). */
    @Test
    public void failedDownloadIsRetriedFromErrorNotification() throws Exception {
        MainActivityNew a = openPortatileDocumenti();
        server.refuseNext("downloadPart");
        bothDocumentsOffline(a);
        Intent open = errorNotificationIntent();
        assertEquals(2, open.getIntExtra("type", -1));
        assertEquals("Download terminato con errori", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Scaricati: 1 Non riusciti: 1", notification().extras.getString(Notification.EXTRA_TEXT));
        String failed = FileAndFolderRepository.Companion.getInstance().getFilesGoesIntoErrorDownload().keySet().iterator().next();
        String name = failed.substring(failed.lastIndexOf('/') + 1);

        reloadFailed(open, name);
        runStartedService(DownloadServiceJob.class);
        File f = new File(Environment.getExternalStorageDirectory(), "FenbeZoTemp/" + name);
        byte[] expected = server.fileBytes(deviceId("Portatile"), failed);
        waitUntil("riscaricato " + name, () -> f.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ aiuti

    /** Attende la notifica d'errore che apre la schermata dei file falliti e ne rende l'intent. */
    private Intent errorNotificationIntent() {
        waitWithClock("notifica d'errore", () -> notification() != null && notification().contentIntent != null
                && shadowOf(notification().contentIntent).getSavedIntent().hasExtra("type"));
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ReloadFileGoesIntoErrorsActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    /** Il tocco sulla notifica: la schermata elenca solo il file fallito; "ricarica" la chiude e avvia il servizio. */
    private static void reloadFailed(Intent open, String name) {
        ReloadFileGoesIntoErrorsActivity reload = Robolectric.buildActivity(ReloadFileGoesIntoErrorsActivity.class, open).setup().get();
        RecyclerView list = reload.findViewById(R.id.filesList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(name, ((TextView) list.getChildAt(0)).getText().toString());
        reload.findViewById(R.id.btnReload).performClick();
        assertTrue(reload.isFinishing());
    }

    /** Pressione lunga su note.txt, spunta su manuale.pdf, "Offline" della modalità selezione; l'host avvia il servizio. */
    private static void bothDocumentsOffline(MainActivityNew a) throws Exception {
        row(a, R.id.list, R.id.folder_name, "note.txt").findViewById(R.id.container_press).performLongClick();
        click(row(a, R.id.list, R.id.folder_name, "manuale.pdf"), R.id.check_sel);
        FilesFragmentNew files = (FilesFragmentNew) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field modeField = FilesFragmentNew.class.getDeclaredField("mActionMode");
        modeField.setAccessible(true);
        ActionMode mode = (ActionMode) modeField.get(files);
        assertEquals("2", mode.getTitle());
        // la voce del menu della modalità selezione, come la passa il sistema quando l'utente la tocca
        files.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_offline));
        runStartedService(DownloadServiceJob.class);
    }

    private int phone;

    /** Dopo il login, con il permesso di scrittura: il proprio dispositivo "Telefono", radice "/" (vuota). */
    private MainActivityNew openTelefonoRoot() {
        MainActivityNew a = openFolder("Telefono");
        waitUntil("cartella / aperta", () -> ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount() == 0);
        return a;
    }

    /** FAB "carica", "scegli" (l'host rende i file come il selettore di sistema), "carica", poi l'host avvia il servizio. */
    private void pickAndUpload(MainActivityNew a, File... files) {
        a.findViewById(R.id.action_upload).performClick();
        waitUntil("UploadFragment", () -> a.findViewById(R.id.btn_choose_files) != null);
        a.findViewById(R.id.btn_choose_files).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        data.setClipData(clip);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
        shadowOf(app).clearNextStartedActivities(); // il selettore, già gestito
        for (File f : files) row(a, R.id.upload_list, R.id.itemTitle, f.getName());
        a.findViewById(R.id.btn_upload).performClick();
        runStartedService(UploadServiceJob.class);
    }

    private File localFile(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
        return f;
    }

    private int partsOf(String path) {
        com.google.gson.JsonObject p = new com.google.gson.JsonObject();
        p.addProperty("device_id", phone);
        p.addProperty("filename", path);
        return server.call("mario", "downloadLastVersion", p).getAsJsonObject("result").getAsJsonObject("data").get("block_number").getAsInt();
    }

    private Notification notification() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }


    /** Dopo il login, con il permesso di scrittura: dispositivo "Portatile", radice "/", cartella Documenti. */
    private MainActivityNew openPortatileDocumenti() {
        MainActivityNew a = openFolder("Portatile", "Documenti");
        row(a, R.id.list, R.id.folder_name, "note.txt");
        return a;
    }

    /** MainActivityNew, il dispositivo dall'elenco, la sua radice "/", poi le cartelle date. */
    private MainActivityNew openFolder(String device, String... folders) {
        phone = loginAsMario();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        row(a, R.id.deviceList, R.id.deviceNameText, device).findViewById(R.id.deviceNameText).performClick();
        click(row(a, R.id.list, R.id.folder_name, "/"), R.id.container_press);
        for (String folder : folders) click(row(a, R.id.list, R.id.folder_name, folder), R.id.container_press);
        return a;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** La riga della lista il cui testo (textId) è text, attesa finché compare. */
    private static View row(MainActivityNew a, int listId, int textId, String text) {
        View[] found = new View[1];
        waitUntil("riga " + text, () -> {
            RecyclerView rv = a.findViewById(listId);
            if (rv == null) return false;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 10000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(textId);
                if (t != null && text.contentEquals(t.getText())) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}
