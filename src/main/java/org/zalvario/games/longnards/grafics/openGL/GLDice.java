/*
 * Animates and draws one 3D die with OpenGL ES 2.0. The mesh is loaded once from assets into
 * static buffers and uploaded in onCreateSurface, so init(context) must run before any surface is
 * created. Each frame, onDraw advances the animation selected by mState and then composes the
 * rotation, roll, align, size and position matrices into the model matrix. A throw rolls the die
 * from a start point to an end point, then turns the face nearest the viewer fully toward it,
 * enters the static state and reports that face's value to the listener. onDraw, getSaveBundle and
 * loadFromBundle are synchronized, so a save or restore never lands between the matrix updates of
 * one frame.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import org.zalvario.games.longnards.L;

public class GLDice extends GLObject {
    /**
     * Keys for the Bundle written by getSaveBundle and read by loadFromBundle; renaming one makes
     * earlier saved bundles read that field back as its default.
     */
    public static final String BUNDLE_X = "position x";
    public static final String BUNDLE_Y = "position y";

    public static final String BUNDLE_VALUE = "value";

    public static final String BUNDLE_DISTANCE_X = "mDistanceX";
    public static final String BUNDLE_DISTANCE_Y = "mDistanceY";
    public static final String BUNDLE_ANGLE_DISTANCE = "mAngleDistance";

    public static final String BUNDLE_ALIGN_DISTANCE_X = "mAlignDistanceX";
    public static final String BUNDLE_ALIGN_DISTANCE_Y = "mAlignDistanceY";
    public static final String BUNDLE_ALIGN_ANGLE_DISTANCE = "mAlignAngleDistance";
    public static final String BUNDLE_ALIGN_DURATION = "mAlignDuration";

    public static final String BUNDLE_THROW_DURATION_MILLIS = "mThrowDurationMillis";
    public static final String BUNDLE_ROLL_VECTOR = "mRollVector";
    public static final String BUNDLE_ALIGN_ROLL_VECTOR = "mAlignRollVector";
    public static final String BUNDLE_ROTATION_MATRIX = "mRotationMatrix";
    public static final String BUNDLE_ROTATION_MATRIX_STOP = "mRotateStop";
    public static final String BUNDLE_ROTATION_MATRIX_ALIGN = "mRotateAlign";
    public static final String BUNDLE_TRANSLATION_MATRIX = "mTranslateMatrix";
    public static final String BUNDLE_SCALE_MATRIX = "mScaleMatrix";
    public static final String BUNDLE_SCALE_FALL = "mFallScale";

    public static final String BUNDLE_STATE = "state";

    /**
     * Mesh data shared by every die, filled once by init. sIndexBufferHandle is overwritten by
     * each instance's onCreateSurface, and every instance binds whichever handle was stored last.
     */
    private static ShortBuffer sIndexesBuffer;
    private static int sIndexesCount;
    private static FloatBuffer sVNTBuffer;
    private static int sVNTCount;
    private static int sIndexBufferHandle;

    /**
     * Length of the fall-scale effect, and the base of the throw duration picked in
     * prepareRotation.
     */
    private final int FALL_DURATION_MILIS = 300;
    /**
     * Every period the spin in doRotaion reverses direction and moves to the next axis entry.
     */
    private static final int PERIOD_DURATION_MILIS = 2000;

    private final int ALIGN_DURAION = 1000;

    private static final float REBOUND_COEFFICIENT = 0.0f;

    private static final int LENGHT_AXIS_ARRAY = 100;

    private static final float REVS_IN_PERIOD = 8.0f;
    /**
     * Degrees per millisecond: 1.44 * 2000 ms = 2880 degrees, which is the 8 revolutions per
     * period of REVS_IN_PERIOD.
     */
    public static final float ROTATE_ANGLE_PER_MILIS = 1.44f;
    /**
     * Radians per millisecond by which the slow-rotation axis turns: π/30000, so the axis
     * completes a full circle every 60000 ms.
     */
    public static final double SLOW_AXIS_ROTATE_SPEED = 0.00010471975511965977d;
    /**
     * The die starts a throw scaled by 1.3 and shrinks to 1.0 over FALL_DURATION_MILIS.
     */
    private static final float SCALE_PERSPECTIVE_FACTOR = 1.3f;

    /**
     * Values of mState; onDraw chooses the per-frame work by them.
     */
    public static final int STATE_NO_VISIBLE = 0;
    public static final int STATE_BEFORE_THROW_ANIMATION = 1;
    public static final int STATE_THROW_ANIMATION = 2;
    public static final int STATE_THROW_STOPPING_ANIMATION = 3;
    public static final int STATE_STATIC = 4;
    public static final int STATE_SLOW_ROTATE = 5;

    public static final String TAG = "GLDice";
    /**
     * One x,y,z axis per period, 100 in all; prepareRotation sets every component to 1, so each
     * spin is about the (1,1,1) diagonal.
     */
    private float[] all_rorate_axists = new float[3 * LENGHT_AXIS_ARRAY];
    /**
     * +1 or -1, recomputed in doRotaion from the elapsed time.
     */
    volatile private int current_rotate_sign = 1;
    private volatile long startAnimationTime;
    /**
     * Time of the last rotation step; per-frame angles are computed from the time since it.
     */
    private volatile long lastFrameTime;
    private volatile int mValue;

    /**
     * Face size in pixels. It starts at 1, becomes the screen height in onChangeSurface, and
     * setFaceHeight scales relative to its current value.
     */
    private int mFaceHeight = 1;
    private float mFallScale;

    /**
     * mRotationMatrix holds the accumulated orientation, mRotateStop the roll applied during a
     * throw, and mRotateAlign the final turn toward the viewer.
     */
    private float[] mRotationMatrix = new float[16]; // the main rotate matrix
    private float[] mTranslateMatrix = new float[16];
    private float[] mScaleMatrix = new float[16]; // it is matrix of face height
    private float[] mRotateStop = new float[16];
    private float[] mRotateAlign = new float[16];
    private float[] mQuadProjectionMatrix = new float[16];

    /**
     * Framebuffer and color texture created by makeRenderTarget in setFaceHeight.
     */
    private int mRenderBuffer, mRenderTexture;

    /**
     * Six direction vectors (w = 0); entry i belongs to face value i + 1: +z, -y, -z, -x, +x, +y
     * for values 1 to 6.
     */
    static final float[] FACE_NORMALS = {0, 0, 1, 0, 0, -1, 0, 0, 0, 0, -1,
            0, -1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0};

    /**
     * Four vertices of eight floats each, with x and y at ±1.
     */
    static final float[] QUAD = {-1f, -1f, 0f, 0f, 0f, 1f, 0, 0, 1f, -1f, 0f,
            0f, 0f, 1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f, 1f, 1f, -1f, 1f, 0f,
            0f, 0f, 1f, 0f, 1f};

    /**
     * Viewer direction +z with w = 0; the face whose normal points most along it counts as the
     * rolled value.
     */
    static final float[] EYE_VECTOR = {0, 0, 1, 0};

    /**
     * Total roll in degrees across a throw, set in calcThrowParameters.
     */
    private float mAngleDistance;
    /**
     * Throw displacement in GL units from the start point to the end point.
     */
    private float mDistanceX, mDistanceY;

    private volatile int mThrowDurationMillis;

    private float mAlignAngleDistance;
    private float mAlignDuration;

    private float mAlignDistanceX, mAlignDistanceY;

    /**
     * Roll axis, in the screen plane and perpendicular to the throw direction.
     */
    private float[] mRollVector = new float[3];
    private float[] mAlignRollVector = new float[3];

    private volatile int mState;
    /**
     * prepareAlign replaces the throw interpolator for each throw.
     */
    private Interpolator mThrowInterpolator = new LinearInterpolator();
    private Interpolator mAlignInterpolator = new DamnOscillation();

    private float mSlowRotateAnglePerMillis;

    private boolean isQuadReady = false;
    private Random mRandom = new Random();

    /**
     * The default translation places the die at z = 2, the same depth that setPosition uses.
     */
    public GLDice() {
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.setIdentityM(mRotateStop, 0);
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.translateM(mTranslateMatrix, 0, 0f, 0f, 2f);
    }

    /**
     * Uploads the shared mesh into GL buffers; sVNTBuffer and sIndexesBuffer must already be
     * filled by init.
     */
    @Override
    public void onCreateSurface(int mainShaderProgram) {
        super.onCreateSurface(mainShaderProgram);
        int ind[] = createVBO(sVNTBuffer, sVNTCount, sIndexesBuffer,
                sIndexesCount);
        mVNTBufferHandle = ind[0];
        sIndexBufferHandle = ind[1];

        isQuadReady = false;
    }

    /**
     * Each buffer is loaded only while still null, so repeated calls cost nothing after the first.
     * Both assets must exist and be non-empty.
     */
    public static void init(Context context) {
        if (sVNTBuffer == null) {
            float[] vnt = loadFloatsFromAssets("dices/vnt_data.wmv", context);
            sVNTCount = vnt.length;

            sVNTBuffer = createFloatBuffer(vnt);
        }

        if (sIndexesBuffer == null) {
            short[] shorts = loadShortsFromAssets("dices/ind_data.wmv", context);
            sIndexesCount = shorts.length;
            sIndexesBuffer = createShortBuffer(shorts);
        }

        L.d("DICE", "init finished");
    }

    /**
     * Restarts the spin clock and picks a new throw duration. The face height is reset to the full
     * screen height, and the position is re-applied so the translation uses the new screen size; a
     * die at (0,0) is left as is.
     */
    @Override
    public void onChangeSurface(int width, int height) {
        super.onChangeSurface(width, height);
        prepareRotation();
        mFaceHeight = mScreenHeight;
        if (getX() != 0 || getY() != 0)
            setPosition(getX(), getY());
    }

    /**
     * Draws a motion trail: four passes at 24, 18, 12 and 6 ms before now. Each doRotaion call
     * advances mRotationMatrix further, so the last pass leaves it at now - 6. Alpha is 0.3 + d *
     * 0.175, which gives 1.0 for d = 4 and 0.475 for d = 1.
     */
    private void drawRotation(float[] vMatrix, float[] pMatrix) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        long time = System.currentTimeMillis();

        int count = 4;
        long dt = 6;
        float minalfa = 0.3f;
        float maxalfa = 1f;
        float dalfa = (maxalfa - minalfa)/count;
        for (int d=count;d>0;d--) {
            doRotaion(time - d*dt, ROTATE_ANGLE_PER_MILIS,PERIOD_DURATION_MILIS);
            makeModelMatrix();
            float alpha = minalfa + d*dalfa;
            setAlfa(alpha);
            drawDice(vMatrix,pMatrix);
        }
    }

    /**
     * Turns the die by rate times the elapsed time modulo 2000 ms, about an axis (sin a, cos a, 1)
     * whose angle a grows with the time since startAnimationTime. The turn is multiplied in on the
     * left, so it applies about fixed world axes. onDraw then builds the model matrix and draws.
     */
    private void drawSlowRotation(float [] vMatrix, float[] pMatrix) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        setAlfa(1.0f);

        long time = System.currentTimeMillis();
        float angle = mSlowRotateAnglePerMillis * ((time - lastFrameTime)%PERIOD_DURATION_MILIS);
        float[] rotationMatrix = new float[16];

        int period = (int) (time - startAnimationTime);
        final float angleAx = (float) (SLOW_AXIS_ROTATE_SPEED*period);
        final float x = (float)Math.cos(angleAx);
        final float y = (float) Math.sin(angleAx);
        // rotate axis
        Matrix.setRotateM(rotationMatrix, 0,angle, y, x, 1f);
        // renew rotation matrix
        Matrix.multiplyMM(mRotationMatrix, 0, rotationMatrix, 0, mRotationMatrix, 0);

        lastFrameTime = time;
    }

    /**
     * Leaves the clocks as they are, so the first frame's angle is measured from the previous
     * lastFrameTime and is capped by the 2000 ms modulo.
     */
    public void setStateSlowRotation(float animePerMilis) {
        mSlowRotateAnglePerMillis = animePerMilis;
        mState = STATE_SLOW_ROTATE;
    }

    /**
     * The before-throw state returns early because drawRotation draws its own passes. The throw
     * state resets alpha to 1, since the trail passes leave it lowered.
     */
    @Override
    public synchronized void onDraw(float[] vMatrix,float[] pMatrix) {
        switch (mState) {
            case STATE_NO_VISIBLE:
                return;
            case STATE_BEFORE_THROW_ANIMATION:
                drawRotation(vMatrix,pMatrix);
                return;
            case STATE_THROW_ANIMATION:
                doThrow(System.currentTimeMillis());
                setAlfa(1.0f);
                break;
            case STATE_THROW_STOPPING_ANIMATION:
                doAlign(System.currentTimeMillis());
                break;
            case STATE_SLOW_ROTATE:
                drawSlowRotation(vMatrix,pMatrix);
                break;
            case STATE_STATIC: // nothing case static
                break;
            default:
                break;
        }
        makeModelMatrix();
        drawDice(vMatrix,pMatrix);
    }

    /**
     * Binds the shared index buffer, draws all sIndexesCount indices as triangles, then unbinds it
     * so the binding does not carry into later draws.
     */
    private void drawDice(float[] vMatrix,float[] pMatrix) {
        super.onDraw(vMatrix,pMatrix);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, sIndexBufferHandle);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, sIndexesCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Each multiplyMM(M, X, M) prepends X. For a stopping or static die the result is T * S *
     * Align * Stop * R, so a vertex is first oriented, then rolled, aligned, sized to the face
     * height and moved into place. A throwing die gets the fall scale and the roll instead of the
     * align step.
     */
    private void makeModelMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
        if (mState==STATE_BEFORE_THROW_ANIMATION)
        {
        }

        Matrix.multiplyMM(mModelMatrix, 0, mRotationMatrix, 0, mModelMatrix,
                0);

        if (mState==STATE_THROW_ANIMATION) {
            Matrix.scaleM(mModelMatrix, 0, mFallScale, mFallScale, mFallScale);
            Matrix.multiplyMM(mModelMatrix, 0, mRotateStop, 0, mModelMatrix, 0);
        }

        if (mState==STATE_THROW_STOPPING_ANIMATION || mState==STATE_STATIC) {
            Matrix.multiplyMM(mModelMatrix, 0, mRotateStop, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mModelMatrix, 0, mRotateAlign, 0, mModelMatrix,
                    0);
        }

        Matrix.multiplyMM(mModelMatrix, 0, mScaleMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mTranslateMatrix, 0, mModelMatrix,
                0);
    }

    /**
     * Converts screen pixels to GL coordinates and rebuilds the translation from identity. This
     * reset is what lets doRoll add its offset freshly each frame. Before the screen size is
     * known, only the base position is recorded.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (mScreenWidth != 0 && mScreenHeight != 0) {
            float dicex = convertXtoXGL(x, mScreenWidth, mScreenHeight);
            float dicey = convertYtoYGL(y, mScreenHeight);

            Matrix.setIdentityM(mTranslateMatrix, 0);
            Matrix.translateM(mTranslateMatrix, 0, dicex, dicey, 2f);
        }
    }

    /**
     * Restarts the spin clock like prepareRotation, but keeps the current throw duration.
     */
    public void prepareRandomRotation() {
        current_rotate_sign = 1;
        startAnimationTime = System.currentTimeMillis();

        new Random();
        for (int i = 0; i < all_rorate_axists.length; i++) {
            all_rorate_axists[i] = 1f;
        }

        lastFrameTime = startAnimationTime;

    }

    private void prepareRotation() {
        current_rotate_sign = 1;
        startAnimationTime = System.currentTimeMillis();

        Random r = new Random();
        for (int i = 0; i < all_rorate_axists.length; i++) {
            all_rorate_axists[i] = 1f;
        }

        lastFrameTime = startAnimationTime;

        // nextInt(300) gives 0 to 299, so the throw lasts 600 to 899 ms.
        mThrowDurationMillis = r.nextInt(FALL_DURATION_MILIS) + 2
                * FALL_DURATION_MILIS;
    }

    /**
     * Spins by angle-per-ms times the frame delta, flipping direction every period. Example: 2500
     * ms after start with a period of 2000, p = 2500 % 4000 = 2500, so the sign is -1 and axis_no
     * = 1; a 16 ms frame then turns -23.04 degrees.
     */
    private void doRotaion(long currentMillis, float rotateAnglePerMillis,
                           int periodRotateMillis) {

        long p = (currentMillis - startAnimationTime) % (2 * periodRotateMillis);
        current_rotate_sign = p < periodRotateMillis ? 1 : -1;
        int axis_no = (int) (((currentMillis - startAnimationTime) / periodRotateMillis) % LENGHT_AXIS_ARRAY);

        float angle = current_rotate_sign
                * rotateAnglePerMillis
                * ((float) (currentMillis - lastFrameTime) % periodRotateMillis);

        // rotate axis
        float[] rotationMatrix = new float[16];

        // When currentMillis precedes startAnimationTime by a full period or more, the division
        // gives a negative index; this clamps it to 0.
        axis_no = Math.max(axis_no, 0);
        Matrix.setRotateM(rotationMatrix, 0, angle,
                all_rorate_axists[axis_no * 3],
                all_rorate_axists[axis_no * 3 + 1],
                all_rorate_axists[axis_no * 3 + 2]);

        // renew rotation matrix
        Matrix.multiplyMM(mRotationMatrix, 0, rotationMatrix, 0, mRotationMatrix, 0);

        lastFrameTime = currentMillis;
    }

    /**
     * The fall scale follows 1 + 0.3 * (1 - phase²): at 0 ms it is 1.3, at 150 ms (phase 0.5) it
     * is 1.225, and from 300 ms on it is 1. setPosition resets the translation before doRoll adds
     * this frame's offset.
     */
    private void doThrow(long currentMillis) {
        int animationDuration = (int) (currentMillis - startAnimationTime);
        if (animationDuration<FALL_DURATION_MILIS) {
            float phase = (float)animationDuration/(float)FALL_DURATION_MILIS;
            mFallScale = 1.0f + (SCALE_PERSPECTIVE_FACTOR - 1.0f)*fallIntepolator(phase);
        } else
            mFallScale = 1.f;

        setPosition(x,y);

        // Past the throw duration the roll is snapped to its end pose, and the align phase starts
        // from there.
        if (animationDuration>mThrowDurationMillis) {
            doRoll(1f,mDistanceX,mDistanceY,mAngleDistance,mRollVector,mRotateStop,mThrowInterpolator);
            setThrowStopAnimation();

        } else{
            float throwPhase = (float)animationDuration/mThrowDurationMillis;
            doRoll(throwPhase,mDistanceX,mDistanceY,mAngleDistance,mRollVector,mRotateStop,mThrowInterpolator);
        }
    }

    /**
     * Adds the interpolated fraction of the distance onto mTranslateMatrix, so callers must reset
     * the translation first or the offsets pile up. The rotation matrix is rebuilt from identity,
     * which makes the angle absolute for the given phase, in degrees.
     */
    public void doRoll(float throwPhase, float distanceX, float distanceY, float distanceAngle,
                       float[] rotateVector,float[] rotateMatrix,Interpolator interpolator) {

        float difx = distanceX*interpolator.getInterpolation(throwPhase);
        float dify = distanceY*interpolator.getInterpolation(throwPhase);
        Matrix.translateM(mTranslateMatrix, 0, difx, dify, 0);
        Matrix.setIdentityM(rotateMatrix, 0);
        float angle = distanceAngle*interpolator.getInterpolation(throwPhase);
        Matrix.rotateM(rotateMatrix, 0, angle,rotateVector[0],rotateVector[1],rotateVector[2]);
    }

    /**
     * The model matrix is built while the state is still THROW_ANIMATION, which includes the
     * finished roll. acos of the dot product gives the tilt of the nearest face away from +z, and
     * the product of that normal with the eye vector gives the axis that turns it upright. The
     * move direction (ry, -rx) reverses the (-dy, dx) axis mapping of calcThrowParameters, so the
     * die travels the way it rolls. Example: a face height equal to the screen height and a tilt
     * of π/2 give a distance of π/4 ≈ 0.785.
     */
    private void setThrowStopAnimation() {
        makeModelMatrix();

        // calculate align 3d animations by nearest to eye matrix
        float[] nearestNormal = getNearestFaceNormal(FACE_NORMALS, mModelMatrix);
        double alfa = Math.acos(getScalarMultipyVector(nearestNormal, 0, EYE_VECTOR, 0));
        mAlignAngleDistance = (float) (180 * alfa / Math.PI);
        mAlignRollVector = getVectorMultiply(nearestNormal, 0, EYE_VECTOR, 0);
        normalizVector(mAlignRollVector);
        float allDistance = (float) ((float)mFaceHeight * alfa / (float)mScreenHeight / 2);
        mAlignDistanceX = mAlignRollVector[1] * allDistance;
        mAlignDistanceY = -mAlignRollVector[0] * allDistance;

        mAlignDuration = ALIGN_DURAION;
        mState = STATE_THROW_STOPPING_ANIMATION;
        startAnimationTime = System.currentTimeMillis();
        // Applies the first align step at once, so the first stopping frame already has
        // mRotateAlign and the translation set.
        doAlign(startAnimationTime);
    }

    /**
     * After the align duration, the listener fires once and the state becomes static, so onDraw
     * stops calling this method. Each frame re-applies the full throw roll, because setPosition
     * just reset the translation, and then adds the partial align offset on top.
     */
    public void doAlign(long currentMilis) {
        float phase;
        if (currentMilis > startAnimationTime + (long) mAlignDuration) {
            fireListener();
            phase = 1f;
            mState = STATE_STATIC;
        } else {
            phase = (float) (currentMilis - startAnimationTime) / mAlignDuration;
        }
        setPosition(x, y);
        doRoll(1f,mDistanceX,mDistanceY,mAngleDistance,mRollVector,mRotateStop,mThrowInterpolator);
        doRoll(phase,mAlignDistanceX,mAlignDistanceY,mAlignAngleDistance,mAlignRollVector,mRotateAlign,mAlignInterpolator);
    }

    /**
     * Normalizes the first three components in place and leaves the fourth unchanged; a
     * zero-length vector yields NaN components.
     */
    private static void normalizVector(float[] v) {
        float l = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= l;
        v[1] /= l;
        v[2] /= l;
    }

    /**
     * Reads length / 4 floats through DataInputStream, which is big-endian; up to three trailing
     * bytes are ignored. Returns null when the size is 0 or openFd throws. A read error partway
     * through leaves the remaining entries at 0.
     */
    public static float[] loadFloatsFromAssets(String sharedName, Context context) {

        long length = 0;
        try {
            length = context.getAssets().openFd(sharedName).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (length == 0)
            return null;

        float[] floats = new float[(int) (length / 4)];

        try {
            InputStream mfs = context.getAssets().open(sharedName);

            DataInputStream dos = new DataInputStream(mfs);

            for (int i = 0; i < floats.length; i++)
                floats[i] = dos.readFloat();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return floats;
    }

    /**
     * Same scheme as loadFloatsFromAssets with two-byte shorts: length / 2 entries, null on zero
     * size.
     */
    public static short[] loadShortsFromAssets(String sharedName,
                                               Context context) {

        long length = 0;
        try {
            length = context.getAssets().openFd(sharedName).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (length == 0)
            return null;

        short[] shorts = new short[(int) (length / 2)];
        try {
            InputStream mfs = context.getAssets().open(sharedName);
            DataInputStream dos = new DataInputStream(mfs);
            for (int i = 0; i < shorts.length; i++)
                shorts[i] = dos.readShort();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return shorts;
    }

    /**
     * The scale is relative to the previous face height: from 1080 to 120 gives 0.111. A new
     * render target of the new size is created on every call, so a GL context must be current.
     */
    public void setFaceHeight(int height) {
        float scale = (float) height / mFaceHeight;
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.scaleM(mScaleMatrix, 0, scale, scale, scale);
        mFaceHeight = height;

        // Set the frame buffer

        int[] handles = new int[2];
        makeRenderTarget( mFaceHeight, mFaceHeight, handles );
        mRenderBuffer = handles[0];
        mRenderTexture = handles[1];

    }

    public float getFaceHeight() {
        return mFaceHeight;
    }

    /**
     * Restarts the spin clock, picks a new throw duration, then enters the pre-throw spin.
     */
    public void setBeforeThrowState(int value) {
        prepareRotation();
        mState = STATE_BEFORE_THROW_ANIMATION;
    }

    /**
     * Runs at the start of a throw, with the state already THROW_ANIMATION, to estimate the align
     * move. It then chooses the throw easing from the dot product of the roll and align
     * displacements: for 0.5, acos ≈ 1.047 > π/4, so the throw is linear; for values near 1 it
     * decelerates. A dot above 1, possible because the vectors are not unit length, makes acos
     * return NaN and selects deceleration.
     */
    private void prepareAlign()
    {
        makeModelMatrix();

        // get aligment parameters
        doRoll(1f,mDistanceX,mDistanceY,mAngleDistance,mRollVector,mRotateStop,new LinearInterpolator());

        // calculate align 3d animations by nearest to eye matrix
        float[] nearestNormal = getNearestFaceNormal(FACE_NORMALS, mModelMatrix);
        float[] e = {0,0,1,0};
        float alfa = (float) Math.acos(getScalarMultipyVector(nearestNormal, 0, e, 0));
        mAlignAngleDistance = 180f * alfa / (float) Math.PI;
        mAlignRollVector = getVectorMultiply(nearestNormal, 0, e, 0);
        normalizVector(mAlignRollVector);
        float allDistance = (float) ((float)mFaceHeight * alfa / (float)mScreenHeight / 2);
        mAlignDistanceX = mAlignRollVector[1] * allDistance;
        mAlignDistanceY = -mAlignRollVector[0] * allDistance;

         mAlignDuration = ALIGN_DURAION;

        float alfaRoll_Align = getScalarMultipyVector(new float[] {mDistanceX,mDistanceY,0},0,new float[] {mAlignDistanceX,mAlignDistanceY,0},0);

        // for large angles between roll and align we set linear, else decelerate
        if (Math.acos(alfaRoll_Align)>Math.PI/4) {
            mThrowInterpolator = new LinearInterpolator();
        } else {
            mThrowInterpolator = new DecelerateInterpolator();
        }
    }

    /**
     * Falls from 1 at x = 0 to 0 at x = 1, steepest at the end.
     */
    private float fallIntepolator(float x) {
        return 1-x*x;
    }

  /*
     * this function gets normal matrixes and search one with max scalar vector
     * multiply with eye vector
     */
    public float[] getNearestFaceNormal(float[] faceNormals,
                                        float[] modelMatrix) {
        // Normals have w = 0, so translation does not affect them and normalizing removes the size
        // scaling. The start value of -2 ensures the first face is taken; on a tie the earlier
        // face is kept because of the strict comparison. The method sets mValue to the chosen face
        // as a side effect.
        float[] e = {0,0,1,0};
        float maxCos = -2f;// < -1
        float[] nearestFaceNormal = new float[4];
        for (int i = 0; i < 6; i++) {
            float[] fn = new float[4];
            Matrix.multiplyMV(fn, 0, modelMatrix, 0, faceNormals, i * 4);
            normalizVector(fn);
            float curCos = getScalarMultipyVector(e, 0, fn, 0);
            if (maxCos < curCos) {
                maxCos = curCos;
                nearestFaceNormal = Arrays.copyOf(fn, 4) ;
                mValue = i + 1;
            }
        }
        return nearestFaceNormal;
    }

    /**
     * Notified once per throw, when the align phase ends.
     */
    private OnDiceRollOverListener listener;

    public interface OnDiceRollOverListener {
        public void onDiceRollOver(int value);
    }

    public void setDiceRollOverListener(OnDiceRollOverListener l) {
        listener = l;
    }

    private void fireListener() {
        if (listener != null)
            listener.onDiceRollOver(mValue);
    }

    public void setThrowAnimation(int startX, int startY, int endX, int endY,
                                  int value) {
    }

    /**
     * Builds a rotation that turns v1 onto v2, about their vector product by the angle between
     * them. The exact checks for 1 and -1 cover parallel vectors (identity) and opposite vectors
     * (180 degrees about y), where the product has no direction. Example: value 3's normal
     * (0,0,-1) against the eye vector gives -1, so the die is flipped about y.
     */
    private static float[] getRotateMatrixBy2Vector(float[] v1, int v1Offset,
                                                    float[] v2, int v2Offset) {
        float[] res = new float[16];
        Matrix.setIdentityM(res, 0);
        float scalar = getScalarMultipyVector(v1, v1Offset, v2, v2Offset);
        if (scalar == 1)
            return res;
        float[] rollVector;
        if (scalar == -1) {
            rollVector = new float[] {0,1,0,0};
        } else {
            rollVector = getVectorMultiply(v1, v1Offset, v2, v2Offset);
            normalizVector(rollVector);
        }
        float rollAlfa = (float) Math.acos(scalar);
        Matrix.rotateM(res, 0, 180f * rollAlfa / (float) Math.PI,
                rollVector[0], rollVector[1], rollVector[2]);
        return res;
    }

    public void setStaticState() {
        mState = STATE_STATIC;
    }

    /**
     * Turns face value toward the viewer and clears the roll and align matrices. value must be 1
     * to 6, because it indexes FACE_NORMALS at (value - 1) * 4.
     */
    public void setStaticState(int value) {
        setStaticState();
        mRotationMatrix = getRotateMatrixBy2Vector(FACE_NORMALS, ((value-1)*4), EYE_VECTOR, 0);
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mRotateStop, 0);
    }

    /**
     * Starts with the chosen face toward the viewer, tilts it by -40 to 40 degrees about a random
     * axis, then pre-rotates backward by the whole roll. At phase 1 the roll cancels that
     * pre-rotation and leaves the chosen face up. The throw duration is whatever prepareRotation
     * last picked.
     */
    public void startThrowAnimation(int startX, int startY, int endX, int endY,
                                    int value) {
        mState = STATE_THROW_ANIMATION;
        setPosition(startX, startY);
        mRotationMatrix = getRotateMatrixBy2Vector(FACE_NORMALS, (value-1)*4, EYE_VECTOR, 0);

        // random tilt around a random axis
        float randAlfa = mRandom.nextFloat()*80 - 40;
        float x = mRandom.nextFloat()*2f - 1f;
        float y = mRandom.nextFloat()*2f - 1f;
        float z = mRandom.nextFloat()*2f - 1f;

        float[] randomRotateMatrix = new float[16];
        Matrix.setIdentityM(randomRotateMatrix, 0);
        Matrix.rotateM(randomRotateMatrix, 0, randAlfa,x,y,z);
        Matrix.multiplyMM(mRotationMatrix, 0, randomRotateMatrix, 0, mRotationMatrix, 0);

        calcThrowParameters(startX, startY, endX, endY);
        float[] inverseRotateMatrix = new float[16];
        Matrix.setIdentityM(inverseRotateMatrix, 0);
        Matrix.rotateM(inverseRotateMatrix, 0, -mAngleDistance, mRollVector[0],mRollVector[1],mRollVector[2]);
        Matrix.multiplyMM(mRotationMatrix, 0, inverseRotateMatrix, 0, mRotationMatrix, 0);

        prepareAlign();

        Matrix.setIdentityM(mRotateStop, 0);

        startAnimationTime = System.currentTimeMillis();
        // Set after prepareAlign because getNearestFaceNormal inside it overwrites mValue.
        mValue = value;
    }

    /**
     * Converts both points to GL units and turns the throw direction a quarter turn in the plane
     * to get the roll axis; start and end must differ, or the axis normalizes to NaN. perimeter =
     * π * faceHeight / screenHeight. Example: a face one tenth of the screen height gives 0.314,
     * so a distance of 0.942 is 3 revolutions, or 1080 degrees.
     */
    private void calcThrowParameters(int startX,int startY,int endX,int endY) {
        float ax = convertXtoXGL(startX, mScreenWidth, mScreenHeight);
        float ay = convertYtoYGL(startY, mScreenHeight);
        float bx = convertXtoXGL(endX, mScreenWidth, mScreenHeight);
        float by = convertYtoYGL(endY, mScreenHeight);

        float difx = bx - ax;
        float dify = by - ay;
        mDistanceX = difx;
        mDistanceY = dify;

        mRollVector[0] = -dify;
        mRollVector[1] = difx;
        mRollVector[2] = 0f;
        normalizVector(mRollVector);

        float perimeter = 6.2831855f * mFaceHeight / mScreenHeight / 2f;
        float revcount = (float) Math.sqrt(difx * difx + dify * dify)
                / perimeter;

        mAngleDistance = 360f * revcount;
    }

    public int getValue() {
        return mValue;
    }

    public int getState() {
        return mState;
    }

    /**
     * Returns the live array, so changes made by the caller move the die.
     */
    public float[] getTranslateMatrix() {
        return mTranslateMatrix;
    }

    public int getCurrentX() {
        // Element 12 of the column-major matrix holds the x translation, including any roll
        // offset.
        float glx = (float)mTranslateMatrix[12];
        return convertGLXtoX(glx);
    }

    public int getCurrentY() {
        float gly = (float)mTranslateMatrix[13];
        int y = convertGLYtoY(gly);
        return y;
    }

    public void setStateNoVisible() {
        mState = STATE_NO_VISIBLE;
    }

    public void resetRotateMatrixes() {
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mRotateStop, 0);
    }

    /**
     * Creates an RGBA texture with zeroed contents, a 16-bit depth renderbuffer, and a framebuffer
     * with both attached. It then unbinds the framebuffer and texture to restore the defaults.
     * handles receives the framebuffer and the texture; the return value is the framebuffer
     * status.
     */
    private int makeRenderTarget(int width, int height, int []handles ) {

        int[] genbuf = new int[1];
        GLES20.glGenTextures( 1, genbuf, 0 );
        int renderTex = genbuf[0];
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, renderTex );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        IntBuffer texBuffer = ByteBuffer.allocateDirect( width * height * 4 ).order( ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texBuffer );

        GLES20.glGenRenderbuffers(1, genbuf, 0);
        int depthBuf = genbuf[0];
        GLES20.glBindRenderbuffer( GLES20.GL_RENDERBUFFER, depthBuf );
        GLES20.glRenderbufferStorage( GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height );

        GLES20.glGenFramebuffers( 1, genbuf, 0 );
        int frameBuf = genbuf[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuf );
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,GLES20.GL_TEXTURE_2D, renderTex, 0);

        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBuf);

        int res = GLES20.glCheckFramebufferStatus( GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );

        handles[0] = frameBuf;
        handles[1] = renderTex;
        return res;
    }

    /**
     * Framebuffer 0 gets the full-screen viewport; any other framebuffer gets the square
     * face-sized viewport of the render target.
     */
    private void setRenderFrame(int frameBuf) {

        if( frameBuf == 0 ) {
            GLES20.glViewport( 0, 0, mScreenWidth, mScreenHeight );
        } else {
            GLES20.glViewport( 0, 0,  mFaceHeight, mFaceHeight );
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuf );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteFramebuffers(1,new int[]{mRenderBuffer},0);
    }

    /**
     * The position is saved as the current pixel position from the translation, roll offset
     * included, not the base x and y.
     */
    public synchronized Bundle getSaveBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat(BUNDLE_X, getCurrentX());
        bundle.putFloat(BUNDLE_Y, getCurrentY());

        bundle.putInt(BUNDLE_VALUE, mValue);
        bundle.putInt(BUNDLE_STATE, mState);

        bundle.putFloat(BUNDLE_DISTANCE_X, mDistanceX);
        bundle.putFloat(BUNDLE_DISTANCE_Y, mDistanceY);
        bundle.putFloat(BUNDLE_ANGLE_DISTANCE, mAngleDistance);

        bundle.putFloat(BUNDLE_ALIGN_DISTANCE_X, mAlignDistanceX);
        bundle.putFloat(BUNDLE_ALIGN_DISTANCE_Y, mAlignDistanceY);
        bundle.putFloat(BUNDLE_ALIGN_ANGLE_DISTANCE, mAlignAngleDistance);
        bundle.putFloat(BUNDLE_ALIGN_DURATION, mAlignDuration);

        bundle.putInt(BUNDLE_THROW_DURATION_MILLIS, mThrowDurationMillis);

        bundle.putFloatArray(BUNDLE_ROLL_VECTOR, mRollVector);
        bundle.putFloatArray(BUNDLE_ALIGN_ROLL_VECTOR, mAlignRollVector);

        bundle.putFloatArray(BUNDLE_ROTATION_MATRIX, mRotationMatrix);
        bundle.putFloatArray(BUNDLE_ROTATION_MATRIX_STOP, mRotateStop);
        bundle.putFloatArray(BUNDLE_ROTATION_MATRIX_ALIGN, mRotateAlign);

        bundle.putFloatArray(BUNDLE_TRANSLATION_MATRIX, mTranslateMatrix);

        bundle.putFloat(BUNDLE_SCALE_FALL, mFallScale);
        bundle.putFloatArray(BUNDLE_SCALE_MATRIX, mScaleMatrix);

        return bundle;
    }

    /**
     * The bundle must come from getSaveBundle, since every array is taken as stored. The
     * translation comes from the saved matrix rather than being rebuilt from x and y.
     */
    public synchronized void loadFromBundle(Bundle bundle) {
       x = bundle.getFloat(BUNDLE_X);
       y = bundle.getFloat(BUNDLE_Y);

       mValue = bundle.getInt(BUNDLE_VALUE);
       mState = bundle.getInt(BUNDLE_STATE);

       mDistanceX = bundle.getFloat(BUNDLE_DISTANCE_X);
       mDistanceY = bundle.getFloat(BUNDLE_DISTANCE_Y);
       mAngleDistance = bundle.getFloat(BUNDLE_ANGLE_DISTANCE);

       mAlignDistanceX = bundle.getFloat(BUNDLE_ALIGN_DISTANCE_X);
       mAlignDistanceY = bundle.getFloat(BUNDLE_ALIGN_DISTANCE_Y);
       mAlignAngleDistance = bundle.getFloat(BUNDLE_ALIGN_ANGLE_DISTANCE);
       mAlignDuration = bundle.getFloat(BUNDLE_ALIGN_DURATION);

       mThrowDurationMillis = bundle.getInt(BUNDLE_THROW_DURATION_MILLIS);

       mRollVector = bundle.getFloatArray(BUNDLE_ROLL_VECTOR);
       mAlignRollVector = bundle.getFloatArray(BUNDLE_ALIGN_ROLL_VECTOR);

       mRotationMatrix = bundle.getFloatArray(BUNDLE_ROTATION_MATRIX);
       mRotateStop = bundle.getFloatArray(BUNDLE_ROTATION_MATRIX_STOP);
       mRotateAlign = bundle.getFloatArray(BUNDLE_ROTATION_MATRIX_ALIGN);

       mTranslateMatrix = bundle.getFloatArray(BUNDLE_TRANSLATION_MATRIX);
       mFallScale = bundle.getFloat(BUNDLE_SCALE_FALL);
       mScaleMatrix = bundle.getFloatArray(BUNDLE_SCALE_MATRIX);
    }

    /**
     * Changes only the reported value, not the orientation.
     */
    public void setValue(int value) {
        mValue = value;
    }
}
