/*
 * Shares the state of one checker being moved across the app through static fields, and draws it
 * centered on (x, y) while ismoving is set. A coordinate of exactly 0 counts as unset, so nothing
 * is drawn at x == 0 or y == 0. draw picks the bitmap from Desc.currentColor, draw2 from the color
 * field.
 */
package org.zalvario.games.longnards.grafics;

import android.graphics.Canvas;

import org.zalvario.games.longnards.engine.Desc;

public class MovingFishka {
    /**
     * volatile, so a write from one thread is visible to a draw call on another.
     */
    public static volatile float x = 0;
    public static volatile float y = 0;

    public static volatile int cell;
    public static int color;
    public static volatile boolean ismoving = false;

    public static void draw(Canvas canvas) {
        if (ismoving && x != 0 && y != 0) {
            if (Desc.currentColor == 0) {
                // Centers the bitmap: a 40-pixel-wide bitmap at x = 100 gets its left edge at 100
                // - 20 = 80; the half size uses integer division.
                canvas.drawBitmap(DrawMaster.whiteFishka, x - DrawMaster.whiteFishka.getWidth() / 2, y - DrawMaster.whiteFishka.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(DrawMaster.blackFishka, x - DrawMaster.blackFishka.getWidth() / 2, y - DrawMaster.blackFishka.getHeight() / 2, null);
            }
        }
    }

    public static void draw2(Canvas canvas) {
        if (ismoving && x != 0 && y != 0) {
            // Color 0 draws white, any other value draws black.
            if (color == 0) {
                canvas.drawBitmap(DrawMaster.whiteFishka, x - DrawMaster.whiteFishka.getWidth() / 2, y - DrawMaster.whiteFishka.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(DrawMaster.blackFishka, x - DrawMaster.blackFishka.getWidth() / 2, y - DrawMaster.blackFishka.getHeight() / 2, null);
            }
        }
    }
}
