/*
 * Static helpers for file paths, AES encryption, whole-word text search, downloading a URL to a
 * local file and showing a rounded bitmap in a preview dialog. The methods share no state and do
 * not call each other, except that containsWord uses isWordChar to find word boundaries.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.dialogs.ImagePreviewDialog;
import config.AppConstants;
import app.buffer.ByteArrayBuffer;

public class AppUtils {

    /**
     * Returns the text after the last '/', so "a/b.png" gives "b.png". A null path or one with no
     * slash, such as "b.png", gives "".
     */
    public static String fileNameOf(String filePath) {
        if(filePath == null)
            return "";
        int slashIndex = filePath.lastIndexOf("/");
        if(slashIndex == -1)
            return "";
        return filePath.substring(slashIndex + 1);
    }

    /**
     * The key bytes are used directly as the AES key, so init throws unless the key is 16, 24 or
     * 32 bytes long. "AES" alone leaves the mode and padding to the provider's defaults.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] message) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(message);
    }

    public static void downloadFile(String path, String localPath)
            throws IOException {
        URL url = new URL(path);
        InputStream is = new DataInputStream(url.openStream());
        // The whole response is held in memory and then written in one go, which replaces any
        // existing file at localPath.
        ByteArrayBuffer bab = new ByteArrayBuffer();
        byte[] buffer = new byte[AppConstants.BUFFER_SIZE];

        int readed;
        while (-1
                != (readed = is.read(buffer))) {
            bab.write(buffer, 0, readed);
        }

        byte[] body = bab.toByteArray();
        FileOutputStream fos = new FileOutputStream(localPath);
        fos.write(body);
        fos.flush();
        fos.close();
    }

    /**
     * Case-insensitive whole-word search. For pattern "cat", target "a cat." matches at 2 between
     * ' ' and '.', so the result is true. Target "concat" matches only at 3, after the word char
     * 'n', so the result is false.
     */
    public static boolean containsWord(String pattern, String target) {
        if (pattern == null || pattern.isEmpty())
            return false;

        target = target.toLowerCase();
        pattern = pattern.toLowerCase();

        int index = -1;

        while (true) {

            index = target.indexOf(pattern, index + 1);
            if (index == -1)
                return false;

            // A match preceded by a word char is skipped, and the next search starts one past it,
            // so overlapping matches are still tried.
            if (index != 0 && isWordChar(target.charAt(index - 1)))
                continue;
            // A match that ends at the end of target short-circuits here, before charAt could read
            // past the end.
            if (pattern.length() + index >= target.length()
                    || !isWordChar(target.charAt(index + pattern.length())))
                return true;
        }
    }

    /**
     * Only lowercase Latin and Cyrillic ranges are listed, because both strings are lowercased
     * before this is called.
     */
    private static boolean isWordChar(char c) {

        return ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9'))
                || ((c >= 'а') && (c <= 'я')) || ((c == '-') || (c == '_'));
    }


    public static void showBitmapDialog(Drawable imageDrawable, Context context) {
        // Other drawable types are ignored silently.
        if (!(imageDrawable instanceof RoundedBitmapDrawable))
            return;
        RoundedBitmapDrawable dr = (RoundedBitmapDrawable)imageDrawable;
        ImagePreviewDialog imageDialog = new ImagePreviewDialog(context);
        // Copies the bitmap into a plain BitmapDrawable, so the preview shows it without the
        // rounded-corner drawing.
        BitmapDrawable d = new BitmapDrawable(dr.getBitmap());
        imageDialog.setImage(d);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.show();
    }
}
