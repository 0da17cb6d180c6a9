/*
 * A surface callback that ignores every event and only keeps a reference to the view it was built
 * for.
 */
package com.drataza;

import android.view.SurfaceHolder;

final class NoopSurfaceCallback implements SurfaceHolder.Callback {
	/*
		Methodes.
	*/
	
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	public final void surfaceCreated(SurfaceHolder holder)
	{
	}
	
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
	}
	
	/*
		Constructors.
	*/
	
	NoopSurfaceCallback(LVSurfaceView view)
	{
		super();
		
		this.view = view;
	}
	
	/*
		Variables.
	*/
	
	final LVSurfaceView view;
}
