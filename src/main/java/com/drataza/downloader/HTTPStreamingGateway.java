package com.drataza.downloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drataza.LVLibraryLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Java wrapper over a native HTTP streaming downloader. Each instance is bound to native state in
 * mNativeContext, and native events are posted back to the thread whose Looper was current when it
 * was built.
 */
public class HTTPStreamingGateway {
	
	 // The listener that is used to notify the user when the prepare step is finished.
    public interface OnPreparedListener
    {
    	void onPrepared( HTTPStreamingGateway qp );
    }
    
    // The listener that is used to notify the user when error occurs.
    public interface OnErrorListener
    {
    	boolean onError( HTTPStreamingGateway qp, int what, int extra);
    }

    /**
     * The listener that is used to notify the user when media information is obtained.
     */
    public interface OnInfoListener
    {
        boolean onInfo(HTTPStreamingGateway qp, int what, int extra);
    }

    /**
     * Element type of the array returned by the native placeholder lookup.
     */    
    private static final class GatewayPlaceholder 
    {
    }

    // Used to count built instances.
    private static int	 	   	instanceCounter = 0;

    /**
     * True only if the native library loaded. Native methods called while it is false will fail
     * with UnsatisfiedLinkError.
     */
    private static boolean nativeLoaded = false;

    static 
    { 
    	
          // Runs once per class load, before any instance is created.
          nativeLoaded = LVLibraryLoader.loadLibraries();
    	 // Native class initialization runs only when the library is present, so class loading
    	 // itself never fails for a missing library.
    	 if (true == nativeLoaded)
         {
    		 SqNfDlDGDFGDHDZARDDEOUA123003();
         }
    }	

    // Native class initialization, run once after the library is loaded.
    private static final native void 	 SqNfDlDGDFGDHDZARDDEOUA123003();
    
    // Native instance initialization.
    private native void 	 	 		 SqNfDlDGDFGDHDZARDDEOUA1230032();
    
    /**
     * The native side keeps only a weak reference, so it never keeps this object alive. Callbacks
     * for a collected instance are dropped in postEventFromNative.
     */
    private final native void 	 	 		 SqNfDlDGDFGDHDZARDDEOUA123004(Object weak_this, String cacheDir) throws IllegalStateException;
    
    /**
     * Finishes the object instance.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA123006();

    /**
     * Prepare the download, asynchronously.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA123007();  

    /**
     * Delete all data.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA123008();
    
    /**
     * Ignore the allowcache flag when downloading contents.
     */
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123009(boolean pValue);
    
    /**
     * Get the number of available qualities.
     */
    private native int					 SqNfDlDGDFGDHDZARDDEOUA12300F();
    
    /**
     * Set cookie.
     */
    private native void				 SqNfDlDGDFGDHDZARDDEOUA12300L(String cookie);
        
	/**
     * Returns the bitrate of the quality at the given index.
     *
     * @param trackIndex the index of the quality.
     */
    private native int  				 SqNfDlDGDFGDHDZARDDEOUA12300a(int trackIndex);
    
    /**
     * Returns the current bitrate.
     */
    private native int  				 SqNfDlDGDFGDHDZARDDEOUA12300b();
    
    /**
     * Return the already downloaded position from the beginning.
     */
	private native int 					SqNfDlDGDFGDHDZARDDEOUA12300c();
	
    /**
     * Return the already downloaded position from the beginning for a given track.
     */
    private native int 					SqNfDlDGDFGDHDZARDDEOUA12300d(String pTrackName);
	
    /**
     * Get the duration of the stream.
     */
	private native int 					 SqNfDlDGDFGDHDZARDDEOUA12300e();
    
    /**
     * Reset the downloader.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300g();

    /**
     * Select a quality by bitrate (in bps).
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300h(int bitrate);
    
    /**
     * Select a quality by index.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index);
    
    /**
     * Set a certificate authority (also known as CA) to use with an HTTPs request.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12300j(String filename, int format);

    /**
     * Set a client certificate used to present to an HTTPs server.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12300k(String certificate, int certFormat, String key, int keyFormat);

    /**
     * Set the username and password to be used if the server asks for authentication.
     * 
     * @param username
     * @param password
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300m(String username, String password);
    
    /**
     * Set the HTTP custom header.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300n(String customHeader);

    /**
     * Set download root path.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300o(String downloadRootPath);

    /**
     * Set local server url.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300p(String url);
    
    /**
     * Return local server url.
     */
    private native String 				 SqNfDlDGDFGDHDZARDDEOUA12300q();
    
    /**
     * Sets the media source.
     *
     * @param uri
     *            the path of the content.
     *
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300w(String uri);
    
    /**
     * Native int setter; not called from Java.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300r(int value);
    
    /**
     * Enables the native error callback.
     */
    private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300s();

    /**
     * Enables the native info callback.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300t();

    /**
     * Enables the native prepared callback.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300u();
    
    /**
     * Set proxy.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300v(String proxyHost, int proxyPort, int timeout);
    
    /**
     * Sets the used audio tracks (names from playlist).
     */
	private native void				 	 SqNfDlDGDFGDHDZARDDEOUA123010(String[] trackList) throws IllegalStateException;
    
    /**
     * Gets the audio tracks.
     */
	private native AudioTrackInfo[]	 	 SqNfDlDGDFGDHDZARDDEOUA12300z() throws IllegalStateException;
    
    /**
     * Sets the used subtitle tracks (names from playlist).
     */
	private native void				 	 SqNfDlDGDFGDHDZARDDEOUA123012(String[] trackList) throws IllegalStateException;
    
    /**
     * Gets the subtitle tracks.
     */
	private native SubtitleTrackInfo[]	 SqNfDlDGDFGDHDZARDDEOUA123011() throws IllegalStateException;
    
    /**
     * Set the company name to use Verimatrix.
     */
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123013(String pVerimatrixCompanyName) throws IllegalStateException;
    
    /**
     * Set the boot address to use Verimatrix.
     */
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123014(String pVerimatrixBootAddress) throws IllegalStateException;
	
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123015(String rights);
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123016(String url);
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123017(String data);
	private native void					 SqNfDlDGDFGDHDZARDDEOUA123018(String certificatePath);
	
    /**
     * Initializes the unique identifier in native code.
     */
	private native static void					 SqNfDlDGDFGDHDZARDDEOUA123019(Context context, String licensePath) throws IllegalStateException, SecurityException;

    /**
     * Passes the cache directory to native code. setUri and reset call it again before their main
     * native call.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12301E(String cacheDirPath) throws IllegalStateException;
    
    /**
     * Passes the license file path to native code. Callers skip it while licensePath is null.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12301G(String licensePath) throws IllegalStateException;
    
    /**
     * Hands the Android context to native code. It is called from the constructor, reset and
     * setUri.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12301a(Context context) throws IllegalStateException;

    private native void					 SqNfDlDGDFGDHDZARDDEOUA12301b();

    /**
     * Returns the offline key expiration as reported natively. The unit is not defined here.
     */
    private native int					 SqNfDlDGDFGDHDZARDDEOUA12301c();
    
    /**
     * Sets the offline key expiration time in seconds. Native code may reject the value with
     * IllegalArgumentException.
     */
    private native void					 SqNfDlDGDFGDHDZARDDEOUA12301d(int pTimeInSeconds) throws IllegalArgumentException,
    																		  IllegalStateException;

    /**
     * Start downloads.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300x()  throws IllegalStateException, UnsupportedOperationException; 

    /**
     * Stop downloads.
     */
	private native void 				 SqNfDlDGDFGDHDZARDDEOUA12300y();

    /**
     * Gets downloaded URLs.
     */
    private static native String[]       SqNfDlDGDFGDHDZARDDEOUA123001(String mRootPath);

    /**
     * Returns placeholder entries for a root path and URL; not called from Java.
     */
    private static native GatewayPlaceholder[] SqNfDlDGDFGDHDZARDDEOUA123002(String mRootPath, String mUrl);

    /**
     * Get SDK Version.
     */
    private static native String				SqNfDlDGDFGDHDZARDDEOUA12301f();
	
    /**
     * The pointer to the native instance, that must be set through native code.
     */
    private int 					 		   mNativeContext = 0;

	/**
	 * The listeners are read on the handler thread. asyncPrepare and reset require all three to be
	 * set.
	 */
	private OnErrorListener         m_OnErrorListener;
	private OnInfoListener          m_OnInfoListener;
	private OnPreparedListener      m_OnPreparedListener;

	/**
	 * Stored only for reference. The native layer receives the value through setDownloadRootPath.
	 */
	private String 					downloadRootPath = null;
	/**
	 * Absolute path of the context's files directory, or null if no context was given. It is
	 * passed to native setup and re-sent on setUri and reset.
	 */
	private String 					cacheDirPath = null;
    
	public static final class AudioTrackInfo {
		/**
		 * The track name
		 */
		public String name;
		
		/**
		 * The track language
		 */
		public String language;

		/**
		 * Whether this is the default track
		 */
		public boolean isDefault;

		/**
		 * Duration already downloaded for the track
		 */
		public int downloadedDuration;
	}
	
	public static final class SubtitleTrackInfo {
		/**
		 * The track name
		 */
		public String name;
		
		/**
		 * The track language
		 */
		public String language;

		/**
		 * Whether this is the default track
		 */
		public boolean isDefault;

		/**
		 * Whether force subtitle
		 */
		public boolean isForce;

		/**
		 * Duration already downloaded for the track
		 */
		public int downloadedDuration;
	}

	/**
	 * Null only when neither the current nor the main Looper exists. In that case native events
	 * are silently dropped.
	 */
	private MessageHandler m_eventHandler;

	private String logTag = "HTTPStreamingGateway";
	/**
	 * Static, so the last context given to any constructor is shared by all instances.
	 */
	private static Context appContext			     = null;
	/**
	 * Cached for the process. It is filled during native identifier initialization, so
	 * getUniqueIdentifier only calls native code while this is still null.
	 */
	private static String mUID 			     = null;
	/**
	 * Shared path of the license copied into internal storage, or null until a copy succeeds.
	 */
	private static String licensePath                = null;

	/**
	 * Set once per process after the asset directory has been listed. Later calls reuse the
	 * extracted files even if they pass a different asset directory.
	 */
	private static boolean assetsExtracted 		 = false;

	/**
	 * Delivers native events on the Looper chosen in the constructor, so listeners run on that
	 * thread and never on a native thread.
	 */
	private final class MessageHandler extends Handler
    {
		private HTTPStreamingGateway gateway = null;

        public MessageHandler(HTTPStreamingGateway gw, Looper looper)
        {
            super(looper);
            gateway = gw;
        }

    	@Override
    	public final void handleMessage(Message msg)
        {    		
    		// Ignores events once the native instance pointer has been cleared, so listeners are
    		// not called for a finished instance.
    		if( gateway.mNativeContext != 0 )
    		{
    			switch( msg.what )
    			{
    				// Prepare finished
    				case 0:
		               	 if( m_OnPreparedListener != null )
		               	 {
		               		 m_OnPreparedListener.onPrepared(gateway);
		               	 }
    					break;

    				// Only the exact codes 100 and 200 are routed. The detailed info or error code
    				// arrives in arg1, and arg2 carries an extra value.
    				case DOWNLOADER_INFO_UNKNOWN:
		               	 if( m_OnInfoListener != null )
		               	 {
		               		 m_OnInfoListener.onInfo(gateway, msg.arg1, msg.arg2);
		               	 }
    					break;

	                case DOWNLOADER_ERROR_UNKNOWN:
		               	 if( m_OnErrorListener != null )
		               	 {
		               		 m_OnErrorListener.onError(gateway, msg.arg1, msg.arg2);
		               	 }
	                    break;

    				// Any other message code is dropped without notice.
    				default:
    					break;
    			}
    		}
        }
    }
    
    // This method is called from JNI
    private static void postEventFromNative(Object weakGateway, int what, int arg1, int arg2, Object obj)
    {
		HTTPStreamingGateway gateway = (HTTPStreamingGateway)((WeakReference)weakGateway).get();
        
        // The instance has already been garbage collected, so there is no one to notify.
        if( gateway == null )
        {
            return;
        }
        
        if( gateway.m_eventHandler != null )
        {
            Message m = gateway.m_eventHandler.obtainMessage(what, arg1, arg2, obj);
            gateway.m_eventHandler.sendMessage(m);
        }
    }

	/**
	 * Turns an android_asset URI into a files-directory path. Assets whose names start with "dc="
	 * are copied into files/tmpforqp/. Other URIs are returned unchanged. It returns null if the
	 * asset directory cannot be listed.
	 */
	private static String resolveAssetPath(Context context, String assetUri) {
		// Check if the file is in Android asset
		if (assetUri != null && assetUri.contains("/android_asset/") && (context != null)) {
			File filesDir = context.getFilesDir();
			if (false == assetsExtracted) {

				// Remove the unused string
				String assetPath = assetUri.replaceAll("file:///android_asset/", "");
				assetPath = assetPath.replaceAll("/android_asset/", "");

				try {
					// Extract all assets under this directory
					AssetManager assetManager = context.getAssets();
					String listPath = assetPath;
					// AssetManager.list expects no trailing slash, but the open call below relies
					// on assetPath keeping it, so only the listing path is trimmed.
					if (listPath.length() > 0 && listPath.charAt(listPath.length() - 1) == '/') {
						listPath = listPath.substring(0, listPath.length() - 1);
					}
					String[] drmAssets = assetManager.list(listPath);
					boolean copyFailed = false;

					// Copy the certificates
					if (drmAssets.length > 0) {
						for (String drmAsset : drmAssets) {
							if (drmAsset != null && drmAsset.startsWith("dc=")) {
								// A failed copy skips that file only. The other certificates are
								// still copied, but extraction is not marked as done.
								try {
									// Try to open the certificates
									InputStream dataCertificates = assetManager.open(assetPath + drmAsset);
									File fileOutput = new File(
											filesDir.getAbsolutePath() + "/tmpforqp/" + drmAsset);
									// Creates only the single tmpforqp level. The files directory
									// itself already exists.
									fileOutput.getParentFile().mkdir();
									OutputStream outputCertificates = new FileOutputStream(fileOutput);

									// Copy the data to the file system
									byte[] buffer = new byte[1024];
									int length = 0;
									// An early IOException here leaves both streams open. The loop
									// ends at end of stream, when read returns -1.
									while ((length = dataCertificates.read(buffer)) > 0) {
										outputCertificates.write(buffer, 0, length);
									}
									outputCertificates.close();
									dataCertificates.close();
								}
								catch (IOException e) {
									copyFailed = true;
								}
							}
						}
					}
					assetsExtracted = !copyFailed;
				}
				catch (IOException e) {
					return null;
				}
			}
			// Returns the directory, not a single file, so native code looks up the certificate by
			// name inside it.
			assetUri = filesDir.getAbsolutePath() + "/tmpforqp";
		}

		return assetUri;
	}

	/**
	 * Leaves the previous cacheDirPath unchanged when getFilesDir returns null.
	 */
	private void setCacheDir(final Context context) {
		File dir = context.getFilesDir();
		if (dir != null) {
			cacheDirPath = dir.getAbsolutePath();
		}
	}

	/**
	 * Copies quickplayer.lic from the assets into the files directory when no licensePath is set
	 * or the file it names no longer exists. licensePath is updated only after a full copy, and on
	 * IOException it stays as it was.
	 */
	private static void copyLicenseFile(final Context context) {

		// Only copy the license if the context is set
		if (null != context) {
			boolean bExists = false;
			if (null != licensePath) {
				File file = new File(licensePath);
				bExists = file.exists();
			}
			// The null check is redundant with bExists but keeps the intent explicit.
			if ((!bExists) || (null == licensePath)) {
				String licenseName = "quickplayer.lic";
				AssetManager assets = context.getAssets();

				try {
					final InputStream stream = assets.open(licenseName);

					// Copy the file to the internal storage
					String outputPath = context.getFilesDir().getAbsolutePath() + "/" + licenseName;
					File fileOutput = new File(outputPath);
					OutputStream outputCertificates = new FileOutputStream(fileOutput);

					// Copy the data to the file system
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = stream.read(buffer)) > 0) {
						outputCertificates.write(buffer, 0, length);
					}
					outputCertificates.close();
					stream.close();
					licensePath = outputPath;
				}
				catch (IOException e) {
					return;
				}
			}
		}
	}

    private static final String[] placeholderCodes =
    {	
    	"00000",
    	"10000"
    };

    private static final String[] zeroCodes =
    {
    	"0000000000"
    };
    
    private static final String[] knownDeviceIds =
    {
    	 "",
    	 "0",
    	 "unknown",
    	 "739463",
    	 "52443443484950",
    	 "88508850885050",
    	 "000000000000000",
    	 "001068000000006",
    	 "004400152020000",
    	 "004999010640000",
    	 "012345678901237",
    	 "012345678912345",
    	 "0123456789abcde",
    	 "012379000772883",
    	 "088508850885050",
    	 "111111111111111",
    	 "111111111111119",
    	 "113456798945455",
    	 "135790246811220",
    	 "345630000000115",
    	 "352005048247251",
    	 "355195000000017",
    	 "355692547693084",
    	 "356299046587760",
    	 "356591000000222",
    	 "358000043654134",
    	 "358673013795895",
    	 "358701042909755",
    	 "862280010599525",
    	 "8552502717594321",
     };
    
    /**
     * A list of all downloaded URLs for the specified rootPath
     * @throws IllegalArgumentException if rootPath is null
     */
    public static String[] getDownloadedURLs( String rootPath )
    {    	
    	if( rootPath == null )
    	{    		
    		throw new IllegalArgumentException("rootPath == null");
    	}

    	return SqNfDlDGDFGDHDZARDDEOUA123001(rootPath);
    }

	/**
	 * Returns the SDK version.
	 *
	 * @return The sdk version.
	 */
	public static String getSdkVersion() {
		// Whitespace is trimmed because native code may pad the version string.
		String version = SqNfDlDGDFGDHDZARDDEOUA12301f();
		if (null != version) {
			// Remove the leading and the trailing spaces
			version = version.trim();
		}
		return version;
	}

    /**
     * @return The identifier for this device.
     * 
     * @exception 					IllegalStateException if prerequisite is not satisfied
     * @exception SecurityException    An application does not have the needed read permission
     */
    public static String getUniqueIdentifier(final Context context) throws IllegalStateException, SecurityException
    {
    	if (mUID == null)
    	{
			copyLicenseFile(context);
			SqNfDlDGDFGDHDZARDDEOUA123019(context, licensePath);
    	}
    	return mUID;
    }

	/**
	 * Retrieves the number of available qualities.
	 *
	 * This is a synchronous method.
	 *
	 * @return The number of available qualities.
	 */
	public int getNbQualities()
	{
		// Valid only after a prepare has completed, since the qualities come from the parsed
		// stream.
		return SqNfDlDGDFGDHDZARDDEOUA12300F();
	}

	/**
	 * Set cookie.
	 *
	 * @param cookie the cookie
	 *
	 */
	public void setCookie(String cookie)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300L(cookie);
	}

	/**
	 * Returns the bitrate of the quality at the given index.
	 *
	 * @param trackIndex the index of the quality.
	 */
	public int getBitrateByIndex( int trackIndex )
	{
		// Only negative indices are rejected here. An upper bound, checked against getNbQualities,
		// is left to native code.
		if( trackIndex < 0 )
		{
			throw new IllegalArgumentException("index < 0");
		}

		return SqNfDlDGDFGDHDZARDDEOUA12300a( trackIndex );
	}

	/**
	 * Get the current bitrate.
	 *
	 * @return the current bitrate
	 *
	 */
	public int getCurrentBitrate()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300b();
	}

	/**
	 * Get the already downloaded position from the beginning.
	 *
	 * @return the downloaded duration from the beginning of the stream
	 *
	 */
	public int getDownloadedDuration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300c();
	}

	/**
	 * Get the duration of the stream.
	 *
	 * @return the duration reported by the native layer.
	 */
	public int getDuration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300e();
	}

	/**
	 * Select a quality by bitrate.
	 *
	 * @param bitrate the bitrate (bps)
	 */
	public void selectQuality( int bitrate )
	{
		// Zero is allowed. Only negative values are rejected before the native call.
		if( bitrate < 0 )
		{
			throw new IllegalArgumentException("bitrate < 0");
		}

		SqNfDlDGDFGDHDZARDDEOUA12300h( bitrate );
	}

	/**
	 * Select a quality by index.
	 *
	 * @param trackIndex
	 */
	public void selectQualityByIndex( int trackIndex )
	{
		if( trackIndex < 0 )
		{
			throw new IllegalArgumentException("index < 0");
		}

		SqNfDlDGDFGDHDZARDDEOUA12300hByIndex( trackIndex );
	}

	/**
	 * Set a certificate authority (also known as CA) to use with an HTTPs request.
	 *
	 * @param filename location of certificate (string)
	 * @param format   certificate format
	 */
	public void setCACertificate(String filename,int format)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300j(filename,format);
	}

	/**
	 * Set a client certificate used to present to an HTTPs server.
	 *
	 * @param certificate location of certificate (string)
	 * @param certFormat   certificate format
	 * @param key location of certificate's private key (string)
	 * @param keyFormat   private key format
	 */
	public void setClientCertificate(String certificate, int certFormat, String key, int keyFormat)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300k(certificate,certFormat, key, keyFormat);
	}

	/**
	 * Set the username and password to be used if the server asks for authentication.
	 *
	 * @param username
	 * @param password
	 */
	public void setDigestAuthentication( String username, String password )
	{
		SqNfDlDGDFGDHDZARDDEOUA12300m( username, password );
	}

	/**
	 * Set the HTTP custom header.
	 */
	public void setHttpCustomHeader(String customHeader)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300n( customHeader );
	}

	/**
	 * Prepare the download, asynchronously.
	 *
	 * Upon end of the prepare, the prepared listener is notified.
	 *
	 * @throws IllegalStateException if there's no listener ready
	 */
	public void asyncPrepare() {
		if (m_OnPreparedListener == null || m_OnInfoListener == null || m_OnErrorListener == null ) {
			throw new IllegalStateException("listener had not set");
		}

		SqNfDlDGDFGDHDZARDDEOUA123007();
	}

	/**
	 * Codes 100 and up are info codes and 200 and up are error codes. Only 100 and 200 are used as
	 * Message.what. The specific codes below come through the listener's what argument.
	 */
	public static final int DOWNLOADER_INFO_UNKNOWN = 100;

	public static final int DOWNLOADER_ERROR_UNKNOWN = 200;

	public static final int DOWNLOADER_ERROR_NETWORK_BROKEN = 201;

	public static final int DOWNLOADER_ERROR_NOMORESPACE = 202;

	public static final int DOWNLOADER_ERROR_VERSION_UNSUPPORTTED = 203;

	public static final int DOWNLOADER_ERROR_LIVE_UNSUPPORTTED = 204;

	public static final int DOWNLOADER_ERROR_BAD_URL = 205;

	public static final int DOWNLOADER_ERROR_CACHEALLOWFLAG_NO = 206;

	public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED = 212;

	public static final int DOWNLOADER_INFO_NETWORK_DOWN = 101;

	public static final int DOWNLOADER_INFO_NETWORK_BACK = 102;

	public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS = 103;

	public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED = 104;

	public static final int DOWNLOADER_INFO_LOWSPACE = 105;

	public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED = 106;

	public static final int DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED = 107;

	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_STARTED = 108;

	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_COMPLETED = 109;

	public static final int DOWNLOADER_INFO_OFFLINE_KEYS_RENEWAL_INTERRUPTED = 110;

	/**
	 * The order matters. The handler exists before native setup so early events can be delivered,
	 * and the license path is set before native instance initialization and identifier lookup.
	 */
	public HTTPStreamingGateway(final Context context)
    {
        // Get id for log.
    	logTag = new String("HTTPStreamingGateway#"+instanceCounter++);
    	
		// Allocate event handler
        Looper looper;
        // Prefers the calling thread's Looper and falls back to the main Looper.
        if ((looper = Looper.myLooper()) != null) {
        	m_eventHandler = new MessageHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	m_eventHandler = new MessageHandler(this, looper);
        } else m_eventHandler = null;

		if (context != null) {
			setCacheDir(context);
		}
        
		/* Native setup requires a weak reference to our object.
         * It's easier to create it here than in C++.
         */
		SqNfDlDGDFGDHDZARDDEOUA123004(new WeakReference<>(this), cacheDirPath);

		// Make sure that the application context is set
		if (null != context) {
			// Overwrites the shared static context. A long-lived context such as the application
			// context avoids holding an Activity.
			appContext = context;

			// Copy the license file
			copyLicenseFile(context);
			SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
			SqNfDlDGDFGDHDZARDDEOUA1230032();
			// Returns the cached value once it is set. The first call also runs native identifier
			// initialization.
			mUID = getUniqueIdentifier( context );

			SqNfDlDGDFGDHDZARDDEOUA12301a(context);
		}
    }

    /** Override finalize to make sure that ressources are freed. */
    @Override
    protected void finalize() throws Throwable {    
		// Release event handler
		m_eventHandler       = null;
		// The listeners are cleared before native finish so a late event cannot reach them.
		m_OnPreparedListener = null;
		m_OnErrorListener    = null;		
		m_OnInfoListener     = null;		

		// Finishes the native instance. After this the handler ignores events, because the
		// instance pointer is cleared natively.
		SqNfDlDGDFGDHDZARDDEOUA123006();
		super.finalize();
	}

    
    /**
     * Does nothing. Native resources are released only in finalize.
     */
    public void cleanup()
    {        
    }
    
    /**
     * Deletes all downloaded data through the native layer.
     */
    public void deleteData()
    {
    	SqNfDlDGDFGDHDZARDDEOUA123008();
    }

    /**
     * Does nothing. Initialization happens in the constructor.
     */
    public void init()
    {    	  
    }
        
    /**
     * Reset the downloader.
     * 
     * @throws IllegalStateException if there's no listener ready
     */
    public void reset() 
    {
    	// Same listener precondition as asyncPrepare, because reset is followed by a new prepare.
    	if( m_OnErrorListener == null || m_OnInfoListener == null || m_OnPreparedListener == null )
    	{
    		throw new IllegalStateException("listener had not set");
    	}
    
    	// Context, cache and license are re-sent before the native reset, so the reset instance
    	// starts with the same environment.
    	if ( appContext != null ) {
    		setCacheDir(appContext);
    	}
    	if ( appContext != null ) {
    	    SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
    	}
    	if ( cacheDirPath != null ) {
    	    SqNfDlDGDFGDHDZARDDEOUA12301E(cacheDirPath);
    	}
    	if (null != licensePath) {
    		SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
    	}
    	// Afterwards, pending messages are removed, so events from before the reset never reach
    	// the listeners. This throws NullPointerException if no handler exists.
    	SqNfDlDGDFGDHDZARDDEOUA12300g();
    	
        // make sure none of the listeners get called anymore
        m_eventHandler.removeCallbacksAndMessages(null);
    }
	
    /**
     * Sets the media source.
     *
     * @param uri
     *            the path of the content.
     *
     * @throws IllegalArgumentException if uri == NULL
     */
	public void setUri(String uri) {	
		if (uri == null) {
			throw new IllegalArgumentException("uri == null");			
		}

		// The license, context and cache directory are re-sent before the source is set, so each
		// new URI uses the current values.
		if (null != licensePath) {
			SqNfDlDGDFGDHDZARDDEOUA12301G(licensePath);
		}

        if (appContext != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301a(appContext);
        }
        if (cacheDirPath != null) {
            SqNfDlDGDFGDHDZARDDEOUA12301E(cacheDirPath);
        }

		SqNfDlDGDFGDHDZARDDEOUA12300w(uri);
	}
	
    /**
     * Sets the OnErrorListener listener.
     * 
     * @param listener the listener to set
     * 
     * @throws IllegalArgumentException if listener == NULL
     */	
	public void setOnErrorListener(OnErrorListener listener)
	{
        if (listener == null) {
        	throw new IllegalArgumentException("listener == null");	
        }
		
		// The listener is stored before the native callback is enabled, so the first event already
		// finds it.
		m_OnErrorListener = listener;
		// Activate the native callback
		SqNfDlDGDFGDHDZARDDEOUA12300s();
	}	
	
    /**
     * Sets the OnInfoListener listener.
     * 
     * @param listener the listener to set
     * 
     * @throws IllegalArgumentException if listener == NULL
     */
	public void setOnInfoListener(OnInfoListener listener)
	{
        if (listener == null) {
        	throw new IllegalArgumentException("listener == null");	
        }
		
		m_OnInfoListener = listener;
		// Activate the native callback
		SqNfDlDGDFGDHDZARDDEOUA12300t();
	}
		
    /**
     * Sets the OnPreparedListener listener.
     * 
     * @param listener the listener to set
     * 
     * @throws IllegalArgumentException if listener == NULL
     */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
        if (listener == null) {
        	throw new IllegalArgumentException("listener == null");	
        }
		
		m_OnPreparedListener = listener;
		// Activate the native callback
		SqNfDlDGDFGDHDZARDDEOUA12300u();
	}

	/**
	 * Does nothing. The ID is ignored.
	 */
	public void setID(int pID) {

	}

	/**
	 *  Starts the download.
	 *
	 * @exception IllegalStateException     if is precondition has not met
	 * @exception UnsupportedOperationException
	 *								 if the media format is not supported.
	 */
	public void start() throws IllegalStateException, UnsupportedOperationException
	{		
		SqNfDlDGDFGDHDZARDDEOUA12300x();
	}

	/** Stops the download. */
	public void stop()
	{
		SqNfDlDGDFGDHDZARDDEOUA12300y();
	}

	/** Sets the proxy host and port. */
	public void setProxy(String proxyHost, int proxyPort, int type) {
		SqNfDlDGDFGDHDZARDDEOUA12300v(proxyHost, proxyPort, type);
	}

	/**
	 * Returns the audio tracks, each with its downloaded duration filled in.
	 *
	 * @throws IllegalArgumentException if a track has no name
	 */
	public AudioTrackInfo[] getAudioTracks()
	{
		AudioTrackInfo[] tracks = SqNfDlDGDFGDHDZARDDEOUA12300z();
		if (tracks != null) {
			for (int index = 0; index < tracks.length; index++) {
				String trackName = tracks[index].name;
				// The name is the key for the per-track query, so an unnamed track is treated as
				// invalid.
				if (trackName == null || trackName.equals("")) {
					throw new IllegalArgumentException("invalid parameter");
				}
				int downloaded = SqNfDlDGDFGDHDZARDDEOUA12300d(trackName);
				if (downloaded < 0) {
					downloaded = 0;
				}
				tracks[index].downloadedDuration = downloaded;
			}
		}
		return tracks;
	}

	public String getLocalServerUrl()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12300q();
	}

	public int getOfflineKeysExpiration()
	{
		return SqNfDlDGDFGDHDZARDDEOUA12301c();
	}

	/**
	 * The downloadedDuration values are returned exactly as native code filled them.
	 */
	public SubtitleTrackInfo[] getSubtitleTracks()
	{
		return SqNfDlDGDFGDHDZARDDEOUA123011();
	}

	public void ignoreAllowCacheFlag(boolean ignore)
	{
		SqNfDlDGDFGDHDZARDDEOUA123009(ignore);
	}

	public void renewOfflineKeys()
	{
		SqNfDlDGDFGDHDZARDDEOUA12301b();
	}

	public void setAESOfflineKeysExpirationTime(int timeInSeconds)
	{
		SqNfDlDGDFGDHDZARDDEOUA12301d(timeInSeconds);
	}

	public void setAudioTracks(String[] trackList)
	{
		if (trackList == null) {
			throw new IllegalArgumentException("invalid parameter");
		}
		SqNfDlDGDFGDHDZARDDEOUA123010(trackList);
	}

	/**
	 * Sets the DRM certificate path. Paths inside the Android assets are
	 * extracted to the files directory first.
	 */
	public void setDRMCertificatePath(String certificatePath)
	{
		// appContext must already be set by a constructor for asset URIs to be extracted.
		// Otherwise the path is passed through unchanged. A failed extraction passes null.
		SqNfDlDGDFGDHDZARDDEOUA123018(resolveAssetPath(appContext, certificatePath));
	}

	public void setDRMCustomData(String data)
	{
		SqNfDlDGDFGDHDZARDDEOUA123017(data);
	}

	public void setDRMCustomRights(String rights)
	{
		SqNfDlDGDFGDHDZARDDEOUA123015(rights);
	}

	public void setDRMLicenseAcquisitionUrl(String url)
	{
		SqNfDlDGDFGDHDZARDDEOUA123016(url);
	}

	public void setDownloadRootPath(String rootPath)
	{
		if (rootPath == null) {
			// The message says "uri", but the check is on rootPath.
			throw new IllegalArgumentException("uri == null");
		}
		downloadRootPath = rootPath;
		SqNfDlDGDFGDHDZARDDEOUA12300o(downloadRootPath);
	}

	/** Points the native layer at the local server on the given port. */
	public void setLocalServerPort(int port)
	{
		SqNfDlDGDFGDHDZARDDEOUA12300p("http://127.0.0.1:" + port + "/");
	}

	public void setSubtitleTracks(String[] trackList)
	{
		if (trackList == null) {
			throw new IllegalArgumentException("invalid parameter");
		}
		SqNfDlDGDFGDHDZARDDEOUA123012(trackList);
	}

	public void setVerimatrixBootAddress(String bootAddress)
	{
		SqNfDlDGDFGDHDZARDDEOUA123014(bootAddress);
	}

	public void setVerimatrixCompanyName(String companyName)
	{
		SqNfDlDGDFGDHDZARDDEOUA123013(companyName);
	}
}
