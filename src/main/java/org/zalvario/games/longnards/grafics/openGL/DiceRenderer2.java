/*
 * Shows one or two spinning dice in the currently selected dice style, sharing one mesh and, once
 * sized, one texture. The constructor builds the mesh and the spinners, and onSurfaceCreated
 * uploads the mesh and links both spinners to mainProgram. onSurfaceChanged then sizes, places and
 * restarts them from the surface height, and onDrawFrame draws the second dice before the first.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.longnards.R;
import app.settings.DiceSettings;

public final class DiceRenderer2 extends ShaderRenderer {
    private FlingSpinner firstDice;
    private FlingSpinner secondDice;
    private AssetMesh theme;
    private int diceCount;

    public DiceRenderer2(final Context context, final int dices) {
        super(context);
        DiceSettings.DiceStyle style = new DiceSettings(context).getSelected();
        theme = new AssetMesh(context, style.vntData, style.indData);
        firstDice = new FlingSpinner(theme);
        diceCount = dices;
        // Any count above one gives exactly two dice. The second spinner exists only in that case,
        // so every later use of it sits behind the same check.
        if (diceCount > 1) {
            secondDice = new FlingSpinner(theme);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        final long time = SystemClock.uptimeMillis();
        if (diceCount > 1) {
            secondDice.draw(viewMatrix, projectionMatrix);
        }
        firstDice.draw(viewMatrix, projectionMatrix);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, final int w, final int h) {
        super.onSurfaceChanged(gl, w, h);
        firstDice.setScreenSize(w, h);

        // A single texture object serves both dice, and it is decoded again on every surface
        // change.
        GLTexture texture = new GLTexture( BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dice_rounded_white), true);
        firstDice.setTexture(texture);
        if (diceCount > 1) {
            secondDice.setScreenSize(w, h);
            secondDice.setTexture(texture);
        }
        // Sizes follow the height. For example, h 100 gives size 130 with the first dice at x 65.
        // The second dice gets 117 at x 130 - 11 = 119, and both sit at y 50.
        final int diceSize = (int)(h*1.3);
        firstDice.setScale(diceSize, h);
        firstDice.setPosition(diceSize/2, h/2);
        firstDice.setRollSpeed(0.72f);
        firstDice.resetAnimation();
        if (diceCount > 1) {
            final int diceSize2 = (int)(diceSize*0.9f);
            secondDice.setScale(diceSize2, h);
            secondDice.setPosition(diceSize - diceSize2/10, h/2);
            secondDice.setRollSpeed(0.48000002f);
            secondDice.resetAnimation();
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl, eglConfig);

        theme.uploadBuffers();
        firstDice.linkProgram(mainProgram);

        if (diceCount > 1) {
            secondDice.linkProgram(mainProgram);
        }
    }
}
