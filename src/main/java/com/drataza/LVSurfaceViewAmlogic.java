/*
 * Places a hardware video layer over this view through native calls: the holder callbacks and
 * changeDisplayMode compute a screen rectangle and pass it to _set_virtual_position. Surface
 * creation saves the current black-screen policy, each positioning sets the policy that forbids
 * blackout, and destruction restores the saved policy and the auto screen mode. The rectangle
 * comes from the view's on-screen bounds and the video size widened by the pixel aspect ratio,
 * according to the keep-ratio, full-screen or auto-scale mode.
 */
package com.drataza;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that positions the Amlogic hardware video layer through native calls
 */
public class LVSurfaceViewAmlogic extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Log tag
	 */
	private static String logTag = "LVSurfaceViewAmlogic";

	private boolean ready = true;

	native private void _set_virtual_position(int x, int y, int width, int height);

	native private void _set_screen_mode(int screenMode);

	native private void _set_black_screen_policy(int policy);

	native private int _get_black_screen_policy();

	/**
	 * Constructor
	 */
	public LVSurfaceViewAmlogic(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself so the surface lifecycle drives the native positioning calls.
		getHolder().addCallback(this);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	/**
	 * Policy saved in surfaceCreated and restored in surfaceDestroyed.
	 */
	int blackScreenPolicy = TV_HWC_CAN_BLACKOUT;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		applyVirtualPosition();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The saved policy is read before applyVirtualPosition overrides it.
		blackScreenPolicy = _get_black_screen_policy();
		applyVirtualPosition();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Screen mode goes back to auto and the saved policy is restored when the surface goes
		// away.
		_set_screen_mode(TV_HWC_SCREEN_AUTO);
		_set_black_screen_policy(blackScreenPolicy);
	}

	/**
	 * Screen rectangle of this view, refreshed by updateViewPosition before every positioning
	 * call.
	 */
	private int screenTop = 0;
	private int screenLeft = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int screenMode = TV_HWC_SCREEN_AUTO;

	private float pixelAspectRatio = 1f;
	private int scaledVideoWidth = 0;
	private int videoHeight = 0;

	/**
	 * Places the layer over the whole view and then forbids blackout.
	 */
	private void applyVirtualPosition() {

		updateViewPosition();

		_set_virtual_position(screenLeft, screenTop, viewWidth, viewHeight);

		_set_black_screen_policy(TV_HWC_CAN_NOT_BLACKOUT);
	}

	/**
	 * Adds the drawing rectangle, which includes scroll offsets, to the view's screen location to
	 * get screen coordinates.
	 */
	private void updateViewPosition() {
		Rect bounds = new Rect();
		getDrawingRect(bounds);
		int coords[] = new int[2];
		this.getLocationOnScreen(coords);
		screenLeft = bounds.left + coords[0];
		screenTop = bounds.top + coords[1];
		viewWidth = bounds.width();
		viewHeight = bounds.height();
	}

	/**
	 * Sets the factor by which video width is being scaled
	 */
	protected final void setPixelAspectRatio(float videoPixelAspectRatio) {
		pixelAspectRatio = videoPixelAspectRatio;
	}

	private int appliedScreenMode = TV_HWC_SCREEN_AUTO;

	static final int AMOUTPUT_DISPLAY_KEEPRATIO = 0;
	static final int AMOUTPUT_DISPLAY_FULLSCREEN = 1;
	static final int AMOUTPUT_DISPLAY_AUTOSCALE = 2;

	static final int TV_HWC_CAN_BLACKOUT = 0;
	static final int TV_HWC_CAN_NOT_BLACKOUT = 1;

	static final int TV_HWC_SCREEN_AUTO = 0;
	static final int TV_HWC_SCREEN_CUSTOM = 1;

	/**
	 * Sets the screen mode and positions the video layer for the given display mode and video size.
	 */
	public final void changeDisplayMode(int mode, int width, int height) {
		// A ratio of 0.1 or less leaves the previous screen mode in force; otherwise custom mode
		// is used when the ratio falls outside 0.98 to 1.02.
		if (0.1 < pixelAspectRatio) {
			if (pixelAspectRatio < 0.98 || 1.02 < pixelAspectRatio) {
				// custom positioning when pixels are not square
				appliedScreenMode = TV_HWC_SCREEN_CUSTOM;
			} else {
				appliedScreenMode = TV_HWC_SCREEN_AUTO;
			}
		}
		_set_screen_mode(appliedScreenMode);

		updateViewPosition();
		// With no valid video size only the screen mode and view position are updated.
		if (width <= 0 || height <= 0) {
			return;
		}
		// A negative mode keeps the previously stored one.
		if (mode >= 0) {
			this.screenMode = mode;
		}

		// Clamped to at least 1, so the divisions below never divide by zero.
		scaledVideoWidth = Math.max(1, (int) (width * (0.1 < pixelAspectRatio ? pixelAspectRatio : 1f)));
		videoHeight = height;

		switch (this.screenMode) {
		case AMOUTPUT_DISPLAY_FULLSCREEN:
			_set_virtual_position(screenLeft, screenTop, viewWidth, viewHeight);
			break;
		case AMOUTPUT_DISPLAY_AUTOSCALE:
			// Auto-scale fills the view and crops the overflow; view 1920x1080 with video
			// 1440x1080 gives expectedHeight 1440 and a layer moved up by 180.
			if (viewWidth * videoHeight > scaledVideoWidth * viewHeight) {
				int expectedHeight = viewWidth * videoHeight / scaledVideoWidth;
				int tTop = (expectedHeight - viewHeight) / 2;

				_set_virtual_position(screenLeft, screenTop - tTop, viewWidth, expectedHeight);
			} else {
				int expectedWidth = viewHeight * scaledVideoWidth / videoHeight;
				int tLeft = (expectedWidth - viewWidth) / 2;

				_set_virtual_position(screenLeft - tLeft, screenTop, expectedWidth, viewHeight);
			}
			break;
		case AMOUTPUT_DISPLAY_KEEPRATIO:

			// Keep-ratio fits inside the view; the same example gives width 1440 centered with a
			// left offset of 240.
			if ((viewWidth * videoHeight > scaledVideoWidth * viewHeight)) {
				int vH = viewHeight;
				int vW = viewWidth;
				int Dw = viewHeight * scaledVideoWidth / videoHeight;
				_set_virtual_position(screenLeft + (vW - Dw) / 2, screenTop, Dw, vH);
			} else {
				int vH = viewWidth * videoHeight / scaledVideoWidth;
				_set_virtual_position(screenLeft, screenTop + (viewHeight - vH) / 2, viewWidth, vH);
			}

			break;
		default:
			applyVirtualPosition();
			break;
		}
	}
}
