/*
 * Plays media through a native engine behind the MediaPlayer API, and sends the same commands to a
 * Cast receiver while a Cast session is connected. prepareAsync starts PrepareThread, which runs
 * the benchmark, reporting and system-info steps of preparePlayback and then posts 11001 to
 * PlayerEventHandler on the main looper; that handler creates the player surface, may wait for the
 * view on SurfaceWaitThread, and opens playback. Native events enter through postEventFromNative
 * and fan out to listener sets, the session report, live-seek position bookkeeping, subtitle
 * drawing and the DRM license thread. The released flag and playerState are shared by these
 * threads and checked between steps.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.drataza.LVLibraryLoader;
import com.drataza.LVPlatformAnalyzer;
import com.drataza.LVSurfaceView;
import com.drataza.LVSurfaceViewOpenGL;
import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.LVUtils;
import com.drataza.Logger;
import com.drataza.deviceadaptation.LVDeviceAdaptation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LVMediaPlayer class can be used to control playback
 * of audio/video files and streams.
 */
public class LVMediaPlayer extends MediaPlayer {

    /**
     * Unknown media player error.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * Media server died error.
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /**
     * SD playback activated error.
     */
    public static final int MEDIA_ERROR_SD_ACTIVATED = 300;

    /**
     * Cannot play using progressive playback error.
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * DRM error.
     */
    public static final int MEDIA_ERROR_DRM = 3100;

    /**
     * DRM not supported error.
     */
    public static final int MEDIA_ERROR_DRM_NOT_SUPPORTED = 3101;

    /**
     * DRM failure error.
     */
    public static final int MEDIA_ERROR_DRM_FAIL = 3102;

    /**
     * Generic network information.
     */
    public static final int MEDIA_INFO_NETWORK = 4000;

    /**
     * Network information: network down.
     */
    public static final int MEDIA_INFO_NETWORK_DOWN = 4001;

    /**
     * Network information: no file.
     */
    public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;

    /**
     * Network information: network up.
     */
    public static final int MEDIA_INFO_NETWORK_UP = 4003;

    /**
     *  Network error: bad URL.
     */
    public static final int MEDIA_ERROR_NETWORK_BAD_URL = 4004;

    /**
     * Network error: HTTP unauthorized.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_UNAUTHORIZED = 4005;

    /**
     * Network error: HTTP forbidden.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_FORBIDDEN = 4006;

    /**
     * Network error: HTTP request timeout.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_REQUEST_TIMEOUT = 4007;

    /**
     * Network error: HTTP conflict.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_CONFLICT = 4008;

    /**
     * Network error: HTTP gone.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_GONE = 4009;

    /**
     * Network error: HTTP internal server error.
     */
    public static final int M4ERR_VPSIL_HTTP_INTERNAL_SERVER_ERROR = 4010;

    /**
     * Network error: HTTP not implemented.
     */
    public static final int M4ERR_VPSIL_HTTP_NOT_IMPLEMENTED = 4011;

    /**
     * Network error: HTTP bad gateway.
     */
    public static final int M4ERR_VPSIL_HTTP_BAD_GATEWAY = 4012;

    /**
     * Network error: HTTP service unavailable.
     */
    public static final int MEDIA_ERROR_NETWORK_HTTP_SERVICE_UNAVAILABLE = 4013;

    /**
     * Network error: gateway timeout.
     */
    public static final int M4ERR_VPSIL_HTTP_GATEWAY_TIMEOUT = 4014;

    /**
     * Network error: HTTP version not supported.
     */
    public static final int M4ERR_VPSIL_HTTP_VERSION_NOT_SUPPORTED = 4015;

    /**
     * MediaPlayer is not prepared error.
     */
    public static final int MEDIA_ERROR_ILLEGAL_STATE = 8002;

    /**
     * MediaPlayer license timeout error.
     */
    public static final int MEDIA_ERROR_MISSING_LICENSE_TIMEOUT = 8006;

    /**
     * Unknown player or media information.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    /**
     * Not seekable information.
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 0x0321;

    /**
     * Bad interleaving information.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 0x0320;

    /**
     * Metadata update information.
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 0x0322;

    /**
     * Lagging video information.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * HTTP streaming information.
     */
    public static final int MEDIA_INFO_HTTP_STREAMING = 1000;

    /**
     * Current bit rate information.
     */
    public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;

    /**
     * Alternate change information.
     */
    public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;

    /**
     * HD decoding not supported information.
     */
    public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;

    /**
     * No alternate supported information.
     */
    public static final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;

    /**
     * Live seeking playlist update information.
     */
    public static final int MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST = 1010;

    /**
     * AES keys no longer valid information.
     */
    public static final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;

    /**
     * Event Playlist start information.
     */
    public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;

    /**
     * Event Playlist stop information.
     */
    public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP  = 1005;

    /**
     * Duration changed information.
     */
    public static final int MEDIA_INFO_DURATION_CHANGED     = 1006;

    /**
     * ID3 Metadata change information.
     */
    public static final int MEDIA_INFO_NEW_METADATA_ID3     = 1007;

    /**
     * Subtitle information.
     */
    public static final int MEDIA_INFO_SUBTITLE = 2000;

    /**
     * New subtitle information.
     */
    public static final int MEDIA_INFO_NEW_SUBTITLE    = 2001;

    /**
     * No subtitle information.
     */
    public static final int MEDIA_INFO_NO_SUBTITLE     = 2002;

    /**
     * New subtitle track information.
     */
    public static final int MEDIA_INFO_NEW_SUBTITLE_TRACK  = 2003;

    /**
     * Subtitles start information.
     */
    public static final int MEDIA_INFO_SUBTITLE_BEGIN  = 2100;

    /**
     * Subtitles stop information.
     */
    public static final int MEDIA_INFO_SUBTITLE_END    = 2200;

    /**
     * DRM protected content information.
     */
    public static final int MEDIA_INFO_DRM = 3000;

    /**
     * DRM rights acquisition begin information.
     */
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN  = 3001;

    /**
     * DRM rights acquisition end information.
     */
    public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END  = 3002;

    /**
     * Video experience HD information.
     */
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;

    /**
     * Video experience HD enabled.
     */
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;

    /**
     * Video experience HD disabled.
     */
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;

    /**
     * Generic information from player.
     */
    public static final int MEDIA_INFO_GENERIC = 8000;

    /**
     * Hacking detected information.
     */
    public static final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;

    /**
     * First frame displayed information.
     */
    public static final int MEDIA_INFO_FIRST_FRAME_DISPLAYED = 8003;

    /**
     * Scrubbing is available information.
     */
    public static final int MEDIA_INFO_SCRUBBING_AVAILABLE = 8004;

    /**
     * Content insertion information.
     */
    public static final int MEDIA_INFO_CONTENT_INSERTION = 10000;

    /**
     * Primary content started information.
     */
    public static final int MEDIA_INFO_PRIMARY_CONTENT_STARTED = 10001;

    /**
     * Secondary content started information.
     */
    public static final int MEDIA_INFO_SECONDARY_CONTENT_STARTED = 10002;

    /**
     * Secondary content finished information.
     */
    public static final int MEDIA_INFO_SECONDARY_CONTENT_FINISHED = 10003;

    /**
     * VAST information.
     */
    public static final int MEDIA_INFO_VAST = 11000;

    /**
     * VAST advertisement information.
     */
    public static final int MEDIA_INFO_VAST_ADVERTISEMENT = 11001;

    /**
     * VAST non-advertisement information.
     */
    public static final int MEDIA_INFO_VAST_NOT_ADVERTISEMENT = 11002;

    /**
     * Benchmark info.
     */
    public static final int MEDIA_INFO_BENCHMARK = 6000;

    /**
     * Benchmark started.
     */
    public static final int MEDIA_INFO_BENCHMARK_STARTED = 6001;

    /**
     * Benchmark completed.
     */
    public static final int MEDIA_INFO_BENCHMARK_DONE    = 6002;

    /**
     * Benchmark failed.
     */
    public static final int MEDIA_INFO_BENCHMARK_FAIL    = 6003;
    
    /**
     * Video experience feature is disabled.
     */
    public static final int VIDEO_EXPERIENCE_OFF = 0;
    
    /**
     * Video experience HD mode.
     */
    public static final int VIDEO_EXPERIENCE_HD = 1;
    
    /**
     * Video experience side by side mode.
     */
    public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;

    /**
     * PEM certificate.
     */
    public static final int CERTIFICATE_TYPE_PEM = 0;

    /**
     * DER certificate.
     */
    public static final int CERTIFICATE_TYPE_DER = 1;

    /**
     * ENG certificate.
     */
    public static final int CERTIFICATE_TYPE_ENG = 2;

    /**
     * Display mode: fit.
     */
    public static final int DISPLAY_MODE_FIT = 0;

    /**
     * Display mode: stretch.
     */
    public static final int DISPLAY_MODE_STRETCH = 1;

    /**
     * Display mode: crop.
     */
    public static final int DISPLAY_MODE_CROP = 2;

    /**
     * Codecs type unknown.
     */
    public static final int CODECS_TYPE_UNKNOWN = -1;

    /**
     * Codecs type default.
     */
    public static final int CODECS_TYPE_DEFAULT = 0;

    /**
     * Codecs type hardware MediaCodec, TU.
     */
    public static final int CODECS_TYPE_HW_MC_TU = 1;

    /**
     * Codecs type hardware MediaCodec, NT.
     */
    public static final int CODECS_TYPE_HW_MC_NT = 2;

    /**
     * Codecs type hardware surfaceflinger, TU.
     */
    public static final int CODECS_TYPE_HW_SF_TU = 3;

    /**
     * Codecs type hardware surfaceflinger, NT.
     */
    public static final int CODECS_TYPE_HW_SF_NT = 4;

    /**
     * Codecs type software.
     */
    public static final int CODECS_TYPE_SW = 5;

    /**
     * Codecs type Amlogic.
     */
    public static final int CODECS_TYPE_AML = 6;

    /**
     * Codecs type hardware MediaCodec, TU with TextureView.
     */
    public static final int CODECS_TYPE_HW_MC_TU_TV = 7;

    /**
     * Static registry of live players: each public constructor adds its player, and release() and
     * finalize() remove it. benchmarkIfNeeded reads its size to refuse a benchmark that was not
     * requested with a callback while any player is registered.
     */
    private static Vector activePlayers = new Vector<>();
    /**
     * Shared by all instances and overwritten by each public constructor; setVolume uses it to
     * change the device music stream volume, and when it is null setVolume only resets the base
     * volume.
     */
    private static AudioManager audioManager = null;
    /**
     * getUniqueIdentifier reads it right after calling the native SqNfMPGDFGDHDZARDDEOUA12302u
     * with the license path while it is still null; no Java statement in this class assigns it.
     */
    private static String mUID = null;
    /**
     * Absolute path of the license copied by copyLicenseFile into the app files directory, or null
     * while no copy has succeeded. Static, so one copy serves every player; the constructor,
     * reset() and suspend() hand it to the native side again.
     */
    private static String licensePath = null;
    /**
     * Becomes true only after resolveAssetPath copied every file whose name starts with dc=
     * without an IOException; once true, later calls return the extracted folder without copying,
     * whichever asset folder they name.
     */
    private static boolean assetsExtracted = false;
    /**
     * Read by getSdkVersion, preparePlayback and release(); ensureSdkInfoLoaded makes its native
     * call while this is null, and no Java statement in this class assigns it.
     */
    private static String mSDKVersionStatic = null;
    private static String mSDKCustomerStatic = null;
    /**
     * -1 until set; getSDKExpirationTime returns it after ensureSdkInfoLoaded.
     */
    private static int mSDKExpirationTimeStatic = -1;
    private static int benchmarkOptionOne = 1;
    /**
     * Option numbers passed to the static native query SqNfMPGDFGDHDZARDDEOUA12301s:
     * applyDeviceLimits uses benchmarkOptionTwo to decide whether maxPlayableHeight is unlimited,
     * and the constructor and reset() use showInfoOption to choose the player-info overlay
     * setting.
     */
    private static int benchmarkOptionTwo = 2;
    private static int showInfoOption = 3;
    private static boolean libraryLoaded;
    /**
     * Counter for instanceId; each public constructor increments it and nothing decreases it.
     */
    private static int playerCount;
    /**
     * Set by markGlSurfaceFailed and cleared after a rebuilt GL rendering; while true,
     * attachSurfaceView skips the GL view and invokes the reflected rebuildGLRendering instead.
     */
    static boolean glSurfaceFailed;

    static {
        // Runs once when the class initializes: the libraries are loaded first, and the static
        // native SqNfMPGDFGDHDZARDDEOUA12300y is called only when loading reported success, since
        // calling a native method whose library is not loaded throws UnsatisfiedLinkError.
        libraryLoaded = false;
        playerCount = 0;
        if (!libraryLoaded) {
            libraryLoaded = LVLibraryLoader.loadLibraries();
            if (true == libraryLoaded) {
                SqNfMPGDFGDHDZARDDEOUA12300y();
            }
        }
        glSurfaceFailed = false;
    }

    private static String closedCaptionChannelName = "CC_Chan";
    /**
     * Charset applied to text subtitles when no other rule picks one; openSubtitleFile and
     * setSubtitleTrack fall back to it.
     */
    private static String defaultCharset = "Cp1252";
    private static String utf16Charset = "UTF-16LE";
    private static String utf8Charset = "UTF-8";
    /**
     * Charset getSubtitle uses for text formats 0 and 1. It is static, so a track selection or
     * subtitle file opened on one player changes subtitle decoding for every player in the
     * process.
     */
    private static String subtitleCharset = defaultCharset;
    /**
     * Parallel to subtitleCharsets: the entry at index i gives the charset for the language tag at
     * index i, so both arrays must keep the same order and length. setSubtitleTrack compares track
     * names with these tags ignoring case; for example a track named JA-JP matches ja-JP and
     * selects MS932 from the other array.
     */
    private static final String[] subtitleLanguages = {
        "Default - Unknown",
		"cs-CZ",
		"da-DK",
		"de-AT",
		"de-BE",
		"de-CH",
		"de-DE",
		"de-LI",
		"de-LU",
		"el-GR",
		"en-AU",
		"en-BE",
		"en-BW",
		"en-BZ",
		"en-CA",
		"en-GB",
		"en-HK",
		"en-IE",
		"en-IN",
		"en-JM",
		"en-MH",
		"en-MT",
		"en-NA",
		"en-NZ",
		"en-PH",
		"en-PK",
		"en-SG",
		"en-TT",
		"en-US",
		"en-US2",
		"en-VI",
		"en-ZA",
		"en-ZW",
		"es-ES",
		"es-US",
		"fr-BE",
		"fr-CA",
		"fr-CH",
		"fr-FR",
		"fr-LU",
		"fr-MC",
		"it-CH",
		"it-IT",
		"ja-JP",
		"ko-KR",
		"nb-NO",
		"nl-BE",
		"nl-NL",
		"pl-PL",
		"pt-BR",
		"pt-PT",
		"ru-RU",
		"sv-SE",
		"tr-TR",
		"zh-CN",
		"zh-HANS",
		"zh-HANT",
		"zh-TW"
    };
    /**
     * The first entry, for the Default tag, is UTF-8; the rest follow the script of each language,
     * for instance gb2312 for zh-CN and zh-HANS, and big5 for zh-HANT and zh-TW.
     */
    private static final String[] subtitleCharsets = {
		"UTF-8",        //  Default - Unknown
        "Cp1252",       //  cs-CZ
        "Cp1252",       //  da-DK
        "Cp1252",       //  de-AT
        "Cp1252",       //  de-BE
        "Cp1252",       //  de-CH
        "Cp1252",       //  de-DE
        "Cp1252",       //  de-LI
        "Cp1252",       //  de-LU
        "Cp1252",       //  el-GR
        "Cp1252",       //  en-AU
        "Cp1252",       //  en-BE
        "Cp1252",       //  en-BW
        "Cp1252",       //  en-BZ
        "Cp1252",       //  en-CA
        "Cp1252",       //  en-GB
        "Cp1252",       //  en-HK
        "Cp1252",       //  en-IE
        "Cp1252",       //  en-IN
        "Cp1252",       //  en-JM
        "Cp1252",       //  en-MH
        "Cp1252",       //  en-MT
        "Cp1252",       //  en-NA
        "Cp1252",       //  en-NZ
        "Cp1252",       //  en-PH
        "Cp1252",       //  en-PK
        "Cp1252",       //  en-SG
        "Cp1252",       //  en-TT
        "Cp1252",       //  en-US
        "Cp1252",       //  en-US2
        "Cp1252",       //  en-VI
        "Cp1252",       //  en-ZA
        "Cp1252",       //  en-ZW
        "Cp1252",       //  es-ES
        "Cp1252",       //  es-US
        "Cp1252",       //  fr-BE
        "Cp1252",       //  fr-CA
        "Cp1252",       //  fr-CH
        "Cp1252",       //  fr-FR
        "Cp1252",       //  fr-LU
        "Cp1252",       //  fr-MC
        "Cp1252",       //  it-CH
        "Cp1252",       //  it-IT
        "MS932",        //  ja-JP
        "MS949",        //  ko-KR
        "Cp1252",       //  nb-NO
        "Cp1252",       //  nl-BE
        "Cp1252",       //  nl-NL
        "Cp1252",       //  pl-PL
        "Cp1252",       //  pt-BR
        "Cp1252",       //  pt-PT
        "Cp1252",       //  ru-RU
        "Cp1252",       //  sv-SE
        "Cp1252",       //  tr-TR
        "gb2312",       //  zh-CN
        "gb2312",       //  zh-HANS
        "big5",         //  zh-HANT
        "big5"          //  zh-TW
    };

    /**
     * Used in two independent ways: playerState follows the open pipeline (PREOPENING, OPENING,
     * PREPARED and so on), while currentState and previousState follow play, pause and buffering
     * only for the live-seek position arithmetic.
     */
    enum PlayerState
    {
        CREATED, PREOPENING, OPENING, PREPARED, PLAYING,
               PAUSED, BUFFERING, STOPPED, RELEASING
    }

    /**
     * Set only by setDataSource(String); file descriptor sources leave it unchanged. prepareAsync
     * re-applies it after suspend(), start() and startAt() load it on the Cast receiver, and
     * preparePlayback marks the session offline when it contains 127.0.0.1.
     */
    private String dataSource;
    /**
     * Live seeking window from the native side; index 0 is the window start that seekTo adds and
     * updateLiveWindow subtracts. Null when not available or when both values are zero.
     */
    private int[] liveSeekingWindow;
    private int mListenerContext; // accessed by native methods
    /**
     * PlayerEventHandler drops every message while this is 0.
     */
    private int mNativeContext; // accessed by native methods
    /**
     * Surface for the MediaCodec output, either wrapped around the texture view's SurfaceTexture
     * or taken from the MediaCodec surface view's holder; cleared when the view is detached.
     */
    private Surface mSurface;
    /**
     * The view keeps the screen on only while both this and wakeLockWanted are true; see
     * updateScreenOn.
     */
    private boolean screenOnWhilePlaying;
    private boolean wakeLockWanted;
    /**
     * Last success and fail values read back from preferences in release(), where -2 means never
     * stored.
     */
    private int failBufferValue = -1;
    private int successBufferValue = -1;
    /**
     * View currently rendering. previousSurfaceView is the view last handed to the native side; it
     * is disabled when a different view takes over and is the view prepareAsync re-attaches after
     * suspend().
     */
    private LVSurfaceView surfaceView = null;
    private LVSurfaceView previousSurfaceView = null;
    private LVSurfaceViewOpenGL mVideoViewOpenGL = null;
    /**
     * Holds a SurfaceTexture typed as Object. The first type-0 attach on the texture path takes it
     * from the view's texture view; later attaches move this same texture onto the new view
     * through the reflected createTextureSurface instead of creating a new one. release() drops
     * it.
     */
    private Object mSurfaceTextureMediaCodec = null;
    /**
     * When true, openPlayback after a reset() hides the view's player layouts before opening.
     */
    private boolean clearVideoViewAtReset = true;
    private int mNativeWindow = 0;
    private int mNativeTexture = 0;
    private int mNativeSurface = 0;
    private FrameCallbackHub frameHub = null;
    private long frameStartTime = 0L;
    /**
     * Created by setWakeMode and not reference-counted; updateWakeLock acquires it on start and
     * releases it on pause, stop, completion, error, reset and release.
     */
    private PowerManager.WakeLock wakeLock = null;
    private int subtitleFormat = -1;
    /**
     * System description handed to several native calls; preparePlayback replaces it with a fresh
     * copy and writes codecTypeOverride into its codecTypeException.
     */
    private LVSystemInfo systemInfo = null;
    /**
     * Set by reset(); openPlayback reads it together with clearVideoViewAtReset.
     */
    private boolean resetPending = false;
    /**
     * -1 until an info event of the first-frame group recomputes it with getCodecsType;
     * attachSurfaceView passes it to reconfigureSurfaceLayouts, and reset() returns it to -1.
     */
    private int codecsTypeCached = -1;
    /**
     * Last mode passed to changeDisplayMode; re-applied on every full attach and after prepared
     * and alternate-change events, when the view needs the current video size.
     */
    private int displayMode = DISPLAY_MODE_FIT;
    /**
     * False until preparePlayback hands systemInfo to the native side. While false,
     * attachSurfaceView only records a non-null view, so a view set before preparation is wired up
     * later by openPlayback.
     */
    private boolean surfaceAttached = false;
    /**
     * -1 means not set. The maximum and minimum setters clamp typicalBitrate into their bound when
     * both values are set, and prepareAsync replays all three after suspend().
     */
    private int typicalBitrate = -1;
    private int maximumBitrate = -1;
    private int minimumBitrate = -1;
    /**
     * Computed once per player by applyDeviceLimits, where -1 means not yet computed.
     * updateDebugOverlay prints them with a kbps label as stored.
     */
    private int recommendedSwBitrate = -1;
    private int recommendedHwBitrate = -1;
    /**
     * Height limit passed to the native side: -1 when the benchmark option query is true,
     * otherwise the screen height if it is at least 720, else 640.
     */
    private int maxPlayableHeight = -1;
    private String mStreamURL = null;
    private String filesDirPath = null;
    /**
     * Passed as the longBenchmark flag when preparePlayback benchmarks a stale platform.
     */
    private boolean videoExperienceBenchmark = false;
    private Context appContext = null;
    private PlayerState playerState = PlayerState.CREATED;
    /**
     * Checked between the steps of preparePlayback and in the surface and prepare threads, so a
     * release(), reset() or suspend() on another thread stops a running preparation at its next
     * check. reset() and suspend() set it only for the duration of their teardown.
     */
    private boolean released = false;
    private LVPlaybackSessionReport playbackSessionReport = null;
    /**
     * While true, buffering updates below 100 percent are not reported as new_buffering. Set by
     * seekTo and at the end of preparePlayback; cleared when buffering reaches 100, or on seek
     * completion while no HTTP streaming info event has arrived.
     */
    private boolean seekPending = false;
    /**
     * Set by the first HTTP streaming info event while a session report exists; from then on seek
     * completion leaves seekPending to the buffering path.
     */
    private boolean httpStreamingEvent = false;
    private SubtitleHandler subtitleHandler = null;
    /**
     * While false, subtitle begin and end events are not drawn on the view; disabling also queues
     * a clear.
     */
    private boolean subtitlesOsdEnabled = false;
    private NonInstantiableHolder marlinHandle = null;
    private boolean prepared = false;
    private boolean startupDone = false;
    /**
     * Kept so getCurrentPosition, seekTo and start can apply the live-seek arithmetic and
     * prepareAsync can replay it.
     */
    private boolean liveSeekingEnabled = false;
    private LVFingerprintData fingerprintData = null;
    private String codecTypeName = null;
    private long debugStartTime = 0L;
    /**
     * Feed the overlay text alt:...(switch/count): alternateCount is the number of alternates and
     * alternateSwitchCount the 1-based rank of the current alternate bitrate among them.
     */
    private int alternateSwitchCount = 0;
    private int alternateCount = 0;
    LVAlternateInfo[] alternatesInfo = null;
    /**
     * 0 means no override. setCustomMode accepts CODECS_TYPE_DEFAULT through
     * CODECS_TYPE_HW_MC_TU_TV, but preparePlayback copies only values above 0 into systemInfo, so
     * DEFAULT behaves like no override.
     */
    private int codecTypeOverride = 0;
    private String verimatrixCompanyName = null;
    /**
     * Set through the APIModeForHLSLiveSeek custom mode and cleared by reset(). Enables the
     * Java-side position arithmetic built on currentState, pausedDuration and
     * liveStartOffsetValue.
     */
    private boolean apiModeForHlsLiveSeek = false;
    /**
     * previousState lets a buffering spell return to whatever state it interrupted.
     */
    private PlayerState previousState = PlayerState.STOPPED;
    private PlayerState currentState = PlayerState.STOPPED;
    /**
     * Wall-clock milliseconds when pausing or buffering began; start() and startAt() set it to 0.
     */
    private long stateChangeTime = 0L;
    /**
     * Milliseconds spent paused or buffering since the live offset was last measured;
     * getCurrentPosition subtracts it from liveStartOffsetValue, and seek completion, completion
     * and error events reset it.
     */
    private int pausedDuration = 0;
    /**
     * Position relative to the live window start, in milliseconds, as measured by updateLiveWindow
     * or set by start and startAt.
     */
    private int liveStartOffsetValue = 0;
    private int currentPositionValue = 0;
    /**
     * prepare() waits on prepareLock until the handler sets prepareDone; prepareFailed tells it
     * whether the wake came from an error event.
     */
    private final Object prepareLock = new Object();
    private boolean prepareDone = false;
    private boolean prepareFailed = false;
    /**
     * Monitors waitForSurfaceReady sleeps on; handler messages 12001 and 12002 notify them to end
     * the wait early.
     */
    private final Object textureReadyLock = new Object();
    private final Object surfaceReadyLock = new Object();
    private String mClickThroughURL = null;
    /**
     * License session created on LicenseThread and reused by later 3003 info events while its
     * default URL matches drmLicenseUrl; release() releases it.
     */
    WidevineDrmManager drmSession = null;
    MediaCrypto mediaCrypto = null;
    private String drmLicenseUrl = null;
    /**
     * Set by suspend(); the next prepareAsync replays the stored settings through their setters
     * and clears it.
     */
    private boolean pendingReprepare = false;
    /**
     * Settings stored by their setters so prepareAsync can apply them again after suspend().
     */
    private int audioStreamType = 0;
    private boolean looping = false;
    private String verimatrixBootAddress = null;
    private boolean eventPlaylistEnabled = false;
    private String proxyUrl = null;
    private int proxyPort = 0;
    private int proxyType = 0;
    private String cookie = null;
    private String userAgent = null;
    private String drmCustomData = null;
    private String drmCustomRights = null;
    /**
     * Cast state: castSession is refreshed by setCastContext and the session listener, and each
     * control method checks isCasting() to decide between the receiver and the native engine.
     */
    private CastContext castContext = null;
    private CastSession castSession = null;
    private SessionManager sessionManager = null;
    private MediaMetadata castMetadata = null;
    private String castChannelName = null;
    /**
     * Records whether the remote player was paused from this object; isPlaying reports the
     * opposite while casting, and start chooses between play and a fresh load with it.
     */
    private boolean castPaused = false;
    /**
     * Set by the session listener before suspend() and prepareAsync; the next prepared event then
     * calls startAt(lastPosition) instead of the prepared listeners.
     */
    private boolean resumeAfterCast = false;
    /**
     * Last positive value returned by getCurrentPosition, the position startAt resumes from after
     * a Cast session change.
     */
    private int lastPosition = 0;
    /**
     * Filled by CastMessageListener from the receiver's tracksloaded message. Each track list has
     * an id list in the same order, so the id at index i belongs to the track at index i.
     */
    List castAudioTracks = new ArrayList<>();
    List castSubtitleTracks = new ArrayList<>();
    List castAudioTrackIds = new ArrayList<>();
    List castSubtitleTrackIds = new ArrayList<>();
    /**
     * Created once by setCastContext and reused; release() and setCastContext(null) unregister it.
     */
    private SessionManagerListener sessionListener = null;
    private CastMessageListener castMessageListener = null;
    private String selectedAudioTrack = null;
    /**
     * Name LVMediaPlayer#n built from the static counter; it also names the event handler.
     */
    private String instanceId;
    /**
     * Handler bound to the main looper; native events, preparation results and frame ticks all
     * reach the player through it.
     */
    PlayerEventHandler eventHandler;
    /**
     * Listener sets: CopyOnWriteArraySet lets the handler iterate while a callback adds or removes
     * listeners, and adding the same listener twice keeps a single entry.
     */
    private CopyOnWriteArraySet preparedListeners;
    private CopyOnWriteArraySet bufferingListeners;
    private CopyOnWriteArraySet downloadListeners;
    private CopyOnWriteArraySet completionListeners;
    private CopyOnWriteArraySet seekListeners;
    private CopyOnWriteArraySet errorListeners;
    private CopyOnWriteArraySet infoListeners;
    private CopyOnWriteArraySet videoSizeListeners;
    /**
     * Non-public LVSurfaceView methods looked up by the constructor. The lookups run in order
     * inside one try block, so when one name is not found the remaining fields stay null.
     */
    private Method rebuildGlRenderingMethod;
    private Method attachSurfaceTextureMethod;
    private Method setPixelAspectRatioMethod;
    private Method createSurfacePlayerMethod;
    private Method reconfigureLayoutsMethod;
    private Method hidePlayerLayoutsMethod;
    private Method setFingerprintBitmapMethod;
    private Method showPlayerInfoMethod;
    private Method disableSurfaceMethod;

    /**
     * Native entry points. The Java methods of this class decide which one runs with what
     * arguments and how results and exceptions are used; several setters also store their argument
     * so the value can be replayed after suspend().
     */
    private native void SqNfMPGDFGDHDZARDDEOUA123001() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123002(Object secondaryContent) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123003(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123003(String path) throws IOException, IllegalArgumentException, IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123003(String path, Map headers) throws IOException, IllegalArgumentException, IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123006();
    private native void SqNfMPGDFGDHDZARDDEOUA123007(Object info);
    private native void SqNfMPGDFGDHDZARDDEOUA123008() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123009() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123009At(double position) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300L(float aspectRatio);
    private native int SqNfMPGDFGDHDZARDDEOUA12300O();
    private native void SqNfMPGDFGDHDZARDDEOUA12300b() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300c(int position) throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA12300d(int frameInterval) throws IllegalStateException;
    private native boolean SqNfMPGDFGDHDZARDDEOUA12300e(Object subtitle, int index) throws IllegalStateException;
    private native Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() throws IllegalStateException, UnsupportedOperationException;
    private native int SqNfMPGDFGDHDZARDDEOUA12300g(String track, int trackType) throws IllegalStateException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300h(String path) throws IllegalStateException, IOException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300i() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300j(boolean visibility) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12300k(boolean enable);
    private native void SqNfMPGDFGDHDZARDDEOUA12300m() throws IllegalStateException;
    private native boolean SqNfMPGDFGDHDZARDDEOUA12300n();
    private native int SqNfMPGDFGDHDZARDDEOUA12300p();
    private native int SqNfMPGDFGDHDZARDDEOUA12300q();
    private native int SqNfMPGDFGDHDZARDDEOUA12300r();
    private native void SqNfMPGDFGDHDZARDDEOUA12300s();
    private native void SqNfMPGDFGDHDZARDDEOUA12300t();
    private native void SqNfMPGDFGDHDZARDDEOUA12300u(int streamtype);
    private native void SqNfMPGDFGDHDZARDDEOUA12300v(boolean looping);
    private native boolean SqNfMPGDFGDHDZARDDEOUA12300w();
    private native int SqNfMPGDFGDHDZARDDEOUA12300x();
    /**
     * Static native called once from the static initializer after the libraries loaded.
     */
    private static final native void SqNfMPGDFGDHDZARDDEOUA12300y();
    /**
     * Receives a WeakReference to this player, the same kind of object postEventFromNative expects
     * as its first argument, plus the app data directory.
     */
    private final native void SqNfMPGDFGDHDZARDDEOUA12300z(Object mediaplayerThis, String appPath) throws IllegalStateException;
    private final native void SqNfMPGDFGDHDZARDDEOUA123010();
    private final native void SqNfMPGDFGDHDZARDDEOUA123011(String tempPath);
    private native void SqNfMPGDFGDHDZARDDEOUA123012(int displayMode);
    private native int SqNfMPGDFGDHDZARDDEOUA123013();
    private native int SqNfMPGDFGDHDZARDDEOUA123014();
    private native int SqNfMPGDFGDHDZARDDEOUA123015();
    private native int SqNfMPGDFGDHDZARDDEOUA123016();
    private native float SqNfMPGDFGDHDZARDDEOUA123017();
    private native void SqNfMPGDFGDHDZARDDEOUA123018(Buffer buffer, int width, int height, int position) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123019(int bitrate);
    private native void SqNfMPGDFGDHDZARDDEOUA12301L(String useragent);
    private native void SqNfMPGDFGDHDZARDDEOUA12301a(int bitrate) throws IllegalStateException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301b(int bitrate) throws IllegalStateException, UnsupportedOperationException;
    private native int SqNfMPGDFGDHDZARDDEOUA12301c();
    private native int SqNfMPGDFGDHDZARDDEOUA12301e();
    private native boolean SqNfMPGDFGDHDZARDDEOUA12301f();
    private native void SqNfMPGDFGDHDZARDDEOUA12301g(int bandwidth);
    private native void SqNfMPGDFGDHDZARDDEOUA12301h(String proxyUrl);
    private native void SqNfMPGDFGDHDZARDDEOUA12301i(int proxyPort);
    private native void SqNfMPGDFGDHDZARDDEOUA12301j(int proxyType);
    private native void SqNfMPGDFGDHDZARDDEOUA12301k(String cookie);
    private native void SqNfMPGDFGDHDZARDDEOUA12301m(String appPath) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301n(String licensePath) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301o(String name) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301p(String address) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301q(String libraryName);
    private native void SqNfMPGDFGDHDZARDDEOUA12301r(String packageName);
    /**
     * Static option query used with benchmarkOptionTwo and showInfoOption.
     */
    private static native boolean SqNfMPGDFGDHDZARDDEOUA12301s(int option);
    private native void SqNfMPGDFGDHDZARDDEOUA12301t(String username, String password) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301u(String cacert, int type) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301v(String cert, int certType, String key, int keyType) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12301w(String header) throws IllegalStateException;
    private native Object[] SqNfMPGDFGDHDZARDDEOUA12301x() throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA12301y(String track) throws IllegalStateException, UnsupportedOperationException;
    private native Object[] SqNfMPGDFGDHDZARDDEOUA12301z() throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA123020(int idx) throws IllegalStateException;
    private static native void SqNfMPGDFGDHDZARDDEOUA123021(String licenseFilePath);
    private native void SqNfMPGDFGDHDZARDDEOUA123022(boolean enabled) throws IllegalStateException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA123023(int config) throws UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA123024(int mode) throws IllegalStateException, UnsupportedOperationException;
    private native int SqNfMPGDFGDHDZARDDEOUA123025() throws IllegalStateException, UnsupportedOperationException;
    private native boolean SqNfMPGDFGDHDZARDDEOUA123026() throws IllegalStateException, UnsupportedOperationException;
    private native boolean SqNfMPGDFGDHDZARDDEOUA123027() throws IllegalStateException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA123028(boolean enabled) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123029(Buffer buffer, int size) throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA123029Size() throws IllegalStateException;
    private final native void SqNfMPGDFGDHDZARDDEOUA12302L(Object systemInfo) throws IllegalStateException;
    private native boolean SqNfMPGDFGDHDZARDDEOUA12302b(Object fingerprintData) throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA12302bSize() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12302d(boolean enabled) throws IllegalStateException, UnsupportedOperationException;
    private native int[] SqNfMPGDFGDHDZARDDEOUA12302e();
    /**
     * Benchmark run by benchmarkIfNeeded with the library file name, the files directory ending in
     * a slash, the screen size and the long-benchmark flag.
     */
    private static native boolean SqNfMPGDFGDHDZARDDEOUA12302f(String libraryName, String filesPath, int width, int height, boolean longBenchmark);
    private native void SqNfMPGDFGDHDZARDDEOUA12302g(int maxSwBitrate, int maxHwBitrate, int maxHeight);
    private native int SqNfMPGDFGDHDZARDDEOUA12302h(Object systemInfo, boolean logCause);
    private native boolean SqNfMPGDFGDHDZARDDEOUA12302i(Object systemInfo);
    private native void SqNfMPGDFGDHDZARDDEOUA12302j(int mode, int value);
    private native void SqNfMPGDFGDHDZARDDEOUA12302k(String key, Object value) throws IllegalArgumentException, UnsupportedOperationException;
    private native int SqNfMPGDFGDHDZARDDEOUA12302m();
    private native int SqNfMPGDFGDHDZARDDEOUA12302n();
    private native boolean SqNfMPGDFGDHDZARDDEOUA12302o();
    private native int SqNfMPGDFGDHDZARDDEOUA12302p();
    private native void SqNfMPGDFGDHDZARDDEOUA12302q(String rights);
    private native void SqNfMPGDFGDHDZARDDEOUA12302r(String url);
    private native void SqNfMPGDFGDHDZARDDEOUA12302s(String data);
    private native void SqNfMPGDFGDHDZARDDEOUA12302t(String clientCertificate);
    private static native void SqNfMPGDFGDHDZARDDEOUA12302u(Context appContext, String licensePath) throws IllegalStateException, SecurityException;
    private native void SqNfMPGDFGDHDZARDDEOUA12302v(Context appContext, String licensePath) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12302w(String vastUrl) throws IOException, IllegalArgumentException, IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12302x() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA12302y();
    private native void SqNfMPGDFGDHDZARDDEOUA12302z(boolean fullScreen) throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123030(Buffer buffer, int size) throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA123030Size() throws IllegalStateException;
    private native void SqNfMPGDFGDHDZARDDEOUA123032(Buffer buffer, int size) throws IllegalStateException;
    private native int SqNfMPGDFGDHDZARDDEOUA123032Size() throws IllegalStateException;
    final native void SqNfMPGDFGDHDZARDDEOUA123034(Object crypto);
    private native void SqNfMPGDFGDHDZARDDEOUA123035(int module, int level) throws IllegalArgumentException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA123036(int option, boolean enable) throws IllegalArgumentException, UnsupportedOperationException;
    private native void SqNfMPGDFGDHDZARDDEOUA123037();
    private native void SqNfMPGDFGDHDZARDDEOUA123038(int option, boolean enable, int baseLinearGain);
    private native void SqNfMPGDFGDHDZARDDEOUA123039(long lastFrameTime, long actualFrameTime);
    final native void SqNfMPGDFGDHDZARDDEOUA12303a();
    private native void SqNfMPGDFGDHDZARDDEOUA12303b(boolean useHw);
    final native void SqNfMPGDFGDHDZARDDEOUA12303c(int error);

    /**
     * Defines the level to apply while raising audio level with method setAudioBoosterMode().
     */
    public static class AudioBoosterMode {
        /** Gentle gain */
        public static final int LVMP_AUDIO_BOOSTER_GENTLE = 0;
        /** Medium gain */
        public static final int LVMP_AUDIO_BOOSTER_MEDIUM = 1;
        /** Extreme gain */
        public static final int LVMP_AUDIO_BOOSTER_EXTREME = 2;
        /** Booster off */
        public static final int LVMP_AUDIO_BOOSTER_OFF = -1;
    }

    /**
     * Defines debug levels, module ids and options for setDebugLevel() and setDebugOption()
     */
    public static class SquadeoDebug {
        //Level enumeration
        /** No traces     */
        public static final int SQUADEO_DBG_LVL_NO = 0;
        /** Error traces */
        public static final int SQUADEO_DBG_LVL_ERROR = 1;
        /** Warning traces */
        public static final int SQUADEO_DBG_LVL_WARNING = 2;
        /** Entry function traces */
        public static final int SQUADEO_DBG_LVL_ENTRY = 3;
        /** Info traces */
        public static final int SQUADEO_DBG_LVL_INFO = 4;
        /** Extra information for debugging */
        public static final int SQUADEO_DBG_LVL_DEV = 5;

        //Module ID enumeration
        /** Module id for LVMC audio */
        public static final int SQUADEO_DBG_ID_LVMC_AUDIO = 0;
        /** Module id for LVMC JNI */
        public static final int SQUADEO_DBG_ID_LVMC_JNI = 1;
        /** Module id for LVMC video */
        public static final int SQUADEO_DBG_ID_LVMC_VIDEO = 2;
        /** Module id for Network Engine */
        public static final int SQUADEO_DBG_ID_NET_ENG = 3;
        /** Module id for Network Engine audio callbacks */
        public static final int SQUADEO_DBG_ID_NET_ENG_AUCB = 4;
        /** Module id for video sink */
        public static final int SQUADEO_DBG_ID_VIDEO_SINK = 5;
        /** Module id for VPS common */
        public static final int SQUADEO_DBG_ID_VPS = 6;
        /** Module id for VPS API */
        public static final int SQUADEO_DBG_ID_VPS_API = 7;
        /** Module id for VPS subtitle */
        public static final int SQUADEO_DBG_ID_VPS_SUB = 8;
        /** Module id for VPSIL Generic */
        public static final int SQUADEO_DBG_ID_VPSIL = 9;
        /** Module id for VPSIL Callbacks */
        public static final int SQUADEO_DBG_ID_VPSIL_CB = 10;
        /** Module id for VPSIL other functions */
        public static final int SQUADEO_DBG_ID_VPSIL_OTHERS = 11;
        /** Module id for VPSIL Utils */
        public static final int SQUADEO_DBG_ID_VPSIL_UTILS = 12;
        /** Module id for Video Decoder */
        public static final int SQUADEO_DBG_ID_VIDEO_DECODER = 13;
        /** Module id for Video Presenter */
        public static final int SQUADEO_DBG_ID_VIDEO_PRESENTER = 14;
        /** Module id for DRM */
        public static final int SQUADEO_DBG_ID_DRM = 15;
        /** Module id for LVVTB video */
        public static final int SQUADEO_DBG_ID_LVVTB_VIDEO = 16;
        /** Module id for audio presenter */
        public static final int SQUADEO_DBG_ID_AUDIO_PRESENTER = 17;
        /** Module id for proxy */
        public static final int SQUADEO_DBG_ID_QPPROXY = 18;
        /** Module id for audio service */
        public static final int SQUADEO_DBG_ID_AUDIO_SERVICE = 19;
        /** Module id for subtitle decoder */
        public static final int SQUADEO_DBG_ID_SUBTITLE_DECODER = 20;

        //Player debugging option enumeration
        /** Force to set minimum level settings.
        used with setDebugOption()  */
        public static final int SQUADEO_DBG_OPT_FORCE_MIN_INFO = 0;

        /** Enables traces to be dumped to file.
        used with setDebugOption()  */
        public static final int SQUADEO_DBG_OPT_OUTPUT_TO_FILE = 1;

        /** Enables Player Info to be shown on video surface.
        used with setDebugOption()  */
        public static final int SQUADEO_DBG_OPT_SHOW_PLAYER_INFO = 2;

    }

    /**
     * Defines the custom modes (and their possible states, if needed) for
     * setCustomMode().
     */
    public static class CustomMode {
        /** Sensitivity to bitrate oscillations. */
        public static final String ADAPTIVE_BITRATE_SENSITIVITY = "AdaptiveBitrateSensitivity";
        /** Default bitrate oscillation sensitivity. */
        public static final int DEFAULT = 0;
        /** Alternate bitrate oscillation sensitivity. */
        public static final int ALTERNATE = 1;
        /** High bitrate oscillation sensitivity. */
        public static final int HIGH = 2;
        /** Alternative MediaCodec time mode */
        public static final String ALTERNATIVE_MEDIACODEC_MODE = "AlternativeMediaCodecTime";
        /** API mode for HLS live seek */
        public static final String API_MODE_FOR_HLS_LIVESEEK = "APIModeForHLSLiveSeek";
        /** Live latency */
        public static final String LIVE_LATENCY = "LiveLatency";
        /** Custom DNS servers */
        public static final String CUSTOM_DNS_SERVERS = "CustomDNSServers";
        /**
         * No branch of setCustomMode handles this key, so it goes to the native
         * SqNfMPGDFGDHDZARDDEOUA12302k with its value, as every key without its own branch does.
         */
        public static final String SCRUBBING_MODE = "ScrubbingMode";
        /**
         * Same value, 1, as ALTERNATE and ENABLE.
         */
        public static final int LOW = 1;
        /** Offline mode for the fragmentation database **/
        public static final String FAAS_OFFLINE_MODE = "FaasOfflineMode";
        /** Codec type override */
        public static final String CODEC_TYPE = "CodecType";
        /** Generic enable flag */
        public static final int ENABLE = 1;
    }

    /**
     * Leaves eventHandler, the listener sets, systemInfo and the native setup unset. create() uses
     * it only after the public constructor threw SecurityException.
     */
    private LVMediaPlayer() {
    }

    /**
     * Creates the player.
     */
    public LVMediaPlayer(Context context) throws IllegalStateException, SecurityException {
        // The player joins activePlayers right away, so benchmarkIfNeeded counts it from here on.
        instanceId = new String("LVMediaPlayer#" + playerCount++);
        activePlayers.add(this);

        // Events are delivered on the main looper whatever thread builds the player; without a
        // main looper the constructor throws IllegalStateException.
        Looper mainLooper = Looper.getMainLooper();
        if(mainLooper != null) {
            eventHandler = new PlayerEventHandler(this, mainLooper, instanceId + "$EventHandler");
        } else {
            eventHandler = null;
        }

        if (null == eventHandler) {
            throw new IllegalStateException();
        }

        // The subtitle handler holds the player weakly, so queued subtitle messages do not keep it
        // reachable.
        subtitleHandler = new SubtitleHandler(new WeakReference<>(this));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Pins the base MediaPlayer volume at full; the setVolume override changes the stream
        // volume instead.
        super.setVolume(1.0f, 1.0f);

        preparedListeners = new CopyOnWriteArraySet<>();
        bufferingListeners = new CopyOnWriteArraySet<>();
        downloadListeners = new CopyOnWriteArraySet<>();
        completionListeners = new CopyOnWriteArraySet<>();
        seekListeners = new CopyOnWriteArraySet<>();
        errorListeners = new CopyOnWriteArraySet<>();
        infoListeners = new CopyOnWriteArraySet<>();
        videoSizeListeners = new CopyOnWriteArraySet<>();

        fingerprintData = new LVFingerprintData();

        /* Get a few non-public methods from the View that we are using */
        try {
            // getDeclaredMethod plus setAccessible lets the player call non-public view methods;
            // each call site invokes the cached Method on the current view or, for disableSurface,
            // on the previous one.
            rebuildGlRenderingMethod = LVSurfaceView.class.getDeclaredMethod("rebuildGLRendering", Handler.class);
            rebuildGlRenderingMethod.setAccessible(true);
            // Takes a Handler and the SurfaceTexture to move onto the new view.
            attachSurfaceTextureMethod = LVSurfaceView.class.getDeclaredMethod("createTextureSurface", Handler.class, Object.class);
            if(attachSurfaceTextureMethod != null) attachSurfaceTextureMethod.setAccessible(true);
            setPixelAspectRatioMethod = LVSurfaceView.class.getDeclaredMethod("setVideoPixelAspectRatio", float.class);
            if(setPixelAspectRatioMethod != null) setPixelAspectRatioMethod.setAccessible(true);
            createSurfacePlayerMethod = LVSurfaceView.class.getDeclaredMethod("createSurfacePlayer", int.class, Handler.class);
            if(createSurfacePlayerMethod != null) createSurfacePlayerMethod.setAccessible(true);
            reconfigureLayoutsMethod = LVSurfaceView.class.getDeclaredMethod("reconfigureSurfaceLayouts", int.class);
            if(reconfigureLayoutsMethod != null) reconfigureLayoutsMethod.setAccessible(true);
            hidePlayerLayoutsMethod = LVSurfaceView.class.getDeclaredMethod("hidePlayerLayouts");
            if(hidePlayerLayoutsMethod != null) hidePlayerLayoutsMethod.setAccessible(true);
            setFingerprintBitmapMethod = LVSurfaceView.class.getDeclaredMethod("setFingerprintBitmap", ByteBuffer.class, int.class, int.class, int.class, int.class);
            if(setFingerprintBitmapMethod != null) setFingerprintBitmapMethod.setAccessible(true);
            showPlayerInfoMethod = LVSurfaceView.class.getDeclaredMethod("showPlayerInfoMethod", String.class);
            if(showPlayerInfoMethod != null) showPlayerInfoMethod.setAccessible(true);
            disableSurfaceMethod = LVSurfaceView.class.getDeclaredMethod("disableSurface");
            if(disableSurfaceMethod != null) disableSurfaceMethod.setAccessible(true);
        } catch (NoSuchMethodException nsme ) {
        }

        // codecTypeException -1 clears any exception before native setup; preparePlayback fetches
        // a fresh system info later.
        systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
        systemInfo.codecTypeException = -1;
        marlinHandle = new NonInstantiableHolder();

        /* Native setup requires a weak reference to our object. */
        SqNfMPGDFGDHDZARDDEOUA12300z(new WeakReference<>(this), context.getApplicationInfo().dataDir);

        // Turns multithread decoding off when the platform analyzer reports no support; reset()
        // repeats this after the native side is reset.
        if (!LVPlatformAnalyzer.supportsMultithreadDecoding()) {
            forceMultithreadDecoding(false);
        }

        appContext = context;

        // The files directory path, license path, device limits and package name go to the native
        // side here; reset() and suspend() replay most of these calls.
        if (context != null) {
            File mediaPlayerFilesDir = context.getFilesDir();
            if (mediaPlayerFilesDir != null) {
                filesDirPath = mediaPlayerFilesDir.getAbsolutePath();
                SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
            }
            // copyLicenseFile may leave licensePath null when the asset is absent;
            // SqNfMPGDFGDHDZARDDEOUA12301n still receives it, while SqNfMPGDFGDHDZARDDEOUA12302v
            // runs only with a path.
            copyLicenseFile(context);
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
            applyDeviceLimits(context);
            if (null != licensePath) {
                SqNfMPGDFGDHDZARDDEOUA12302v(context, licensePath);
            }
            SqNfMPGDFGDHDZARDDEOUA12301r(context.getPackageName());
        }

        Logger.setDebugEnabled(false);

        // When the option query returns true the player-info overlay is turned off, otherwise it
        // is turned on; reset() repeats the same choice.
        if (SqNfMPGDFGDHDZARDDEOUA12301s(showInfoOption)) {
            setDebugOption(SquadeoDebug.SQUADEO_DBG_OPT_SHOW_PLAYER_INFO, false);
        }
        else {
            setDebugOption(SquadeoDebug.SQUADEO_DBG_OPT_SHOW_PLAYER_INFO, true);
        }

        pendingReprepare = false;

        // Library file name in the form lib<name>.so.
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");

        // Loads SDK version information once per process, using the license copied above.
        ensureSdkInfoLoaded(context);
    }

    /**
     * Called on a completion event. Pauses the report's session clock; in live-seek API mode the
     * position bookkeeping restarts from STOPPED with no paused time and no offset.
     */
    void onPlaybackCompleted() {
        if (playbackSessionReport != null) {
            playbackSessionReport.pauseSession();
        }
        if (apiModeForHlsLiveSeek) {
            setState(PlayerState.STOPPED);
            pausedDuration = 0;
            liveStartOffsetValue = 0;
        }
    }

    /**
     * Seek completion clears seekPending only for sessions without HTTP streaming events; for HTTP
     * streaming the flag waits for buffering to reach 100 percent. In live-seek API mode the
     * offset is re-measured from the new position.
     */
    void onSeekCompleted() {
        if (!httpStreamingEvent) {
            seekPending = false;
        }
        if (apiModeForHlsLiveSeek) {
            pausedDuration = 0;
            updateLiveWindow();
        }
    }

    /**
     * Runs on the event handler after the preparation thread finished. When released, playerState
     * becomes CREATED so the 11001 handler does not open playback. Otherwise the view builds its
     * surface for the codec type the native side reports without logging the cause, and released
     * is checked again because another thread may release meanwhile.
     */
    void createPlayerSurface() {
        if (released) {
            playerState = PlayerState.CREATED;
        } else {
            if (surfaceView != null) {
                try {
                    createSurfacePlayerMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, false), eventHandler);
                } catch (Exception e) {
                }
            }
            if (released) {
                playerState = PlayerState.CREATED;
            }
        }
    }

    /**
     * Second half of opening, run on the event handler once the surface exists. surfaceAttached is
     * already true, so attachSurfaceView wires the view fully before the native open. An
     * IllegalStateException from the open becomes error event 100 with MEDIA_INFO_GENERIC and
     * MEDIA_ERROR_ILLEGAL_STATE, which also wakes a waiting prepare().
     */
    void openPlayback() {
        if (!released) {
            try {
                attachSurfaceView(surfaceView, 0);
                if (resetPending && clearVideoViewAtReset && surfaceView != null) {
                    try {
                        hidePlayerLayoutsMethod.invoke(surfaceView);
                    } catch (Exception e) {
                    }
                }
                // OPENING is set before the native open call, so the state has left PREOPENING
                // while that call runs.
                playerState = PlayerState.OPENING;
                SqNfMPGDFGDHDZARDDEOUA123008();
            } catch (IllegalStateException e) {
                if (eventHandler != null) {
                    Message msg = eventHandler.obtainMessage(100);
                    msg.arg1 = MEDIA_INFO_GENERIC;
                    msg.arg2 = MEDIA_ERROR_ILLEGAL_STATE;
                    eventHandler.sendMessage(msg);
                }
            }
        }
        // Reached with PREOPENING when released skipped the open; without this, reset() and
        // suspend() would wait their full second.
        if (PlayerState.PREOPENING == playerState) {
            playerState = PlayerState.CREATED;
        }
    }

    /**
     * Extracts asset files from system context and copies them to public directory so that the MediaPlayer
     * libraries can open the files.
     */
    private static String resolveAssetPath(Context context, String dataSource) {
        if (dataSource != null && dataSource.contains("/android_asset/") && context!= null) {
            File mediaPlayerFilesDir = context.getFilesDir();

            if (false == assetsExtracted) {
                // Both prefixes are removed so the path is relative to the asset root; a trailing
                // slash is kept because the path is joined directly with each file name below.
                String assetPath = dataSource.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
                AssetManager assetMgr;
                String[] assetList;

                try {
                    assetMgr = context.getAssets();

                    String listPath;
                    // AssetManager.list takes the folder name without its trailing slash.
                    if (assetPath.length() > 0 && assetPath.charAt(assetPath.length()-1) == '/') {
                        listPath = assetPath.substring(0, assetPath.length()-1);
                    } else {
                        listPath = assetPath;
                    }
                    assetList = assetMgr.list(listPath);
                } catch (IOException e) {
                    // A listing failure returns null instead of a path; setDRMCertificatePath
                    // passes that result to the native side unchanged.
                    return null;
                }

                boolean copyFailed = false;
                if (assetList.length > 0) {
                    for (String curFile : assetList) {
                        if (curFile != null && curFile.startsWith("dc=")) {
                            try {
                                InputStream assetIs = assetMgr.open(assetPath + curFile);
                                // Copies keep their asset file name under tmpforqp; mkdir creates
                                // just that one level below the files directory.
                                File outFile = new File(mediaPlayerFilesDir.getAbsolutePath() + "/tmpforqp/" + curFile);
                                outFile.getParentFile().mkdir();
                                OutputStream out = new FileOutputStream(outFile);
                                byte[] buf = new byte[1024];
                                int len;

                                // Copies in 1 KB chunks until read returns -1 at the end of the
                                // asset.
                                while ((len = assetIs.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                out.close();
                                assetIs.close();
                            } catch (IOException e) {
                                copyFailed = true;
                            }
                        }
                    }
                }
                // The flag is set only if every copy succeeded, so failed files are retried.
                assetsExtracted = !copyFailed;
            }

            return mediaPlayerFilesDir.getAbsolutePath() + "/tmpforqp";
        }

        return dataSource;
    }

    /**
     * Copies an asset file to the files directory so that the fragmentation manager can open it.
     */
    private String copyOfflineDatabase(String dataSource) {
        // Copies a FaasOfflineMode asset to the fixed file FaasDbOfflineCopy.zip in the files
        // directory, overwriting any earlier copy, and returns that path. Sources outside
        // /android_asset/ are returned unchanged, and on an IOException the original string is
        // returned.
        if (dataSource != null && dataSource.contains("/android_asset/")) {
            String fileName = dataSource.replaceAll("file:///android_asset/", "").replaceAll("/android_asset/", "");
            File mediaPlayerFilesDir = appContext.getFilesDir();
            AssetManager assetMgr = appContext.getAssets();

            try {
                InputStream assetIs = assetMgr.open(fileName);
                final String filePath = mediaPlayerFilesDir.getAbsolutePath() + "/FaasDbOfflineCopy.zip";
				File outFile = new File(filePath);
				OutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[1024];
				
				int len;
				while ((len = assetIs.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				assetIs.close();
				
				dataSource = filePath;
            } catch (IOException e) {
                // Do nothing, the player will complain about the non-existent asset
            }
        }

        return dataSource;
    }

    private void applyDeviceLimits(Context context) {
        // Recommended bitrates are computed once per player, with -1 marking not computed, so
        // reset() keeps the first result and only re-sends it.
        if (recommendedSwBitrate < 0) {
            recommendedSwBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, false);
        }
        if (recommendedHwBitrate < 0) {
            recommendedHwBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, true);
        }

        if (true == SqNfMPGDFGDHDZARDDEOUA12301s(benchmarkOptionTwo)) {
            maxPlayableHeight = -1;
        }
        else {
            // Example: a 1080-pixel-high screen allows 1080, while a 600-pixel-high screen gets
            // 640, since screens below 720 use the fixed value.
            LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
            // Below 720p, 640 is used as maximum resolution
            if (720 <= systemInfo.screenHeight)
                maxPlayableHeight = systemInfo.screenHeight;
            else
                maxPlayableHeight = 640;
        }

        // All three limits go to the native side together, so each call re-sends the cached
        // bitrates too.
        SqNfMPGDFGDHDZARDDEOUA12302g(recommendedSwBitrate, recommendedHwBitrate, maxPlayableHeight);
    }

    /**
     * Attaches a view to the player. surfaceType 0 also sets up the MediaCodec surface.
     */
    private void attachSurfaceView(LVSurfaceView view, int surfaceType) {
        // Three cases. Before preparation has attached (surfaceAttached false) a non-null view is
        // only recorded. After it, a non-null view is wired: GL rendering for surface types 0 and
        // 1, a MediaCodec surface for type 0, layout updates and the native surface update. A null
        // view detaches the current one. Type 1 comes from handler message 12000 and leaves the
        // MediaCodec surface alone.
        boolean updateLayouts = false;
        // glSurfaceAttached and updateNativeSurface decide whether the native side is told about
        // the new view: on paths that bring no new MediaCodec surface, the native update runs only
        // when a GL view was attached.
        boolean glSurfaceAttached = false;
        boolean updateNativeSurface = true;

        if (false == surfaceAttached && null != view) {
            surfaceView = view;
        }
        else {
            if (null != view) {
                view.isSurfaceValid();

                surfaceView = view;
                if (surfaceView.isAmlogicSurfaceViewSelected()) {
                    updateScreenOn();
                }

                // A valid GL view is used unless a GL failure was flagged; otherwise the view
                // rebuilds GL rendering through reflection, the failure flag clears and the
                // layouts are reconfigured below.
                if (surfaceType == 0 || surfaceType == 1) {
                    if (view.isSurfaceValid() && (view.getGLSurfaceView() != null) && (true != glSurfaceFailed)) {
                        mVideoViewOpenGL = surfaceView.getGLSurfaceView();
                        mVideoViewOpenGL.setOnRendererDeletedListener(new RendererDeletedListener(this));

                        // Moving from one view to another needs the layouts reconfigured for the
                        // cached codec type.
                        if ((previousSurfaceView != null) && (previousSurfaceView != surfaceView)) {
                            updateLayouts = true;
                        }

                        glSurfaceAttached = true;
                    } else {
                        try {
                            rebuildGlRenderingMethod.invoke(view, eventHandler);
                            glSurfaceFailed = false;
                            updateLayouts = true;
                        } catch (IllegalAccessException iae) {
                        } catch (IllegalArgumentException iae) {
                        } catch (InvocationTargetException ite) {
                        }
                    }
                }

                // The MediaCodec surface is set up only for type 0 on API level 16 or later; older
                // systems and type 1 rely on the GL view alone.
                if ((surfaceType == 0) && (16 <= systemInfo.androidVersion)) {
                    // When SqNfMPGDFGDHDZARDDEOUA12302i returns true for systemInfo, output goes
                    // through a SurfaceTexture; otherwise the holder surface of the MediaCodec
                    // surface view is used if the view has one.
                    if (SqNfMPGDFGDHDZARDDEOUA12302i(systemInfo)) {
                        // A texture already exists, so it is moved onto this view through the
                        // reflected createTextureSurface; errors from the call are ignored.
                        if (null != mSurfaceTextureMediaCodec) {
                            try {
                                attachSurfaceTextureMethod.invoke(view, eventHandler, mSurfaceTextureMediaCodec);
                            } catch (IllegalAccessException e) {
                            } catch (IllegalArgumentException e) {
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                            } catch (NullPointerException e) {
                            }
                            updateNativeSurface = glSurfaceAttached;
                        }
                        else {
                            try {
                                // First attach on this path. A missing texture view or a texture
                                // not yet available returns early, leaving the view recorded but
                                // not wired, the display mode unapplied and the screen-on state
                                // unchanged.
                                mSurfaceTextureMediaCodec = ((TextureView) view.getMediaCodecTextureView()).getSurfaceTexture();
                            } catch (NullPointerException e) {
                                return;
                            }
                            if (null == mSurfaceTextureMediaCodec) {
                                return;
                            }
                            mSurface = new Surface((SurfaceTexture) mSurfaceTextureMediaCodec);
                        }
                    }
                    else {
                        if (null != view.getMediaCodecSurfaceView()) {
                            mSurface = view.getMediaCodecSurfaceView().getHolder().getSurface();
                        }
                        else {
                            updateNativeSurface = glSurfaceAttached;
                        }
                    }
                }
                else {
                    updateNativeSurface = glSurfaceAttached;
                }

                // Layouts are reconfigured with codecsTypeCached, which stays -1 until an info
                // event of the first-frame group.
                if (updateLayouts) {
                    try {
                        reconfigureLayoutsMethod.invoke(surfaceView, codecsTypeCached);
                    } catch (IllegalAccessException iae) {
                    } catch (IllegalArgumentException iae) {
                    } catch (InvocationTargetException ite) {
                    }
                }

                // Once the native side has the new surface, the previous view is disabled if it
                // differs, and this view becomes previousSurfaceView, the one prepareAsync
                // re-attaches after suspend().
                if (updateNativeSurface) {
                    SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);

                    if (previousSurfaceView != null && previousSurfaceView != surfaceView) {
                        try {
                            disableSurfaceMethod.invoke(previousSurfaceView);
                        } catch (Exception e) {
                        }
                    }
                    previousSurfaceView = surfaceView;
                }
                // Re-applies the stored display mode so the new view gets the current pixel aspect
                // ratio and layout.
                changeDisplayMode(displayMode);
            }
            else if (null != surfaceView) {
                // Detach path: clears the views and the MediaCodec surface, then tells the native
                // side with the same call used when attaching.
                if (surfaceView.isAmlogicSurfaceViewSelected()) {
                    updateScreenOn();
                    surfaceView = null;
                }

                surfaceView = null;

                if (surfaceType == 0 || surfaceType == 1) {
                    mVideoViewOpenGL = null;
                }
                mSurface = null;
                SqNfMPGDFGDHDZARDDEOUA123007(systemInfo);
            }

            // Applies keep-screen-on to whatever view is current after the change.
            updateScreenOn();
        }
    }

    /**
     * Hands the fingerprint buffer, its width and height and its top and left percentages to the
     * view's reflected setFingerprintBitmap; null clears it with zeros. Nothing happens without a
     * view, and reflection errors are ignored.
     */
    private void setFingerprint(LVFingerprintData fingerprintData) {
        LVSurfaceView surface = surfaceView;

        try {
            if (null != surface) {
                if (null != fingerprintData) {
                    setFingerprintBitmapMethod.invoke(surfaceView, fingerprintData.getBuffer(), fingerprintData.getWidth(), fingerprintData.getHeight(), fingerprintData.getTopPercent(), fingerprintData.getLeftPercent());
                }
                else {
                    setFingerprintBitmapMethod.invoke(surfaceView, null, 0, 0, 0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps one step of history, which handleBufferingUpdate restores when buffering ends and
     * start() checks after a pause.
     */
    private void setState(PlayerState newState) {
        previousState = currentState;
        currentState = newState;
    }

    /**
     * Records why the session ended as terminated_code, then resets live-seek bookkeeping.
     * Example: extra 4000 (MEDIA_INFO_NETWORK) with code 4001 gives 0xfa0 & 0xfa1 Network down.
     * For MEDIA_ERROR_UNKNOWN the text VMX is appended only when every bit of the 0x85040000 mask
     * is set in the code.
     */
    void reportPlaybackError(int extra, int errorCode) {
        if (null != playbackSessionReport) {
            playbackSessionReport.pauseSession();
            String terminationText = "";

            // extra selects the family; for the HTTP streaming and network families the code
            // refines the text, and other codes keep the family text or none.
            switch (extra) {
            case MEDIA_ERROR_UNKNOWN:
                if ((errorCode & 0x85040000) == 0x85040000) {
                    terminationText = " VMX";
                }
                break;
            case MEDIA_ERROR_SERVER_DIED:
                terminationText = " Server died";
                break;
            case MEDIA_ERROR_SD_ACTIVATED:
                terminationText = " SD activated";
                break;
            case MEDIA_INFO_HTTP_STREAMING:
                if (MEDIA_INFO_HD_DECODING_NOT_SUPPORTED == errorCode) {
                    terminationText = " HD not supported";
                    break;
                }
                if (MEDIA_ERROR_NO_ATERNATE_SUPPORTED == errorCode) {
                    terminationText = " No alternate supported";
                }
                break;
            case MEDIA_INFO_NETWORK:
                terminationText = " Network";
                if (MEDIA_INFO_NETWORK_DOWN == errorCode) {
                    terminationText = " Network" + " down";
                    break;
                }
                if (MEDIA_INFO_NETWORK_NO_FILE == errorCode) {
                    terminationText = " Network" + " no file";
                }
                break;
            default:
                break;
            }

            // Integer.toHexString prints lowercase hex without leading zeros, and a negative code
            // as its 32-bit two's complement.
            playbackSessionReport.newValue("terminated_code", "0x" + Integer.toHexString(extra) + " & 0x" + Integer.toHexString(errorCode) + terminationText);
        }

        if (apiModeForHlsLiveSeek) {
            setState(PlayerState.STOPPED);
            pausedDuration = 0;
            liveStartOffsetValue = 0;
        }
    }

    /**
     * Runs on the main looper through SubtitleHandler. arg1 2201 clears every subtitle on the view
     * even with OSD off; other events are drawn only with OSD on. For a begin event arg2 is the
     * index fetched with getSubtitle; other events pass a null subtitle, and a charset failure
     * also leaves it null.
     */
    void handleSubtitleMessage(Message message) {
        if (2201 == message.arg1 && surfaceView != null) {
            surfaceView.clearAllSubtitles();
        } else if (subtitlesOsdEnabled) {
            LVSubtitle subtitle = null;
            if (MEDIA_INFO_SUBTITLE_BEGIN == message.arg1) {
                try {
                    subtitle = getSubtitle(message.arg2);
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (surfaceView != null) {
                surfaceView.processSubtitleEvent(message.arg1, message.arg2, subtitle);
            }
        }
    }

    /**
     * Acquires or releases only when the held state differs, since the lock is not
     * reference-counted. wakeLockWanted is stored even without a wake lock, so keep-screen-on
     * still follows start and pause.
     */
    private void updateWakeLock(boolean takeWakeLock) {
        if (null != wakeLock) {
            if (takeWakeLock && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            else if (!takeWakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        wakeLockWanted = takeWakeLock;
        updateScreenOn();
    }

    /**
     * Static flag setter that always returns true.
     */
    static boolean markGlSurfaceFailed() {
        glSurfaceFailed = true;
        return true;
    }

    /**
     * Synchronized on the class, so two benchmarks never overlap. A stale platform loses its
     * Experience.txt. The benchmark runs when stale or forced, except without a callback while any
     * player is registered. Success records the app version code, OS signature and SDK version,
     * which keeps isPlatformBenchmarkUpToDate true until one changes. Returns false when refused,
     * when the native benchmark fails or without a files directory.
     */
    private static synchronized boolean benchmarkIfNeeded(Context appContext, boolean forceBenchmark, boolean requestCallBack, boolean longBenchmark) {
        boolean benchmarkOk = true;
        boolean upToDate = isPlatformBenchmarkUpToDate(appContext);
        if (!upToDate) {
            File filesDir = appContext.getFilesDir();
            if (filesDir != null) {
                File benchmarkDataFile = new File(filesDir.getAbsolutePath() + "/Experience.txt");
                benchmarkDataFile.delete();
            }
        }

        if (!upToDate || forceBenchmark) {
            activePlayers.size();
            if (!requestCallBack && activePlayers.size() > 0) {
                benchmarkOk = false;
            } else {
                File filesDir = appContext.getFilesDir();
                if (filesDir != null) {
                    LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(appContext);
                    if (!SqNfMPGDFGDHDZARDDEOUA12302f(
                            "lib" + LVLibraryLoader.getLibraryName() + ".so",
                            filesDir.getAbsolutePath() + "/",
                            systemInfo.screenWidth,
                            systemInfo.screenHeight,
                            longBenchmark)) {
                        benchmarkOk = false;
                    } else {
                        // commit() writes the preferences synchronously, so the record exists
                        // before the method returns.
                        SharedPreferences.Editor editor =
                                appContext.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).edit();

                        int appVersionCode = getAppVersionCode(appContext);
                        String osSignature = getOsSignature();
                        editor.putInt("lastAppVersionCode", appVersionCode);
                        editor.putString("lastOSSignature", osSignature);
                        editor.putString("lastSDKVersion", getSdkVersion(appContext));
                        editor.commit();
                    }
                } else {
                    benchmarkOk = false;
                }
            }
        }

        return benchmarkOk;
    }

    /**
     * Body of the preparation thread.
     * @return true when the playback can be opened
     */
    boolean preparePlayback() {
        // Runs on PrepareThread, off the main thread. It measures the device, starts a session
        // report, benchmarks a stale platform, refreshes the system info and hands it to the
        // native side. released is checked between steps; false makes PrepareThread return
        // PREOPENING to CREATED, true makes it post 11001.
        if (true == released) {
            return false;
        }

        // Default shared preferences hold ROOT_BUFFER here, and the SUCCESS_BUFFER and FAIL_BUFFER
        // values that release() reads.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = settings.edit();
        // ROOT_BUFFER is sticky: once stored as 1 it is reused without asking the native side
        // again; any other stored value is refreshed from SqNfMPGDFGDHDZARDDEOUA12300x on every
        // preparation.
        int rootBufferValue = settings.getInt("ROOT_BUFFER", 0);

        playbackSessionReport = new LVPlaybackSessionReport(appContext);
        // A loopback data source marks the report's network type as OFFLINE.
        if (dataSource != null && dataSource.contains("127.0.0.1") && playbackSessionReport != null) {
            playbackSessionReport.newValue("network_type", "OFFLINE");
        }

        if (1 != rootBufferValue) {
            rootBufferValue = SqNfMPGDFGDHDZARDDEOUA12300x();
        }
        editor.putInt("ROOT_BUFFER", rootBufferValue);
        editor.commit();

        if (playbackSessionReport != null) {
            playbackSessionReport.newValue("rooted_device", rootBufferValue);
        }

        if (playbackSessionReport != null) {
            playbackSessionReport.startSession();
        }

        if (true == released) {
            return false;
        }

        // Benchmark progress is reported as info events 200 with MEDIA_INFO_BENCHMARK and STARTED,
        // then DONE or FAIL; they reach listeners through the handler like native events.
        if (!isPlatformBenchmarkUpToDate(appContext)) {
            eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
            // Passes requestCallBack true, so a benchmark here runs even while other players are
            // registered.
            if (benchmarkIfNeeded(appContext, false, true, videoExperienceBenchmark)) {
                eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
            }
            else {
                eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
            }
        }

        if (true == released) {
            return false;
        }

        LVFragmentationManager.getCodecTypeException(appContext, true);

        if (true == released) {
            return false;
        }

        // The exception is cleared before systemInfo is replaced by a fresh copy; only an override
        // above 0 is written on top.
        systemInfo.codecTypeException = -1;
        systemInfo = LVSystemInfoRetriever.getSystemInfo(appContext);
        if (codecTypeOverride > 0) {
            systemInfo.codecTypeException = codecTypeOverride;
        }

        if (true == released) {
            return false;
        }

        // From here on attachSurfaceView wires views fully instead of only recording them.
        SqNfMPGDFGDHDZARDDEOUA12302L(systemInfo);
        surfaceAttached = true;

        if (true == released) {
            return false;
        }

        SqNfMPGDFGDHDZARDDEOUA123037();

        if (true == released) {
            return false;
        }

        LVSystemInfoRetriever.executeLongBenchmarks(false);

        // Keep only the version number of the SDK version string
        String sdkVersion = mSDKVersionStatic;
        // Keeps the text between the marker and the first underscore, with dots turned into
        // underscores. Example: a version whose text after the marker is 4.1.0_r2 becomes 4_1_0. A
        // string without the marker only has its dots replaced.
        if (sdkVersion.contains("QuickPlayer-")) {
            String[] tokenizedText = sdkVersion.split("QuickPlayer-");
            if (tokenizedText != null) {
                sdkVersion = tokenizedText[1].split("_")[0];
            }
        }
        sdkVersion = sdkVersion.replace(".","_");

        // The fragmentation report is sent only when the fragmentation manager says one is
        // required for this SDK version.
        if (true == LVFragmentationManager.isFragmentationReportRequired(appContext, sdkVersion)) {
            LVFragmentationManager.sendFragmentationReport(appContext, sdkVersion);
        }

        if (true == released) {
            return false;
        }

        if (true == released) {
            return false;
        }

        // The first buffering updates count as part of the open, not as new_buffering, until
        // buffering reaches 100.
        seekPending = true;
        return true;
    }

    /**
     * The screen stays on only while playback wants the wake lock and
     * setScreenOnWhilePlaying(true) was called; without a view nothing changes.
     */
    private void updateScreenOn() {
        if (surfaceView != null) {
            surfaceView.setKeepScreenOn(screenOnWhilePlaying && wakeLockWanted);
        }
    }

    /**
     * Makes the SDK info native call only while the version is still null, copying the license
     * first because that call takes its path.
     */
    private static void ensureSdkInfoLoaded(Context appContext) {
        if (null == mSDKVersionStatic) {
            copyLicenseFile(appContext);
            SqNfMPGDFGDHDZARDDEOUA123021(licensePath);
        }
    }

    /**
     * Called last for every info event that reaches the listeners. HTTP streaming extras feed the
     * session report, with durations in seconds, so 125000 ms becomes 125. An alternate change
     * also refreshes the pixel aspect ratio and display mode, since the new alternate may have
     * another video size. In live-seek API mode a playlist update refreshes the window.
     */
    void handleInfoEvent(int what, int extra) {
        if (null != playbackSessionReport && MEDIA_INFO_HTTP_STREAMING == what) {
            httpStreamingEvent = true;

            if (MEDIA_INFO_EVENT_PLAYLIST_START == extra) {
                playbackSessionReport.newValue("session_type", "EVENT");
            }
            else if (MEDIA_INFO_ALTERNATE_CHANGE == extra) {
                Integer bitrate = getHttpStreamingAlternateBitrate();
                playbackSessionReport.newValue("new_alt_bitrate", bitrate);
            }
            else if (MEDIA_INFO_CURRENT_BITRATE == extra) {
                playbackSessionReport.newValue("bandwidth", getHttpStreamingCurrentBitrate());
            }
            else if (MEDIA_INFO_DURATION_CHANGED == extra) {
                playbackSessionReport.newValue("content_duration", getDuration() / 1000);
            }
        }

        if (null != surfaceView && what == MEDIA_INFO_HTTP_STREAMING
                && extra == MEDIA_INFO_ALTERNATE_CHANGE) {
            try {
                setPixelAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
            } catch (IllegalAccessException iae) {
            } catch (IllegalArgumentException iae) {
            } catch (InvocationTargetException ite) {
            } catch (NullPointerException npe) {
            }
            surfaceView.changeDisplayMode(displayMode, getVideoWidth(), getVideoHeight());
        }

        if (apiModeForHlsLiveSeek && MEDIA_INFO_HTTP_STREAMING == what
                && MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST == extra) {
            refreshLiveSeekingWindow();
        }
    }

    /**
     * A null crypto object is not passed to the native side.
     */
    void applyMediaCrypto(MediaCrypto crypto) {
        if (crypto != null) {
            SqNfMPGDFGDHDZARDDEOUA123034(crypto);
        }
    }

    /**
     * Draws or clears the player-info text on the view. alt and bw are divided by 1000 before
     * their kbps label, so an alternate bitrate of 2500000 prints 2500kbps, while the recommended
     * limits are printed as stored. Without a session report the overlay is cleared, and
     * reflection errors are ignored.
     */
    private void updateDebugOverlay(boolean update) {
        LVSurfaceView surface = surfaceView;

        try {
            if (null != surface) {
                if (update && (null != playbackSessionReport)) {
                    String overlayText = "url:" + getStreamURL() + "\nmaxSwBr:" + recommendedSwBitrate + "kbps," + "maxHwBr:" + recommendedHwBitrate + "kbps,"
                        + "maxPlayableHeight:" + maxPlayableHeight + '\n' + "r:" + getVideoWidth() + "x" + getVideoHeight() + "," + "alt:" + (getHttpStreamingAlternateBitrate()/1000) + "kbps(" + alternateSwitchCount + "/" + alternateCount + "),"
                        + "bw:" + getHttpStreamingCurrentBitrate()/1000 + "kbps," + "buf:" + getCurrentBufferLevel() + "ms" + '\n' + "dispMode:" + displayMode + ","
                        + "codecType:" + codecTypeName + playbackSessionReport.toSummaryString();
                    showPlayerInfoMethod.invoke(surfaceView, overlayText);
                }
                else {
                    showPlayerInfoMethod.invoke(surfaceView, (String) null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pauses the session and shows its current data; release(), reset() and finalize() call it
     * before the report is dropped or replaced.
     */
    private void flushSessionReport() {
        if (playbackSessionReport != null) {
            playbackSessionReport.pauseSession();
        }

        if (playbackSessionReport != null) {
            playbackSessionReport.displayCurrentData();
        }
    }

    /**
     * Copies the license asset into the files directory when no license path is known or the known
     * file no longer exists; otherwise the path is kept. Static, so every player shares the
     * result. An IOException, such as a missing asset, leaves licensePath as it was.
     */
    private static void copyLicenseFile(Context context) {

        // Did we have a previous license set?
        if (null != context &&
                (((null == licensePath) ? (false == false) : (new File(licensePath).exists() == false)) ||
                        (null == licensePath))) {
            AssetManager assetMgr = context.getAssets();

            try {
                InputStream licenseIs = assetMgr.open("quickplayer.lic");
                String outfilePath = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
                File outFile = new File(outfilePath);
                OutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[1024];
                int len;

                while ((len = licenseIs.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                licenseIs.close();

                licensePath = outfilePath;
            } catch (IOException e) {
                // Do nothing, the license path has to be supplied otherwise
            }
        }
    }

    /**
     * Reports buffering to the session and, in live-seek API mode, counts buffering time as paused
     * time. Example: buffering from wall-clock 10000 ms to 12500 ms adds 2500 to pausedDuration
     * and restores the state buffering interrupted; the offset is re-measured on every update.
     */
    void handleBufferingUpdate(int percent) {
        if (null != playbackSessionReport) {
            if (percent >= 100) {
                playbackSessionReport.newValue("end_buffering", null);
                seekPending = false;
            }
            else if (false == seekPending) {
                playbackSessionReport.newValue("new_buffering", percent);
            }
        }

        if (apiModeForHlsLiveSeek) {
            if (percent >= 100) {
                if (currentState == PlayerState.BUFFERING) {
                    setState(previousState);
                    pausedDuration += (int) (System.currentTimeMillis() - stateChangeTime);
                }
                updateLiveWindow();
            }
            else {
                if (currentState != PlayerState.BUFFERING) {
                    stateChangeTime = System.currentTimeMillis();
                    setState(PlayerState.BUFFERING);
                }
                updateLiveWindow();
            }
        }
    }

    /**
     * Creates a MediaPlayer object which is ready to play a raw resource.
     * @param context Context from where you want to play the media.
     * @param resourceId raw resource to play.
     * @return The new LVMediaPlayer object which can be then controlled, or null on failure
     */
    public static LVMediaPlayer create(Context context, int resourceId) {
        // Runs a synchronous prepare(), so it must be called off the main thread: on the main
        // looper prepare() throws IllegalStateException, which lands in the matching catch, and
        // the method returns null. The resource descriptor is closed right after setDataSource has
        // passed it on.
        LVMediaPlayer mp = null;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
            if (afd == null) return null;
            mp = new LVMediaPlayer(context);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            mp.prepare();
        } catch (IOException ex) {
            mp.release();
            mp = null;
        } catch (IllegalArgumentException ex) {
            mp.release();
            mp = null;
        } catch (IllegalStateException ex) {
            mp.release();
            mp = null;
        } catch (SecurityException se) {
            /* Try using the private constructor */
            try {
                // Retry with the private constructor, which skips all setup, including the
                // listener sets and the event handler.
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
                if (afd == null) return null;
                mp = new LVMediaPlayer();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                mp.prepare();
            } catch (IOException ex2) {
                mp.release();
                mp = null;
            } catch (IllegalArgumentException ex2) {
                mp.release();
                mp = null;
            } catch (IllegalStateException ex2) {
                mp.release();
                mp = null;
            } catch (SecurityException se2) {
                mp.release();
                mp = null;
            }
        }
        return mp;
    }

    /**
     * Creates a MediaPlayer object for the given URI.
     * @param context Context from where you want to play the media.
     * @param uri media to play
     */
    public static LVMediaPlayer create(Context context, Uri uri) {
        // Same as the three-argument form with no view.
        return create (context, uri, (LVSurfaceView) null);
    }

    /**
     * Creates a LVMediaPlayer object for the given URI, rendering to the given view.
     * @param context
     * @param uri of the media that you want to play.
     * @param surfaceView view to render to, may be null
     * @return The new LVMediaPlayer object which can be then controlled, or null on failure
     */
    public static LVMediaPlayer create(Context context, Uri uri, LVSurfaceView surfaceView) {
        // The view is attached before prepare(), while surfaceAttached is still false, so it is
        // only recorded and gets wired when playback opens. The same main-thread rule as the
        // resource variant applies.
        LVMediaPlayer mp = null;
        try {
            mp = new LVMediaPlayer(context);
            mp.setDataSource(context, uri);
            if(surfaceView != null) mp.attachSurfaceView(surfaceView, 0);
            mp.prepare();
        }
        catch (IOException ex) {
            mp.release();
            mp = null;
        } catch (IllegalArgumentException ex) {
            mp.release();
            mp = null;
        } catch (IllegalStateException ex) {
            mp.release();
            mp = null;
        } catch (SecurityException se) {
            /* Try using the private constructor */
            try {
                mp = new LVMediaPlayer();
                mp.setDataSource(context, uri);
                if(surfaceView != null) mp.attachSurfaceView(surfaceView, 0);
                mp.prepare();
            } catch (IOException ex2) {
                mp.release();
                mp = null;
            } catch (IllegalArgumentException ex2) {
                mp.release();
                mp = null;
            } catch (IllegalStateException ex2) {
                mp.release();
                mp = null;
            } catch (SecurityException se2) {
                mp.release();
                mp = null;
            }
        }
        return mp;
    }

    /**
     * Returns 0 when the package is not found; benchmark records store and compare this value.
     */
    private static int getAppVersionCode(Context context) {
        int appVersionCode = 0;

        try {
            String packageName = context.getPackageName();
            appVersionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionCode;
    }

    /**
     * Measures liveStartOffsetValue as the engine position minus the window start. Example:
     * position 95000 ms and window start 60000 ms give 35000. Without a window the previous offset
     * is kept.
     */
    private void updateLiveWindow() {
        currentPositionValue = SqNfMPGDFGDHDZARDDEOUA12300O();
        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
        if (liveSeekingWindow != null) {
            liveStartOffsetValue = currentPositionValue - liveSeekingWindow[0];
        }
    }

    /**
     * Direct buffer sized by a native size query and filled by the matching native call; null when
     * the size is 0 or negative. LicenseThread copies it into a byte array.
     */
    ByteBuffer getAudioInitData() {
        int dataSize = SqNfMPGDFGDHDZARDDEOUA123030Size();
        ByteBuffer audioBuffer;

        if (dataSize <= 0) {
            audioBuffer = null;
        } else {
            audioBuffer = ByteBuffer.allocateDirect(dataSize);

            if (null != audioBuffer) {
                SqNfMPGDFGDHDZARDDEOUA123030(audioBuffer, dataSize);
            }
        }

        return audioBuffer;
    }

    private void refreshLiveSeekingWindow() {
        liveSeekingWindow = getHttpStreamingLiveSeekingWindow();
    }

    /**
     * Without a view nothing happens, and reflection errors are ignored.
     */
    void reconfigureLayouts(int codecsType) {
        if (null != surfaceView) {
            try {
                reconfigureLayoutsMethod.invoke(surfaceView, codecsType);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same pattern as getAudioInitData for the video track's init data.
     */
    ByteBuffer getVideoInitData() {
        int dataSize = SqNfMPGDFGDHDZARDDEOUA123032Size();
        ByteBuffer videoBuffer;

        if (dataSize <= 0) {
            videoBuffer = null;
        } else {
            videoBuffer = ByteBuffer.allocateDirect(dataSize);

            if (null != videoBuffer) {
                SqNfMPGDFGDHDZARDDEOUA123032(videoBuffer, dataSize);
            }
        }

        return videoBuffer;
    }

    /* Wait for the MediaCodec view being ready for use, up to 5 seconds */
    private boolean waitForSurfaceReady() {
        // Called on SurfaceWaitThread. Polls up to 50 times with 100 ms waits, about 5 seconds,
        // for the texture view to become available or, without a texture view, for the MediaCodec
        // surface view's surface to become valid. Messages 12001 and 12002 end a wait early. The
        // result reflects only the released flag at the end of the wait.
        boolean result = false;

        if (false == released) {
            if (16 <= Build.VERSION.SDK_INT && surfaceView != null) {
                if (null != (TextureView) surfaceView.getMediaCodecTextureView()) {
                    synchronized (textureReadyLock) {
                        int timeout = 0;

                        try {
                            // The condition is re-checked after each wake, so a notify and a
                            // timeout are handled the same way.
                            while (false == isTextureViewAvailable() && timeout < 50) {
                                textureReadyLock.wait(100);
                                timeout++;
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                else {
                    if (null != surfaceView.getMediaCodecSurfaceView()) {
                        synchronized (surfaceReadyLock) {
                            int timeout = 0;

                            try {
                                while (false == isSurfaceViewValid() && timeout < 50) {
                                    surfaceReadyLock.wait(100);
                                    timeout++;
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
            result = (released == false);
        }

        return result;
    }

    /* Get TextureView availability */
    private boolean isTextureViewAvailable() {
        boolean result = false;

        if (null != surfaceView) {
            TextureView myTextureView = (TextureView) surfaceView.getMediaCodecTextureView();

            if (null != myTextureView) {
                result = myTextureView.isAvailable();
            }
        }

        return result;
    }

    public static int getSDKExpirationTime(Context context) {
        ensureSdkInfoLoaded(context);
        return mSDKExpirationTimeStatic;
    }

    /**
     * Trims surrounding white space and stores the trimmed text back, so later callers also get it
     * trimmed.
     */
    public static String getSdkVersion(Context context) {
        ensureSdkInfoLoaded(context);
        if (mSDKVersionStatic != null) {
            mSDKVersionStatic = mSDKVersionStatic.trim();
        }
        return mSDKVersionStatic;
    }

    /**
     * Copies the license first because the native call takes its path; once mUID is not null later
     * calls return it directly.
     */
    public static String getUniqueIdentifier(Context context) throws IllegalStateException, SecurityException {
        if (mUID == null) {
            copyLicenseFile(context);
            SqNfMPGDFGDHDZARDDEOUA12302u(context, licensePath);
        }
        return mUID;
    }

    /* Get SurfaceView validity */
    private boolean isSurfaceViewValid() {
        // Every link of the chain is checked for null before Surface.isValid(), so a view without
        // a MediaCodec surface view reports false.
        return ((null != surfaceView) &&
                (null != surfaceView.getMediaCodecSurfaceView()) &&
                (null != surfaceView.getMediaCodecSurfaceView().getHolder()) &&
                (null != surfaceView.getMediaCodecSurfaceView().getHolder().getSurface()) &&
                (true == surfaceView.getMediaCodecSurfaceView().getHolder().getSurface().isValid()));
    }

    /**
     * The parts are joined without separators; for example release 13, incremental A1B2 and SDK 33
     * give 13A1B233.
     */
    private static String getOsSignature() {
        return Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT;
    }

    /**
     * Each of the three stored values must match the current one: app version code, OS signature
     * ignoring case, and SDK version exactly. The defaults -1 and the empty string make a first
     * run stale, and a null SDK version never matches.
     */
    public static boolean isPlatformBenchmarkUpToDate(Context context) {
        boolean appVersionCodeChanged;
        appVersionCodeChanged =
                (context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).
                        getInt("lastAppVersionCode", -1) != getAppVersionCode(context));
        boolean osSignatureChanged;
        osSignatureChanged =
                (!context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).
                        getString("lastOSSignature", "").equalsIgnoreCase(getOsSignature()));
        boolean sdkVersionChanged;
        sdkVersionChanged =
                (!context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).
                        getString("lastSDKVersion", "").equals(getSdkVersion(context)));

        return (!appVersionCodeChanged && !osSignatureChanged && !sdkVersionChanged);
    }

    /**
     * Called on the prepared event. A duration of 0 is reported as LIVE with content_duration -1,
     * otherwise as VOD in seconds, for example 5400000 ms as 5400. Any codec type other than
     * CODECS_TYPE_SW counts as HW, and getCodecsType also refreshes codecTypeName for the overlay.
     * The native values 0, 1 and 2 map to the videoShield text; other values record nothing.
     */
    void reportSessionStart() {
        if (null != playbackSessionReport) {
            int duration = getDuration();
            if (duration == 0) {
                playbackSessionReport.newValue("session_type", "LIVE");
                playbackSessionReport.newValue("content_duration", -1);
            } else {
                playbackSessionReport.newValue("session_type", "VOD");
                playbackSessionReport.newValue("content_duration", duration / 1000);
            }

            if (CODECS_TYPE_SW != getCodecsType()) {
                playbackSessionReport.newValue("decoder_type", "HW");
            } else {
                playbackSessionReport.newValue("decoder_type", "SW");
            }

            switch (SqNfMPGDFGDHDZARDDEOUA12302p()) {
            case 0:
                playbackSessionReport.newValue("videoShield", "NONE");
                break;
            case 1:
                playbackSessionReport.newValue("videoShield", "DISABLED");
                break;
            case 2:
                playbackSessionReport.newValue("videoShield", "ENABLED");
                break;
            default:
                break;
            }

            playbackSessionReport.newValue("new_alt_bitrate", getHttpStreamingAlternateBitrate());
        }
    }

    /* Called from native code to post an event on the player's event handler */
    private static void postEventFromNative(Object mediaplayerRef, int what, int arg1, int arg2, Object obj) {
        // Unwraps the WeakReference passed at native setup; the event is dropped when the player
        // has been collected or has no handler. Otherwise it is queued on the main looper with
        // what, arg1, arg2 and obj unchanged.
        if (mediaplayerRef != null) {
            LVMediaPlayer mp = (LVMediaPlayer) ((WeakReference) mediaplayerRef).get();
            if (mp != null && mp.eventHandler != null) {
                Message msg = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
                mp.eventHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Rank counting starts at 1 and each alternate below the current bitrate adds one. Example:
     * alternates of 500000, 1000000 and 2000000 with the current at 1000000 give 2, shown as 2/3.
     */
    int resetAlternateSwitchCount() {
        alternateSwitchCount = 1;
        return 1;
    }

    /**
     * Passes its requestCallBack argument as forceBenchmark and false as requestCallBack, so any
     * run it triggers is refused while a player is registered.
     */
    public static synchronized boolean runPlatformBenchmark(Context context,
                                                            boolean requestCallBack) {
        return benchmarkIfNeeded(context, requestCallBack, false, false);
    }

    /**
     * Same argument mapping as the two-argument form, plus the long-benchmark flag.
     */
    public static synchronized boolean runPlatformBenchmark(Context context,
                                                            boolean requestCallBack, boolean longBenchmark) {
        return benchmarkIfNeeded(context, requestCallBack, false, longBenchmark);
    }

    /**
     * Adds a secondary content to the current LVMediaPlayer.
     */
    public void addSecondaryContent(LVSecondaryContent secondaryContent) {
        SqNfMPGDFGDHDZARDDEOUA123002(secondaryContent);
    }

    public boolean canVideoExperienceBeEnabled() throws IllegalStateException, UnsupportedOperationException {
        return SqNfMPGDFGDHDZARDDEOUA123026();
    }

    /**
     * Cancels a secondary content provided by addSecondaryContent().
     */
    public void cancelSecondaryContent() {
        SqNfMPGDFGDHDZARDDEOUA123001();
    }

    /**
     * Sets/changes the video display mode of the LVMediaPlayer.
     * @param mode is way the video will be presented.
     */
    public void changeDisplayMode (int mode) {
        // The native mode is set first, so the pixel aspect ratio read back for the view already
        // reflects it; the view then lays out with the current video size. The mode is stored for
        // later attaches even without a view.
        SqNfMPGDFGDHDZARDDEOUA123012(mode);

        /* Refresh the pixel aspect ratio of the view */
        if (null != surfaceView) {
            try {
                setPixelAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
            } catch (IllegalAccessException iae) {
            } catch (IllegalArgumentException iae) {
            } catch (InvocationTargetException ite) {
            } catch (NullPointerException npe) {
            }
            surfaceView.changeDisplayMode(mode, getVideoWidth(), getVideoHeight());
        }

        displayMode = mode;
    }

    /**
     * Closes an open external subtitle file.
     * @throws IllegalStateException if the internal player engine has not been initialized or has been released
     * @throws UnsupportedOperationException if the subtitle selection is not supported on this platform.
     */
    public void closeSubtitleFile() throws IllegalStateException, UnsupportedOperationException {
        // Pending subtitle events are dropped and a clear event (arg1 2201) is queued before the
        // native close, so the view is blank once the file is gone; this is done only when a view
        // exists.
        if (null != surfaceView) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        SqNfMPGDFGDHDZARDDEOUA12300i();
    }

    /**
     * Decodes frames at the given interval.
     * @param frameinterval the interval to be decoded
     * @throws IllegalStateException if the internal player engine has not been
     * initialized.
     * @return the native result code.
     */
    public int decodeFrame(int frameinterval) throws IllegalStateException {
        int decoderState;
        decoderState = SqNfMPGDFGDHDZARDDEOUA12300d(frameinterval);
        return decoderState;
    }

    /**
     * Call to [de]activate subtitles on OSD
     * @param enableFlag true to enable OSD, false to disable
     */
    public void enableSubtitlesOSD(boolean enableFlag) {
        // Disabling drops pending subtitle events; the clear is queued only when a view exists.
        if (true == enableFlag) {
            subtitlesOsdEnabled = true;
        }
        else {
            subtitlesOsdEnabled = false;

            subtitleHandler.removeMessages(0);
            if (null != surfaceView) {
                subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
            }
        }
    }

    /**
     * Runs if the player is collected: marks it released, removes it from activePlayers and the
     * frame hub, makes the native teardown call and flushes the session report, a subset of
     * release().
     */
    @Override
    protected void finalize() {
        playerState = PlayerState.RELEASING;
        released = true;
        activePlayers.remove(this);
        if (null != frameHub) {
            frameHub.removeObserver(eventHandler);
            frameHub = null;
        }
        SqNfMPGDFGDHDZARDDEOUA123010();
        flushSessionReport();
        playbackSessionReport = null;
        super.finalize();
    }

    /**
     * Forces a certain aspect ratio.
     * @param aspectRatio
     */
    public void forceDisplayAspectRatio(float aspectRatio) {
        // After the native call the view gets the pixel aspect ratio read back from the native
        // side; the display mode is not re-applied here.
        SqNfMPGDFGDHDZARDDEOUA12300L(aspectRatio);
        if (null != surfaceView) {
            try {
                setPixelAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
            } catch (IllegalAccessException iae) {
            } catch (IllegalArgumentException iae) {
            } catch (InvocationTargetException ite) {
            } catch (NullPointerException npe) {
            }
        }
    }

    /**
     * Enables or disables multithread decoding.
     * @param useThread
     */
    public void forceMultithreadDecoding(boolean useThread) {
        SqNfMPGDFGDHDZARDDEOUA12300k(useThread);
    }

    public LVAlternateInfo[] getAlternatesInfo() {
        return (LVAlternateInfo[]) SqNfMPGDFGDHDZARDDEOUA12301z();
    }

    /**
     * Retrieves the set of audio tracks contained in the media.
     */
    public LVAudioTrack[] getAudioTracks() {
        // While casting, returns a copy of the tracks from the receiver's last tracksloaded
        // message; otherwise the native array is cast to LVAudioTrack[].
        LVAudioTrack[] audios = null;
        
		if (null != castSession && isCasting()) {
			audios = new LVAudioTrack[castAudioTracks.size()];
			castAudioTracks.toArray(audios);
		}
		else {
			audios = (LVAudioTrack[]) SqNfMPGDFGDHDZARDDEOUA12301x();
		}
		
        return audios;
    }

    /**
     * Gets the detected codecs type.
     *
     * @return the detected codecs type
     */
    public int getCodecsType() {
        // Asks the native side for the codec type with cause logging on and keeps a readable name
        // for the overlay; an unlisted value such as CODECS_TYPE_UNKNOWN leaves the name null.
        // Example: 5 gives SW.
        int codecType = SqNfMPGDFGDHDZARDDEOUA12302h(systemInfo, true);

        switch (codecType) {
            case CODECS_TYPE_HW_MC_TU:
                codecTypeName = "HW/MC_TU";
                break;
            case CODECS_TYPE_HW_MC_NT:
                codecTypeName = "HW/MC_NT";
                break;
            case CODECS_TYPE_HW_SF_TU:
                codecTypeName = "HW/SF_TU";
                break;
            case CODECS_TYPE_HW_SF_NT:
                codecTypeName = "HW/SF_NT";
                break;
            case CODECS_TYPE_SW:
                codecTypeName = "SW";
                break;
            case CODECS_TYPE_AML:
                codecTypeName = "HW/AML";
                break;
            case CODECS_TYPE_HW_MC_TU_TV:
                codecTypeName = "HW/MC_TU_TV";
                break;
            default:
                codecTypeName = null;
                break;
        }

        return codecType;
    }

    /**
     * Gets the current buffer level.
     * @return the current buffer level in milliseconds
     */
    public int getCurrentBufferLevel() {
        return SqNfMPGDFGDHDZARDDEOUA12300q();
    }

    /**
     * Gets the current playback position.
     * @return the current position in milliseconds
     */
    @Override
    public int getCurrentPosition() {
        // Three sources: the Cast receiver's approximate position; in live-seek API mode with
        // seeking enabled and a window, a value derived from the last offset; otherwise the native
        // position. Derived example: offset 35000, 2000 paused earlier and paused again for the
        // last 3000 ms gives 30000. Live-seek states other than PLAYING, PAUSED and BUFFERING give
        // 0.
        int pos = 0;
        
        if (castSession != null && isCasting()) {
        	RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            pos = (int) remoteMediaClient.getApproximateStreamPosition();
        }
        else if (apiModeForHlsLiveSeek) {
            refreshLiveSeekingWindow();

            if (liveSeekingEnabled && liveSeekingWindow !=null) {
                switch (currentState) {
                case PAUSED:
                case BUFFERING:
                    pos = (int)(liveStartOffsetValue - pausedDuration - (System.currentTimeMillis() - stateChangeTime));
                    break;
                case PLAYING:
                    pos = (liveStartOffsetValue - pausedDuration);
                    break;
                default:
                    pos = 0;
                }
            } else {
                pos = SqNfMPGDFGDHDZARDDEOUA12300O();
            }
        } else {
            pos = SqNfMPGDFGDHDZARDDEOUA12300O();
        }
        
        // Only positive positions are remembered, so a 0 from a stopped or new stream does not
        // overwrite the resume point used after a Cast session change.
        if (pos > 0)
            lastPosition = pos;
        
        return pos;
    }

    /**
     * Gets the current UTC time position in seconds.
     * @return The current live position in UTC seconds
     */
    public int getCurrentUTCTime() {
        return SqNfMPGDFGDHDZARDDEOUA12300p();
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    @Override
    public int getDuration() {
        return SqNfMPGDFGDHDZARDDEOUA12300r();
    }

    public int getExperienceMetricsFail() throws IllegalStateException, UnsupportedOperationException {
        return SqNfMPGDFGDHDZARDDEOUA12302n();
    }

    public int getExperienceMetricsSuccess() throws IllegalStateException, UnsupportedOperationException {
        return SqNfMPGDFGDHDZARDDEOUA12302m();
    }

    /**
     * Gets a frame at a specific position
     * @param position frame position
     * @return the frame as an RGB_565 bitmap or null if frame could not be grabbed
     */
    public Bitmap getFrameAt (int position) {
        // Allocates an RGB_565 bitmap and a direct buffer of width × height × 2 bytes, so 640 ×
        // 360 needs 460800, lets the native side fill it for the position, then copies the pixels.
        // Returns null when the native frame width or height is 0 or negative.
        Bitmap nextFrame = null;

        int frameWidth = SqNfMPGDFGDHDZARDDEOUA123014();
        int frameHeight = SqNfMPGDFGDHDZARDDEOUA123016();

        if ((frameWidth > 0) && (frameHeight > 0)) {
            nextFrame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
            ShortBuffer nextFrameOut = ByteBuffer.allocateDirect(frameWidth * frameHeight * 2).
                    asShortBuffer();
            // The position is reset to 0 before and after the native fill, since
            // copyPixelsFromBuffer reads from the buffer's current position.
            nextFrameOut.position(0);
            SqNfMPGDFGDHDZARDDEOUA123018(nextFrameOut, frameWidth, frameHeight, position);
            nextFrameOut.position(0);
            nextFrame.copyPixelsFromBuffer(nextFrameOut);
        }

        return nextFrame;
    }

    /**
     * Gets the alternate bitrate used by the transport mechanisms.
     */
    public int getHttpStreamingAlternateBitrate() {
        return SqNfMPGDFGDHDZARDDEOUA12301e();
    }

    /**
     * Gets the current bitrate of the transport mechanisms.
     */
    public int getHttpStreamingCurrentBitrate() {
        return SqNfMPGDFGDHDZARDDEOUA12301c();
    }

    /**
     * Gets the live seeking window.
     *
     * @return the window, or null if it is not available
     */
    public int[] getHttpStreamingLiveSeekingWindow() {
        // A two-element window of zeros is treated as absent, so callers need only a null check.
        int[] liveWindow = SqNfMPGDFGDHDZARDDEOUA12302e();

        if((liveWindow == null) || (liveWindow.length == 2 && liveWindow[0] == 0 && liveWindow[1] == 0)) {
            /* A window of zeros is not valid */
            liveWindow = null;
        }

        return liveWindow;
    }

    /**
     * Returns last notified Metadata ID3
     */
    public ByteBuffer getHttpStreamingMetadataId3() throws IllegalStateException {
        // Size query first; a size of 0 or less returns null without the second native call.
        ByteBuffer metadataId3 = null;
        int size = SqNfMPGDFGDHDZARDDEOUA123029Size();

        if (size > 0) {
            metadataId3 = ByteBuffer.allocateDirect(size);

            if (null != metadataId3) {
                SqNfMPGDFGDHDZARDDEOUA123029(metadataId3, size);
            }
        }
        
        return metadataId3;
    }

    /**
     * Skips the checks of getPlaybackSessionReport but still returns null when
     * SqNfMPGDFGDHDZARDDEOUA12302o is false.
     */
    LVPlaybackSessionReport getNonFilteredPlaybackSessionReport() {
        return !SqNfMPGDFGDHDZARDDEOUA12302o() ? null : playbackSessionReport;
    }

    /**
     * Returns the report only when SqNfMPGDFGDHDZARDDEOUA12302o is true and the session looks
     * unterminated and complete: no terminated_code text and none of the listed averages and
     * counts below 0. Any failed check gives null.
     */
    public LVPlaybackSessionReport getPlaybackSessionReport() {
        if (!SqNfMPGDFGDHDZARDDEOUA12302o()) return null;
        if (playbackSessionReport == null) return null;
        if (((String) playbackSessionReport.getDeviceInfo().get("terminated_code")).length() > 0) return null;
        if (((Integer) playbackSessionReport.getValue("average_bitrate")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("average_bandwidth")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("average_time_in_rebuffering")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("nb_alternate_switch_dn")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("nb_alternate_switch_up")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("session_duration")).intValue() < 0) return null;
        if (((Integer) playbackSessionReport.getValue("rebuffering_count")).intValue() < 0) return null;
        return playbackSessionReport;
    }

    /**
     * mStreamURL is returned after the native call; no Java statement in this class assigns it.
     */
    public String getStreamURL() {
        SqNfMPGDFGDHDZARDDEOUA123006();
        return mStreamURL;
    }

    public LVSubtitle getSubtitle() throws UnsupportedEncodingException {
        return getSubtitle(0);
    }

    /**
     * Fills a new LVSubtitle through the native call and decodes its raw bytes by format: 0 and 1
     * with the selected charset, 2 as UTF-8, 3 as UTF-16LE, anything else as unicode. Returns null
     * when the native call reports nothing at that index.
     */
    public LVSubtitle getSubtitle(int index) throws UnsupportedEncodingException {
        LVSubtitle subtitle = new LVSubtitle("emptySub");

        if (!SqNfMPGDFGDHDZARDDEOUA12300e(subtitle, index)) {
            subtitle = null;
        }
        else {
            subtitleFormat = subtitle.getFormat();

            switch (subtitleFormat) {
            case 0:
            case 1:
                // Text which is not valid UTF-8 falls back to Cp1252
                if (subtitleCharset.equals("UTF-8") && new String(subtitle.getRAWText(), "UTF-8").getBytes().length
                        != subtitle.getRAWText().length) {
                    // Example: a lone raw byte 0xE9 is not valid UTF-8, decodes to U+FFFD and
                    // re-encodes to three bytes, so the lengths differ and the text is decoded as
                    // Cp1252 instead.
                    subtitle.setText(subtitle.getRAWText(), "Cp1252");
                }
                else {
                    subtitle.setText(subtitle.getRAWText(), subtitleCharset);
                }
                break;
            case 2:
                subtitle.setText(subtitle.getRAWText(), "UTF-8");
                break;
            case 3:
                subtitle.setText(subtitle.getRAWText(), "UTF-16LE");
                break;
            default:
                subtitle.setText(subtitle.getRAWText(), "unicode");
                break;
            }
        }

        return subtitle;
    }

    /**
     * Retrieves the set of subtitle tracks contained in the media.
     */
    public LVSubtitleTrack[] getSubtitleTracks() {
        // While casting, returns a copy of the receiver's subtitle tracks; otherwise the native
        // array is cast to LVSubtitleTrack[].
        LVSubtitleTrack[] lvSubtitleTrack = null;

        if (null != castSession && isCasting()) {
            lvSubtitleTrack = new LVSubtitleTrack[castSubtitleTracks.size()];
            castSubtitleTracks.toArray( lvSubtitleTrack );
        }
        else {
            lvSubtitleTrack = (LVSubtitleTrack[]) SqNfMPGDFGDHDZARDDEOUA12300eTracks();
        }
        
        return lvSubtitleTrack;
    }

    public int getVideoExperienceMode() throws IllegalStateException, UnsupportedOperationException {
        return SqNfMPGDFGDHDZARDDEOUA123025();
    }

    /**
     * Gets the height of the video.
     */
    @Override
    public int getVideoHeight() {
        return SqNfMPGDFGDHDZARDDEOUA123015();
    }

    /**
     * Gets the width of the video.
     */
    @Override
    public int getVideoWidth() {
        return SqNfMPGDFGDHDZARDDEOUA123013();
    }

    /**
     * Only a non-null session that reports itself connected counts as casting.
     */
    public boolean isCasting() {
        return castSession != null ? castSession.isConnected() : false;
    }

    /*
     * Returns a flag indicating whether the HTTP stream is audio only
     */
    public boolean isHttpStreamingAlternateAudioOnly() {
        return SqNfMPGDFGDHDZARDDEOUA12301f();
    }

    /**
     * Checks whether the playback will resume when the end of the media is reached.
     */
    @Override
    public boolean isLooping() {
        return SqNfMPGDFGDHDZARDDEOUA12300w();
    }

    /**
     * Checks whether the LVMediaPlayer is playing.
     * @return true if currently playing, false otherwise
     */
    @Override
    public boolean isPlaying() {

        // While casting, the answer comes from castPaused rather than from the receiver.
        boolean isPlaying = false;
        
        if (castSession != null && isCasting()) {
            isPlaying = !castPaused;
        }
        else {
            isPlaying = SqNfMPGDFGDHDZARDDEOUA12300n();
        }

        return isPlaying;
    }

    /**
     * Opens the external subtitle file and selects its first external track.
     * @param subtitleFilePath External subtitle file path
     */
    public void openSubtitleFile(String subtitleFilePath) throws IllegalStateException, IOException, UnsupportedOperationException {
        // Clears what is on screen, opens the file natively, then resets format and charset and
        // selects the first track of subtitle type 1 by name with track index 1, which also runs
        // the language charset lookup in setSubtitleTrack.
        if (null != surfaceView) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }
        SqNfMPGDFGDHDZARDDEOUA12300h(subtitleFilePath);
        subtitleFormat = -1;
        subtitleCharset = defaultCharset;

        LVSubtitleTrack[] subtitleTracks = getSubtitleTracks();

        if (null != subtitleTracks && subtitleTracks.length > 0) {
            for (int i = 0; i < subtitleTracks.length; i++) {
                if (1 == subtitleTracks[i].getSubtitleType()) {
                    setSubtitleTrack(subtitleTracks[i].getName(), 1);
                    break;
                }
            }
        }
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    @Override
    public void pause() throws IllegalStateException {
        // The wake lock is released and the session clock paused before the command reaches the
        // receiver or the engine. Only a pause from PLAYING starts timing paused time for
        // live-seek positions.
        updateWakeLock(false);

        if (null != playbackSessionReport) {
            playbackSessionReport.pauseSession();
        }

        if( castSession != null && isCasting()) {
        	RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            remoteMediaClient.pause();
            
            castPaused = true;
        }
        else {
            SqNfMPGDFGDHDZARDDEOUA12300m();

            if (apiModeForHlsLiveSeek && currentState == PlayerState.PLAYING) {
                setState(PlayerState.PAUSED);
                stateChangeTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Prepares the player for playback, synchronously. Must not be called from the main thread.
     * @throws IllegalStateException if it is called in an invalid state
     * @throws IOException
     */
    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Must not run on the main thread: the prepared and error events that end the wait are
        // handled on the main looper, so waiting there would never end. The flags are cleared
        // before prepareAsync so a completed earlier preparation does not end this wait at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException();
        }

        synchronized (prepareLock) {
            prepareDone = false;
            prepareFailed = false;
        }

        prepareAsync();

        boolean failed = false;
        try {
            // Woken by the prepared (1) or error (100) event; the flag keeps an early notify from
            // being lost.
            synchronized (prepareLock) {
                while (!prepareDone) {
                    prepareLock.wait();
                }
                failed = prepareFailed;
            }
        } catch (InterruptedException ex) { }

        // An error event sets prepareFailed and surfaces here as IOException; an interrupt ends
        // the wait without one.
        if (failed) {
            throw new IOException();
        }
    }

    /**
     * Prepares the player for playback, asynchronously.
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        /* After suspend(), the previous settings are applied again */
        if (true == pendingReprepare) {
            // Replays the stored settings through their setters; string setters skip null values,
            // and minimum and maximum bitrates are re-sent only when 0 or more. An IOException
            // from setDataSource is ignored, and the view re-attached is previousSurfaceView, the
            // last one handed to the native side.
            try {
                setDataSource(dataSource);
            } catch (IOException ioex) {
            }
            setVideoView(previousSurfaceView);
            setScreenOnWhilePlaying(screenOnWhilePlaying);
            setAudioStreamType(audioStreamType);
            setLooping(looping);
            setHttpStreamingEventPlaylistEnabled(eventPlaylistEnabled);
            setHttpStreamingTypicalBitrate(typicalBitrate);
            setHttpStreamingMinimumBitrate(minimumBitrate);
            setHttpStreamingMaximumBitrate(maximumBitrate);
            setHttpStreamingLiveSeekingEnabled(liveSeekingEnabled);
            setProxyUrl(proxyUrl);
            setProxyPort(proxyPort);
            setProxyType(proxyType);
            setCookie(cookie);
            setUserAgent(userAgent);
            setVerimatrixCompanyName(verimatrixCompanyName);
            setVerimatrixBootAddress(verimatrixBootAddress);
            setDRMCustomRights(drmCustomRights);
            setDRMLicenseAcquisitionUrl(drmLicenseUrl);
            setDRMCustomData(drmCustomData);
            pendingReprepare = false;
        }

        // Each call starts a new PrepareThread; playerState stays PREOPENING until the handler
        // opens playback or a thread gives up.
        if (null != eventHandler) {
            playerState = PlayerState.PREOPENING;
            PrepareThread prepareThread = new PrepareThread();
            prepareThread.start();
        }
    }

    /**
     * Releases resources associated with this MediaPlayer object.
     */
    @Override
    public void release() {
        // Tears down in order: stops the Cast receiver's remote player, the frame ticks and the
        // wake lock, clears every listener set and the views, marks the player released so running
        // preparation steps stop, and finishes the session report. It then sends an experience
        // report when the native counts changed, and releases the native side, the license session
        // and the Cast listener.
        if( castSession != null && isCasting()) {
            castPaused = false;

            castSession.sendMessage(castChannelName, "{\"stopRemotePlayer\":\"\"}");
        }

        if (null != frameHub) {
            frameHub.removeObserver(eventHandler);
            frameHub = null;
        }

        updateWakeLock(false);
        updateScreenOn();
        LVSurfaceView surface = surfaceView;
        preparedListeners.clear();
        bufferingListeners.clear();
        downloadListeners.clear();
        completionListeners.clear();
        seekListeners.clear();
        errorListeners.clear();
        infoListeners.clear();
        videoSizeListeners.clear();
        surfaceView = null;
        mVideoViewOpenGL = null;
        released = true;
        playerState = PlayerState.RELEASING;
        activePlayers.remove(this);
        flushSessionReport();
        playbackSessionReport = null;

        fingerprintData.setBuffer(null, 0);

        int successBuffer = SqNfMPGDFGDHDZARDDEOUA12302m();
        int failBuffer = SqNfMPGDFGDHDZARDDEOUA12302n();

        // SUCCESS_BUFFER and FAIL_BUFFER default to -2. A report goes out unless both counts are
        // -1 or both are 0, and only when they differ from the stored pair. Example: success 3 and
        // fail 0 against the defaults is sent.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        successBufferValue = settings.getInt("SUCCESS_BUFFER", -2);
        failBufferValue = settings.getInt("FAIL_BUFFER", -2);

        if ((-1 != successBuffer || -1 != failBuffer) && (successBuffer != 0 || failBuffer != 0)
                && (successBufferValue != successBuffer || failBufferValue != failBuffer)) {
            LVSystemInfoRetriever.executeLongBenchmarks(false);

            // Keep only the version number of the SDK version string
            String sdkVersion = mSDKVersionStatic;
            if (sdkVersion.contains("QuickPlayer-")) {
                String[] tokenizedText = sdkVersion.split("QuickPlayer-");
                if (tokenizedText != null) {
                    sdkVersion = tokenizedText[1].split("_")[0];
                }
            }
            sdkVersion = sdkVersion.replace(".","_");
            LVFragmentationManager.sendExperienceReport(appContext, sdkVersion, failBuffer, successBuffer);
        }

        SqNfMPGDFGDHDZARDDEOUA12300s();
        marlinHandle = null;

        // The license session is released after the native release call.
        if (null != drmSession) {
            drmSession.release();
            drmSession = null;
        }

        if (null != mSurfaceTextureMediaCodec) {
            mSurfaceTextureMediaCodec = null;
        }

        if (null != sessionManager) {
            sessionManager.removeSessionManagerListener(sessionListener);
        }
    }

    /**
     * Removes one listener; the setOn... methods add to a set rather than replace, so removal is
     * the way to stop callbacks.
     */
    public void removeOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingListeners.remove(listener);
    }

    public void removeOnCompletionListener(OnCompletionListener listener) {
        this.completionListeners.remove(listener);
    }

    public void removeOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        this.downloadListeners.remove(listener);
    }

    public void removeOnErrorListener(OnErrorListener listener) {
        this.errorListeners.remove(listener);
    }

    public void removeOnInfoListener(OnInfoListener listener) {
        this.infoListeners.remove(listener);
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {
        this.preparedListeners.remove(listener);
    }

    public void removeOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekListeners.remove(listener);
    }

    public void removeOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener) {
        this.videoSizeListeners.remove(listener);
    }

    /**
     * Resets the LVMediaPlayer object back to the idle state.
     */
    @Override
    public void reset() {
        // Sets released first so a running preparation stops at its next check. A queued prepared,
        // preparation-done or surface-ready message sets playerState to CREATED before the queue
        // is emptied, so the wait below does not wait on an event that was removed. It then waits
        // up to one second, resets the native side, detaches the view and replays the
        // constructor's native configuration.
        released = true;

        if (castSession != null && isCasting()) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            remoteMediaClient.stop();
        }

        if (null != frameHub) {
            frameHub.removeObserver(eventHandler);
            frameHub = null;
        }
        
        if (null != eventHandler) {
            if (eventHandler.hasMessages(11001)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }
            
            if (eventHandler.hasMessages(11002)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }
            
            if (eventHandler.hasMessages(1)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }

            eventHandler.removeCallbacksAndMessages(null);
        }

        /* Wait up to one second for the preparation to leave the PREOPENING state */
        int timeout = 0;
        // 20 polls of 50 ms; an interrupt is ignored and still counts toward the limit.
        while ((PlayerState.PREOPENING == playerState) && (timeout < 1000)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            timeout += 50;
        }

        if (null != surfaceView) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }
        subtitlesOsdEnabled = false;
        // released is cleared again here: reset leaves the player reusable, unlike release().
        released = false;
        resetPending = true;
        updateWakeLock(false);
        alternatesInfo = null;
        selectedAudioTrack = null;
        SqNfMPGDFGDHDZARDDEOUA12300t();
        // Detaches while surfaceAttached is still true, then marks it false so a view set before
        // the next preparation is only recorded.
        attachSurfaceView(null, 0);
        previousSurfaceView = null;
        surfaceAttached = false;
        codecsTypeCached = -1;
        eventHandler.removeCallbacksAndMessages(null);
        prepared = false;
        startupDone = false;
        apiModeForHlsLiveSeek = false;
        liveSeekingEnabled = false;
        previousState  = PlayerState.STOPPED;
        currentState  = PlayerState.STOPPED;
        liveSeekingWindow = null;
        currentPositionValue = 0;
        liveStartOffsetValue = 0;
        pausedDuration = 0;
        codecTypeOverride = 0;
        flushSessionReport();
        // A fresh report replaces the flushed one; preparePlayback replaces it again.
        playbackSessionReport = new LVPlaybackSessionReport(appContext);
        if (null != filesDirPath) {
            SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
        }
        if (null != licensePath) {
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
        }
        if (null != licensePath) {
            SqNfMPGDFGDHDZARDDEOUA12302v(appContext, licensePath);
        }
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");
        SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
        if (!LVPlatformAnalyzer.supportsMultithreadDecoding()) {
            forceMultithreadDecoding(false);
        }
        applyDeviceLimits(appContext);
        Logger.setDebugEnabled(false);
        if (SqNfMPGDFGDHDZARDDEOUA12301s(showInfoOption)) {
            setDebugOption(SquadeoDebug.SQUADEO_DBG_OPT_SHOW_PLAYER_INFO, false);
        }
        else {
            setDebugOption(SquadeoDebug.SQUADEO_DBG_OPT_SHOW_PLAYER_INFO, true);
        }

        fingerprintData.setBuffer(null, 0);
    }

    /**
     * Seeks to specified time position.
     * @param position - in milliseconds
     * @throws IllegalStateException if the internal player engine has not been initialized.
     */
    @Override
    public void seekTo(int position) throws IllegalStateException {
        // In live-seek API mode positions are relative to the live window: seekTo(30000) with a
        // window starting at 60000 sends 90000. The window is refreshed first, and seekPending
        // suppresses buffering reports until the seek settles.
        seekPending = true;
        refreshLiveSeekingWindow();

        int newPosition = position;
        
        if (apiModeForHlsLiveSeek && liveSeekingEnabled && liveSeekingWindow != null) {
            newPosition += liveSeekingWindow[0];
        }
        
        if (castSession != null && isCasting()) {
        	RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            remoteMediaClient.seek(newPosition);
        }
        else {
            SqNfMPGDFGDHDZARDDEOUA12300c(newPosition);
        }
    }

    public int setAlternateByIndex(int index) throws IllegalStateException, UnsupportedOperationException {
        return SqNfMPGDFGDHDZARDDEOUA123020(index);
    }

    /**
     * Specifies an audio booster mode
     * The parameter should be one of {@link com.drataza.lvmediaplayer.LVMediaPlayer.AudioBoosterMode}
     */
    public void setAudioBoosterMode(int mode) throws UnsupportedOperationException {
        // OFF (-1) disables with gain 0; any other value is passed through as the gain level, for
        // example MEDIUM as 1. The first argument is the same in both calls.
        if (AudioBoosterMode.LVMP_AUDIO_BOOSTER_OFF == mode) {
            SqNfMPGDFGDHDZARDDEOUA123038(1, false, 0);
        }
        else {
            SqNfMPGDFGDHDZARDDEOUA123038(1, true, mode);
        }
    }

    /**
     * Set audio stream type for this LVMediaPlayer.
     * @param streamtype the audio stream type
     */
    @Override
    public void setAudioStreamType(int streamtype) {
        // Stored so prepareAsync can replay it after suspend().
        audioStreamType = streamtype;
        SqNfMPGDFGDHDZARDDEOUA12300u(streamtype);
    }

    /**
     * Selects the audio track.
     *
     * @param trackName
     *            Name of the audio track
     */
    public int setAudioTrack(String trackName) throws IllegalStateException, UnsupportedOperationException {

        // A null name returns -1. While casting, the name is matched against the receiver's tracks
        // and the id at the same index is sent as JSON, and the return value stays 0 in that
        // branch. Otherwise the native result is returned, and a 0 result records the name.
        int retVal = 0;

        if (null == trackName) {
            retVal = -1;
        }
        else if (null != castSession && isCasting()) {
        	int idx = 0;
        	
			for ( LVAudioTrack audioTrack : (List<LVAudioTrack>) castAudioTracks ) {
				if ( audioTrack.getName().equals(trackName)) {
					int castTrackIdx = ((Integer) castAudioTrackIds.get(idx)).intValue();
					castSession.sendMessage( castChannelName, "{\"setAudioTrack\":" + castTrackIdx + "}");
					
                    retVal = 0;
                    break;
				}
				++idx;
			}
        }
        else {
            retVal = SqNfMPGDFGDHDZARDDEOUA12301y(trackName);
            if(retVal == 0) {
                selectedAudioTrack = trackName;
            }
        }

        return retVal;
    }

    /**
     * Sets the Namespace of the Chromecast messaging between the sender (player) and the receiver
     */
    public void setCastChannelName( String channelName ) {

        // getNamespace reads castChannelName when callbacks are registered, so a name set before
        // setCastContext is also the namespace used there. The message listener is created only
        // once.
        this.castChannelName = channelName;

        if (null == castMessageListener) {
            castMessageListener = new CastMessageListener();
            if (null != castSession) {
                try {
                    castSession.setMessageReceivedCallbacks(castMessageListener.getNamespace(), castMessageListener);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sets the cast context. Passing null unregisters the SessionManagerListener used for Chromecast.
     */
    public void setCastContext(CastContext castContext) {
        // With a context, registers the session listener, picks up any current Cast session and,
        // if a message listener exists, registers its callbacks on it. With null, unregisters the
        // listener and drops the session and the message listener.
        this.castContext = castContext;

        if (this.castContext != null) {
            if (null == sessionListener) {
                sessionListener = new CastSessionListener();
            }

            sessionManager = this.castContext.getSessionManager();
            sessionManager.addSessionManagerListener(sessionListener);

            castSession = sessionManager.getCurrentCastSession();

            if (castMessageListener != null && castSession != null) {
                try {
                    castSession.setMessageReceivedCallbacks( castMessageListener.getNamespace(), castMessageListener);
                } catch (IOException ioException) {
                }
            }
        } else {
            if (null != sessionManager) {
                sessionManager.removeSessionManagerListener(sessionListener);
            }

            sessionManager = null;
            castSession = null;
            castMessageListener = null;
        }
    }

    /**
     * Sets the metadata sent with the media to the Chromecast receiver.
     */
    public void setCastMetadata( MediaMetadata metadata ) {
        this.castMetadata = metadata;
    }

    public void setClearVideoViewAtReset(boolean clearVideoView) {
        this.clearVideoViewAtReset = clearVideoView;
    }

    /**
     * Set session cookie which is passed along each outgoing HTTP request.
     *
     * @param sessionCookie String value consisting Session Cookie
     */
    public void setCookie(String sessionCookie){
        // A null cookie is stored, so a later replay skips it too, but is not sent to the native
        // side.
        cookie = sessionCookie;

        if (null != cookie) {
            SqNfMPGDFGDHDZARDDEOUA12301k(cookie);
        }
    }

    /**
     * Handles some keys in Java and relays the rest to the native SqNfMPGDFGDHDZARDDEOUA12302k.
     * Values are cast to Integer for the numeric keys and to String for FaasOfflineMode, so other
     * types throw ClassCastException. ADAPTIVE_BITRATE_SENSITIVITY with DEFAULT sends nothing.
     * Example: CodecType 9 is ignored, while 5 is stored and applied at the next preparation.
     */
    public void setCustomMode (Map customModes) throws IllegalArgumentException, UnsupportedOperationException {
        if (null != customModes) {
            // iterate over the keys
            Set<String> keys = customModes.keySet();

            for (String key : keys) {
                if (key.equals(CustomMode.ADAPTIVE_BITRATE_SENSITIVITY)) {
                    int mode = (Integer) customModes.get(key);
                    if (CustomMode.ALTERNATE == mode) {
                        SqNfMPGDFGDHDZARDDEOUA12302j(1, 0);
                    }
                    else if (CustomMode.HIGH == mode) {
                        SqNfMPGDFGDHDZARDDEOUA12302j(3, -1);
                    }
                }
                else if (key.equals(CustomMode.LIVE_LATENCY)) {
                    SqNfMPGDFGDHDZARDDEOUA12302j(3, (Integer) customModes.get(key));
                }
                else if (key.equals("ZeroLagAlternateSwicthDemo")) {
                    SqNfMPGDFGDHDZARDDEOUA12302j(2, 0);
                }
                else if (key.equals(CustomMode.API_MODE_FOR_HLS_LIVESEEK)) {
                    // Any value other than 1 turns the mode off.
                    if(1 == ((Integer) customModes.get(key)).intValue()) {
                        apiModeForHlsLiveSeek = true;
                    } else {
                        apiModeForHlsLiveSeek = false;
                    }
                }
                else if (key.equals(CustomMode.FAAS_OFFLINE_MODE)) {
                    LVFragmentationManager.setOfflineMode(copyOfflineDatabase((String) customModes.get(key)));
                }
                else if (key.equals(CustomMode.CODEC_TYPE)) {
                    int codecType = (Integer) customModes.get(key);
                    if (codecType >= CODECS_TYPE_DEFAULT && codecType <= CODECS_TYPE_HW_MC_TU_TV) {
                        codecTypeOverride = codecType;
                    }
                }
                else {
                    /* All the other modes are relayed to the native side */
                    SqNfMPGDFGDHDZARDDEOUA12302k(key, customModes.get(key));
                }
            }
        }
    }

    public void setDRMCertificatePath(String certificatePath) {
        // Certificate paths inside the app assets are extracted first, and the extracted folder
        // path is passed on.
        SqNfMPGDFGDHDZARDDEOUA12302t(resolveAssetPath(appContext, certificatePath));
    }

    /**
     * Stored for replay; a null value is stored but not sent. While casting, the value goes to the
     * receiver as a JSON string escaped by JSONObject.quote instead of to the native side.
     */
    public void setDRMCustomData(String customData) {
        drmCustomData = customData;

        if (null != customData) {
            if (null != castSession && isCasting()) {
                castSession.sendMessage(castChannelName, "{\"setLicenseCustomData\":" + JSONObject.quote(customData) + "}");
            }
            else {
                SqNfMPGDFGDHDZARDDEOUA12302s(customData);
            }
        }
    }

    /**
     * Stored for replay; a null value is not sent.
     */
    public void setDRMCustomRights(String customRights) {
        drmCustomRights = customRights;

        if (null != customRights) {
            SqNfMPGDFGDHDZARDDEOUA12302q(customRights);
        }
    }

    /**
     * Same rule as custom data: stored for replay and for the license session check in the info
     * handler, sent to the receiver while casting, otherwise to the native side.
     */
    public void setDRMLicenseAcquisitionUrl(String licenseUrl) {
        drmLicenseUrl = licenseUrl;

        if (null != licenseUrl) {
            if (null != castSession && isCasting()) {
                castSession.sendMessage(castChannelName, "{\"setLicenseUrl\":" + JSONObject.quote(licenseUrl) + "}");
            }
            else {
                SqNfMPGDFGDHDZARDDEOUA12302r(licenseUrl);
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
    	setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Chooses by scheme: no scheme or file uses the path, http and https the URI text,
        // anything else a descriptor from the content resolver. A declared length below 0 means
        // unknown, so the whole-file overload is used. A null descriptor returns without a source;
        // a SecurityException or IOException falls through to the URI text below.
        final String scheme = uri.getScheme();

        if(scheme == null || scheme.equals("file") ) {
            setDataSource(uri.getPath());
        }
        else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            setDataSource(uri.toString());
        } else {
            AssetFileDescriptor fd = null;
            try {
                fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd == null) {
                    return;
                }
                if (fd.getDeclaredLength() < 0) {
                    setDataSource(fd.getFileDescriptor());
                } else {
                    setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                }
                return;
            } catch (SecurityException sec) {
                sec.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fd != null) {
                    fd.close();
                }
            }
            /* Fall back to the URI string */
            setDataSource(uri.toString());
        }
    }

    /**
     * Sets the data source (FileDescriptor) to use. It is the caller's responsibility
     * to close the file descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    /**
     * Sets the data source (FileDescriptor) to use.  It is the caller's responsibility
     * to close the file descriptor.
     */
    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        // Offset and length bound the region read from the descriptor; dataSource is not updated.
        SqNfMPGDFGDHDZARDDEOUA123003(fd, offset, length);
    }

    /**
     * Sets the data source (file path or URL) to use.
     */
    @Override
    public void setDataSource(final String path) throws IOException, IllegalArgumentException, IllegalStateException {
        // Stored before the native call, so the path is kept even when that call throws.
        dataSource = path;
        SqNfMPGDFGDHDZARDDEOUA123003(path);
    }

    /**
     * Sets debug levels for the modules defined into {@link com.drataza.lvmediaplayer.LVMediaPlayer.SquadeoDebug}.
     * @param levels Keys and levels to define.
     */
    public void setDebugLevel(Map levels) throws IllegalArgumentException, UnsupportedOperationException {
        // Each module id key is sent with its level; keys and values must be Integer, or the casts
        // throw ClassCastException.
        if (null != levels) {
            // iterate over the keys
            Set<Integer> keys = levels.keySet();

            for (Integer key : keys) {
                SqNfMPGDFGDHDZARDDEOUA123035(key, (Integer) levels.get(key));
            }
        }
    }

    /**
     * Enables/disables a debug option defined into {@link com.drataza.lvmediaplayer.LVMediaPlayer.SquadeoDebug}.
     */
    public void setDebugOption(Integer option, Boolean visual) throws IllegalArgumentException, UnsupportedOperationException {
        // SHOW_PLAYER_INFO is handled in Java only: on, it starts the overlay timer so the next
        // current-bitrate info event draws the text; off, it clears the counters and the overlay.
        // Other options go to the native side, and FORCE_MIN_INFO also switches Logger debugging.
        if (SquadeoDebug.SQUADEO_DBG_OPT_SHOW_PLAYER_INFO == option) {
            if (visual) {
                debugStartTime = System.currentTimeMillis();
            }
            else {
                debugStartTime = 0;
                codecTypeName = null;
                debugStartTime = 0;
                alternateSwitchCount = 0;
                alternateCount = 0;
                alternatesInfo = null;
                updateDebugOverlay(false);
            }
        }
        else {
            if (SquadeoDebug.SQUADEO_DBG_OPT_FORCE_MIN_INFO == option) {
                Logger.setDebugEnabled(visual);
            }
            SqNfMPGDFGDHDZARDDEOUA123036(option, visual);
        }
    }

    /**
     * Sets the Http authentication.
     * @param user generic login
     * @param pass generic password
     */
    public void setHttpAuthentication(String user, String pass) {
        SqNfMPGDFGDHDZARDDEOUA12301t(user, pass);
    }

    /**
     * Sets a custom HTTP header field.
     * @param header complete formatted field
     */
    public void setHttpCustomHeader(String header) {
        SqNfMPGDFGDHDZARDDEOUA12301w(header);
    }

    /**
     * Sets the enable status of EventPlaylist functionality
     *
     @param  isEventPlaylistEnabled true or false
     */
    public void setHttpStreamingEventPlaylistEnabled(boolean isEventPlaylistEnabled) throws IllegalStateException, UnsupportedOperationException {
        eventPlaylistEnabled = isEventPlaylistEnabled;
        SqNfMPGDFGDHDZARDDEOUA123022(isEventPlaylistEnabled);
    }

    /**
     * Sets the enable/disable status of LiveSeeking functionality.
     *
     @param  isLiveSeekingEnabled true or false
     */
    public void setHttpStreamingLiveSeekingEnabled(boolean isLiveSeekingEnabled) throws IllegalStateException, UnsupportedOperationException{
        liveSeekingEnabled = isLiveSeekingEnabled;
        SqNfMPGDFGDHDZARDDEOUA12302d(isLiveSeekingEnabled);
    }

    /**
     * Sets the maximum bitrate to use by the transport mechanisms.
     *
     * @param bitrate the maximum bitrate
     */
    public void setHttpStreamingMaximumBitrate(
            int bitrate) throws IllegalStateException, UnsupportedOperationException {
        // Clamps a higher typical bitrate down to the maximum and re-sends it first. Example:
        // typical 3000000 with maximum 2000000 makes typical 2000000. A negative maximum is stored
        // but not sent.
        maximumBitrate = bitrate;

        if (typicalBitrate > maximumBitrate && maximumBitrate >= 0 && typicalBitrate >= 0) {
            typicalBitrate = maximumBitrate;
            SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
        }

        if (maximumBitrate >= 0) {
            SqNfMPGDFGDHDZARDDEOUA12301b(maximumBitrate);
        }
    }

    /**
     * Enable/Disable ID3 metadata notification.
     */
    public void setHttpStreamingMetadataId3Enabled(boolean enabled) throws IllegalStateException {
        SqNfMPGDFGDHDZARDDEOUA123028(enabled);
    }

    /*
     * Sets the minimum bitrate to use by the transport mechanisms.
     *
     * @param bitrate the minimum bitrate
     */
    public void setHttpStreamingMinimumBitrate(
            int bitrate) throws IllegalStateException, UnsupportedOperationException {
        // The same clamp upward: typical 500000 with minimum 800000 becomes 800000.
        minimumBitrate = bitrate;

        if (typicalBitrate < minimumBitrate && minimumBitrate >= 0 && typicalBitrate >= 0) {
            typicalBitrate = minimumBitrate;
            SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
        }

        if (minimumBitrate >= 0) {
            SqNfMPGDFGDHDZARDDEOUA12301a(minimumBitrate);
        }
    }

    /**
     * Sets the initial bitrate to use by the transport mechanisms.
     *
     * @param bitrate the initial bitrate
     */
    public void setHttpStreamingTypicalBitrate(int bitrate) {
        // Sent even when negative, unlike the minimum and maximum.
        typicalBitrate = bitrate;
        SqNfMPGDFGDHDZARDDEOUA123019(typicalBitrate);
    }

    public void setHwAudioDecoding(boolean useHw) throws IllegalStateException, UnsupportedOperationException {
        SqNfMPGDFGDHDZARDDEOUA12303b(useHw);
    }

    /**
     * Sets the player to be looping or non-looping.
     * @param looping
     */
    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        SqNfMPGDFGDHDZARDDEOUA12300v(looping);
    }

    public void setMarlinDecryptorEnabled(boolean enabled, boolean secure) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    protected void setNetworkEmulator(int bandwidth) {
        SqNfMPGDFGDHDZARDDEOUA12301g(bandwidth);
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingListeners.add(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListeners.add(listener);
    }

    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        this.downloadListeners.add(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListeners.add(listener);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListeners.add(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListeners.add(listener);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekListeners.add(listener);
    }

    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener) {
        this.videoSizeListeners.add(listener);
    }

    /*
     * @param portNumber proxy port to be used
     */
    public void setProxyPort(int portNumber) {
        proxyPort = portNumber;
        SqNfMPGDFGDHDZARDDEOUA12301i(proxyPort);
    }

    /*
     * @param type of proxy to be used
     */
    public void setProxyType(int type) {
        proxyType = type;
        SqNfMPGDFGDHDZARDDEOUA12301j(proxyType);
    }

    /*
     * Set proxy URL
     *
     * @param proxyUrl proxy URL
     */
    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;

        if (null != proxyUrl) {
            SqNfMPGDFGDHDZARDDEOUA12301h(proxyUrl); 
        }
    }

    public void setSSLCACert(String cacert, int type){
        SqNfMPGDFGDHDZARDDEOUA12301u(cacert, type);
    }

    public void setSSLClientCert(String cert, int certType, String key, int keyType) {
        SqNfMPGDFGDHDZARDDEOUA12301v(cert, certType, key, keyType);
    }

    /**
     * Keeps the screen on while playing.
     * @param screenOn true for enabling screen to be on.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a change of value updates the view.
        if (screenOnWhilePlaying != screenOn) {
            screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }

    /**
     * Selects a subtitle track.
     * @return 0 if success, a number error code otherwise.
     */
    public int setSubtitleTrack(String trackName, int trackIndex) throws IllegalStateException, UnsupportedOperationException {
        // Clears the screen first. While casting, the id at the matching index is sent and the
        // result stays 0. Otherwise, on native success the charset follows the track index: 2
        // selects UTF-16LE, 3 UTF-8, 1 looks the track name up in subtitleLanguages, and any other
        // index keeps Cp1252. Example: index 1 with name ko-KR gives MS949; an unknown name keeps
        // Cp1252.
        int retVal = 0;

        if (null != surfaceView) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        if (null != castSession && isCasting()) {
            int idx = 0;

            for (LVSubtitleTrack s: (List<LVSubtitleTrack>) castSubtitleTracks) {
                if (s.getName().equals(trackName)) {
                    int castTrackIdx = ((Integer) castSubtitleTrackIds.get(idx)).intValue();
                    castSession.sendMessage(castChannelName, "{\"setSubtitleTrack\":" + castTrackIdx + "}");                    
                    break;
                }
                ++idx;
            }
        }
        else {
            retVal = SqNfMPGDFGDHDZARDDEOUA12300g(trackName, trackIndex);

            if (retVal == 0) {
                if (trackIndex == 2) {
                    subtitleCharset = utf16Charset;

                    return retVal;
                }

                if (trackIndex == 3) {
                    subtitleCharset = utf8Charset;

                    return retVal;
                }

                subtitleCharset = defaultCharset;

                if (trackIndex != 1) {
                    return retVal;
                }

                if (null != trackName) {
                    for (int i = 0; i < subtitleLanguages.length; i++) {
                        if (subtitleLanguages[i].toLowerCase(Locale.getDefault()).equals(trackName.toLowerCase(Locale.getDefault()))) {
                            subtitleCharset = subtitleCharsets[i];

                            break;
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Shows or hides the subtitles.
     */
    public void setSubtitleVisibility(boolean isVisible) throws IllegalStateException {
        // Only hiding clears the screen immediately; showing waits for the next subtitle event.
        if ((null != surfaceView) && (false == isVisible)) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }
        SqNfMPGDFGDHDZARDDEOUA12300j(isVisible);
    }

    /**
     * Sets user agent.
     *
     * @param userAgentName
     *            Name of the user agent.
     */
    public void setUserAgent(String userAgentName) {
        userAgent = userAgentName;
        if (null != userAgent) {
            SqNfMPGDFGDHDZARDDEOUA12301L(userAgent);
        }
    }

    /**
     * Set Verimatrix boot address.
     *
     * @param bootAddress - String value consisting of Verimatrix boot address.
     */
    public void setVerimatrixBootAddress(String bootAddress) {
        verimatrixBootAddress = bootAddress;

        if (null != verimatrixBootAddress) {
            SqNfMPGDFGDHDZARDDEOUA12301p(verimatrixBootAddress);
        }
    }

    /**
     * Sets the Verimatrix Company Name.
     *
     * @param  companyName - String value consisting of Verimatrix Company Name.
     */
    public void setVerimatrixCompanyName(String companyName) {
        verimatrixCompanyName = companyName;

        if (null != verimatrixCompanyName) {
            SqNfMPGDFGDHDZARDDEOUA12301o(verimatrixCompanyName);
        }
    }

    public void setVideoExperienceBenchmarkEnabled(boolean enabled) {
        videoExperienceBenchmark = enabled;
    }

    public void setVideoExperienceConfig(int mode, int level) throws UnsupportedOperationException {
        // Packs mode into bits 8 and above and level into the low byte: HD (1) at level 60 gives
        // 256 + 60 = 316. Other modes, or levels outside 0 to 100, are ignored without an error.
        if ((mode == VIDEO_EXPERIENCE_OFF || mode == VIDEO_EXPERIENCE_HD
                || mode == VIDEO_EXPERIENCE_SIDE_BY_SIDE) && level >= 0 && level <= 100) {
            SqNfMPGDFGDHDZARDDEOUA123023(mode << 8 | level);
        }
    }

    public void setVideoExperienceMode(int mode) throws UnsupportedOperationException {
        if (mode == VIDEO_EXPERIENCE_OFF || mode == VIDEO_EXPERIENCE_HD
                || mode == VIDEO_EXPERIENCE_SIDE_BY_SIDE) {
            SqNfMPGDFGDHDZARDDEOUA123024(mode);
        }
    }

    /**
     * Sets the view to be used for player rendering
     *
     * @param surfaceViewIn
     *            is the view to be used for player rendering or null to clear the display
     */
    public void setVideoView(LVSurfaceView surfaceViewIn) {
        // A null view also removes the fingerprint bitmap.
        attachSurfaceView(surfaceViewIn, 0);

        if (null == surfaceViewIn) {
            setFingerprint((LVFingerprintData) null);
        }
    }

    /**
     * Sets the music stream volume from the average of both values.
     * The player volume itself stays at its maximum.
     */
    @Override
    public void setVolume(float leftValue, float rightValue) {
        // Changes the device's music stream volume, not only this player's: the two channels are
        // averaged as a percentage of the stream maximum. Example: 0.5 and 1.0 give 150 / 2 = 75
        // percent, and with a maximum of 15 the volume becomes 15 × 75 / 100 = 11 after integer
        // division.
        super.setVolume(1.0f, 1.0f);
        if (audioManager != null) {
            int newVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ((int) ((leftValue + rightValue) * 100.0f) / 2) / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // Replaces any existing lock, releasing it first and acquiring the new one if the old one
        // was held, so the held state survives the change. ON_AFTER_RELEASE is added to the mode,
        // and the lock is not reference-counted, so one release frees it however often it was
        // acquired.
        boolean isHeld = false;

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                isHeld = true;
                wakeLock.release();
            }
            wakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, LVMediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (isHeld) {
            wakeLock.acquire();
        }
    }

    /**
     * Signals the player that full screen is toggled
     */
    public void signalFullScreen(boolean fullScreen) throws IllegalStateException {
        SqNfMPGDFGDHDZARDDEOUA12302z(fullScreen);
    }

    public void skipMedia() throws IllegalStateException {
        SqNfMPGDFGDHDZARDDEOUA12302x();
    }

    /**
     * Starts or resumes playback.
     * @throws IllegalStateException if it is called in an invalid state
     */
    @Override
    public void start() throws IllegalStateException {
        // While casting, a paused remote player resumes; otherwise the data source is loaded on
        // the receiver as buffered content from 0. Locally, live-seek bookkeeping runs first: from
        // STOPPED the offset is taken from getCurrentPosition, and after a pause from PLAYING the
        // pause time is added to pausedDuration. The session clock starts after the native call.
        updateWakeLock(true);

        if( castSession != null && isCasting()) {

            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            
            if (true == castPaused) {
				remoteMediaClient.play();
				castPaused = false;
            }
            else {
                MediaInfo mediaInfo = new MediaInfo.Builder(dataSource)
						.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
						.setContentType("videos/mp4")
						.setMetadata(castMetadata)
						.build();
                
                remoteMediaClient.load(mediaInfo, true, 0);
            }
        }
        else {
            if (apiModeForHlsLiveSeek) {
                if (currentState  == PlayerState.STOPPED) {
                    /* User called start without explicitly prepare or stop first */
                    liveStartOffsetValue = getCurrentPosition();
                    setState(PlayerState.PLAYING);
                }
                if (currentState == PlayerState.PAUSED && previousState == PlayerState.PLAYING) {
                    /* User called start after pause */
                    pausedDuration += (int) (System.currentTimeMillis() - stateChangeTime);
                    // Still in PAUSED here, so this refreshes the window and reads the position
                    // before switching to PLAYING; the read also updates lastPosition.
                    if (true == liveSeekingEnabled) {
                        if(liveSeekingEnabled) {
                            switch (currentState) {
                            case PAUSED:
                            case BUFFERING:
                                refreshLiveSeekingWindow();
                                getCurrentPosition();
                                break;
                            default:
                            }
                        }
                    }
                    setState(PlayerState.PLAYING);
                }
                // 0 marks that no pause or buffering spell is in progress.
                stateChangeTime = 0;
            }

            SqNfMPGDFGDHDZARDDEOUA123009();
            if (null != playbackSessionReport) {
                playbackSessionReport.startSession();
            }            
        }
    }

    /**
     * Starts or resumes playback at the given position (in milliseconds).
     * @param position
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void startAt(double position) throws IllegalStateException {
        // position is in milliseconds; the Cast load truncates it to a long. Locally the session
        // clock starts before the native call, and in live-seek API mode a start from STOPPED
        // takes position as the offset, while a resume after pause changes state without adding
        // paused time.
        updateWakeLock(true);

        if( castSession != null && isCasting()) {
        	RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            
            if (true == castPaused) {
				remoteMediaClient.play();
				castPaused = false;
            }
            else {
                MediaInfo mediaInfo = new MediaInfo.Builder(dataSource)
						.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
						.setContentType("videos/mp4")
						.setMetadata(castMetadata)
						.build();

                remoteMediaClient.load(mediaInfo, true, (long) position);
            }
        }
        else {
            if (null != playbackSessionReport) {
                playbackSessionReport.startSession();
            }
            SqNfMPGDFGDHDZARDDEOUA123009At(position);

            if (apiModeForHlsLiveSeek) {
                if (currentState  == PlayerState.STOPPED) {
                    /* User called start without explicitly prepare or stop first */
                    liveStartOffsetValue = (int) position;
                    setState(PlayerState.PLAYING);
                }
                if (currentState == PlayerState.PAUSED && previousState == PlayerState.PLAYING) {
                    /* User called start after pause */
                    setState(PlayerState.PLAYING);
                }
                stateChangeTime = 0;
            }
        }
    }

    /**
     * Stops playback after playback has been started or paused.
     */
    @Override
    public void stop() throws IllegalStateException {
        // Releases the wake lock before the native stop; there is no live-seek or Cast handling
        // here.
        updateWakeLock(false);
        SqNfMPGDFGDHDZARDDEOUA12300b();
    }

    /**
     * Suspends the playing state; prepareAsync() afterwards applies the previous settings again.
     */
    public void suspend() {
        // Like the first part of reset(): stops preparation, drops queued events, waits up to one
        // second for PREOPENING to end, resets the native side and detaches the view. Stored
        // settings stay, native configuration is re-sent, and pendingReprepare makes the next
        // prepareAsync replay the settings. Unlike reset(), surfaceAttached, the listeners and the
        // live-seek state are kept.
        released = true;

        if (null != eventHandler) {
            if (eventHandler.hasMessages(11001)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }

            if (eventHandler.hasMessages(11002)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }

            if (eventHandler.hasMessages(1)) {
                playerState = PlayerState.CREATED; /* Event already at queue */
            }

            eventHandler.removeCallbacksAndMessages(null);
        }

        /* Wait up to one second for the preparation to leave the PREOPENING state */
        int timeout = 0;
        while ((PlayerState.PREOPENING == playerState) && (timeout < 1000)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            timeout += 50;
        }

        if (null != surfaceView) {
            subtitleHandler.removeMessages(0);
            subtitleHandler.sendMessage(Message.obtain(null, 0, 2201, 0));
        }

        released = false;
        updateWakeLock(false);
        SqNfMPGDFGDHDZARDDEOUA12300t();
        attachSurfaceView(null, 0);

        if (null != filesDirPath) {
            SqNfMPGDFGDHDZARDDEOUA12301m(filesDirPath);
        }
        if (null != licensePath) {
            SqNfMPGDFGDHDZARDDEOUA12301n(licensePath);
        }
        if (null != licensePath) {
            SqNfMPGDFGDHDZARDDEOUA12302v(appContext, licensePath);
        }
        SqNfMPGDFGDHDZARDDEOUA12301q("lib" + LVLibraryLoader.getLibraryName() + ".so");
        SqNfMPGDFGDHDZARDDEOUA12301r(appContext.getPackageName());
        pendingReprepare = true;
    }

    /**
     * mClickThroughURL is returned after the native call; no Java statement in this class assigns
     * it.
     */
    public String vastClickThrough() {
        SqNfMPGDFGDHDZARDDEOUA12302y();
        return mClickThroughURL;
    }

    public void vastSetUrl(String vastUrl) throws IOException, IllegalArgumentException, IllegalStateException {
        SqNfMPGDFGDHDZARDDEOUA12302w(vastUrl);
    }

    /**
     * Posts a frame tick to the observing event handlers through the Choreographer.
     */
    private static final class FrameCallbackHub implements Handler.Callback, Choreographer.FrameCallback {
        /**
         * Process-wide singleton from API 16 on: its own HandlerThread owns the Choreographer,
         * obtained on that thread by message 0, which is queued before any add or remove and so
         * handled first. Messages 1 and 2 count observers; the first observer starts frame
         * callbacks and the last one stops them and resets lastFrameTimeNanos. Each frame posts
         * 11003 to every observer and re-arms itself 500 ms later.
         */
        private static final FrameCallbackHub INSTANCE = new FrameCallbackHub();
        private static CopyOnWriteArraySet observers = new CopyOnWriteArraySet<>();
        /**
         * Written on the hub thread and read by event handlers on the main thread, hence volatile.
         */
        public volatile long lastFrameTimeNanos = 0L;
        private Choreographer choreographer = null;
        /**
         * Changed only by handleMessage on the hub thread, so it needs no lock.
         */
        private int observerCount = 0;
        private final HandlerThread handlerThread;
        private final Handler handler;

        private FrameCallbackHub() {
            if (16 <= LVUtils.SDK_INT) {
                handlerThread = new HandlerThread("ChoreographerOwner:Handler");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), this);
                handler.sendEmptyMessage(0);
            } else {
                handler = null;
                handlerThread = null;
            }
        }

        public static FrameCallbackHub getInstance() {
            return INSTANCE;
        }

        /**
         * Below API 16 there is no hub handler, so adding and removing observers do nothing.
         */
        public final void addObserver(PlayerEventHandler observer) {
            if (16 <= LVUtils.SDK_INT) {
                observers.add(observer);
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public final void doFrame(long frameTimeNanos) {
            lastFrameTimeNanos = frameTimeNanos;
            for (PlayerEventHandler observer : (CopyOnWriteArraySet<PlayerEventHandler>) observers) {
                if (observer != null) {
                    observer.sendMessage(observer.obtainMessage(11003));
                }
            }
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallbackDelayed(this, 500L);
        }

        @Override
        public final boolean handleMessage(Message message) {
            boolean handled = true;
            switch (message.what) {
                case 0:
                    choreographer = Choreographer.getInstance();
                    break;
                case 1:
                    observerCount++;
                    if (observerCount == 1) {
                        choreographer.postFrameCallback(this);
                    }
                    break;
                case 2:
                    observerCount--;
                    if (observerCount == 0) {
                        choreographer.removeFrameCallback(this);
                        lastFrameTimeNanos = 0L;
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        public final void removeObserver(PlayerEventHandler observer) {
            if (16 <= LVUtils.SDK_INT) {
                observers.remove(observer);
                handler.sendEmptyMessage(2);
            }
        }
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnDownloadUpdateListener {
        void onDownloadUpdate(MediaPlayer mp, int percent);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Main-looper dispatcher for native events (1 to 6, 100 and 200) and for the player's own
     * messages: 11001 preparation done, 11002 surface ready, 11003 frame tick, 12000 attach view,
     * 12001 and 12002 to wake the surface waits.
     */
    final class PlayerEventHandler extends Handler {
        private String name = "";
        private LVMediaPlayer player;

        public PlayerEventHandler(LVMediaPlayer mediaPlayer, Looper looper, String name) {
            super(looper);
            player = mediaPlayer;
            this.name = name;
        }

        @Override
        public final void handleMessage(Message message) {
            int index = 0;

            if (0 == player.mNativeContext) {
                return;
            }
            
            switch (message.what) {
            case 1: /* prepared */
                // Order matters: state and report first, then the overlay's alternate rank, then
                // prepare() is woken, then listeners run; after a Cast session change
                // startAt(lastPosition) runs instead of the prepared listeners.
                playerState = PlayerState.PREPARED;
                reportSessionStart();

                if (0L < debugStartTime) {
                    alternatesInfo = getAlternatesInfo();

                    if (alternatesInfo != null) {
                        alternateCount = alternatesInfo.length;
                        resetAlternateSwitchCount();
                        int currentBitrate = getHttpStreamingAlternateBitrate();

                        for (int i = 0; i < alternateCount; i++) {
                            if (alternatesInfo[i].getBitrate() < currentBitrate) {
                                alternateSwitchCount++;
                            }
                        }
                    }
                }
                
                synchronized (prepareLock) {
                    prepareDone = true;
                    prepareLock.notify();
                }

                if(true == resumeAfterCast) {
                    startAt(lastPosition);
                    resumeAfterCast = false;
                }
                else if (null != preparedListeners) {
                    for (OnPreparedListener listener : (CopyOnWriteArraySet<OnPreparedListener>) preparedListeners) {
                        listener.onPrepared(player);
                    }
                }

                // The view gets the pixel aspect ratio and display mode now that video dimensions
                // are known.
                if (null != surfaceView) {
                    try {
                        setPixelAspectRatioMethod.invoke(surfaceView, SqNfMPGDFGDHDZARDDEOUA123017());
                    } catch (IllegalAccessException iae) {
                    } catch (IllegalArgumentException iae) {
                    } catch (InvocationTargetException ite) {
                    } catch (NullPointerException npe) {
                    }
                    surfaceView.changeDisplayMode(displayMode, getVideoWidth(), getVideoHeight());
                }
                break;

            case 2: /* playback completed */
                // Completion releases the wake lock only after the listeners ran.
                playerState = PlayerState.STOPPED;
                onPlaybackCompleted();

                if (null != completionListeners) {
                    for (OnCompletionListener listener : (CopyOnWriteArraySet<OnCompletionListener>) completionListeners) {
                        listener.onCompletion(player);
                    }
                }
                updateWakeLock(false);
                break;

            case 3: /* buffering update */
                // Session and live-seek bookkeeping run before the listeners see the percentage.
                handleBufferingUpdate(message.arg1);

                if (null != bufferingListeners) {
                    for (OnBufferingUpdateListener listener : (CopyOnWriteArraySet<OnBufferingUpdateListener>) bufferingListeners) {
                        listener.onBufferingUpdate(player, message.arg1);
                    }
                }
                break;

            case 4: /* seek completed */
                // onSeekCompleted runs first, so a position read inside a listener already uses
                // the re-measured offset.
                onSeekCompleted();

                if (null != seekListeners) {
                    for (OnSeekCompleteListener listener : (CopyOnWriteArraySet<OnSeekCompleteListener>) seekListeners) {
                        listener.onSeekComplete(player);
                    }
                }
                break;

            case 5: /* video size changed */
                if (null != videoSizeListeners) {
                    for (OnVideoSizeChangedListener listener : (CopyOnWriteArraySet<OnVideoSizeChangedListener>) videoSizeListeners) {
                        listener.onVideoSizeChanged(player, message.arg1, message.arg2);
                    }
                }
                // arg1 and arg2 carry width and height; the view gets them after the listeners.
                if (null != surfaceView) {
                    surfaceView.setVideoSize(message.arg1, message.arg2);
                }
                break;

            case 6: /* download update */
                if (null != downloadListeners) {
                    for (OnDownloadUpdateListener listener : (CopyOnWriteArraySet<OnDownloadUpdateListener>) downloadListeners) {
                        listener.onDownloadUpdate(player, message.arg1);
                    }
                }
                break;

            case 100: { /* error */
                // The error wakes prepare() before listeners run. index ends as the return of the
                // last listener iterated, and completion listeners run when it is 0, which
                // includes having no error listeners.
                playerState = PlayerState.CREATED;
                // Errors also wake prepare(), which then throws an IOException.
                synchronized (prepareLock) {
                    prepareDone = true;
                    prepareFailed = true;
                    prepareLock.notify();
                }
                reportPlaybackError(message.arg1, message.arg2);

                if (null != errorListeners) {
                    for (OnErrorListener listener : (CopyOnWriteArraySet<OnErrorListener>) errorListeners) {
                        index = listener.onError(player, message.arg1, message.arg2) ? 1 : 0;
                    }
                }

                if ((null != completionListeners) && (index == 0)) {
                    for (OnCompletionListener listener : (CopyOnWriteArraySet<OnCompletionListener>) completionListeners) {
                        listener.onCompletion(player);
                    }
                }
                updateWakeLock(false);
                break; }

            case 200: /* info */
                // Five arg2 values (first frame, primary and secondary content start and the two
                // VAST outcomes) recompute the codec type and reconfigure layouts; every other
                // value is examined below. 8005, 2004 and 2005 break out of the switch, so neither
                // info listeners nor handleInfoEvent see them.
                if (MEDIA_INFO_FIRST_FRAME_DISPLAYED != message.arg2
                        && MEDIA_INFO_PRIMARY_CONTENT_STARTED != message.arg2
                        && MEDIA_INFO_SECONDARY_CONTENT_STARTED != message.arg2
                        && MEDIA_INFO_VAST_ADVERTISEMENT != message.arg2
                        && MEDIA_INFO_VAST_NOT_ADVERTISEMENT != message.arg2) {
                    if (8005 == message.arg2) {
                        playerState = PlayerState.PLAYING;
                        break;
                    }

                    // 2004 fetches the fingerprint from the native side into a direct buffer of
                    // the reported size and draws it only with a view and when the native fill
                    // reports success; other queued 2004 messages are removed.
                    if (2004 == message.arg2) {
                        if (null != surfaceView) {
                            int size = SqNfMPGDFGDHDZARDDEOUA12302bSize();
                            if (size > 0) {
                                ByteBuffer buffer = ByteBuffer.allocateDirect(size);
                                if (buffer != null) {
                                    fingerprintData.setBuffer(buffer, size);
                                    if (SqNfMPGDFGDHDZARDDEOUA12302b(fingerprintData)) {
                                        setFingerprint(fingerprintData);
                                    }
                                }
                            }
                        }
                        player.eventHandler.removeMessages(2004);
                        break;
                    }

                    if (2005 == message.arg2) {
                        fingerprintData.setBuffer(null, 0);
                        setFingerprint((LVFingerprintData) null);
                        player.eventHandler.removeMessages(2005);
                        break;
                    }

                    // 3003 needs API 18 or later; below that the native side receives
                    // MEDIA_ERROR_DRM_NOT_SUPPORTED. A license session for another URL, compared
                    // ignoring case, is released; then a missing session is created on
                    // LicenseThread, or an existing one supplies its MediaCrypto at once.
                    if (3003 == message.arg2) {
                        if (LVUtils.SDK_INT < 18) {
                            SqNfMPGDFGDHDZARDDEOUA12303c(MEDIA_ERROR_DRM_NOT_SUPPORTED);
                        } else {
                            /* Shutdown previous DRM resources */
                            if (drmSession != null && drmLicenseUrl != null && drmLicenseUrl.compareToIgnoreCase(drmSession.getDefaultUrl()) != 0) {
                                drmSession.release();
                                drmSession = null;
                            }

                            if (null == drmSession) {
                                new LicenseThread().start();
                            }
                            else {
                                mediaCrypto = drmSession.getMediaCrypto();
                                applyMediaCrypto(mediaCrypto);
                            }
                        }
                    } else if (MEDIA_INFO_CURRENT_BITRATE == message.arg2) {
                        // Overlay refresh is throttled: debugStartTime becomes the next allowed
                        // time, 500 ms ahead, so bitrate events closer together than that leave
                        // the text unchanged.
                        if (0L < debugStartTime && debugStartTime <= System.currentTimeMillis()) {
                            debugStartTime = System.currentTimeMillis() + 500;
                            updateDebugOverlay(true);
                        }
                    } else if (MEDIA_INFO_ALTERNATE_CHANGE == message.arg2) {
                        // index is still 0 here, so the loop reuses it as the counter and
                        // recomputes the rank as in the prepared case.
                        if (0L < debugStartTime) {
                            resetAlternateSwitchCount();
                            int currentBitrate = getHttpStreamingAlternateBitrate();
                            for (; index < alternateCount; index++) {
                                if (alternatesInfo[index].getBitrate() < currentBitrate) {
                                    alternateSwitchCount++;
                                }
                            }
                        }
                    } else if (subtitlesOsdEnabled && (MEDIA_INFO_SUBTITLE_BEGIN == message.arg1
                            || MEDIA_INFO_SUBTITLE_END == message.arg1)) {
                        // A new message is built because the looper recycles the current one after
                        // handleMessage returns; pending subtitle messages are dropped so only the
                        // latest is shown.
                        message = Message.obtain(null, 0, message.arg1, message.arg2);

                        subtitleHandler.removeMessages(0);
                        subtitleHandler.sendMessage(message);
                    }
                } else {
                    codecsTypeCached = getCodecsType();
                    reconfigureLayouts(codecsTypeCached);
                }

                // 3003 is handled entirely above and is not passed to info listeners.
                if (null != infoListeners && message.arg2 != 3003) {
                    for (OnInfoListener listener : (CopyOnWriteArraySet<OnInfoListener>) infoListeners) {
                        listener.onInfo(player, message.arg1, message.arg2);
                    }
                }

                handleInfoEvent(message.arg1, message.arg2);
                break;

            case 11001: /* preparation thread done */
                // After the surface is created, opening continues only from PREOPENING. From API
                // 16, with a view whose texture and surface are both unready, SurfaceWaitThread
                // waits and posts 11002; otherwise opening runs now. index is reused as the
                // open-now flag.
                createPlayerSurface();
                if (PlayerState.PREOPENING == playerState) {
                    if (16 <= Build.VERSION.SDK_INT && surfaceView != null && !isTextureViewAvailable()
                            && !isSurfaceViewValid()) {
                        new SurfaceWaitThread().start();
                    } else {
                        index = 1;
                    }
                    if (index != 0) {
                        openPlayback();
                    }
                }
                break;

            case 11002: /* surface ready */
                openPlayback();
                break;

            case 11003: /* frame tick */
                // Passes frameStartTime and the hub's last frame time to the native side.
                SqNfMPGDFGDHDZARDDEOUA123039(frameStartTime, frameHub.lastFrameTimeNanos);
                break;

            case 12000: /* set view */
                if (message.obj != null) {
                    // Type 1 attach: GL rendering only, with no MediaCodec surface change.
                    player.attachSurfaceView((LVSurfaceView) message.obj, 1);
                }
                break;

            case 12001:
                synchronized (textureReadyLock) {
                    textureReadyLock.notify();
                }
                break;

            case 12002:
                synchronized (surfaceReadyLock) {
                    surfaceReadyLock.notify();
                }
                break;

            default:
                break;
            }
        }
    }

    // Chromecast events that come from receiver
    private final class CastMessageListener implements Cast.MessageReceivedCallback {
        private CastMessageListener () { }

    	/**
    	 * Returns the current channel name, so the namespace follows setCastChannelName.
    	 */
    	public final String getNamespace() {
            return castChannelName;
        }
        
		@Override
		public final void onMessageReceived(CastDevice castDevice, String namespace, String message) {

            // Only messages of type tracksloaded are used: the four lists are cleared and rebuilt
            // from textTracks and audioTracks. Names get a c prefix, so a receiver track English
            // becomes c English, the name setAudioTrack must then receive. ttml and stpp map to
            // format 6, cea608 to 2, wvtt to 3, smpte to 4, dvb to 5, others to 0. A JSON error
            // stops parsing, leaving the lists as filled so far.
            try {
        		JSONObject jsonMessage = new JSONObject( message );
                
                if (jsonMessage.getString("type").equals("tracksloaded")) {
                	castSubtitleTracks.clear();
                	castSubtitleTrackIds.clear();
                	castAudioTracks.clear();
                	castAudioTrackIds.clear();
                	
                	JSONArray json_textTracks = jsonMessage.getJSONArray("textTracks");
                	for ( int idx = 0; idx < json_textTracks.length(); ++idx ) {
                		JSONObject track = json_textTracks.getJSONObject( idx );
                		
                        String name = "c " + track.getString("name");
                		String lang = track.getString("language");
                		int format = 0;
                		String codec = track.getString( "codecs");
                		if (codec.equals("ttml")) {
                            format = 6;
                		}
                		else if (codec.equals("stpp")) {
                            format = 6;
                		}
                		else if (codec.equals("cea608")) {
                            format = 2;
                		}
                        else if (codec.equals("wvtt")) {
                            format = 3;
                        }                		
                        else if (codec.equals("smpte")) {
                            format = 4;
                        }
                        else if (codec.equals("dvb")) {
                            format = 5;
                        }
                        boolean enabled = track.getBoolean( "enabled");
                        
                        int trackID = track.getInt( "trackID");
                        Integer trackIDInt = new Integer(trackID);
                        
                    	castSubtitleTracks.add( new LVSubtitleTrack (name, lang, format, enabled, 0) );
                    	castSubtitleTrackIds.add( trackIDInt );
                	}

                	JSONArray json_audioTracks = jsonMessage.getJSONArray("audioTracks");

                	for ( int idx = 0; idx < json_audioTracks.length(); ++idx ) {
                		JSONObject track = json_audioTracks.getJSONObject( idx );
                		
                        String name = "c " + track.getString("name");
                		String lang = track.getString("language");
                		boolean enabled = track.getBoolean( "enabled");
                        
                        int trackID = track.getInt( "trackID");
                        Integer trackIDInt = new Integer(trackID);
                                        		
                        castAudioTracks.add( new LVAudioTrack (name, lang, enabled, false) );
                        castAudioTrackIds.add( trackIDInt );
                	}
                }             
            } catch (JSONException e) {

            }
		}
		
    }
    
    /**
     * Event listener interface for SessionManagerListener 
     */
    private final class CastSessionListener implements SessionManagerListener {

        private CastSessionListener() { }
    	
		@Override
		public final void onSessionEnded(Session session, int error) {
			// When a session ends, castSession is refreshed and local playback restarts: suspend()
			// and prepareAsync re-open the stream, and the prepared event resumes from
			// lastPosition because resumeAfterCast is set. An IllegalStateException from
			// prepareAsync is ignored.
			castSession = sessionManager.getCurrentCastSession();
    	    
            resumeAfterCast = true;
            suspend();
            
            try {
            	prepareAsync();
            } catch (IllegalStateException e) {
            }
		}

		@Override
		public final void onSessionEnding(Session session) {
		}

		@Override
		public final void onSessionResumeFailed(Session session, int error) {
		}

		@Override
		public final void onSessionResumed(Session session, boolean wasSuspended) {
		}

		@Override
		public final void onSessionResuming(Session session, String SessionId) {
		}

		@Override
		public final void onSessionStartFailed(Session session, int error) {
		}

		@Override
		public final void onSessionStarted(Session session, String sessionId) {
			// Registers the message callbacks on the new session, then runs the same suspend and
			// re-prepare; with the session now connected, the prepared event's startAt loads the
			// stream on the receiver at lastPosition.
			castSession = sessionManager.getCurrentCastSession();	
	        
	        if (castMessageListener != null && castSession != null) {
	            try {
	                castSession.setMessageReceivedCallbacks( castMessageListener.getNamespace(), castMessageListener);
	            } catch (IOException e) {
	            }
	        }
	        
            resumeAfterCast = true;
            suspend();
            
            try {
            	prepareAsync();
            } catch (IllegalStateException e) {
            }
		}

		@Override
		public final void onSessionStarting(Session session) {
		}

		@Override
		public final void onSessionSuspended(Session session, int reason) {
		}
    	
    }

    final class LicenseThread extends Thread {
        final LVMediaPlayer player = LVMediaPlayer.this;

        private LicenseThread() {
        }

        @Override
        public final void run() {
            // Runs off the main thread: copies the audio and video init data into byte arrays
            // (null when absent), posts the rights-acquisition-begin info event, then creates the
            // license session with the URL, init data and MIME types and starts acquisition.
            // drmSession is assigned from this thread.
            ByteBuffer audioBuffer = getAudioInitData();
            byte[] audioData;

            if (null != audioBuffer) {
                audioData = new byte[audioBuffer.remaining()];
                audioBuffer.get(audioData);
            } else {
                audioData = null;
            }

            ByteBuffer videoBuffer = getVideoInitData();
            byte[] videoData;

            if (null != videoBuffer) {
                videoData = new byte[videoBuffer.remaining()];
                videoBuffer.get(videoData);
            } else {
                videoData = null;
            }

            Message msg = eventHandler.obtainMessage(200, MEDIA_INFO_DRM, MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN, null);
            eventHandler.sendMessage(msg);

            drmSession = new WidevineDrmManager(drmLicenseUrl, videoData, "video/mp4", audioData, "audio/mp4", new DrmEventListener(this));
            drmSession.acquire();
        }
    }

    private final class SurfaceWaitThread extends Thread {
        private SurfaceWaitThread() {
        }

        @Override
        public final void run() {
            // Posts surface-ready (11002) when the wait ends with the player not released;
            // otherwise a player still in PREOPENING returns to CREATED so reset() and suspend()
            // do not wait for it.
            if (true == waitForSurfaceReady() && null != eventHandler) {
                Message msg = eventHandler.obtainMessage(11002);
                eventHandler.sendMessage(msg);
            }
            else if (PlayerState.PREOPENING == playerState) {
                playerState = PlayerState.CREATED;
            }
        }
    }

    private final class PrepareThread extends Thread {
        private PrepareThread() {
        }

        @Override
        public final void run() {
            // Posts preparation-done (11001) on success; on failure a player still in PREOPENING
            // returns to CREATED.
            if (preparePlayback() && null != eventHandler) {
                Message msg = eventHandler.obtainMessage(11001);
                eventHandler.sendMessage(msg);
            }
            else if (PlayerState.PREOPENING == playerState) {
                playerState = PlayerState.CREATED;
            }
        }
    }

    /**
     * Main-looper handler for subtitle messages with what 0; senders remove pending ones first, so
     * at most one is queued. It holds the player only weakly.
     */
    private static final class SubtitleHandler extends Handler {
        WeakReference playerRef;

        public SubtitleHandler(WeakReference playerRef) {
            super(Looper.getMainLooper());
            this.playerRef = playerRef;
        }

        @Override
        public final void handleMessage(Message message) {
            if (playerRef != null) {
                ((LVMediaPlayer) playerRef.get()).handleSubtitleMessage(message);
            }
        }
    }
}
