package org.zalvario.games.longnards.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the image loader's disk-cache files: the MD5 of the image URI in hex, so every URI gets
 * one stable file name made of safe characters.
 */
public class ImageLoaderComponent implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 yields 16 bytes, so every name is 32 hex characters; a null URI throws
            // NullPointerException, which is not caught here.
            return ActivityNames.bytesToHex(digest.digest(imageUri.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Reached only when MD5 or UTF-8 is unavailable; the name is then decimal digits,
            // possibly with a leading minus sign.
            return String.valueOf(imageUri.hashCode());
        }
    }
}
