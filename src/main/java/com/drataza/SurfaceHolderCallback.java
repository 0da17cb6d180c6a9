/*
 * Reports surface creation to a handler with a message of code 12000 that carries the view;
 * surface changes and destruction are ignored.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

final class SurfaceHolderCallback implements SurfaceHolder.Callback {
   final LVSurfaceView   view;
   final Handler         handler;

   SurfaceHolderCallback(LVSurfaceView view, Handler handler) {
      this.view = view;
      this.handler = handler;
   }

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder) {
      // notify the handler that the surface of the view has been created
      Message message = handler.obtainMessage(12000, view);
      // dispatchMessage runs the handler's message handling directly on this thread instead of
      // queueing it, so it completes before surfaceCreated returns.
      handler.dispatchMessage(message);
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder holder) {
   }
}
