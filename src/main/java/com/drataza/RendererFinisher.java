/*
 * Runnable that calls nativeFinish on the view's renderer, then wakes one thread waiting on that
 * renderer's monitor; it does nothing when the renderer is null.
 */
package com.drataza;

final class RendererFinisher implements Runnable {
   final LVSurfaceViewOpenGL   view;

   RendererFinisher(LVSurfaceViewOpenGL view) {
      this.view = view;
   }

   @Override
   public final void run() {
      if (view.mRenderer != null) {
         view.mRenderer.nativeFinish();

         synchronized (view.mRenderer) {
            view.mRenderer.notify();
         }
      }
   }
}
