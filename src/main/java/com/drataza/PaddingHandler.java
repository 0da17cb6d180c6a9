package com.drataza;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Copies the padding of the active media-codec child onto the parent view, then updates the
 * subtitle layout. The texture-based child takes precedence.
 */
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
		if(view.mediaCodecTextureView != null) {
			view.setPadding(
					((MediaCodecSurfaceView)(view.mediaCodecTextureView)).getPaddingLeft(),
					((MediaCodecSurfaceView)(view.mediaCodecTextureView)).getPaddingTop(),
					((MediaCodecSurfaceView)(view.mediaCodecTextureView)).getPaddingRight(),
					((MediaCodecSurfaceView)(view.mediaCodecTextureView)).getPaddingBottom()
					);
		}
		else if(view.mediaCodecView != null) {
			view.setPadding(
					view.mediaCodecView.getPaddingLeft(),
					view.mediaCodecView.getPaddingTop(),
					view.mediaCodecView.getPaddingRight(),
					view.mediaCodecView.getPaddingBottom()
					);
		}
		
		view.updateSubtitleLayout();
	}
	
	/*
		Variables.
	*/
	
	final LVSurfaceView view;
}
