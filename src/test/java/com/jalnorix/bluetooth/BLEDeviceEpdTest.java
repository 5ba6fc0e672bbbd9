/*
 * Checks BLEDeviceEpd's frame packing and advertisement parsing with plain JUnit. The packing test
 * compares the space-separated hex strings returned for open, auth and copy-data commands, using a
 * user id turned into bytes by JYYLSDKTools. The unpack test builds records with advert. It
 * expects a device for the "JY01" and "JY02" prefixes, and null for an unknown prefix or for a
 * record with only the flags structure.
 */
package com.jalnorix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnorix.sdk.JYYLSDKTools;

import org.junit.Test;

public class BLEDeviceEpdTest {

    @Test
    public void framesCarryHeaderCommandAndDataWithinTwentyBytes() {
        String user = JYYLSDKTools.BTbytesToHexString(JYYLSDKTools.userIdtoBytes("13800138000"));
        assertEquals("FE 10 00 00 01 01 01 38 00 13 80 00", BLEDeviceEpd.PackOpenbuf("01", user));
        String auth = BLEDeviceEpd.PackAuthbuf(user, JYYLSDKTools.BTbytesToHexString("123456".getBytes()));
        assertEquals("FE 10 00 00 14 01 38 00 13 80 00 31 32 33 34 35 36", auth);
        // a card id as CopyDataActivity writes it (compact) and a password id (spaced)
        String copy = BLEDeviceEpd.PacktansmitCopydataProccess("01", "00701101000000", "02", "31 32 33 34 35 36 00");
        assertEquals("FE 10 01 02 15 00 70 11 01 00 00 00 31 32 33 34 35 36 00", copy);
        // The copy frame holds 19 bytes, one fewer than the 20 that fit in one write.
        assertEquals(19, copy.split(" ").length);
    }

    @Test
    public void advertOfALockGivesItsIdTypeAndMac() {
        JYBLEDevice lock = BLEDeviceEpd.BLEDeviceBroadcastUnpack("11:22:33:44:55:66", -60, advert("JY01;123456"), 140);
        assertEquals("JY01;BA123456", lock.getdeviceId());
        assertEquals("1", lock.getdeviceType());
        assertEquals("11:22:33:44:55:66", lock.getdeviceMac());
        assertEquals("2", BLEDeviceEpd.BLEDeviceBroadcastUnpack("11:22:33:44:55:66", -60, advert("JY02;123456"), 30).getdeviceType());
        assertNull(BLEDeviceEpd.BLEDeviceBroadcastUnpack("11:22:33:44:55:66", -60, advert("JY07;123456"), 30));
        assertNull(BLEDeviceEpd.BLEDeviceBroadcastUnpack("11:22:33:44:55:66", -60, new byte[] {2, 1, 6}, 30));
    }

    /** flags, then manufacturer data: company 0x2101 and the 11-byte id, then 0 padding */
    static byte[] advert(String id) {
        // The record is 31 bytes, the legacy advertising payload size. The flags structure (length
        // 2, type 1, value 6) comes first. Then come length 14 and type 0xFF for manufacturer
        // data, the company id 0x2101 in little-endian order, and 11 id bytes (1+2+11=14). The id
        // string must be at least 11 bytes long.
        byte[] record = new byte[31];
        byte[] head = {2, 1, 6, 14, (byte) 0xFF, 0x01, 0x21};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(id.getBytes(), 0, record, head.length, 11);
        return record;
    }
}
