package it.fenbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;

import it.fenbezo.commons.ConstantsErrors;
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse;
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
    }
}
