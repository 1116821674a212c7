/*
 * Counts down on a button during a resend-code wait. Each tick locks the button, shows the whole
 * seconds left on the code background and tints the leading characters red. onFinish unlocks the
 * button and restores the submit background.
 */
package com.evrelin.license.report.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.evrelin.license.report.R;

public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Activity mActivity;

	public TimeCountUtil(Activity activity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.mActivity = activity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {// 计时完毕时触发
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		btn.setBackground(mActivity.getResources().getDrawable(
				R.drawable.selector_submit_btn));
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		btn.setClickable(false);
		// Integer division drops the remainder, e.g. 59900 ms left shows 59.
		btn.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后可重新发送").toString());
		btn.setBackground(mActivity.getResources().getDrawable(
				R.drawable.selector_code));
		Spannable span = new SpannableString(btn.getText().toString());
		// Colours characters 0 and 1 red: both digits at 59, but the digit plus 秒 at 9.
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);

	}
}
