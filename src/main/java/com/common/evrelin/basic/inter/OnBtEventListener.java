package com.common.evrelin.basic.inter;

import android.bluetooth.BluetoothDevice;

/******************************************************************************
 * 功能：处理蓝牙相关事件
 *******************************************************************************/
public interface OnBtEventListener {


    /***** 以下为扫描蓝牙设备回调 *****/
    /** 扫描到新设备 */
    public void onBtFoundNewDevice(BluetoothDevice device);

    /** 扫描完成 */
    public void onBtScanCompleted();



    /***** 以下为连接蓝牙设备回调 *****/
    /** 连接失败 */
    public void onBtConnectFail(BluetoothDevice device, String info);
    /** 连接成功 */
    public void onBtConnected(BluetoothDevice device);
    /** 断开连接 */
    public void onBtDisconnected(BluetoothDevice device);



    /***** 以下为发送或接收数据时回调 ****/
    /** 发送数据成功 */
    public void onBtDataSent(byte[] sent);
    /** 接收数据成功 */
    public void onNotifyBtDataRecv();
    /** 数据传输异常 */
    public void onBtDataTransException(BluetoothDevice device, String reason);
}
