package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.fragments.BackupFragment;
import it.fenbezo.fragments.ImagesFragment;
import it.fenbezo.fragments.NotificationFragment;
import it.fenbezo.fragments.OfflineFilesFragment;
import it.fenbezo.fragments.RecentFilesFragment;
import it.fenbezo.fragments.ShareFoldersFragment;
import it.fenbezo.fragments.TrashFragment;
import it.fenbezo.fragments.device.DeviceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** La schermata principale, il menu laterale con le sue sezioni e il conteggio delle notifiche. */
public class MainScreenJobTest extends ServerTest {

    static String notifyTitle(MainActivityNew a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notifications).getTitle().toString();
    }

    @Test
    public void drawerOpensEverySectionAndShowsPendingCount() {
        loginAsMario();
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertTrue(shown(a) instanceof DeviceFragment);
        assertEquals(a.getString(R.string.section_file), a.getTitle().toString());
        assertEquals(R.id.nav_files, nav.getCheckedItem().getItemId());
        waitUntil("conteggio delle notifiche", () -> notifyTitle(a).equals("Notifiche (2)"));

        Object[][] sections = {
                {R.id.nav_gallery, ImagesFragment.class, R.string.section_images},
                {R.id.nav_recent, RecentFilesFragment.class, R.string.section_recent},
                {R.id.nav_offline, OfflineFilesFragment.class, R.string.section_offline},
                {R.id.nav_share_folders, ShareFoldersFragment.class, R.string.section_share_folders},
                {R.id.nav_notifications, NotificationFragment.class, R.string.section_notifications},
                {R.id.nav_cestino, TrashFragment.class, R.string.section_trash},
                {R.id.nav_backup, BackupFragment.class, R.string.section_backup},
                {R.id.nav_files, DeviceFragment.class, R.string.section_file},
        };
        for (Object[] s : sections) {
            openSection(a, (Integer) s[0]);
            assertEquals(s[1], shown(a).getClass());
            assertTrue(a.getTitle() + "", a.getTitle().toString().startsWith(a.getString((Integer) s[2])));
            assertEquals((int) (Integer) s[0], nav.getCheckedItem().getItemId());
            assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        }
        assertEquals("Notifiche (2)", notifyTitle(a));
    }

    @Test
    public void leavingUnsavedBackupAsksFirst() {
        loginAsMario();
        MainActivityNew a = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        openSection(a, R.id.nav_backup);
        a.findViewById(R.id.btn_hour_up).performClick();
        assertTrue(a.getPendingAction());

        openSection(a, R.id.nav_cestino);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(shown(a) instanceof BackupFragment);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("resta sul backup", () -> !ask.isShowing());
        assertTrue(shown(a) instanceof BackupFragment);

        openSection(a, R.id.nav_cestino);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("cestino aperto", () -> shown(a) instanceof TrashFragment);
        assertEquals(false, a.getPendingAction());
        assertEquals(R.id.nav_cestino, ((NavigationView) a.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }
}
