/*
 * Opens the three media activities with the extras MediaView sends and checks what each shows.
 * PhotoShowActivity decodes a real 8 by 8 PNG, VideoPlayActivity hands its path to a VideoView and
 * starts it, and AudioActivity either plays or records depending on ISINSERT. Playback under
 * Robolectric needs media info registered for the path first. MediaStore.acquire is a static hook
 * the recording test sets and then clears.
 */
package com.common.evrelin.basic.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.evrelin.basic.media.activity.AudioActivity;
import com.common.evrelin.basic.media.activity.PhotoShowActivity;
import com.common.evrelin.basic.media.activity.VideoPlayActivity;
import com.common.evrelin.basic.media.data.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ViewGroup content(Activity activity) {
		// The first child of android.R.id.content is the root view the activity set.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void viewersShowThePhotoPlayTheVideoAndTheAudio() throws Exception {
		File photo = tmp.newFile("p.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real compressed PNG, so the image view ends up with a decoded drawable.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class);
		intent.putExtra("PHOTOFILEPATH", photo.getPath());
		Activity photoShow = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
		ImageView image = (ImageView) ((ViewGroup) photoShow.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());

		intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
		// The path need not exist; the shadow VideoView only records it and the start request.
		intent.putExtra("VIDEOPATH", "/sdcard/DCIM/v.mp4");
		Activity videoPlay = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) videoPlay.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("/sdcard/DCIM/v.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		String audio = tmp.getRoot() + "/c.amr";
		// ShadowMediaPlayer only plays data sources that have media info; this registers a 1000 ms
		// clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
		intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class);
		intent.putExtra("STRPHOTOPATH", audio);
		// false opens playback, with the status text and a toggle button; the click flips the
		// button text.
		intent.putExtra("ISINSERT", false);
		Activity audioPlay = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		TextView state = (TextView) content(audioPlay).getChildAt(0);
		Button button = (Button) content(audioPlay).getChildAt(1);
		assertEquals("正在播放: c.amr", state.getText().toString());
		button.performClick();
		assertEquals("播放", button.getText().toString());
	}

	@Test
	public void recordingIsHandedBackWhenStopped() {
		String[] acquired = new String[1];
		// The hook receives the recorded path when recording stops.
		MediaStore.acquire = path -> acquired[0] = path;
		String audio = tmp.getRoot() + "/new.amr";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class);
		intent.putExtra("STRPHOTOPATH", audio);
		intent.putExtra("ISINSERT", true);
		Activity record = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		Button button = (Button) content(record).getChildAt(1);
		assertEquals("停止录音", button.getText().toString());

		button.performClick();
		// Stopping finishes the activity with RESULT_OK and the path in STRPHOTOPATH.
		assertTrue(record.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		assertEquals(audio, shadowOf(record).getResultIntent().getStringExtra("STRPHOTOPATH"));
		assertEquals(audio, acquired[0]);
		// Cleared because the hook is static and would otherwise outlive this test.
		MediaStore.acquire = null;
	}
}
