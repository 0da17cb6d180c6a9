/*
 * Hosts the player's video output surfaces in one RelativeLayout and keeps subtitle and overlay
 * views above them. Both constructors build the subtitle views first and then a hidden placeholder
 * SurfaceView and a full-size fallback SurfaceView. Later the player calls createSurfacePlayer,
 * createTextureSurface or rebuildGLRendering to add an Amlogic layer, a TextureView, a MediaCodec
 * SurfaceView or a GL view, and reconfigureSurfaceLayouts shows one of them, falling back to GL.
 * Video size, display mode and view size changes all lead into updateSubtitleLayout, which derives
 * letterbox margins and font size. The secure setting is stored and applied again to each surface
 * created later.
 */
package com.drataza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.subtitle.DebugLog;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class LVSurfaceView extends RelativeLayout {

	/**
	 * Incremented per instance to give each mID a distinct suffix, which toString reports.
	 */
	private static int gNextID = 0;
	private String mID = "LVSurfaceView";
	private LVSurfaceViewAmlogic mAmlogicSurfaceView = null;
	/**
	 * Held as a View and cast to MediaCodecSurfaceView where its sizing calls are needed; null
	 * until createTextureSurface runs and again after disableSurface.
	 */
	View mMediaCodecTextureSurfaceView = null;
	private LVSurfaceViewOpenGL mGLSurfaceView = null;
	LVSurfaceViewMediaCodec mMediaCodecSurfaceView = null;
	private SurfaceView mDummySurfaceView = null;
	private Context mContext = null;
	private AttributeSet mAttrs = null;
	private boolean mSurfaceCreated = false;
	private Bitmap mBitmap = null;
	private ImageView mImageView = null;
	private TextView mVersionTextView = null;
	/**
	 * The SurfaceTexture last passed to setSurfaceTextureAndNotify, typed Object and cast back
	 * there; it is released when a different one replaces it.
	 */
	Object mSurfaceTexture = null;

	/**
	 * Screen width and height stay -1 until init calls updateDimension.
	 */
	private int mScreenW = -1;
	private int mScreenH = -1;
	private int mScreenDpi = 1;
	private float mScreenDensity = 1f;
	private int mDisplayMode;
	private int mVideoHeight;
	private int mVideoWidth;
	private float mVideoPixelAspectRatio = 1f;
	private boolean mUIOnTop; // will the UI be on top of this surface?

	/**
	 * Reads the default display's metrics into the screen fields, then recomputes the subtitle
	 * layout; runs from init and on every configuration change.
	 */
	private void updateDimension() {
		DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		mScreenW = metrics.widthPixels;
		mScreenH = metrics.heightPixels;
		mScreenDpi = metrics.densityDpi;
		mScreenDensity = metrics.density;
		// Needs mSubtitleView and mSubtitleTextView to exist, because updateSubtitleLayout and
		// setUIOnTop dereference them.
		updateSubtitleLayout();
	}

	public LVSurfaceView(Context context) {
		super(context);
		// Must come before init, since init reaches updateSubtitleLayout through updateDimension
		// and needs the subtitle views created here.
		setupSubtitleRendering(context);
		init(context, null);
	}

	public LVSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupSubtitleRendering(context);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mID = "LVSurfaceView#" + gNextID++;
		mContext = context;
		mAttrs = attrs;
		updateDimension();

		// Native libraries are loaded before any view that declares native methods can be created
		// by this container.
		LVLibraryLoader.loadLibraries();

		// Only stores the default; it reaches the surfaces when createSurfacePlayer,
		// createTextureSurface or rebuildGLRendering call setSecure(secure).
		if (Build.VERSION.SDK_INT < 19) {
			secure = false;
		} else {
			secure = true;
		}

		// create the hidden primary surface
		if (!mSurfaceCreated) {
			// This placeholder's holder is what getHolder returns, not any video surface's.
			mDummySurfaceView = new SurfaceView(mContext, mAttrs);
			setHiddenLayout(mDummySurfaceView);
			mDummySurfaceView.getHolder().addCallback(new NoopSurfaceCallback(this));

			// Index 0 puts the view beneath the subtitle views added earlier by
			// setupSubtitleRendering, so they draw on top; every surface below is added the same
			// way.
			addView(mDummySurfaceView, 0);
			mSurfaceCreated = true;
			try {
				// When the context is not an Activity the cast throws, the exception is swallowed
				// and the hardware acceleration flag is not set.
				final Activity activity = (Activity) mContext;

				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			} catch (final ClassCastException e) {
			}
		}

		// add dummy full screen video surface
		if (mVideoSurface == null) {
			LayoutParams layoutParams = (LayoutParams) generateDefaultLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			// Stays visible until reconfigureSurfaceLayouts makes it invisible; hidePlayerLayouts
			// shows it again.
			mVideoSurface = new SurfaceView(mContext, mAttrs);
			mVideoSurface.setLayoutParams(layoutParams);
			addView(mVideoSurface, 0);
		}
	}

	/**
	 * Shrinks a view to 2x1 pixels and, on API 11 and up where setAlpha exists, makes it fully
	 * transparent, while leaving it in the hierarchy.
	 */
	private void setHiddenLayout(View v) {
		// tiny, fully transparent view
		LayoutParams myLayoutParams = (LayoutParams) generateDefaultLayoutParams();
		myLayoutParams.width = 2;
		myLayoutParams.height = 1;
		v.setLayoutParams(myLayoutParams);
		if (Build.VERSION.SDK_INT > 10) {
			v.setAlpha(0);
		}
	}

	/**
	 * With true, hides the MediaCodec outputs and shows and resumes the GL view; with false, only
	 * hides and pauses the GL view, leaving other surfaces as they are.
	 */
	private void switchPlayerSurface(boolean bGL) {

		if (true == bGL) {
			// hide TextureView based on MediaCodec output
			if (mMediaCodecTextureSurfaceView != null) {
				mMediaCodecTextureSurfaceView.setVisibility(INVISIBLE);
			}

			if (mMediaCodecSurfaceView != null) {
				// hide MediaCodec Surface over the video window
				setHiddenLayout(mMediaCodecSurfaceView);
			}

			// display GLSurfaceView
			if (mGLSurfaceView != null) {
				setVisibleLayout(mGLSurfaceView);
				mGLSurfaceView.onResume();
			}
		} else {
			// stop rendering to GL surface
			if (mGLSurfaceView != null) {
				setHiddenLayout(mGLSurfaceView);
				mGLSurfaceView.onPause();
			}
		}
	}

	/**
	 * Bound to the main looper, so the empty messages posted by updateSurfaceSize and
	 * changeDisplayMode are handled on the UI thread.
	 */
	protected Handler mainHandler = new PaddingHandler(this, Looper.getMainLooper());

	/**
	 * Sizes the active MediaCodec output to the view clamped by the screen; for example a
	 * 2000x1200 view on a 1920x1080 screen gets 1920x1080.
	 */
	void updateSurfaceSize() {
		if (mMediaCodecTextureSurfaceView != null) {
			((MediaCodecSurfaceView) mMediaCodecTextureSurfaceView).setPixelAspectRatio(mVideoPixelAspectRatio);
			((MediaCodecSurfaceView) mMediaCodecTextureSurfaceView).setSize(Math.min(mScreenW, getWidth()), Math.min(mScreenH, getHeight()));
		} else if (mMediaCodecSurfaceView != null) {
			mMediaCodecSurfaceView.setPixelAspectRatio(mVideoPixelAspectRatio);
			mMediaCodecSurfaceView.setSize(Math.min(mScreenW, getWidth()), Math.min(mScreenH, getHeight()));
		}
		// display received padding
		mainHandler.removeMessages(0);
		mainHandler.sendMessage(Message.obtain(null, null));
	}

	/**
	 * Creates the surface for the given surface type, plus the GL surface.
	 */
	void createSurfacePlayer(int surfaceType, Handler handler) {

		// full size layout for the new surfaces
		LayoutParams fullScreenLayoutParams = (LayoutParams) generateDefaultLayoutParams();

		fullScreenLayoutParams.width = LayoutParams.MATCH_PARENT;
		fullScreenLayoutParams.height = LayoutParams.MATCH_PARENT;

		// 6: Amlogic video layer, 1: texture view, 7: MediaCodec surface view
		if ((LVLibraryLoader.isAmlogicPlatform()) && (6 == surfaceType)) {
			// Type 6 only acts on an Amlogic platform; elsewhere no video surface is made for it
			// and only the GL view below is created.
			if (mAmlogicSurfaceView == null) {
				mAmlogicSurfaceView = new LVSurfaceViewAmlogic(mContext, mAttrs);
				mAmlogicSurfaceView.setLayoutParams(fullScreenLayoutParams);
				addView(mAmlogicSurfaceView, 0);
			}
		} else if (1 == surfaceType) {
			// Each branch creates its surface only when missing, so repeated calls with the same
			// type add nothing new.
			if (null == mMediaCodecTextureSurfaceView) {
				createTextureSurface(handler, null);
			}
		} else if (7 == surfaceType) {
			// create MediaCodec dedicated surface view if needed
			if (null == mMediaCodecSurfaceView) {
				mMediaCodecSurfaceView = new LVSurfaceViewMediaCodec(mContext, mAttrs);
				// Starts hidden; reconfigureSurfaceLayouts with type 7 later gives it full size.
				setHiddenLayout(mMediaCodecSurfaceView);
				mMediaCodecSurfaceView.getHolder().addCallback(new MessageSurfaceCallback(this, handler));
				mMediaCodecSurfaceView.setPixelAspectRatio(mVideoPixelAspectRatio);
				mMediaCodecSurfaceView.setSize(Math.min(mScreenW, getWidth()), Math.min(mScreenH, getHeight()));
				addView(mMediaCodecSurfaceView, 0);
			}
		}

		// create dummy GLSurfaceView
		if (null == mGLSurfaceView) {
			// The GL view is created for every type, so switchPlayerSurface(true) always has a
			// view to show after this call.
			mGLSurfaceView = new LVSurfaceViewOpenGL(mContext, mAttrs);
			mGLSurfaceView.setLayoutParams(fullScreenLayoutParams);
			addView(mGLSurfaceView, 0);
		}

		// apply the current secure setting to the new surfaces
		setSecure(secure);
	}

	public SurfaceHolder getHolder() {
		// Null only if the placeholder was never built, which init always does.
		return null != mDummySurfaceView ? mDummySurfaceView.getHolder() : null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateSurfaceSize();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Screen dimensions are refreshed first because updateSurfaceSize clamps against them.
		updateDimension();
		updateSurfaceSize();
	}

	public LVSurfaceViewOpenGL getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public LVSurfaceViewMediaCodec getMediaCodecSurfaceView() {
		return mMediaCodecSurfaceView;
	}

	public View getMediaCodecTextureView() {

		return mMediaCodecTextureSurfaceView;
	}

	public boolean isAmlogicSurfaceViewSelected() {
		// Becomes true once the Amlogic view is created and is never reset in this class.
		return null != mAmlogicSurfaceView;
	}

	final void setSurfaceTextureAndNotify(Handler handler, Object surfaceTexture) {
		// manage the SurfaceTexture lifecycle
		SurfaceTexture oldSurfaceTexture = (SurfaceTexture) mSurfaceTexture;
		// The dispatchMessage that follows runs the handler's handling at once on the calling
		// thread instead of queuing the message.
		mSurfaceTexture = surfaceTexture;
		if (surfaceTexture != oldSurfaceTexture && oldSurfaceTexture != null) {
			oldSurfaceTexture.release();
		}
		// dispatch message to use the new surface
		handler.dispatchMessage(handler.obtainMessage(12001, null));
	}

	void createTextureSurface(Handler handler, Object surfaceTexture) {
		if (mMediaCodecTextureSurfaceView != null) {
			// Any previous TextureView is removed before a new one takes its place.
			this.removeView(mMediaCodecTextureSurfaceView);
		}

		MediaCodecSurfaceView textureSurface = new MediaCodecSurfaceView(mContext);
		if (surfaceTexture != null) {
			textureSurface.setSurfaceTexture((SurfaceTexture) surfaceTexture);
		}
		textureSurface.setSurfaceTextureListener(new TextureListener(this, handler));
		// Notifies at once only if the texture is already available and none is stored yet;
		// otherwise nothing is dispatched from here.
		if (textureSurface.isAvailable() && mSurfaceTexture == null) {
			setSurfaceTextureAndNotify(handler, textureSurface.getSurfaceTexture());
		}

		LayoutParams fullScreenLayoutParams = (LayoutParams) generateDefaultLayoutParams();
		fullScreenLayoutParams.width = LayoutParams.MATCH_PARENT;
		fullScreenLayoutParams.height = LayoutParams.MATCH_PARENT;

		textureSurface.setLayoutParams(fullScreenLayoutParams);
		// scale just above 1, visually the same as no scaling
		textureSurface.setScaleX(1.00001f);

		this.addView(textureSurface, 0);
		mMediaCodecTextureSurfaceView = textureSurface;
		// A new TextureView also triggers the window-level secure flag path inside setSecure.
		setSecure(secure);

		updateSurfaceSize();
	}

	void disableSurface() {
		// Removes the TextureView and then hides and pauses the GL view; the MediaCodec
		// SurfaceView and Amlogic view are left as they are.
		if (mMediaCodecTextureSurfaceView != null) {
			this.removeView(mMediaCodecTextureSurfaceView);
			mMediaCodecTextureSurfaceView = null;
		}
		switchPlayerSurface(false);
	}

	/**
	 * Display the video in the appropriate mode
	 */
	public void changeDisplayMode(int displayMode, int width, int height) {
		// Mode and size are stored for updateSubtitleLayout even when no output surface exists.
		mDisplayMode = displayMode;
		mVideoHeight = height;
		mVideoWidth = width;
		// Only one surface receives the mode, in order of precedence: Amlogic, then TextureView,
		// then MediaCodec SurfaceView.
		if (mAmlogicSurfaceView != null) {
			mAmlogicSurfaceView.setPixelAspectRatio(mVideoPixelAspectRatio);
			mAmlogicSurfaceView.changeDisplayMode(displayMode, width, height);
		} else if (mMediaCodecTextureSurfaceView != null) {
			((MediaCodecSurfaceView) mMediaCodecTextureSurfaceView).setPixelAspectRatio(mVideoPixelAspectRatio);
			((MediaCodecSurfaceView) mMediaCodecTextureSurfaceView).applyDisplayMode(displayMode, width, height);
			// display received padding
			mainHandler.sendMessage(Message.obtain(null, null));
		} else if (mMediaCodecSurfaceView != null) {
			mMediaCodecSurfaceView.setPixelAspectRatio(mVideoPixelAspectRatio);
			mMediaCodecSurfaceView.changeDisplayMode(displayMode, width, height);
			// display received padding
			mainHandler.sendMessage(Message.obtain(null, null));
		}

		updateSubtitleLayout();
	}

	/**
	 * Reverses setHiddenLayout: full-size layout and, on API 11 and up, full opacity.
	 */
	private void setVisibleLayout(View v) {
		// show already initialized surface at full size
		LayoutParams myLayoutParams = (LayoutParams) generateDefaultLayoutParams();
		myLayoutParams.width = LayoutParams.MATCH_PARENT;
		myLayoutParams.height = LayoutParams.MATCH_PARENT;
		v.setLayoutParams(myLayoutParams);
		if (Build.VERSION.SDK_INT > 10) {
			v.setAlpha(1);
		}
	}

	/**
	 * Recomputes subtitle padding, margins and font size from the letterbox area
	 */
	final void updateSubtitleLayout() {
		// Margins are applied here only when neither MediaCodec output exists; otherwise the
		// subtitle layout itself is left untouched.
		final boolean setLayout = (mMediaCodecTextureSurfaceView == null) && (mMediaCodecSurfaceView == null);

		int letterBoxLeft = 0;
		mLetterBoxTop = 0;

		int subtitleFontSize = 0;
		final int H = this.getHeight();
		final int W = this.getWidth();
		// Height over width, compared below with the video ratio to pick top or side bars.
		final float screenRatio = ((float) H) / ((float) W);

		if (mVideoHeight != 0 && mVideoWidth != 0) {
			int iWebviewH = -1, iWebviewW = -1;
			// Height over width after widening the video by its pixel aspect ratio, so anamorphic
			// video is judged by its displayed shape.
			final float videoRatio = ((float) mVideoHeight) / ((float) mVideoWidth) / mVideoPixelAspectRatio;

			// fill the view patch by scaling appropriately in case of width or
			// height alignment
			final float scaleH = ((float) H) / ((float) mVideoHeight);
			final float scaleW = ((float) W) / (mVideoWidth * mVideoPixelAspectRatio);
			// Example: view 1920x1080, video 1440x1080, ratio 1 give scaleH 1.0 and scaleW 1.333,
			// so the fitted area is 1440x1080; videoRatio 0.75 is not below screenRatio 0.5625, so
			// letterBoxLeft becomes (1920 - 1440) / 2 = 240.
			if (scaleH < scaleW) {
				// height cropped
				iWebviewW = (int) (scaleH * ((float) mVideoWidth) * mVideoPixelAspectRatio);
				iWebviewH = (int) (scaleH * ((float) mVideoHeight));
			} else {
				// width cropped
				iWebviewW = (int) (scaleW * ((float) mVideoWidth) * mVideoPixelAspectRatio);
				iWebviewH = (int) (scaleW * ((float) mVideoHeight));
			}

			// letterbox only in display mode 0
			if (mDisplayMode == 0) {
				if (videoRatio < screenRatio) {
					// The halving is integer division before Math.round, so an odd difference
					// loses its half pixel.
					mLetterBoxTop = Math.round((H - iWebviewH) / 2);
				} else {
					letterBoxLeft = Math.round((W - iWebviewW) / 2);
				}
			} else {
				mLetterBoxTop = 0;
				letterBoxLeft = 0;
			}

			if (setLayout) {
				mSubtitleTextView.setPadding(letterBoxLeft, mLetterBoxTop, letterBoxLeft, mLetterBoxTop);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(letterBoxLeft, mLetterBoxTop, letterBoxLeft, mLetterBoxTop);
				mSubtitleView.setLayoutParams(layoutParams);
				requestLayout();
			}

			// Font size follows the fitted video height in every display mode, not only mode 0.
			subtitleFontSize = iWebviewH;
		}

		// font size is 85% of one fifteenth of the video height
		final float fontsize = (float) ((float) subtitleFontSize / 15.0 * 0.85);
		// For the 1080-pixel fitted height above: 1080 / 15 * 0.85 = 61.2, truncated to 61 px;
		// with no video size it is 0.
		mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontsize);

		// reapply UI-on-top state for the new letterbox
		setUIOnTop(mUIOnTop);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mAttached feeds isSurfaceValid.
		mAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {

		mAttached = false;
		super.onDetachedFromWindow();
	}

	public boolean isSurfaceValid() {
		if (mGLSurfaceView != null) {
			// Requires both attachment and the GL view's own validity once a GL view exists.
			return mGLSurfaceView.stillValid() && mAttached;
		} else {
			return mAttached;
		}

	}

	@Override
	public String toString() {
		return mID + " - super=" + super.toString();
	}

	private SubtitleWebView mSubtitleView = null;
	private boolean mAttached;
	private boolean secure = true;
	private TextView mSubtitleTextView = null;
	/**
	 * Raw map from text track id to subtitle type, filled on subtitle begin and read on end to
	 * know which view to clear.
	 */
	private HashMap mSubtitleTypes = null;

	/**
	 * Cleanup
	 */
	public final void clearAllSubtitles() {
		// Clears both views and the track map; requires setupSubtitleRendering to have run.
		mSubtitleView.clearSubtitles();
		mSubtitleTextView.setVisibility(View.GONE);
		mSubtitleView.setVisibility(View.GONE);
		mSubtitleTypes.clear();
	}

	/**
	 * Initializes the hidden subtitle views over the LVSurfaceView
	 */
	public void setupSubtitleRendering(Context context) {
		// Display mode and pixel aspect ratio are reset so the first updateSubtitleLayout from
		// init uses mode 0 and square pixels.
		mDisplayMode = 0;
		mVideoPixelAspectRatio = 1f;
		mSubtitleTypes = new HashMap(0);

		RelativeLayout.LayoutParams fullScreenLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fullScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		fullScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		fullScreenLayoutParams.width = LayoutParams.MATCH_PARENT;
		fullScreenLayoutParams.height = LayoutParams.MATCH_PARENT;

		if (mSubtitleView == null) {
			mSubtitleView = new SubtitleWebView(context);
			// Added before any surface, so the index-0 surfaces added later stay below it.
			this.addView(mSubtitleView, fullScreenLayoutParams);
			mSubtitleView.setClickable(false);
			mSubtitleView.setFocusable(false);
			mSubtitleView.setEnabled(false);
			mSubtitleView.setBackgroundColor(Color.TRANSPARENT);
			mSubtitleView.clearFocus();
			// hide until subtitle is received
			mSubtitleView.setVisibility(GONE);
		}

		if (mSubtitleTextView == null) {
			mSubtitleTextView = new TextView(context);
			mSubtitleTextView.setVisibility(GONE);
			this.addView(mSubtitleTextView);
		}
	}

	/**
	 * Resumes the player surfaces
	 */
	public void onResume() {
		// LVSurfaceViewAmlogic and LVSurfaceViewMediaCodec declare onResume and onPause as empty
		// static methods, so those calls do nothing.
		if (mAmlogicSurfaceView != null) {
			mAmlogicSurfaceView.onResume();
		}
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}
		if (mMediaCodecSurfaceView != null) {
			mMediaCodecSurfaceView.onResume();
		}
	}

	/**
	 * Pauses the player surfaces
	 */
	public void onPause() {
		if (mAmlogicSurfaceView != null) {
			mAmlogicSurfaceView.onPause();
		}
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
		}
		if (mMediaCodecSurfaceView != null) {
			mMediaCodecSurfaceView.onPause();
		}
	}

	public void onDestroy() {

	}

	public void onCreate() {

	}

	private SurfaceView mVideoSurface = null;

	/**
	 * Shows the fallback surface and hides the GL and MediaCodec outputs; the TextureView and
	 * Amlogic view are not touched.
	 */
	void hidePlayerLayouts() {
		if (null != mVideoSurface) {
			mVideoSurface.setVisibility(View.VISIBLE);
			// hide GL Surface
			if (mGLSurfaceView != null) {
				setHiddenLayout(mGLSurfaceView);
				mGLSurfaceView.onPause();
			}
			// hide MediaCodec Surface over the video window
			if (mMediaCodecSurfaceView != null) {
				setHiddenLayout(mMediaCodecSurfaceView);
			}
		}
	}

	public final void processSubtitleEvent(final int iEventId, final int textTrackID, final LVSubtitle subtitle) {
		// 2100: subtitle added, 2200: subtitle removed; type 2 is shown as plain text
		if (LVMediaPlayer.MEDIA_INFO_SUBTITLE_BEGIN == iEventId) {
			if (null != subtitle) {

				// The type is remembered so the matching end event knows which view to clear.
				mSubtitleTypes.put(textTrackID, subtitle.getType());

				// Type 2 goes to the plain TextView; every other type is converted and added to
				// the web view under its track id.
				if (subtitle.getType() == 2) {
					DebugLog.applyStyledText(subtitle, mSubtitleTextView);
					mSubtitleTextView.setVisibility(View.VISIBLE);
					mSubtitleView.setVisibility(View.GONE);
				} else {
					final DebugLog.SubtitleCue cue = DebugLog.convertToHtml(subtitle);
					mSubtitleView.addSubtitle(textTrackID, cue);
					mSubtitleTextView.setVisibility(View.GONE);
					mSubtitleView.setVisibility(View.VISIBLE);
				}
			} else {
				mSubtitleTextView.setVisibility(View.GONE);
				mSubtitleView.setVisibility(View.GONE);
			}
		} else if (LVMediaPlayer.MEDIA_INFO_SUBTITLE_END == iEventId) {
			// A track with no recorded type clears nothing but is still removed from the map
			// below.
			final Integer value = (Integer) mSubtitleTypes.get(textTrackID);
			if (value != null) {
				if (2 == value.intValue()) {
					mSubtitleTextView.setVisibility(View.GONE);
				} else {
					mSubtitleView.removeSubtitle(textTrackID);
				}
			}
			mSubtitleTypes.remove(Integer.valueOf(textTrackID));

		}
	}

	private int mLetterBoxTop = 0;

	/**
	 * A null handler leaves the current GL view in place.
	 */
	final void rebuildGLRendering(Handler handler) {
		if (handler == null) {
			return;
		}

		if (mGLSurfaceView != null) {
			this.removeView(mGLSurfaceView);
		}
		mGLSurfaceView = null;
		mGLSurfaceView = new LVSurfaceViewOpenGL(mContext, mAttrs);
		mGLSurfaceView.getHolder().addCallback(new SurfaceHolderCallback(this, handler));
		// Secure state is applied before the view is added to the hierarchy.
		setSecure(secure);
		addView(mGLSurfaceView, 0);
	}

	/**
	 * Shows the fingerprint bitmap over the video, positioned in percent of the view size
	 */
	void setFingerprintBitmap(ByteBuffer newImage, int width, int height, int topPercent, int leftPercent) {
		// remove old view layout
		if (null != mImageView) {
			this.removeView(mImageView);
			mImageView = null;
		}

		if (null != newImage) {
			// The layout size is scaled by density; for example 100x50 at density 2 becomes
			// 200x100 pixels, while the bitmap keeps 100x50.
			final int pxWidth = Math.round(mScreenDensity * width);
			final int pxHeight = Math.round(mScreenDensity * height);
			mImageView = new ImageView(mContext);
			mImageView.setImageBitmap(null);
			final RelativeLayout.LayoutParams fingerprintParams = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
			fingerprintParams.width = pxWidth;
			fingerprintParams.height = pxHeight;
			// Margins are percentages of the current view size; with height 1080 and topPercent 10
			// the top margin is 108.
			fingerprintParams.topMargin = getHeight() * topPercent / 100;
			fingerprintParams.leftMargin = getWidth() * leftPercent / 100;
			this.addView(mImageView, fingerprintParams);

			// replace image object
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmap.copyPixelsFromBuffer(newImage);
			mImageView.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Shows the given player information text, or removes it when null
	 */
	void showPlayerInfoMethod(String version) {
		// Null version removes an existing label, a first non-null version creates one, and any
		// later non-null version only replaces its text.
		if (null != mVersionTextView && null == version) {
			this.removeView(mVersionTextView);
			mVersionTextView = null;
		} else if (null == mVersionTextView && null != version) {
			final int pxWidth = 85 * getWidth() / 100;
			final int pxHeight = 20 * getHeight() / 100;

			// The percentage size is multiplied by density again; for a 1000-pixel width at
			// density 2, 850 becomes 1700.
			int pxScaledWidth = Math.round(pxWidth * mScreenDensity);
			int pxScaledHeight = Math.round(mScreenDensity * pxHeight);

			mVersionTextView = new TextView(mContext);
			final RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
			myLayoutParams.width = pxScaledWidth;
			myLayoutParams.height = pxScaledHeight;
			myLayoutParams.topMargin = getHeight() * 2 / 100;
			myLayoutParams.leftMargin = getWidth() * 2 / 100;

			mVersionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mVersionTextView.setTextColor(Color.WHITE);

			mVersionTextView.setShadowLayer(1f, 0, 0, 0xFF000000);
			this.addView(mVersionTextView, myLayoutParams);
		}
		if (null != version) {
			mVersionTextView.setText(version);
		}
	}

	void reconfigureSurfaceLayouts(final int iSP_surfaceType) {
		// Any exception thrown while switching layouts is caught and ignored.
		try {
			boolean bGL_rendering = false;
			// 1: texture view, 7: MediaCodec surface view, 6: Amlogic video layer
			if (1 == iSP_surfaceType) {
				if (mMediaCodecTextureSurfaceView != null) {
					mMediaCodecTextureSurfaceView.setVisibility(View.VISIBLE);
				} else {
					bGL_rendering = true;
				}
			} else if (7 == iSP_surfaceType) {
				if (mMediaCodecSurfaceView != null) {
					setVisibleLayout(mMediaCodecSurfaceView);
				} else {
					bGL_rendering = true;
				}
			} else if (6 == iSP_surfaceType) {
				if (mAmlogicSurfaceView != null) {
					mAmlogicSurfaceView.setVisibility(View.VISIBLE);
				} else {
					bGL_rendering = true;
				}
			} else {
				bGL_rendering = true;
			}
			if (null != mVideoSurface) {
				// The fallback surface from init is hidden whichever output was chosen.
				mVideoSurface.setVisibility(View.INVISIBLE);
			}

			switchPlayerSurface(bGL_rendering);
		} catch (Exception e) {
		}
	}

	void setVideoPixelAspectRatio(float mVideoPixelAspectRatio) {
		this.mVideoPixelAspectRatio = mVideoPixelAspectRatio;
		// Subtitle margins depend on this ratio, so they are recomputed at once.
		updateSubtitleLayout();
	}

	@Override
	public void setBackground(Drawable d) {
		// Forwards the drawable to each existing surface and does not call super, so the
		// container's own background stays unchanged.
		if (null != mAmlogicSurfaceView) {
			mAmlogicSurfaceView.setBackground(d);
		}
		if (null != mMediaCodecSurfaceView) {
			mMediaCodecSurfaceView.setBackgroundDrawable(d);
		}
		if (null != mGLSurfaceView) {
			mGLSurfaceView.setBackgroundDrawable(d);
		}
	}

	/**
	 * Sets the size of the video stream
	 */
	public final void setVideoSize(int w, int h) {
		// Recomputes subtitle letterbox and font size without touching any video surface.
		mVideoHeight = h;
		mVideoWidth = w;
		updateSubtitleLayout();
	}

	/**
	 * Sets whether the UI is displayed on top of the subtitle view
	 */
	public void setUIOnTop(boolean onTop) {
		mUIOnTop = onTop;
		// The web view is told the UI is on top only when the top letterbox is under 50 pixels,
		// with mLetterBoxTop from the last updateSubtitleLayout.
		if (onTop && (this.mLetterBoxTop < 50)) {
			mSubtitleView.setUiOnTop(true);
		} else {
			mSubtitleView.setUiOnTop(false);
		}
	}

	/**
	 * Sets custom CSS styling for the subtitles
	 */
	public void setSubtitleCustomCSSStyling(String customCSSStyling) {
		mSubtitleView.setCustomStyle(customCSSStyling);
	}

	/**
	 * Per-surface secure mode is used on API 17 and up unless the release string is exactly "4.2".
	 */
	public void setSecure(boolean secureModeEnabled) {
		boolean surfaceSecureWasSet = false;
		// use the new API for secure surfaces if possible
		if (Build.VERSION.SDK_INT >= 17 && !Build.VERSION.RELEASE.equals("4.2")) {
			if (mAmlogicSurfaceView != null) {
				mAmlogicSurfaceView.setSecure(secureModeEnabled);
				surfaceSecureWasSet = true;
			}
			if (mGLSurfaceView != null) {
				mGLSurfaceView.setSecure(secureModeEnabled);
				surfaceSecureWasSet = true;
			}
			if (mMediaCodecSurfaceView != null) {
				mMediaCodecSurfaceView.setSecure(secureModeEnabled);
				surfaceSecureWasSet = true;
			}
		}

		// use the window flag when no surface was secured or a TextureView is in use
		if (!surfaceSecureWasSet || mMediaCodecTextureSurfaceView != null) {
			// Reached when no surface took the setting or a TextureView exists; a non-Activity
			// context is ignored through the caught ClassCastException.
			try {
				final Activity activity = (Activity) mContext;
				if (secureModeEnabled == true) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			} catch (final ClassCastException e) {
			}
		}
		// Stored so surfaces created later get the same setting.
		secure = secureModeEnabled;
	}

}
