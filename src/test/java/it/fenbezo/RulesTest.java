package it.fenbezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.fenbezo.commons.ConstantsErrors;
import it.fenbezo.managers.FileManager;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse;
import it.fenbezo.model.http.response.putfolder.PutFolderResponse;
import it.fenbezo.utiles.MimeType;
import it.fenbezo.utiles.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Regole delle classi scritte per la build su cui i lavori poggiano: tipi MIME, percorsi, lettura delle risposte. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void mimeTypeByExtensionIgnoresCaseAndKnowsNothingElse() {
        assertEquals("image/jpeg", MimeType.fromExtension(".JPG").getType());
        assertEquals("image/jpeg", MimeType.fromExtension(".jpeg").getType());
        assertEquals("application/msword", MimeType.fromExtension(".docx").getType());
        assertNull(MimeType.fromExtension(".xyz"));
        assertNull(MimeType.fromExtension("jpg"));
    }

    @Test
    public void backupPathIsRelativeToExternalStorage() {
        String sd = Environment.getExternalStorageDirectory().getPath();
        assertEquals("/Documents/a.txt", Utils.getNormalizedPath(sd + "/Documents/a.txt"));
        assertEquals("/altro/a.txt", Utils.getNormalizedPath("/altro/a.txt"));
        assertEquals("cartella", Utils.replaceSeparator("/", "/cartella/"));
    }

    @Test
    public void responseIsReadWithAndWithoutError() {
        Gson gson = new Gson();
        InitiateMultipartUploadResponse exists = gson.fromJson(
                "{\"result\":{\"success\":false,\"data\":{}},\"error\":{\"code\":\"215\",\"message\":\"esiste\"}}",
                InitiateMultipartUploadResponse.class);
        assertFalse(exists.result.success);
        assertEquals(ConstantsErrors.FILE_ALREADY_EXISTS, exists.error.code);

        InitiateMultipartUploadResponse ok = gson.fromJson(
                "{\"result\":{\"success\":true,\"data\":{\"version_id\":7}}}", InitiateMultipartUploadResponse.class);
        assertTrue(ok.result.success);
        assertNull(ok.error);

        PutFolderResponse folder = gson.fromJson("{\"result\":{\"success\":false},\"error\":{\"code\":\"517\",\"message\":\"esiste\"}}", PutFolderResponse.class);
        assertEquals("{\"code\":\"517\",\"message\":\"esiste\"}", gson.toJson(folder.error));
    }

    @Test
    public void ordersByUploadDateAndPutsFoldersBeforeFiles() {
        Files older = new Files(), newer = new Files();
        older.filename = "b.txt";
        older.upload_date = "2020-01-01T00:00:00.000Z";
        newer.filename = "a.txt";
        newer.upload_date = "2021-01-01T00:00:00.000Z";
        List<Files> files = new ArrayList<>(Arrays.asList(newer, older));
        OrderArrayManager.orderUploadDateAsc(files);
        assertEquals(Arrays.asList(older, newer), files);
        OrderArrayManager.orderUploadDateDesc(files);
        assertEquals(Arrays.asList(newer, older), files);

        Folders folder = new Folders();
        folder.path = "/c/";
        List<Object> mixed = new ArrayList<>(Arrays.asList(newer, folder, older));
        OrderArrayManager.orderArrayGeneric(mixed);
        assertEquals(Arrays.asList(folder, newer, older), mixed);
    }

    @Test
    public void readsWholeStreamAndWalkSkipsWhatIsNoFolder() throws Exception {
        assertArrayEquals(new byte[]{3, 5, 7}, FileManager.readToByteBuffer(new ByteArrayInputStream(new byte[]{3, 5, 7})));
        assertEquals(0, FileManager.readToByteBuffer(new ByteArrayInputStream(new byte[0])).length);
        File file = File.createTempFile("nota", ".txt");
        assertEquals(new ArrayList<File>(), FileManager.listAllFiles(file.getPath(), new ArrayList<>()));
    }
}
