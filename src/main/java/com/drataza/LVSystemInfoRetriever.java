/*
 * Gathers device facts into an LVSystemInfo and keeps the first result built with a Context in a
 * static cache. populateSystemInfo runs its steps in a fixed order: codec detection, screen size,
 * Build fields, OS architecture, platform name from build.prop, then CPU frequency and count, the
 * GPU and memory-copy benchmarks, library architecture and the device score. getSystemInfo fills
 * the cache once and later completes the codec type and codec name if they are still missing.
 * executeLongBenchmarks adds the CPU benchmark to the cached object later, off the main thread.
 * The native queries are given the object that getSystemInfo returns.
 */
package com.drataza;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.drataza.deviceadaptation.LVDeviceAdaptation;
import com.drataza.lvmediaplayer.LVFragmentationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LVSystemInfoRetriever {
	/**
	 * Set only by getSystemInfo with a non-null Context; a null Context yields a fresh, uncached
	 * object on each call.
	 */
	private static LVSystemInfo cachedInfo = null;
	/**
	 * Set after the CPU benchmark has run once on the cached info.
	 */
	private static boolean longBenchmarksExecuted = false;
	
	private static int countCpuCores() {
	    int cores = 0;
	    
	    try {
	        File cpuInfo = new File("/sys/devices/system/cpu/");
	        // Counts the entries of the sysfs cpu directory that CpuFileFilter accepts; any
	        // failure leaves 0, which populateSystemInfo replaces with availableProcessors.
	        File[] cpuInfoDevices = cpuInfo.listFiles(new CpuFileFilter());
	        // CpuFileFilter keeps the cpuN entries. If listFiles returns null, the exception is caught
	        // and 0 is returned.
	        cores = cpuInfoDevices.length;
	    }
	    catch(Exception ex) {
	        ex.printStackTrace();
	    }
	    
	    return cores;
	}
	
	private static String readBuildProp(String propName) {
	    BufferedReader reader = null;
	    
	    try {
	        reader = new BufferedReader(new FileReader("/system/build.prop"));
	        
	        String line = reader.readLine();
	        while (line != null) {
	            // propName goes into the pattern unescaped, so its dots match any character, and
	            // find() is unanchored. The first matching line in file order wins, so
	            // ro.chipname=abc gives abc.
	            String regex = propName + "=(.*)";
	            
	            Pattern pattern = Pattern.compile(regex);
	            Matcher matcher = pattern.matcher(line.trim());
	            
	            if (matcher.find()) {
	                String name = matcher.group(1);
	                
	                // Closed and nulled here, so the close after the catch runs only when the loop
	                // ended without a match or threw.
	                reader.close();
	                reader = null;
	                
	                return name;
	            }
	            
	            line = reader.readLine();
	        }
	    }
	    catch(Exception ex) {
	        ex.printStackTrace();
	    }
	    
	    if(reader != null)
	        try {
	            reader.close();
	        }
	        catch(IOException ex2) {
	            ex2.printStackTrace();
	        }
	    
	    // Null means the file could not be read or no line matched.
	    return null;
	}
	
	private static void populateSystemInfo(Context context, LVSystemInfo systemInfo) {
		// The MediaCodecList scan does not use the Context; only the fallback at its end needs it.
		detectCodec(context, systemInfo);
		
        // Detect screen resolution:
        try {
        	DisplayMetrics metrics = new DisplayMetrics();
        	// With a null Context this throws, and the outer catch leaves both sizes at 0.
        	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        	
            if(Build.VERSION.SDK_INT >= 17) {
                // getRealMetrics includes the areas covered by system bars, unlike getMetrics.
                wm.getDefaultDisplay().getRealMetrics(metrics);
                
                systemInfo.screenWidth = metrics.widthPixels;
                systemInfo.screenHeight = metrics.heightPixels;
            }
            else {
            	try {
            		// Below API 17 the raw display size is read through reflection:
                	Method mGetWidth = Display.class.getMethod("getRawWidth");
                	Method mGetHeight = Display.class.getMethod("getRawHeight");
                	
                	systemInfo.screenWidth = (Integer) mGetWidth.invoke(wm.getDefaultDisplay()); 
                	systemInfo.screenHeight = (Integer) mGetHeight.invoke(wm.getDefaultDisplay());
                }
                catch(Exception e) {
                	// Fall back to the display metrics:
		            wm.getDefaultDisplay().getMetrics(metrics);
		            
		            // Width and height are taken crosswise here; the swap below makes that
		            // irrelevant.
		            systemInfo.screenWidth = metrics.heightPixels;
		            systemInfo.screenHeight = metrics.widthPixels;
                }
            }
            
            /* Swap systemInfo.screenWidth and systemInfo.screenHeight so that the width is the larger one */
            
            if(systemInfo.screenHeight > systemInfo.screenWidth) {
            	int tmp = systemInfo.screenHeight;
            	systemInfo.screenHeight = systemInfo.screenWidth;
            	systemInfo.screenWidth = tmp;
            }
        }
        catch(Exception e) {
        }
        
        systemInfo.androidVersion = android.os.Build.VERSION.SDK_INT;

        // Detect Android device model/manufacturer/product/brand:
        systemInfo.deviceModel = android.os.Build.MODEL;
        systemInfo.deviceManufacturer = android.os.Build.MANUFACTURER;
        systemInfo.deviceProduct = android.os.Build.PRODUCT;
        systemInfo.deviceBrand = android.os.Build.BRAND;
        systemInfo.deviceName = android.os.Build.DEVICE;
        systemInfo.deviceBoard = android.os.Build.BOARD;
        
        // Detect device OS architecture:
        detectOsArch(systemInfo);
        
        // Detect device platform:
        systemInfo.devicePlatform = readBuildProp("ro.mediatek.platform");
        // Values of one character or less count as missing, so the next property is tried; the
        // last property is only checked for null.
        if(systemInfo.devicePlatform == null || systemInfo.devicePlatform.length() <= 1) {
            systemInfo.devicePlatform = readBuildProp("ro.chipname");
        }
        if(systemInfo.devicePlatform == null || systemInfo.devicePlatform.length() <= 1) {
        	systemInfo.devicePlatform = readBuildProp("ro.board.platform");
        }
        if(systemInfo.devicePlatform == null) {
            systemInfo.devicePlatform = new String("unknown");
        }
        // The hardware name is always appended: platform abc with hardware xyz gives abc_xyz, or
        // unknown_xyz when no property was found.
        if(android.os.Build.HARDWARE != null)
            systemInfo.devicePlatform += ("_" + android.os.Build.HARDWARE);
        else 
        	systemInfo.devicePlatform += "_unknown";
        
    	// One try covers all these steps, so a throw in any of them leaves the later fields at
    	// their defaults; the score below runs regardless.
    	try {
    		// Detect CPU max frequency:
            systemInfo.cpuMaxFrequency = LVPlatformAnalyzer.getCpuMaxFrequency();
            
            // Detect CPU count:
            // countCpuCores could return 0
            systemInfo.cpuCount = countCpuCores();
            // Runtime.getRuntime().availableProcessors() is the fallback for countCpuCores
            if(systemInfo.cpuCount == 0)
            	systemInfo.cpuCount = Runtime.getRuntime().availableProcessors();
            
            // Do GPU benchmark:
            systemInfo.gpuTextureUpScore = LVPlatformAnalyzer.doGPUBenchmark();
            
            // Run Memcopy benchmark:
            systemInfo.copyBenchmarkScore = LVPlatformAnalyzer.doCopyBenchmark();
            
            // Determine library architecture:
            systemInfo.libArch = LVPlatformAnalyzer.getLibraryArch();
    	}
    	catch(Exception e) {
    	}
        
        // Obtain CPU score:
        systemInfo.cpuScore = LVDeviceAdaptation.computeDeviceScore();
	}
	
	private static void detectOsArch(LVSystemInfo systemInfo) {
		// Reset first, so a stale value never skips the Build fallback below.
		systemInfo.osArch = null;
		BufferedReader buildPropReader = null;
		
        try {
        	// Detect OS architecture from build.prop:
        	
        	Pattern pattern = Pattern.compile("ro.product.cpu.abi=(.*)");
        	buildPropReader = new BufferedReader(new FileReader("/system/build.prop"));
        	
        	String line = buildPropReader.readLine();
        	
        	while(line != null) {
        		Matcher matcher = pattern.matcher(line.trim());
        		
        		if(matcher.find()) {
        			systemInfo.osArch = matcher.group(1);
        			break;
        		}
        		
        		line = buildPropReader.readLine();
        	}
            
            buildPropReader.close();
            buildPropReader = null;
        }
        catch(Exception ex1) {
            ex1.printStackTrace();
            
            // On failure the reader is closed here; osArch may already hold a value found before
            // the error.
            if(buildPropReader != null)
				try {
					buildPropReader.close();
				}
				catch(IOException ex2) {
				}
        }
        
        if(systemInfo.osArch == null) {
            // Used only when build.prop gave nothing. The flag is true when CPU_ABI lacks arm, or
            // when CPU_ABI2 is not unknown and lacks arm. For example, armeabi-v7a with armeabi
            // keeps CPU_ABI, while x86 with unknown gives x86.
            boolean isAmdDevice = (!android.os.Build.CPU_ABI.contains("arm"));
            isAmdDevice = ((!(android.os.Build.CPU_ABI2.equalsIgnoreCase("unknown"))) && (!(android.os.Build.CPU_ABI2.contains("arm")))? true: isAmdDevice);
            
            if(isAmdDevice == true) {
            	systemInfo.osArch = new String("x86");
            }
            else {
            	systemInfo.osArch = android.os.Build.CPU_ABI;
            }
        }
	}
	
	public static boolean areLongBenchmarksAlreadyExecuted() {
		return longBenchmarksExecuted;
	}
	
	private static void detectCodec(Context context, LVSystemInfo systemInfo) {
		
        int index = 0; 
        
        try {
        	systemInfo.codecColorFormat = 0;
        	
        	// MediaCodecList.getCodecInfoAt needs API 16; older builds go straight to the
        	// fallback.
        	if(android.os.Build.VERSION.SDK_INT >= 16) {
        		// Determine codec color format and name
        		
        		for(int i = 0; i < MediaCodecList.getCodecCount(); i++) {
        			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
        			
        			if(info.isEncoder())
        				continue;
        			
        			String[] supportedTypes = info.getSupportedTypes();
        			
        			for(int j = 0; j < supportedTypes.length; j++) {
        				if(supportedTypes[j].equalsIgnoreCase("video/avc")) {
	        				try {
		        				MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType("video/avc");
		        				
		        				// This is the default when the loop finds nothing. An empty list
		        				// throws here, and the catch leaves the 0 set above.
		        				systemInfo.codecColorFormat = capabilities.colorFormats[0];
		        				
		        				// Picks the first format not in the skip set. A skipped format is
		        				// still stored, so if all are skipped the last one remains:
		        				// [skipped, 21] gives 21, and [skipped] gives that skipped value.
		        				for (index = 0; index < capabilities.colorFormats.length;
		        						index++) {
		        					// Skip these formats (the last two only from API 19):
		        					if (2135033992 == capabilities.colorFormats[index]
		        							|| (2141391875 == capabilities.colorFormats[index] && 19 <= android.os.Build.VERSION.SDK_INT)
		        							|| (2141391876 == capabilities.colorFormats[index] && 19 <= android.os.Build.VERSION.SDK_INT)) {
		        						systemInfo.codecColorFormat = capabilities.colorFormats[index];
		        						continue;
		        					}
		        					systemInfo.codecColorFormat = capabilities.colorFormats[index]; // Use the first format not skipped
		        					break;
		        				}
	        				}
	        				catch(Exception ex) {}
	        				
	        				// Save codec name:
	        				systemInfo.codecName = info.getName();
	        				
	        				// Determine if codec supports adaptive playback:
	        				if(19 <= android.os.Build.VERSION.SDK_INT) {
	        					systemInfo.codecAdaptivePlaybackSupported = info.getCapabilitiesForType(supportedTypes[j]).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
		        				// Adaptive playback is disabled for these Nvidia decoders on these devices below API 24:
		        				if (systemInfo.codecName != null && Build.VERSION.SDK_INT < 24) {
                                    if ("OMX.Nvidia.h264.decode".equals(systemInfo.codecName) ||
                                            "OMX.Nvidia.h264.decode.secure".equals(systemInfo.codecName)) {
                                        if("flounder".equals(Build.DEVICE) || "flounder_lte".equals(Build.DEVICE)
                                                || "grouper".equals(Build.DEVICE) || "tilapia".equals(Build.DEVICE)) {
                                            systemInfo.codecAdaptivePlaybackSupported = false;
                                        }
                                    }
                                }
		        				// Returns after the first AVC decoder, so later decoders are never
		        				// looked at and the fallback below is skipped.
		        				return;
	        				}
	        				
	        				// Below API 19, adaptive playback is always reported as unsupported.
	        				systemInfo.codecAdaptivePlaybackSupported = false;
        					return;
        				}
        			}
        		}
        	}
        	
        	// Reached below API 16, or when no decoder lists video/avc, and only with a Context.
        	if(systemInfo.codecName == null && context != null) {
	        	// Fall back to the platform analyzer:
	        	
	        	systemInfo.codecName = LVPlatformAnalyzer.getCodecName(context);
	        	systemInfo.codecColorFormat = LVPlatformAnalyzer.getCodecColorFormat(context);
	        }
        }
        catch(Exception e) {
        }
	}
	
	public static synchronized boolean executeLongBenchmarks(boolean forceExecution) {
		// Without a cache there is nothing to store the score in, yet this still returns true.
		if(cachedInfo == null)
			return true;
		
		if(false == forceExecution && true == longBenchmarksExecuted)
			return true;
		
		/* Check if we in UI thread - in this case we must not execute long benchmarks: */
		{
			Looper myLooper = null;
			
			myLooper = Looper.myLooper();
			
			// false tells the caller that nothing ran because this is the main thread, so it can
			// retry from a worker thread. The method is synchronized, so two callers never run the
			// benchmark at once.
			if(myLooper == Looper.getMainLooper())
				return false;
		}
		
        // CPU benchmark:
		cachedInfo.cpuBenchmarkScore = LVPlatformAnalyzer.doCPUBenchmark();
		
		longBenchmarksExecuted = true;
		
		return true;
	}
	
	public static LVSystemInfo getSystemInfo(Context context) {
		// A cached object is completed rather than rebuilt: the codec type and codec name are
		// fetched only while they are still -1 or null and a Context is given.
		if(cachedInfo != null) {
			
			if(context != null) {
				if(-1 == cachedInfo.codecTypeException) {
					cachedInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
				}
				
				if(cachedInfo.codecName == null) {
					detectCodec(context, cachedInfo);
				}
			}
			
			return cachedInfo;
		}
		
		if(context == null) {
			// Without a Context nothing is cached: the screen size and the codec fallback stay
			// empty, and codecTypeException stays -1.
			LVSystemInfo info = new LVSystemInfo();
			
			populateSystemInfo(null, info);
			
			return info;
		}
		
		cachedInfo = new LVSystemInfo();
		populateSystemInfo(context, cachedInfo);
		
		cachedInfo.codecTypeException = LVFragmentationManager.getCodecTypeException(context, false);
		
		return cachedInfo;
	}
	
	private native static boolean nativeSI_IsAmlogicDecoderEnabled(Object systemInfo);
	
	public static boolean isAmlogicDecoderEnabled(Context context) {
		// With a null Context this may be an uncached object built just for this call.
		Object systemInfo = getSystemInfo(context);
		
		return nativeSI_IsAmlogicDecoderEnabled(systemInfo);
	}
	private native static int nativeSI_GetCodecsType(Object systemInfo);
	
	public static int getCodecsType(Context context) {
		Object systemInfo = getSystemInfo(context);
		
		return nativeSI_GetCodecsType(systemInfo);
	}
}
