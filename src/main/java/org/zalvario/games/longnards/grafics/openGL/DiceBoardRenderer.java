/*
 * Renders a board of dice choices with a shadow under each one. Each style gets a spinning mesh at
 * the centre of its rectangle, plus a lock icon when the style is not owned. onSurfaceCreated
 * makes the GL objects, onSurfaceChanged supplies the size, and setDices supplies the style list
 * and rectangles. rebuild runs once both a size and a list are known, whichever arrives last, and
 * then sets ready so onDrawFrame starts drawing.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gfx.gl.ShadowRenderer;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import app.settings.DiceSettings;

public final class DiceBoardRenderer extends ShaderRenderer {
    private int width;
    private int height;
    List<DiceSettings.DiceStyle> diceSettings;
    List<Rect> diceBounds;
    /**
     * Meshes are keyed by the style's vntData, so styles with the same key share one mesh and one
     * upload.
     */
    Map<String, AssetMesh> themes = new HashMap<>(2);
    FlingSpinner[] diceSpinners;
    /**
     * It is set only at the end of rebuild, and onDrawFrame draws nothing until it is true.
     */
    public volatile boolean ready;
    private ShadowRenderer batch;
    private QuadRenderer lockSprite;
    public DiceBoardRenderer(Context context) {
        super(context);
    }


    private void rebuild() {
        for(DiceSettings.DiceStyle dice: diceSettings) {
            if (!themes.containsKey(dice.vntData)) {
                final AssetMesh theme = new AssetMesh(mContext, dice.vntData, dice.indData);
                themes.put(dice.vntData, theme);
            }
        }
        for (AssetMesh theme: themes.values()) {
            theme.uploadBuffers();
        }
        final int maxSize = Math.max(this.width, this.height);
        // Dice size is a tenth of the longer side. For example, 1080x1920 gives 192, and the
        // shadow radius is (int)(0.3*192) = 57.
        final int size = maxSize/10;
        batch.setSize(size);
        batch.setShadowRadius((int)(0.3f*size));

        // Spinners are rebuilt from scratch on every rebuild, one per style, with style i placed
        // at the centre of rectangle i.
        diceSpinners = new FlingSpinner[diceSettings.size()];
        final Resources res = mContext.getResources();
        for (int i = 0; i < diceSettings.size(); i++) {
            final AssetMesh theme = themes.get(diceSettings.get(i).vntData);
            final FlingSpinner spinner = new FlingSpinner(theme);
            spinner.linkProgram(mainProgram);
            spinner.setTexture(BitmapFactory.decodeResource(res, diceSettings.get(i).iconRes), true);
            diceSpinners[i] = spinner;
            diceSpinners[i].setScreenSize(this.width, this.height);
            diceSpinners[i].setScale(size, height);
            diceSpinners[i].setPosition(diceBounds.get(i).centerX(), diceBounds.get(i).centerY());
            diceSpinners[i].setRollSpeed(0.072000004f);
            diceSpinners[i].resetAnimation();

            // The shadow point for dice i is offset from its centre by a quarter of the size on
            // both axes, for example 48 px at size 192.
            batch.setVertex(i, diceBounds.get(i).centerX() + size/4, diceBounds.get(i).centerY() + size/4);
        }
        batch.setVertexCount(diceSettings.size());
        ready = true;
    }

    public final void setDices(List<DiceSettings.DiceStyle> dices, List<Rect> rects) {
        AppLog.d("GL20_RENDER", "setDices");
        diceSettings = dices;
        diceBounds = rects;
        // A zero size means onSurfaceChanged has not run yet, and it will call rebuild itself
        // because the list is now set.
        if (this.width != 0 && this.height != 0) {
            rebuild();
        }
    }

   @Override
    public final void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (ready) {
            batch.draw();
            for (int i = 0; i < diceSettings.size(); i++) {
                diceSpinners[i].draw(viewMatrix, projectionMatrix);
                if (!diceSettings.get(i).owned) {
                    // The lock uses a tenth of the shorter side, while the dice use the longer
                    // side.
                    final float size = Math.min(this.width, this.height)/10;
                    lockSprite.color[3] = 0.9f;
                    lockSprite.setSize(size, size);
                    // The lock is shifted left of the dice centre by half its size and along y by
                    // 0.3 of its size.
                    lockSprite.setPosition(diceBounds.get(i).centerX() - size*0.5f, diceBounds.get(i).centerY() + size*0.3f);
                    lockSprite.draw(viewMatrix, projectionMatrix);
                }
            }
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, final int w, final int h) {
        super.onSurfaceChanged(gl, w, h);
        batch.setScreenSize(w, h);
        lockSprite.setScreenSize(w, h);
        AppLog.d("GL20_RENDER", "onSurfaceChanged");

        this.width = w;
        this.height = h;
        // Rebuild only once setDices has supplied a list. Otherwise setDices rebuilds when the
        // list arrives, since width and height are then nonzero.
        if (diceSettings != null) {
            rebuild();
        }
        lockSprite.loadTexture(mContext.getResources(), R.drawable.lock);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl, eglConfig);

        // batch and lockSprite are created here, and onSurfaceChanged and rebuild both use them,
        // so this has to run first.
        batch = new ShadowRenderer(40);
        batch.setup(this);

        lockSprite = new QuadRenderer();
        lockSprite.linkProgram(mainProgram);

        AppLog.d("GL20_RENDER", "onSurfaceCreated");
    }
}
