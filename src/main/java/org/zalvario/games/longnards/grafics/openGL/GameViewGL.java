/*
 * An OpenGL ES 2.0 board view that runs a DiceRenderer on a GLSurfaceView and passes game events
 * between a GameController, the renderer and a GameOverlayView that holds messages, the slide menu
 * and achievements. Calls that touch the renderer's GL state are sent through queueEvent so they
 * run on the GL thread, while RenderHandler brings renderer messages back to the thread that built
 * the view: what 0 redraws, and what 5 reports the thrown dice to the controller. Rendering is on
 * demand by default and runs continuously only between onFishkaAnimStart and onFishkaAnimEnd.
 * setController supplies the controller used by throwDice, playMove, touch handling and
 * RenderHandler.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.nio.IntBuffer;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.GameOverlayView;
import org.zalvario.games.longnards.view.SlideMenu;

public class GameViewGL extends GLSurfaceView implements BoardView {

    /**
     * Built during field initialisation, before the constructor body, so it already exists when it
     * is handed to the DiceRenderer.
     */
    RenderHandler handler = new RenderHandler(this);

    DiceRenderer renderer;

    private volatile boolean destroyed = false;

    private GameOverlayView overlay;

    public GameViewGL(Context context, GameOverlayView overlay) {
        super(context);

        // Set openGL 2.0 context
        super.setEGLContextClientVersion(2);
        // The surface is RGB_888, so the window surface has no alpha channel.
        getHolder().setFormat(PixelFormat.RGB_888);
        AppLog.d("GameViewGL dice" + this, "constructor");
        setZOrderOnTop(false);
        renderer = new DiceRenderer(context, handler);
        // setRenderer has to come before setRenderContinuousMode, because GLSurfaceView accepts
        // setRenderMode only after a renderer is set.
        super.setRenderer(renderer);
        setRenderContinuousMode(false);
        BoardAnimator.glowEnabled = false;
        this.overlay = overlay;
    }

    GameController controller;

    public static interface ScreenshotCallback {
        void onCaptured(Bitmap screenshot);
    }

    /**
     * Reads w*h pixels from the current GL framebuffer, so it must run on the GL thread with the
     * context current; captureScreenshot ensures this by going through queueEvent.
     */
    public static Bitmap captureScreen(int w, int h) {
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

        // Flip vertically and swap the red and blue channels
        for (int i = 0, k = 0; i < h; i++, k++) {
            for (int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                // pb moves bits 16-23 down to 0-7 and pr moves bits 0-7 up to 16-23, while alpha
                // and green stay put; for example 0xFF332211 becomes 0xFF112233.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0xff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // GL rows start at the bottom, so source row i lands in row h-1-i (k always equals
                // i); with h=4, row 0 becomes row 3.
                bt[(h - k - 1) * w + j] = pix1;
            }
        }

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void setBoardTheme(final int positionIndex, final int x, final int y) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.positionDices(positionIndex, x, y);
            }
        });
    }

    @Override
    public final void throwDice(int menuId, int position) {
        // position is used as the die value: menuId 0 reports it as the first die, and any other
        // menuId reports it as the second with 0 in the first, so menuId 1 and position 4 give
        // onDiceValuesSet(0, 4).
        renderer.throwDiceWithValue(position);
        if (menuId == 0) {
            controller.onDiceValuesSet(position, 0);
        } else {
            controller.onDiceValuesSet(0, position);
        }
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void activateHint() {
        renderer.showButton();
    }

    @Override
    public final void onFishkaAnimEnd() {
        AppLog.d("GL20_RENDER", "onFishkaAnimEnd");
        setRenderContinuousMode(false);
    }

    @Override
    public final SlideMenu getSlideMenu() {
        return overlay.getSlideMenu();
    }

    @Override
    public final void onFishkaAnimStart() {
        AppLog.d("GL20_RENDER", "onFishkaAnimStart");
        setRenderContinuousMode(true);
    }

    @Override
    public final void onClearSelection() {
        renderer.resetDice();
    }

    @Override
    public final void playMove(int tapType, int arg1, int arg2) {
        renderer.throwDicesWithValues(arg1, arg2);
        controller.onDiceValuesSet(arg1, arg2);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (overlay != null) {
            overlay.invalidate();
        }
        // Only on-demand mode needs an explicit requestRender, since continuous mode redraws every
        // frame anyway; nothing is requested before the renderer is set.
        if (renderer != null && getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            requestRender();
        }
    }

    public final void captureScreenshot(final ScreenshotCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // getWidth and getHeight give the full view size, so the whole surface is read,
                // and post then hands the bitmap to the callback on the UI thread.
                final Bitmap bitmap = captureScreen(getWidth(), getHeight());
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCaptured(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public final void showToast(int playerTurn) {
        // playerTurn is a string resource id, and nothing is shown while AppUtils.popupsEnabled is
        // false.
        if (AppUtils.popupsEnabled) {
            Toast toast = Toast.makeText(getContext(), getResources().getString(playerTurn), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void refresh() {
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    public final View getOverlayView() {
        return overlay;
    }

    @Override
    public final void onDestroy() {
        // Calls GLSurfaceView.onPause directly, not this class's onPause, so the renderer keeps
        // its view reference while releaseResources is queued for the GL thread.
        super.onPause();
        destroyed = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.releaseResources();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The renderer drops its reference to this view while paused, and onResume gives it back.
        renderer.setGLView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.setGLView(this);
        destroyed = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shared board layout is recomputed for the new size before the redraw.
        BoardRenderer.updateLayout(w, h, getContext().getApplicationContext());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch first closes an open slide menu, and the same event then goes on to the
        // renderer and controller.
        if (overlay.getSlideMenu().isOpen()) {
            overlay.getSlideMenu().close(true);
        }

            if (getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY)
                requestRender();

        // The renderer gets the event first; the controller sees it only when the renderer returns
        // false and a controller is set.
        return (renderer.handleTouch(event) || (controller != null && controller.onTouchEvent(event)));
    }

    @Override
    public final void resetHint() {
        renderer.hideButton();
    }

    @Override
    public void setBottomMessage(String pTurnMessage) {
        overlay.setBottomMessage(pTurnMessage);
    }

    @Override
    public void setCenterMessage(String pWinLoseMessage) {
        overlay.setCenterMessage(pWinLoseMessage);
    }

    @Override
    public void setController(GameController pController) {
        controller = pController;
        // The renderer gets the same controller, so both sides report to one instance.
        renderer.setController(controller);
    }

    public void setRenderContinuousMode(boolean set) {
        AppLog.d("GL20_RENDER", "setRenderContinuousMode:" + set);
        if (set) {
            super.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            super.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public final void saveState(Bundle outState) {
        renderer.saveDiceState(outState);
    }

    @Override
    public final void queueAchievements(List<Achievement> pAchivments) {
        // A null or empty list does nothing; otherwise the sound plays once for the whole batch.
        if (pAchivments != null && !pAchivments.isEmpty()) {
            AppUtils.playSound(getContext(), R.raw.achieve);
            overlay.showAchievements(pAchivments);
        }
    }

    @Override
    public final void restoreState(Bundle savedState) {
        renderer.restoreDiceState(savedState);
    }

    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds it, so
     * messages are handled there. The view is held through a SoftReference, and messages are
     * dropped once it has been collected.
     */
    public static final class RenderHandler extends Handler {
        private SoftReference<GameViewGL> rendererRef;

        public RenderHandler(GameViewGL game) {
            rendererRef = new SoftReference<GameViewGL>(game);
        }

        @Override
        public final void handleMessage(Message msg) {
            GameViewGL renderer = rendererRef.get();
            if (renderer != null) {
                try {
                    switch (msg.what) {
                        case 0:
                            renderer.invalidate();
                            break;
                        case 5:
                            // arg1 and arg2 carry the two die values, which go to the controller
                            // before the redraw.
                            renderer.controller.onDicesThrowEnded(msg.arg1, msg.arg2);
                            renderer.invalidate();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
