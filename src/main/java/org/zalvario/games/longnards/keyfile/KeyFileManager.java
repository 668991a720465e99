/*
 * Returns a 32-byte random key, kept in a file under external storage, as a Base64 string. The
 * file is created on first use and read back on later calls. The file path suffix is stored as an
 * integer array resource and turned into text before use.
 */
package org.zalvario.games.longnards.keyfile;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;

public final class KeyFileManager {

	SecureRandom random;
    Resources resources;

	public KeyFileManager(Context context) {
        this.resources = context.getResources();
		this.random = new SecureRandom();
	}

	/**
	 * Keeps the low 8 bits of each int as a byte and decodes the bytes as UTF-8.
	 */
	private String getString(int resourceId) throws UnsupportedEncodingException {
		int[] ints = this.resources.getIntArray(resourceId);
		byte[] bytes = new byte[ints.length];
		for (int i = 0; i < ints.length; i++) {
			bytes[i] = (byte) ints[i];
		}
		return new String(bytes, "UTF-8");
	}

	/**
	 * Returns null on any path, write or read failure. An existing file is read whole, whatever
	 * its length. Flag 0 is Base64.DEFAULT, which wraps lines and ends with a newline, so a
	 * 32-byte key yields 44 characters plus that newline.
	 */
	public final String getEncodedKey(int filePathId) {
		File keyFile;
		try {
			keyFile = new File(Environment.getExternalStorageDirectory() + "/Android/data" + getString(filePathId));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		byte[] key;
		if (!keyFile.exists()) {
			key = new byte[32];
			random.nextBytes(key);
			try {
				FileUtils.writeByteArrayToFile(keyFile, key);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				key = FileUtils.readFileToByteArray(keyFile);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return Base64.encodeToString(key, 0);
	}
}
