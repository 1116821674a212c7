package com.socket.common;

import java.io.Serializable;

/**
 * 自定义通用对象
 */
public class CommonData implements Serializable{
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 标识id */
	private int commonId;
    
	/** 标识信息 */
    private String identify;
    private String result;
    
    private String time;
    /**
     * Whatever is stored here must be Serializable or null when this object is written, otherwise
     * writeObject throws NotSerializableException. SocketClient reads back only a String or null here.
     */
    private Object otherObj;
	public int getCommonId() {
		return commonId;
	}
	public void setCommonId(int commonId) {
		this.commonId = commonId;
	}
	public String getIdentify() {
		return identify;
	}
	public void setIdentify(String identify) {
		this.identify = identify;
	}
	public Object getOtherObj() {
		return otherObj;
	}
	public void setOtherObj(Object otherObj) {
		this.otherObj = otherObj;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
    
    
}
