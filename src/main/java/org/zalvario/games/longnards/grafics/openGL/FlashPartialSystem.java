/*
 * Draws a sparkle effect as GL point sprites. Each onDraw spawns zero to five points at random
 * positions on a ring around the GL origin. Each point grows over mGlowTime, stays at full size
 * for mGlowingTime and is then dropped. Its position and size go into a direct float buffer drawn
 * with additive blending. setMaxCount, setMaximumPixels/setMinimumPixels and onSurfaceChanged must
 * precede onSurfaceCreated and onDraw, since the buffer is sized from mMaxCount and the radius is
 * scaled by the surface height.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;

import org.zalvario.games.longnards.R;

public class FlashPartialSystem {

    public static final int PARTICLE_SIZE = 4;

    private Resources mResources;

    private FloatBuffer mParticles;

    private int mPointSize;
    private int mGlowTime;
    private int mGlowingTime;
    private int mMaxCount;
    private Random mRandom=new Random();
	List<GlowPoint> mPoints= new ArrayList<GlowPoint>();
	

    public static class GlowPoint {
        public float position[]=new float[2];
        public long startTime;
        public float size;
    }
	private GLTexture mGlowTexture;

	private PointF mRandomPoint;

	public void onSurfaceChanged(int width, int height) {
		mWidthInPixel = width;
		mHeightInPixel=height;
	}
	
	public void onSurfaceCreated(EGLConfig config, ShaderRenderer render) {

        String vertexShader = render.readRawResource(R.raw.part_system_vertex_shader);
        String fragmentShader = render.readRawResource(R.raw.part_system_fragment_shader);

        mProgramHandle=ShaderRenderer.createProgram(vertexShader, fragmentShader, new String[] {"a_position", "a_size"});
		Bitmap texture = BitmapFactory.decodeResource(mResources, mTextureId);
		mGlowTexture = new GLTexture(texture, true);
		// Four floats of four bytes per particle: x, y, z and size.
		mParticles = ByteBuffer.allocateDirect(mMaxCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		float particlesData[] = new float[mMaxCount * 4];
		((Buffer) mParticles.put( particlesData )).position(0);
		mUniformTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_texture");
		mAttributePositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_position");
		mAttributeSizeHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_size");
	}
	
	private int mWidthInPixel;
	private int mHeightInPixel;
	private int mTextureId;
    protected int mAttributePositionHandle;
    protected int mAttributeSizeHandle;
	protected int mUniformTextureHandle;
	private int mProgramHandle;
	
	private int mMinWidthPixels;
	private int mMinHeightPixels;

	private int mMaxWidthPixels;
	private int mMaxHeightPixels;
	

	public FlashPartialSystem(int textureId, int glowSize, int glowingTime, int glowTime, Resources res) {
		mResources=res;
		mTextureId=textureId;
		mPointSize = glowSize;
		mGlowingTime=glowingTime;
		mGlowTime=glowTime;
		mRandomPoint=new PointF();
	}

	/**
	 * These are cumulative thresholds, giving counts 0 to 5 with chances of 6, 5, 4, 3, 2 and 1 in
	 * 21.
	 */
	public static final float[] COUNTS = {2 / 7.f, 11 / 21.f, 15 / 21.f, 18 / 21.f, 20 / 21.f, 1.f};

	public void setMinimumPixels(int left, int top) {
		mMinWidthPixels=left;
		mMinHeightPixels=top;
	}

	public void setMaximumPixels(int left, int top) {
		mMaxWidthPixels=left;
		mMaxHeightPixels=top;
	}
	
	public int getGlowPointCount() {
		float n = mRandom.nextFloat();
		for (int i = 0; i < COUNTS.length; i++) {
			// nextFloat is below 1, so the last threshold always catches it.
			if (n <= COUNTS[i]) return i;
		}
		return 0;
	}

	private void getRandomPoint(PointF point) {
		double angle = (mRandom.nextFloat() * 2.f - 1.f) * Math.PI;  //  from (-π , π )
		// Only the height limits are used. nextInt needs max above min. For example, min 100, max
		// 200 and height 480 give a radius in [0.208, 0.415).
		int widthRand = mRandom.nextInt(mMaxHeightPixels - mMinHeightPixels) + mMinHeightPixels;
		float radius = widthRand / (float)mHeightInPixel;
		point.x = (float) (radius*Math.cos(angle));
		point.y = (float) (radius*Math.sin(angle));
	}

	public float convertXtoXGL(int x) {
		// Pixel to GL coordinates. For example, at width 800, x=200 gives -0.5.
		return 2.f * x/mWidthInPixel - 1.f;
	}

	public float convertYtoYGL(int x) {
		// The y axis is flipped. For example, at height 480, y=120 gives 0.5.
		return 1.f - 2.f * x/mHeightInPixel;
	}
	public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
	
	private void update() {

		int count = getGlowPointCount();
		for (int i = 0; i < count; i++ ) {
			// New points are dropped once the buffer capacity mMaxCount is reached.
			if (mPoints.size()<mMaxCount) {
				GlowPoint point=new GlowPoint();
				getRandomPoint(mRandomPoint);
				point.position[0]=mRandomPoint.x;
				point.position[1]=mRandomPoint.y;
				point.startTime=SystemClock.uptimeMillis();
				mPoints.add(point);
			}
		}

		long curTime = SystemClock.uptimeMillis();
		// Iterating backwards keeps indexes valid while removing.
		for (int i = mPoints.size()-1; i >=0  ; i--) {
			GlowPoint point = mPoints.get(i);
			 if (point.startTime+mGlowTime+mGlowingTime < curTime) {
				 mPoints.remove(i);
			} else if (point.startTime+mGlowTime > curTime) {
				 // Size eases in over mGlowTime. For example, 200 ms into a 400 ms glow gives
				 // t=0.5, and the interpolator returns 0.5, so the size is half of mPointSize.
				 float time = (curTime - point.startTime)/(float)mGlowTime;
				 point.size=mPointSize*INTERPOLATOR.getInterpolation(time);
			 } else {
				 point.size=mPointSize;
			 }
		}
		fillBuffer();
	}

	private void fillBuffer() {
		int index = 0;
		for (GlowPoint point : mPoints) {
			mParticles.put(index*4, point.position[0]);
			mParticles.put(index*4+1, point.position[1]);
			// z is fixed at 1. Slots past the live count keep old values, but the draw call stops
			// at mPoints.size().
			mParticles.put(index*4+2, 1.f);
			mParticles.put(index*4+3, point.size);
			index ++;
		}
	}

	public void onDraw() {
		update();
		GLES20.glUseProgram(mProgramHandle);
		((Buffer) mParticles).position( 0 );
		// Both attributes share a 16-byte stride: the position reads three floats from offset 0
		// and the size reads one float from offset 3.
		GLES20.glVertexAttribPointer(mAttributePositionHandle, 3, GLES20.GL_FLOAT, false,
				4 * 4, mParticles);
		GLES20.glEnableVertexAttribArray(mAttributePositionHandle);

		((Buffer) mParticles).position(3);
		GLES20.glVertexAttribPointer(mAttributeSizeHandle, 1, GLES20.GL_FLOAT, false,
				4 * 4, mParticles);
		GLES20.glEnableVertexAttribArray(mAttributeSizeHandle);

		GLES20.glEnable(GLES20.GL_BLEND);
		// Additive blending makes overlapping glows brighten instead of covering each other.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGlowTexture.getTextureId());
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);

		GLES20.glUniform1i(mUniformTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPoints.size());
	}

	public int getMaxCount() {
		return mMaxCount;
	}

	public void setMaxCount(int maxCount) {
		mMaxCount = maxCount;
	}
}
