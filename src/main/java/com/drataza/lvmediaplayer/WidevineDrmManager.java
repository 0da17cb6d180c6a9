/*
 * Drives a MediaDrm session for one stream. acquire() opens a session, builds a MediaCrypto and
 * asks for content keys, and first provisions the device when the DRM reports it is not
 * provisioned. Key and provisioning requests travel as messages to RequestHandler, which performs
 * the HTTP POST on a private HandlerThread. It passes the reply or exception to ResponseHandler on
 * that same looper, so replies are handled one at a time. The integer state field decides which
 * replies are still applied. Outcomes reach callers both through DrmEventListener.onDrmEvent and
 * through runnables posted to the main thread, while acquire() and release() are reference counted
 * around this machinery.
 */
package com.drataza.lvmediaplayer;

import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drataza.LVUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

final class WidevineDrmManager {
    /**
     * Scheme UUID used both to create the MediaDrm and to build the MediaCrypto for each opened
     * session.
     */
    private static final UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
    /**
     * The only header sent with key requests; provisioning requests go out with no headers and no
     * body.
     */
    private static final Map<String, String> defaultHeaders = Collections.singletonMap("Content-Type", "application/octet-stream");
    /**
     * Managers are added here in the constructor and removed when the reference count reaches zero
     * or on finalization; Vector keeps the shared list synchronized.
     */
    private static Vector<WidevineDrmManager> instances = new Vector<WidevineDrmManager>();
    /**
     * Supplies the numeric suffix of each manager's name, starting at 0 and incremented per
     * construction.
     */
    private static int instanceCount = 0;
    private MediaDrm mediaDrm = null;
    private HttpDrmCallback httpCallback;
    private byte[] initData;
    private String mimeType;
    private DrmEventListener drmEventListener;
    private ResponseHandler responseHandler;
    private Handler requestHandler;
    private Handler mainHandler;
    private String defaultUrl;
    EventListener eventListener;
    private MediaCrypto mediaCrypto;
    /**
     * Lifecycle value read by the reply handlers: 1 idle or released, 2 opening a session, 3
     * session open and keys requested, 4 keys loaded, 0 after an error.
     */
    private int state;
    private HandlerThread handlerThread;
    /**
     * Set while a provisioning request is in flight, so repeated NotProvisionedException reports
     * send only one; cleared when the reply arrives or on release.
     */
    private boolean provisionRequested;
    private byte[] sessionId;
    /**
     * Counts acquire() calls not yet matched by release(); setup runs on the step from 0 to 1 and
     * teardown on the step from 1 to 0.
     */
    private int refCount;
    private Exception lastError;
    private String name;

    protected WidevineDrmManager(String defaultUrl, byte[] initData, String mimeType, byte[] altInitData, String altMimeType, DrmEventListener drmEventListener) {
        super();
        this.mediaCrypto = null;
        this.handlerThread = null;
        this.requestHandler = null;
        this.mainHandler = null;
        this.eventListener = null;
        this.name = new String("LVWidevineDrmManager#" + WidevineDrmManager.instanceCount++);

        WidevineDrmManager.instances.add(this);

        // The primary init data wins, and the alternative pair is used only when it is null; with
        // both null, the given mime type is dropped as well.
        if( initData == null) {
            if( altInitData != null) {
                mimeType = altMimeType;
                initData = altInitData;
            } else {
                mimeType = null;
                initData = null;
            }
        }

        try {
            this.mediaDrm = new MediaDrm(widevineUuid);
        } catch(UnsupportedSchemeException ex1) {
        }

        this.initData = initData;
        this.mimeType = mimeType;
        this.drmEventListener = drmEventListener;
        this.eventListener = new EventListener();
        // Without Widevine there is no MediaDrm: acquire() then reports the failure to open a
        // session as the DRM error.
        if (this.mediaDrm != null) {
            this.mediaDrm.setOnEventListener(this.eventListener);
        }
        this.responseHandler = null;
        this.requestHandler = null;
        this.defaultUrl = defaultUrl;
        // Listener callbacks are posted to this handler so they run on the main thread rather than
        // on the request thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.httpCallback = new HttpDrmCallback(this.defaultUrl);
        this.state = 1;

        if(LVUtils.SDK_INT < 21) {
            // Before API 21, only the data payload of the PSSH atom is passed on.
            this.initData = null;
            // Reads the big-endian box size from bytes 0–3; parsing goes ahead only when it equals
            // the array length and bytes 4–7 hold the expected box type, otherwise initData stays
            // null.
            int boxLen = (initData[0] & 255) << 24 | (initData[1] & 255) << 16 | (initData[2] & 255) << 8 | initData[3] & 255;
            if (initData.length == boxLen && initData[4] == 112 && initData[5] == 115 && initData[6] == 115 && initData[7] == 104) {
                // Bytes 8–11 hold version and flags as one integer, so only versions 0 and 1 with
                // zero flags pass.
                int psshVersion = (initData[8] & 255) << 24 | (initData[9] & 255) << 16 | (initData[10] & 255) << 8 | initData[11] & 255;
                if (psshVersion <= 1) {
                    // 28 skips the size, type, version/flags and the 16-byte system ID; version 1
                    // then adds a 4-byte key-ID count plus 16 bytes per key ID, so two key IDs
                    // give 28 + 32 + 4 = 64.
                    int start = 28;
                    if (psshVersion == 1) {
                        start = 28 + ((initData[28] & 255) << 24 | (initData[29] & 255) << 16 | (initData[30] & 255) << 8 | initData[31] & 255) * 16 + 4;
                    }

                    // The extra 4 bytes skip the data-size field, so a version 0 box yields the
                    // bytes from offset 32 onward and the two-key version 1 box those from offset
                    // 68.
                    int dataLen = 4 + start;
                    this.initData = Arrays.copyOfRange(initData, dataLen, initData.length);
                }
            }
        }
    }

    protected final MediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    protected final String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * A NotProvisionedException starts a provisioning round; any other failure ends setup through
     * notifyError.
     */
    private void handleRequestError(Exception ex) {
        if(ex instanceof NotProvisionedException) {
            requestProvisioning();
        } else {
            notifyError(ex);
        }

    }

    /**
     * provisioningAllowed is true on the first attempt from acquire() and false on the retry after
     * a provisioning reply, so a device that still reports not provisioned ends in an error
     * instead of looping.
     */
    private void openSession(boolean provisioningAllowed) {
        try {
            this.mediaDrm.getPropertyString("securityLevel");
            this.sessionId = this.mediaDrm.openSession();
            this.mediaCrypto = new MediaCrypto(widevineUuid, this.sessionId);
            // MediaCrypto must exist before keys are requested, and state 3 lets ResponseHandler
            // accept the key reply.
            this.state = 3;
            this.requestKeys();
        } catch(NotProvisionedException ex) {
            if(provisioningAllowed) {
                requestProvisioning();
            } else {
                notifyError(ex);
            }
        } catch(Exception ex) {
            notifyError(ex);
        }
    }

    /**
     * Runs on whichever thread hit the failure. The main-thread error callback is posted only
     * while the handler and listener have not been cleared by finalize(), while onDrmEvent(2) is
     * called directly.
     */
    private void notifyError(Exception ex) {
        this.lastError = ex;
        if(this.mainHandler != null && this.eventListener != null) {
            this.mainHandler.post(new ErrorRunnable(this, ex));
        }

        this.drmEventListener.onDrmEvent(2);
        // A failure after keys were loaded keeps state 4, so later provisioning and key replies
        // are still accepted.
        if(this.state != 4) {
            this.state = 0;
        }

    }

    private void requestProvisioning() {
        // Needs requestHandler, which exists only between acquire() and release(); outside that
        // window the request is skipped.
        if(!this.provisionRequested && this.requestHandler != null) {
            this.provisionRequested = true;
            MediaDrm.ProvisionRequest provisionReq = this.mediaDrm.getProvisionRequest();
            // Message code 0 marks provisioning and 1 marks key requests, in both RequestHandler
            // and ResponseHandler.
            this.requestHandler.obtainMessage(0, provisionReq).sendToTarget();
        }

    }

    private void requestKeys() {
        try {
            // Key type 1 is MediaDrm.KEY_TYPE_STREAMING; the init data and mime type are the ones
            // fixed in the constructor.
            MediaDrm.KeyRequest keyReq = this.mediaDrm.getKeyRequest(this.sessionId, this.initData, this.mimeType, 1, null);
            this.requestHandler.obtainMessage(1, keyReq).sendToTarget();
        } catch(NotProvisionedException ex) {
            this.handleRequestError(ex);
        }

    }

    /**
     * Only the first reference starts work: it creates the handler thread and handlers when
     * absent, sets state 2 and opens the session, while later calls only raise the count.
     */
    final protected void acquire() {
        this.refCount++;
        if(this.refCount == 1) {
            boolean provisioningAllowed = true;
            if(this.handlerThread == null) {
                this.handlerThread = new HandlerThread("mHandlerThread");
                this.handlerThread.start();
            }

            if(this.requestHandler == null) {
                this.responseHandler = new ResponseHandler(this.handlerThread.getLooper());
            }

            if(this.requestHandler == null) {
                this.requestHandler = new RequestHandler(this.handlerThread.getLooper());
            }

            this.state = 2;
            this.openSession(provisioningAllowed);
        }

    }

    /**
     * Teardown runs only when the count returns to 0; both handlers' queues are emptied before the
     * thread quits, so no pending request or reply runs against the cleared session.
     */
    final protected void release() {
        this.refCount--;
        if(this.refCount == 0) {
            WidevineDrmManager.instances.remove(this);
            this.state = 1;
            this.provisionRequested = false;
            if(this.responseHandler != null) {
                this.responseHandler.removeCallbacksAndMessages(null);
                this.responseHandler = null;
            }

            if(this.requestHandler != null) {
                this.requestHandler.removeCallbacksAndMessages(null);
                this.requestHandler = null;
            }

            if(this.handlerThread != null) {
                this.handlerThread.quit();
                this.handlerThread = null;
            }

            this.mediaCrypto = null;
            this.lastError = null;
            // The session is closed last, after the handlers can no longer use sessionId; mediaDrm
            // itself is kept, so a later acquire() can open a new session.
            if(this.sessionId != null) {
                this.mediaDrm.closeSession(this.sessionId);
                this.sessionId = null;
            }
        }

    }

    @Override
    final protected void finalize() {
        WidevineDrmManager.instances.remove(this);
        // With mainHandler and eventListener null, notifyError and the key reply skip their
        // main-thread callbacks.
        this.eventListener = null;
        this.mediaDrm = null;
        this.responseHandler = null;
        this.mainHandler = null;
        this.httpCallback = null;
    }

    /**
     * Receives numeric outcomes, called on the thread that produced them: 1 when a key response is
     * accepted and 2 for each reported error.
     */
    protected interface DrmEventListener {
        void onDrmEvent(int event);
    }

    /**
     * Registered as MediaDrm's event listener and used as the target of the posted error and
     * keys-loaded runnables.
     */
    final class EventListener implements MediaDrm.OnEventListener {
        private EventListener() {
            super();
        }

        @Override
        public final void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
        }

        public final void onDrmSessionManagerError(Exception ex) {
        }

        public final void onDrmKeysLoaded() {
        }
    }

    private final class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Runs on the handler thread and does the blocking HTTP work; any exception, including
            // the one for an unknown message code, becomes the reply object, so ResponseHandler
            // treats it as a failure.
            Object response = null;
            try {
                switch (msg.what) {
                    case 0: {
                        HttpDrmCallback callback = WidevineDrmManager.this.httpCallback;
                        UUID uuid = WidevineDrmManager.widevineUuid;
                        MediaDrm.ProvisionRequest request = (MediaDrm.ProvisionRequest) msg.obj;
                        // The request data is decoded as text with the platform default charset
                        // and appended to the provisioning default URL, and the POST carries no
                        // body.
                        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), Charset.defaultCharset());
                        LVUtils.HttpResult result = LVUtils.sendHTTPRequest(url, "POST", null, null);
                        if (result == null) {
                            throw new IOException("WidevineMediaDrmCallback::executeProvisionRequest, request failed");
                        }
                        response = result.body;
                    }
                    break;
                case 1: {
                    HttpDrmCallback callback = WidevineDrmManager.this.httpCallback;
                    UUID uuid = WidevineDrmManager.widevineUuid;
                    // HttpDrmCallback posts to the request's own URL or falls back to the
                    // manager's default URL.
                    response = callback.executeKeyRequest((MediaDrm.KeyRequest) msg.obj);
                }
                break;
            default:
                throw new RuntimeException();
            }
            } catch (Exception e) {
                response = e;
            }
            // responseHandler is null after release(), in which case the reply is dropped.
            ResponseHandler replyHandler = WidevineDrmManager.this.responseHandler;
            if (replyHandler != null) {
                replyHandler.obtainMessage(msg.what, response).sendToTarget();
            }
        }
    }

    private final class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Runs on the same handler thread as the requests, so replies are applied in the order
            // they were produced.
            switch(msg.what) {
                case 0: {
                    Object response = msg.obj;
                    // Cleared before the state check, so a reply arriving after an error still
                    // allows a new provisioning request.
                    WidevineDrmManager.this.provisionRequested = false;
                    // Replies are ignored in state 0 or 1, that is, after an error or a release.
                    if(WidevineDrmManager.this.state == 2 || WidevineDrmManager.this.state == 3 || WidevineDrmManager.this.state == 4) {
                        if(response instanceof Exception) {
                            WidevineDrmManager.this.notifyError((Exception)response);
                        } else {
                            try {
                                WidevineDrmManager.this.mediaDrm.provideProvisionResponse((byte[])response);
                                boolean provisioningAllowed = false;
                                // In state 2 the session never opened, so provisioning is followed
                                // by a new openSession with provisioning disallowed; in state 3 or
                                // 4 the session exists and only the keys are requested again.
                                if(WidevineDrmManager.this.state == 2) {
                                    WidevineDrmManager.this.openSession(provisioningAllowed);
                                } else {
                                    WidevineDrmManager.this.requestKeys();
                                }
                            } catch(DeniedByServerException ex) {
                                WidevineDrmManager.this.notifyError(ex);
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    Object response = msg.obj;
                    // A key reply counts only once a session is open, and a failed key request can
                    // still trigger provisioning through handleRequestError.
                    if(WidevineDrmManager.this.state == 3 || WidevineDrmManager.this.state == 4) {
                        if(response instanceof Exception) {
                            WidevineDrmManager.this.handleRequestError((Exception)response);
                        } else {
                            try {
                                WidevineDrmManager.this.mediaDrm.provideKeyResponse(WidevineDrmManager.this.sessionId, (byte[])response);
                                // The keys are installed first, then state becomes 4 and
                                // onDrmEvent(1) fires on this thread, and only then is the
                                // main-thread keys-loaded callback posted.
                                WidevineDrmManager.this.state = 4;
                                WidevineDrmManager.this.drmEventListener.onDrmEvent(1);
                                if(WidevineDrmManager.this.mainHandler != null && WidevineDrmManager.this.eventListener != null) {
                                    WidevineDrmManager.this.mainHandler.post(new KeysLoadedRunnable(WidevineDrmManager.this));
                                }
                            } catch(Exception ex2) {
                                WidevineDrmManager.this.handleRequestError(ex2);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Sends key requests over HTTP and holds the fallback URL given by the manager.
     */
    protected final class HttpDrmCallback {
        private final String url;

        protected HttpDrmCallback(String url) {
            super();
            this.url = url;
        }

        protected final byte[] executeKeyRequest(MediaDrm.KeyRequest request) throws IOException {
            String url;
            String keyRequestUrl = request.getDefaultUrl();
            // A URL from the key request takes precedence; the stored URL is used only when that
            // one is null or empty.
            if(TextUtils.isEmpty(keyRequestUrl)) {
                url = this.url;
            } else {
                url = keyRequestUrl;
            }
            LVUtils.HttpResult result = LVUtils.sendHTTPRequest(url, "POST", request.getData(), WidevineDrmManager.defaultHeaders);

            // A null result from sendHTTPRequest is raised as IOException, which RequestHandler
            // turns into an error reply.
            if(result == null) {
                throw new IOException("WidevineMediaDrmCallback::executeKeyRequest, request failed");
            } else {
                return result.body;
            }
        }
    }

}
