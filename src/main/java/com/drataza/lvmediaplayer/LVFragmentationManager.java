/*
 * Works out and caches, per device, which codec exception type the player should use, and uploads
 * device benchmark and experience reports. All network work runs on ReportThread in one of three
 * modes: 0 uploads hardware and benchmark data, 1 fetches the codec exception and stores it, and 2
 * uploads fail and success buffer limits. getCodecTypeException starts mode 1 and waits up to five
 * seconds on a semaphore, then reads whatever value is in the shared preferences. Results persist
 * in preference files, so later calls can skip the network until the OS release or SDK version
 * changes or a day has passed. Requests carry a salted SHA-256 payload hash, and codec responses
 * are accepted only if their hash matches.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.LVUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LVFragmentationManager {
	@SuppressWarnings("unused")
	private final static String logTag = LVFragmentationManager.class
			.getSimpleName();

	/**
	 * The result for the current API level becomes one segment of the codec exception request
	 * path.
	 */
	private static final native int _getDefaultCodecMode(int apiLevel);

	//FAAS
	private static final String urlSecureFAASHost = "https://codec-secure.example";
	private static final String urlFAASHost = "http://codec.example";
	
	/**
	 * When this is non-null, the next mode-1 run queries CodecExceptionDb with it instead of the
	 * network and then clears it, so it covers one lookup only; it also lets getCodecTypeException
	 * start a lookup with no network.
	 */
	private static String offlineMode = null;

	private final static class ReportThread extends Thread {
		private Context context;
		private String sdkVersion;
		private String packageName = null;
		private int mode = -1;
		private int failBuffer = -1;
		private int successBuffer = -1;
		private Semaphore doneSignal;

		/**
		 * This constructor always means mode 2 with no semaphore, so the caller never waits, and
		 * it is the only one that sets packageName, which the experience URL needs.
		 */
		ReportThread(Context context, String sdkVersion, int failBuffer,
				int successBuffer) {
			this.context = context;
			this.sdkVersion = sdkVersion;
			this.packageName = context.getPackageName();
			this.mode = 2;
			this.doneSignal = null;
			this.successBuffer = successBuffer;
			this.failBuffer = failBuffer;
		}

		/**
		 * packageName stays null here, which is fine for modes 0 and 1 because they do not use it;
		 * s may be null, as sendFragmentationReport passes.
		 */
		ReportThread(Context context, String sdkVersion, int mode, Semaphore s) {
			this.context = context;
			this.sdkVersion = sdkVersion;
			this.mode = mode;
			this.doneSignal = s;
		}

		@Override
		public final void run() {
			if (0 == mode) {
				// phone benchmark result send

				// Reports are only sent once the long benchmarks have run
				boolean benchmarked = LVSystemInfoRetriever
						.executeLongBenchmarks(false);

				if (benchmarked) {
					LVSystemInfo info = LVSystemInfoRetriever
							.getSystemInfo(context);

					// Spaces become underscores before URL encoding, so a model "Pixel 7" goes
					// into the path as "Pixel_7" instead of "Pixel+7".
					String model = info.deviceModel.replace(" ", "_");

					try {
						model = URLEncoder.encode(model, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						// Nothing to do here
					}

					// For example, sdkVersion "3_1_0" on API 30 gives "/3_1_0/Pixel_7/30/".
					String reqURL = "/" + sdkVersion + "/" + model + "/"
							+ Build.VERSION.SDK_INT + "/";
					String urlRequest = "http://device-report.example/v1/market_info"
							+ reqURL;

					String segment = "";
					segment += "ColorFormat=0x"
							+ Integer.toHexString(info.codecColorFormat)
							+ "\n";
					segment += "CodecName=" + info.codecName + "\n";
					segment += "ScreenWidth=" + info.screenWidth + "\n";
					segment += "ScreenHeight=" + info.screenHeight + "\n";
					segment += "CPUCount=" + info.cpuCount + "\n";
					segment += "CPUFrequency="
							+ info.cpuMaxFrequency + "\n";
					segment += "CPUArch=" + info.osArch + "\n";
					
					segment += "DevicePlatform=" + info.devicePlatform
							+ "\n";
					segment += "DeviceBrand=" + Build.BRAND + "\n";
					segment += "GPUBenchmark=" + info.gpuTextureUpScore
							+ "\n";
					segment += "CPUBenchmark=" + info.cpuBenchmarkScore
							+ "\n";
					segment += "MemcopyBenchmark="
							+ info.copyBenchmarkScore;

					// The hash is taken over the exact body sent below, so segment must not change
					// after this line.
					String payloadHash = computePayloadHash("/v1/market_info", reqURL.toString(), segment.toString());
					HashMap<String, String> headers = new HashMap<String, String>(0);
					headers.put("payload-hash", payloadHash);
		
					LVUtils.HttpResult data = LVUtils.sendHTTPRequest(urlRequest, "PUT",
							segment.getBytes(), headers);

					// Only a 2xx status records the upload; on failure the stored values stay old
					// and isFragmentationReportRequired keeps returning true.
					if (data != null && data.statusCode >= 200
							&& data.statusCode < 300) {
						// Successful uploaded for this API level.

						SharedPreferences.Editor store = context.getSharedPreferences(
								"quickplayerActivationPrefs",
								Context.MODE_PRIVATE).edit();
						// isFragmentationReportRequired compares against these two keys.
						store.putString("lastFrag_OSSignature",
								Build.VERSION.RELEASE);
						store.putString("lastFrag_SdkVersion", sdkVersion);
						store.commit();
					}
				}
			} else if (1 == mode) {
				// codecexception check and stored
				int codecExceptionResult = -1;

				LVSystemInfo info = LVSystemInfoRetriever
						.getSystemInfo(context);

				// A -1 from either source means no result.
				if (null == offlineMode) {
					codecExceptionResult = fetchCodecException(info,
							sdkVersion, true);
				} else {
					codecExceptionResult = CodecExceptionDb.queryDecoderType(
							context, info, sdkVersion, offlineMode);
					offlineMode = null;
				}

				// On -1 nothing is written, so an earlier cached value survives a failed lookup.
				if (-1 != codecExceptionResult) {
					SharedPreferences.Editor store = context.getSharedPreferences(
							"quickplayerBenchmarkPrefs",
							Context.MODE_PRIVATE).edit();
					store.putString("lastFAAS_OSSignature",
							Build.VERSION.RELEASE);
					// This stores the dotted SDK version from LVMediaPlayer, not the underscored
					// sdkVersion field, because getCodecTypeException compares against the dotted
					// form.
					store.putString("lastFAAS_SdkVersion",
							LVMediaPlayer.getSdkVersion(context));
					// This timestamp drives the one-day expiry in getCodecTypeException.
					store.putLong("lastFAAS_RequestTime",
							System.currentTimeMillis());
					store.putInt("lastCodecExceptionType",
							codecExceptionResult);
					store.commit();
				}
			} else if (2 == mode) {
				// experience result send

				// Reports are only sent once the long benchmarks have run
				boolean benchmarked = LVSystemInfoRetriever
						.executeLongBenchmarks(false);

				if (benchmarked) {
					LVSystemInfo info = LVSystemInfoRetriever
							.getSystemInfo(context);

					// Experience limits go to the default preferences, not to either of the named
					// preference files the other modes use.
					SharedPreferences.Editor settings = PreferenceManager
							.getDefaultSharedPreferences(context).edit();

					String model = info.deviceModel.replace(" ", "_");

					try {
						model = URLEncoder.encode(model, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						// Nothing to do here
					}

					String reqURL = "/" + sdkVersion + "/" + model + "/"
							+ Build.VERSION.SDK_INT + "/" + packageName + "/";

					String urlRequest = "http://experience-report.example/v1/ExperienceEvaluation"
							+ reqURL;

					String segment = "";
					segment += "limit_fail=" + failBuffer + "\n";
					segment += "limit_success=" + successBuffer;

					
					String payloadHash = computePayloadHash("/v1/ExperienceEvaluation", reqURL.toString(), segment.toString());
					HashMap<String, String> headers = new HashMap<String, String>(0);
					headers.put("payload-hash", payloadHash);
					
					LVUtils.HttpResult data = LVUtils.sendHTTPRequest(urlRequest, "PUT",
							segment.getBytes(), headers);

					if (data != null && data.statusCode >= 200
							&& data.statusCode < 300) {
						// successfully uploaded for this API level

						settings.putInt("SUCCESS_BUFFER", this.successBuffer);
						settings.putInt("FAIL_BUFFER", this.failBuffer);

						settings.commit();
					}
				}
			}

			// This releases a waiting getCodecTypeException as soon as run finishes, whether or
			// not a value was stored.
			if (null != doneSignal) {
				doneSignal.release();
			}
		}
	}
	
    /**
     * The input is service, then url, then the sum of their lengths, then a fixed salt, then the
     * payload and its length when a payload is given, and the result is the lowercase hex SHA-256
     * of it. For example, service "a", url "bc" and a null payload hash "abc3PAYLOAD_HASH_SALT".
     */
    private static String computePayloadHash(String service, String url, String payload) {
		String hashInput = service + url + (service.length() + url.length()) + ("PAYLOAD_HASH_SALT");
		if (payload != null) {
			hashInput += payload + payload.length();
		}
    	return LVUtils.bytesToHex(LVUtils.getSHA256Hash(hashInput)).toLowerCase();
	    
    }

    /**
     * A SecurityException, raised when the network-state permission is absent, counts as connected
     * so the request is still tried.
     */
    private static boolean isNetworkConnected(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.getActiveNetworkInfo() != null
                    && connMgr.getActiveNetworkInfo().isConnected()) {
                return true;
            }
            return false;
        } catch (java.lang.SecurityException exp) {
            return true;
        }

	}

	/**
	 * Returns the stored codec exception type, or -1 when none is known. With checkFAAS false it
	 * only reads the cache. Otherwise it refreshes when the cache is missing, was made on another
	 * OS release or SDK version, or is older than a day, and it blocks the caller for up to five
	 * seconds while doing so.
	 */
	public static int getCodecTypeException(Context context, boolean checkFAAS) {
		int result = -1;
		if (!checkFAAS) {
			Context globalContext = context;

			SharedPreferences sharedPreferences = globalContext
					.getSharedPreferences("quickplayerBenchmarkPrefs",
							Context.MODE_PRIVATE);

			if (sharedPreferences.contains("lastCodecExceptionType")) {
				result = sharedPreferences.getInt("lastCodecExceptionType", -1);
			}
		} else {
			boolean requestCodecExceptionData = true;

			Context globalContext = context;

			SharedPreferences sharedPreferences = globalContext
					.getSharedPreferences("quickplayerBenchmarkPrefs",
							Context.MODE_PRIVATE);

			if (sharedPreferences.contains("lastCodecExceptionType")) {
				long lastRequest = sharedPreferences.getLong(
						"lastFAAS_RequestTime", 0);

				if (lastRequest > 0) {
					// a FAAS request was made

					String lastFAASSdkVersion = sharedPreferences.getString(
							"lastFAAS_SdkVersion", null);
					String lastFAASSystemVersion = sharedPreferences.getString(
							"lastFAAS_OSSignature", null);

					// A cached value counts only for the same OS release and the same SDK version.
					if (Build.VERSION.RELEASE.equals(lastFAASSystemVersion)) {
						if (LVMediaPlayer.getSdkVersion(globalContext).equals(
								lastFAASSdkVersion)) {
							// a successful FAAS request was made on the system
							// version with the same sdk version

							long requestDiff = System.currentTimeMillis()
									- lastRequest;

							// The limit is 86400 seconds: a value stored 25 hours earlier gives
							// 90000 seconds, so it is fetched again, while one stored 23 hours
							// earlier is kept.
							if ((requestDiff / 1000l) > (60 /* min to sec */
									* 60 /* h to min */* 24 /* days to h */)) {
								// time expired => check again

								requestCodecExceptionData = true;
							} else {
								// still recent => keep the stored value

								requestCodecExceptionData = false;
							}
						} else {
							// the sdk version differs => perform a new request

							requestCodecExceptionData = true;
						}
					} else {
						// the system version differs => perform a new request

						requestCodecExceptionData = true;
					}
				} else {
					// no last request data present => perform a new request

					requestCodecExceptionData = true;
				}
			} else {
				// no last request data present => perform a new request

				requestCodecExceptionData = true;
			}

			// Offline mode bypasses the connectivity check, since its lookup needs no network.
			if (requestCodecExceptionData
					&& (isNetworkConnected(globalContext) || (null != offlineMode))) {
				// send a benchmark request

				String revisedSdkVersion = LVMediaPlayer.getSdkVersion(context)
						.replace(".", "_");

				Semaphore completion = new Semaphore(0);
				ReportThread reportThread = new ReportThread(context,
						revisedSdkVersion, 1, completion);

				reportThread.start();

				try {
					// The result of tryAcquire is not checked; after a timeout the thread keeps
					// running, and the read below gets whatever is stored by then, which may be
					// the old value or -1.
					completion.tryAcquire((long)5000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException interrupted) {
				
				} 
				
				
				// the request is finished or canceld => interpret result
				
				globalContext
						.getSharedPreferences("quickplayerBenchmarkPrefs",
								Context.MODE_PRIVATE);

				// This re-reads the preferences so that a value written by the thread is seen.
				result = globalContext.getSharedPreferences(
						"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE)
						.getInt("lastCodecExceptionType", -1);
			} else {
				// no request was send => take the old stored value

				globalContext
						.getSharedPreferences("quickplayerBenchmarkPrefs",
								Context.MODE_PRIVATE);

				// With no stored key the result stays -1.
				if (sharedPreferences.contains("lastCodecExceptionType")) {
					result = sharedPreferences.getInt("lastCodecExceptionType", -1);
				}
			}
		}
		
		return result;
	}

	/**
	 * A report is due when the stored OS release or SDK version differs from the current one,
	 * compared ignoring case.
	 */
	public static boolean isFragmentationReportRequired(Context context,
			String sdkVersion) {
		SharedPreferences settings = context.getSharedPreferences(
	    		"quickplayerActivationPrefs",
				Context.MODE_PRIVATE);

		boolean isOSUpgraded = !(settings.getString("lastFrag_OSSignature", "")
				.equalsIgnoreCase(Build.VERSION.RELEASE));
		boolean isSDKChanged = !(settings.getString("lastFrag_SdkVersion", "")
				.equalsIgnoreCase(sdkVersion));

		if ((isOSUpgraded || isSDKChanged)) {
			return true;
		} else {
			return false;
		}
	}

	public static void sendExperienceReport(Context context,
			String sdkVersion, int fail, int success) {
		// The report is sent in the background with no completion signal.
		ReportThread reportThread = new ReportThread(context, sdkVersion, fail,
				success);

		reportThread.start();
	}

	public static void sendFragmentationReport(Context context, String sdkVersion) {
		
		// Mode 0 with no semaphore, so the caller does not wait.
		ReportThread reportThread = new ReportThread(context, sdkVersion, 0,
				null);
		reportThread.start();
	}
	
	/**
	 * This applies to the next mode-1 lookup only, because ReportThread clears it after use.
	 */
	public static void setOfflineMode(String fileName) {
		offlineMode = fileName;
	}
	
	/**
	 * Builds a GET path from the SDK version, API level, model, brand, codec name, color format,
	 * architecture, native default codec mode and platform. Spaces are replaced by underscores in
	 * the model, brand and platform, but only the model is URL-encoded. It returns the parsed
	 * exception type, or -1 for a null or non-2xx response.
	 */
	private static int fetchCodecException(LVSystemInfo info, String sdkVersion, boolean useHTTPS) {
		
		String device_model = info.deviceModel.replace(" ", "_");
		String device_brand = info.deviceBrand.replace(" ", "_");
		String device_platform = info.devicePlatform.replace(" ", "_");
		try {
			device_model = URLEncoder.encode(device_model, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
		}
		
		String version = "v1.2/";
		
		String segment = sdkVersion + "/" +
				Build.VERSION.SDK_INT + "/" + device_model + "/" + device_brand + "/" + info.codecName + "/" +
			    info.codecColorFormat + "/" + info.osArch + "/" + _getDefaultCodecMode(Build.VERSION.SDK_INT) + "/" + device_platform;
		
		// useHTTPS chooses between the two hosts; the only call shown passes true.
		String urlRequest = useHTTPS ? urlSecureFAASHost + "/" + version + segment
				: urlFAASHost + "/" + version + segment;
		
		// The request hash has no payload; parseCodecException checks the response against the
		// same version plus segment string.
		String payloadHash = computePayloadHash(version, segment, null);
		HashMap<String, String> requestHeader = new HashMap<String, String>(0);
		requestHeader.put("Payload-Hash", payloadHash);
		
		// perform the web request
		LVUtils.HttpResult data = LVUtils.sendHTTPRequest(urlRequest, "GET", null, requestHeader);

		if (data != null && data.statusCode >= 200 && data.statusCode < 300) {
			return parseCodecException(version + segment, data);
		}

		return -1;
	}
	
	/**
	 * The body is accepted only if the SHA-256 of request, body, their combined length and the
	 * salt, in hex, matches the first Payload-Hash header value, compared ignoring case. A missing
	 * header leaves payloadHash null, so the match fails and -1 is returned. -1 is also returned
	 * when the body is missing or the JSON has no integer codecException.
	 */
	private static final int parseCodecException(String request, LVUtils.HttpResult data) {
		int result = -1;
		
		// success routine
		
		String payloadHash = null, unhashedPayloadHash = null;
		
		if (data.headers.containsKey("Payload-Hash")) {
			List<String> values = (List<String>) data.headers.get("Payload-Hash");
			payloadHash = values.get(0);
		}
		
		if (data.body != null) {
			String responseData = new String(data.body);
			
			unhashedPayloadHash = request + responseData + (request.length() + responseData.length()) + ("PAYLOAD_HASH_SALT");
			byte[] sha = LVUtils.getSHA256Hash(unhashedPayloadHash);
			String receivedPayloadHash = LVUtils.bytesToHex(sha);
			
			boolean validPayload = receivedPayloadHash.equalsIgnoreCase(payloadHash);
			if (validPayload == true) {
				JSONObject obj;
				try {
					obj = JSONObjectInstrumentation.init(responseData);
					result = obj.getInt("codecException");		
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		}

		return result;
	}

}
