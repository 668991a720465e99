/*
 * Animates one OpenGL mesh through a state machine held in mState. State 0 draws nothing, 1
 * tumbles it in place with four translucent trailing copies, 2 throws it along a swipe while it
 * rolls and settles from an enlarged scale, 3 rolls it with an elastic ease until the face picked
 * by findRotationAxis points along UP_AXIS, 4 holds that pose, and 5 spins it at a set speed. draw
 * advances the current state, then updateMatrix chains rotationMatrix, the stop and align
 * rotations, scaleMatrix and translateMatrix into modelMatrix before the mesh's triangles are
 * drawn. startSwipe and alignToModel read modelMatrices, so setModelMatrices must come first, and
 * startSwipe also needs the screen size from setScreenSize.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.Random;

public final class FlingSpinner extends GlShape {
    private final int rollCount;
    private final int defaultDurationMillis;
    private volatile int throwDurationMillis;
    private volatile long startTime;
    private volatile long lastRollTime;
    /**
     * Read in triples as rotation axes by the state-1 tumble; index is at most 99, so the highest
     * entries read are 297 to 299, inside the 300 allocated.
     */
    private float[] rollFactors;
    private volatile int direction;
    private float fallScale;
    private volatile int mState;
    private float distanceX;
    private float distanceY;
    private float angleDistance;
    private float alignDistanceX;
    private float alignDistanceY;
    private float alignAngleDistance;
    private float alignDuration;
    /**
     * Reference height that scales roll distances and touch offsets; setScreenSize overwrites it
     * with the real height and setScale with its first argument.
     */
    private int screenHeight = 1;
    private float[] rotationMatrix = new float[16];
    private float[] translateMatrix = new float[16];
    private float[] scaleMatrix = new float[16];

    private Random random;

    /**
     * Direction vector (w is 0) that the chosen face is rotated onto.
     */
    static final float[] UP_AXIS = new float[]{0, 0, 1, 0};
    /**
     * Six direction vectors of four floats each, one per face; face n (1-based) starts at offset
     * (n - 1) * 4.
     */
    private float[] modelMatrices;
    private OnFinishListener listener;
    private float[] rotateStopMatrix = new float[16];
    private float[] rotateAlignMatrix = new float[16];
    private float[] rollVector = new float[3];
    private float[] alignRollVector = new float[3];
    private Interpolator interpolator;
    /**
     * 1-based face number, set by findRotationAxis and by startSwipe and passed to
     * OnFinishListener.
     */
    private volatile int value;
    private Interpolator alignInterpolator;
    private AssetMesh mesh;
    private float rollSpeed;

    public interface OnFinishListener {
        void onFinished(int value);
    }

    public FlingSpinner(AssetMesh mesh) {
        rollCount = 300;
        defaultDurationMillis = 1000;
        rollFactors = new float[rollCount];
        direction = 1;
        interpolator = new LinearInterpolator();
        alignInterpolator = new ElasticInterpolator();
        random = new Random();
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(rotateStopMatrix, 0);
        Matrix.setIdentityM(rotateAlignMatrix, 0);
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, 0, 0, 2f);
        this.mesh = mesh;
    }

    // Blends from dst (no fall scale) towards src (full fall scale of 1.3)
    private float lerpFall(float src, float dst) {
        // With fallScale at 1.15 the factor is 0.5, so the result lies halfway between dst and
        // src; at 1 it is dst.
        return dst + (fallScale - 1) / 0.3f * (src - dst);
    }

    /**
     * Every roll factor becomes 1, so each tumble step in state 1 turns around the axis (1, 1, 1).
     */
    private void resetTimers() {
        direction = 1;
        startTime = System.currentTimeMillis();
        Random random = new Random();
        for (int i = 0; i < rollFactors.length; i += 1) {
            rollFactors[i] = 1;
        }
        lastRollTime = startTime;
        // nextInt(300) gives 0 to 299, so a throw lasts 600 to 899 ms.
        throwDurationMillis = random.nextInt(300) + 600;
    }

    /**
     * Each multiply puts the new matrix on the left, so vertices get rotationMatrix first, then
     * the state-dependent fall scale and stop/align rotations, then scaleMatrix, and the
     * translation last.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);

        int state = mState;
        Matrix.multiplyMM(modelMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
        if (mState == 2) {
            Matrix.scaleM(modelMatrix, 0, fallScale, fallScale, fallScale);
            Matrix.multiplyMM(modelMatrix, 0, rotateStopMatrix, 0, modelMatrix, 0);
        }
        if (mState == 3 || mState == 4) {
            Matrix.multiplyMM(modelMatrix, 0, rotateStopMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(modelMatrix, 0, rotateAlignMatrix, 0, modelMatrix, 0);
        }
        Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, translateMatrix, 0, modelMatrix, 0);
    }

    private void updateAnimation(long currentTime) {
        float interpolation;

        // The listener fires on the frame that passes alignDuration; state 4 is not handled by
        // updateAnimation in draw, so that happens once per throw.
        if (currentTime > startTime + alignDuration) {
            if (listener != null) {
                listener.onFinished(value);
            }
            mState = 4;
            interpolation = 1.0f;
        } else {
            interpolation = (float) (currentTime - startTime) / alignDuration;
        }
        // Rebuilding translateMatrix from the stored position stops the offsets that
        // applyTransform adds from piling up frame after frame.
        setPosition(x, y);
        applyTransform(1.0f, distanceX, distanceY, angleDistance, rollVector, rotateStopMatrix, interpolator);
        applyTransform(interpolation, alignDistanceX, alignDistanceY, alignAngleDistance, alignRollVector, rotateAlignMatrix, alignInterpolator);
        // The resting screen position becomes the new stored position, so later setPosition calls
        // start from where the roll ended.
        if (mState == 4) {
            x = getPositionX();
            y = getPositionY();
        }
    }

    private void drawFrame(float[] view, float[] projection) {
        super.draw(view, projection);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * translateM adds the eased offset to the current translation, while the passed rotation
     * matrix is overwritten, not accumulated, with a turn of eased progress times angle degrees
     * about rollVector.
     */
    private void applyTransform(float interpolation, float distanceX, float distanceY, float angle, float[] rollVector, float[] rotateStopMatrix, Interpolator interpolator) {
        float currentX = interpolator.getInterpolation(interpolation) * distanceX;
        float currentY = interpolator.getInterpolation(interpolation) * distanceY;
        Matrix.translateM(translateMatrix, 0, currentX, currentY, 0);
        Matrix.setIdentityM(rotateStopMatrix, 0);
        Matrix.rotateM(rotateStopMatrix, 0, interpolator.getInterpolation(interpolation) * angle, rollVector[0], rollVector[1], rollVector[2]);
    }

    private static void normalize(float[] vector) {
        float length = (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
        vector[0] /= length;
        vector[1] /= length;
        vector[2] /= length;
    }

    /**
     * Returns a matrix turning the vector at src[offset] toward one by the acos of dot3's result,
     * converted to degrees; a result of exactly 1 leaves the identity.
     */
    private static float[] computeRotation(float[] src, int offset, float[] one) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        float dot = dot3(src, offset, one);
        if (dot != 1) {
            float[] cross;
            // For exactly opposite vectors the cross product gives no axis, so the turn is 180
            // degrees about the y axis.
            if (dot == -1) {
                cross = new float[]{0, 1, 0, 0};
            } else {
                cross = cross3(src, offset, one);
                normalize(cross);
            }
            Matrix.rotateM(matrix, 0, 180 * (float) Math.acos(dot) / (float) Math.PI, cross[0], cross[1], cross[2]);
        }
        return matrix;
    }

    /**
     * Each face vector is carried through model and normalized; the face whose z part is largest
     * points most toward the viewer axis, and its number is left in value as a side effect.
     */
    private float[] findRotationAxis(float[] src, float[] model) {
        float[] one = new float[]{0, 0, 1, 0};
        // Any normalized dot is at least -1, so the first face always replaces this start value;
        // strict comparison keeps the earlier face on a tie.
        float maxDot = -2;
        float[] result = new float[4];
        float[] mul;
        for (int i = 0; i < 6; i++) {
            mul = new float[4];
            Matrix.multiplyMV(mul, 0, model, 0, src, i * 4);
            normalize(mul);
            float dot = dot3(one, 0, mul);
            if (maxDot < dot) {
                maxDot = dot;
                result = Arrays.copyOf(mul, 4);
                value = i + 1;
            }
        }
        return result;
    }

    /**
     * Synchronized with draw and restoreState so a half-updated frame is never stored; startTime,
     * lastRollTime and the interpolators are not written, and the keys must match those read in
     * restoreState.
     */
    public synchronized Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putFloat("position x", x);
        bundle.putFloat("position y", y);
        bundle.putInt("value", value);
        bundle.putInt("state", mState);
        bundle.putFloat("mDistanceX", distanceX);
        bundle.putFloat("mDistanceY", distanceY);
        bundle.putFloat("mAngleDistance", angleDistance);
        bundle.putFloat("mAlignDistanceX", alignDistanceX);
        bundle.putFloat("mAlignDistanceY", alignDistanceY);
        bundle.putFloat("mAlignAngleDistance", alignAngleDistance);
        bundle.putFloat("mAlignDuration", alignDuration);
        bundle.putInt("mThrowDurationMillis", throwDurationMillis);
        bundle.putFloatArray("mRollVector", rollVector);
        bundle.putFloatArray("mAlignRollVector", alignRollVector);
        bundle.putFloatArray("mRotationMatrix", rotationMatrix);
        bundle.putFloatArray("mRotateStop", rotateStopMatrix);
        bundle.putFloatArray("mRotateAlign", rotateAlignMatrix);
        bundle.putFloatArray("mTranslateMatrix", translateMatrix);
        bundle.putFloatArray("mScaleMatrix", scaleMatrix);
        bundle.putFloat("mFallScale", fallScale);
        return bundle;
    }

    public int getPositionY() {
        // Element 13 of the column-major matrix is the y translation.
        return toScreenY(translateMatrix[13]);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Before a screen size is known only the base class keeps the position; the GL translation
        // is built later by setScreenSize.
        if (mScreenWidth != 0 && mScreenHeight != 0) {
            float xf = toNdcX(x, mScreenWidth, mScreenHeight);
            float yf = toNdcY(y, mScreenHeight);
            Matrix.setIdentityM(translateMatrix, 0);
            // Depth 2 matches the translation set in the constructor.
            Matrix.translateM(translateMatrix, 0, xf, yf, 2f);
        }
    }

    public void setScale(int originScreenHeight, int currentScreenHeight) {
        this.screenHeight = originScreenHeight;
        // A reference height of 1080 on a 720-pixel screen gives a scale of 1.5.
        float scale = (float) this.screenHeight / currentScreenHeight;
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, scale);
    }

    /**
     * Jumps straight to the resting state with face value (1-based) turned up, clearing the stop
     * and align turns so updateMatrix uses only the new base rotation; the value field is left as
     * it was.
     */
    public void alignToModel(int value) {
        mState = 4;
        rotationMatrix = computeRotation(modelMatrices, (value - 1) * 4, UP_AXIS);
        Matrix.setIdentityM(rotateAlignMatrix, 0);
        Matrix.setIdentityM(rotateStopMatrix, 0);
    }

    public void setModelMatrices(float[] modelMatrices) {
        this.modelMatrices = modelMatrices;
    }

    @Override
    public void linkProgram(int progId) {
        super.linkProgram(progId);
        // The mesh owns the vertex buffer, so the inherited vertexBuffer is pointed at it after
        // the base link.
        vertexBuffer = mesh.getVertexBufferId();
    }

    public boolean isMoving() {
        return mState == 2 || mState == 3;
    }

    public int getState() {
        return mState;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);
        // Also restarts the idle tumble and draws a new throw duration.
        resetTimers();
        // This discards any reference height from setScale, so setScale has to follow
        // setScreenSize.
        screenHeight = mScreenHeight;
        if (getX() != 0 || getY() != 0) {
            setPosition(getX(), getY());
        }
    }

    public void start() {
        resetTimers();
        mState = 1;
    }

    /**
     * value selects the face that ends up on top; the throw is prepared so that its roll lands
     * near that face and a short align roll corrects the rest.
     */
    public void startSwipe(final int originX, final int originY, final int x, final int y, int value) {
        mState = 2;
        setPosition(originX, originY);
        rotationMatrix = computeRotation(modelMatrices, (value - 1) * 4, UP_AXIS);

        // Random tilt of -40 to 40 degrees, passed as the angle, about an axis whose three
        // components each fall in -1 to 1.
        float randomX = random.nextFloat() * 80 - 40;
        float randomY = random.nextFloat() * 2 - 1;
        float randomZ = random.nextFloat() * 2 - 1;
        float randomAxis = random.nextFloat() * 2 - 1;
        float[] rotation = new float[16];
        Matrix.setIdentityM(rotation, 0);
        Matrix.rotateM(rotation, 0, randomX, randomY, randomZ, randomAxis);
        Matrix.multiplyMM(rotationMatrix, 0, rotation, 0, rotationMatrix, 0);

        float originXGl = toNdcX(originX, mScreenWidth, mScreenHeight);
        float originYGl = toNdcY(originY, mScreenHeight);
        float xGl = toNdcX(x, mScreenWidth, mScreenHeight);
        float yGl = toNdcY(y, mScreenHeight);
        float dX = xGl - originXGl;
        float dY = yGl - originYGl;
        distanceX = dX;
        distanceY = dY;
        // The roll axis lies in the screen plane at right angles to the swipe, so the mesh rolls
        // in its direction of travel.
        rollVector[0] = -dY;
        rollVector[1] = dX;
        rollVector[2] = 0;
        normalize(rollVector);
        // Despite its name this is a circumference, pi times screenHeight / mScreenHeight; with
        // equal heights a swipe of length pi gives 360 degrees at the next line.
        float rotationDiameter = (float) Math.PI * 2 * screenHeight / mScreenHeight / 2;
        angleDistance = (float) Math.sqrt(dX * dX + dY * dY) / rotationDiameter * 360;
        float[] rollMatrix = new float[16];
        Matrix.setIdentityM(rollMatrix, 0);
        // Pre-rotating backwards by the full roll angle means that when rotateStopMatrix reaches
        // angleDistance at the end of the throw the two cancel, leaving the tilted pose with face
        // value near the top.
        Matrix.rotateM(rollMatrix, 0, -angleDistance, rollVector[0], rollVector[1], rollVector[2]);
        Matrix.multiplyMM(rotationMatrix, 0, rollMatrix, 0, rotationMatrix, 0);

        updateMatrix();
        applyTransform(1.0f, distanceX, distanceY, angleDistance, rollVector, rotateStopMatrix, new LinearInterpolator());

        float[] axis = findRotationAxis(modelMatrices, modelMatrix);
        float[] upAxis = new float[]{0, 0, 1, 0};
        float dotAlign = dot3(axis, 0, upAxis);
        alignAngleDistance = 180 * (float) Math.acos(dotAlign) / (float) Math.PI;
        alignRollVector = cross3(axis, 0, upAxis);
        normalize(alignRollVector);
        // Arc length for rolling through the align angle, so the align move travels as far as the
        // roll would carry it.
        float alignRotationDiameter = screenHeight * (float) Math.acos(dotAlign) / mScreenHeight / 2;
        alignDistanceX = alignRollVector[1] * alignRotationDiameter;
        alignDistanceY = alignRollVector[0] * alignRotationDiameter;
        alignDistanceY *= -1;
        alignDuration = 1000;
        float[] distV = new float[]{distanceX, distanceY, 0};
        float[] alignV = new float[]{alignDistanceX, alignDistanceY, 0};
        float dot = dot3(distV, 0, alignV);
        // If dot3's result falls outside -1 to 1, acos returns NaN, the comparison is false and
        // DecelerateInterpolator is chosen.
        if (Math.acos(dot) > Math.PI / 4) {
            interpolator = new LinearInterpolator();
        } else {
            interpolator = new DecelerateInterpolator();
        }
        Matrix.setIdentityM(rotateStopMatrix, 0);
        startTime = System.currentTimeMillis();
        // Overrides the face number that findRotationAxis stored above.
        this.value = value;
        // Undoes the offset that applyTransform added to translateMatrix while the end pose was
        // being probed.
        setPosition(originX, originY);
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with saveState and restoreState; states 0 and 1 return early, others draw once
     * after the switch.
     */
    @Override
    public synchronized void draw(float[] view, float[] projection) {
        long currentTime;
        switch (mState) {
            case 0:
                return;
            case 1:
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                currentTime = System.currentTimeMillis();
                // Copies are drawn 24, 18, 12 and 6 ms in the past with alpha 1.0, 0.825, 0.65 and
                // 0.475.
                for (int i = 4; i > 0; i -= 1) {
                    long animTime = currentTime - 6 * i;
                    // The spin direction flips every 2000 ms of the 4000 ms cycle.
                    direction = ((animTime - startTime) % 4000) < 2000 ? 1 : -1;
                    int index = (int) (((animTime - startTime) / 2000 % 100));
                    // 1.44 degrees per millisecond since the previous step, which lastRollTime
                    // records.
                    float angle = direction * 1.44f * ((animTime - lastRollTime) % 2000f);
                    float[] rollMatrix = new float[16];
                    // Times before startTime give a negative index, which is clamped to 0.
                    index = Math.max(index, 0);
                    Matrix.setRotateM(rollMatrix, 0, angle, rollFactors[index * 3], rollFactors[index * 3 + 1], rollFactors[index * 3 + 2]);
                    Matrix.multiplyMM(rotationMatrix, 0, rollMatrix, 0, rotationMatrix, 0);
                    lastRollTime = animTime;
                    updateMatrix();
                    color[3] = 0.3f + 0.175f * i;
                    drawFrame(view, projection);
                }
                return;
            case 2:
                currentTime = System.currentTimeMillis();
                int elapsedTime = (int) (currentTime - startTime);
                if (elapsedTime < 300) {
                    float f = elapsedTime / 300f;
                    // The scale starts at 1.3 and eases to 1 at 300 ms; at 150 ms f is 0.5 and the
                    // scale is 1.225.
                    fallScale = 1f + (1 - (f * f)) * 0.29999995f;
                } else {
                    fallScale = 1;
                }

                setPosition(x, y);
                // When the throw ends its full transform is applied, the face now on top and the
                // roll needed to square it up are measured, and state 3 starts with the align
                // progress at 0.
                if (elapsedTime > throwDurationMillis) {
                    applyTransform(1.0f, distanceX, distanceY, angleDistance, rollVector, rotateStopMatrix, interpolator);
                    updateMatrix();
                    float[] axis = findRotationAxis(modelMatrices, modelMatrix);
                    double dotAlign = Math.acos(dot3(axis, 0, UP_AXIS));
                    alignAngleDistance = (float) (180 * dotAlign / Math.PI);
                    alignRollVector = cross3(axis, 0, UP_AXIS);
                    normalize(alignRollVector);
                    float alignRotationDiameter = (float) (screenHeight * dotAlign / mScreenHeight / 2.0);
                    alignDistanceX = alignRollVector[1] * alignRotationDiameter;
                    alignDistanceY = alignRollVector[0] * alignRotationDiameter;
                    alignDistanceY *= -1;
                    alignDuration = 1000;
                    mState = 3;
                    startTime = System.currentTimeMillis();
                    updateAnimation(startTime);
                } else {
                    // Linear progress of the throw; the interpolator chosen in startSwipe shapes
                    // it.
                    float interpolation = (float) elapsedTime / throwDurationMillis;
                    applyTransform(interpolation, distanceX, distanceY, angleDistance, rollVector, rotateStopMatrix, interpolator);
                }
                color[3] = 1;
                break;
            case 3:
                updateAnimation(System.currentTimeMillis());
                break;
            case 5:
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                color[3] = 1;
                currentTime = System.currentTimeMillis();
                // rollSpeed is degrees per millisecond since the last frame.
                float angle = rollSpeed * ((currentTime - lastRollTime) % 2000f);
                float[] rollMatrix = new float[16];
                float tt = (float) ((int) (currentTime - startTime) * 0.00010471975511965977);
                // The axis x and y follow the sine and cosine of elapsed time, swinging the spin
                // axis slowly around z.
                Matrix.setRotateM(rollMatrix, 0, angle, (float) Math.sin(tt), (float) Math.cos(tt), 1);
                Matrix.multiplyMM(rotationMatrix, 0, rollMatrix, 0, rotationMatrix, 0);
                lastRollTime = currentTime;
                break;
            default:
                break;
        }
        // States 2 to 5 and unknown states reach here and draw once.
        updateMatrix();
        drawFrame(view, projection);
    }

    public void setRollSpeed(float speed) {
        this.rollSpeed = speed;
        // Entering state 5 does not reset lastRollTime, so the first frame covers time since the
        // previous roll update, taken modulo 2000.
        mState = 5;
    }

    public boolean getTouchPoint(int[] xy, int index) {
        switch (mState) {
            case 1:
                // Offsets scale with screenHeight; with 1000 the idle point is 500 right and 333
                // below the position.
                xy[0] = (int) (getPositionX() + screenHeight / 2f);
                xy[1] = (int) (getPositionY() + screenHeight / 3f);
                return true;
            case 2:
                // At fallScale 1.3 the offsets match the idle ones; at 1 both shrink to
                // screenHeight / 10, with integer division.
                float dX = lerpFall(screenHeight / 2f, screenHeight / 10);
                float dY = lerpFall(screenHeight / 3f, screenHeight / 10);
                xy[0] = (int) (dX + getPositionX());
                xy[1] = (int) (dY + getPositionY());
                return true;
            case 3:
            case 4:
                // While rolling or resting only index values above 0 report a point.
                if (index > 0) {
                    xy[0] = getPositionX() + screenHeight / 10;
                    xy[1] = getPositionY() + screenHeight / 10;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void resetMatrices() {
        Matrix.setIdentityM(rotateAlignMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(rotateStopMatrix, 0);
    }

    public int getPositionX() {
        // Element 12 of the column-major matrix is the x translation.
        return toScreenX(translateMatrix[12]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void stop() {
        mState = 0;
    }

    /**
     * Same reset as resetTimers, but the throw duration is kept.
     */
    public void resetAnimation() {
        direction = 1;
        startTime = System.currentTimeMillis();
        final Random random = new Random();
        for (int i = 0; i < rollFactors.length; i += 1) {
            rollFactors[i] = 1;
        }
        lastRollTime = startTime;
    }

    /**
     * Replaces the arrays with those in the bundle; a missing int key reads as 0, so state 0, and
     * a missing array key reads as null.
     */
    public synchronized void restoreState(Bundle inState) {
        x = inState.getFloat("position x");
        y = inState.getFloat("position y");
        value = inState.getInt("value");
        mState = inState.getInt("state");
        distanceX = inState.getFloat("mDistanceX");
        distanceY = inState.getFloat("mDistanceY");
        angleDistance = inState.getFloat("mAngleDistance");
        alignDistanceX = inState.getFloat("mAlignDistanceX");
        alignDistanceY = inState.getFloat("mAlignDistanceY");
        alignAngleDistance = inState.getFloat("mAlignAngleDistance");
        alignDuration = inState.getFloat("mAlignDuration");
        throwDurationMillis = inState.getInt("mThrowDurationMillis");
        rollVector = inState.getFloatArray("mRollVector");
        alignRollVector = inState.getFloatArray("mAlignRollVector");
        rotationMatrix = inState.getFloatArray("mRotationMatrix");
        rotateStopMatrix = inState.getFloatArray("mRotateStop");
        rotateAlignMatrix = inState.getFloatArray("mRotateAlign");
        translateMatrix = inState.getFloatArray("mTranslateMatrix");
        fallScale = inState.getFloat("mFallScale");
        scaleMatrix = inState.getFloatArray("mScaleMatrix");
    }

    /**
     * Returns the reference height from setScale or setScreenSize, not the current screen height.
     */
    public float getScreenHeight() {
        return screenHeight;
    }
}
