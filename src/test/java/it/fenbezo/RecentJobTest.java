package it.fenbezo;

import static it.fenbezo.ImagesJobTest.idle;
import static it.fenbezo.ImagesJobTest.mainScreen;
import static it.fenbezo.ImagesJobTest.openDevice;
import static it.fenbezo.ImagesJobTest.runStartedDownload;
import static it.fenbezo.ImagesJobTest.section;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.fenbezo.activities.MainActivityNew;

import org.junit.Test;

/** I file recenti del dispositivo; un tocco scarica e apre il file. */
public class RecentJobTest extends ServerTest {

    @Test
    public void recentFilesListedInAdapterOrderAndOpenOnTap() throws Exception {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        int laptop = openDevice(a, "Portatile");
        // un altro client carica un file sul portatile: è il più recente
        JsonObject p = new JsonObject();
        p.addProperty("device_id", laptop);
        p.addProperty("filename", "/Documenti/nuovo.txt");
        assertTrue(server.call("mario", "putFile", p).getAsJsonObject("result").get("success").getAsBoolean());

        RecyclerView list = section(a, R.id.nav_recent).findViewById(R.id.recent_list);
        waitUntil("recenti", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // dal più vecchio al più nuovo per data di caricamento
        assertEquals(Arrays.asList("note.txt", "relazione.txt", "manuale.pdf", "tramonto.png", "panorama.png", "nuovo.txt"), names(list));
        View note = row(list, 0);
        assertTrue(((TextView) note.findViewById(R.id.date_created)).getText().toString().endsWith("2024"));
        assertNotNull(((ImageView) note.findViewById(R.id.icon_img)).getDrawable());
        waitUntil("anteprima", () -> ((ImageView) row(list, 3).findViewById(R.id.icon_img)).getDrawable() instanceof BitmapDrawable);

        // un tocco: il servizio di download lo scarica e lo apre
        note.findViewById(R.id.container_press).performClick();
        runStartedDownload();
        File got = new File(Environment.getExternalStorageDirectory(), "FenbeZoTemp/note.txt");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(got), view.getData());
        assertArrayEquals(server.fileBytes(laptop, "/Documenti/note.txt"), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void recentRowMenuKeepsAFileOfflineWithoutOpeningIt() throws Exception {
        loginAsMario();
        MainActivityNew a = mainScreen().get();
        int laptop = openDevice(a, "Portatile");
        RecyclerView list = section(a, R.id.nav_recent).findViewById(R.id.recent_list);
        waitUntil("recenti", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        row(list, 1).findViewById(R.id.arrow).performClick();
        View panel = a.findViewById(R.id.option_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("relazione.txt", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        panel.findViewById(R.id.container_offline).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        runStartedDownload();
        byte[] bytes = server.fileBytes(laptop, "/Documenti/Lavoro/relazione.txt");
        File kept = new File(Environment.getExternalStorageDirectory(), "FenbeZo/relazione.txt");
        assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingRecentFilesBeforeTheAnswerDoesNotCrash() {
        loginAsMario();
        leaveSectionBeforeItsAnswer(R.id.nav_recent);
    }

    /** La riga della posizione data, dopo avervi portato la lista. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            l.add(((TextView) row(list, i).findViewById(R.id.folder_name)).getText().toString());
        return l;
    }
}
