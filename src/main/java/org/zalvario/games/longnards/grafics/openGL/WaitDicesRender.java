/*
 * Draws one or two textured dice spinning slowly on an OpenGL surface, using the shader program
 * and view and projection matrices inherited from AbstractGL20Render. The dice count fixed in the
 * constructor decides whether the second GLDice exists, and every use of it is guarded by the same
 * count check. Surface creation binds each die to the shared program handle. A surface change
 * sizes, places and textures the dice, and each frame draws them.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.longnards.R;

public class WaitDicesRender extends AbstractGL20Render {

    private int mDiceCount = 0;
    private GLDice mDice1 = new GLDice();
    /**
     * Stays null unless the count passed to the constructor is greater than 1.
     */
    private GLDice mDice2;

    public WaitDicesRender(Context contxt, int dices) {
        super(contxt);
        mDiceCount = dices;
        if (mDiceCount > 1) {
            mDice2 = new GLDice();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        GLDice.init(mContext);
        mDice1.onCreateSurface(mPerVertexProgramHandle);
        if (mDiceCount > 1) {
            mDice2.onCreateSurface(mPerVertexProgramHandle);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        mDice1.onChangeSurface(width, height);
        // The texture is rebuilt on every surface change, and one instance is shared by both dice.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dice_rounded_white);
        MyTexture mDiceTexture = new MyTexture(bitmap, true);
        mDice1.setTexture(mDiceTexture);
        if (mDiceCount > 1) {
            mDice2.onChangeSurface(width, height);
            mDice2.setTexture(mDiceTexture);
        }
        // Faces are 1.3 times the surface height. For a height of 200 this gives 260, so the first
        // die is placed at (130, 100). The second die gets a face of 234 and x = 260 - 23 = 237,
        // so it overlaps the first.
        int faceHeight = (int) (height * 1.3);
        mDice1.setFaceHeight(faceHeight);
        mDice1.setPosition(faceHeight / 2, height / 2);
        mDice1.setStateSlowRotation(0.72f);
        mDice1.prepareRandomRotation();
        if (mDiceCount > 1) {
            int faceHeight2 = (int) (faceHeight * 0.9f);
            mDice2.setFaceHeight(faceHeight2);
            mDice2.setPosition(faceHeight - faceHeight2 / 10, height / 2);
            mDice2.setStateSlowRotation(0.48000002f);
            mDice2.prepareRandomRotation();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        SystemClock.uptimeMillis();
        // The second die is drawn first so the first one is painted over it where they overlap.
        if (mDiceCount > 1) {
            mDice2.onDraw(mViewMatrix, mProjectionMatrix);
        }
        mDice1.onDraw(mViewMatrix, mProjectionMatrix);
    }
}
