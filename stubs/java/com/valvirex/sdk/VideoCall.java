// Stand-in for the video-call service (its SDK is not here): a call to a device number answers
// connected and ends when either side hangs up or the allowed minutes run out.
package com.valvirex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class VideoCall {
	public interface Listener {
		void onConnected();

		/** seconds: how long the call was connected. */
		void onEnded(long seconds);
	}

	private static final Map<String, VideoCall> CALLS = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String number;
	private final Listener listener;
	private long connectedAt = -1;
	private boolean ended;

	private VideoCall(String number, Listener listener) {
		this.number = number;
		this.listener = listener;
	}

	/** Calls the number; the call may last at most the given minutes. */
	public static VideoCall dial(String number, final int minutes, Listener listener) {
		final VideoCall c = new VideoCall(number, listener);
		CALLS.put(number, c);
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
		CALLS.remove(number);
		final long seconds = connectedAt < 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
		handler.post(() -> listener.onEnded(seconds));
	}

	public boolean isEnded() {
		return ended;
	}

	/** The far side (the called device) hangs up. */
	public static void hangupRemote(String number) {
		VideoCall c = CALLS.get(number);
		if (c != null) c.hangup();
	}
}
