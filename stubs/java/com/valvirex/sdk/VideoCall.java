// Stand-in for the video-call service (its SDK is not here): a call to a device number answers
// connected and ends when the app hangs up or the allowed minutes run out.
package com.valvirex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class VideoCall {
	public interface Listener {
		void onConnected();

		/** seconds: how long the call was connected. */
		void onEnded(long seconds);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private long connectedAt = -1;
	private boolean ended;

	private VideoCall(Listener listener) {
		this.listener = listener;
	}

	/** Calls the number; the call may last at most the given minutes. */
	public static VideoCall dial(String number, final int minutes, Listener listener) {
		final VideoCall c = new VideoCall(listener);
		c.handler.post(() -> {
			c.connectedAt = SystemClock.elapsedRealtime();
			c.listener.onConnected();
			c.handler.postDelayed(c::hangup, minutes * 60000L);
		});
		return c;
	}

	/** This side hangs up. */
	public void hangup() {
		if (ended) return;
		ended = true;
		handler.removeCallbacksAndMessages(null);
		final long seconds = connectedAt < 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
		handler.post(() -> listener.onEnded(seconds));
	}

	public boolean isEnded() {
		return ended;
	}
}
