/*
 * Evaluates a quadratic Bezier curve from a start point through a control point to an end point,
 * giving the position and direction at a fraction of the way along. setPoints must be called
 * before evaluate; until then every coordinate is zero.
 */
package app.ui;

import android.graphics.PointF;

import app.util.CommonUtils;

public class PointTransform {
    private float startX;
    private float startY;
    private float controlX;
    private float controlY;
    private float endX;
    private float endY;

    public float getStartX() {
        return this.startX;
    }

    public float getStartY() {
        return this.startY;
    }

    /**
     * Two lerps give intermediate points, a lerp between them gives the position, and their
     * difference gives the direction. E.g. start (0,0), control (10,0), end (10,10) at 0.5:
     * intermediates (5,0) and (10,5), position (7.5,2.5), tangent (5,5) before normalize. tangent
     * needs at least three elements.
     */
    public void evaluate(float fraction, PointF result, float[] tangent) {
        final float controlX1 = lerp(startX, controlX, fraction);
        final float controlY1 = lerp(startY, controlY, fraction);
        final float controlX2 = lerp(controlX, endX, fraction);
        final float controlY2 = lerp(controlY, endY, fraction);
        final float x = lerp(controlX1, controlX2, fraction);
        final float y = lerp(controlY1, controlY2, fraction);
        result.set(x, y);
        tangent[0] = controlX2 - controlX1;
        tangent[1] = controlY2 - controlY1;
        tangent[2] = 0;
        CommonUtils.normalize(tangent);
    }


    public void setPoints(float startX, float startY, float controlX, float controlY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.controlX = controlX;
        this.controlY = controlY;
        this.endX = endX;
        this.endY = endY;
    }
    private float lerp(float start, float stop, float amount) {
        return CommonUtils.lerp(start, stop, amount);
    }
}
