package com.melnevel.fit;

import com.garmin.fit.Decode;
import com.garmin.fit.FitRuntimeException;

/**
 * Incremental FIT decoder: the bytes of a FIT file arrive in chunks (decOneBuf) and the answer
 * says how far the file is. Codes: 0 more bytes needed, 1 a message was completed, 2 the data is
 * not a valid FIT file (bad header, size or CRC), 3 the file is complete and its CRC checks.
 */
public class LibFit {

    public static final int FIT_CONTINUE = 0;
    public static final int FIT_MESSAGE_AVAILABLE = 1;
    public static final int FIT_ERROR = 2;
    public static final int FIT_END_OF_FILE = 3;

    /**
     * Keeps parse state between calls, so a file may be split across chunks at any byte.
     */
    private Decode decode;
    /** 2 or 3 once the file is broken or complete; -1 while decoding. */
    private int endCode = -1;

    public void initDecoder() {
        rstDecoder();
    }

    /**
     * Forgets what was decoded so far; the next byte is the start of a new file.
     */
    public void rstDecoder() {
        decode = new Decode();
        endCode = -1;
    }

    /**
     * Decodes the first len bytes of buf. Once the file is complete (3) or broken (2), that answer
     * stays until the decoder is reset.
     */
    public int decOneBuf(byte[] buf, int len) {
        // Calling decOneBuf before initDecoder starts a new file.
        if (decode == null) {
            rstDecoder();
        }
        if (endCode >= 0) {
            return endCode;
        }
        int result = FIT_CONTINUE;
        try {
            // len must not exceed buf.length. The ArrayIndexOutOfBoundsException that would follow
            // is not caught here.
            for (int i = 0; i < len; i++) {
                Decode.RETURN r = decode.read(buf[i]);
                if (r == Decode.RETURN.END_OF_FILE) {
                    // Bytes after the end of the file in the same chunk are not read.
                    endCode = FIT_END_OF_FILE;
                    return endCode;
                } else if (r == Decode.RETURN.MESG) {
                    // Stays 1 if any message was completed in this chunk, even when several were.
                    result = FIT_MESSAGE_AVAILABLE;
                }
            }
        } catch (FitRuntimeException e) {
            // Any FitRuntimeException from the decoder makes the file broken until the next reset.
            endCode = FIT_ERROR;
            return endCode;
        }
        return result;
    }
}
