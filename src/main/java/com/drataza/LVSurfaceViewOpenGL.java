/*
 * Hosts an OpenGL ES 2 renderer in a translucent GLSurfaceView and ties the renderer's native
 * calls to the surface lifecycle. The constructor installs a config chooser that wants exactly
 * 8-bit RGBA and a context factory that records whether the context was destroyed, then starts the
 * renderer. surfaceCreated runs nativeInit after the base setup. surfaceDestroyed reads the
 * factory's flag to choose between flushing buffers and tearing the renderer down, after which
 * mRenderer is null and every renderer call is skipped.
 */
package com.drataza;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class LVSurfaceViewOpenGL extends GLSurfaceView implements SurfaceHolder.Callback {
	private static String TAG = "LVSurfaceViewOpenGL";
	private static boolean libraryLoaded = false;	
	private boolean configured = false;
	
	private RendererDeletedListener rendererDeletedListener;
	
	LVRenderer mRenderer;
	EglContextFactory contextFactory;
	
	static {
        // Runs once when the class is first loaded, before any instance is built; the result is
        // kept in libraryLoaded.
        libraryLoaded = LVLibraryLoader.loadLibraries();
    }
	
	public interface RendererDeletedListener {
		void onRendererDeleted();
	}
	
	@SuppressWarnings("deprecation")
	public LVSurfaceViewOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		boolean openGlEs2Supported = false;
		mRenderer = new LVRenderer();
		contextFactory = new EglContextFactory();
		
        if(configured == true)
        	return;
        
        
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is OpenGL ES 2.0
        // and a 3.0 device (0x30000) also passes.
        openGlEs2Supported = (configurationInfo.reqGlEsVersion >= 0x20000);
        
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        // The chooser and context factory must be set before setRenderer, because GLSurfaceView
        // rejects them once a renderer has been set.
        this.setEGLConfigChooser(new EglConfigChooser());
        
        this.setEGLContextFactory(contextFactory);
        
        this.setRenderer(mRenderer);
        
        mRenderer.configure();
        
        configured = true;
        
        this.getHolder().addCallback(this);
	}
	
	public final void setOnRendererDeletedListener(RendererDeletedListener listener) {
		rendererDeletedListener = listener;
	}
	
	/*
		Lifecycle methodes, pause and resume
	*/
	
	@Override
	public void onPause() {
	    // super.onPause() is not called, so this only switches rendering to on-request mode and
	    // then calls nativeWaitFramesAreRendered if the renderer still exists; onResume switches
	    // back to continuous drawing.
	    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	    if(mRenderer != null)
	    	mRenderer.nativeWaitFramesAreRendered();
	}

	@Override
	public void onResume() {
	    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Reports false once surfaceDestroyed has torn the renderer down and cleared mRenderer.
	 */
	boolean stillValid() {
		if(mRenderer == null)
			return false;
		
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The base class handles the new surface first; nativeInit is skipped after a teardown.
		super.surfaceCreated(holder);
		
		if(mRenderer != null)
			mRenderer.nativeInit();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mRenderer != null) {
		    // contextLost is true when destroyContext ran after the last createContext; in that
		    // case only buffers are flushed, and the renderer is kept for the next surface.
		    if(true == contextFactory.isContextLost())
		    {
		    	/*
		    		Context lost case.
		    	*/
		    	
		    	mRenderer.nativeFlushBuffers();
		    }
		    else {
		    	/*
		    		Normal case.
		    	*/
		    	
		    	if(rendererDeletedListener != null)
					rendererDeletedListener.onRendererDeleted();
				
				if(mRenderer != null) {
					// The finisher runs on the GL thread. The wait below ends early only if
					// something notifies the renderer's monitor, and otherwise after 2000 ms; an
					// interrupt just ends it.
					queueEvent(new RendererFinisher(this));
					
					synchronized (mRenderer) {
						try {
							mRenderer.wait(2000);
						}
						catch(InterruptedException e) {
						}
					}
					
					// Dropping the renderer makes later lifecycle calls skip it and makes
					// stillValid return false.
					mRenderer = null;
				}
			}
		}
		
		// Called last, so the work above happens before the base class treats the surface as gone.
		super.surfaceDestroyed(holder);
	}
	
	private static final class EglContextFactory implements android.opengl.GLSurfaceView.EGLContextFactory
	{
		/*
			Variables.
		*/
		
		private static int CONTEXT_CLIENT_VERSION = 0x3098;
		
		private boolean contextLost;
		
		/*
			Constructors.
		*/
		
		private EglContextFactory() {
			this.contextLost = false;
		}
		
		/*
			Methodes.
		*/
		
		public final boolean isContextLost() {
			return contextLost;
		}
		
		@Override
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// CONTEXT_CLIENT_VERSION paired with 2 requests an ES 2 context, the list ends with
			// EGL_NONE, and EGL_NO_CONTEXT means no context is shared.
			int[] ai = { CONTEXT_CLIENT_VERSION, (2), EGL10.EGL_NONE };
			
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ai);
			contextLost = false;
			return context;
		}
		
		@Override
		public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			contextLost = true;
			egl.eglDestroyContext(display, context);
		}
	}
	
	private static final class EglConfigChooser implements android.opengl.GLSurfaceView.EGLConfigChooser
	{
		/*
			Variables.
		*/
		
		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int depthSize;
		protected int stencilSize;
		
		private static int rendererTypeBit = EGL14.EGL_OPENGL_ES2_BIT;
		/**
		 * Minimum request passed to eglChooseConfig: at least 4 bits each of red, green and blue,
		 * and ES 2 renderable. findMatchingConfig then narrows this to exact sizes.
		 */
		private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE,
				rendererTypeBit, EGL10.EGL_NONE };
		
		private int[] valueBuffer;
		
		/*
			Constructors.
		*/
		
		public EglConfigChooser() {
			valueBuffer = new int[1];
			
			/* Init the values: */
			this.redSize = 8;
			this.greenSize = 8;
			this.blueSize = 8;
			this.alphaSize = 8;
			this.depthSize = 0;
			this.stencilSize = 0;
		}
		
		/*
			Methodes.
		*/
		
		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
			// A failed query reads as 0, so it fails the exact color checks but passes the zero
			// depth and stencil minimums.
			return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) ? valueBuffer[0] : 0;
	    }

	    private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
	    	// Returns the first config, in EGL's order, with exactly 8/8/8/8 RGBA. For example, a
	    	// 5/6/5/0 config is skipped, while 8/8/8/8 with 24-bit depth is taken. Null is
	    	// returned if none match.
	    	for (EGLConfig config : configs) {
	    		/* Get depth and stencil values: */
	    		int tmpDepthSize = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
	    		int tmpStencilSize = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
	    		
	    		if ((tmpDepthSize >= this.depthSize) && (tmpStencilSize >= this.stencilSize)) {
	    			int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
	    		    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
	    		    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
	    		    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
	    		    if ((r == this.redSize) && (g == this.greenSize) && (b == this.blueSize) && (a == this.alphaSize)) {
	    		    	return config;
	    		    }
	    		}
	    	}
	    	return null;
	    }
	    
		@SuppressWarnings("deprecation")
		@Override
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			/*
				Quote:
				"Specify a data pointer value of NULL to obtain the number of configs
				that match the specified attribute list.  This value is returned in
				<num_config>."
			*/
			
			int[] num_config = new int[1];
			// The first pass, with a null array, only counts the matches into num_config; the
			// second call fills an array of that size.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);
			
			int numConfigs = num_config[0];
			
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}
			
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
			
			// A null result from findMatchingConfig is returned unchanged.
			EGLConfig config = findMatchingConfig(egl, display, configs);
			
			return config;
		}
	}
}
