package kr.co.lordedor.hancomviewer.host;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Makes documents for the tests. */
public final class Docs {

    private Docs() {
    }

    /**
     * An OLE2 file with the HWP signature, the given size, the text as UTF-16LE at byte 5000, and
     * the password bit set in its properties when asked.
     */
    public static File hwp(File file, int size, String text, boolean password) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1});
        b.position(512);
        b.put("HWP Document File".getBytes(StandardCharsets.US_ASCII));
        b.putInt(512 + 36, password ? 2 : 0);
        if (text != null) {
            b.position(5000);
            b.put(text.getBytes(StandardCharsets.UTF_16LE));
        }
        return write(file, b.array());
    }

    /** The intent Android sends when a user taps the .hwp file: the type its extension maps to. */
    public static Intent view(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("hwp");
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
    }

    public static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
