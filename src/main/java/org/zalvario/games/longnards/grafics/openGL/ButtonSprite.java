/*
 * Draws a button as a textured quad at mid-height, on the left or right quarter of the screen
 * depending on whose turn it is and the rightAligned flag. When it is white's turn and orientation
 * is 0, the quad is turned half a turn. A state value of hidden, active or pressed picks the
 * texture. setActive, setPressed and hide change that state, draw reads it each frame, and hitTest
 * checks touches against the bounds stored by the last layout pass.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicInteger;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public final class ButtonSprite extends QuadRenderer {

    GLTexture activeTexture;
    GLTexture pressedTexture;
    private int color = -1;
    private int orientation = -1;
    /**
     * Value 0 is hidden, so draw returns at once. Value 1 uses activeTexture and value 2 uses
     * pressedTexture.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    private final RectF bounds = new RectF();
    private boolean rightAligned;

    private void updateLayout() {
        color = Desc.getCurrentColor();
        // In landscape one board cell is taken off the width. For example, width 1000 and cellSize
        // 100 give 900, so x is 675 or 225.
        final int halfWidth = (mScreenWidth > mScreenHeight) ? (mScreenWidth - BoardRenderer.cellSize) : mScreenWidth;
        if ( (Desc.isWhiteTurn() && !rightAligned) || (Desc.isBlackTurn() && rightAligned) ) {
            x = 3 * halfWidth / 4;
        } else {
            x = halfWidth / 4;
        }
        y = mScreenHeight / 2;
        setPosition(x, y);
        // The hit rectangle is the sprite's own size centred on the new position, so touches match
        // what is drawn.
        bounds.left = x - mWidth / 2;
        bounds.bottom = y + mHeight / 2;
        bounds.right = x + mWidth / 2;
        bounds.top = y - mHeight / 2;
    }

    public final void setPressed() {
        state.set(2);
    }

    public final void hide() {
        state.set(0);
    }

    public final void setRightAligned(boolean align) {
        rightAligned = align;
    }

    public final int getState() {
        return state.get();
    }

    public final boolean isVisible() {
        return state.get() != 0;
    }

    @Override
    public final void draw(final float[] mVMatrix, final float[] mProjMatrix) {
        switch(state.get()) {
            case 0:
                return;
            case 1:
                this.texture = activeTexture;
                break;
            case 2:
                this.texture = pressedTexture;
                break;
        }

        updateLayout();
        if (Desc.isWhiteTurn() && orientation == 0) {
            rotate(180);
        } else {
            rotate(0);
        }
        super.draw(mVMatrix, mProjMatrix);
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final boolean hitTest(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * Layout runs before the state becomes visible, so hitTest has current bounds even before the
     * first draw.
     */
    public final void setActive() {
        updateLayout();
        state.set(1);
    }
}
