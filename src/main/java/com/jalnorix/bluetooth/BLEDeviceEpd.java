package com.jalnorix.bluetooth;

import com.jalnorix.sdk.JYYLSDKTools;
import com.jalnorix.sdk.config.SDKConstants;

/**
 * 门禁蓝牙协议：广播解析与指令帧打包。
 *
 * Frames are at most 20 bytes; the Pack* methods return them as space-separated hex ("FE 10 00
 * 00 01 ...") and LiteBluetooth zero-pads them to 20 bytes. Hex arguments may come spaced
 * (BTbytesToHexString) or compact (bytesToHexString).
 *
 * Command (app to lock, written to SDKUitls.UUID_CHARWRITE):
 *   [0]=FE [1]=10 [2]=P1 [3]=P2 [4]=CMD [5..]=DATA, P1=P2=00 except in CMD 15.
 *   USER = JYYLSDKTools.userIdtoBytes(account): 6 bytes BCD, "13800138000" -> 01 38 00 13 80 00.
 *   PackOpenbuf(mode,user)            01  mode(00 normal, 01 manager, 02 reader; USER is then the
 *                                         reader's bound account) USER
 *   Packbindingbuf(user)              02  USER
 *   PackAddcardbuf()                  03  -
 *   PackDeletcardbuf()                04  -
 *   PackExiteAnyModebuf()             05  -
 *   PackAdduserPassbuf(pw)            06  password, 6 ASCII bytes
 *   PackDeletuserByUserIdbuf(number)  07  user number, 2 bytes big-endian
 *   PackgetDeviceConfigbuf()          08  -
 *   PacksetDeviceConfidelaybuf(delay) 09  delay seconds, 1 byte
 *   PacksetDeviceConfiMgbuf(pw)       10  new admin password, ASCII
 *   PacksetDeviceConfiClearbuf()      11  -
 *   Packbondsensorebuf(user,number)   12  USER, sensor number (hex)
 *   PacktansmitCopydata()             13  -
 *   PackAuthbuf(user,pw)              14  USER, admin password ASCII
 *   PacktansmitCopydataProccess(..)   15  P1=type1 P2=type2 (01 card, 02 password, FE none);
 *                                         id1(7) id2(7): card 00 LL MM HH 00 00 00 (number
 *                                         little-endian), password 6 ASCII + 00, none FE x7
 *
 * Reply (lock to app, notification on SDKUitls.UUID_CHARREAD), exactly 20 bytes:
 *   [0]=FE [1]=10 [2],[3] unread [4]=CMD of the command [5]=status [6..]=payload; status 0 = ok.
 *   01 open, 02 bind, 14 auth (0 ok, else refused), 05 exit (any), 07/09/10/11 (0 ok, 1 fail),
 *   13 (0 ready, 1 refused).
 *   03 add card: first reply 0 = entered card mode; then one reply per card shown (0 added,
 *      1 error, 2 repeat), 04 delete card likewise (0, 1), 06 add password (0, 2), each with a
 *      user: [6]=type (1 card, 2 password) [7..8]=user number little-endian [9..15]=id as above,
 *      or 00 00 and the id at [11..17] (needed when a card number's low byte is 0).
 *   08 config: [5] 0 ok/1 repeat, [6] delay s, [7..8] max users, [9..10] stored users (LE16).
 *   15 copy: [7..8] and [9..10] the numbers given to the two users (LE16).
 *
 * Induction (lock to the phone's GATT server, UUID_CHARWRITE), 20 bytes: FE 10 00 00 10, [5..15]
 * the lock id (below), [17] = 120 - d, d the phone's distance as the lock measures it. If d is
 * within the phone's distance setting (default 60) and the key is valid, the phone notifies
 * PackOpenbuf("00",user) on UUID_CHARREAD to open; otherwise Packbindingbuf(user).
 *
 * Advert: the lock advertises UUID_SERVER (the scan filter) and manufacturer data (AD type FF):
 * a 2-byte company id (not checked), then its id as 11 ASCII bytes "ccTT;rest", TT = "01"
 * (access lock, type "1") or "02" (reader, type "2"), rest at least 2 characters. The app id
 * is "ccTT;BA"+rest or "ccTT;BR"+rest, as BLECoreService rebuilds it from the induction frame.
 */
public class BLEDeviceEpd {

    /**
     * 解析门禁广播；不是门禁返回null。
     * The fourth value (140 from the bond scan, 30 from the service scan) is not used: every lock
     * advert is returned, and the callers filter (de-duplicate, or keep the user's bound locks).
     */
    public static JYBLEDevice BLEDeviceBroadcastUnpack(String mac, int rssi, byte[] scanRecord, int scanflag) {
        // Advert data is a chain of structures: a length byte, then a type byte, then data. A
        // length of 0 ends the chain.
        int i = 0;
        while (i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int len = scanRecord[i] & 0xFF;
            // A manufacturer structure needs type, 2 company bytes and 11 id bytes, so length is
            // at least 14. Its last id byte, at i + 14, must lie inside the record.
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && len >= 14 && i + 14 < scanRecord.length) {
                byte[] idByte = new byte[11];
                // The id starts at i + 4, after the length byte, the type byte and the 2-byte
                // company id.
                System.arraycopy(scanRecord, i + 4, idByte, 0, 11);
                String id = JYYLSDKTools.byteArrayToStr(idByte);
                // Only the first two pieces are used, so anything after a second ';' is dropped.
                String[] idbuffer = id.split(";");
                String FLAG;
                String type;
                // TT sits at characters 2 and 3. For example, "ab01;123456" becomes
                // "ab01;BA123456" with type "1".
                if (id.startsWith("01", 2)) {
                    FLAG = "BA";
                    type = SDKConstants.ACCESS_IDEVICE;
                } else if (id.startsWith("02", 2)) {
                    FLAG = "BR";
                    type = SDKConstants.ACCESS_RDEVICE;
                } else {
                    // The first manufacturer structure decides the result. If its type is unknown,
                    // null is returned without looking further.
                    return null;
                }
                // An id without ';' splits into one piece and is rejected.
                if (idbuffer.length < 2) return null;
                JYBLEDevice device = new JYBLEDevice();
                device.setdeviceId(idbuffer[0] + ";" + FLAG + idbuffer[1]);
                device.setdeviceType(type);
                device.setdeviceMac(mac);
                device.setRssi(rssi);
                return device;
            }
            // Skips the length byte plus len bytes to reach the next structure.
            i += len + 1;
        }
        return null;
    }

    public static String bytesToHexString(byte[] src) {
        return JYYLSDKTools.bytesToHexString(src);
    }

    public static String byteToHexString(byte src) {
        // Masking gives a value from 0 to 255, so byte -85 prints as "AB".
        return String.format("%02X", src & 0xFF);
    }

    /**
     * FE 10 P1 P2 CMD DATA, as space-separated hex
     */
    private static String pack(String p1, String p2, String cmd, String... data) {
        // Spaces are stripped from each argument, so spaced and compact hex may be mixed.
        StringBuilder hex = new StringBuilder("FE10").append(p1).append(p2).append(cmd);
        for (String d : data) {
            hex.append(d.replace(" ", ""));
        }
        StringBuilder frame = new StringBuilder();
        // Every argument must hold whole bytes. An odd total of hex digits makes the last pair run
        // past the end and throws.
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) frame.append(' ');
            frame.append(hex, i, i + 2);
        }
        // Upper-cased so lower-case input gives the same frame. Packbindingbuf("01 38 00 13 80
        // 00") gives "FE 10 00 00 02 01 38 00 13 80 00".
        return frame.toString().toUpperCase();
    }

    public static String PackOpenbuf(String mode, String hexUserId) {
        return pack("00", "00", "01", mode, hexUserId);
    }

    public static String Packbindingbuf(String hexUserId) {
        return pack("00", "00", "02", hexUserId);
    }

    public static String PackAddcardbuf() {
        return pack("00", "00", "03");
    }

    public static String PackDeletcardbuf() {
        return pack("00", "00", "04");
    }

    public static String PackExiteAnyModebuf() {
        return pack("00", "00", "05");
    }

    public static String PackAdduserPassbuf(String hexPassword) {
        return pack("00", "00", "06", hexPassword);
    }

    public static String PackDeletuserByUserIdbuf(String hexUserNumber) {
        return pack("00", "00", "07", hexUserNumber);
    }

    public static String PackgetDeviceConfigbuf() {
        return pack("00", "00", "08");
    }

    public static String PacksetDeviceConfidelaybuf(String hexDelay) {
        return pack("00", "00", "09", hexDelay);
    }

    public static String PacksetDeviceConfiMgbuf(String hexPassword) {
        return pack("00", "00", "10", hexPassword);
    }

    public static String PacksetDeviceConfiClearbuf() {
        return pack("00", "00", "11");
    }

    public static String Packbondsensorebuf(String hexUserId, String devicenumber) {
        return pack("00", "00", "12", hexUserId, devicenumber);
    }

    public static String PacktansmitCopydata() {
        return pack("00", "00", "13");
    }

    public static String PackAuthbuf(String hexUserId, String hexPassword) {
        return pack("00", "00", "14", hexUserId, hexPassword);
    }

    public static String PacktansmitCopydataProccess(String type1, String id1, String type2, String id2) {
        // Command 15 is the only one whose P1 and P2 carry values, here the two user types.
        return pack(type1, type2, "15", id1, id2);
    }
}
