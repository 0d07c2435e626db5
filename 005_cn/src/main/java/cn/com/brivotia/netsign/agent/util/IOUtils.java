package cn.com.brivotia.netsign.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying for large inputs.
 */
public class IOUtils {

    /**
     * Skips inputOffset bytes of input, then copies length bytes (all the rest when length is negative) to output.
     * Returns the number of bytes copied.
     */
    public static long copyLarge(InputStream input, OutputStream output, long inputOffset, long length) throws IOException {
        long skipped = 0;
        while (skipped < inputOffset) {
            long n = input.skip(inputOffset - skipped);
            // skip may return 0 before the end of input; reading one byte tells a stall from end
            // of stream, which ends the call with nothing copied.
            if (n <= 0) {
                if (input.read() < 0) {
                    return 0;
                }
                n = 1;
            }
            skipped += n;
        }
        // A zero length returns after the skip, reading nothing more.
        if (length == 0) {
            return 0;
        }
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while (length < 0 || total < length) {
            // The cast is exact, since the value is at most buf.length, 8192.
            int want = length < 0 ? buf.length : (int) Math.min(buf.length, length - total);
            n = input.read(buf, 0, want);
            if (n < 0) {
                break;
            }
            output.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
