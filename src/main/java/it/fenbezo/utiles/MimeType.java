package it.fenbezo.utiles;

import java.util.Locale;

// tipi MIME riconosciuti dall'app, cercati per estensione (".ext").
public enum MimeType {

    DOC("application/msword", ".doc", ".docx"),
    XLS("application/excel", ".xls", ".xlsx"),
    PPT("application/mspowerpoint", ".ppt", ".pptx"),
    TXT("text/plain", ".txt"),
    PDF("application/pdf", ".pdf"),
    ZIP("application/zip", ".zip"),
    JPEG("image/jpeg", ".jpg", ".jpeg"),
    PNG("image/png", ".png"),
    GIF("image/gif", ".gif"),
    AVI("video/avi", ".avi"),
    MOV("video/quicktime", ".mov"),
    MP4("video/mp4", ".mp4");

    private final String type;
    private final String[] extensions;

    MimeType(String type, String... extensions) {
        this.type = type;
        this.extensions = extensions;
    }

    public String getType() {
        return type;
    }

    // null se l'estensione non è conosciuta
    public static MimeType fromExtension(String extension) {
        String ext = extension.toLowerCase(Locale.ROOT);
        for (MimeType mimeType : values()) {
            for (String e : mimeType.extensions) {
                if (e.equals(ext)) return mimeType;
            }
        }
        return null;
    }
}
