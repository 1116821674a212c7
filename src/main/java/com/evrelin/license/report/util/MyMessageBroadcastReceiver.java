package com.evrelin.license.report.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信接收：从验证码短信中取出验证码交给监听器
 * 短信格式："...验证码为:{smsCode},请在页面输入完成验证..."
 */
public class MyMessageBroadcastReceiver extends BroadcastReceiver {

	private static final Pattern CODE = Pattern.compile("验证码为:([^,]+),");
	private static final Pattern DIGITS = Pattern.compile("验证码\\D*(\\d+)");

	public interface MessageListener {
		void onReceived(String message);
	}

	private MessageListener messageListener;

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : messages) {
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		String code = getCode(body.toString());
		if (code != null && messageListener != null) {
			messageListener.onReceived(code);
		}
	}

	/**
	 * 取出验证码，没有则返回null
	 */
	static String getCode(String text) {
		Matcher m = CODE.matcher(text);
		if (m.find()) {
			return m.group(1).trim();
		}
		m = DIGITS.matcher(text);
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}
}
