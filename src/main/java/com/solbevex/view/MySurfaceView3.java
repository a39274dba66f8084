/*
 * SurfaceView that draws each frame it is handed straight onto its surface.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Shows the frames that Ipcamera hands it, scaled to the view.
 */
public class MySurfaceView3 extends SurfaceView {

	public MySurfaceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showFrame(Bitmap frame) {
		Canvas canvas = getHolder().lockCanvas();
		// The canvas is null while the surface isn't available, and the frame is then dropped.
		if (canvas == null) {
			return;
		}
		// A null source rect draws the whole bitmap stretched to the view, so the aspect ratio
		// follows the view.
		canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		getHolder().unlockCanvasAndPost(canvas);
	}
}
