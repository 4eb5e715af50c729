/*
 * Stand-in for Tencent's MMKV key-value store (com.tencent.mmkv), written from this app's calls; not
 * the library's code. The served MMKV is native and does not load on a JVM. The app hands
 * initialize a root directory, not a Context, so each store is a properties file named after its
 * id in that directory, read when the store is first opened and written after every change.
 */
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    /** Asks for a store shared between processes; there is one process here, so every mode opens the same file. */
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    private static final Map<String, MMKV> opened = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                // Keys are kept as a Java properties file, not in MMKV's own format, so a store
                // file written by the library does not load here.
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Sets the directory the stores are kept in, creating it; returns it. */
    public static synchronized String initialize(String root) {
        new File(root).mkdirs();
        rootDir = root;
        return root;
    }

    /** The store with the given id under the root directory; the same object for the same id. */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize(rootDir) has not been called");
        }
        File file = new File(rootDir, mmapID);
        MMKV kv = opened.get(file.getAbsolutePath());
        if (kv == null) {
            kv = new MMKV(file);
            opened.put(file.getAbsolutePath(), kv);
        }
        return kv;
    }

    /** Stores the value under the key (a null value removes the key); false when it could not be written. */
    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return write();
    }

    /** The string stored under the key, or null. */
    public synchronized String decodeString(String key) {
        return values.getProperty(key);
    }

    public synchronized void removeValueForKey(String key) {
        if (values.remove(key) != null) {
            write();
        }
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    /** Writes the whole store to a temporary file, then puts it in place of the old one. */
    private boolean write() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
