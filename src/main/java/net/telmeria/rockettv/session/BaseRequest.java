/*
 * Abstract base for request managers that sends a NetworkRequest through the shared HttpDispatcher
 * and routes the outcome through subclass hooks. A 2xx response is passed to parseResponse and
 * then applyResult, and the parsed object is posted to the listener on the main thread. Any other
 * status becomes an ApiError, which either starts a reauthentication and resend through
 * SessionManager or goes through restoreState before being delivered. The constructor calls init,
 * so init runs before the subclass's own field initializers and constructor body, and a subclass
 * field with an initializer would overwrite what init set.
 */
package net.telmeria.rockettv.session;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import net.telmeria.http.client.HttpClientFactory;
import net.telmeria.http.client.HttpDispatcher;
import net.telmeria.http.model.ApiError;
import net.telmeria.http.model.RequestTag;
import net.telmeria.http.model.NetworkRequest;
import net.telmeria.http.model.NetworkResponse;
import net.telmeria.http.model.HttpCallback;
import net.telmeria.rockettv.api.LocalDataStore;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.analytics.AnalyticsManager;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.api.log.RemoteLogger;
import net.telmeria.rockettv.api.parser.ResponseParser;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.util.SessionRouter;
import net.telmeria.rockettv.view.base.ErrorDialogs;

public abstract class BaseRequest {

    public static final String[] SESSION_ERROR_CODES = {"9000", "9001", "9002"};
    /**
     * handleErrorCode shows ErrorDialogs.showError for any of these codes and reports the error as
     * handled.
     */
    public static final String[] FATAL_ERROR_CODES = {"9997", "9998", "9999"};

    /**
     * One dispatcher reference is taken per manager instance when the instance is built.
     */
    private HttpDispatcher executor = HttpClientFactory.getDispatcher();
    protected LocalDataStore cacheStore = LocalDataStore.getInstance();
    /**
     * Bound to the main looper, so notifyCallback delivers results on the UI thread whichever
     * thread the dispatcher calls back on.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseRequest() {
        init();
    }

    /**
     * The listener's onFailure is called with the endpoint before the request is enqueued, and
     * anything it throws is printed without stopping the send. The final result later arrives
     * through notifyCallback.
     */
    protected void sendRequest(final NetworkRequest request, final ResponseListener listener) {
        if (listener != null) {
            try {
                listener.onFailure((ApiEndpoint) request.getKind());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // The variant with a trailing "&" is removed first, so "?form=cjson&range=1-5" becomes
        // "?range=1-5". When the parameter comes last, as in "?x=1&form=cjson", only the bare text
        // goes and "?x=1&" remains.
        request.setUrl(request.getUrl()
                .replace("form=pa_all&", "")
                .replace("form=pa_all", "")
                .replace("form=cjson&", "")
                .replace("form=cjson", ""));
        Logger.logDebug("RocketTV_Log", "============================ New Request["
                + request.getKind() + "]============================");
        // The callback captures request and listener, so the retry path can resend this same
        // request object.
        executor.enqueue(request, new HttpCallback() {

            @Override
            public void onSuccess(RequestTag endPoint, NetworkResponse response) {
                int code = response.getStatusCode();
                String payload = null;
                try {
                    payload = new String(response.getBody());
                    // Success is decided by the first digit of the status text, so 200 and 204
                    // both take this branch.
                    if (String.valueOf(code).startsWith("2")) {
                        long startTime = System.currentTimeMillis();
                        // The request's payload, set by the caller (for example a tenant or an
                        // item key), is handed to applyResult as callbackData so the subclass can
                        // key the result.
                        Object parsedData = parseResponse((ApiEndpoint) endPoint, payload);
                        applyResult((ApiEndpoint) endPoint, parsedData, request.getPayload());
                        Logger.logDebug("RocketTV_Log", "Handling [" + endPoint
                                + "] response finished [" + (System.currentTimeMillis() - startTime) + " ms]");
                        RemoteLogger.logNetworkRequest(request, response, null);
                        // The listener is notified after applyResult, so manager state is already
                        // updated when the listener reads it.
                        notifyCallback(listener, endPoint, parsedData, null);
                    } else {
                        // When the body yields no ApiError, the HTTP status becomes the code, so a
                        // 404 is reported as "404".
                        ApiError apiError = ResponseParser.parseError(payload);
                        if (apiError == null) {
                            apiError = new ApiError();
                            apiError.setCode(String.valueOf(code));
                        }
                        // This branch sends nothing to the listener. The listener only hears from
                        // the resent request or from the reauthentication outcome.
                        if ("9006".equals(apiError.getCode()) && isSessionExpired()) {
                            // refresh the session and resend the request
                            refreshSessionAndRetry(request, listener);
                        } else {
                            restoreState((ApiEndpoint) endPoint, apiError);
                            RemoteLogger.logNetworkRequest(request, response, apiError);
                            notifyCallback(listener, endPoint, null, apiError);
                        }
                    }
                } catch (Throwable t) {
                    // Any throw from decoding, parseResponse, applyResult or parseError lands
                    // here. The message records the status, for example "HTTP_200" when a 2xx body
                    // fails to parse. payload is still null if converting the body threw.
                    Logger.logError("RocketTV_Log", "Request Failed [" + request.getKind() + "]", t);

                    ApiError apiError = new ApiError();
                    apiError.setCause(t);
                    apiError.setCode("PARSING_ERROR_CODE");
                    apiError.setMessage("HTTP_" + code);
                    RemoteLogger.logNetworkRequest(request, response, apiError);
                    notifyCallback(listener, endPoint, null, apiError);
                    AnalyticsManager.getInstance().logError(request.getKind() + "", payload, t);
                }
            }

            @Override
            public void onFailure(RequestTag endPoint, ApiError t) {
                // Transport failures carry no response and skip restoreState. The dispatcher's
                // ApiError is forwarded as it is.
                RemoteLogger.logNetworkRequest(request, null, t);
                notifyCallback(listener, endPoint, null, t);
            }
        });
    }

    private boolean isSessionExpired() {
        return SessionManager.getInstance().getUserProfile().isVerified();
    }

    /**
     * After reauthentication succeeds with no error, a token is added to the same request and it
     * passes through sendRequest again. The resent request meets the same "9006" check, so another
     * such response starts another reauthentication.
     */
    private void refreshSessionAndRetry(final NetworkRequest request, final ResponseListener listener) {
        SessionManager.getInstance().reauthenticate(new ResponseListener() {
            @Override
            public void onFailure(ApiEndpoint apiEndpoint) {

            }

            @Override
            public void onSuccess(ApiEndpoint apiEndpoint, Object o, ApiError apiError) {
                // When handleErrorCode reports the error as handled, the original listener
                // receives nothing.
                if (!handleErrorCode(apiError)) {
                    if (apiError == null) {
                        RequestFactory.addToken(request);
                        sendRequest(request, listener);
                    } else {
                        restoreState((ApiEndpoint) request.getKind(), apiError);
                        notifyCallback(listener, request.getKind(), null, apiError);
                    }
                }
            }
        });
    }

    /**
     * Returns true when this method has dealt with the error by showing a dialog, so the caller
     * stops there. A null error returns the result of SessionRouter.openSession(). Codes other
     * than the fatal ones and "9002" return false.
     */
    protected boolean handleErrorCode(ApiError t) {
        if (t == null) {
            return SessionRouter.openSession();
        }
        String errorCode = t.getCode();
        if (Arrays.asList(FATAL_ERROR_CODES).contains(errorCode)) {
            ErrorDialogs.showError(errorCode);
            return true;
        } else if (errorCode.equals("9002")) {
            ErrorDialogs.showSessionExpired();
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null listener. Otherwise it posts to the main thread, and an exception
     * thrown by the listener is printed and swallowed.
     */
    protected void notifyCallback(final ResponseListener listener, final RequestTag endPoint, final Object parsedData, final ApiError error) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSuccess((ApiEndpoint) endPoint, parsedData, error);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unlike notifyCallback, this calls the listener directly on the calling thread and needs a
     * non-null listener.
     */
    protected void notifyParseError(Exception e, RequestTag endPoint, ResponseListener listener) {
        ApiError apiError = new ApiError();
        apiError.setCause(e);
        apiError.setCode("PARSING_ERROR_CODE");
        apiError.setMessage("Parsing Error: " + e.toString());
        listener.onSuccess((ApiEndpoint) endPoint, null, apiError);
    }

    /**
     * No-op by default. It is called on a non-2xx response that is not retried and when
     * reauthentication returns an error, so subclasses can roll back state there.
     */
    protected void restoreState(ApiEndpoint endpoint, ApiError apiError) {

    }

    /**
     * Runs on the dispatcher's callback thread. Anything thrown is reported to the listener as
     * "PARSING_ERROR_CODE".
     */
    protected abstract Object parseResponse(ApiEndpoint endPoint, String payload) throws Throwable;
    /**
     * Runs only after parseResponse succeeds on a 2xx status, and before the listener is notified.
     */
    protected abstract void applyResult(ApiEndpoint endPoint, Object parsedData, Object callbackData);
    /**
     * Invoked from the BaseRequest constructor, before the subclass constructor body runs.
     */
    public abstract void init();

}
