/*
 * Draws a batch of textured points with one GL_POINTS call and alpha blending. The constructor
 * only stores settings: initialize must run on the GL thread to build the shader program, upload
 * the texture, allocate the vertex buffer and look up locations before putVertex or draw is used.
 * Callers set the view size, write screen-space positions with putVertex, which converts them to
 * NDC, and choose with setCount how many points from index 0 are drawn.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public final class SpriteBatch {

	private int viewWidth;
	private int viewHeight;
	private GLTexture texture;
	private FloatBuffer vertexBuffer;
	private int program;

	protected int positionAttrib;

	protected int sizeUniform;

	// Uniform locations
	protected int mvpMatrixUniform;
	protected int alphaUniform;
	protected int textureUniform;
	private float pointScale;
	private float alpha;
	private float progress;

	private int count;

	private int maxCount;
	private int resourceId;
	private Resources mResources;

	public SpriteBatch(int capacity, Resources res, int textureId) {
		mResources = res;
		resourceId = textureId;
		// One slot more than requested: capacity 50 gives 51 vertices, which is 153 floats or 612
		// bytes.
		maxCount = capacity + 1;
		pointScale = 1.f;
	}

	public final void draw(float[] mvpMatrix) {
		GLES20.glUseProgram(program);
		vertexBuffer.position(0);
		// A stride of 12 bytes is three 4-byte floats, so x, y and z are packed with no gaps.
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionAttrib);

		// Set the blending function
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard source-over blending, so each point's texture alpha sets how much it covers
		// what lies beneath.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Bind the texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		GLES20.glUniform1i(textureUniform, 0);

		// Set uniforms
		GLES20.glUniform1f(sizeUniform, pointScale);
		GLES20.glUniform1f(alphaUniform, alpha);
		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrix, 0);
		// Draw
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
	}

	public final float getAlpha() {
		return alpha;
	}

	public final void resetProgress() {
		progress = 0;
	}

	/**
	 * The int is stored in a float field, so only whole values such as 0 or 1 reach u_alfa.
	 */
	public final void setAlpha(int i) {
		alpha = i;
	}

	public final int getCount() {
		return count;
	}

	public final void putVertex(int index, float x, float y, float z) {
		// Needs setViewSize to have been called first. The absolute puts leave the buffer position
		// alone, and index 2 writes floats 6, 7 and 8.
		float nx = GlShape.toNdcX(x, viewWidth, viewHeight);
		float ny = GlShape.toNdcY(y, viewHeight);
		vertexBuffer.put(index * 3, nx);
		vertexBuffer.put(index * 3 + 1, ny);
		vertexBuffer.put(index * 3 + 2, z);
	}

	public final void initialize(ShaderRenderer pRenderer) {
		final String vertexShader = pRenderer.readRawResource(R.raw.part_system_vertex_shader_size);
		final String fragmentShader = pRenderer.readRawResource(R.raw.part_system_fragment_shader_alfa);
		final String[] attributes = { "a_position", "a_size" };
		program = ShaderRenderer.createProgram(vertexShader, fragmentShader, attributes);
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, resourceId);
		// If decoding gives no bitmap, the drawable is drawn at its intrinsic size into a
		// power-of-two ARGB bitmap, so 100x60 becomes 128x64 with the extra area left transparent.
		if (bitmap == null) {
			Drawable drawable = mResources.getDrawable(resourceId);
			int w = BoardRenderer.nextPowerOfTwo(drawable.getIntrinsicWidth());
			int h = BoardRenderer.nextPowerOfTwo(drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			Canvas c = new Canvas(bitmap);
			drawable.draw(c);
		}

		// With cleanup true, GLTexture recycles the bitmap after the upload.
		texture = new GLTexture(bitmap, true);
		
		
		// A direct buffer in native byte order, zero-filled, so unused slots sit at the origin.
		vertexBuffer = ByteBuffer.allocateDirect(maxCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		float[] vertices = new float[maxCount * 3];
		vertexBuffer.put(vertices).position(0);

		alphaUniform = GLES20.glGetUniformLocation(program, "u_alfa");

		mvpMatrixUniform = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		textureUniform = GLES20.glGetUniformLocation(program, "u_texture");
		positionAttrib = GLES20.glGetAttribLocation(program, "a_position");

		sizeUniform = GLES20.glGetUniformLocation(program, "u_size");
	}

	public final void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	public final void halvePointScale() {
		// This sets u_size to a fixed 0.5 rather than halving it again on each call.
		pointScale = .5f;
	}

	public final void setCount(int pCount) {
		count = pCount;
	}

}
