/*
 * Places decoded video inside a TextureView by setting the view's padding. setSize records the
 * view's dimensions and recomputes with the stored mode and video size. applyDisplayMode stores
 * the mode and video size, widens the video by the pixel aspect ratio, then letterboxes it (FIT),
 * pushes the padding outward (CROP), or clears the padding. A new pixel aspect ratio is used only
 * on the next recomputation, and the padding getters return the last computed values.
 */
package com.drataza;

import android.content.Context;
import android.view.TextureView;

import com.drataza.lvmediaplayer.LVMediaPlayer;

public final class MediaCodecSurfaceView extends TextureView {
   private static String   TAG                = "LVSurfaceViewMediaCodec";

   private int             mWidth             = 0;
   private int             mHeight            = 0;
   private int             mPaddingBottom     = 0;
   private int             mPaddingTop        = 0;
   private int             mPaddingLeft       = 0;
   private int             mPaddingRight      = 0;
   /**
    * Stays -1 until applyDisplayMode receives a positive size, so any setSize call before that
    * computes no padding.
    */
   private int             mVideoWidth        = -1;
   private int             mVideoHeight       = -1;
   /**
    * Multiplies the video width before the fit and crop comparisons, so 1.0 leaves the width
    * unchanged.
    */
   private float           mVideoPixelAspectRatio = 1.0f;
   private int             mDisplayMode       = 0;

   /****************************************************************************
    * Detaches the surface texture from the GL context, if one already exists
    ***************************************************************************/
   public MediaCodecSurfaceView(Context context) {
      super(context);
      if (null != getSurfaceTexture()) {
         getSurfaceTexture().detachFromGLContext();
      }
   }


   /****************************************************************************
    * begin section: accessors
    ***************************************************************************/

   protected final int getVideoPaddingBottom() {
      // Like the other padding getters, returns 0 until the first successful applyDisplayMode.
      return mPaddingBottom;
   }

   protected final void setPixelAspectRatio(float ratio) {
      this.mVideoPixelAspectRatio = ratio;
   }

   protected final void setSize(int width, int height) {
      // The view size is stored even when no video size is known yet; it is used once one arrives.
      this.mWidth = width;
      this.mHeight = height;

      // Passing the stored mode rather than -1 keeps the mode as it is while the new view size is
      // applied.
      applyDisplayMode(mDisplayMode, mVideoWidth, mVideoHeight);
   }

   /**
    * Computes the padding that places the video in the view for the given
    * display mode; a negative mode keeps the current one.
    */
   protected final void applyDisplayMode(int displayMode, int videoWidth, int videoHeight) {
      Logger.logCall(TAG, "changeDisplayMode START mode=" + displayMode + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", mWidth=" + mWidth
            + ", mHeight=" + mHeight + ", mVideoPixelAspectRatio =" + mVideoPixelAspectRatio, new Object[0]);
      // Returns before any field changes, so a zero or negative video size also leaves the
      // requested mode unset.
      if (videoWidth <= 0 || videoHeight <= 0) {
         return;
      }

      if (displayMode >= 0) {
         mDisplayMode = displayMode;
      }

      mVideoWidth = videoWidth;
      mVideoHeight = videoHeight;

      // Example: a width of 720 with a ratio of 1.5 is treated as 1080; the cast truncates any
      // fraction.
      int lvVideoWidth = (int) (mVideoWidth * mVideoPixelAspectRatio);
      switch (mDisplayMode) {
         case LVMediaPlayer.DISPLAY_MODE_FIT:
            // Compares view and video aspect ratios by cross-multiplying, which avoids division.
            // Example: a 1000x1000 view and 1600x900 video gives 900000 against 1600000, so the
            // else branch sets top = (1000 - 900000/1600)/2 = (1000 - 562)/2 = 219.
            if (mWidth * mVideoHeight > mHeight * lvVideoWidth) { /* too wide */
               mPaddingTop = 0;
               mPaddingBottom = 0;
               mPaddingLeft = (mWidth - lvVideoWidth * mHeight / mVideoHeight) / 2;
               mPaddingRight = mPaddingLeft;
            } else {
               mPaddingTop = (mHeight - mWidth * mVideoHeight / lvVideoWidth) / 2;
               mPaddingBottom = mPaddingTop;
               mPaddingLeft = 0;
               mPaddingRight = 0;
            }
            break;
         case LVMediaPlayer.DISPLAY_MODE_CROP:
            // Same example in CROP: 1600000 > 900000, so left = (int)(1000 - 1777.78)/2 = -777/2 =
            // -388. The padding is negative, so the scaled width is larger than the view.
            if (mHeight * lvVideoWidth > mWidth * mVideoHeight) { /* too tall */
               mPaddingTop = 0;
               mPaddingBottom = mPaddingTop;
               mPaddingLeft = (int) (mWidth - (double) lvVideoWidth * mHeight / mVideoHeight) / 2;
               mPaddingRight = mPaddingLeft;
            } else {
               mPaddingTop = (int) (mHeight - (double) mWidth * mVideoHeight / lvVideoWidth) / 2;
               mPaddingBottom = mPaddingTop;
               mPaddingLeft = 0;
               mPaddingRight = mPaddingLeft;
            }
            break;
         default:
            // Any other mode clears all four sides, so the video takes the full view.
            mPaddingTop = 0;
            mPaddingBottom = 0;
            mPaddingLeft = 0;
            mPaddingRight = 0;
            break;
      }

      // Set the calculated padding.
      setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

      Logger.log(TAG, "changeDisplayMode END mPaddingTop=" + mPaddingTop + ", mPaddingBottom=" + mPaddingBottom + ", mPaddingLeft=" + mPaddingLeft
            + ", mPaddingRight=" + mPaddingRight);
   }

   protected final int getVideoPaddingTop() {
      return mPaddingTop;
   }

   protected final int getVideoPaddingLeft() {
      return mPaddingLeft;
   }

   protected final int getVideoPaddingRight() {
      return mPaddingRight;
   }
   /****************************************************************************
    * end section: accessors
    ***************************************************************************/
}
