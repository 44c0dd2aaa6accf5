package it.fenbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.backup.BackupServiceJob;
import it.fenbezo.commons.Constants;
import it.fenbezo.fragments.BackupFragment;
import it.fenbezo.fragments.device.DeviceFragment;
import it.fenbezo.fragments.file.services.UploadServiceJob;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.repository.FileAndFolderRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Il pannello del backup al primo avvio e la pianificazione del backup, allarme, caricamento. */
public class BackupJobTest extends ServerTest {

    private static final int[] DAY_VIEWS = {R.id.tv_sunday, R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday,
            R.id.tv_thursday, R.id.tv_friday, R.id.tv_saturday};

    private int deviceId;

    @Before
    public void setUp() {
        deviceId = loginAsMario();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // come su un telefono, le cartelle pubbliche (Download, DCIM, ...) stanno nella memoria esterna
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void firstStartPanelBacksUpChosenFoldersOnce() throws Exception {
        byte[] doc = write("Documents/nota.txt", 1000);
        byte[] big = write("Download/video.bin", 2 * 1024 * 1024 + 500);
        write("DCIM/Camera/foto.jpg", 300);

        View panel = firstStartPanel();
        panel.findViewById(R.id.switch_images).performClick();
        panel.findViewById(R.id.panel_backup_forward).performClick();

        waitWithClock("file del pannello sul servizio", () -> server.fileBytes(deviceId, "/Download/video.bin") != null
                && server.fileBytes(deviceId, "/Documents/nota.txt") != null);
        assertArrayEquals(doc, server.fileBytes(deviceId, "/Documents/nota.txt"));
        assertArrayEquals(big, server.fileBytes(deviceId, "/Download/video.bin"));
        assertNull(server.fileBytes(deviceId, "/DCIM/Camera/foto.jpg"));

        assertNull(start().getSupportFragmentManager().findFragmentByTag("popupBackup"));
    }

    @Test
    public void backupScheduleFiresOnItsWeekdayAndUploadsChosenFolders() throws Exception {
        byte[] pic = write("DCIM/foto.jpg", 700);
        byte[] dl = write("Download/doc.pdf", 900);
        write("Music/brano.mp3", 100);
        connect(true);

        MainActivityNew a = start();
        View v = openBackup(a);
        v.findViewById(R.id.switch_images).performClick();
        v.findViewById(R.id.switch_downloads).performClick();
        int hour = (Integer.parseInt(text(v, R.id.hours)) + 1) % 24;
        v.findViewById(R.id.btn_hour_up).performClick();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK), other = today % 7 + 1;
        v.findViewById(DAY_VIEWS[today - 1]).performClick();
        v.findViewById(DAY_VIEWS[other - 1]).performClick();

        // uscire con modifiche non salvate chiede prima; "No" resta sulla schermata
        openSection(a, R.id.nav_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(a) instanceof BackupFragment);

        shadowOf(a).clickMenuItem(R.id.save);
        assertEquals("Impostazioni backup salvate ", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = alarms();
        assertEquals(2, alarms.getScheduledAlarms().size());

        // riaperta, la schermata mostra l'ora e i giorni salvati
        openSection(a, R.id.nav_files);
        v = openBackup(a);
        assertEquals(String.format("%02d", hour), text(v, R.id.hours));
        int red = ContextCompat.getColor(a, R.color.redVodafone);
        assertEquals(red, ((TextView) v.findViewById(DAY_VIEWS[today - 1])).getCurrentTextColor());
        assertEquals(red, ((TextView) v.findViewById(DAY_VIEWS[other - 1])).getCurrentTextColor());

        // l'allarme di un altro giorno non avvia nulla, quello di oggi avvia il backup
        fire(alarms, other);
        assertNull(shadowOf(app).getNextStartedService());
        fire(alarms, today);
        runStarted(BackupServiceJob.class);
        runStarted(UploadServiceJob.class);

        waitWithClock("file del backup sul servizio", () -> server.fileBytes(deviceId, "/DCIM/foto.jpg") != null
                && server.fileBytes(deviceId, "/Download/doc.pdf") != null);
        assertArrayEquals(pic, server.fileBytes(deviceId, "/DCIM/foto.jpg"));
        assertArrayEquals(dl, server.fileBytes(deviceId, "/Download/doc.pdf"));
        assertNull(server.fileBytes(deviceId, "/Music/brano.mp3"));
    }

    @Test
    public void panelWithNothingChosenUploadsNothingAndHidesMissingDocuments() throws Exception {
        write("Download/doc.pdf", 900);
        write("DCIM/foto.jpg", 700);
        View panel = firstStartPanel();
        assertEquals(View.GONE, panel.findViewById(R.id.ll_container_documents).getVisibility());
        panel.findViewById(R.id.switch_images).performClick();
        panel.findViewById(R.id.switch_downloads).performClick();
        panel.findViewById(R.id.panel_backup_forward).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!prefs.getBooleanPreference(Constants.backupDocuments, true) && !prefs.getBooleanPreference(Constants.backupPhotos, true)
                && !prefs.getBooleanPreference(Constants.backupDownloads, true));
        assertNull(server.fileBytes(deviceId, "/Download/doc.pdf"));
        assertNull(server.fileBytes(deviceId, "/DCIM/foto.jpg"));
    }

    @Test
    public void backupScreenSavesOnlyWithPermissionAndAsksBeforeLeaving() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityNew a = start();
        View v = openBackup(a);
        v.findViewById(R.id.tv_sunday).performClick();
        shadowOf(a).clickMenuItem(R.id.save);

        // senza permesso nulla è salvato: si chiede il permesso, e l'host lo concede
        ShadowAlarmManager alarms = alarms();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(prefs.getStringPreference("backup_array_alarm"));
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Calendar.SUNDAY, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
        assertEquals("1,", prefs.getStringPreference("backup_array_alarm"));

        // una modifica non salvata: "Sì" lascia la schermata senza salvarla
        v.findViewById(R.id.tv_monday).performClick();
        openSection(a, R.id.nav_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof DeviceFragment);
        assertEquals("1,", prefs.getStringPreference("backup_array_alarm"));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void backupRunsOnlyOnAllowedNetworkIntoThePhoneRoot() throws Exception {
        byte[] dl = write("Download/doc.pdf", 900);
        connect(false);
        MainActivityNew a = start();
        View v = openBackup(a);
        v.findViewById(R.id.switch_downloads).performClick();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        v.findViewById(DAY_VIEWS[today - 1]).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        ShadowAlarmManager alarms = alarms();

        // solo Wi-Fi ammessa e solo rete mobile: il backup non carica nulla
        fire(alarms, today);
        runStarted(BackupServiceJob.class);
        assertNull(shadowOf(app).getNextStartedService());

        // scelta la rete mobile, sì; e nella radice del telefono anche se l'utente era in un'altra cartella
        openSection(a, R.id.nav_files);
        v = openBackup(a);
        v.findViewById(R.id.cellular).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        FileAndFolderRepository.Companion.getInstance().setCurrentPath("/Altro/");
        fire(alarms, today);
        runStarted(BackupServiceJob.class);
        runStarted(UploadServiceJob.class);
        waitWithClock("file del backup su rete mobile", () -> server.fileBytes(deviceId, "/Download/doc.pdf") != null);
        assertArrayEquals(dl, server.fileBytes(deviceId, "/Download/doc.pdf"));
    }

    @Test
    public void savedTimeAlreadyGoneByTodayFiresNextWeek() {
        MainActivityNew a = start();
        View v = openBackup(a);
        // alle 00:00 l'ora di oggi è già passata
        for (int h = Integer.parseInt(text(v, R.id.hours)); h > 0; h--) v.findViewById(R.id.btn_hour_down).performClick();
        for (int m = Integer.parseInt(text(v, R.id.minutes)); m > 0; m--) v.findViewById(R.id.btn_minute_down).performClick();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        v.findViewById(DAY_VIEWS[today - 1]).performClick();
        v.findViewById(DAY_VIEWS[today % 7]).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm s : alarms().getScheduledAlarms())
            assertTrue(s.triggerAtTime + " " + now, s.triggerAtTime > now && s.triggerAtTime < now + 8 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void dayAlarmComesBackTheNextWeek() {
        MainActivityNew a = start();
        View v = openBackup(a);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        v.findViewById(DAY_VIEWS[today - 1]).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        ShadowAlarmManager alarms = alarms();
        long first = alarms.getScheduledAlarms().get(0).triggerAtTime;
        fire(alarms, today);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(first + 7 * AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void deselectedDaysAreCancelledAndForgotten() {
        MainActivityNew a = start();
        View v = openBackup(a);
        v.findViewById(R.id.tv_sunday).performClick();
        v.findViewById(R.id.tv_monday).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        v.findViewById(R.id.tv_monday).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Calendar.SUNDAY, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());

        // nessun giorno: niente allarmi, e riaperta la schermata non ne mostra
        v.findViewById(R.id.tv_sunday).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        openSection(a, R.id.nav_files);
        v = openBackup(a);
        assertEquals(ContextCompat.getColor(a, R.color.darkGray), ((TextView) v.findViewById(R.id.tv_sunday)).getCurrentTextColor());
    }

    @Test
    public void backupTakesSameNamesFromDifferentSubfolders() throws Exception {
        byte[] one = write("DCIM/Uno/foto.jpg", 700), two = write("DCIM/Due/foto.jpg", 800);
        connect(true);
        MainActivityNew a = start();
        View v = openBackup(a);
        v.findViewById(R.id.switch_images).performClick();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        v.findViewById(DAY_VIEWS[today - 1]).performClick();
        shadowOf(a).clickMenuItem(R.id.save);
        fire(alarms(), today);
        runStarted(BackupServiceJob.class);
        runStarted(UploadServiceJob.class);
        waitWithClock("le due foto sul servizio", () -> server.fileBytes(deviceId, "/DCIM/Uno/foto.jpg") != null
                && server.fileBytes(deviceId, "/DCIM/Due/foto.jpg") != null);
        assertArrayEquals(one, server.fileBytes(deviceId, "/DCIM/Uno/foto.jpg"));
        assertArrayEquals(two, server.fileBytes(deviceId, "/DCIM/Due/foto.jpg"));
    }

    // ---------------------------------------------------------------- aiuti

    private byte[] write(String path, int size) throws Exception {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + path.length());
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return b;
    }

    /** Wi-Fi connessa o no; la rete mobile resta connessa. */
    private void connect(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static MainActivityNew start() {
        return Robolectric.buildActivity(MainActivityNew.class).setup().get();
    }

    /** Primo avvio (loginAsMario segna il pannello come già visto): il pannello del backup. */
    private View firstStartPanel() {
        app.getSharedPreferences(PreferencesManager.SHARED_PREFERENCES_NAME, 0).edit().remove(Constants.showPanelBackup).commit();
        return ((DialogFragment) start().getSupportFragmentManager().findFragmentByTag("popupBackup")).getView();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static void nav(MainActivityNew a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment current(MainActivityNew a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View openBackup(MainActivityNew a) {
        openSection(a, R.id.nav_backup);
        return shown(a).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** L'host fa scattare l'allarme del giorno: il broadcast arriva a BackupReceiver. */
    private static void fire(ShadowAlarmManager alarms, int day) {
        for (ShadowAlarmManager.ScheduledAlarm s : alarms.getScheduledAlarms())
            if (shadowOf(s.operation).getRequestCode() == day) alarms.fireAlarm(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** L'host esegue il servizio avviato dall'app: crea il servizio e gli passa l'intento (onHandleIntent). */
    private void runStarted(Class<? extends IntentService> service) throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        java.lang.reflect.Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(Robolectric.buildService(service, intent).create().get(), intent);
    }
}
