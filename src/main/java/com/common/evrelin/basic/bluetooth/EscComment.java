package com.common.evrelin.basic.bluetooth;

/**
 * 打印机 ESC 命令数据：buf 中前 index 个字节为要发送给打印机的内容
 */
public class EscComment {

	public byte[] buf;
	public int index;
}
