/*
 * Reads CPU facts from sysfs and /proc/cpuinfo, runs two short timing loops, and reports the
 * architecture. Every read goes through a try block that turns failure into a sentinel value.
 * Frequencies and the core count come from files under CPU_DIR. The multithreading check combines
 * the sysfs core count with the runtime's processor count. Several methods are fixed answers that
 * return 0 or null.
 */
package com.drataza;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Measures the CPU, memory and platform for the device score and the device report. Every method
 * answers (with -1, 0, false or null when a value can't be read) and none throws.
 */
public final class LVPlatformAnalyzer {
	private static final String CPU_DIR = "/sys/devices/system/cpu/";

	private LVPlatformAnalyzer() {
	}

	/** Maximum frequency of the first core in kHz, -1 when unknown. */
	public static int getCpuMaxFrequency() {
		return readInt(CPU_DIR + "cpu0/cpufreq/cpuinfo_max_freq");
	}

	/** Current frequency of the first core in kHz (the maximum when the current one can't be read), -1 when unknown. */
	public static int getCpuFrequency() {
		// A value of 0 or -1 (unreadable or unparsable) falls back to cpuinfo_max_freq, which may
		// itself be -1.
		int frequency = readInt(CPU_DIR + "cpu0/cpufreq/scaling_cur_freq");
		return frequency > 0 ? frequency : getCpuMaxFrequency();
	}

	/** Number of cores listed by the kernel, -1 when unknown. */
	public static int getCpuCoreCount() {
		try {
			// listFiles returns null when the directory is missing or unreadable. That case and an
			// empty match both give -1, never 0.
			File[] cores = new File(CPU_DIR).listFiles(new CpuFileFilter());
			return cores == null || cores.length == 0 ? -1 : cores.length;
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean isNeonCpu() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Only "Features" lines are checked. The leading space in " neon" and " asimd"
				// stops a match inside a longer word but still matches the first flag after
				// "Features\t: ". Any read failure falls through to false.
				if (line.startsWith("Features") && (line.contains(" neon") || line.contains(" asimd"))) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean supportsMultithreadDecoding() {
		// The runtime processor count covers the case where sysfs gave -1 or listed a single core.
		return getCpuCoreCount() > 1 || Runtime.getRuntime().availableProcessors() > 1;
	}

	/** Texture upload needs a GL context, which none of the callers holds: 0 means not measured. */
	public static int doGPUBenchmark() {
		return 0;
	}

	/** Memory copy speed in MB/s over a 4 MB buffer. */
	public static int doCopyBenchmark() {
		// 4 << 20 is 4 MiB, which matches the factor 4 in the result formula.
		byte[] source = new byte[4 << 20];
		byte[] target = new byte[source.length];
		int rounds = 16;
		long start = System.nanoTime();
		for (int i = 0; i < rounds; i++) {
			source[i] = (byte) i;
			System.arraycopy(source, 0, target, 0, source.length);
		}
		long elapsed = Math.max(1L, System.nanoTime() - start);
		// Megabytes moved times 1e9 divided by elapsed nanoseconds. For example, 16 rounds of 4 MB
		// (64 MB) in 20,000,000 ns gives 64 * 1e9 / 2e7 = 3200 MB/s. Elapsed time is at least 1
		// ns, so there is no division by zero.
		return (int) ((long) rounds * 4 * 1000000000L / elapsed);
	}

	/** Integer work per millisecond on one thread. */
	public static int doCPUBenchmark() {
		int iterations = 5000000;
		int value = 1;
		long start = System.nanoTime();
		for (int i = 0; i < iterations; i++) {
			value = value * 31 + (i ^ (value >>> 7));
		}
		// For example, 5,000,000 iterations in 10 ms (1e7 ns) gives 5e6 * 1e6 / 1e7 = 500,000
		// iterations per millisecond.
		long elapsed = Math.max(1L, System.nanoTime() - start);
		// value feeds the result so the loop can't be dropped; its effect is at most 1.
		return (int) (iterations * 1000000L / elapsed) + (value & 1);
	}

	public static String getLibraryArch() {
		return System.getProperty("os.arch");
	}

	/** Used only when the platform lists no AVC decoder: there is then no codec name. */
	public static String getCodecName(Context context) {
		return null;
	}

	/** Used only when the platform lists no AVC decoder: there is then no colour format. */
	public static int getCodecColorFormat(Context context) {
		return 0;
	}

	private static int readInt(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line = reader.readLine();
			// An empty file gives -1. Non-numeric text throws NumberFormatException, which the
			// catch also turns into -1.
			return line == null ? -1 : Integer.parseInt(line.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
