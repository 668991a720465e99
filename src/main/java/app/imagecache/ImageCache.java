/*
 * Deprecated contract for a file-backed image cache that stores a bitmap or a copied stream under
 * a key and returns the File.
 */
package app.imagecache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

@Deprecated
public interface ImageCache
{
	boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

	boolean saveStream(String key, InputStream code, IoUtils.CopyListener callback) throws IOException;

	File get(String userId);
}
