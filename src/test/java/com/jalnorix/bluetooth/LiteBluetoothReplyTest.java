/*
 * Drives LiteBluetooth end to end on Robolectric's Bluetooth shadows. Each sendDataToBLEDevice
 * call leads to a new GATT link to the fake lock. connectedLock publishes the lock's service,
 * connects it, and runs the main looper so the pending command is written. reply then builds a
 * notification from the written frame and passes it to the GATT callback, and the listener records
 * what LiteBluetooth reports. The expected list checks three things in order: an open
 * confirmation, a config reply turned into JSON text, and a failed write of an empty command.
 */
package com.jalnorix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.jalnorix.sdk.JYYLSDKTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Frames packed by BLEDeviceEpd go to a lock on Robolectric's GATT shadows; its replies go through LiteBluetooth's parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiteBluetoothReplyTest {
    private static final String MAC = "11:22:33:44:55:66";
    private static final String DID = "JY01;BA123456";
    private BluetoothAdapter adapter;

    @Test
    public void lockRepliesToPackedFramesReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow adapter reports Bluetooth as on before LiteBluetooth is created.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // BLECoreService counts as running, so LiteBluetooth only broadcasts its scan messages
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, "com.jalnorix.sdk.service.BLECoreService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));

        // Robolectric keeps static fields between tests, so this flag is reset to false before the
        // constructor runs, as NewProcess also does.
        ReflectionHelpers.setStaticField(LiteBluetooth.class, "is_register_service_broadcater", false);
        LiteBluetooth lite = new LiteBluetooth(app, SDKUitls.UUID_SERVER);
        // Entries are added in the order the callbacks run. That happens on the main looper when
        // reply idles it.
        final List<String> heard = new ArrayList<String>();
        lite.setJYBLEDeviceListenerCallback(new JYYLBLEDeviceListener() {
            @Override
            public void didControlOpenLockCmdSuccess(String did) {
                heard.add("open " + did);
            }

            @Override
            public void didreciveAccessControllerMsg(int ability, String did, int code, String msg) {
                heard.add(ability + " " + code + " " + msg);
            }

            @Override
            public void didWriteFail(String did, String msg) {
                heard.add("write fail " + did);
            }
        });

        String user = JYYLSDKTools.BTbytesToHexString(JYYLSDKTools.userIdtoBytes("13800138000"));
        // The "00" open frame is written zero-padded to 20 bytes, as the next assertion shows. It
        // differs from the "01" frame in BLEDeviceEpdTest only in the byte after 01.
        lite.sendDataToBLEDevice(DID, MAC, BLEDeviceEpd.PackOpenbuf("00", user), false, false);
        BluetoothGatt gatt = connectedLock();
        // getLatestWrittenBytes returns only the most recent write on this one link.
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals("FE 10 00 00 01 00 01 38 00 13 80 00 00 00 00 00 00 00 00 00", JYYLSDKTools.BTbytesToHexString(written));
        reply(gatt, written);

        // the short link closed on the reply; the config read opens a long one
        lite.sendDataToBLEDevice(DID, MAC, BLEDeviceEpd.PackgetDeviceConfigbuf(), false, true);
        gatt = connectedLock();
        written = shadowOf(gatt).getLatestWrittenBytes();
        // Byte 4 is the position where the open frame holds 01; for the config request it must be
        // 0x08.
        assertEquals(0x08, written[4]);
        // The payload lands at bytes 6 to 10. The expected message reports delay 5, max_number
        // 1000 and store_number 3, so 0xE8 0x03 is read as little-endian 0x03E8 = 1000.
        reply(gatt, written, 5, 0xE8, 0x03, 3, 0);
        // on the long link still up, an empty command is a failed write
        lite.sendDataToBLEDevice(DID, MAC, "", false, true);

        assertEquals(Arrays.asList("open " + DID,
                "5 0 {\"emsg\":\"ok\",\"delay\":\"5\",\"max_number\":\"1000\",\"store_number\":\"3\"}", "write fail " + DID), heard);
        // closeBLESDK is called twice; the test passes only if the second call does not throw.
        lite.closeBLESDK();
        lite.closeBLESDK();
    }

    /** The lock's service appears, the link comes up and the pending command is written. */
    private BluetoothGatt connectedLock() {
        // getRemoteDevice returns the shadow for the same MAC each time. The last GATT in its list
        // belongs to the most recent send, because each send opens another one.
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The lock offers a primary service with a notify characteristic and a write
        // characteristic. The notify characteristic carries the descriptor. All of them use
        // SDKUitls's UUIDs.
        BluetoothGattService service = new BluetoothGattService(SDKUitls.UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SDKUitls.UUID_CHARREAD,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(SDKUitls.UUID_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(SDKUitls.UUID_CHARWRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Without this, the shadow would refuse to enable notifications on the read
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Runs main-looper tasks due within 300 ms, so discovery and the command write finish
        // before the caller reads the written bytes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return gatt;
    }

    /** Echoes the command's header with status 0 and the payload from byte 6. */
    private void reply(BluetoothGatt gatt, byte[] command, int... payload) {
        // The frame is always 20 bytes. Bytes 0 to 4 echo the command, byte 5 stays 0 as the
        // status, and the payload starts at byte 6. More than 14 payload values would overflow the
        // array.
        byte[] frame = new byte[20];
        System.arraycopy(command, 0, frame, 0, 5);
        for (int i = 0; i < payload.length; i++) frame[6 + i] = (byte) payload[i];
        BluetoothGattCharacteristic notify = gatt.getService(SDKUitls.UUID_SERVER).getCharacteristic(SDKUitls.UUID_CHARREAD);
        notify.setValue(frame);
        // The GATT callback is called directly, as the system would call it for an incoming
        // notification. The main looper then idles so posted work reaches the listener before the
        // next step.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
