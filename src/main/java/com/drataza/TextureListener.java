/*
 * Gives the view a surface texture as soon as one is seen. An available texture is always passed
 * to setSurfaceTextureAndNotify, while size changes and frame updates pass it only while the view
 * still holds none.
 */
package com.drataza;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.TextureView;

final class TextureListener implements TextureView.SurfaceTextureListener {
   final LVSurfaceView   view;
   final Handler         handler;

   TextureListener(LVSurfaceView view, Handler handler) {
      this.view = view;
      this.handler = handler;
   }

   @Override
   public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      view.setSurfaceTextureAndNotify(handler, surface);
   }

   @Override
   public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      // Returning true lets TextureView release the texture itself; this happens only when the
      // view holds no texture. Otherwise false is returned and the texture is left to the view.
      return view.mSurfaceTexture == null;
   }

   @Override
   public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      if (view.mSurfaceTexture == null) {
         view.setSurfaceTextureAndNotify(handler, surface);
      }
   }

   @Override
   public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
      if (view.mSurfaceTexture == null) {
         view.setSurfaceTextureAndNotify(handler, surface);
      }
   }
}
