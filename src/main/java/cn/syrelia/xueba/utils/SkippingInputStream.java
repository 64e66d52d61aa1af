/*
 * Makes skip keep going until n bytes are passed or the end is reached, reading one byte whenever
 * the wrapped skip returns zero.
 */
package cn.syrelia.xueba.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                // skip() made no progress: read one byte to detect end of stream
                if (read() == -1) {
                    break;
                }
                else {
                    step = 1;
                }
            }
            skipped += step;
        }
        // Less than n comes back only at end of stream; n of zero or less returns 0.
        return skipped;
    }

}
