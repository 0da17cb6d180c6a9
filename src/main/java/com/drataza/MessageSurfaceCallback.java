/*
 * Relays surface creation to a Handler as message 12002 carrying the view, and asks the view to
 * update its surface size on destruction; size changes are ignored.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

final class MessageSurfaceCallback implements SurfaceHolder.Callback {
	/*
		Methodes.
	*/
	
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	public final void surfaceCreated(SurfaceHolder holder)
	{
		Message msg = handler.obtainMessage(12002, view);
		
		// dispatchMessage runs the handler's code at once on this thread instead of queueing it.
		handler.dispatchMessage(msg);
	}
	
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		view.updateSurfaceSize();
	}
	
	/*
		Constructors.
	*/
	
	MessageSurfaceCallback(LVSurfaceView view, Handler handler)
	{
		super();
		
		this.view = view;
		this.handler = handler;
	}
	
	/*
		Variables.
	*/
	
	final Handler handler;
	final LVSurfaceView view;
}
