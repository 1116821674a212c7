/*
 * Records or plays one audio file named by the launching Intent, with a status line and a single
 * button built in code. In record mode recording starts in onCreate, and the button stops it: the
 * path is returned as the result, passed to MediaStore.acquire when one is set, and the screen
 * closes. In play mode playback starts at once, and the button alternates between stopping (pause
 * and rewind) and playing again. The recorder and player fields double as the state, since a
 * non-null recorder means recording is running, and onDestroy releases whichever is still held.
 */
package com.common.evrelin.basic.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.media.data.MediaStore;

import java.io.File;

/**
 * 录音与播放：extra "STRPHOTOPATH"为音频文件路径，"ISINSERT"为true时录制新的音频到该路径，否则播放该文件
 */
public class AudioActivity extends Activity {
	/** 录音完成回调，参数为音频文件路径 */
	public interface AudioAcquire {
		void callback(String audioPath);
	}

	private String audioPath;
	private boolean isInsert;
	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;
	private TextView stateTxtView;
	private Button optBtnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioPath = getIntent().getStringExtra("STRPHOTOPATH");
		isInsert = getIntent().getBooleanExtra("ISINSERT", false);

		LinearLayout mainLltView = new LinearLayout(this);
		mainLltView.setOrientation(LinearLayout.VERTICAL);
		mainLltView.setGravity(Gravity.CENTER);
		mainLltView.setBackgroundColor(Color.WHITE);
		stateTxtView = new TextView(this);
		stateTxtView.setTextColor(Color.BLACK);
		stateTxtView.setTextSize(18);
		stateTxtView.setGravity(Gravity.CENTER);
		mainLltView.addView(stateTxtView);
		optBtnView = new Button(this);
		mainLltView.addView(optBtnView);
		setContentView(mainLltView);

		optBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of checks gives the button its meaning: a live recorder wins, then a
				// playing player; the !isInsert check keeps record mode from ever turning into
				// playback.
				if (mediaRecorder != null) {
					stopRecord();
				} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					stopPlay();
				} else if (!isInsert) {
					startPlay();
				}
			}
		});
		if (isInsert) {
			startRecord();
		} else {
			startPlay();
		}
	}

	private void startRecord() {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// AMR narrow-band container and encoder, so the file at audioPath is AMR whatever its
			// extension says.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(audioPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			stateTxtView.setText("正在录音...");
			optBtnView.setText("停止录音");
		} catch (Exception e) {
			Log.error(e);
			mediaRecorder.release();
			mediaRecorder = null;
			Toast.makeText(this, "无法录音!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** 停止录音，把文件路径交回调用方后关闭 */
	private void stopRecord() {
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		Intent data = new Intent();
		data.putExtra("STRPHOTOPATH", audioPath);
		setResult(RESULT_OK, data);
		if (MediaStore.acquire != null) {
			MediaStore.acquire.callback(audioPath);
		}
		finish();
	}

	private void startPlay() {
		try {
			// The player is created and prepared once; later presses restart it from the position
			// 0 that stopPlay leaves.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stateTxtView.setText(new File(audioPath).getName());
						optBtnView.setText("播放");
					}
				});
				mediaPlayer.setDataSource(audioPath);
				mediaPlayer.prepare();
			}
			mediaPlayer.start();
			stateTxtView.setText("正在播放: " + new File(audioPath).getName());
			optBtnView.setText("停止");
		} catch (Exception e) {
			Log.error(e);
			stateTxtView.setText("无法播放: " + audioPath);
			optBtnView.setText("播放");
			// A failed setup leaves the player unusable, so it is released and cleared, and the
			// next press builds a new one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void stopPlay() {
		mediaPlayer.pause();
		// Pause plus seekTo(0) acts as a stop that keeps the prepared player for reuse.
		mediaPlayer.seekTo(0);
		stateTxtView.setText(new File(audioPath).getName());
		optBtnView.setText("播放");
	}

	@Override
	protected void onDestroy() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
