package com.drataza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.drataza.lvmediaplayer.LVMediaPlayer;

/**
 * Dedicated SurfaceView for MediaCodec output, created inside the LVSurfaceView container.
 */
public class LVSurfaceViewMediaCodec extends SurfaceView {

	/**
	 * Log tag
	 */
	private static String logTag = "LVSurfaceViewMediaCodec";

	/**
	 * Constructor
	 */
	public LVSurfaceViewMediaCodec(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private int mPaddingBottom = 0;
	private int mPaddingTop = 0;
	private int mPaddingLeft = 0;
	private int mPaddingRight = 0;
	private int mVideoWidth = -1;
	private int mVideoHeight = -1;
	private float mVideoPixelAspectRatio = 1.0f;
	private int mLastVideoDisplayMode = 0;

	final protected int getLetterboxBottom() {
		return mPaddingBottom;
	}

	/**
	 * Sets the factor by which video width is being scaled
	 */
	protected final void setPixelAspectRatio(float videoPixelAspectRatio) {
		mVideoPixelAspectRatio = videoPixelAspectRatio;
	}

	/**
	 * Sets the size of the view and reapplies the display mode
	 */
	protected final void setSize(int w, int h) {
		mViewWidth = w;
		mViewHeight = h;
		// Reapplies the last mode with the stored video size; before any video size is known (-1),
		// changeDisplayMode returns early.
		changeDisplayMode(mLastVideoDisplayMode, mVideoWidth, mVideoHeight);
	}

	/**
	 * Applies the display mode by letterboxing the video with view padding.
	 */
	protected final void changeDisplayMode(int videoDisplayMode, int videoWidth, int videoHeight) {

		Logger.logCall(logTag, "changeDisplayMode START mode=" + videoDisplayMode + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", mWidth="
				+ mViewWidth + ", mHeight=" + mViewHeight + ", mVideoPixelAspectRatio =" + mVideoPixelAspectRatio);

		if (videoWidth <= 0 || videoHeight <= 0) {
			return;
		}

		// A negative mode keeps the last mode, so callers can change the size alone.
		if (videoDisplayMode >= 0) {
			mLastVideoDisplayMode = videoDisplayMode;
		}

		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;

		int scaledVideoWidth = (int) (mVideoWidth * mVideoPixelAspectRatio);

		switch (mLastVideoDisplayMode) {

		case LVMediaPlayer.DISPLAY_MODE_FIT:
			// Mode 0 pads to fit. Example: view 1920x1080, video 1440x1080 gives padding
			// (1920-1440)/2 = 240 left and right. Integer products can overflow for very large
			// sizes.
			if (mViewWidth * mVideoHeight > mViewHeight * scaledVideoWidth) {
				// height fully fills which means that padding is on width
				mPaddingBottom = mPaddingTop = 0;
				mPaddingRight = mPaddingLeft = (mViewWidth - (scaledVideoWidth * mViewHeight / mVideoHeight)) / 2;
			} else {
				// width fills which means that bars are on top and bottom
				mPaddingRight = mPaddingLeft = 0;
				mPaddingBottom = mPaddingTop = (mViewHeight - (mViewWidth * mVideoHeight / scaledVideoWidth)) / 2;
			}
			break;
		case LVMediaPlayer.DISPLAY_MODE_CROP:
			// Mode 2 crops to fill, so the padding comes out negative. Example: view 1920x1080,
			// video 1440x1080 fills the width and gives (1080 - 1920*1080/1440)/2 = -180 at top
			// and bottom. The products are computed in double to avoid int overflow.
			if (mViewHeight * scaledVideoWidth > mViewWidth * mVideoHeight) {
				// height fully fills, width is cropped
				mPaddingBottom = mPaddingTop = 0;
				mPaddingRight = mPaddingLeft = (int) (mViewWidth - (double) scaledVideoWidth * mViewHeight / mVideoHeight) / 2;
			} else {
				// width fully fills, height is cropped
				mPaddingBottom = mPaddingTop = (int) (mViewHeight - (double) mViewWidth * mVideoHeight / scaledVideoWidth) / 2;
				mPaddingRight = mPaddingLeft = 0;
			}
			break;
		default:
			// Any other mode stretches the video over the whole view with no padding.
			mPaddingBottom = mPaddingTop = 0;
			mPaddingRight = mPaddingLeft = 0;
		}

		this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

		Logger.log(logTag, "changeDisplayMode END mPaddingTop=" + mPaddingTop + ", mPaddingBottom=" + mPaddingBottom + ", mPaddingLeft=" + mPaddingLeft
				+ ", mPaddingRight=" + mPaddingRight);
	}

	protected final int getLetterboxTop() {
		return mPaddingTop;
	}

	protected final int getLetterboxLeft() {
		return mPaddingLeft;
	}

	protected final int getLetterboxRight() {
		return mPaddingRight;

	}

}
