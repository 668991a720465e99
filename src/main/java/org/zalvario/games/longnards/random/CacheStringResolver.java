/*
 * Keeps a 32-byte random value in a file on external storage and returns it as Base64 text,
 * creating the value on first use. The file path is the external storage directory plus
 * "/Android/data" plus a string built from an int-array resource, whose elements are turned into
 * bytes and read as UTF-8. Once the file is written, later calls read the same bytes and so return
 * the same string for as long as the file remains. init only creates the file, while get creates
 * it if missing and otherwise reads and encodes it.
 */
package org.zalvario.games.longnards.random;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;

public class CacheStringResolver {

    Resources resources;
    SecureRandom secureRandom;

    public CacheStringResolver(Context context) {
        resources = context.getResources();
        secureRandom = new SecureRandom();
    }

    /**
     * Does nothing when the file already exists; if writing fails, the stack trace is printed and
     * no file is left.
     */
    public void init(int resId) {
        try {
            File fileByRef = getFileByRef(resId);
            if (!fileByRef.exists()) {
                byte[] randomBytes = new byte[32];
                secureRandom.nextBytes(randomBytes);
                FileUtils.writeByteArrayToFile(fileByRef, randomBytes);
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    private File getFileByRef(int resId) throws UnsupportedEncodingException {
        // The resource string is appended without a separator, so it must start with its own slash
        // to name something inside that folder.
        return new File(Environment.getExternalStorageDirectory() + "/Android/data" + getString(resId));
    }

    // The file name is stored as an int array resource of UTF-8 bytes
    private String getString(int resId) throws UnsupportedEncodingException {
        int[] intArray = resources.getIntArray(resId);
        byte[] bytes = new byte[intArray.length];
        for (int index = 0; index < intArray.length; index++) {
            // Each int is narrowed to its low 8 bits, so values above 255 wrap around.
            bytes[index] = (byte) intArray[index];
        }
        return new String(bytes, "UTF-8");
    }

    /**
     * Returns null when building the path, reading or writing fails.
     */
    public String get(int resId) {
        String str = null;
        try {
            File fileByRef = getFileByRef(resId);
            byte[] bytes;
            if (!fileByRef.exists()) {
                bytes = new byte[32];
                secureRandom.nextBytes(bytes);
                FileUtils.writeByteArrayToFile(fileByRef, bytes);
            } else {
                bytes = FileUtils.readFileToByteArray(fileByRef);
            }
            // Flag 0 is Base64.DEFAULT. The 32 bytes encode to 44 characters, followed by the line
            // break that this mode appends.
            str = Base64.encodeToString(bytes, 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return str;
    }
}
