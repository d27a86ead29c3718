/*
 * Drives the device audio path for a call. It starts and stops microphone capture on AudioCapture
 * and playback on AudioPlay, and routes output among Bluetooth SCO, wired headset, earpiece and
 * loudspeaker through AudioManager. Stream events come in through the handle* methods, while
 * HeadsetManager and AudioFocusManager call back into it when devices or focus change. Route
 * changes end in resumeAudioState, which works out the route again from the current connections
 * and mEarphoneMode. Mute toggles and headset changes are reported to the call module as message
 * 3030 carrying an "audioEvent" string.
 */
package vulture.module.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;

import vulture.debug.DebuggingPreferences;
import vulture.module.base.IModuleContainer;
import vulture.module.base.ModuleTag;

@SuppressLint("NewApi")
public class AudioHandler implements HeadsetManager.HeadsetChangeListener, AudioFocusManager.AudioFocusChangeListener {

    public static final String CALL_AUDIO = "com.dragoon.android.broadcast.audio";

    private static final String TAG = "AudioHandler";

    private Context mContext;
    private IModuleContainer mContainer;
    private AudioCapture mCapture;
    private AudioPlay mPlayer;
    private AudioManager mAudioManager;
    private DebuggingPreferences mPref;
    private HeadsetManager mHeadsetManager;
    /**
     * The mute flags mirror what was last pushed to the capture and player objects; only the
     * toggle methods flip them, and they push the new value in the same step.
     */
    private boolean mMuteInput = false;
    private boolean mMuteOutput = false;
    /**
     * Set by switchSpeakerOnMode; when no headset is connected, true makes resumeAudioState pick
     * the earpiece instead of the loudspeaker.
     */
    private boolean mEarphoneMode = false;
    private AudioFocusManager mAudioFocusManager;
    /**
     * Output mute state saved at the first focus loss, so a later focus gain restores it instead
     * of always unmuting.
     */
    private boolean mAudioMuteBeforeFocusLoss = false;
    /**
     * True while focus counts as lost; it turns repeated loss callbacks into no-ops so the saved
     * mute state is not overwritten by the forced mute.
     */
    private boolean mFocusLoss = false;

    /**
     * Registers this object as the listener on the headset and focus managers;
     * mHeadsetManager.register() only runs later, when playback first starts, and close undoes it.
     */
    public AudioHandler(Context ctx, IModuleContainer container) {
        mContext = ctx;
        mContainer = container;
        mCapture = new AudioCapture(mContext);
        mPlayer = new AudioPlay();
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mPref = new DebuggingPreferences(mContext);
        L.i(TAG, "AudioHandler Constructor: manufacture = " + Build.MANUFACTURER
                + ", model = " + Build.MODEL + ", version = " + Build.VERSION.RELEASE);
        mHeadsetManager = HeadsetManager.getInstance(ctx);
        mHeadsetManager.setBluetoothChangeListener(this);
        mAudioFocusManager = AudioFocusManager.getInstance(ctx);
        mAudioFocusManager.setAudioFocusChangeListener(this);
    }

    /**
     * Resets mEarphoneMode, so after close the routing falls back to the loudspeaker unless a
     * headset is connected or switchSpeakerOnMode is called again.
     */
    public void close() {
        L.i(TAG, "AudioHandler close");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mCapture.stopCapture();
        mPlayer.stopPlay();
        mHeadsetManager.unregister();
        mEarphoneMode = false;
    }

    public void handleAudioStreamRequested(String sourceId) {
        L.i(TAG, "AudioHandler handleAudioStreamRequested sourceId="
                + sourceId);
        // Capture is stopped before it is set up again, so a repeated request restarts the
        // recorder with the current preference values; the third argument is the inverse of the
        // AEC preference.
        mCapture.stopCapture();
        mCapture.initRecorder(mPref.getCapAudioSource(), mPref.getCapSampleRate(),
                !mPref.isEnableAEC());
        mCapture.startCapture(sourceId);
        // The same id is given to the player as its loopback source; release clears it before
        // stopping capture.
        mPlayer.setLoopbackSourceId(sourceId);
    }

    public void handleAudioStreamReleased(String sourceId) {
        L.i(TAG, "AudioHandler handleAudioStreamReleased sourceId = "
                + sourceId);
        mPlayer.setLoopbackSourceId(null);
        mCapture.stopCapture();
    }

    public void handleAudioStreamReceived(String sourceId, int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamReceived sourceId = "
                + sourceId + ", sourceKey = " + sourceKey);

        // source key 2 is the content stream, anything else is people
        if (sourceKey == 2) {
            mPlayer.setContentSourceId(sourceId);
        } else {
            mPlayer.setPeopleSourceId(sourceId);
        }

        // Setup runs only when the player is idle, so the first stream starts playback and a
        // second one (people plus content) just sets its id on the running player. Mode, headset
        // registration and the focus request all happen before the player is restarted with the
        // preferred stream type and sample rate.
        if (!mPlayer.isPlaying()) {
            mAudioManager.setMode(mPref.getAudioMode());
            mHeadsetManager.register();
            L.i(TAG, "AudioHandler handleAudioStreamReceived sourceId = " + sourceId);
            if (mAudioFocusManager != null) {
                mAudioFocusManager.requestFocus();
                // Clearing mFocusLoss here means a later AUDIOFOCUS_GAIN callback neither unmutes
                // nor reroutes, because that branch only acts while mFocusLoss is true.
                mFocusLoss = false;
            }
            mPlayer.stopPlay();
            mPlayer.initPlay(mPref.getPlayStreamType(),
                    mPref.getPlaySampleRate());
            mPlayer.startPlay();
        }
    }

    public void handleAudioStreamRemoved(String sourceId,
                                         int sourceKey) {
        L.i(TAG, "AudioHandler handleAudioStreamRemoved sourceId = " + sourceId
                + ", sourceKey = " + sourceKey);

        if (sourceKey == 2) {
            mPlayer.setContentSourceId(null);
        } else {
            mPlayer.setPeopleSourceId(null);
        }

        // Playback stops only once both ids are cleared. For example, removing the content stream
        // while a people stream is still set keeps playing. Releasing focus also sets mFocusLoss,
        // so loss callbacks that follow are ignored.
        if (mPlayer.getPeopleSourceId() == null && mPlayer.getContentSourceId() == null) {
            mPlayer.stopPlay();
            if (mAudioFocusManager != null) {
                mAudioFocusManager.releaseFocus();
                mFocusLoss = true;
            }
            mMuteOutput = false;
        }
    }

    public boolean switchMicMute() {
        L.i(TAG, "AudioHandler switchMicMute mMuteInput: " + mMuteInput);
        // The flag flips before the capture object and the call module are told, and the new state
        // is returned to the caller.
        mMuteInput = !mMuteInput;
        mCapture.setMute(mMuteInput);
        String stateStr = "microphone " + (mMuteInput ? "mute" : "unmute");

        Message msg = Message.obtain();
        msg.what = 3030;
        msg.getData().putString("audioEvent", stateStr);
        mContainer.sendMessage(ModuleTag.AUDIO_MODULE,
                ModuleTag.CALL_MODULE, msg);

        return mMuteInput;
    }

    public boolean isMuteInput() {
        return mMuteInput;
    }

    public boolean switchSpeakerMute() {
        mMuteOutput = !mMuteOutput;
        mPlayer.setMute(mMuteOutput);

        String stateStr = "speaker " + (mMuteOutput ? "mute" : "unmute");

        Message msg = Message.obtain();
        msg.what = 3030;
        msg.getData().putString("audioEvent", stateStr);
        mContainer.sendMessage(ModuleTag.AUDIO_MODULE,
                ModuleTag.CALL_MODULE, msg);

        return mMuteOutput;
    }

    /**
     * Toggles only when the requested state differs, so two calls with the same value send at most
     * one notification.
     */
    public void setSpeakerMute(boolean mute) {
        if (mute != mMuteOutput) {
            this.switchSpeakerMute();
        }
    }

    public void switchSpeakerOnMode(boolean flag) {
        L.i(TAG, "switchSpeakerOnMode isSpeakerphoneOn: " + mAudioManager.isSpeakerphoneOn()
                + ", flag: " + flag);

        // True means loudspeaker and false means earphone mode. The direct setSpeakerphoneOn can
        // be overridden at once by resumeAudioState: with a Bluetooth headset connected, the
        // speaker is forced off whatever the flag is.
        mEarphoneMode = !flag;

        if (flag != mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(flag);
        }
        resumeAudioState();
    }

    public boolean isMuteOutput() {
        return mMuteOutput;
    }

    /**
     * Synchronized so that overlapping calls from the listener callbacks and from the module
     * cannot interleave the mode and route changes.
     */
    public synchronized void resumeAudioState() {
        L.i(TAG, "resumeAudioState: bluetooth: " + mHeadsetManager.isBTHeadsetConnected()
                + ", a2dp: " + mHeadsetManager.isBTA2DPConnected() + ", wired headset: " + mHeadsetManager.isWiredHeadsetConnected());

        L.i(TAG, "resumeAudioState: before setMode, mode: " + mAudioManager.getMode());

        // A Bluetooth headset takes priority over every other output. The mode goes to MODE_NORMAL
        // before SCO is switched on, and the loudspeaker is turned off.
        if (mHeadsetManager.isBTHeadsetConnected()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

            L.i(TAG, "resumeAudioState: before setBluetoothOn, bluetoothScoOn: " + mAudioManager.isBluetoothScoOn());
            mHeadsetManager.setBluetoothOn(true);

            L.i(TAG, "resumeAudioState: before setSpeakerphoneOn, speakerOn: " + mAudioManager.isSpeakerphoneOn());
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            // Without Bluetooth, SCO is switched off. A wired headset comes first, then earphone
            // mode, and only if neither applies is the loudspeaker used. For example, with nothing
            // connected and mEarphoneMode false, the speaker goes on and then the preferred mode
            // is applied.
            mHeadsetManager.setBluetoothOn(false);

            L.i(TAG, "resumeAudioState: before setSpeakerphoneOn, speakerOn: " + mAudioManager.isSpeakerphoneOn());
            if (mHeadsetManager.isWiredHeadsetConnected()) {
                mAudioManager.setSpeakerphoneOn(false);
            } else if (mEarphoneMode) {
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                mAudioManager.setSpeakerphoneOn(true);
            }

            L.i(TAG, "resumeAudioState: before setMode, mode: " + mAudioManager.getMode());
            mAudioManager.setMode(mPref.getAudioMode());
        }
        L.i(TAG, "resumeAudioState: after setMode, mode: " + mAudioManager.getMode());
    }

    public boolean isAudioEnable() {
        return mCapture.isAudioEnable();
    }

    public boolean isHeadsetOrBtConnected() {
        return mHeadsetManager.isBTHeadsetConnected() || mHeadsetManager.isWiredHeadsetConnected();
    }

    @Override
    public void onHeadsetStateChanged(int type, int state) {
        L.i(TAG, "onHeadsetStateChanged type: " + type + ", state: " + state);
        // Only type 0 events are reported to the call module; state 0 reads "speaker on" and any
        // other state reads "headset on". The route is worked out again for every type.
        if (type == 0) {
            String stateStr = state == 0 ? "speaker on" : "headset on";
            Message msg = Message.obtain();
            msg.what = 3030;
            msg.getData().putString("audioEvent", stateStr);
            mContainer.sendMessage(ModuleTag.AUDIO_MODULE,
                    ModuleTag.CALL_MODULE, msg);
        }
        resumeAudioState();
    }

    @Override
    public void onAudioFocusStateChanged(int focusChange) {
        // Full and transient loss are handled the same way, and a loss that allows ducking changes
        // nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                L.i(TAG, "onAudioFocusChange: gain focus!");
                // Example: if output was unmuted when focus was lost, false is saved and output is
                // muted; on gain it is unmuted and the route restored. If the output was already
                // muted, true is saved and it stays muted after gain.
                if (mFocusLoss) {
                    mFocusLoss = false;
                    if (!mAudioMuteBeforeFocusLoss) {
                        setSpeakerMute(false);
                    }
                    resumeAudioState();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                L.i(TAG, "onAudioFocusChange: loss focus!");
                if (!mFocusLoss) {
                    mFocusLoss = true;
                    mAudioMuteBeforeFocusLoss = isMuteOutput();
                    setSpeakerMute(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                L.i(TAG, "onAudioFocusChange: loss transient!");
                if (!mFocusLoss) {
                    mFocusLoss = true;
                    mAudioMuteBeforeFocusLoss = isMuteOutput();
                    setSpeakerMute(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                L.i(TAG, "onAudioFocusChange: loss transient can duck! do nothing");
                break;
            default:
                break;
        }
        L.i(TAG, "onAudioFocusChange: done! mFocusLoss is " + mFocusLoss);
    }
}
