/*
 * GLSurfaceView for OpenGL ES 2 with 8-bit RGBA and a 16-bit depth buffer, placed on top of its
 * window. It renders only on request, and a Handler loop requests a frame every 33 ms between
 * start() and stop().
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;

public class SurfaceView30Fps extends GLSurfaceView {

    private Handler mHandler;
    
    public SurfaceView30Fps(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceView30Fps(Context context) {
        super(context);
        init();
    }

    private void init() {
    	setEGLContextClientVersion(2);
    	setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        if (!isInEditMode()) {
	    	setZOrderOnTop(true);
        }
    	getHolder().setFormat(PixelFormat.RGBA_8888);
    	
    	mHandler = new Handler();
    }
    
    @Override
    public void setRenderer(Renderer renderer) {
    	super.setRenderer(renderer);
    	// setRenderMode needs the rendering thread that setRenderer creates, so it must come after
    	// it.
    	setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    public final void start() {
		super.onResume();

		// Removing pending tasks first keeps repeated start() calls from running two loops.
		mHandler.removeCallbacks(renderTask);
		renderTask.run();
	}

	public final void stop() {
		mHandler.removeCallbacks(renderTask);

		super.onPause();
	}
	
	private Runnable renderTask = new Runnable() {
		
		@Override
		public void run() {
			requestRender();
			// 33 ms gives about 30 frames per second; the task reposts itself until stop() removes
			// it.
			mHandler.postDelayed(renderTask, 33);
		}
	};

	

}
