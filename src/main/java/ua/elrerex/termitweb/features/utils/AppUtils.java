/*
 * Gathers static helpers for the app: hex and byte conversion, debug logging to standard output,
 * building framed requests with a CRC, finding local and broadcast addresses, Wi-Fi and
 * connectivity checks, joining a Wi-Fi network, building a status notification, MD5 hashing and
 * turning device status codes into text. getQuery builds a frame in a list, runs getCRC over it
 * and converts it with listToByteArray. connectToWiFiThread posts work to the calling thread's
 * Handler; that work removes a saved configuration for the SSID, looks it up again (disabling
 * every other saved network), adds it if absent, then enables it through connectToWiFibyID.
 */
package ua.elrerex.termitweb.features.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import ua.elrerex.termitweb.R;
import ua.elrerex.termitweb.features.gui.MainActivity;
import ua.elrerex.termitweb.features.renomeProtocol.tcp.CRC16;

public class AppUtils {
    /**
     * Maps a nibble value 0..15 to its uppercase hex digit; byteArrayToHexString indexes it
     * directly.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    // This class is not publicly instantiable
    private AppUtils() {
        // Throwing here makes even a reflective call to the constructor fail.
        throw new UnsupportedOperationException();
    }

    /**
     * Chains CRC16.CalcCRC from a start value of 0xFFFF over every byte from index 2 on, so the
     * first two bytes of the frame (the 0x55 0xAA header in getQuery) are left out of the sum.
     */
    private static int getCRC(byte[] bytearr) {
        int i, crc;
        crc = 0xFFFF;
        for (i = 2; i < bytearr.length; i++) {
            crc = CRC16.CalcCRC(bytearr[i], crc);
        }
        return crc;
    }

    /**
     * Gives two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} becomes "0AFF"; an empty
     * array gives "".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking stops sign extension: (byte) 0xFF is -1, and -1 & 0xFF is 255, which splits
            // into the digits F and F.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads two characters per byte and accepts either case; with an odd length the last character
     * is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            // A pair such as "FF" parses to 255, and the cast stores it as (byte) -1.
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * A null element in the list throws NullPointerException when it is unboxed.
     */
    public static byte[] listToByteArray(List<Byte> in) {
        byte[] arr = new byte[in.size()];
        for (int i = 0; i < in.size(); i++) arr[i] = in.get(i);
        return arr;
    }

    /**
     * Each toLog overload prints one "DEBUG: comment = value" line to standard output; byte values
     * and addresses are printed as uppercase hex.
     */
    public static void toLog(String comment, boolean data) {
        System.out.println("DEBUG: " + comment + " = " + data);
    }

    public static void toLog(String comment, byte[] data) {
        System.out.println("DEBUG: " + comment + " = " + AppUtils.byteArrayToHexString(data));
    }

    public static void toLog(String comment, byte data) {
        System.out.println("DEBUG: " + comment + " = " + AppUtils.byteArrayToHexString(new byte[]{data}));
    }

    public static void toLog(String comment, String Data) {
        System.out.println("DEBUG: " + comment + " = " + Data);
    }

    public static void toLog(String comment, char[] Data) {
        System.out.println("DEBUG: " + comment + " = " + Arrays.toString(Data));
    }

    public static void toLog(String comment, int Data) {
        System.out.println("DEBUG: " + comment + " = " + Data);
    }

    public static void toLog(String comment, long Data) {
        System.out.println("DEBUG: " + comment + " = " + Data);
    }

    public static void toLog(String comment, InetAddress inetAddr) {
        System.out.println("DEBUG: " + comment + " = " + AppUtils.byteArrayToHexString(inetAddr.getAddress()));
    }

    /**
     * Frame layout: 0x55 0xAA, two address bytes, the command, a two-byte big-endian length, the
     * data, then a two-byte big-endian CRC. With null data the length is 0 and the frame is 9
     * bytes; with 300 data bytes the length bytes are 0x01 0x2C and the frame is 309 bytes.
     */
    public static byte[] getQuery(byte command_q, byte[] data) {
        System.out.println("//======================Prepare Out Message===========================");

        ArrayList<Byte> MyBuffer = new ArrayList<>();

        byte[] byteAddr = {(byte) 0x80, (byte) 0x00};
        byte[] DataSizeArr = {(byte) 0xFF, (byte) 0xFF};

        if (command_q == 0xB4) {
            byteAddr[0] = (byte) 0x80;
            byteAddr[1] = (byte) 0x00;
        } else {
            byteAddr[0] = (byte) 0x00;
            byteAddr[1] = (byte) 0x01;
        }

        //HEADER
        MyBuffer.add((byte) 0x55);            //First command byte
        MyBuffer.add((byte) 0xAA);            //Second command byte
        MyBuffer.add(byteAddr[0]);        //Source Addres
        MyBuffer.add(byteAddr[1]);           //Deestination Addres
        MyBuffer.add(command_q);         //Data Operation

        if (data == null) {
            int DS = 0x00;
            DataSizeArr[0] = (byte) ((DS >> 8) & 0xFF);
            DataSizeArr[1] = (byte) (DS & 0xFF);
        } else {
            // Only the low 16 bits of the length are written, so the length field holds the data
            // size modulo 65536.
            DataSizeArr[0] = (byte) ((data.length >> 8) & 0xFF);
            DataSizeArr[1] = (byte) (data.length & 0xFF);
        }

        MyBuffer.add(DataSizeArr[0]);            //DataSize
        MyBuffer.add(DataSizeArr[1]);            //DataSize

        if (data != null) {
            for (byte b : data) MyBuffer.add(b); //Command
        }

        // The CRC covers everything added so far, minus the two header bytes that getCRC skips,
        // and is appended after it.
        int crc = getCRC(AppUtils.listToByteArray(MyBuffer));

        byte[] CRC = new byte[2];

        // The high byte goes first: a crc of 0x1234 is written as 0x12 then 0x34.
        CRC[1] = (byte) (crc & 0xFF);
        CRC[0] = (byte) ((crc >> 8) & 0xFF);

        MyBuffer.add(CRC[0]);                   //CrcSum
        MyBuffer.add(CRC[1]);                   //CrcSum

        return listToByteArray(MyBuffer);
    }

    /**
     * Returns the broadcast address of the last entry in the interface's address list, which is
     * null when that entry has none (IPv6 addresses have none); a SocketException also gives null.
     */
    public static InetAddress getBroadcast(InetAddress inetAddr) {
        InetAddress iAddr = null;
        try {
            NetworkInterface temp = NetworkInterface.getByInetAddress(inetAddr);
            List<InterfaceAddress> addresses = temp.getInterfaceAddresses();
            for (InterfaceAddress inetAddress : addresses)
                iAddr = inetAddress.getBroadcast();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return iAddr;
    }

    /**
     * Keeps the last non-loopback address found on an interface whose display name contains wlan0,
     * eth0 or ap0, which may be IPv4 or IPv6; returns null if none matches or listing fails.
     */
    public static InetAddress getIpAddress() {
        InetAddress myAddr = null;
        try {
            Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces();
            while (networkInterface.hasMoreElements()) {
                NetworkInterface singleInterface = networkInterface.nextElement();
                Enumeration<InetAddress> IpAddresses = singleInterface.getInetAddresses();
                while (IpAddresses.hasMoreElements()) {
                    InetAddress inetAddress = IpAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (singleInterface.getDisplayName().contains("wlan0") ||
                            singleInterface.getDisplayName().contains("eth0") ||
                            singleInterface.getDisplayName().contains("ap0"))) {
                        myAddr = inetAddress;
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return myAddr;
    }

    public static byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];
        // A null element throws NullPointerException when it is unboxed.
        for (int i = 0; i < oBytes.length; i++) bytes[i] = oBytes[i];
        return bytes;
    }

    /**
     * Keeps only the low 8 bits of each char; a size larger than chars.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] toBytes(char[] chars, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            bytes[i] = (byte) chars[i];
        return bytes;
    }

    /**
     * Reports only whether the Wi-Fi radio is switched on, not whether it is joined to a network.
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    /**
     * True when the active network is of type mobile or Wi-Fi; no active network, another type, or
     * any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        int[] networkTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int networkType : networkTypes) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null &&
                        activeNetworkInfo.getType() == networkType) {
                    result = true;
                    break; // returns true if at least one interface is available
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static synchronized void connectToWiFiThread(final Context context, final String ssid, final String key) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one; with a delay of 0 the work still runs later on that thread,
        // not inside this call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.toLog("Try connect to SSID", ssid);

                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration expects SSIDs and passphrases wrapped in double quotes, so
                // "home" is stored as "\"home\"".
                wifiConfig.SSID = "\"".concat(ssid).concat("\"");
                wifiConfig.status = WifiConfiguration.Status.DISABLED;
                wifiConfig.priority = 40;

                // An empty key sets up an open network (no key management); otherwise WPA-PSK is
                // used with the quoted key. A null key throws here.
                if (key.length() == 0) {
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfig.allowedAuthAlgorithms.clear();
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                } else {
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.preSharedKey = "\"".concat(key).concat("\"");
                }

                WifiManager wifiManager;
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                int idNetwork;

                // Removing any saved entry first means the new configuration, with this key and
                // priority, replaces the old one instead of reusing it.
                delExistingNetwork(context, wifiConfig.SSID);

                // Besides finding the id, this call disables every saved network whose SSID
                // differs; it finds an id only if a second entry with the same SSID survived the
                // removal above.
                idNetwork = getExistingNetworkId(context, wifiConfig.SSID);
                AppUtils.toLog("ID Existing Network", idNetwork);
                // -1 means no matching entry, so the new configuration is added and saved; if
                // addNetwork fails it returns -1 too, and that id is passed on.
                if (-1 == idNetwork) {
                    idNetwork = wifiManager.addNetwork(wifiConfig);
                    AppUtils.toLog("NEW ID Existing Network", idNetwork);
                    wifiManager.saveConfiguration();
                }

                //connect to ID
                connectToWiFibyID(wifiManager, idNetwork);
            }
        }, 0);
    }

    /**
     * Disconnects, enables the given network with the flag that disables the others, then asks the
     * radio to reconnect.
     */
    private static void connectToWiFibyID(WifiManager wifiManager, int idNetwork) {

        AppUtils.toLog("Connect to networkId", idNetwork);
        wifiManager.disconnect();
        AppUtils.toLog("enableNetwork", wifiManager.enableNetwork(idNetwork, true));
        wifiManager.reconnect();

    }

    /**
     * On API 21 and above every saved network is walked as well, the one with the same SSID is
     * enabled and all the others disabled; quotes are removed from both sides before comparing.
     */
    private static void connectToWiFibyID(WifiManager wifiManager, String SSID, int idNetwork) {

        AppUtils.toLog("Connect to SSID", SSID);
        wifiManager.disconnect();
        wifiManager.enableNetwork(idNetwork, true);

        if (Build.VERSION.SDK_INT >= 21) {
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : networks) {
                if (wifiConfig.SSID.replace("\"", "").equals(SSID.replace("\"", ""))) {
                    wifiManager.enableNetwork(wifiConfig.networkId, true);
                } else
                    wifiManager.disableNetwork(wifiConfig.networkId);
            }
            wifiManager.reconnect();
        } else {
            wifiManager.reconnect();
        }
    }

    /**
     * Compares SSIDs without regard to case, quotes included; if several entries match, the last
     * one's id wins. Returns -1 when none match or the list is null.
     */
    private static int getExistingNetworkId(Context context, String SSID) {
        int networkId = -1;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                AppUtils.toLog("-------------", "");
                AppUtils.toLog("SSID list", existingConfig.SSID);
                AppUtils.toLog("_ssid need", SSID);
                AppUtils.toLog("networkId", existingConfig.networkId);

                if (SSID.equalsIgnoreCase(existingConfig.SSID)) {
                    networkId = existingConfig.networkId;
                } else {
                    // Side effect: each non-matching saved network is disabled while the list is
                    // scanned.
                    wifiManager.disableNetwork(existingConfig.networkId);
                    AppUtils.toLog("Network", "Disable");
                }
            }
        }
        return networkId;
    }

    private static void delExistingNetwork(Context context, String SSID) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        if (configuredNetworks != null) {
            // only the first matching network is removed
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (SSID.equalsIgnoreCase(existingConfig.SSID)) {
                    int networkId = existingConfig.networkId;
                    wifiManager.removeNetwork(networkId);
                    // The configuration is saved straight after the removal so that the change is
                    // stored before any lookup or add that follows.
                    wifiManager.saveConfiguration();

                    AppUtils.toLog("-------------", "");
                    AppUtils.toLog("Remove SSID", SSID);
                    AppUtils.toLog("Remove networkId", networkId);
                    return;
                }
            }
        }
    }

    /**
     * After 8000 ms on the calling thread's Looper, shows the networks if the Wi-Fi radio is on,
     * or else shows a short toast with the given text appended.
     */
    public static void checkConnected(final MainActivity activity, final String text) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isWifiAvailable(activity)) {
                    activity.showNetworks();
                    AppUtils.toLog("CONNECTED TO WIFI with serial ", text);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.settings_message_not_connected_to_dest_wifi) + " " + text, Toast.LENGTH_SHORT).show();
                }
            }
        }, 8000);
    }

    public static String getSSIDName(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getSSID();
    }

    public static Notification getNotification(Context context, String content) {
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity and cancels the notification; request code 0 with
        // FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent. Defaults are cleared,
        // so the vibration (1000 ms wait, then 1000 ms on and off), the red light (3000 ms on,
        // 3000 ms off) and the default notification sound are all set explicitly.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_attention)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(0)
                .setCategory(Notification.CATEGORY_STATUS)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();
        return notification;
    }

    /**
     * Encodes as US-ASCII; each character outside ASCII becomes the encoder's replacement byte.
     * Returns "" if MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(Charset.forName("US-ASCII")));
            byte[] magnitude = digest.digest();
            // Signum 1 makes the 16 digest bytes a positive number even when the first byte has
            // its top bit set.
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length, 32 for MD5, so leading zero digits are kept;
            // the output is lowercase hex.
            String hash = String.format("%0" + (magnitude.length << 1) + "x", bi);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Codes 0-1 map to heat off, 2-3 to summer, 4 to heat on, 5-6 to the temperature sensor error,
     * 7-8 to the water error, 9-10 to the heat error, 11-13 to external control and 19-21 to the
     * status_mode_antifrize text.
     */
    public static String getStatus(Context context, int i) {
        String status;
        switch (i) {
            case 11:
            case 12:
            case 13:
                status = context.getString(R.string.status_mode_external_control);
                break;
            case 9:
            case 10:
                status = context.getString(R.string.status_mode_error_heat);
                break;
            case 7:
            case 8:
                status = context.getString(R.string.status_mode_error_water);
                break;
            case 5:
            case 6:
                status = context.getString(R.string.status_mode_error_temp_sensor);
                break;
            case 2:
            case 3:
                status = context.getString(R.string.status_mode_summer);
                break;
            case 0:
            case 1:
                status = context.getString(R.string.status_mode_heat_off);
                break;
            case 4:
                status = context.getString(R.string.status_mode_heat_on);
                break;
            case 19:
            case 20:
            case 21:
                status = context.getString(R.string.status_mode_antifrize);
                break;
            // Codes 14 to 18, negative codes and codes above 21 give an empty string.
            default:
                status = "";
                break;
        }
        return status;
    }
}
