/*
 * Draws a set of dice, each as a spinning mesh sprite with a soft shadow under it and, for dice
 * that are not owned, a blurred overlay. Dice data and surface size can arrive in either order.
 * setDiceData stores the lists and lays the dice out only once a size is known. onSurfaceChanged
 * lays them out once data is present. layoutDice builds one shared mesh for each vertex asset and
 * sets ready at the end. onDrawFrame draws nothing until ready is set.
 */
package gfx.gl;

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

import app.settings.AdsModule;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.openGL.DiceThrowRenderer;

public class DiceRenderer extends SurfaceRenderer {

    /**
     * diceInfos and diceRects are paired by index: rect i places die i and its shadow. diceRects
     * therefore needs at least as many entries as diceInfos.
     */
    List<AdsModule.DiceStyle> diceInfos;
    List<Rect> diceRects;


    private int screenWidth;
    private int screenHeight;

    /**
     * Keyed by the vertex asset name, so dice with the same geometry share one uploaded mesh.
     */
    Map<String, IndexedMesh> meshes = new HashMap<>(2);
    DiceThrowRenderer[] diceSprites;
    /**
     * Written at the end of layoutDice and read every frame. volatile makes the write visible to
     * the thread that draws.
     */
    public volatile boolean ready;

    private ShadowRenderer shadowRenderer;
    private SpriteRenderer overlay;

    /**
     * Builds one mesh per distinct vntData and one sprite per die, then places the shadows. It
     * issues GL calls and reads the screen size, so it only runs from onSurfaceChanged or after a
     * size is known.
     */
    private void layoutDice() {

        for (AdsModule.DiceStyle diceStyle : diceInfos) {
            // When several dice share a vntData, the mesh is built from the index asset of the
            // first one met.
            if (!meshes.containsKey(diceStyle.vntData)) {
                IndexedMesh mesh = new IndexedMesh(context, diceStyle.vntData, diceStyle.indexAsset);
                meshes.put(diceStyle.vntData, mesh);
            }
        }
        for (IndexedMesh value : meshes.values()) {
            value.upload();
        }

        diceSprites = new DiceThrowRenderer[diceInfos.size()];

        // Example: on a 1080x1920 surface shadowSize is 192 and the shadow radius is (int)57.6 =
        // 57.
        int shadowSize = Math.max(screenWidth, screenHeight)/10;
        shadowRenderer.setSize(shadowSize);
        shadowRenderer.setShadowRadius((int) (shadowSize * 0.3f));
        Resources res = context.getResources();
        for (int i = 0; i < diceInfos.size(); i++) {
            IndexedMesh value = meshes.get(diceInfos.get(i).vntData);
            DiceThrowRenderer sprite = new DiceThrowRenderer(value);
            sprite.bindProgram(program);
            sprite.setTexture(BitmapFactory.decodeResource(res, diceInfos.get(i).iconRes), true);
            diceSprites[i] = sprite;

            diceSprites[i].setViewSize(screenWidth, screenHeight);
            diceSprites[i].setViewSize2(shadowSize, screenHeight);
            diceSprites[i].setPosition(diceRects.get(i).centerX(), diceRects.get(i).centerY());
            diceSprites[i].startSpin(0.072000004f);
            diceSprites[i].resetAnimation();
            // The shadow sits a quarter of shadowSize below and to the right of the die centre,
            // for example 48 px at a shadowSize of 192.
            shadowRenderer.setVertex(i, diceRects.get(i).centerX() + shadowSize / 4, diceRects.get(i).centerY() + shadowSize / 4);
        }
        // The count is set only after every point is written, so draw never reads an unset slot.
        shadowRenderer.setVertexCount(diceInfos.size());
        ready = true;

    }
    public void setDiceData(List<AdsModule.DiceStyle> dices, List<Rect> rects) {
        Logger.AppLogger.append2("GL20_RENDER", "setDices");
        diceInfos = dices;
        this.diceRects = rects;
        // Until the first onSurfaceChanged both sizes are 0. Layout is then deferred, and
        // onSurfaceChanged performs it once the data is stored.
        if (screenWidth == 0 || screenHeight == 0) return;
        layoutDice();
    }

    public DiceRenderer(Context context) {
        super(context);

    }


    @Override
    public void onDrawFrame(GL10 arg0) {
        // Clear the rendering surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Before the first layout, diceSprites and the shadow points do not exist yet.
        if (!ready) {
            return;
        }
        shadowRenderer.draw();
        for(int i = 0; i < diceInfos.size(); i++) {
            diceSprites[i].draw(projectionMatrix, viewMatrix);
            // locked dice get a blurred overlay
            if(!diceInfos.get(i).owned) {
                // The blur size uses the smaller screen side, while the shadow uses the larger
                // one. Example: on 1080x1920 blurSize is 108, and the overlay is placed 54 px left
                // of the die centre and 32.4 px below it.
                int blurSize = Math.min(screenWidth, screenHeight)/10 ;
                overlay.setOpacity(0.9f);
                overlay.setScale(blurSize, blurSize);
                overlay.setPosition(diceRects.get(i).centerX()  -  blurSize*0.5f,  (diceRects.get(i).centerY() + blurSize*0.3f));
                overlay.draw(projectionMatrix, viewMatrix);
            }
        }

    }


    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);

        // This must come before layoutDice. setScreenSize stores the height that setVertex uses to
        // flip y, and it also resets size and radius, which layoutDice then overrides.
        shadowRenderer.setScreenSize(width, height);
        overlay.setViewSize(width, height);
        Logger.AppLogger.append2("GL20_RENDER", "onSurfaceChanged");

        // Both fields must be stored before layoutDice, which derives shadowSize and the sprite
        // view sizes from them.
        this.screenHeight = height;
        this.screenWidth = width;
        if (diceInfos != null) {
            layoutDice();
        }

        overlay.loadResource(context.getResources(), R.drawable.dice_blur);
    }


    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);

        // Room for 40 shadow points; ShadowRenderer adds one spare slot.
        shadowRenderer = new ShadowRenderer(40);
        shadowRenderer.setup(this);

        overlay = new SpriteRenderer();
        // Reuses the program that super.onSurfaceCreated created for this renderer.
        overlay.setProgram(program);

        Logger.AppLogger.append2("GL20_RENDER", "onSurfaceCreated");
    }

}
