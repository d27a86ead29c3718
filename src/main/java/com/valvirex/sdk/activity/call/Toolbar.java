/*
 * Builds an in-call control bar whose child views are inflated from a portrait or landscape layout
 * chosen by setLayoutStatus, and turns taps, long presses and drags on them into numeric action
 * codes passed to a UserActionListener, sometimes with a Bundle of flags. setLayoutStatus must run
 * first, because initToolbarButtons looks up and wires the buttons only after inflation and
 * several setters use them without a null check. The listener must be set, and for the debug
 * buttons the statistics and roster views supplied, before the user can interact. Mute and
 * recording images change only when the owner calls the matching setter back, while audio-only and
 * speaker mode are toggled here and reported outward. Far-end camera control comes from four arrow
 * buttons and a draggable pan circle, both routed through sendFeccCommand, which drops repeated
 * turn codes and picks the matching stop code.
 */
package com.valvirex.sdk.activity.call;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.utils.ResourceUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.sdk.base.widget.CallRosterView;
import com.valvirex.sdk.base.widget.CallStatisticsView;
import com.valvirex.shared.call.RecordingState;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A RelativeLayout that owns no layout of its own until setLayoutStatus inflates one into it;
 * every button field below is filled or cleared by initToolbarButtons for the current layout
 * status.
 */
public class Toolbar extends RelativeLayout {

    private static final String TAG = "Toolbar";

    /**
     * Receiver of every action code; it is dereferenced in each click, touch and close handler
     * without a null check, so it must be set before the user can touch the bar.
     */
    private UserActionListener actionListener;
    public static final String REMOTE_URI = "key_remote_uri";

    private ViewGroup mToolbarTopLayout;
    private ViewGroup mToolbarRightLayout;
    private Button mViewStats;
    private Button mViewRoster;
    private Button mSaveDump;
    private ImageView mStopToWatch;
    private ImageView mSwitchVertical;
    private RelativeLayout mTopAreaLayout;
    private CallRosterView mRosterView;
    private CallStatisticsView mStatisticsView;
    private RelativeLayout mSwitchCameraLayout;
    private RelativeLayout mSwitchSpeakerLayout;
    private ImageButton mCaptureBtn;
    private ImageButton mSwitchCameraBtn;
    private ImageButton mAudioOnlyBtn;
    private ImageButton mAddOtherBtn;
    private ImageButton mSwitchSpeakerBtn;
    private ImageButton mEndCallBtn;
    private ImageButton mMuteBtn;
    private ImageButton mMuteVideoBtn;
    private ImageButton mRecordingBtn;
    private ImageButton mBuzzerBtn;
    private ImageButton mFeccLeftBtn;
    private ImageButton mFeccRightBtn;
    private ImageButton mFeccUpBtn;
    private ImageButton mFeccDownBtn;
    private RelativeLayout mFeccControl;
    private RelativeLayout mMicMuteView;// mic mute view
    private RelativeLayout mHandupView;// handup view
    private ImageButton mHandupBtn;// handup button
    private TextView mHandupText;// handup button text

    private MediaPlayer shootMP;

    public static final int ANIMATION_DURATION_SHOW = 150;
    public static final int ANIMATION_DURATION_HIDE = 300;
    public static final int FECC_ANIMATION_DURATION = 0;

    private ImageView mFeccControlBg;
    private ImageView mFeccControlBgLeft;
    private ImageView mFeccControlBgRight;
    private ImageView mFeccControlBgUp;
    private ImageView mFeccControlBgDown;
    private ImageView mFeccPanView;
    private Button mEnableVoiceButton;

    /**
     * Mute, video-mute and buzzer flags are stored apart from the views so that initToolbarButtons
     * can reapply them after a re-inflation replaces the buttons.
     */
    private AtomicBoolean muteAudioState = new AtomicBoolean(false);
    private AtomicBoolean muteVideoState = new AtomicBoolean(false);
    private AtomicBoolean mBuzzerState = new AtomicBoolean(false);

    private boolean mVisible = false;
    private boolean feccHorizontalControl = false;
    private boolean feccVerticalControl = false;
    private boolean mAudioOnly = false;
    private boolean recording;
    /**
     * Starts true, so the first speaker tap flips it to false, shows the pressed speaker image and
     * reports false under key_call_speaker_mode_flag.
     */
    private boolean mSpeakerModeState = true;
    private int mMuteBtnLongPress;// Long-press the mute button 3 times in a row to display
                                  // debug buttons

    private boolean isPublicNemo;
    /**
     * Null until the first setLayoutStatus call; since null never equals a status passed in, that
     * first call always inflates.
     */
    private CallActivity.LayoutStatus mLayoutStatus;

    /**
     * Both fades are built once in the constructors and reused by setVisible for every show and
     * hide.
     */
    private AlphaAnimation mAlphShowAnimation = null;
    private AlphaAnimation mAlphHideAnimation = null;

    public Toolbar(Context context) {
        super(context);
        initAnimations();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public void setActionListener(UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The show fade runs 150 ms from transparent to opaque; the hide fade runs 300 ms the other
     * way and has a listener that finishes hiding once it ends.
     */
    private void initAnimations() {
        mAlphShowAnimation = new AlphaAnimation(0, 1);
        mAlphShowAnimation.setDuration(ANIMATION_DURATION_SHOW);
        mAlphHideAnimation = new AlphaAnimation(1, 0);
        mAlphHideAnimation.setDuration(ANIMATION_DURATION_HIDE);
        // Fill-after keeps the view transparent after the hide fade ends instead of snapping back
        // to full alpha in the gap before the listener sets it GONE.
        mAlphHideAnimation.setFillEnabled(true);
        mAlphHideAnimation.setFillAfter(true);
        mAlphHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // If setVisible(true) was called while the fade-out was running, mVisible is
                // already true and the bar must stay on screen, so GONE is applied only while it
                // is still meant to be hidden.
                if(!mVisible) {
                    // Clearing the filled-after animation drops the held zero alpha, so a later
                    // show starts from a view that is not stuck transparent.
                    clearAnimation();
                    Toolbar.this.setVisibility(GONE);
                }
            }

        });
    }

    /**
     * Reached only from the mute button's long-press counter; nothing in this class hides the
     * three debug buttons again except a re-inflation.
     */
    private void displayDebugButton() {
        mViewStats.setVisibility(VISIBLE);
        mViewRoster.setVisibility(VISIBLE);
        mSaveDump.setVisibility(VISIBLE);
    }

    /**
     * Re-enables switch camera after its click disabled it, without the alpha change that
     * setSwitchCameraButtonEnable also applies.
     */
    public void setSwitchCameraEnable() {
        mSwitchCameraBtn.setEnabled(true);
    }

    /**
     * Finds and wires the views of the layout just inflated by setLayoutStatus, so it relies on
     * mLayoutStatus already holding the new status. Ids come from ResourceUtils by resource name.
     * The debug buttons are wired for every status, the landscape set only for SVC_OR_HARD and a
     * smaller set for P2P_NO_HARD; for OBSERVER nothing past the debug buttons gets new listeners.
     */
    private void initToolbarButtons() {
        mToolbarTopLayout = this.findViewById(ResourceUtils
                .getResIdID("toolbar_top_layout"));
        mToolbarRightLayout = this.findViewById(ResourceUtils
                .getResIdID("toolbar_right_layout"));
        mViewStats = this.findViewById(ResourceUtils.getResIdID("stats_btn"));
        mViewRoster = this.findViewById(ResourceUtils.getResIdID("roster_btn"));
        mSaveDump = this.findViewById(ResourceUtils.getResIdID("save_dump"));

        // Opening statistics uses mStatisticsView, which is only set by initStatisticsController;
        // the roster button below likewise needs initRosterController to have run first.
        mViewStats.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mStatisticsView.setVisibility(View.VISIBLE);
                actionListener.onUserAction(101, null);// open statistics
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mViewRoster.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mRosterView.setVisibility(View.VISIBLE);
                actionListener.onUserAction(103, null);// open roster
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mSaveDump.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                actionListener.onUserAction(105, null);// save dump
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // SVC_OR_HARD looks up the full landscape set: camera and speaker switches, audio-only,
        // far-end camera arrows and pan, recording, capture, mute, hand-up, buzzer and
        // add-participant.
        if (mLayoutStatus == CallActivity.LayoutStatus.SVC_OR_HARD) {
            mTopAreaLayout = this.findViewById(ResourceUtils
                    .getResIdID("top_area"));
            mEnableVoiceButton = this.findViewById(ResourceUtils
                    .getResIdID("enable_voice"));
            mSwitchCameraLayout = this.findViewById(ResourceUtils
                    .getResIdID("switch_camera_layout"));
            mSwitchCameraBtn = this.findViewById(ResourceUtils
                    .getResIdID("switch_camera"));
            mAudioOnlyBtn = this.findViewById(ResourceUtils.getResIdID("audio_only_btn"));
            mSwitchSpeakerLayout = this.findViewById(ResourceUtils.getResIdID("switch_speaker_layout"));
            mSwitchSpeakerBtn = this.findViewById(ResourceUtils.getResIdID("switch_speaker"));

            mFeccLeftBtn = this.findViewById(ResourceUtils.getResIdID("fecc_left"));
            mFeccRightBtn = this.findViewById(ResourceUtils.getResIdID("fecc_right"));
            mFeccUpBtn = this.findViewById(ResourceUtils.getResIdID("fecc_up"));
            mFeccDownBtn = this.findViewById(ResourceUtils.getResIdID("fecc_down"));
            mFeccControl = this.findViewById(ResourceUtils.getResIdID("fecc_control"));
            mFeccControlBg = this.findViewById(ResourceUtils.getResIdID("fecc_control_bg"));
            mFeccControlBgLeft = this.findViewById(ResourceUtils.getResIdID("fecc_control_bg_left"));
            mFeccControlBgRight = this.findViewById(ResourceUtils.getResIdID("fecc_control_bg_right"));
            mFeccControlBgUp = this.findViewById(ResourceUtils.getResIdID("fecc_control_bg_up"));
            mFeccControlBgDown = this.findViewById(ResourceUtils.getResIdID("fecc_control_bg_down"));
            mFeccPanView = this.findViewById(ResourceUtils.getResIdID("fecc_pan"));

            mRecordingBtn = this.findViewById(ResourceUtils.getResIdID("recording_btn"));
            mCaptureBtn = this.findViewById(ResourceUtils.getResIdID("capture_btn"));
            mMicMuteView = this.findViewById(ResourceUtils.getResIdID("mic_mute_view"));
            mMuteBtn = this.findViewById(ResourceUtils.getResIdID("mute_btn"));
            mHandupView = this.findViewById(ResourceUtils.getResIdID("handup_view"));
            mHandupBtn = this.findViewById(ResourceUtils.getResIdID("handup_btn"));
            mHandupText = this.findViewById(ResourceUtils.getResIdID("handup_text"));
            //默认手的状态的举手状态,点击即可放下
            mHandupBtn.setSelected(true);

            mEndCallBtn = this.findViewById(ResourceUtils.getResIdID("endcall_btn"));
            mMuteVideoBtn = this.findViewById(ResourceUtils.getResIdID("mute_video_btn"));

            mBuzzerBtn = this.findViewById(ResourceUtils.getResIdID("buzzer_btn"));

            mAddOtherBtn = this.findViewById(ResourceUtils.getResIdID("addother_btn"));

            // Must follow the lookups above, because it attaches touch listeners to the four arrow
            // buttons and the pan background found there.
            initFeccEventListeners();

            mEnableVoiceButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    actionListener.onUserAction(18,null);// enable voice
                    mTopAreaLayout.setVisibility(View.GONE);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mEndCallBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Disabling the button at once blocks further taps from sending the end-call
                    // code again while the call is being torn down.
                    mEndCallBtn.setEnabled(false);
                    actionListener.onUserAction(3, null);// end call
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Reapplies the stored mute flag so the new mute button shows the right image and
            // background right after inflation; the click below only reports the tap and leaves
            // the image to a later setMuteState call.
            setMuteState(muteAudioState.get());
            mMuteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Any plain tap restarts the long-press count, so the debug buttons need three
                    // long presses with no tap in between.
                    mMuteBtnLongPress = 0;
                    actionListener.onUserAction(6, null);// mute
                    NBSEventTraceEngine.onClickEventExit();
                }

            });

            mHandupBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    //如果是举手状态,则放下
                    if(mHandupBtn.isSelected()){
                        actionListener.onUserAction(204, null);
                    //如果是放下状态
                    }else {
                        setHandupBtnSelectState(true);
                        actionListener.onUserAction(205, null);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Video-mute and buzzer setters only store their flags, so these calls just carry the
            // stored values over to the new layout.
            setMuteVideoState(muteVideoState.get());
            setBuzzerState(mBuzzerState.get());

            mBuzzerBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    actionListener.onUserAction(17, null);// buzzer
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mAddOtherBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    actionListener.onUserAction(19, null);// add other participant
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mRecordingBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The branch is chosen by the recording flag, which only setRecordingState
                    // changes; starting sends code 4 without touching the image, and stopping
                    // sends 5 and resets the image at once.
                    if (recording) {
                        stopRecordingVideo();
                    } else {
                        startRecordingVideo();
                    }
                    // Because stopping does not clear recording, this check still sees true after
                    // a stop tap and disables the button; setRecordingState re-enables it when the
                    // next state arrives, so a second tap cannot be sent meanwhile.
                    if (recording) {
                        mRecordingBtn.setEnabled(false);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }

                private void startRecordingVideo() {
                    actionListener.onUserAction(4, null);

                }
            });

            // Capture reports code 7 and then plays the shutter sound locally, whether or not the
            // capture itself succeeds.
            mCaptureBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    actionListener.onUserAction(7, null);// capture
                    shootSound();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mSwitchCameraBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The enabled check plus the immediate disable let one tap through per switch;
                    // the button stays disabled until setSwitchCameraEnable or
                    // setSwitchCameraButtonEnable(true) is called.
                    if (mSwitchCameraBtn.isEnabled()) {
                        mSwitchCameraBtn.setEnabled(false);
                        actionListener.onUserAction(8, null);// switch camera
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mAudioOnlyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mAudioOnlyBtn.isEnabled()) {
                        // Audio-only is disabled until setAudioOnlyButtonEnable(true) and is
                        // toggled locally: turning it on hides the camera-switch layout and shows
                        // the speaker-switch layout, turning it off does the reverse.
                        mAudioOnlyBtn.setEnabled(false);
                        mAudioOnly = !mAudioOnly;
                        if (mAudioOnly) {
                            mSwitchCameraLayout.setVisibility(View.GONE);
                            mSwitchSpeakerLayout.setVisibility(View.VISIBLE);
                        } else {
                            mSwitchCameraLayout.setVisibility(View.VISIBLE);
                            mSwitchSpeakerLayout.setVisibility(View.GONE);
                        }
                        setAudioOnlyState(mAudioOnly);

                        // The new mode travels to the listener under key_call_audio_only_flag;
                        // e.g. the first tap after inflation sends true, since mAudioOnly starts
                        // false.
                        Bundle arg = new Bundle();
                        arg.putBoolean("key_call_audio_only_flag", mAudioOnly);
                        actionListener.onUserAction(25, arg);// update audio only
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }

            });

            mSwitchSpeakerBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mSwitchSpeakerBtn.isEnabled()) {
                        // Same one-tap-then-disable pattern as audio-only;
                        // setSwitchSpeakerButtonEnable(true) re-enables it, and the toggled mode
                        // is drawn before being reported under key_call_speaker_mode_flag.
                        mSwitchSpeakerBtn.setEnabled(false);
                        mSpeakerModeState = !mSpeakerModeState;
                        setToolbarSpeakerOnState(mSpeakerModeState);

                        Bundle arg = new Bundle();
                        arg.putBoolean("key_call_speaker_mode_flag", mSpeakerModeState);
                        actionListener.onUserAction(26, arg);// update speaker mode
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }

            });
        } else if (mLayoutStatus == CallActivity.LayoutStatus.P2P_NO_HARD) {
            // Clearing these fields keeps references from a previous landscape layout from being
            // used, and makes the null-checked setters for recording, capture and the far-end
            // camera control skip this layout.
            mRecordingBtn = null;
            mCaptureBtn = null;
            mFeccLeftBtn = mFeccRightBtn = null;
            mFeccControl = null;
            mFeccControlBgRight = mFeccControlBgLeft = null;

            mSwitchCameraBtn = this.findViewById(ResourceUtils
                    .getResIdID("switch_camera"));
            mMuteBtn = this.findViewById(ResourceUtils.getResIdID("mute_btn"));
            mEndCallBtn = this.findViewById(ResourceUtils.getResIdID("endcall_btn"));
            mTopAreaLayout = this.findViewById(ResourceUtils
                    .getResIdID("top_area"));
            mEnableVoiceButton = this.findViewById(ResourceUtils
                    .getResIdID("enable_voice"));

            mEnableVoiceButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    actionListener.onUserAction(18, null);// enable voice
                    mTopAreaLayout.setVisibility(View.GONE);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            mEndCallBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    mEndCallBtn.setEnabled(false);
                    actionListener.onUserAction(3, null);// end call
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            setMuteState(muteAudioState.get());
            mMuteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    mMuteBtnLongPress = 0;
                    actionListener.onUserAction(6, null);// mute
                    NBSEventTraceEngine.onClickEventExit();
                }

            });
            setMuteVideoState(muteVideoState.get());

            mSwitchCameraBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mSwitchCameraBtn.isEnabled()) {
                        mSwitchCameraBtn.setEnabled(false);
                        actionListener.onUserAction(8, null);// switch camera
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }

        // Runs for every layout that left mMuteBtn set; the long-press handler returns true so the
        // press is consumed and no click follows it.
        if (mMuteBtn != null) {
            mMuteBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mMuteBtnLongPress += 1;
                    // Example: long press, long press, long press shows stats, roster and dump at
                    // the third and resets the count to 0; a tap after the second press would
                    // restart it.
                    if (mMuteBtnLongPress >= 3) {
                        displayDebugButton();
                        mMuteBtnLongPress = 0;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns the coordinate the pan circle should move to when nudged toward a given arrow: an x
     * value for left and right, a y value for up and down, and 0 for any other view.
     */
    private float GetFeccBtnPositon(ImageButton feccButton){
        float position = 0;
        if(feccButton == mFeccRightBtn){
            // Right and down subtract the button's size, so the target stops one button width or
            // height before that button's x or y; e.g. a right arrow at x 180 with width 40 gives
            // 140.
            position = mFeccRightBtn.getX() - mFeccRightBtn.getWidth();
        }
        else if(feccButton == mFeccLeftBtn){
            position = mFeccLeftBtn.getX();
        }
        else if(feccButton == mFeccUpBtn){
            position = mFeccUpBtn.getY();
        }
        else if(feccButton == mFeccDownBtn){
            position = mFeccDownBtn.getY() - mFeccDownBtn.getHeight();
        }
        return position;
    }

    /**
     * Used on a long press: shows the highlight for the chosen direction, slides the pan circle to
     * that side and leaves it there until FeccPanTurnOrigin moves it back on release.
     */
    private void FeccPanTurnSide(final ImageButton feccButton){
        float position = GetFeccBtnPositon(feccButton);

        ObjectAnimator objectAnimator = null;
        if(feccButton == mFeccLeftBtn){
            mFeccControlBgLeft.setVisibility(View.VISIBLE);
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "x", position);
        }
        else if(feccButton == mFeccRightBtn){
            mFeccControlBgRight.setVisibility(View.VISIBLE);
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "x", position);
        }
        else if(feccButton == mFeccUpBtn){
            mFeccControlBgUp.setVisibility(View.VISIBLE);
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "y", position);
        }
        else if(feccButton == mFeccDownBtn){
            mFeccControlBgDown.setVisibility(View.VISIBLE);
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "y", position);
        }

        // The 100 ms slide matches the duration FeccPanTurnOrigin uses for the return.
        objectAnimator.setDuration(100);
        objectAnimator.start();

        // The plain background is hidden while a direction highlight is shown, so only one of them
        // is visible during the turn.
        mFeccControlBg.setVisibility(View.INVISIBLE);
    }

    /**
     * Used on a single tap: the circle moves from its layout position to the target and back
     * within 200 ms, giving a short nudge for one step command.
     */
    private void FeccPanTurnPingPong(final ImageButton feccButton){
        float position = GetFeccBtnPositon(feccButton);

        ObjectAnimator objectAnimator = null;
        if(feccButton == mFeccLeftBtn){
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "x", mFeccPanView.getLeft(), position, mFeccPanView.getLeft());
            objectAnimator.setDuration(200);
        }
        else if(feccButton == mFeccRightBtn){
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "x", mFeccPanView.getLeft(), position, mFeccPanView.getLeft());
            objectAnimator.setDuration(200);
        }
        else if(feccButton == mFeccUpBtn){
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "y", mFeccPanView.getTop(), position, mFeccPanView.getTop());
            objectAnimator.setDuration(200);
        }
        else if(feccButton == mFeccDownBtn){
            objectAnimator = ObjectAnimator.ofFloat(mFeccPanView, "y", mFeccPanView.getTop(), position, mFeccPanView.getTop());
            objectAnimator.setDuration(200);
        }
        // The listener swaps the plain background for the direction highlight when the nudge
        // starts and swaps it back when it ends, so the highlight lasts exactly as long as the
        // movement.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(feccButton == mFeccLeftBtn){
                    mFeccControlBg.setVisibility(View.INVISIBLE);
                    mFeccControlBgLeft.setVisibility(View.VISIBLE);
                }
                else if(feccButton == mFeccRightBtn){
                    mFeccControlBg.setVisibility(View.INVISIBLE);
                    mFeccControlBgRight.setVisibility(View.VISIBLE);
                }
                else if(feccButton == mFeccUpBtn){
                    mFeccControlBg.setVisibility(View.INVISIBLE);
                    mFeccControlBgUp.setVisibility(View.VISIBLE);
                }
                else if(feccButton == mFeccDownBtn){
                    mFeccControlBg.setVisibility(View.INVISIBLE);
                    mFeccControlBgDown.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The plain background is restored before the highlight is removed, so the control
                // never shows neither of them.
                mFeccControlBg.setVisibility(View.VISIBLE);
                if(feccButton == mFeccLeftBtn){
                    mFeccControlBgLeft.setVisibility(View.GONE);
                }
                else if(feccButton == mFeccRightBtn){
                    mFeccControlBgRight.setVisibility(View.GONE);
                }
                else if(feccButton == mFeccUpBtn){
                    mFeccControlBgUp.setVisibility(View.GONE);
                }
                else if(feccButton == mFeccDownBtn){
                    mFeccControlBgDown.setVisibility(View.GONE);
                }
            }
        });

        objectAnimator.start();
    }

    /**
     * getLeft and getTop are the layout positions, which setX and setY do not change, so animating
     * x and y back to them undoes any drag or slide; all four highlights are then cleared.
     */
    private void FeccPanTurnOrigin(){
        float originX = mFeccPanView.getLeft();
        float originY = mFeccPanView.getTop();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mFeccPanView, "x", originX);
        objectAnimatorX.setDuration(100);
        objectAnimatorX.start();
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mFeccPanView, "y", originY);
        objectAnimatorY.setDuration(100);
        objectAnimatorY.start();

        mFeccControlBg.setVisibility(View.VISIBLE);
        mFeccControlBgUp.setVisibility(View.GONE);
        mFeccControlBgDown.setVisibility(View.GONE);
        mFeccControlBgRight.setVisibility(View.GONE);
        mFeccControlBgLeft.setVisibility(View.GONE);
    }

    /**
     * Each arrow pairs a continuous turn code, sent on long press, with a step code, sent on tap;
     * the turn codes 12, 13, 20 and 21 are the same ones the pan drag sends.
     */
    private void initFeccEventListeners(){
        // arguments: continuous turn command, single step command
        createFeccBtnGestureDetector(mFeccLeftBtn, 12, 15);
        createFeccBtnGestureDetector(mFeccRightBtn, 13, 16);
        createFeccBtnGestureDetector(mFeccUpBtn, 20, 22);
        createFeccBtnGestureDetector(mFeccDownBtn, 21, 23);

        createFeccPanGestureDetector(mFeccControlBg, mFeccPanView);
    }

    /**
     * A long press starts a continuous turn and a confirmed single tap sends one step;
     * onSingleTapConfirmed waits out the double-tap timeout, so a step is sent slightly after the
     * finger lifts.
     */
    private void createFeccBtnGestureDetector(final ImageButton feccButton, final int actionTurn, final int actionStep) {
        final GestureDetector mGestureDetector = new GestureDetector(feccButton.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        sendFeccCommand(actionTurn);
                        FeccPanTurnSide(feccButton);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        sendFeccCommand(actionStep);
                        FeccPanTurnPingPong(feccButton);
                        return true;
                    }
                });
        feccButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector does not consume an up or cancel, the circle returns to its
                // origin and a stop is sent; sendFeccCommand only dispatches that stop if a
                // continuous turn was the last command.
                if (!mGestureDetector.onTouchEvent(event)) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            FeccPanTurnOrigin();
                            sendFeccCommand(14);// stop
                            break;

                    }
                }
                // Always consuming the event keeps the rest of the gesture coming to this listener
                // and leaves the button's own click handling out.
                return true;
            }
        });
    }

    /**
     * Drag handling of the FECC pan control: the small circle follows the finger
     * inside the big circle and the matching turn command is sent.
     */
    private void createFeccPanGestureDetector(final ImageView feccBigCircle, final ImageView feccSmallCircle){
        // Marking the big circle long-clickable makes it handle the touch, so move events keep
        // arriving while the finger drags.
        feccBigCircle.setLongClickable(true);
        feccBigCircle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first pointer is tracked; any pointer going up, the last one going up,
                // or a cancel all return the circle to its origin and request a stop.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP: {
                        FeccPanTurnOrigin();

                        sendFeccCommand(14);// stop
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        {
                            // Geometry is in the big circle's coordinates: its centre is (bigR,
                            // bigR) and the small circle's centre may travel at most r = bigR -
                            // smallR from it; e.g. widths 200 and 60 give bigR 100, smallR 30 and
                            // r 70.
                            if (event.getPointerCount() >= 1) {
                                int bigR = feccBigCircle.getWidth() / 2;
                                int smallR = feccSmallCircle.getWidth() / 2;
                                int r = bigR - smallR;

                                float eventx = event.getX(0);
                                float eventy = event.getY(0);

                                float absRelX = Math.abs(eventx - bigR);
                                float absRelY = Math.abs(eventy - bigR);

                                // The axis with the larger offset from the centre decides the
                                // direction, and only axes enabled by setFeccTiltControl are
                                // considered. Example with bigR 100: a touch at (160, 120) has
                                // offsets 60 and 20, so it is right and sends 13. At an exact
                                // diagonal the offsets are equal, no branch matches and nothing is
                                // sent on that move.
                                if (eventx > bigR && absRelX > absRelY && feccHorizontalControl) {
                                    mFeccControlBg.setVisibility(View.INVISIBLE);
                                    mFeccControlBgRight.setVisibility(View.VISIBLE);
                                    mFeccControlBgLeft.setVisibility(View.GONE);
                                    mFeccControlBgUp.setVisibility(View.GONE);
                                    mFeccControlBgDown.setVisibility(View.GONE);

                                    sendFeccCommand(13);// turn right
                                } else if (eventx < bigR && absRelX > absRelY && feccHorizontalControl) {
                                    mFeccControlBg.setVisibility(View.INVISIBLE);
                                    mFeccControlBgLeft.setVisibility(View.VISIBLE);
                                    mFeccControlBgRight.setVisibility(View.GONE);
                                    mFeccControlBgUp.setVisibility(View.GONE);
                                    mFeccControlBgDown.setVisibility(View.GONE);

                                    sendFeccCommand(12);// turn left
                                } else if (eventy > bigR && absRelY > absRelX && feccVerticalControl) {
                                    mFeccControlBg.setVisibility(View.INVISIBLE);
                                    mFeccControlBgLeft.setVisibility(View.GONE);
                                    mFeccControlBgRight.setVisibility(View.GONE);
                                    mFeccControlBgUp.setVisibility(View.GONE);
                                    mFeccControlBgDown.setVisibility(View.VISIBLE);

                                    sendFeccCommand(21);// turn down
                                } else if (eventy < bigR && absRelY > absRelX && feccVerticalControl) {
                                    mFeccControlBg.setVisibility(View.INVISIBLE);
                                    mFeccControlBgLeft.setVisibility(View.GONE);
                                    mFeccControlBgRight.setVisibility(View.GONE);
                                    mFeccControlBgDown.setVisibility(View.GONE);
                                    mFeccControlBgUp.setVisibility(View.VISIBLE);

                                    sendFeccCommand(20);// turn up
                                }

                                // d is the touch's distance from the centre; beyond r - 1 the
                                // point is pulled back onto that radius along the same line. With
                                // bigR 100, smallR 30 and r 70, a touch at (250, 100) has d 150,
                                // gives fx 169 and fy 100, and puts the small circle's x at 139.
                                double d = Math.sqrt((eventx - bigR) * (eventx - bigR)
                                        + (eventy - bigR) * (eventy - bigR));

                                if (d > (r - 1)) {
                                    float fx = bigR + (r - 1) * (eventx - bigR) / (float) d;
                                    float fy = bigR + (r - 1) * (eventy - bigR) / (float) d;

                                    if (feccHorizontalControl) {
                                        feccSmallCircle.setX(fx - smallR);
                                    }
                                    if (feccVerticalControl) {
                                        feccSmallCircle.setY(fy - smallR);
                                    }
                                } else {
                                    if (feccHorizontalControl) {
                                        feccSmallCircle.setX(eventx - smallR);
                                    }
                                    if (feccVerticalControl) {
                                        feccSmallCircle.setY(eventy - smallR);
                                    }
                                }

                                // The small circle already moved through setX and setY; this
                                // redraws the toolbar itself.
                                invalidate();
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Starts at the stop code, so a stop before any turn dispatches nothing.
     */
    private int lastFeccCommand = 14;

    /**
     * Continuous turn codes are sent only when they differ from the last one, which keeps a drag
     * that emits 13 on every move from flooding the listener. A stop becomes 14 after a horizontal
     * turn, 24 after a vertical one, and is dropped when neither was the last command; step codes
     * and any other code always go out.
     */
    private void sendFeccCommand(int command) {
        // 14 = stop; 12/13 = left/right continuous; 20/21 = up/down continuous; 24 = vertical stop
        if(command == 14){
            // Example: drag right sends 13 once, further moves repeat 13 and are dropped, and
            // release sends 14; dragging down and releasing sends 21 and then 24.
            if(lastFeccCommand == 12 || lastFeccCommand == 13){
                actionListener.onUserAction(command, null);
            }
            else if(lastFeccCommand == 20 || lastFeccCommand == 21){
                // The stop code is rewritten before being stored, so lastFeccCommand ends up 24; a
                // second stop after that matches neither branch and is not sent again.
                command = 24;
                actionListener.onUserAction(command, null);
            }
        }
        else{
            if(command != 12
                    && command != 13
                    && command != 20
                    && command != 21) {
                actionListener.onUserAction(command, null);
            }
            else {
                // Only a repeat of the same turn code returns early; e.g. left 12 then right 13
                // both go out, and the early return also leaves lastFeccCommand unchanged.
                if(command == lastFeccCommand){
                    return;
                }
                actionListener.onUserAction(command, null);
            }
        }

        // Every non-dropped command, and every stop even when nothing was sent, is stored here, so
        // the next stop is judged against it.
        lastFeccCommand = command;
    }

    /**
     * Sends code 5 and puts back the idle recording image at once, before setRecordingState
     * reports idle.
     */
    private void stopRecordingVideo() {
        actionListener.onUserAction(5, null);
        updateButtonState(mRecordingBtn, ResourceUtils.getResDrawableID("ic_toolbar_recording"), false);
    }

    /**
     * Re-inflates only when the status changes: P2P_NO_HARD uses the portrait layout, SVC_OR_HARD
     * and OBSERVER the landscape one, and any other value only records the status. Calling it
     * twice with the same status does nothing, so buttons disabled by taps stay disabled.
     */
    public void setLayoutStatus(CallActivity.LayoutStatus status) {
        if (mLayoutStatus != status) {
            boolean needReInflate = false;
            int viewId = 0;
            if (status == CallActivity.LayoutStatus.P2P_NO_HARD) {
                needReInflate = true;
                viewId = ResourceUtils.getResLayoutID("conversation_toolbar_portrait");
            } else if (status == CallActivity.LayoutStatus.SVC_OR_HARD) {
                needReInflate = true;
                viewId = ResourceUtils.getResLayoutID("conversation_toolbar_landscape");
            }else if (status == CallActivity.LayoutStatus.OBSERVER) {
                needReInflate = true;
                viewId = ResourceUtils.getResLayoutID("conversation_toolbar_landscape");
            }
            // The status must be stored before initToolbarButtons, which picks which views to look
            // up by reading mLayoutStatus.
            mLayoutStatus = status;
            if (needReInflate) {
                L.i("NEMO_UI", "Toolbar layout select by status: " + status);
                // Old children are removed before the new layout is attached to this view, so the
                // two sets of buttons never coexist.
                removeAllViews();
                View.inflate(getContext(), viewId, this);
                initToolbarButtons();
                invalidate();
            }
        }
    }

    /**
     * Hidden uses INVISIBLE, so the control keeps its space in the layout; the null check skips
     * the portrait layout, where mFeccControl is cleared.
     */
    public void setFECCButtonVisible(boolean visible){
        if(mFeccControl != null){
            mFeccControl.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
        }
    }

    public void setAudioOnlyButtonEnable(boolean status){
        if(mAudioOnlyBtn != null){
            if(status){
                // This is ImageView's int alpha on a 0 to 255 scale, so 250 is nearly opaque and
                // 50 is faint; the same pair is used by every enable setter below, each skipping
                // layouts without that button.
                mAudioOnlyBtn.setAlpha(250);
            } else {
                mAudioOnlyBtn.setAlpha(50);
            }
            mAudioOnlyBtn.setEnabled(status);
        }
    }

    public void setSwitchSpeakerButtonEnable(boolean status){
        if(mSwitchSpeakerBtn != null){
            if(status){
                mSwitchSpeakerBtn.setAlpha(250);
            } else {
                mSwitchSpeakerBtn.setAlpha(50);
            }
            mSwitchSpeakerBtn.setEnabled(status);
        }
    }

    public void setRecordButtonEnable(boolean status){
        if(mRecordingBtn != null){
            if(status){
                mRecordingBtn.setAlpha(250);
            } else {
                mRecordingBtn.setAlpha(50);
            }
            mRecordingBtn.setEnabled(status);
        }
    }

    public void setCaptureButtonEnable(boolean status){
        if(mCaptureBtn != null){
            if(status){
                mCaptureBtn.setAlpha(250);
            } else {
                mCaptureBtn.setAlpha(50);
            }
            mCaptureBtn.setEnabled(status);
        }
    }

    public void setAddotherButtonEnable(boolean status){
        if(mAddOtherBtn != null){
            if(status){
                mAddOtherBtn.setAlpha(250);
            } else {
                mAddOtherBtn.setAlpha(50);
            }
            mAddOtherBtn.setEnabled(status);
        }
    }

    public void setSwitchCameraButtonEnable(boolean status){
        if(mSwitchCameraBtn != null){
            if(status){
                mSwitchCameraBtn.setAlpha(250);
            } else {
                mSwitchCameraBtn.setAlpha(50);
            }
            mSwitchCameraBtn.setEnabled(status);
        }
    }

    public void setBuzzerButtonEnable(boolean status){
        if(mBuzzerBtn != null){
             if(status){
                 mBuzzerBtn.setAlpha(250);
             } else {
                 mBuzzerBtn.setAlpha(50);
             }
            mBuzzerBtn.setEnabled(status);
        }
    }

    /**
     * INVISIBLE keeps the top area's space; the enable-voice tap instead sets it GONE.
     */
    public void setTopAreaVisible(boolean visible){
        if(mTopAreaLayout != null){
            mTopAreaLayout.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * The two flags gate both which arrows are shown and which axes the pan drag may move and send
     * commands on; e.g. horizontal only hides up and down and ignores vertical drags.
     */
    public void setFeccTiltControl(boolean horizontalStatus, boolean verticalStatus) {
        feccHorizontalControl = horizontalStatus;
        feccVerticalControl = verticalStatus;

        if(feccHorizontalControl){
            if(mFeccLeftBtn != null){
                mFeccLeftBtn.setVisibility(View.VISIBLE);
            }
            if(mFeccRightBtn != null){
                mFeccRightBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(mFeccLeftBtn != null){
                mFeccLeftBtn.setVisibility(View.GONE);
            }
            if(mFeccRightBtn != null){
                mFeccRightBtn.setVisibility(View.GONE);
            }
        }
        if(feccVerticalControl){
            if(mFeccUpBtn != null)
            {
                mFeccUpBtn.setVisibility(View.VISIBLE);
            }
            if(mFeccDownBtn != null) {
                mFeccDownBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(mFeccUpBtn != null)
            {
                mFeccUpBtn.setVisibility(View.GONE);
            }
            if(mFeccDownBtn != null) {
                mFeccDownBtn.setVisibility(View.GONE);
            }
        }
    }

    public boolean getVisible() {
        return mVisible;
    }

    /**
     * Only a real change of the flag animates. Showing sets VISIBLE before the fade-in so it can
     * be seen; hiding fades out first and leaves the GONE to the hide listener.
     */
    public void setVisible(boolean visible) {
        if(mVisible != visible) {
            mVisible = visible;
            if(mVisible) {
                setVisibility(View.VISIBLE);
            }
            // startAnimation replaces a fade still running, so a quick hide and show ends visible,
            // with the listener's mVisible check keeping GONE from being applied.
            startAnimation(visible ? mAlphShowAnimation : mAlphHideAnimation);
        }
    }

    /**
     * Null is ignored. Any non-null state re-enables the recording button, undoing the disable
     * from a stop tap; acting and starting show the active image and set recording, idle shows the
     * plain image and clears it.
     */
    public void setRecordingState(RecordingState recordingState) {
        if (recordingState != null) {
            L.i("NEMO_UI", "Toolbar setRecordingState recordingState " + recordingState);
            if (mRecordingBtn != null) {
                mRecordingBtn.setEnabled(true);
                switch (recordingState) {
                    case RECORDING_STATE_ACTING:
                    case RECORDING_STATE_STARTING:
                        updateButtonState(mRecordingBtn,
                                ResourceUtils.getResDrawableID("ic_toolbar_recording_ing"), true);
                        recording = true;
                        break;
                    case RECORDING_STATE_IDLE:
                        updateButtonState(mRecordingBtn,
                                ResourceUtils.getResDrawableID("ic_toolbar_recording"), false);
                        recording = false;
                        break;
                }
            }
        }
    }

    /**
     * Reflects only the last acting, starting or idle state given to setRecordingState, not taps
     * on the button.
     */
    public boolean isRecording() {
        return this.recording;
    }

    /**
     * Pairs a pressed image and background with audio-only on, and the plain ones with it off;
     * mAudioOnlyBtn is used without a null check, so it is reached only from the landscape
     * audio-only tap.
     */
    private void setAudioOnlyState(boolean flag) {
        if (flag) {
            updateButtonState(mAudioOnlyBtn,
                    ResourceUtils.getResDrawableID("ic_toolbar_audio_only_pressed"), flag);
            mAudioOnlyBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_only_white_pressed"));
        } else {
            updateButtonState(mAudioOnlyBtn, ResourceUtils.getResDrawableID("ic_toolbar_audio_only"),
                    flag);
            mAudioOnlyBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_white"));
        }
    }

    /**
     * Speaker on uses the plain image and white background, off uses the pressed pair;
     * mSwitchSpeakerBtn is used without a null check, so a layout holding it must be inflated
     * first.
     */
    public void setToolbarSpeakerOnState(boolean flag){
        if(flag){
            updateButtonState(mSwitchSpeakerBtn, ResourceUtils.getResDrawableID("ic_svc_toolbar_switch_speaker"), flag);
            mSwitchSpeakerBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_white"));
        } else {
            updateButtonState(mSwitchSpeakerBtn, ResourceUtils.getResDrawableID("ic_svc_toolbar_switch_speaker_pressed"), flag);
            mSwitchSpeakerBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_only_white_pressed"));
        }
    }

    public boolean getMuteState() {
        return this.muteAudioState.get();
    }

    /**
     * Stores the flag and redraws the mute button: muted shows the muted mic on the pressed
     * background, unmuted the plain mic on white. The background call has no null check, so a
     * layout with a mute button must already be inflated.
     */
    public void setMuteState(boolean mute) {
        muteAudioState.set(mute);
        if (mute) {
            updateButtonState(mMuteBtn, ResourceUtils.getResDrawableID("ic_toolbar_mic_muted"), false);
            mMuteBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_only_white_pressed"));
        } else {
            updateButtonState(mMuteBtn, ResourceUtils.getResDrawableID("ic_toolbar_mic"), true);
            mMuteBtn.setBackgroundResource(ResourceUtils.getResDrawableID("bg_toolbar_white"));
        }
    }

    /**
     * 显示举手界面
     */
    public void setHandupViewVisibility(boolean visible) {
        if (mHandupView != null) {// mHandupView has initialized
            mHandupView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更改静音图标显示状态
     */
    public void setMicMuteViewVisibility(boolean visible) {
        if (mMicMuteView != null) {// mMicMuteView has initialized
            mMicMuteView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the image is changed, and only when the button exists, so calls made while a layout
     * lacks that button do nothing.
     */
    private void updateButtonState(ImageButton btn, int src, boolean stateOn) {
        if (btn != null) {
            btn.setImageResource(src);
        }
    }

    public boolean getMuteVideoState() {
        return this.muteVideoState.get();
    }

    /**
     * Only stores the flag; it is read back by getMuteVideoState and reapplied after each
     * re-inflation.
     */
    public void setMuteVideoState(boolean mute) {
        muteVideoState.set(mute);
    }

    public boolean getBuzzerState() {
        return this.mBuzzerState.get();
    }

    public void setBuzzerState(boolean state) {
        mBuzzerState.set(state);
    }

    /**
     * Must be called before the stats debug button is tapped. Closing hides the view, clears its
     * data and reports 102; the view starts INVISIBLE.
     */
    public void initStatisticsController(final CallStatisticsView statisticsView) {
        this.mStatisticsView = statisticsView;
        mStatisticsView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mStatisticsView.setVisibility(View.INVISIBLE);
                mStatisticsView.clearData();
                actionListener.onUserAction(102, null);// close statistics
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // INVISIBLE rather than GONE keeps the statistics view's space in its parent while hidden.
        mStatisticsView.setVisibility(View.INVISIBLE);
    }

    public CallStatisticsView getStatisticsView() {
        return mStatisticsView;
    }

    /**
     * Must be called before the roster debug button is tapped; closing hides the view and reports
     * 104, without clearing any data as statistics does.
     */
    public void initRosterController(final CallRosterView rosterView) {
        this.mRosterView = rosterView;
        mRosterView.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mRosterView.setVisibility(View.INVISIBLE);
                actionListener.onUserAction(104, null);// close roster
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mRosterView.setVisibility(View.INVISIBLE);
    }

    public CallRosterView getRosterView() {
        return mRosterView;
    }

    /**
     * Fades out and then goes GONE through the hide listener, and releases the shutter sound's
     * player (a later capture creates it again).
     */
    public void destroy() {
        setVisible(false);
        if (shootMP != null) {
            shootMP.release();
            shootMP = null;
        }
    }

    /**
     * Plays the shutter sound only when the notification stream volume is not 0, so a silenced
     * device stays quiet; the player is built lazily from a fixed system path and reused for later
     * captures.
     */
    private void shootSound() {
        AudioManager audioManager = (AudioManager) getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            // MediaPlayer.create returns null when the file cannot be opened, hence the second
            // check; the null field then makes the next capture try again.
            if (shootMP == null) {
                shootMP = MediaPlayer.create(getContext(), Uri.parse("/system/media/audio/ui/camera_click.ogg"));
            }
            if (shootMP != null)
                shootMP.start();
        }
    }

    public boolean isPublicNemo() {
        return isPublicNemo;
    }

    /**
     * Only stored and read back; nothing else in this class uses the flag.
     */
    public void setPublicNemo(boolean isPublicNemo) {
        this.isPublicNemo = isPublicNemo;
    }

    /**
     * Sets the selected state and the matching label together; the null check skips layouts
     * without the hand-up button, and mHandupText is assumed to exist whenever the button does.
     */
    public void setHandupBtnSelectState(boolean select) {
        if (mHandupBtn != null) {
            mHandupBtn.setSelected(select);
            if (select) {// 显示举手
                mHandupText.setText(ResourceUtils.getResStringID("button_text_handup"));
            } else {
                mHandupText.setText(ResourceUtils.getResStringID("button_text_handdown"));
            }
        }
    }

}
