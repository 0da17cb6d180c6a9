/*
 * Hands GLSurfaceView's callbacks straight to the native core: resize and per-frame drawing go
 * through private native methods on the GL thread. configure() must run before drawing starts. The
 * remaining native methods are package-visible so that the owning view can call them directly,
 * using this object as its wait monitor.
 */
package com.drataza;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer of the player's video frames. The drawing is done by the native core; the view also
 * uses this object as the monitor on which it waits for the native finish.
 */
class LVRenderer implements GLSurfaceView.Renderer {

	LVRenderer() {
	}

	/** Binds the renderer to the native core before the GL thread draws. */
	void configure() {
		nativeConfigure();
	}

	/**
	 * Nothing to set up here. The size reaches the native core through onSurfaceChanged, which
	 * GLSurfaceView calls after creation and again on every resize.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	private native void nativeConfigure();
	private native void nativeResize(int width, int height);
	private native void nativeRender();
	native void nativeInit();
	native void nativeWaitFramesAreRendered();
	native void nativeFlushBuffers();
	native void nativeFinish();
}
