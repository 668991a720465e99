/*
 * Stateless static helpers for geometry (point distance, farthest rectangle corner, interpolation,
 * normalizing three components), HTTP method checks, choosing a cache directory with fallbacks,
 * and closing resources while ignoring IOException; the methods share no state.
 */
package app.util;

import com.nostra13.universalimageloader.core.assist.FailReason;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.utils.L;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class CommonUtils {

    /**
     * Both instance methods have empty bodies, so calling them has no effect.
     */
    public void onLoadingFailed(String imageUri, View view, FailReason failure) {

    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        // Math.hypot avoids overflow or underflow in squaring; for example (0,0) to (3,4) gives 5.
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }


    public static float maxDistanceToCorner(float x, float y, float left, float top, float right, float bottom) {
        float circleDistanceTL = distance(x, y, left, top);
        float circleDistanceTR = distance(x, y, right, top);
        float circleDistanceBL = distance(x, y, left, bottom);
        float circleDistanceBR = distance(x, y, right, bottom);
        float final_radius;
        // Comparisons are strict, so ties fall through to later branches; a point at the exact
        // center returns the bottom-left distance. Example: point (0,0) in rectangle 0,0,10,10
        // gives TL 0, TR 10, BL 10, BR about 14.14, so BR wins.
        if (circleDistanceTL > circleDistanceTR && circleDistanceTL > circleDistanceBR && circleDistanceTL > circleDistanceBL) {
            final_radius = circleDistanceTL;
        } else if (circleDistanceTR > circleDistanceBR && circleDistanceTR > circleDistanceBL) {
            final_radius = circleDistanceTR;
        } else if (circleDistanceBR > circleDistanceBL) {
            final_radius = circleDistanceBR;
        } else {
            final_radius = circleDistanceBL;
        }
        return final_radius;
    }

    public static boolean permitsRequestBody(String method) {
        // Matching is case-sensitive, so any method other than exactly GET or HEAD permits a body;
        // a null method throws NullPointerException.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static boolean requiresRequestBody(String method) {
        // Only these five exact method names require a body.
        return method.equals("POST")
                || method.equals("PATCH")
                || method.equals("PUT")
                || method.equals("DELETE")
                || method.equals("MOVE");
    }

    public static void normalize(float[] vector) {
        // Only the first three elements are used; for example (3,0,4) has length 5 and becomes
        // (0.6,0,0.8), while a zero vector yields NaN components.
        float length = (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
        vector[0] = vector[0] / length;
        vector[1] = vector[1] / length;
        vector[2] = vector[2] / length;
    }

    public static File getDiskCacheDir(Context context, boolean preferExternal) {
        String state = "";
        // If this throws NullPointerException, state keeps its initial value instead of the
        // exception propagating.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {

        }
        File appCacheDir = null;

        // The external directory is used only when it is preferred, storage is mounted and write
        // permission is granted.
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(state)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            appCacheDir = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName() + "/cache");
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    L.w("Unable to create external cache directory");
                    // fall back to the internal cache directory below
                    appCacheDir = null;
                } else {
                    try {
                        // The .nomedia file is created only when the directory is newly made;
                        // failure is logged but the directory is still returned.
                        new File(appCacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        L.e("Can't create \".nomedia\" file in application external cache directory");
                    }
                }
            }
        }
        // Falls back to the internal cache directory, then to a fixed path built from the package
        // name.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
            L.w("Can't define system cache directory! '%s' will be used.", cachePath);
            appCacheDir = new File(cachePath);
        }
        return appCacheDir;
    }

    private static boolean hasPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Close a {@link ZipFile} but swallow the {@link IOException}
     */
    public static void closeZipFile(ZipFile zipFile) {
        // A null argument is allowed and ignored.
        if (zipFile == null)
            return;
        try {
            zipFile.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    public static float lerp(float a, float b, float t) {
        // t of 0 gives a and 1 gives b; with a=2, b=6, t=0.25 the result is 3, and t outside 0 to
        // 1 extrapolates.
        return t * b + (1.0F - t) * a;
    }

    /**
     * Quickly and silently closes {@code closeable}, squashing any checked
     * exceptions that may occur.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        // Only IOException is swallowed; unchecked exceptions still propagate.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

}
