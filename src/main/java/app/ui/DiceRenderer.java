/*
 * Draws one of two dice-button bitmaps on the board and hit-tests taps against where it was last
 * drawn. state picks the image: 0 draws nothing, 1 the first bitmap after select, 2 the second
 * after hold, and reset returns to 0. state is volatile, so a change from another thread is seen
 * by the next draw. The horizontal position depends on whose turn it is compared with isWhite.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.http2.Http2Util;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public class DiceRenderer {

    public Rect bounds = new Rect();

    private volatile int state = 0;

    private Bitmap secondBitmap;
    private Bitmap firstBitmap;

    private int spacing;

    private int centerY;

    public DiceRenderer(Resources resources) {
        this.secondBitmap = BitmapFactory.decodeResource(resources, R.drawable.second);
        this.firstBitmap = BitmapFactory.decodeResource(resources, R.drawable.first);
    }


    /**
     * Uses bounds from the most recent draw in state 1 or 2; before any such draw it is an empty
     * rectangle, and state 0 leaves the old bounds in place.
     */
    public boolean contains(int x, int y) {
        if (bounds.contains(x, y)) {
            return true;
        }
        return false;
    }

    public void select() {
        this.state = 1;
    }

    public int getState(){
        return state;
    }

    public void draw(Canvas canvas, boolean isWhite) {
        centerY = BoardRenderer.height/2;
        var space = BoardRenderer.width/16;
        // When the side to move is not the one isWhite names, the dice centre at three quarters of
        // the width less a sixteenth, otherwise one quarter; e.g. width 1600 gives space 100 and x
        // 1125 or 375.
        if (Desc.isWhiteTurn() && !isWhite || Desc.isBlackTurn() && isWhite) {
            spacing = ((BoardRenderer.width - space) * 3)/4;
        } else {
            spacing = (BoardRenderer.width - space)/4;
        }

        switch (state) {
            case 1:
                canvas.drawBitmap(firstBitmap, spacing - firstBitmap.getWidth()/2, Http2Util.getBitmapOffset(firstBitmap, 2, centerY), null);
                // bounds is replaced each frame to match the drawn image, its top taken from the
                // same offset call as the draw.
                bounds = new Rect(spacing - firstBitmap.getWidth()/2, Http2Util.getBitmapOffset(firstBitmap, 2, centerY), spacing + firstBitmap.getWidth()/2, centerY + firstBitmap.getHeight()/2);
                break;
            case 0:
                break;
            case 2:
                canvas.drawBitmap(secondBitmap, spacing - secondBitmap.getWidth()/2, Http2Util.getBitmapOffset(secondBitmap, 2, centerY), null);
                bounds = new Rect(spacing - secondBitmap.getWidth()/2, Http2Util.getBitmapOffset(secondBitmap, 2, centerY), spacing + secondBitmap.getWidth()/2, centerY + secondBitmap.getHeight()/2);
                break;
        }

    }

    public void reset() {
        this.state = 0;
    }

    public void hold() {
        this.state = 2;
    }
}
