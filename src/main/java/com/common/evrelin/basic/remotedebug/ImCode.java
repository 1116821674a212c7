package com.common.evrelin.basic.remotedebug;

/**
 * The two pairs use distinct values, so one code field can carry either pair.
 */
public interface ImCode {
	int SdCardExist = 1000;// sd卡存在
	int NoSdCardExist = 1001;// sd卡不存在
	
	int SubRemoteFile = 1002;// 有子文件
	int NoSubRemoteFile = 1003;// 无子文件
}
