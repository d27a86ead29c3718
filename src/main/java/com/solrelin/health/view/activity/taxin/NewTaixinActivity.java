/*
 * Replays a kept fetal heart recording. onCreate loads the samples between the intent's startTime
 * and endTime into fhrs and draws them. The play button toggles a MediaPlayer over the WAV file
 * named after startTime. While audio plays, the progress runnable on the main-thread handler maps
 * the playback position to a sample index and reschedules itself. It stops rescheduling once
 * playback pauses or ends. The player is created on the first play and released in onDestroy,
 * after pending progress callbacks are removed.
 */
package com.solrelin.health.view.activity.taxin;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridarix.util.FilePathUtils;
import com.selbetor.pw.R;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.TaixinEntity;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.view.activity.newTemp.YMActivity;
import com.solrelin.health.view.widget.CurveView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 胎心回放 (activity_new_taixin): a kept fetal heart recording ("his", "startTime", "endTime") with
 * its curve; play sounds its <start>.wav and shows the heart rate at the point played.
 */
public class NewTaixinActivity extends YMActivity {
	/**
	 * Milliseconds of audio per fhrs entry, and also the refresh interval; for example, position
	 * 2300 ms gives index 2300 / 500 = 4.
	 */
	private static final long PERIOD_MS = 500;
	/**
	 * Bound to the main looper, so progress may update views directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Integer> fhrs = new ArrayList<>();
	private long startTime, endTime;
	private MediaPlayer player;
	private TextView tvFhr, tvTime, btnPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_taixin);
		initActionBar("胎心回放", -1);
		// A missing extra gives 0 for either bound.
		startTime = getIntent().getLongExtra("startTime", 0);
		endTime = getIntent().getLongExtra("endTime", 0);
		tvFhr = findViewById(R.id.tv_taixin_lv);
		tvTime = findViewById(R.id.tv_record_time);
		btnPlay = findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		// Each record's fhr1 becomes one curve point, in the order getData returns the records.
		for (TaixinEntity e : CommonUtil.getData(ct, null, false, startTime, endTime).getData()) {
			fhrs.add(e.fhr1);
		}
		((CurveView) findViewById(R.id.cv_tx)).setData(fhrs, 50, 210);
		// Shows zero elapsed time over the recording length, endTime minus startTime.
		tvTime.setText(CommonUtil.getDuration(0) + "/" + CommonUtil.getDuration(endTime - startTime));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_play) {
			return;
		}
		// A tap while playing only pauses; the player is kept, so the next tap resumes from the
		// same position.
		if (player != null && player.isPlaying()) {
			player.pause();
			btnPlay.setText("播放");
			return;
		}
		try {
			// The player is built only on the first play; later taps reuse it, and after
			// completion start plays the file again from the beginning.
			if (player == null) {
				File wave = new File(FilePathUtils.getIntance(ct).getDefaultFilePath(), startTime + ".wav");
				if (!wave.exists()) {
					CommonUtil.makeCustomToast(ct, "无音频文件");
					return;
				}
				player = new MediaPlayer();
				player.setDataSource(wave.getAbsolutePath());
				// Synchronous prepare; an unreadable file throws here and ends in the toast below.
				player.prepare();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						btnPlay.setText("播放");
					}
				});
			}
			player.start();
			btnPlay.setText("暂停");
			// Restarts the update loop; progress returns without reposting once the player is not
			// playing, so a pause ends the loop.
			handler.post(progress);
		} catch (Exception e) {
			CommonUtil.makeCustomToast(ct, "无法播放音频文件");
		}
	}

	/** While playing: the heart rate at the point played, every half second. */
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (player == null || !player.isPlaying()) {
				return;
			}
			int pos = player.getCurrentPosition();
			int i = (int) (pos / PERIOD_MS);
			// Guards against audio that runs longer than the sample list; past the end, only the
			// time text updates.
			if (i < fhrs.size()) {
				tvFhr.setText(String.valueOf(fhrs.get(i)));
			}
			tvTime.setText(CommonUtil.getDuration(pos) + "/" + CommonUtil.getDuration(endTime - startTime));
			handler.postDelayed(this, PERIOD_MS);
		}
	};

	@Override
	public Result doFetchData(Object param) throws Exception {
		// No background work of its own; the task object is passed through unchanged.
		return (Result) param;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Callbacks are removed before release, so no pending run can touch a released player.
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
		}
	}
}
