/*
 * Shows a sprite that stays hidden until started, then draws it with an idle or pressed texture in
 * the left or right quarter of the view, depending on whose turn it is and whether it is selected.
 * An AtomicInteger holds the state: 0 is hidden, 1 is idle and 2 is pressed. startAnimation sets
 * 1, setPressed sets 2 and resetState sets 0. Each visible frame recomputes the layout, so a turn
 * change moves the sprite, and contains hit-tests against the bounds from the last layout.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.graphics.RectF;

import gfx.gl.GlTexture;
import gfx.gl.SpriteRenderer;

import java.util.concurrent.atomic.AtomicInteger;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public class AnimatedSprite extends SpriteRenderer {
    private final AtomicInteger state = new AtomicInteger(0);

    private final RectF bounds = new RectF();
    GlTexture idleTexture;
    GlTexture pressedTexture;

    private int orientation = -1;

    /**
     * In landscape the board's cellSize is taken off the width first. For example, viewWidth 1000,
     * viewHeight 600 and cellSize 100 give width 900, so centerX is 675 on the right or 225 on the
     * left, using integer division.
     */
    private void updateLayout(){
        int i[] = Desc.positionTable;
        int width = viewWidth;
        if(viewWidth>viewHeight){
            width = viewWidth - BoardRenderer.cellSize;
        }
        // placed on the right quarter or the left quarter depending on whose turn it is
        if(Desc.isWhiteTurn() && !selected
                || Desc.isBlackTurn() && selected){
            centerX = width * 3 / 4;
        }else {
            centerX = width / 4;
        }
        centerY = viewHeight / 2;
        setPosition(centerX, centerY);
        bounds.left = centerX-spriteWidth/2;
        bounds.bottom = centerY+spriteHeight/2;
        bounds.right = centerX+spriteWidth/2;
        bounds.top = centerY-spriteHeight/2;
    }

    /**
     * Uses the bounds from the latest updateLayout; before any layout the rectangle is empty and
     * every point misses.
     */
    public boolean contains(int x, int y){
        if(bounds.contains(x,y)){
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    private boolean selected;

    @Override
    public void draw(float[] viewMatrix, float[] projectionMatrix) {
        // The state is read once so the texture choice and the visibility test see the same value.
        int localState = state.get();
        switch(localState){
            case 0:
                break;
            case 1:
                texture = idleTexture;
                break;
            case 2:
                texture = pressedTexture;
                break;
        }

        if(localState!=0){
            updateLayout();
            // The default orientation of -1 means the sprite is never turned until
            // setOrientation(0) is called.
            if(Desc.isWhiteTurn() && orientation == 0){
                setRotation(180f);
            }else{
                setRotation(0f);
            }
            super.draw(viewMatrix, projectionMatrix);
        }
    }

    public void resetState(){
        state.set(0);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPressed() {state.set(2); }

    public boolean isAnimating(){
        return state.get()!=0;
    }

    public void startAnimation() {
        // Bounds are filled before the state leaves 0, so contains is already valid once
        // isAnimating reports true.
        updateLayout();
        state.set(1);
    }
    public int getState(){
        return state.get();
    }
}
