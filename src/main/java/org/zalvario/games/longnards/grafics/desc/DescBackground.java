/*
 * Builds the board background once and keeps it as a drawable. The constructor derives the layout
 * sizes from the board width and height and computes the 25 triangle hit rectangles. It then lets
 * the subclass load resources and paint through draw into an RGB_565 bitmap, wraps that bitmap in
 * mBackground and releases the loaded resources. Dragging and redraw calls map a cell index,
 * rotated through Desc.getRotatedIndex when needed, to a rectangle, and hand it to the subclass's
 * drawTriangle.
 */
package org.zalvario.games.longnards.grafics.desc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.List;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.AnimatedFishka;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.openGL.GLObject;

public abstract class DescBackground {
	// Position (0..2) of each cell's triangle counted from the centre of its quarter; cell 0 has none.
	public static final int[] CELLS_TO_TRIANGLE_INDEXES = {-1, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2,
			1, 0, 0, 1, 2};
    	protected int width;
    	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected int height;
    	protected int widthFishka;
    	protected int heightStack;
		protected int landscapeDelta;
		protected int widthBortik;
		protected int heightCells;
		protected Resources mResources;
	    private final String name;

	public RectF[] getTriangleRects() {
		return mTriangleRects;
	}

	public String getName() {
		return name;
	}

	    protected  RectF[] mTriangleRects = new  RectF[25];
	    protected boolean isTriangleInitialized=false;
	    protected boolean isTriangleNeeded=false;

    	/**
    	 * The order matters: erasePaint and mTriangleRects must exist before load and draw run,
    	 * because draw paints the background here. For example, 800x480 gives widthFishka 50,
    	 * heightStack 192, landscapeDelta 22-13=9, widthBortik 13 and heightCells 50-22=28.
    	 */
    	public DescBackground (String name, int width, int height, Resources res, boolean gl) {
    		isTriangleNeeded=gl;
    		this.width = width;
    		this.height = height;
    		this.widthFishka = width/16;
    		this.heightStack = (int) (height / 2.5f);
    		this.landscapeDelta = width/35-height/35;
    		this.widthBortik = height/35;
    		this.heightCells=widthFishka-width/35;
    		setupErasePaint();
    		calcTriangleRects();
    		load(res);
	        this.mResources = res;	        
	        this.name=name;
			 mBackground= new BitmapDrawable(res, getDescBitmap());
			 mBackground.setBounds(0, 0, width, height);
	        destroyLoadedResources();
    		
    	}
 	    protected Paint erasePaint = null;
		protected BitmapDrawable mBackground;

		/**
		 * With DST_IN the destination keeps only source alpha, so drawing a shape with this
		 * alpha-0 paint makes the pixels under it transparent.
		 */
		private void setupErasePaint() {
	    	erasePaint	= new Paint();
	    	erasePaint.setAlpha(0);
	    	erasePaint.setStyle(Paint.Style.FILL);
	    	erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    	erasePaint.setAntiAlias(true);
	    }
	    
	    protected abstract void load(Resources res);
	    
	    public abstract void draw(Canvas canvas);

		/**
		 * SRC_ATOP applies the colour only where the bitmap is opaque, so the triangle keeps its
		 * shape and takes the tint.
		 */
		protected void drawTriangleWithColor(Bitmap tri, int color, Canvas tmp, int x, int y) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			mPaint.setColorFilter(porterDuffColorFilter);
			tmp.drawBitmap(tri, x, y, mPaint);
		}
	    
	    
	    public abstract void drawTriangle(int x, boolean available, Canvas tmp);
		
		public abstract void drawTriangleGL(int x, boolean available, float[] ViewMatrix, float[] ProjectionMatrix); 
		
	    
	    /**
	     * @return true, if a triangle other than the dragged cell's lies under the point
	     */
	    public boolean onFishkaDragging(Canvas canvas, int cell, int x, int y, boolean isRotate) {
	    	int activeIndex = -1;
	    	// Starts at 1 because calcTriangleRects fills only indexes 1..24. Slot 0 stays null.
	    	// The first match wins.
	    	for (int i=1;i<mTriangleRects.length;i++)
	    	if ((i!=cell)&&mTriangleRects[i].contains(x, y)) {
		    	activeIndex = i;
		    	break;
	    	}
	    	
	    	if (activeIndex==-1) return false;
	    	else {
	    		// Availability is checked on the logical cell, which is rotated when the board is
	    		// flipped. The drawing still uses the on-screen index.
	    		boolean available = AnimatedFishka.isCellAvailable(isRotate ? Desc.getRotatedIndex(activeIndex) : activeIndex);
	    		drawTriangle(activeIndex, available, canvas);
	    		return true;
	    	}
	    }
	    
	    public abstract void destroyTriangles();

	    public void ensureFullBounds() {
	    	mBackground.setBounds(0,0,width,height);
	    }
	    
	    public abstract void destroyLoadedResources();
	    
	    public abstract void onSurfaceSize(int w, int h);
	    
	    public abstract void onSurfaceCreated(final int program);
	    
	    public abstract void onGLSurfaceDestroyed();

		public void drawTriangles(Canvas canvas, Collection<Integer> invalidIpdexes, boolean isRotate) {
			for (int i:invalidIpdexes) {
				int triangleToDraw;
				// Index 0 has no triangle, so it is passed through without rotation.
				if (isRotate && i!=0) {
					triangleToDraw=Desc.getRotatedIndex(i);
				} else triangleToDraw = i;
				drawTriangle(triangleToDraw, true, canvas);
			}
		}

		protected void drawCenterDrawable(Canvas canvas, Drawable drawable, int wantedHeight) {

		float heightDrawable = drawable.getIntrinsicHeight();
		int widthDrawable = drawable.getIntrinsicWidth();
		// Keeps the aspect ratio. For example, a 100x50 drawable asked for height 40 gets width
		// 80.
		int wantedWidth = (int) (widthDrawable*wantedHeight/heightDrawable);

		// Centred at a quarter of the playing width (width minus the side strip) and at
		// mid-height.
		drawable.setBounds((width-widthFishka)/4-wantedWidth/2, height/2-wantedHeight/2, (width-widthFishka)/4+wantedWidth/2, height/2+wantedHeight/2);
		drawable.draw(canvas);

		canvas.save();
		// Turning 180° about the playing centre draws a second, upside-down copy at three quarters
		// of the width: x=W/4 maps to 3W/4.
		canvas.rotate(180, (width-widthFishka)/2, height/2);
		drawable.draw(canvas);
		canvas.restore();
	}

		private Bitmap getDescBitmap() {
		Bitmap curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas tempCanvas = new Canvas(curBitmap);
		draw(tempCanvas);
		return curBitmap;
	}

	    public Bitmap getDescBitmapGL() {
	    	// The bitmap is padded up to power-of-two sides. mBackground covers only its top-left
	    	// width×height area, and the rest stays as created.
	    	Bitmap curBitmap = Bitmap.createBitmap(DrawMaster.getNearestPower2(width),
	    										DrawMaster.getNearestPower2(height), Bitmap.Config.RGB_565);
			Canvas tempCanvas = new Canvas(curBitmap);
			mBackground.draw(tempCanvas);
	        return curBitmap;
	    }

	    public Drawable getDescDrawable() {
	    	return mBackground;
	    }

	public void calcTriangleRects() {
		// widthPartDay and widthPartNight are the centres of the left and right halves of the
		// playing area.
		int widthPartDay = (width - widthFishka) / 4;
		int widthPartNight = (width - widthFishka) * 3 / 4;
			for (int i = 0; i < 3; i++) {
				// Offsets 0.5, 1.5 and 2.5 cell widths from each half-centre, so i matches
				// CELLS_TO_TRIANGLE_INDEXES. The bottom row runs right to left from index 1 to 12,
				// and the top row runs left to right from 13 to 24. Bottom rectangles end
				// widthBortik above the bottom edge, and top ones start widthBortik below the top.
				float dX = (i + 0.5f) * widthFishka;
				float heightPart = getTriangleHeight(dX);
				mTriangleRects[9 - i] = new RectF(widthPartDay + dX - widthFishka / 2, height - heightPart - widthBortik, widthPartDay + dX - widthFishka / 2 + widthFishka, height - heightPart - widthBortik + (int) heightPart);
				mTriangleRects[10 + i] = new RectF(widthPartDay - dX - widthFishka / 2, height - heightPart - widthBortik, widthPartDay - dX - widthFishka / 2 + widthFishka, height - heightPart - widthBortik + heightPart);
				mTriangleRects[4 + i] = new RectF(widthPartNight - dX - widthFishka / 2, height - heightPart - widthBortik, widthPartNight - dX - widthFishka / 2 + widthFishka, height - heightPart - widthBortik + (int) heightPart);
				mTriangleRects[3 - i] = new RectF(widthPartNight + dX - widthFishka / 2, height - heightPart - widthBortik, widthPartNight + dX - widthFishka / 2 + widthFishka, height - heightPart - widthBortik + (int) heightPart);
				mTriangleRects[16 + i] = new RectF(widthPartDay + dX - widthFishka / 2, widthBortik, widthPartDay + dX - widthFishka / 2 + widthFishka, widthBortik + heightPart);
				mTriangleRects[15 - i] = new RectF(widthPartDay - dX - widthFishka / 2, widthBortik, widthPartDay - dX - widthFishka / 2 + widthFishka, widthBortik + heightPart);
				mTriangleRects[22 + i] = new RectF(widthPartNight + dX - widthFishka / 2, widthBortik, widthPartNight + dX - widthFishka / 2 + widthFishka, widthBortik + heightPart);
				mTriangleRects[21 - i] = new RectF(widthPartNight - dX - widthFishka / 2, widthBortik, widthPartNight - dX - widthFishka / 2 + widthFishka, widthBortik + heightPart);
			}
	}

	public float getTriangleHeight(float dX) {
		// heightSegment is integer-divided before widening.
		float heightSegment = height / 6;
		int widthCell = widthFishka;
		// This is the radius of the circle through a chord of half-length 3 cells with sagitta
		// heightSegment: r = h/2 + a²/(2h).
		float radius = heightSegment / 2 + (widthCell * 3) * (widthCell * 3) / (2 * heightSegment);
		float partSegmentHeight = (float) Math.sqrt( radius * radius - dX * dX);
		// The arc depth at dX lengthens outer triangles, from height/2-widthBortik-heightSegment
		// at dX=0 to height/2-widthBortik at dX=3 cells. For example, at height 480 and width 800:
		// r=180.6, dX=25 gives about 148.7, and dX=125 gives about 197.2.
		return height / 2 - widthBortik - heightSegment + (radius - partSegmentHeight);
	}

	public abstract void prepareTrianglesGL(List<GLObject> mObjectsToDraw);
	}
