package com.jalnorix.bluetooth;

import java.util.List;

/***
 * 蓝牙设备的代理人
 */
public abstract class JYYLBLEDeviceListener{

    /**
     * 需要打开手机蓝牙
     */
    public void request_turnon_bluetooth() {}

    /**
     * 感应开门功能开启成功
     */
    public void didSetInductionSuccess() {}

    /**
     * 感应开门功能开启失败：1-手机不支持，2-蓝牙未开启
     */
    public void didSetInductionFail(int errorCode) {}

    /**
     * 蓝牙设备列表
     */
    public void didBLEDeviceList(List<JYBLEDevice> BLEDeviceList) {}

    /**
     * 扫描到可绑定的设备
     */
    public void didBondScanDeivceSuccess(JYBLEDevice BLEDevice) {}

    /**
     * 绑定扫描结束
     */
    public void didBondScanComplete() {}

    /**
     *  绑定设备成功的回调
     */
    public void didBondDeivceSuccess(String did) {}

    /**
     *  绑定设备失败的回调
     */
    public void didBondDeivceFail(String did, String msg) {}

    /**
     * 连接设备成功
     */
    public void didconnectDeviceSuccess() {}

    /**
     * 设备断开、或者连接失败
     */
    public void didDisconnect(int ErrorCode, String msg) {}

    /**
     * 写命令成功的回调
     */
    public void didWriteSuccess(String did) {}

    /**
     * 写命令失败的回调
     */
    public void didWriteFail(String did, String msg) {}

    /**
     * 设备发来的原始数据
     */
    public void didReciveMessage(String did, byte[] Msg) {}

    /**
     * 开锁成功
     */
    public void didControlOpenLockCmdSuccess(String did) {}

    /**
     * 开锁失败
     */
    public void didControlOpenLockCmdFail(String did, int Error_code, String Error_msg) {}

    /**
     * 进入加卡模式成功
     */
    public void didintoAddCardModeSuccess(String did) {}

    /**
     * 进入加卡模式失败
     */
    public void didintoAddCardModeFail(String did, int Error_code, String Error_msg) {}

    /**
     * 进入删卡模式成功
     */
    public void didintoDeletCardModeSuccess(String did) {}

    /**
     * 进入删卡模式失败
     */
    public void didintoDeletCardModeFail(String did, int Error_code, String Error_msg) {}

    /**
     * 已退出门禁管理模式
     */
    public void didalreadyExitAccessControllerMode(String did) {}

    /**
     * 门禁管理结果：ability 1-加卡 2-删卡 3-加密码 4-删用户 5-读配置 6-延时 7-管理密码 8-清空 9-复制用户
     */
    public void didreciveAccessControllerMsg(int ability, String did, int Error_code, String Error_msg) {}

    /**
     * 设备准备好接收复制数据
     */
    public void start_transmit_data() {}

    /**
     * 设备拒绝接收复制数据
     */
    public void start_transmit_data_fail() {}

    /**
     * 管理密码认证成功
     */
    public void didAuthSuccess(String did) {}

    /**
     * 管理密码认证失败
     */
    public void didAuthFail(String did, int Error_code, String Error_msg) {}
}
