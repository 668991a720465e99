/*
 * Animates and draws one die mesh with OpenGL ES 2.0 as a small state machine: disabled, a
 * tumbling trail, a throw that rolls the die across the board, a drop that rolls it onto its
 * nearest face, rest, and a free spin. Each frame, draw reads the state, advances the matching
 * update method, rebuilds modelMatrix from the separate rotation, roll, alignment, scale and
 * translation matrices, and issues the indexed draw. startThrow orients the die so the requested
 * face ends near the top after the roll. When the throw ends, the face found nearest to up is
 * reported to the listener as the drop finishes. setPoints must supply six face vectors before any
 * throw or snap.
 */
package org.zalvario.games.longnards.grafics.openGL;

import app.util.CommonUtils;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import gfx.gl.EaseInterpolator;
import gfx.gl.IndexedMesh;

import java.util.Arrays;
import java.util.Random;

public class DiceThrowRenderer extends GLDrawable {

    /**
     * World up as a homogeneous direction (w = 0), used to pick and align the top face.
     */
    static final float[] upAxis = new float[]{0f, 0f, 1.0f, 0f};
    private static final int STATE_DISABLED = 0;
    private static final int STATE_ANIMATE = 1;
    private static final int STATE_THROWING = 2;
    private static final int STATE_DROPPING = 3;
    private static final int STATE_DROPPED = 4;
    private static final int STATE_SPINNING = 5;

    /**
     * Holds 100 rotation axes of three floats each; drawTrail picks one per 2000 ms of elapsed
     * time, cycling after 100. prepareThrow and resetAnimation fill every entry with 1, so each
     * axis is (1, 1, 1).
     */
    private float[] spinAxes = new float[3 * 100];

    private float mDistanceX;
    private float mDistanceY;
    /**
     * Total roll in degrees for the throw's travel, derived from the distance in startThrow.
     */
    private float mAngleDistance;
    private float mAlignDistanceX;
    private float mAlignDistanceY;
    private float mAlignAngleDistance;
    private float mAlignDuration;
    /**
     * Axis in the board plane perpendicular to the throw; for travel (x, y) it is (-y, x)
     * normalized.
     */
    private float[] mRollVector = new float[3];
    private float[] mAlignRollVector = new float[3];
    private volatile int direction = 1;

    private volatile long mStartTime;
    private int viewSize = 1;

    /**
     * Accumulated orientation of the die; the roll and alignment matrices are applied on top of it
     * in updateMatrix.
     */
    private float[] mRotationMatrix = new float[16];
    private float[] mTranslateMatrix = new float[16];
    private float[] mScaleMatrix = new float[16];
    /**
     * Roll applied during the throw, rebuilt from identity by applyMotion on each call.
     */
    private float[] mRotateStop = new float[16];
    /**
     * Extra roll applied during the drop to bring the nearest face flat.
     */
    private float[] mRotateAlign = new float[16];

    private volatile int mThrowDurationMillis;
    /**
     * Six face vectors of four floats each, indexed by face value minus one.
     */
    private float[] points;
    private volatile int state;
    private IndexedMesh mesh;
    /**
     * Size boost at the start of a throw: 1.3 at launch, easing to 1 after 300 ms.
     */
    private float mFallScale;
    private Interpolator mMoveInterpolator = new LinearInterpolator();
    private Interpolator mAlignInterpolator = new EaseInterpolator();
    private Random random = new Random();
    private OnDiceResultListener listener;
    private volatile int value;
    private float spinSpeed;
    /**
     * Time of the last rotation step; spin and trail rotate by the time elapsed since it, so
     * rotation speed follows the clock rather than the frame rate.
     */
    private volatile long rotationTime;

    public DiceThrowRenderer(IndexedMesh m) {
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.setIdentityM(mRotateStop, 0);
        Matrix.setIdentityM(mRotateAlign, 0);

        // Places the die at depth z = 2; setPosition keeps this depth when it rebuilds the matrix.
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.translateM(mTranslateMatrix, 0, 0, 0, 2);

        mesh = m;
    }

    private void updateSpin() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);
        setAlpha(1.0f);
        long now = System.currentTimeMillis();
        // Angle is spinSpeed degrees per millisecond since the last frame, wrapped at 2000 ms;
        // spinSpeed 0.36 and a 16 ms frame give 5.76 degrees.
        float spinAngle = spinSpeed * ((now - rotationTime)
                % 2000f);
        int durationScaled = (int) (now - mStartTime);
        float[] rotate = new float[16];
        // a grows by π every 30000 ms, so the axis (sin a, cos a, 1) sweeps a full turn every 60
        // seconds.
        float a = (float) (durationScaled * (Math.PI / 30000));
        Matrix.setRotateM(rotate, 0, spinAngle, (float) Math.sin(a),
                (float) Math.cos(a), 1f);
        // Pre-multiplying adds this frame's step to the accumulated orientation instead of
        // replacing it.
        Matrix.multiplyMM(mRotationMatrix, 0, rotate, 0,
                mRotationMatrix, 0);

        rotationTime = now;
    }

    private void drawTrail(float[] viewMatrix, float[] projectionMatrix) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);
        long now = System.currentTimeMillis();
        // Draws four copies sampled 24, 18, 12 and 6 ms in the past, advancing the shared rotation
        // each time, so the last copy is the current pose. Alpha is 0.3 + i × 0.175, from 1.0 at i
        // = 4 down to 0.475 at i = 1.
        int steps = 4;
        float opacity = 0.7f / steps;
        for (int i = steps; i > 0; i--) {
            long then = now - i * 6L;

            // Direction flips every 2000 ms: forward for the first half of each 4000 ms cycle,
            // backward for the second.
            direction = (int) ((then - mStartTime) % 4000) < 2000 ? 1 : -1;
            int triangleIndex = (int) ((then - mStartTime) / 2000 % 100);
            // 1.44 degrees per millisecond is one full turn every 250 ms.
            float spinAngle = 1.44f * direction *
                    ((float) (then - rotationTime) % 2000);

            float[] rotate = new float[16];
            // The remainder is negative when then is earlier than mStartTime, so the index is
            // clamped to 0.
            triangleIndex = Math.max(triangleIndex, 0);
            Matrix.setRotateM(rotate, 0, spinAngle,
                    spinAxes[3 * triangleIndex + 0],
                    spinAxes[3 * triangleIndex + 1],
                    spinAxes[3 * triangleIndex + 2]);
            Matrix.multiplyMM(mRotationMatrix, 0, rotate, 0,
                    mRotationMatrix, 0);

            // Moves the reference forward so the next sample rotates only by its own step.
            rotationTime = then;
            updateMatrix();
            setAlpha(0.3f + i * opacity);
            drawMesh(viewMatrix, projectionMatrix);
        }
    }

    /**
     * Divides the first three components by their length and leaves w alone; a zero vector
     * produces NaN.
     */
    private static void normalize(float[] v) {
        float l = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= l;
        v[1] /= l;
        v[2] /= l;
    }

    /**
     * Resets the trail clock and axes and picks a throw duration of 600 to 899 ms.
     */
    private void prepareThrow() {
        direction = 1;
        mStartTime = System.currentTimeMillis();
        Random random = new Random();
        Arrays.fill(spinAxes, 1);
        rotationTime = mStartTime;
        mThrowDurationMillis = 600 + random.nextInt(300);
    }

    private void updateThrow(long now) {
        {
            int duration = (int) (now - mStartTime);
            // For the first 300 ms the scale follows 1 + 0.3 × (1 − p²); at 150 ms, p = 0.5 gives
            // 1.225.
            if (duration < 300) {
                float p = (float) duration / (float) 300;
                mFallScale = 1f + (1.3f - 1f) * (1 - p * p);
            } else {
                mFallScale = 1f;
            }
            // Rebuilds the translation at the start point, because applyMotion adds its offset to
            // mTranslateMatrix rather than setting it.
            setPosition(centerX, centerY);
            // Once the throw time is over, the roll is fixed at full distance, the face closest to
            // up is found (which sets value), and the drop toward lying flat on that face is
            // prepared.
            if (duration > mThrowDurationMillis) {
                applyMotion(1, mDistanceX, mDistanceY,
                        mAngleDistance, mRollVector, mRotateStop,
                        mMoveInterpolator);
                // updateMatrix must run first so findClosestNormal sees the final rolled pose.
                updateMatrix();
                float[] v = findClosestNormal(points, modelMatrix);
                double angle = Math.acos(
                        dotProduct(v, 0, upAxis, 0));
                // Converts the tilt between that face and up from radians to degrees for rotateM.
                mAlignAngleDistance = (float) (180 * angle / Math.PI);
                float[] rotateAxis = crossProduct(v, 0, upAxis, 0);
                mAlignRollVector = rotateAxis;
                // Normalizes in place; mAlignRollVector refers to the same array.
                normalize(rotateAxis);

                // Rolling by angle moves the centre by angle × r, with r = viewSize / viewHeight /
                // 2; the offset is perpendicular to the roll axis, the inverse of how startThrow
                // derives its axis from the travel.
                float dist = (float) (angle * viewSize / viewHeight / 2);
                mAlignDistanceX = mAlignRollVector[1] * dist;
                mAlignDistanceY = -mAlignRollVector[0] * dist;
                mAlignDuration = 1000;
                state = STATE_DROPPING;
                long time = System.currentTimeMillis();
                // Restarts the clock so the drop's 1000 ms counts from here, and computes the
                // first drop frame at once.
                mStartTime = time;
                updateAlignment(time);
            } else {
                applyMotion((float) duration / mThrowDurationMillis,
                        mDistanceX, mDistanceY, mAngleDistance,
                        mRollVector, mRotateStop, mMoveInterpolator);
            }
        }
    }

    private void drawMesh(float[] viewMatrix, float[] projectionMatrix) {
        // The base draw runs first; then the mesh's index buffer is bound, all its indices are
        // drawn as unsigned shorts, and the binding is cleared.
        super.draw(viewMatrix, projectionMatrix);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                mesh.getIndexBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Builds a rotation that turns direction v1 onto v2; the acos angle is right only when both
     * vectors have unit length.
     */
    private static float[] rotationBetween(float[] v1, int offset1,
                                           float[] v2, int offset2) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        float dot = dotProduct(v1, offset1, v2, offset2);
        if (dot == 1) {
            return m;
        }
        float angle = (float) Math.acos(dot);
        float[] normal = null;
        // Opposite vectors have a zero cross product, so the y axis is used for the 180 degree
        // turn.
        if (dot == -1) {
            normal = new float[4];
            normal[1] = 1;
        } else {
            float[] axis = crossProduct(v1, offset1,
                    v2, offset2);
            normal = axis;
            normalize(normal);
        }
        Matrix.rotateM(m, 0, angle * 180 / (float) Math.PI, normal[0],
                normal[1], normal[2]);
        return m;
    }

    /**
     * Composes modelMatrix as T × S × roll × R. While throwing, roll is mRotateStop and the fall
     * scale is applied after R in model space. While dropping or dropped, roll is mRotateAlign ×
     * mRotateStop. In the other states, roll is left out.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, mRotationMatrix, 0,
                modelMatrix, 0);
        if (state == STATE_THROWING) {
            Matrix.scaleM(modelMatrix, 0, mFallScale, mFallScale,
                    mFallScale);
            Matrix.multiplyMM(modelMatrix, 0, mRotateStop, 0,
                    modelMatrix, 0);
        }
        if (state == STATE_DROPPING || state == STATE_DROPPED) {
            Matrix.multiplyMM(modelMatrix, 0, mRotateStop, 0,
                    modelMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, mRotateAlign, 0,
                    modelMatrix, 0);
        }
        Matrix.multiplyMM(modelMatrix, 0, mScaleMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, mTranslateMatrix, 0,
                modelMatrix, 0);
    }

    /**
     * Records the screen centre and, once the view size is known, rebuilds the translation from
     * identity at that point and depth 2, dropping any offset applyMotion added.
     */
    public void setPosition(float x, float y) {
        centerX = x;
        centerY = y;
        if (viewWidth != 0 && viewHeight != 0) {
            float x1 = GLDrawable.toGlY(x, viewWidth,
                    viewHeight);
            float y1 = GLDrawable.toGlX(y, viewHeight);
            Matrix.setIdentityM(mTranslateMatrix, 0);
            Matrix.translateM(mTranslateMatrix, 0, x1, y1, 2);
        }
    }

    /**
     * Transforms each of the six face vectors by m and keeps the one with the largest cosine to
     * up, setting value to that face's number (index plus one) as a side effect. The start of -2
     * is below any cosine, so the first face is always taken; ties keep the lower face. Returns a
     * copy of the winning vector.
     */
    public float[] findClosestNormal(float[] points, float[] m) {
        float[] upVector = new float[]{0, 0, 1f, 0};
        float[] maxNormal = new float[4];
        float maxCos = -2;
        for (int i = 0; i < 6; i++) {
            float[] gglVector = new float[4];
            Matrix.multiplyMV(gglVector, 0, m, 0, points, i *
                    4);
            normalize(gglVector);
            float cos = dotProduct(upVector, 0, gglVector, 0);
            if (maxCos < cos) {
                maxNormal = Arrays.copyOf(gglVector, 4);
                value = (i + 1);
                maxCos = cos;
            }
        }
        return maxNormal;
    }

    public void resetMatrices() {
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mRotateStop, 0);
    }

    /**
     * Advances the drop by fraction f of mAlignDuration, clamped to 1 once the duration has
     * passed. draw calls this only in STATE_DROPPING, so the switch to STATE_DROPPED makes the
     * listener fire once per drop driven by draw.
     */
    public void updateAlignment(long now) {
        float f;
        if (now > mStartTime + (long) mAlignDuration) {
            if (listener != null) {
                listener.onResult(value);
            }
            state = STATE_DROPPED;
            f = 1;
        } else {
            f = (float) (now - mStartTime) / mAlignDuration;
        }
        // Resets to the start point, reapplies the whole throw offset, then adds the drop offset
        // on top.
        setPosition(centerX, centerY);
        applyMotion(1, mDistanceX, mDistanceY,
                mAngleDistance, mRollVector, mRotateStop, mMoveInterpolator);
        applyMotion(f, mAlignDistanceX, mAlignDistanceY,
                mAlignAngleDistance, mAlignRollVector, mRotateAlign,
                mAlignInterpolator);
        // Stores the resting screen position so later setPosition calls, such as from setViewSize,
        // keep the die where it stopped.
        if (state == STATE_DROPPED) {
            centerX = getAnchorX();
            centerY = getAnchorY();
        }
    }

    public boolean isMoving() {
        return state == STATE_THROWING ||
                state == STATE_DROPPING;
    }

    @Override
    public void bindProgram(int program) {
        super.bindProgram(program);
        // The mesh supplies the vertex buffer used by the base class draw.
        vbo = mesh.getVertexBufferId();
    }

    /**
     * Same reset as prepareThrow, but keeps the current throw duration.
     */
    public void resetAnimation() {
        direction = 1;
        mStartTime = System.currentTimeMillis();
        Arrays.fill(spinAxes, 1);
        rotationTime = mStartTime;
    }

    public void restart() {
        prepareThrow();
        state = STATE_ANIMATE;
    }

    @Override
    public void recycleTexture() {
        super.recycleTexture();
    }

    public void startSpin(float spinSpeed) {
        // Degrees per millisecond, as used in updateSpin.
        this.spinSpeed = spinSpeed;
        state = STATE_SPINNING;
    }

    @Override
    public synchronized void draw(float[] viewMatrix,
                                  float[] projectionMatrix) {
        // Reads the state once for the switch; the update methods may change the field, and
        // updateMatrix then sees the new value.
        int current = state;
        if (current != STATE_DISABLED) {
            switch (current) {
                case STATE_ANIMATE:
                    // The trail draws its own copies, so the single draw below is skipped.
                    drawTrail(viewMatrix, projectionMatrix);
                    return;
                case STATE_THROWING:
                    updateThrow(System.currentTimeMillis());
                    setAlpha(1);
                    break;
                case STATE_DROPPING:
                    updateAlignment(System.currentTimeMillis());
                    break;
                case STATE_SPINNING:
                    updateSpin();
                    break;
            }
            // STATE_DROPPED and any unlisted state get no update and redraw the fixed pose.
            updateMatrix();
            drawMesh(viewMatrix, projectionMatrix);
        }
    }

    public interface OnDiceResultListener {
        void onResult(int value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores the motion fields under string keys that restoreState reads back; spinSpeed,
     * viewSize, the clocks and the interpolators are not included.
     */
    public synchronized Bundle saveState() {
        Bundle b = new Bundle();

        b.putFloat("position x", centerX);
        b.putFloat("position y", centerY);

        b.putInt("value", value);
        b.putInt("state", state);

        b.putFloat("mDistanceX", mDistanceX);
        b.putFloat("mDistanceY", mDistanceY);
        b.putFloat("mAngleDistance", mAngleDistance);
        b.putFloat("mAlignDistanceX", mAlignDistanceX);
        b.putFloat("mAlignDistanceY", mAlignDistanceY);
        b.putFloat("mAlignAngleDistance", mAlignAngleDistance);
        b.putFloat("mAlignDuration", mAlignDuration);

        b.putInt("mThrowDurationMillis", mThrowDurationMillis);
        b.putFloatArray("mRollVector", mRollVector);
        b.putFloatArray("mAlignRollVector", mAlignRollVector);

        b.putFloatArray("mRotationMatrix", mRotationMatrix);
        b.putFloatArray("mRotateStop", mRotateStop);
        b.putFloatArray("mRotateAlign", mRotateAlign);
        b.putFloatArray("mTranslateMatrix", mTranslateMatrix);

        b.putFloat("mFallScale", mFallScale);
        b.putFloatArray("mScaleMatrix", mScaleMatrix);
        return b;
    }

    public void setViewSize2(int viewSize, int originalSize) {
        this.viewSize = viewSize;

        // Uniform model scale, e.g. viewSize 120 and originalSize 240 give 0.5.
        float scale = (float) viewSize / (float) originalSize;

        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.scaleM(mScaleMatrix, 0, scale, scale, scale);
    }

    public void startThrow(int screenX, int screenY,
                           int destX, int destY, int faceValue) {
        state = STATE_THROWING;

        float centerGlX = GLDrawable.toGlY(screenX, viewWidth,
                viewHeight);
        float centerGlY = GLDrawable.toGlX(screenY, viewHeight);
        setPosition(screenX, screenY);
        // Starts with the requested face's vector turned onto up, then adds a random tilt of -40
        // to 40 degrees about a random axis.
        mRotationMatrix = rotationBetween(points, (faceValue - 1) * 4,
                upAxis, 0);
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, random.nextFloat() * 80 - 40, random.nextFloat() * 2 -
                1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        Matrix.multiplyMM(mRotationMatrix, 0, m, 0,
                mRotationMatrix, 0);

        float destGlX = GLDrawable.toGlY(destX, viewWidth,
                viewHeight);
        float destGlY = GLDrawable.toGlX(destY, viewHeight);
        float x = destGlX - centerGlX;
        float y = destGlY - centerGlY;

        mDistanceX = x;
        mDistanceY = y;
        mRollVector[0] = -y;
        mRollVector[1] = x;
        mRollVector[2] = 0;
        normalize(mRollVector);
        // radius holds the circumference 2πr with r = viewSize / viewHeight / 2; the roll angle is
        // the travel in turns times 360, so travel of one circumference gives 360 degrees.
        float radius = (float) (Math.PI * 2) * viewSize / viewHeight / 2;
        mAngleDistance = (float) Math.sqrt(x * x + y * y) / radius * 360;
        m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Pre-rolls backwards by the full angle, so the forward roll during the throw ends near
        // the orientation chosen above.
        Matrix.rotateM(m, 0, -mAngleDistance, mRollVector[0], mRollVector[1],
                mRollVector[2]);
        Matrix.multiplyMM(mRotationMatrix, 0, m, 0,
                mRotationMatrix, 0);
        updateMatrix();
        // Probes the end pose to plan the drop; this moves mTranslateMatrix, which the final
        // setPosition returns to the start.
        applyMotion(1f, mDistanceX, mDistanceY,
                mAngleDistance, mRollVector, mRotateStop,
                new LinearInterpolator());
        // findClosestNormal overwrites value, so faceValue is assigned again below.
        float[] v = findClosestNormal(points, modelMatrix);
        float[] u = new float[]{0, 0, 1f, 0};
        float angle = (float) Math.acos(
                dotProduct(v, 0, u, 0));
        mAlignAngleDistance = 180 * angle / (float) Math.PI;
        mAlignRollVector = crossProduct(v, 0, u,
                0);
        normalize(mAlignRollVector);

        float dist = (float) (angle * viewSize / viewHeight / 2);
        mAlignDistanceX = mAlignRollVector[1] * dist;
        mAlignDistanceY = -mAlignRollVector[0] * dist;
        mAlignDuration = 1000;
        // Linear motion when the acos result exceeds π/4 (45 degrees), deceleration otherwise.
        if (Math.acos(
                dotProduct(new float[]{mDistanceX,
                                mDistanceY, 0}, 0,
                        new float[]{mAlignDistanceX,
                                mAlignDistanceY, 0}, 0)) >
                Math.PI / 4) {
            mMoveInterpolator = new LinearInterpolator();
        } else {
            mMoveInterpolator = new DecelerateInterpolator();
        }

        // The throw begins with no roll; updateThrow grows it from here.
        Matrix.setIdentityM(mRotateStop, 0);
        mStartTime = System.currentTimeMillis();

        this.value = faceValue;
        setPosition(screenX, screenY);
    }

    public int getAnchorX() {
        float glX = mTranslateMatrix[12];
        float width = viewWidth;
        // Inverts the screen-to-GL mapping for x using the aspect ratio: width 1080, height 1920
        // and glX 0 give 540.
        return (int) ((glX / (width / viewHeight) + 1) * width / 2);
    }

    public void deactivate() {
        state = STATE_DISABLED;
    }

    public void applyMotion(float fraction, float distanceX, float distanceY,
                            float totalAngle, float[] rollVector, float[] resultMatrix,
                            Interpolator interpolator) {
        // Scales distance and angle by the interpolated fraction. The offset is added to
        // mTranslateMatrix, so callers reset it with setPosition first, while resultMatrix is
        // rebuilt from identity.
        float x = distanceX * interpolator.getInterpolation(fraction);
        float y = distanceY * interpolator.getInterpolation(fraction);
        Matrix.translateM(mTranslateMatrix, 0, x, y, 0);
        Matrix.setIdentityM(resultMatrix, 0);
        Matrix.rotateM(resultMatrix, 0, totalAngle * interpolator.getInterpolation(
                fraction), rollVector[0], rollVector[1], rollVector[2]);
    }

    public int getState() {
        return state;
    }

    public int getAnchorY() {
        float glY = mTranslateMatrix[13];
        // GL y of 1 maps to row 0 and -1 to viewHeight; glY 0 with height 1920 gives 960.
        return (int) (viewHeight * (1 - glY) / 2);
    }

    public boolean isActive() {
        return state != STATE_DISABLED;
    }

    public void setListener(OnDiceResultListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public synchronized void restoreState(Bundle b) {
        // Reads every key written by saveState without checks, so b should come from it; the
        // arrays replace the current ones.
        centerX = b.getFloat("position x");
        centerY = b.getFloat("position y");

        value = b.getInt("value");
        state = b.getInt("state");

        mDistanceX = b.getFloat("mDistanceX");
        mDistanceY = b.getFloat("mDistanceY");
        mAngleDistance = b.getFloat("mAngleDistance");
        mAlignDistanceX = b.getFloat("mAlignDistanceX");
        mAlignDistanceY = b.getFloat("mAlignDistanceY");
        mAlignAngleDistance = b.getFloat("mAlignAngleDistance");
        mAlignDuration = b.getFloat("mAlignDuration");

        mThrowDurationMillis = b.getInt("mThrowDurationMillis");
        mRollVector = b.getFloatArray("mRollVector");
        mAlignRollVector = b.getFloatArray("mAlignRollVector");

        mRotationMatrix = b.getFloatArray("mRotationMatrix");
        mRotateStop = b.getFloatArray("mRotateStop");
        mRotateAlign = b.getFloatArray("mRotateAlign");
        mTranslateMatrix = b.getFloatArray("mTranslateMatrix");

        mFallScale = b.getFloat("mFallScale");
        mScaleMatrix = b.getFloatArray("mScaleMatrix");
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    /**
     * return true if coordinates exist at given state
     */
    public boolean fillHandle(int[] outHandle, int pointerCount) {
        // Writes a screen point offset from the die's anchor into outHandle[0] and outHandle[1],
        // so outHandle needs at least two entries.
        switch (state) {
            case STATE_DISABLED:
                return false;
            case STATE_ANIMATE:
                int x = getAnchorX();
                outHandle[0] = (int) (x + viewSize / 2f);
                int y = getAnchorY();
                outHandle[1] = (int) (y + viewSize / 3f);
                return true;
            case STATE_THROWING:
                // viewSize / 10 is integer division, so 125 gives 12.
                float d = viewSize / 10;
                // 1 at launch when mFallScale is 1.3, 0 from 300 ms on.
                float power = (mFallScale - 1f) / 0.3f;
                float dx = CommonUtils.lerp(d, viewSize / 2f, power);
                x = getAnchorX();
                outHandle[0] = (int) (x + dx);
                // dy runs from viewSize / 3 at power 1 down to d at power 0.
                float dy = (viewSize / 3f - d) * power + d;
                y = getAnchorY();
                outHandle[1] = (int) (y + dy);
                return true;
            case STATE_DROPPING:
            case STATE_DROPPED:
                // Without a pointer these states fall out of the switch and return false, as
                // spinning does.
                if (pointerCount > 0) {
                    x = getAnchorX();
                    outHandle[0] = (int) (x + viewSize / 10);
                    y = getAnchorY();
                    outHandle[1] = (int) (y + viewSize / 10);
                    return true;
                }
        }
        return false;
    }

    public float getViewSize() {
        return viewSize;
    }

    public void snapToPoint(int faceValue) {
        // Puts the die at rest with the requested face's vector exactly up and no roll or drop
        // rotation; value is left unchanged.
        state = STATE_DROPPED;
        mRotationMatrix = rotationBetween(points, (faceValue - 1) * 4,
                upAxis, 0);
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mRotateStop, 0);
    }

    @Override
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Resets the trail clock and throw duration, then sets viewSize to the view height,
        // replacing the value from setViewSize2 while keeping its scale matrix.
        prepareThrow();
        viewSize = viewHeight;
        // A centre of exactly (0, 0) counts as unset and keeps the existing translation.
        if (centerX != 0 || centerY != 0) {
            setPosition(centerX, centerY);
        }
    }
}
