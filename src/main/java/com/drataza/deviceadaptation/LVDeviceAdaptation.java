package com.drataza.deviceadaptation;

import android.content.Context;
import android.os.Build;

import com.drataza.LVPlatformAnalyzer;

import java.util.Map;

/**
 * Picks a maximum video bitrate for the running device, from a configuration file and a score
 * built from the CPU and the Android level.
 */
public class LVDeviceAdaptation {

   protected LVDeviceAdaptation() {
   }

   /****************************************************************************
    * begin section: public API
    ***************************************************************************/

   /**
    * Gets the recommended maximum video bitrate for this device. The app might
    * use a different default value if this function returns -1, or another
    * error value.
    * 
    * The deviceAdaptationDb.xml configuration file is read from the assets
    * directory of the app. To read it from another location, see
    * {@link #getRecommendedMaxBitrate(String, boolean)}.
    * 
    * @param context
    *           the current Android context, to access the application assets.
    * @param hw
    *           whether to look up the hardware codec limits instead of the
    *           software codec ones.
    * @return the recommended maximum bitrate for this device, or a negative
    *         value on error, such as -1 when the configuration file could not
    *         be read or parsed successfully.
    */
   public static final int getRecommendedMaxBitrate(Context context, boolean hw) {
      DeviceAdaptationDb eudDb = new DeviceAdaptationDb();

      DeviceAdaptationDb.BitrateConfig bc = eudDb.loadFromAssets(context);
      if (bc == null) {
         return -1;
      }

      // Both overloads share the same resolution; a result of zero or less, including the -2 for a
      // negative score, falls back to the file's fallback bitrate, which is itself -1 when absent.
      int bitrate = resolveBitrate(computeDeviceScore(), bc, hw);

      if (bitrate <= 0) {
         bitrate = bc.getFallbackBitrate();
      }

      return bitrate;
   }

   /**
    * Gets the recommended maximum video bitrate for this device, reading the
    * configuration from the given file instead of the application assets. The
    * app might use a different default value if this function returns -1, or
    * another error value.
    * 
    * @param assetsFilename
    *           the path to the configuration file.
    * @param hw
    *           whether to look up the hardware codec limits instead of the
    *           software codec ones.
    * @return the recommended maximum bitrate for this device, or a negative
    *         value on error, such as -1 when the configuration file could not
    *         be read or parsed successfully.
    */
   public static final int getRecommendedMaxBitrate(String assetsFilename, boolean hw) {
      DeviceAdaptationDb eudDb = new DeviceAdaptationDb();

      DeviceAdaptationDb.BitrateConfig bc = eudDb.loadFromFile(assetsFilename);
      if (bc == null) {
         return -1;
      }

      int bitrate = resolveBitrate(computeDeviceScore(), bc, hw);

      if (bitrate <= 0) {
         bitrate = bc.getFallbackBitrate();
      }

      return bitrate;
   }

   /*****************************************************************************
    * end section: public API
    ****************************************************************************/

   /***************************************************************************
    * begin section: device evaluation data
    **************************************************************************/

   private final static double[] bitrateTable = new double[] { 18, 26, 29, 34, 40 };

   private final static double[] scoreThresholds = new double[] { 11, 14, 22, 26, 32, 48, 60 };

   /*
    * Multiplier for the scores based on the number of cores.
    */
   private final static double[] scoreMultipliers = new double[] { 1.0, 1.0, 1.5, 1.8, 2.0, 2.3, 2.6, 2.8, 3.0 };

   /****************************************************************************
    * end section: device evaluation data
    ***************************************************************************/

   /*****************************************************************************
    * begin section: internal helper functions
    ****************************************************************************/

   /**
    * Resolves the bitrate limit from the per-device tables, then from the
    * default hardware limit (if <code>hw</code> is set), and finally from the
    * score-based limits.
    * 
    * @param deviceScore
    *           computed score rating for the device
    * @param bc
    *           result of the parsing of the configuration file.
    * @param hw
    *           whether to look up the hardware codec limits instead of the
    *           software codec ones.
    * @return the bitrate limit for the current device, -1 if no maximum could
    *         be computed, or -2 if the device score is negative.
    */
   private static final int resolveBitrate(int deviceScore, DeviceAdaptationDb.BitrateConfig bc, boolean hw) {
      if (bc == null) {
         return -1;
      }

      /* Attempt to get per-device specific limit. */
      int bitrate = -1;
      if (true == hw) {
         // Lookup order: hw or sw per-device table, then the generic per-device table, then the hw
         // default, then the score table.
         bitrate = findDeviceValue(bc.getHwBitrateByDevice(), ";");
      } else {
         bitrate = findDeviceValue(bc.getSwBitrateByDevice(), ";");
      }

      if (bitrate <= 0) {
         bitrate = findDeviceValue(bc.getBitrateByDevice(), ";");
      }

      if (bitrate <= 0) {
         /* Attempt to get the default (hw-specific) limit, if available. */
         if (true == hw) {
            int hwBitrateDefault = bc.getHwBitrateDefault();
            if (hwBitrateDefault > 0) {
               bitrate = hwBitrateDefault;
            }
         }

         /* Finally, resolve limit based on computed device score. */
         if (bitrate <= 0) {
            boolean wrongMap = false;

            Map limitsByScore = bc.getLimitsByScore();
            // The score table must have keys 0..size-1 with no gaps, or the index lookup below
            // could return null.
            for (int i = 0; i < limitsByScore.size(); i++) {
               if (!limitsByScore.containsKey(i)) {
                  wrongMap = true;
               }
            }

            if (wrongMap) {
               bitrate = -1;
            } else if (deviceScore < 0) {
               bitrate = -2;
            } else {
               Map lbs = bc.getLimitsByScore();
               if (deviceScore >= lbs.size()) {
                  // Scores beyond the table are clamped to its last entry.
                  bitrate = ((Integer) lbs.get(lbs.size() - 1)).intValue();
               } else {
                  bitrate = ((Integer) lbs.get(deviceScore)).intValue();
               }
            }
         }
      }

      return bitrate;
   }

   /**
    * Looks up the value for this device by device name, then by model name,
    * each with or without the SDK level appended after the separator.
    */
   private static int findDeviceValue(Map table, String separator) {
      int bitrate = -1;

      if (table.containsKey(Build.DEVICE)) {
         bitrate = ((Integer) table.get(Build.DEVICE)).intValue();
      }

      else if (table.containsKey(Build.DEVICE + separator + Build.VERSION.SDK_INT)) {
         bitrate = ((Integer) table.get(Build.DEVICE + separator + Build.VERSION.SDK_INT)).intValue();
      }
 
      else if (table.containsKey(Build.MODEL)) {
         bitrate = ((Integer) table.get(Build.MODEL)).intValue();
      }

      else if (table.containsKey(Build.MODEL + separator + Build.VERSION.SDK_INT)) {
         bitrate = ((Integer) table.get(Build.MODEL + separator + Build.VERSION.SDK_INT)).intValue();
      }

      return bitrate;
   }

   public static int computeDeviceScore() {
      int cpuFreq = LVPlatformAnalyzer.getCpuFrequency();
      if (-1 == cpuFreq) {
         // Frequency is in kHz; an unknown value is taken as 800000, which is 800 MHz.
         cpuFreq = 800000;
      }

      int coreCount = LVPlatformAnalyzer.getCpuCoreCount();
      if (-1 == coreCount) {
         coreCount = 1;
      }

      boolean neon = LVPlatformAnalyzer.isNeonCpu();
      /* scale the frequency down by 100000 */
      double mhzCpuFreq = (double) cpuFreq / (double) 1000 / (double) 100;

      double cpuS = 0.0;

      // Multipliers are indexed by core count 0..8; more than 8 cores use the 8-core value.
      if (coreCount <= 8) {
         cpuS = scoreMultipliers[coreCount] * mhzCpuFreq;
      } else {
         cpuS = scoreMultipliers[8] * mhzCpuFreq;
      }

      /*
       * Bonus for the NEON score, if available.
       */
      if (neon) {
         cpuS *= 1.2;
      }

      double androidS = 0.0;
      switch (Build.VERSION.SDK_INT) {
         case 8:
            androidS = 1;
            break;
         case 9:
         case 10:
            androidS = 2;
            break;
         case 11:
         case 12:
            androidS = 2.1;
            break;
         case 13:
            androidS = 2.5;
            break;
         default:
            // SDK levels below 8 score 0, and 14 and above score 3.
            if (Build.VERSION.SDK_INT >= 14) {
               androidS = 3;
            } else {
               androidS = 0;
            }
      } /* End switch (Build.VERSION.SDK_INT). */

      /*
       * Add up the scores for the major criteria, each with different weights.
       */
      double score = androidS + 1.0 * cpuS;

      int i;
      // Returns the number of thresholds the score exceeds, 0..7. E.g. 4 cores at 1.5 GHz: 2.0*15
      // = 30, plus 3 gives 33, which is above 32 and below 48, so the score is 5.
      for (i = scoreThresholds.length - 1; i >= 0; --i) {
         if (score > scoreThresholds[i]) {
            ++i;
            break;
         }
      }

      if (i < 0) {
         i = -1;
      }

      return ((i < 0) ? 0 : i);
   }

   /****************************************************************************
    * end section: internal helper functions
    ***************************************************************************/
} /******************************************************************************
 * End of class LVDeviceAdaptation
 *****************************************************************************/
