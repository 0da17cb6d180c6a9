package com.drataza.deviceadaptation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class DeviceAdaptationDb {

   /****************************************************************************
    * begin section: public API
    ***************************************************************************/
   public final class BitrateConfig {

      private Map limitsByScore, bitrateByDevice, swBitrateByDevice, hwBitrateByDevice;
      private int hwBitrateDefault, fallbackBitrate;


      /**
       * Default constructor. Initializes the various tables and default values.
       */
      public BitrateConfig() {
         limitsByScore = null;
         bitrateByDevice = null;
         swBitrateByDevice = null;
         hwBitrateByDevice = null;

         hwBitrateDefault = -1;
         fallbackBitrate = -1;
         
         limitsByScore = new HashMap();
         bitrateByDevice = new HashMap();
         swBitrateByDevice = new HashMap();
         hwBitrateByDevice = new HashMap();
      }

      public Map getLimitsByScore() {
         return limitsByScore;
      }

      public void setHwBitrateDefault(int bitrate) {
         hwBitrateDefault = bitrate;
      }

      public void putLimitByScore(int score, int bitrate) {
         limitsByScore.put(score, bitrate);
      }

      public boolean putBitrateByDevice(String deviceName, String androidVersion, int bitrate) {
         // A key is "device;version" when both are given, otherwise the device name alone; a null
         // device is rejected.
         String separator = (null != androidVersion & null != deviceName ? ";" : null);
         String key = null;
         if (null != separator) {
            key = new String(deviceName + separator + androidVersion);
         } else if (null != deviceName) {
            key = new String(deviceName);
         } else
            return false;

         // The first entry for a key wins; later duplicates return false and are ignored.
         if (bitrateByDevice.containsKey(key)) {
            return false;
         }

         bitrateByDevice.put(key, bitrate);
         return true;
      }

      public Map getBitrateByDevice() {
         return bitrateByDevice;
      }

      public void setFallbackBitrate(int bitrate) {
         fallbackBitrate = bitrate;
      }

      public boolean putSwBitrateByDevice(String deviceName, String androidVersion, int bitrate) {
         String separator = (null != androidVersion & null != deviceName ? ";" : null);
         String key = null;
         if (null != separator) {
            key = new String(deviceName + separator + androidVersion);
         } else if (null != deviceName) {
            key = new String(deviceName);
         } else
            return false;

         if (swBitrateByDevice.containsKey(key)) {
            return false;
         }

         swBitrateByDevice.put(key, bitrate);
         return true;
      }

      public Map getSwBitrateByDevice() {
         return swBitrateByDevice;
      }

      public boolean putHwBitrateByDevice(String deviceName, String androidVersion, int bitrate) {
         String separator = (null != androidVersion & null != deviceName ? ";" : null);
         String key = null;
         if (null != separator) {
            key = new String(deviceName + separator + androidVersion);
         } else if (null != deviceName) {
            key = new String(deviceName);
         } else
            return false;

         if (hwBitrateByDevice.containsKey(key)) {
            return false;
         }

         hwBitrateByDevice.put(key, bitrate);
         return true;
      }

      public Map getHwBitrateByDevice() {
         return hwBitrateByDevice;
      }

      public int getHwBitrateDefault() {
         return hwBitrateDefault;
      }

      public int getFallbackBitrate() {
         return fallbackBitrate;
      }
   }

   /**
    * Parses the deviceAdaptationDb.xml configuration file from the assets, and
    * returns a configuration map according to its contents.
    * 
    * @param context
    *           Android context to access user assets
    * @return the configuration file mapped out in characteristics tables, or
    *         <code>null</code> if parsing failed.
    */
   public final BitrateConfig loadFromAssets(Context context) {
      BitrateConfig bc = null;

      try {
         // The stream is not closed here. Any read or parse failure gives null.
         InputStream dbStream = context.getAssets().open("deviceAdaptationDb.xml");
         InputSource is = new InputSource(dbStream);

         bc = parseXml(is);

      } catch (IOException e) {
      }

      return bc;
   }

   /**
    * Parses the given configuration file, and returns a configuration map
    * according to its contents.
    * 
    * @param filename
    *           Path of the configuration file to access. The app requires read
    *           permission on this file.
    * @return the configuration file mapped out in characteristics tables, or
    *         <code>null</code> if parsing failed. If the file does not exist,
    *         the function will return <code>null</code> and not create a
    *         default file.
    */
   public final BitrateConfig loadFromFile(String filename) {
      BitrateConfig bc = null;

      try {
         File f = new File(filename);

         // An unreadable or missing file yields null without an exception.
         if (f.canRead()) {
            FileInputStream fis = new FileInputStream(f);
            InputSource is = new InputSource(fis);

            bc = parseXml(is);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return bc;
   }

   /*****************************************************************************
    * end section: public API
    ****************************************************************************/

   private BitrateConfig parseXml(InputSource is) {
      BitrateConfig result = null;

      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setNamespaceAware(true);
         SAXParser parser = factory.newSAXParser();
         XMLReader reader = parser.getXMLReader();
         try {
            // Disables external entity resolution where the parser supports it; parsers without
            // these features keep their defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (SAXException e) {
            // the parser does not support these features; keep its defaults
         }
         ConfigHandler ch = new ConfigHandler();
         reader.setContentHandler(ch);
         reader.parse(is);
         // Any parser exception leaves result null, as does a failure flagged by the handler.
         result = ch.getResult();
      } catch (ParserConfigurationException e) {
      } catch (SAXException e) {
      } catch (IOException e) {
      }

      return result;
   }

   /**
    * SAX handler that builds a BitrateConfig. State is shared between elements, so child values
    * are read when the enclosing element closes.
    */
   private final class ConfigHandler extends DefaultHandler {

      private StringBuffer text;

      BitrateConfig result;

      // bitrate for the current limit or android version block, depending on context
      int bitrate = 0,
      // same
      swBitrate = 0,
      // same
      hwBitrate = 0,
      // android score to apply to the limit
      score = 0;
      // true while inside a limits_per_score or limit_per_ids block; a
      // <hw_bitrate> element outside such a block sets the default hardware
      // bitrate.
      boolean inScoreLimits = false;

      // list of bitrates of the score-based limits
      private List bitratesPerScore = new ArrayList(),
      // list of scores for each of those limits
      scores = new ArrayList(),
      // list of ids to which a bitrate limit/android version list applies
      ids = new ArrayList(),
      // list of android versions to specifically target in the different id
      // blocks;
      levels = new ArrayList();

      // flag that indicates whether any part of parsing has failed and if the
      // result should be discarded.
      private boolean failed = false;

      public BitrateConfig getResult() {
         // A single bad number anywhere in the document discards the whole result.
         return failed ? null : result;
      }

      public void characters(char[] ch, int start, int length) {
         String tmp = new String(ch, start, length);
         // SAX may deliver an element's text in several chunks, so it is accumulated and reset at
         // every end tag.
         text.append(tmp);
      }

      public void endDocument() throws SAXException {
      }

      public void endElement(String taguri, String localName, String qName) throws SAXException {
         if (localName.equals("limit")) {
            /* if this limit element does not specify a score or if it specifies a negative bitrate, 
             * then it should not be recorded.
             */
            if (bitrate >= 0 && score >= 0) {
               scores.add(score);
               bitratesPerScore.add(bitrate);
            }
         } else if (localName.equals("limits_per_score")) {
            int limitsCount = bitratesPerScore.size();
            int scoresCount = scores.size();

            inScoreLimits = false;

            // Scores and bitrates are added in pairs above, so a count mismatch marks the document
            // as failed.
            if (limitsCount == scoresCount) {
               for (int i = 0; i < limitsCount; i++) {
                  result.putLimitByScore(((Integer) scores.get(i)).intValue(), ((Integer) bitratesPerScore.get(i)).intValue());
               }
            } else {
               failed = true;
            }
         } else if (localName.equals("limit_per_ids")) {
            String id;

            inScoreLimits = false;

            // Every id gets an entry for every listed level, or a plain id entry when no levels
            // are listed; values still at -1 were not given and are skipped.
            for (int i = 0; i < ids.size(); i++) {
               String level = null;

               id = (String) ids.get(i);

               if (levels.size() > 0) {
                  for (int j = 0; j < levels.size(); j++) {
                     level = (String) levels.get(j);

                     if (bitrate >= 0)
                        result.putBitrateByDevice(id, level, bitrate);
                     if (swBitrate >= 0)
                        result.putSwBitrateByDevice(id, level, swBitrate);
                     if (hwBitrate >= 0)
                        result.putHwBitrateByDevice(id, level, hwBitrate);
                  }

               } else {
                  if (bitrate >= 0)
                     result.putBitrateByDevice(id, null, bitrate);
                  if (swBitrate >= 0)
                     result.putSwBitrateByDevice(id, null, swBitrate);
                  if (hwBitrate >= 0)
                     result.putHwBitrateByDevice(id, null, hwBitrate);
               }
            }
         } else if (localName.equals("score")) {
            String tscore = (text.toString()).trim();
            try {
               score = Integer.parseInt(tscore);
            } catch (NumberFormatException nfe) {
               failed = true;
            }
         } else if (localName.equals("fallback_bitrate")) {
            String tbitrate = (text.toString()).trim();
            try {
               result.setFallbackBitrate(Integer.parseInt(tbitrate));
            } catch (NumberFormatException nfe) {
               failed = true;
            }
         } else if (localName.equals("bitrate")) {
            String tbitrate = (text.toString()).trim();
            try {
               bitrate = Integer.parseInt(tbitrate);
            } catch (NumberFormatException nfe) {
               failed = true;
            }
         } else if (localName.equals("sw_bitrate")) {
            String tbitrate = (text.toString()).trim();
            try {
               swBitrate = Integer.parseInt(tbitrate);
            } catch (NumberFormatException nfe) {
               failed = true;
            }
         } else if (localName.equals("hw_bitrate")) {
            String tbitrate = (text.toString()).trim();
            try {
               hwBitrate = Integer.parseInt(tbitrate);

               // Inside a limit block the value applies to that block; at top level it sets the
               // hardware default.
               if (!inScoreLimits)
                  result.setHwBitrateDefault(Integer.parseInt(tbitrate));
            } catch (NumberFormatException nfe) {
               failed = true;
            }
         } else if (localName.equals("id")) {
            String eid = (text.toString()).trim();
            ids.add(eid);
         } else if (localName.equals("level")) {
            String level = (text.toString()).trim();
            levels.add(level);
         }

         // Clearing after each end tag keeps text from a child element out of its parent's value.
         text = new StringBuffer();
      }

      public void startDocument() throws SAXException {
         failed = false;

         // initialize character buffer
         text = new StringBuffer();

         result = new BitrateConfig();
      }

      public void startElement(String taguri, String localName, String qName, Attributes attributes) throws SAXException {
         if (localName.equals("limit")) {
            // reset the values for this limit
            bitrate = -1;
            swBitrate = -1;
            hwBitrate = -1;
            score = -1;
         }

         else if (localName.equals("limits_per_score") || localName.equals("limit_per_ids")) {
            // Starting a block clears values and lists left over from the previous one.
            bitrate = -1;
            swBitrate = -1;
            hwBitrate = -1;
            score = -1;
            bitratesPerScore.clear();
            scores.clear();
            ids.clear();
            levels.clear();
            // Set for both block kinds, so a hw_bitrate inside either one does not set the
            // default.
            inScoreLimits = true;
         }

         else if (localName.equals("android_versions")) {
            // reset the container for this set of values
            levels.clear();
         }

         else if (localName.equals("apply_to_ids")) {
            // reset the container for this set of values
            ids.clear();
         }
      }

   }
}
