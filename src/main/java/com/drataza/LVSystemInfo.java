/*
 * Plain holder for device, codec and benchmark facts, filled in by LVSystemInfoRetriever and
 * printed by toString as one name=value line per field. Numbers start at 0 and strings at null,
 * except codecTypeException, which starts at -1 to mark it as not yet determined.
 */
package com.drataza;

public class LVSystemInfo {
	public int codecColorFormat;
	public int androidVersion;
	public int screenWidth;
	public int screenHeight;
	public int cpuCount;
	public int cpuMaxFrequency;
	public int cpuScore;
	public int gpuTextureUpScore;
	public int cpuBenchmarkScore;
	public int copyBenchmarkScore;
	public int codecTypeException;
	/**
	 * Only set on API 19 and above; it stays false otherwise.
	 */
	public boolean codecAdaptivePlaybackSupported;
	public String codecName;
	public String deviceModel;
	public String deviceManufacturer;
	public String deviceProduct;
	public String deviceBrand;
	public String deviceName;
	public String deviceBoard;
	public String devicePlatform;
	public String osArch;
	public String libArch;

	
	// Constructor.
	public LVSystemInfo() {
		this.codecColorFormat = 0;
		this.androidVersion = 0;
		this.screenWidth = 0;
		this.screenHeight = 0;
		this.cpuCount = 0;
		this.cpuMaxFrequency = 0;
		this.cpuScore = 0;
		this.gpuTextureUpScore = 0;
		this.cpuBenchmarkScore = 0;
		this.copyBenchmarkScore = 0;
		// -1 is the value getSystemInfo checks to know that the codec type still has to be
		// fetched.
		this.codecTypeException = -1;
		this.codecAdaptivePlaybackSupported = false;
		this.codecName = null;
		this.deviceModel = null;
		this.deviceManufacturer = null;
		this.deviceProduct = null;
		this.deviceBrand = null;
		this.deviceName = null;
		this.deviceBoard = null;
		this.devicePlatform = null;
		this.osArch = null;
		this.libArch = null;
	}
	
	public String toString() {
		String codecTypeExceptionName = null;
		// Codes -1 to 6 get a label; any other code leaves the label null, which prints as null.
		switch(codecTypeException) {
			case -1:
				codecTypeExceptionName = "Unknown";
				break;
			case 0:
				codecTypeExceptionName = "Default";
				break;
			case 1:
				codecTypeExceptionName = "HW/MC_TU";
				break;
			case 2:
				codecTypeExceptionName = "HW/MC_NT";
				break;
			case 3:
				codecTypeExceptionName = "HW/SF_TU";
				break;
			case 4:
				codecTypeExceptionName = "HW/SF_NT";
				break;
			case 5:
				codecTypeExceptionName = "SW";
				break;
			case 6:
				codecTypeExceptionName = "AML";
				break;
			default:
				break;
		}
		
		// The color format is printed in hex, so 21 becomes 0x15, and a negative value shows all
		// eight hex digits of its two's complement. Null strings print as null.
		return new String("codecColorFormat=0x"+Integer.toHexString(codecColorFormat)+
				"\n"+
				"codecName="+codecName+
				"\n"+
				"codecTypeException="+codecTypeExceptionName+
				"\n"+
				"codecAdaptivePlaybackSupported="+codecAdaptivePlaybackSupported+
				"\n"+
				"androidVersion="+androidVersion+
				"\n"+
				"screenWidth="+screenWidth+
				"\n"+
				"screenHeight="+screenHeight+
				"\n"+
				"cpuCount="+cpuCount+
				"\n"+
				"cpuMaxFrequency="+cpuMaxFrequency+
				"\n"+
				"cpuScore="+cpuScore+
				"\n"+
				"gpuTextureUpScore="+gpuTextureUpScore+
				"\n"+
				"cpuBenchmarkScore="+cpuBenchmarkScore+
				"\n"+
				"copyBenchmarkScore="+copyBenchmarkScore+
				"\n"+
				"deviceModel="+deviceModel+
				"\n"+
				"deviceManufacturer="+deviceManufacturer+
				"\n"+
				"deviceProduct="+deviceProduct+
				"\n"+
				"deviceBrand="+deviceBrand+
				"\n"+
				"deviceName="+deviceName+
				"\n"+
				"deviceBoard="+deviceBoard+
				"\n"+
				"devicePlatform="+devicePlatform+
				"\n"+
				"osArch="+osArch+
				"\n"+
				"libArch="+libArch
				);
	}
}
