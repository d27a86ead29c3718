// Stand-in for the Bluetooth fetal monitor and its stream decoder (com.luckcome.lmtpdecorder): the
// device is not here, so this plays its part for the connected BluetoothDevice.
package com.luckcome.lmtpdecorder;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.luckcome.lmtpdecorder.data.FhrData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * Once started, hands the listener one FhrData reading every half second on the main thread, as
 * the monitor sends them: a heart rate around 140 bpm with slow variation, a contraction wave
 * every few minutes and now and then a movement. While a recording runs, the heart sound of each
 * half second (8-bit mono PCM, beats at the current rate) is appended to a WAV file.
 */
public class LMTPDecoder {
	public interface LMTPDecoderListener {
		void fhrDataChanged(FhrData data);
	}

	public static final long PERIOD_MS = 500;
	public static final int SAMPLE_RATE = 4000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random;
	private LMTPDecoderListener listener;
	private boolean working;
	private long tick, sample;
	private RandomAccessFile wave;
	private int waveBytes;

	public LMTPDecoder(BluetoothDevice device) {
		random = new Random(device.getAddress().hashCode());
	}

	public void setLMTPDecoderListener(LMTPDecoderListener listener) {
		this.listener = listener;
	}

	public void startWork() {
		if (!working) {
			working = true;
			handler.postDelayed(step, PERIOD_MS);
		}
	}

	public void stopWork() {
		working = false;
		handler.removeCallbacks(step);
		finishRecordWave();
	}

	/** Starts writing the sound to file (replacing it). */
	public void startRecordWave(File file) throws IOException {
		finishRecordWave();
		wave = new RandomAccessFile(file, "rw");
		wave.setLength(0);
		wave.write(new byte[44]);
		waveBytes = 0;
	}

	/** Ends the recording: writes the WAV header for the sound written. */
	public void finishRecordWave() {
		if (wave == null) {
			return;
		}
		try {
			wave.seek(0);
			wave.writeBytes("RIFF");
			wave.writeInt(Integer.reverseBytes(36 + waveBytes));
			wave.writeBytes("WAVEfmt ");
			wave.writeInt(Integer.reverseBytes(16));
			wave.writeShort(Short.reverseBytes((short) 1));
			wave.writeShort(Short.reverseBytes((short) 1));
			wave.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			wave.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			wave.writeShort(Short.reverseBytes((short) 1));
			wave.writeShort(Short.reverseBytes((short) 8));
			wave.writeBytes("data");
			wave.writeInt(Integer.reverseBytes(waveBytes));
			wave.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		wave = null;
	}

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			tick++;
			FhrData d = new FhrData();
			d.fhr1 = 140 + (int) Math.round(8 * Math.sin(tick / 20.0)) + random.nextInt(5) - 2;
			d.toco = 10 + (int) Math.round(40 * Math.max(0, Math.sin(tick / 60.0)));
			d.afm = random.nextInt(30) == 0 ? 40 + random.nextInt(40) : random.nextInt(5);
			if (wave != null) {
				writeSound(d.fhr1);
			}
			if (working) {
				handler.postDelayed(this, PERIOD_MS);
			}
			if (listener != null) {
				listener.fhrDataChanged(d);
			}
		}
	};

	private void writeSound(int fhr) {
		int n = (int) (SAMPLE_RATE * PERIOD_MS / 1000);
		byte[] pcm = new byte[n];
		double beat = 60.0 / fhr;
		for (int i = 0; i < n; i++, sample++) {
			double t = (double) sample / SAMPLE_RATE;
			double amp = (t % beat) < 0.06 ? 90 * Math.sin(2 * Math.PI * 120 * t) : random.nextInt(7) - 3;
			pcm[i] = (byte) (128 + (int) amp);
		}
		try {
			wave.write(pcm);
			waveBytes += n;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
