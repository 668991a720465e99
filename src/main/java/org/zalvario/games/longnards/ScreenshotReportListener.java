/*
 * Receives a captured GL frame and builds a full-screen screenshot from it and from several
 * captured views. It layers them in a fixed order on one bitmap, saves that to a file, frees every
 * bitmap, and then sends a feedback report with the stored message on a new thread.
 */
package org.zalvario.games.longnards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;

import app.dialogs.FeedbackDialogFragment;

import org.zalvario.games.longnards.grafics.openGL.GameViewGL;

public final class ScreenshotReportListener implements GameViewGL.BitmapCallback {
  public final AbstractGameActivity activity;
  public final GameViewGL glView;
  public final String message;

  public ScreenshotReportListener(AbstractGameActivity activity, GameViewGL glView, String message) {
    this.activity = activity;
    this.glView = glView;
    this.message = message;
  }

  @Override
  public final void onCapture(Bitmap gl3dScreenshot) {
    AbstractGameActivity activity = this.activity;
    GameViewGL glView = this.glView;
    String message = this.message;
    int unusedMarker = AbstractGameActivity.MARKER;
    AppLog.AppLogger.debug("RestGameActivity", "onReport");
    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
    int widthPixels = displayMetrics.widthPixels;
    int heightPixels = displayMetrics.heightPixels;
    // The root view is looked up by a raw resource id and drawn first, so later layers cover it.
    Bitmap rootBitmap = AppUtils.captureView(activity.findViewById(2131296649));
    Bitmap overlayBitmap = AppUtils.captureView(glView.getOverlayView());
    // Compose the whole screen: window content, GL frame and overlays on top
    Bitmap screenBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(screenBitmap);
    Bitmap panelBitmap = null;
    canvas.drawBitmap(rootBitmap, 0.0F, 0.0F, null);
    // Bottom-aligned: with a 1920 pixel screen and a 1500 pixel GL frame, it is drawn at y = 420.
    canvas.drawBitmap(gl3dScreenshot, 0.0F, heightPixels - gl3dScreenshot.getHeight(), null);
    canvas.drawBitmap(overlayBitmap, 0.0F, heightPixels - overlayBitmap.getHeight(), null);
    View extraView = activity.findViewById(2131297302);
    Bitmap extraBitmap;
    if (extraView != null) {
      extraBitmap = AppUtils.captureView(extraView);
      int[] location = new int[2];
      extraView.getLocationInWindow(location);
      // Drawn at its position in the window, not bottom-aligned.
      canvas.drawBitmap(extraBitmap, location[0], location[1], null);
    } else {
      extraBitmap = null;
    }
    // The panel is captured only when visible and is drawn flush with the bottom edge.
    if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
      panelBitmap = AppUtils.captureView(activity.bottomPanel);
      canvas.drawBitmap(panelBitmap, 0.0F, heightPixels - activity.bottomPanel.getHeight(), null);
    }
    // Saved before any recycle call, because the composed bitmap is still needed here.
    File file = AppUtils.saveScreenshot(screenBitmap);
    gl3dScreenshot.recycle();
    rootBitmap.recycle();
    overlayBitmap.recycle();
    if (extraBitmap != null) {
      extraBitmap.recycle();
    }
    if (panelBitmap != null) {
      panelBitmap.recycle();
    }
    FeedbackDialogFragment.SendReportTask task =
        new FeedbackDialogFragment.SendReportTask(message, activity.getApplicationContext(), file, true);
    // Runs the send on its own thread so the callback does not wait for it.
    new Thread(task).start();
    screenBitmap.recycle();
  }
}
