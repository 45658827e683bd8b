/*
 * Derives a per-install device UUID and an IMEI string and caches both in static fields for the
 * process. The constructor resolves the UUID once. It tries the "q1device_id.xml" preferences
 * first, then a file in external storage, and otherwise builds a new UUID from ANDROID_ID and
 * telephony ids. Whatever it settles on is written back to preferences and, with storage
 * permission, to the external file, so either copy can restore the other. getImei fills the IMEI
 * lazily when the constructor did not, and getDeviceUuid returns null until an instance has been
 * constructed.
 */
package com.q1.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {
    /**
     * Static and shared by every instance; once set, later constructors skip all work.
     */
    protected static UUID deviceUuid = null;
    /**
     * Stays null when neither a stored value nor the telephony id was found, in which case getImei
     * tries again.
     */
    protected static String imei = null;

    public DeviceId(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                // Checked again under the class lock so only one thread runs the derivation; a
                // thread that waited finds the value already set.
                if (deviceUuid == null) {
                    final SharedPreferences sp = context.getSharedPreferences(
                            "q1device_id.xml", Context.MODE_PRIVATE);
                    String uniqueID = sp.getString("device_id", null);
                    String readImei = sp.getString("imei", null);

                    // The external file is read only when preferences hold nothing, as after app
                    // data is cleared while the storage file remains.
                    if (TextUtils.isEmpty(uniqueID) && SdkUtils
                            .hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                        uniqueID = readDeviceFile(".q1devid.conf");
                    }

                    if (TextUtils.isEmpty(readImei) && SdkUtils
                            .hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                        readImei = readDeviceFile(".q1imei.conf");
                    }

                    // Re-saving a value read from the file restores the preferences copy;
                    // writeDeviceFile does nothing when the file already exists.
                    if (!TextUtils.isEmpty(readImei)) {
                        imei = readImei;
                        sp.edit().putString("imei", imei).commit();
                        if (SdkUtils.hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                            writeDeviceFile(imei, ".q1imei.conf");
                        }
                    }

                    // An empty or malformed stored id (a failed earlier write) counts as none.
                    try {
                        if (uniqueID != null) {
                            UUID.fromString(uniqueID);
                        }
                    } catch (IllegalArgumentException e) {
                        uniqueID = null;
                    }

                    // Reaching here means uniqueID parsed as a UUID; it is stored in toString
                    // form.
                    if (uniqueID != null) {
                        deviceUuid = UUID.fromString(uniqueID);
                        sp.edit().putString("device_id", deviceUuid.toString())
                                .commit();
                        if (SdkUtils.hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                            writeDeviceFile(deviceUuid.toString(),
                                    ".q1devid.conf");
                        }
                    } else {
                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // Both stay "" without READ_PHONE_STATE, and a SecurityException below
                        // leaves any not yet read as "".
                        String devIdShort = "";
                        String carrierNumber = "";
                        try {
                            if (SdkUtils.hasPermission(context, SdkUtils.Permission.READ_PHONE_STATE)) {
                                final TelephonyManager tm = (TelephonyManager) context
                                        .getSystemService(Context.TELEPHONY_SERVICE);

                                devIdShort = tm.getDeviceId();
                                carrierNumber = tm.getSimSerialNumber();
                            }
                        } catch (SecurityException e) {
                        }

                        // Falls back to ANDROID_ID when either telephony id is missing or the
                        // device id is the all-zero string. The name-based UUID gives the same
                        // result for the same ANDROID_ID, but the random one, used when ANDROID_ID
                        // is empty or equals the excluded constant, does not.
                        if (TextUtils.isEmpty(devIdShort)
                                || TextUtils.isEmpty(carrierNumber)
                                || devIdShort.equals("000000000000000")) {
                            if (!TextUtils.isEmpty(androidId)
                                    && !"9774d56d682e549c".equals(androidId)) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes());
                            } else {
                                deviceUuid = UUID.randomUUID();
                            }
                        } else {
                            // Packs three 32-bit hashes into 128 bits. The ANDROID_ID hash is
                            // sign-extended into the high half. The low half holds the device id
                            // hash shifted up, with the SIM serial hash masked to 32 bits below
                            // it. Without the mask, a negative hash such as -1 would sign-extend
                            // to all ones and wipe out the shifted bits.
                            deviceUuid = new UUID(androidId.hashCode(),
                                    ((long) devIdShort.hashCode() << 32)
                                            | (carrierNumber.hashCode() & 0xffffffffL));
                        }

                        // The telephony device id also becomes the cached IMEI, so a later getImei
                        // needs no second query.
                        if (!TextUtils.isEmpty(devIdShort)) {
                            imei = devIdShort;
                            sp.edit().putString("imei", imei).commit();
                            if (SdkUtils.hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                                writeDeviceFile(imei, ".q1imei.conf");
                            }
                        }

                        sp.edit().putString("device_id", deviceUuid.toString())
                                .commit();
                        if (SdkUtils.hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                            writeDeviceFile(deviceUuid.toString(),
                                    ".q1devid.conf");
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file in 100-char chunks; returns null if the directory or file is missing or
     * any read fails.
     */
    private static String readDeviceFile(String fileName) {
        String res = null;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File parent = new File(path);
            File file = new File(parent, fileName);
            if (parent.exists() && file.exists()) {
                FileReader fileReader = new FileReader(file);
                StringBuilder builder = new StringBuilder();
                char[] chars = new char[100];
                int len;

                try {
                    while ((len = fileReader.read(chars)) > 0) {
                        builder.append(chars, 0, len);
                    }
                } finally {
                    fileReader.close();
                }
                res = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void writeDeviceFile(String deviceId, String fileName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path, fileName);
        // Only creates the file: an existing file is never overwritten, so it keeps the first id
        // written even if preferences later hold another.
        if (file != null && !file.exists()) {
            try {
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");

                try {
                    writer.write(deviceId);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Tries the cached value, then preferences, then the telephony service. A newly read id is
     * persisted the same way the constructor does, and "" is returned instead of null when nothing
     * yields an id.
     */
    public String getImei() {
        if (TextUtils.isEmpty(imei)) {
            Context context = SdkManager.getInstance().getContext();
            final SharedPreferences sp = context.getSharedPreferences(
                    "q1device_id.xml", Context.MODE_PRIVATE);
            String readImei = sp.getString("imei", null);

            if (!TextUtils.isEmpty(readImei)) {
                imei = readImei;
                return imei;
            }

            try {
                if (SdkUtils.hasPermission(context, SdkUtils.Permission.READ_PHONE_STATE)) {
                    final TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                    if (!TextUtils.isEmpty(imei)) {
                        sp.edit().putString("imei", imei).commit();
                        if (SdkUtils.hasPermission(context, SdkUtils.Permission.WRITE_EXTERNAL_STORAGE)) {
                            writeDeviceFile(imei, ".q1imei.conf");
                        }
                    }
                }
            } catch (SecurityException e) {
            }
        }
        return TextUtils.isEmpty(imei) ? "" : imei;
    }
}
