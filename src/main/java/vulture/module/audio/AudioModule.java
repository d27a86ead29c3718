/*
 * Wraps AudioHandler as a container module. Messages from other modules arrive in onMessage and
 * are queued onto the AudioProcessor handler, which dispatches on msg.what to start or stop
 * capture, start or stop playback, apply configuration, or relay events. setContainer must run
 * before any message is handled: it creates the AudioHandler, registers the broadcast receiver and
 * sends the first feature mask and output gain to the call module. destroy unregisters the
 * receiver. Configuration messages write their settings through mPref and then send the call
 * module whatever changed.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.utils.BaseUtils;
import android.utils.SafeHandler;

import vulture.debug.DebuggingPreferences;
import vulture.module.base.IAinemoModule;
import vulture.module.base.IModuleContainer;
import vulture.module.base.ModuleTag;

public class AudioModule implements IAinemoModule {
    private static final String TAG = "AudioModule";

    // Features for audio
    private int mAudioFeatures = 0;

    private AudioHandler mAudioHandler;

    private IModuleContainer mContainer;
    private Context mContext;
    private DebuggingPreferences mPref;
    /**
     * Turns the CALL_AUDIO broadcast into message 3034 posted to the handler, so it goes through
     * the same queue as every other message.
     */
    private BroadcastReceiver callAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioHandler.CALL_AUDIO)) {
                mAudioProcessor.sendEmptyMessage(3034);
            }
        }
    };
    /**
     * All message handling runs through this handler, one message at a time.
     */
    private Handler mAudioProcessor = new AudioProcessor(this);

    public AudioModule(Context context) {
        mContext = context;
        mPref = new DebuggingPreferences(mContext);
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.AUDIO_MODULE;
    }

    @Override
    public void onMessage(ModuleTag from, Message message) {
        // The message is queued unchanged, and its data keys (sourceId, datasourceKey and the
        // config strings) are read later by AudioProcessor.
        mAudioProcessor.sendMessage(message);
    }

    @Override
    public void setContainer(IModuleContainer container) {
        mContainer = container;
        // Passing true makes the first call always send the DRC gain, and because mAudioFeatures
        // starts at 0 the feature mask is always sent the first time too.
        mAudioHandler = new AudioHandler(mContext, mContainer);
        this.register();
        updateAudioFeatureAndDeviceParam(true);
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioHandler.CALL_AUDIO);
        mContext.registerReceiver(callAudioReceiver, filter);

    }

    @Override
    public void destroy() {
        mContext.unregisterReceiver(callAudioReceiver);
    }

    public boolean switchMicMute() {
        L.i(TAG, "AudioModule switchMicMute");
        return mAudioHandler.switchMicMute();
    }

    public boolean switchSpeakerMute() {

        return mAudioHandler.switchSpeakerMute();
    }

    /**
     * The state is checked first so the handler toggles, and notifies the call module, only on a
     * real change; setMicMute works the same way.
     */
    public void setSpeakerMute(boolean mute) {
        if (mute != mAudioHandler.isMuteOutput()) {
            L.i(TAG, "AudioModule, setSpeakerMute:" + mute);
            mAudioHandler.switchSpeakerMute();
        }
    }

    public void switchSpeakerOnMode(boolean flag) {
        L.i(TAG, "switchSpeakerOnMode flag: " + flag);
        mAudioHandler.switchSpeakerOnMode(flag);
    }

    public void setMicMute(boolean mute) {
        L.i(TAG, "AudioModule setMicMute mute: " + mute + ", muteInput: " + mAudioHandler.isMuteInput());
        if (mute != mAudioHandler.isMuteInput()) {
            mAudioHandler.switchMicMute();
        }
    }

    public void resumeAudioState() {
        mAudioHandler.resumeAudioState();
    }

    public boolean checkMicEnable() {
        return mAudioHandler.isAudioEnable();
    }

    public boolean isMuteInput() {
        return mAudioHandler.isMuteInput();
    }

    public boolean headsetOrBtConnected() {
        return mAudioHandler.isHeadsetOrBtConnected();
    }

    /**
     * The base mask 466 has bit 8 clear, so with AEC enabled the result is 474 and without it
     * stays 466.
     */
    private int getAudioFeature() {
        int audioFeature = 466;

        if (mPref.isEnableAEC()) {
            audioFeature |= 8;
        }

        L.i(TAG, "AudioModule.getAudioFeature audioFeature = "
                + audioFeature);
        return audioFeature;
    }

    protected void sendAudioReadyMessage() {
        Message msg = Message.obtain();
        msg.what = 3022;
        mContainer.sendMessage(this.getModuleTag(),
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    protected void closeAudioHandler() {
        mAudioHandler.close();
        Message msg = Message.obtain();
        msg.what = 3023;
        mContainer.sendMessage(this.getModuleTag(),
                ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void updateAudioFeatureAndDeviceParam(boolean outDRCGainChanged) {
        // Compares against the last mask sent, so 3031 goes out only when the mask changes, such
        // as after an AEC switch. The AEC mode is 1 when enabled and 2 otherwise, and the delay is
        // fixed at 100.
        if (mAudioFeatures != getAudioFeature()) {
            mAudioFeatures = getAudioFeature();

            Message msgSetAudioFeature = Message.obtain();
            msgSetAudioFeature.what = 3031;
            msgSetAudioFeature.getData().putInt("audioAECMode",
                    mPref.isEnableAEC() ? 1 : 2);
            msgSetAudioFeature.getData().putInt("aeFeatureMask",
                    mAudioFeatures);
            msgSetAudioFeature.getData().putInt("audioAEDelay", 100);
            mContainer.sendMessage(this.getModuleTag(), ModuleTag.CALL_MODULE,
                    msgSetAudioFeature);
        }
        // The gain is sent whenever the caller says it changed, whether or not the mask changed.
        if (outDRCGainChanged) {
            Message msgSetDRCGain = Message.obtain();
            msgSetDRCGain.what = 3051;
            msgSetDRCGain.getData().putDouble("outDRCGain",
                    mPref.getOutDRCGain());
            mContainer.sendMessage(this.getModuleTag(), ModuleTag.CALL_MODULE,
                    msgSetDRCGain);
        }
    }

    private void handleSetAudioConfig(Message msg) {
        // Every key is optional; absent or empty strings leave that preference untouched.
        boolean outDRCGainChanged = false;

        String embedAECString = msg.getData().getString("embedAEC");
        String audioSourceString = msg.getData().getString("audioSource");
        String streamTypeString = msg.getData().getString("streamType");
        String captureSampleRateString = msg.getData().getString("captureSampleRate");
        String renderSampleRateString = msg.getData().getString("renderSampleRate");
        String outDRCGainString = msg.getData().getString("outDRCGain");
        L.i(TAG, "Audio Configs: embedAEC=" + embedAECString
                + ", audioSource=" + audioSourceString
                + ", streamType=" + streamTypeString
                + ", captureSampleRate=" + captureSampleRateString
                + ", renderSampleRate=" + renderSampleRateString
                + ", outDRCGain=" + outDRCGainString);

        if (BaseUtils.isNotEmpty(embedAECString)) {
            // "true", trimmed and in any case, turns off AEC and the AE dump; any other non-empty
            // value turns AEC on. The mask comparison at the end then sends the new mask.
            if (embedAECString.trim().equalsIgnoreCase("true")) {
                mPref.setEnableAEC(false);
                mPref.setEnableAudioAEDump(false);
            } else {
                mPref.setEnableAEC(true);
            }
        }

        if (BaseUtils.isNotEmpty(audioSourceString)) {
            // parseInt throws NumberFormatException on a non-numeric value, which ends the
            // handling of this message; in-range values are 0 to 7 for the source and 0 to 3 for
            // the stream type, and others are ignored.
            int audioSourceValue = Integer.parseInt(audioSourceString.trim());
            if (audioSourceValue >= 0 && audioSourceValue <= 7) {
                mPref.setCapAudioSource(audioSourceValue);
            }
        }

        if (BaseUtils.isNotEmpty(streamTypeString)) {
            int playStreamTypeValue = Integer.parseInt(streamTypeString.trim());
            if (playStreamTypeValue >= 0 && playStreamTypeValue <= 3) {
                mPref.setPlayStreamType(playStreamTypeValue);
            }
        }

        if (BaseUtils.isNotEmpty(captureSampleRateString)) {
            int capSampleRateValue = Integer.parseInt(captureSampleRateString.trim());
            // Capture accepts 8000, 16000, 44100 or 48000, while render below accepts no 8000.
            // Each rate is written only when it differs from the stored one.
            if ((capSampleRateValue == 16000 || capSampleRateValue == 8000
                    || capSampleRateValue == 44100 || capSampleRateValue == 48000)
                    && mPref.getCapSampleRate() != capSampleRateValue) {
                mPref.setCapSampleRate(capSampleRateValue);
            }
        }

        if (BaseUtils.isNotEmpty(renderSampleRateString)) {
            int playSampleRateValue = Integer.parseInt(renderSampleRateString.trim());
            if ((playSampleRateValue == 16000
                    || playSampleRateValue == 44100 || playSampleRateValue == 48000)
                    && mPref.getPlaySampleRate() != playSampleRateValue) {
                mPref.setPlaySampleRate(playSampleRateValue);
            }
        }

        if (BaseUtils.isNotEmpty(outDRCGainString)) {
            float outDRCGainValue = Float.parseFloat(outDRCGainString.trim());
            // The gain must differ from the stored one and lie strictly between 0 and 10. For
            // example, "2.5" with 1.0 stored is saved and sets the flag so 3051 is sent, while
            // "10" or "0" is ignored. Only this setting sets the flag.
            if (mPref.getOutDRCGain() != outDRCGainValue
                    && outDRCGainValue > 0
                    && outDRCGainValue < 10) {
                mPref.setOutDRCGain(outDRCGainValue);
                outDRCGainChanged = true;
            }
        }

        updateAudioFeatureAndDeviceParam(outDRCGainChanged);
    }

    /**
     * Holds the module through SafeHandler and passes it to handleMessage as ref.
     */
    private static final class AudioProcessor extends
            SafeHandler<AudioModule> {

        private AudioProcessor(AudioModule ref) {
            super(ref);
        }

        @Override
        public void handleMessage(AudioModule ref, Message msg) {
                L.i(TAG, "AudioModule.handleMessage:" + msg.what);
                switch (msg.what) {


                    case 3034:
                        // The broadcast is relayed as a new empty message with the same what to
                        // the business module.
                        Message msgAudio = Message.obtain();
                        msgAudio.what = 3034;
                        ref.mContainer.sendMessage(ref.getModuleTag(),
                                ModuleTag.BUSINESS_MODULE, msgAudio);
                        break;

                    case 3009:
                        // The ready message goes to the activity proxy before capture starts for
                        // the source.
                        ref.sendAudioReadyMessage();
                        ref.mAudioHandler.handleAudioStreamRequested(msg.getData().getString("sourceId"));
                        break;

                    case 3010:
                        // Capture stops for the source, then closeAudioHandler stops playback too,
                        // restores the normal mode and sends 3023 to the activity proxy.
                        ref.mAudioHandler.handleAudioStreamReleased(msg.getData().getString("sourceId"));
                        ref.closeAudioHandler();
                        break;

                    case 3011:
                        // Once the player has the new source, the original message is forwarded
                        // unchanged to the activity proxy.
                        ref.mAudioHandler.handleAudioStreamReceived(msg.getData().getString("sourceId"),
                                msg.getData().getInt("datasourceKey"));
                        ref.mContainer.sendMessage(ModuleTag.AUDIO_MODULE,
                                ModuleTag.ACTIVITY_PROXY_MODULE, msg);

                        break;

                    case 3012:
                        // The datasourceKey decides whether the content or the people slot is
                        // cleared.
                        ref.mAudioHandler.handleAudioStreamRemoved(msg.getData().getString("sourceId"),
                                msg.getData().getInt("datasourceKey"));
                        break;

                    case 4030:
                        ref.handleSetAudioConfig(msg);
                        break;

                    default:
                        break;
                }
        }
    }
}
