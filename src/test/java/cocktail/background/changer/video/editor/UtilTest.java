/*
 * Checks Util.CopyStream: 3000 bytes of 7 must come out byte for byte, and an input whose every
 * read throws must leave the output empty, with no exception reaching the caller.
 */
package cocktail.background.changer.video.editor;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {
    @Test
    public void copyStreamCopiesEverythingAndStopsSilentlyOnAnError() {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        Util.CopyStream(new ByteArrayInputStream(data), copy);
        assertArrayEquals(data, copy.toByteArray());

        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        };
        // reset() empties the same buffer, so the second check sees only what the failing copy
        // wrote.
        copy.reset();
        Util.CopyStream(failing, copy);
        assertArrayEquals(new byte[0], copy.toByteArray());
    }
}
