/*
 * Accepts a file only when its whole name is "cpu" followed by one or more digits, so entries such
 * as "cpufreq", "cpuidle" or "cpu" alone are rejected while "cpu0" and "cpu12" pass.
 */
package com.drataza;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries of /sys/devices/system/cpu: "cpu" followed by digits only.
 */
final class CpuFileFilter implements FileFilter {
	private static final Pattern CPU_ENTRY = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File file) {
		return CPU_ENTRY.matcher(file.getName()).matches();
	}
}
