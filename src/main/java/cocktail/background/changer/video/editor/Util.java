/*
 * Copies every byte from an input stream to an output stream in 1 KB chunks, stopping silently on
 * any exception and leaving both streams open.
 */
package cocktail.background.changer.video.editor;

import java.io.InputStream;
import java.io.OutputStream;

public class Util {
    static int copyCount;

    public static void CopyStream(InputStream is, OutputStream os) {

        try {
            byte[] buffer = new byte[1024];

            // read returns -1 at end of stream; only the c bytes actually read are written, since
            // the last chunk may be shorter than the buffer.
            for (int c = 0; (c = is.read(buffer, 0, buffer.length)) != -1; )
                os.write(buffer, 0, c);

        } catch (Exception ex) {
            return;
        }
    }
}
