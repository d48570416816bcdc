/*
 * Compresses and inflates whole byte arrays through java.util.zip, using a fresh Deflater or
 * Inflater per call and ending it afterwards to free its native memory.
 */
package com.lanmenix.securiety;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of the protocol bodies.
 */
public class ZlibUtil {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        byte[] buf = new byte[1024];
        // Because finish() was called, deflate keeps producing output until the whole stream,
        // trailer included, has been written.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops on truncated input or a dictionary-protected stream rather than spinning,
                // and returns what was inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Input that is not valid zlib data comes back unchanged instead of raising an error.
            return data;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
