/*
 * Draws one or two spinning DiceThrowRenderer layers that share one mesh, one shader program and
 * one texture. The constructor loads the mesh, onSurfaceCreated builds its GL buffers and binds
 * the program, and onSurfaceChanged sizes, textures, places and starts each layer. Each frame
 * clears the screen and draws the second layer before the main one, so the main layer ends up on
 * top. Every use of secondSprite is guarded by layerCount > 1, because it is only created in that
 * case.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.SystemClock;

import app.settings.DiceSettings;
import render.GlSceneRenderer;
import gfx.gl.GlTexture;
import gfx.gl.IndexedMesh;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.longnards.R;

public class SceneRenderer extends GlSceneRenderer {
    private IndexedMesh resources;

    private DiceThrowRenderer mainSprite;
    private DiceThrowRenderer secondSprite;
    private int layerCount;

    public SceneRenderer(Context context, int count) {
        super(context);
        resources = DiceSettings.loadMesh(context);
        mainSprite = new DiceThrowRenderer(resources);
        layerCount = count;
        if (count > 1) {
            secondSprite = new DiceThrowRenderer(resources);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        long now = SystemClock.uptimeMillis();

        if (layerCount > 1) {
            secondSprite.draw(viewMatrix, projectionMatrix);
        }
        mainSprite.draw(viewMatrix, projectionMatrix);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        mainSprite.setViewSize(width, height);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_and_flower);
        // The bitmap is decoded and turned into a texture again on every surface change, and both
        // layers get that same texture.
        GlTexture texture = new GlTexture(bitmap, true);
        mainSprite.texture = texture;
        if (layerCount > 1) {
            secondSprite.setViewSize(width, height);
            secondSprite.texture = texture;
        }

        // The visible width is 1.3 times the height; height 1000 gives width 1300, centered at
        // (650, 500).
        int mainVisibleWidth = (int) (height * 1.3);
        mainSprite.setViewSize2(mainVisibleWidth, height);
        mainSprite.setCenter(mainVisibleWidth / 2, height / 2);

        mainSprite.startSpin(0.72f);
        mainSprite.resetAnimation();

        if (layerCount > 1) {
            int secondVisibleWidth = (int) (mainVisibleWidth * 0.9f);
            secondSprite.setViewSize2(secondVisibleWidth, height);
            // The second layer is 0.9 as wide and shifted right. With width 1300 it is 1170 wide,
            // centered at x 1300 − 117 = 1183.
            secondSprite.setCenter(mainVisibleWidth - secondVisibleWidth / 10, height / 2);

            secondSprite.startSpin(0.48000002f);
            secondSprite.resetAnimation();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // GL buffers can only be made once a context exists, and the program comes from the
        // superclass's onSurfaceCreated call above.
        resources.createBuffers();
        mainSprite.bindProgram(program);
        if (layerCount > 1) {
            secondSprite.bindProgram(program);
        }
    }
}
