/*
 * Chooses a decoder type number for the running device. queryDecoderType clears old working files
 * and rebuilds a 4-byte key. It then gets the database, either a downloaded or local file
 * decrypted with a chained XOR or plain CSV files fetched one by one, and extracts the three
 * tables into the app files directory. Finally it tries a fixed chain of lookups and keeps the
 * first result other than -1. The static fields carry table paths and the running key into the
 * helpers, so they only work after queryDecoderType sets them and calls must not overlap.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;

import com.drataza.LVSystemInfo;
import com.drataza.LVUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class CodecExceptionDb {

    /**
     * Table paths set by queryDecoderType before any lookup runs; the helpers open them unchecked,
     * so they are null before the first call.
     */
    private static File brandColorCsv = null;
    private static File modelNameCsv = null;
    private static File devicesVscCsv = null;
    /**
     * Running decryption key, rebuilt at the start of each queryDecoderType call and overwritten
     * block by block by decryptChunk.
     */
    private static byte[] xorKey = null;

    /**
     * Used both as download names when dbPath is a non-archive URL and as the only archive entries
     * extracted; the order matches brandColorCsv, modelNameCsv and devicesVscCsv.
     */
    private static final String[] csvFileNames = {
            "faas_v1-codecexceptionbybrandandcolorformat.csv",
            "faas_v1-codecexceptionbymodelname.csv",
            "faas_v1-exceptionsfordevicemodels_vsc_sdk.csv"
    };

    /**
     * Scans modelNameCsv, splitting each line on ';', for a column 0 equal (case-sensitive) to the
     * caller's underscore, URL-encoded model. The first matching row wins and gives column 3 on
     * SDK 20 or later, column 2 before that. Example: row "M;x;7;9" yields 9 for SDK 21 and 7 for
     * SDK 19. A missing file throws FileNotFoundException to the caller, a read error ends the
     * scan, and no match gives -1.
     */
    private static int lookupByModelName(int sdkVersion, String modelName) throws FileNotFoundException {
        String[] tokens;
        FileInputStream fis = new FileInputStream(modelNameCsv);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = br.readLine();
            while (line != null) {
                tokens = line.split(";");
                if (tokens[0].contentEquals(modelName)) {
                    if (sdkVersion >= 20) {
                        return Integer.parseInt(tokens[3]);
                    }
                    return Integer.parseInt(tokens[2]);
                }
                line = br.readLine();
            }
            br.close();
        } catch (IOException ignored) {
        }
        return -1;
    }

    /**
     * Last fallback: tests the decoder name in a fixed order and returns at the first match, so
     * order settles overlaps, e.g. a name containing "SEC" and "ST" takes the SEC rule. All tests
     * are case-sensitive, and most rules pick their value from the SDK level alone. A null decoder
     * name throws inside the try and gives -1, as does no match.
     */
    private static int resolveFromHardwareHints(int sdkVersion, String decoderName, int colorFormat, int codecTypeException) {
        try {
            if (codecTypeException == 3 &&
                    decoderName.contentEquals("OMX.ST.VFM.H264Dec") && colorFormat == 2141192192) {
                return 4;
            } else if (decoderName.contains("Nvidia") && colorFormat == 19) {
                if (sdkVersion >= 20) return 0;
                return 4;
            } else if (decoderName.contains("DUCATI1")) {
                if (sdkVersion >= 20) return 2;
                return 4;
            } else if (decoderName.contains("Exynos")) {
                if (sdkVersion >= 16) return 2;
                return 4;
            } else if (decoderName.contains("SEC")) {
                if (sdkVersion >= 16) return 2;
                return 4;
            } else if (decoderName.contains("MSVDX")) {
                if (sdkVersion >= 16) return 2;
                return 4;
            } else if (decoderName.contains("k3")) {
                if (sdkVersion >= 16) return 1;
                return 5;
            } else if (decoderName.contains("MARVELL")) {
                if (sdkVersion >= 16) return 2;
                return 5;
            } else if (decoderName.contains("MTK")) {
                if (sdkVersion >= 18) return 2;
                // SDK 16 and 17 only: colorFormat 2130706433 or 2130706944 gives 1, any other
                // value gives 2.
                if (sdkVersion >= 16) {
                    if (colorFormat == 2130706433 || colorFormat == 2130706944) return 1;
                    return 2;
                }
                return 5;
            } else if (decoderName.contains("ST")) {
                if (sdkVersion >= 20) return 2;
                if (sdkVersion >= 16) return 4;
                return 5;
            } else if (decoderName.contains("amlogic")) {
                if (sdkVersion >= 16) return 6;
                return 5;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Returns the first lookup result other than -1, or 0 when nothing matches, and -1 when the
     * database cannot be fetched, decrypted or unpacked, or a needed table cannot be opened.
     * dbPath picks the source: an http URL containing ".zip", another http URL treated as a folder
     * of plain CSVs, or a local encrypted file.
     */
    static int queryDecoderType(Context context, LVSystemInfo lvSystemInfo, String playerVersion, String dbPath) {
        int i = 0;
        File tempPath = context.getFilesDir();
        int androidVersion = lvSystemInfo.androidVersion;
        // Spaces become underscores and the result is URL-encoded, so model rows must be stored in
        // that form; example "A B+" becomes "A_B%2B".
        String deviceModel = lvSystemInfo.deviceModel.replace(" ", "_");
        try {
            deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        // Only underscore replacement here, no URL encoding, so brand rows use the plainer form.
        String deviceBrand = lvSystemInfo.deviceBrand.replace(" ", "_");
        String decoderName = lvSystemInfo.codecName;
        int colorFormat = lvSystemInfo.codecColorFormat;
        String osArch = lvSystemInfo.osArch;
        int codecTypeException = lvSystemInfo.codecTypeException;
        String devicePlatform = lvSystemInfo.devicePlatform;
        // Leftovers from an earlier call are deleted first so a previous database's tables are
        // never read; these assignments also set the static paths the lookups open.
        File zipFile = new File(tempPath.getAbsolutePath() + "/dbFaasOfflineSquadeo.zip");
        zipFile.delete();
        File zipFileOrig = new File(tempPath.getAbsolutePath() + "/dbFaasOfflineSquadeo_orig.zip");
        zipFileOrig.delete();
        brandColorCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
        brandColorCsv.delete();
        modelNameCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
        modelNameCsv.delete();
        devicesVscCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        devicesVscCsv.delete();
        // Derive the initial 4-byte key used to decrypt the database archive
        xorKey = new byte[4];
        // Each step reads values left by earlier ones, so order matters and any change yields a
        // key that no longer decrypts existing files. It is rebuilt every call because
        // decryptChunk overwrites it.
        xorKey[0] = (byte) (((xorKey[0] - 14) | 189) & 255);
        xorKey[1] = (byte) ((xorKey[1] + 94) - 232);
        xorKey[3] = (byte) (xorKey[3] - 69);
        xorKey[0] = (byte) (xorKey[0] + 191);
        xorKey[2] = (byte) ((xorKey[3] | xorKey[2]) - xorKey[1]);
        xorKey[3] = (byte) (xorKey[3] | 232);
        xorKey[3] = (byte) (xorKey[3] + 199);
        xorKey[0] = (byte) (xorKey[0] + xorKey[1]);
        xorKey[3] = (byte) (xorKey[3] + xorKey[0]);
        xorKey[3] = (byte) (xorKey[3] + xorKey[1]);
        xorKey[3] = (byte) (xorKey[3] - 246);
        xorKey[2] = (byte) (xorKey[2] - 162);
        xorKey[0] = (byte) ((xorKey[0] & 6) - xorKey[1]);
        xorKey[3] = (byte) (xorKey[3] * 25);
        xorKey[0] = (byte) ((xorKey[0] | xorKey[0]) * 40);
        xorKey[1] = (byte) (((xorKey[1] | 190) & 228) & 255);
        xorKey[1] = (byte) (xorKey[1] | 79);
        xorKey[0] = (byte) ((xorKey[0] + xorKey[2]) + 209);
        xorKey[2] = (byte) (xorKey[2] - 86);
        xorKey[1] = (byte) ((xorKey[1] - 80) - 37);
        xorKey[0] = (byte) (xorKey[0] - 13);
        xorKey[2] = (byte) (xorKey[2] + 21);
        xorKey[3] = (byte) (((xorKey[3] * 200) & 192) & 255);
        xorKey[0] = (byte) ((xorKey[0] & xorKey[3]) ^ 36);
        xorKey[2] = (byte) (xorKey[2] | 238);
        xorKey[3] = (byte) ((xorKey[3] & 189) | 100);
        xorKey[0] = (byte) (xorKey[0] ^ xorKey[2]);
        xorKey[0] = (byte) (((xorKey[0] | xorKey[2]) & 133) & 255);
        xorKey[3] = (byte) ((xorKey[3] + xorKey[0]) + xorKey[3]);
        xorKey[3] = (byte) ((xorKey[3] ^ 154) + xorKey[1]);
        xorKey[0] = (byte) (xorKey[0] * xorKey[1]);
        xorKey[2] = (byte) (xorKey[2] + 9);
        xorKey[2] = (byte) ((xorKey[2] & xorKey[0]) & 160);
        xorKey[2] = (byte) (xorKey[2] - 211);
        xorKey[0] = (byte) (xorKey[0] * 222);
        xorKey[2] = (byte) (xorKey[2] - xorKey[1]);
        xorKey[0] = (byte) (xorKey[0] ^ 233);
        xorKey[3] = (byte) ((xorKey[3] * 126) * xorKey[0]);
        xorKey[3] = (byte) (xorKey[3] - 42);
        xorKey[2] = (byte) (xorKey[2] ^ 203);
        xorKey[0] = (byte) ((xorKey[0] ^ 4) | xorKey[1]);
        xorKey[2] = (byte) ((xorKey[2] * xorKey[3]) * 126);
        xorKey[3] = (byte) (xorKey[3] + 175);
        xorKey[0] = (byte) ((xorKey[0] - 24) - 95);
        xorKey[3] = (byte) ((xorKey[3] & 43) * 110);
        xorKey[0] = (byte) ((xorKey[0] * xorKey[0]) * 7);
        xorKey[2] = (byte) ((xorKey[2] + xorKey[1]) ^ xorKey[1]);
        xorKey[3] = (byte) ((xorKey[3] + xorKey[3]) & xorKey[3]);
        xorKey[3] = (byte) (xorKey[3] & 35);
        xorKey[0] = (byte) (((xorKey[0] | xorKey[3]) ^ xorKey[1]) & 255);
        xorKey[0] = (byte) (((xorKey[0] * xorKey[3]) * 255) * 255);
        xorKey[2] = (byte) (((xorKey[2] * 49) * 255) * 255);
        xorKey[3] = (byte) ((((xorKey[3] ^ 123) ^ xorKey[0]) * 255) * 255);
        xorKey[3] = (byte) (xorKey[3] & 215);
        xorKey[3] = (byte) (xorKey[3] | 184);
        xorKey[2] = (byte) ((xorKey[2] - xorKey[0]) ^ 5);
        xorKey[3] = (byte) (xorKey[3] | 199);
        xorKey[3] = (byte) (((xorKey[3] & xorKey[1]) & 186) & 255);
        xorKey[3] = (byte) ((xorKey[3] & 38) - xorKey[0]);
        xorKey[2] = (byte) ((xorKey[2] - xorKey[1]) * 62);
        xorKey[0] = (byte) (xorKey[0] | xorKey[1]);
        xorKey[3] = (byte) ((xorKey[3] | 199) - xorKey[1]);
        xorKey[2] = (byte) ((xorKey[2] - 132) | 127);
        xorKey[0] = (byte) (xorKey[0] + xorKey[3]);
        xorKey[0] = (byte) (xorKey[0] * 98);
        xorKey[3] = (byte) ((xorKey[3] + 136) - xorKey[1]);
        xorKey[0] = (byte) ((xorKey[0] & 73) - 130);
        xorKey[2] = (byte) (xorKey[2] - 187);
        xorKey[2] = (byte) ((xorKey[2] & xorKey[1]) & xorKey[3]);
        xorKey[0] = (byte) (xorKey[0] | 166);
        xorKey[0] = (byte) (xorKey[0] ^ xorKey[3]);
        xorKey[2] = (byte) ((xorKey[2] * xorKey[3]) & 239);
        xorKey[3] = (byte) (((xorKey[3] - xorKey[1]) * 255) * 255);
        xorKey[2] = (byte) ((xorKey[2] ^ 56) + xorKey[2]);
        xorKey[3] = (byte) (xorKey[3] | xorKey[1]);
        xorKey[3] = (byte) ((xorKey[3] & 206) ^ 134);
        xorKey[3] = (byte) (xorKey[3] ^ 155);
        xorKey[3] = (byte) (((xorKey[3] + 67) * 255) * 255);
        xorKey[0] = (byte) (xorKey[0] | xorKey[0]);
        xorKey[0] = (byte) (xorKey[0] | 81);
        xorKey[2] = (byte) ((xorKey[2] * xorKey[2]) | 104);
        xorKey[2] = (byte) ((xorKey[2] | 184) * 8);
        xorKey[0] = (byte) ((xorKey[0] ^ 73) ^ 56);
        xorKey[0] = (byte) (xorKey[0] + 239);
        xorKey[2] = (byte) ((xorKey[2] ^ 170) + 204);
        xorKey[0] = (byte) ((xorKey[0] + xorKey[3]) ^ 189);
        xorKey[3] = (byte) ((xorKey[3] ^ xorKey[2]) * 216);
        xorKey[3] = (byte) (((xorKey[3] | 225) * 255) * 255);
        xorKey[2] = (byte) (xorKey[2] + 173);
        xorKey[0] = (byte) (xorKey[0] ^ xorKey[3]);
        xorKey[0] = (byte) ((xorKey[0] + xorKey[1]) ^ 92);
        xorKey[2] = (byte) (((xorKey[2] - xorKey[1]) * 255) * 255);
        xorKey[2] = (byte) (((xorKey[2] | 143) * 255) * 255);
        xorKey[2] = (byte) ((xorKey[2] & xorKey[3]) * 101);
        xorKey[2] = (byte) (xorKey[2] ^ xorKey[2]);
        xorKey[0] = (byte) (xorKey[0] | 80);
        xorKey[3] = (byte) (xorKey[3] ^ 175);
        xorKey[2] = (byte) ((xorKey[2] + xorKey[1]) + xorKey[2]);
        xorKey[2] = (byte) ((xorKey[2] * 179) & xorKey[0]);
        xorKey[2] = (byte) (xorKey[2] - 170);
        xorKey[0] = (byte) (xorKey[0] - 182);
        xorKey[3] = (byte) (xorKey[3] ^ 146);
        xorKey[2] = (byte) ((xorKey[2] ^ 21) | xorKey[0]);
        // The prefix test is case-sensitive, the ".zip" test is not; the same ".zip" test decides
        // below whether extraction runs.
        if (dbPath.startsWith("http")) {
            if (dbPath.toLowerCase().contains(".zip")) {
                try {
                    LVUtils.HttpResult result = LVUtils.sendHTTPRequest(dbPath, "GET", null, null);
                    if (result == null) {
                        return -1;
                    }
                    // Only a 2xx body is saved; otherwise the original file stays deleted, opening
                    // it below throws FileNotFoundException and the call returns -1.
                    if (result.statusCode >= 200 && result.statusCode < 300) {
                        FileOutputStream fos = new FileOutputStream(zipFileOrig);
                        fos.write(result.body);
                        fos.close();
                    }
                    // The buffer matches the key length, so a full read decrypts one key-sized
                    // block; of a short last read only numRead bytes are decrypted and written.
                    byte[] buf = new byte[4];
                    int numRead;
                    FileInputStream fis = new FileInputStream(zipFileOrig);
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    while ((numRead = fis.read(buf)) > 0) {
                        decryptChunk(buf, numRead);
                        fos.write(buf, 0, numRead);
                    }
                    fos.close();
                    fis.close();
                } catch (IOException e) {
                    return -1;
                }
            } else {
                // Each table is fetched as dbPath + "/" + name and saved as-is, with no decryption
                // and no status check; any non-null body is written, and a null result ends the
                // call with -1.
                for (String str : csvFileNames) {
                    try {
                        String filePath = tempPath.getAbsolutePath() + "/" + str;
                        LVUtils.HttpResult result = LVUtils.sendHTTPRequest(dbPath + "/" + str, "GET", null, null);
                        if (result == null) {
                            return -1;
                        }
                        if (result.body != null) {
                            FileOutputStream fos = new FileOutputStream(new File(filePath));
                            fos.write(result.body);
                            fos.close();
                        }
                    } catch (IOException e2) {
                        return -1;
                    }
                }
            }
        } else {
            // Decrypted the same way as a downloaded archive into the same working file, whatever
            // the source is named.
            File inputFile = new File(tempPath.getAbsolutePath() + "/dbFaasOfflineSquadeo.zip");
            int numRead;
            try {
                byte[] buf = new byte[4];
                File file = new File(dbPath);
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream fos = new FileOutputStream(inputFile);
                while ((numRead = fis.read(buf)) > 0) {
                    decryptChunk(buf, numRead);
                    fos.write(buf, 0, numRead);
                }
                fos.close();
                fis.close();
            } catch (IOException e3) {
                return -1;
            }
        }
        // A local path without ".zip" is decrypted but never unpacked, so the lookups find no
        // tables and the call returns -1.
        if (dbPath.toLowerCase().contains(".zip")) {
            try {
                Enumeration<? extends ZipEntry> entries;
                ZipEntry entry;
                new ZipFile(zipFile);
                ZipFile zf = new ZipFile(zipFile);
                entries = zf.entries();
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        // Names are lower-cased and must equal a table name exactly, so tables
                        // must sit at the archive root; only those three names get written to the
                        // files directory.
                        String entryName = entry.getName().toLowerCase();
                        if (entryName.contentEquals(csvFileNames[0]) || entryName.contentEquals(csvFileNames[1]) || entryName.contentEquals(csvFileNames[2])) {
                            byte[] buffer = new byte[1024];
                            File destFile = new File(tempPath.getAbsolutePath() + "/" + entryName);
                            InputStream is = zf.getInputStream(entry);
                            OutputStream os = new FileOutputStream(destFile);
                            while (true) {
                                int length = is.read(buffer);
                                if (length <= 0) break;
                                os.write(buffer, 0, length);
                            }
                            is.close();
                            os.close();
                        }
                    }
                }
                zf.close();
            } catch (IOException e4) {
                return -1;
            }
        }
        try {
            int i2;
            // Priority: vsc/sec table, model name, brand and color format, x86 ABI, sofia3g
            // platform, then decoder-name hints; the first value other than -1 ends the chain.
            i = lookupVscSecException(playerVersion, androidVersion, deviceModel, decoderName);
            if (i == -1) {
                i = lookupByModelName(androidVersion, deviceModel);
            }
            if (i == -1) {
                i = lookupByBrandAndColorFormat(deviceBrand, colorFormat);
            }
            if (i == -1) {
                i = checkX86Abi(androidVersion, osArch);
            }
            if (i == -1) {
                i = checkSofiaPlatform(androidVersion, devicePlatform);
            }
            if (i == -1) {
                i = resolveFromHardwareHints(androidVersion, decoderName, colorFormat, codecTypeException);
            }
            // All lookups at -1 become 0, so -1 leaves this method only on failure.
            if (i == -1) {
                i2 = 0;
            } else {
                i2 = i;
            }
            // Working files are removed only on this path; early -1 returns leave them for the
            // next call's initial cleanup.
            File f;
            f = new File(tempPath.getAbsolutePath() + "/dbFaasOfflineSquadeo.zip");
            f.delete();
            f = new File(tempPath.getAbsolutePath() + "/dbFaasOfflineSquadeo_orig.zip");
            f.delete();
            brandColorCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
            brandColorCsv.delete();
            modelNameCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
            modelNameCsv.delete();
            devicesVscCsv = new File(tempPath.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
            devicesVscCsv.delete();
            return i2;
        } catch (FileNotFoundException e5) {
            return -1;
        }
    }

    /**
     * Returns column 3 of the first row whose column 1 equals the brand (case-sensitive) and whose
     * column 2 parses to colorFormat; column 0 is not read. Example: row "r;acme;19;2" with brand
     * acme and color 19 gives 2. Column 2 is parsed only on brand matches; a non-integer there
     * throws NumberFormatException, which neither this method nor queryDecoderType catches. A
     * missing file throws FileNotFoundException; no match gives -1.
     */
    private static int lookupByBrandAndColorFormat(String deviceBrand, int colorFormat) throws FileNotFoundException {
        String[] tokens;
        FileInputStream fis = new FileInputStream(brandColorCsv);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = br.readLine();
            while (line != null) {
                tokens = line.split(";");
                if (tokens[1].contentEquals(deviceBrand) && Integer.parseInt(tokens[2]) == colorFormat) {
                    return Integer.parseInt(tokens[3]);
                }
                line = br.readLine();
            }
            br.close();
        } catch (IOException ignored) {
        }
        return -1;
    }

    /**
     * Applies only when playerVersion contains "vsc" and the decoder name contains "sec", both
     * case-insensitive; otherwise -1 without opening the table. A row whose column 0 equals the
     * encoded model gives 5 below SDK 16 and 2 otherwise.
     */
    private static int lookupVscSecException(String playerVersion, int androidVersion, String deviceModel, String decoderName) throws FileNotFoundException {
        if (playerVersion.toLowerCase().contains("vsc") && decoderName.toLowerCase().contains("sec")) {
            String[] tokens;
            FileInputStream fis = new FileInputStream(devicesVscCsv);
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line = br.readLine();
                while (line != null) {
                    tokens = line.split(";");
                    if (tokens[0].contentEquals(deviceModel)) {
                        if (androidVersion < 16) {
                            return 5;
                        }
                        return 2;
                    }
                    line = br.readLine();
                }
                br.close();
            } catch (IOException ignored) {
            }
        }
        return -1;
    }

    // Chained XOR: each decrypted byte becomes the key byte for the next block
    private static void decryptChunk(byte[] data, int length) {
        // Each position uses its own key byte, so length must not exceed 4. Example: key 0x0F and
        // stored byte 0xF0 give 0xFF, which becomes that position's key for the next block, so
        // blocks must be decrypted in file order.
        for (int i = 0; i < length; i++) {
            data[i] = (byte)(data[i] ^ xorKey[i]);
            xorKey[i] = data[i];
        }
    }

    /**
     * Exact, case-sensitive match on three x86 names: SDK 16 or later gives 2, older gives 5; a
     * null osArch or another value gives -1.
     */
    private static int checkX86Abi(int androidVersion, String osArch) {
        try {
            if (osArch.contentEquals("i686") || osArch.contentEquals("x86_64") || osArch.contentEquals("x86")) {
                if (androidVersion >= 16) {
                    return 2;
                }
                return 5;
            }
        } catch (Exception e2) {
        }
        return -1;
    }

    /**
     * Case-sensitive substring test: SDK 16 or later gives 1, older gives 5; a null platform or no
     * match gives -1.
     */
    private static int checkSofiaPlatform(int androidVersion, String devicePlatform) {
        try {
            if (devicePlatform.contains("sofia3g")) {
                if (androidVersion >= 16) {
                    return 1;
                }
                return 5;
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
