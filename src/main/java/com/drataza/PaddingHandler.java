/*
 * Handles every message on the given Looper the same way, ignoring its contents. It copies the
 * padding of mMediaCodecTextureSurfaceView, read through a MediaCodecSurfaceView cast, onto the
 * view; if that is null, it copies the padding of mMediaCodecSurfaceView. It then updates the
 * subtitle layout.
 */
package com.drataza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PaddingHandler extends Handler {
	/*
		Constructors.
	*/
	
	PaddingHandler(LVSurfaceView view, Looper looper)
	{
		super(looper);
		
		this.view = view;
	}
	
	/*
		Methodes.
	*/
	
	public final void handleMessage(Message message)
	{
		if(view.mMediaCodecTextureSurfaceView != null) {
			view.setPadding(
					((MediaCodecSurfaceView)(view.mMediaCodecTextureSurfaceView)).getPaddingLeft(),
					((MediaCodecSurfaceView)(view.mMediaCodecTextureSurfaceView)).getPaddingTop(),
					((MediaCodecSurfaceView)(view.mMediaCodecTextureSurfaceView)).getPaddingRight(),
					((MediaCodecSurfaceView)(view.mMediaCodecTextureSurfaceView)).getPaddingBottom()
					);
		}
		else if(view.mMediaCodecSurfaceView != null) {
			view.setPadding(
					view.mMediaCodecSurfaceView.getPaddingLeft(),
					view.mMediaCodecSurfaceView.getPaddingTop(),
					view.mMediaCodecSurfaceView.getPaddingRight(),
					view.mMediaCodecSurfaceView.getPaddingBottom()
					);
		}
		
		// Runs even when neither child view exists and the padding is left as it was.
		view.updateSubtitleLayout();
	}
	
	/*
		Variables.
	*/
	
	final LVSurfaceView view;
}
