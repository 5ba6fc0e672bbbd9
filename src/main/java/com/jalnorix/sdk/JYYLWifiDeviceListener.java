package com.jalnorix.sdk;

import java.util.List;

/***
 * Wifi设备的代理人
 */
public abstract class JYYLWifiDeviceListener{

    /**
     * 收到连接MQttServer成功的回调
     */
    public void onConnectSuccess() {}

    /**
     * 收到连接MQttServer失败的回调
     */
    public void onConnectFail(int code,String msg) {}
    /**
     * 设备掉线的回调
     */
    public void didNotonLine(String devieId) {}

    /**
     * 订阅MQTTServer成功的回调
     */
    public void didSubscribeSuccess() {}

    /**
     * 订阅MQTTServer失败的回调
     */
    public void didSubscribeFail(int errCode) {}
    /**
     * 解除订阅MQTTServer成功的回调
     */
    public void didunSubscribeSuccess() {}

    /**
     * 解除订阅MQTTServer失败的回调
     */
    public void didunSubscribeFail() {}

    /**
     * 写命令到MQTTServer成功的回调
     */
    public void didWriteSuccess(String deviceId) {}

    /**
     * 写命令到MQTTServer失败的回调
     */
    public void didWriteFail(String deviceId) {}

    /**
     *  绑定设备成功的回调
     */
    public void didBondDeivceSuccess(String AppEui) {}



    /**
     *  绑定设备失败的回调
     */
    public void didBondDeivceFail(String AppEui, String msg) {}

    /**
     *  更新Wifi设备
     */
    public void didUpdateBondWifiDeviceSuccess() {}

    /**
     *  请求Wifi设备列表
     * List<JYWifiDevice>
     */
    public void didWifiDeviceList(List<JYWifiDevice> WifiDeviceList) {}

    /**
     * Wifi设备的通信
     */
    public void didReciveMessage(String deviceId,String msg) {}

    /**
     *  Wifi设备控制开关成功
     */
    public void didControlOpenSuccess(String deviceId) {}

    /**
     *  Wifi设备控制开关失败
     */
    public void didControlOpenFail(String deviceId) {}

    /**
     *  配置WIFI成功
     */
    public void didConfigWifiSuccess() {}

    /**
     *  配置WIFI失败
     */
    public void didConfigWifiFail() {}
}
