/*
 * Shows the quick-reply bubble attached to a sound-effect message. bind stores the message config,
 * fills a horizontal list of users who have replied (only while SessionState.isOnMic), picks which
 * of the loading and reply layouts to show from lastId and replyBtnShow, and mirrors the bubble to
 * the given side. Tapping the reply button adds the current user to the reply users if missing,
 * posts a GameParam carrying the reply plus two event objects on the default EventBus, then
 * switches to the reply layout. lastId links both paths: it records the answered message so a
 * later bind of that message shows the reply state directly.
 */
package com.example.ttchat_floating_ball.view.sound_effect_bubble.reply;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.avatar.model.AvatarConfig;
import app.avatar.model.AvatarState;
import app.bubble.window.BubbleSide;
import app.bubble.window.adapter.SoundEffectAdapter;
import app.report.param.GameParam;
import app.report.voiceball.BallQuickchatItemClickEvent;
import app.report.voiceball.BallQuickchatReplyResultEvent;
import app.support.PrefsHelper;
import app.support.SessionState;
import app.support.device.DeviceUtil;
import app.support.device.FontLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SoundEffectBubbleReplyView extends FrameLayout {
    public LinearLayout loadingLayout, replyLayout;
    public RelativeLayout bubbleLayout, menuLayout, extraLayout, replyButton;
    public AppCompatTextView primaryText, secondaryText;
    public Context context;
    /**
     * Replaced by the bound config's reply user list in updateItems, and may become null there.
     */
    public List<AvatarState> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public SoundEffectAdapter adapter;
    /**
     * One set reused by every startScaleAnimation call; each call plays newly created animators
     * through it.
     */
    public AnimatorSet animatorSet = new AnimatorSet();
    public android.animation.ObjectAnimator scaleXAnimator;
    public android.animation.ObjectAnimator scaleYAnimator;

    public AvatarConfig data;
    public String lastId;

    public SoundEffectBubbleReplyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundEffectBubbleReplyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // Null root: the layout root's layout_ attributes are dropped and addView applies this
        // FrameLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_sound_effect_bubble_reply, null);
        this.addView(view);

        loadingLayout = view.findViewById(R.id.ll_loading);
        replyLayout = view.findViewById(R.id.ll_reply);
        primaryText = view.findViewById(R.id.tv_primary);
        secondaryText = view.findViewById(R.id.tv_secondary);
        bubbleLayout = view.findViewById(R.id.rl_bubble);
        recyclerView = view.findViewById(R.id.rv_sound_effect);
        menuLayout = view.findViewById(R.id.rl_menu);
        extraLayout = view.findViewById(R.id.rl_extra);
        replyButton = view.findViewById(R.id.rl_reply);

        Typeface typeface = FontLoader.loadPoppinsRegular(context);
        if (typeface != null) {
            primaryText.setTypeface(typeface);
            secondaryText.setTypeface(typeface);
        }

        // Horizontal with reverseLayout true, so items are laid out from the end towards the
        // start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SoundEffectAdapter();
        recyclerView.setAdapter(adapter);

        replyButton.setOnClickListener(this::onReplyClicked);
    }

    private void onReplyClicked(View view) {
        // Clicks before the first bind do nothing.
        if (data == null) {
            return;
        }

        List<AvatarState> states = data.getReplyUsers();
        // A missing list is replaced by an empty one so the current user can still be appended and
        // sent.
        if (states == null) {
            states = new ArrayList<>();
        }

        boolean found = false;
        // found ends true if any entry's uid matches the current user; then nothing is posted and
        // the layouts stay as they are, so a tap by a user already listed sends nothing.
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).getUid().equals(SessionState.myUserId)) {
                found = true;
            }
        }

        if (found == false) {
            states.add(new AvatarState(SessionState.myUserId,
                    SessionState.myAvatarUrl,
                    SessionState.myNickName,
                    "",
                    SessionState.isMale));

            // Remembered so updateText keeps the reply shown when the same message is bound again.
            lastId = data.getMessageId();

            // A fresh config: both the sound effect id and the reply id carry the original's reply
            // sound id, and replyMessageId points at the message being answered.
            AvatarConfig replyConfig = new AvatarConfig();
            replyConfig.setSoundEffectId(data.getSoundReplyId());
            replyConfig.setSoundReplyId(data.getSoundReplyId());
            replyConfig.setReplyMessageId(data.getMessageId());
            replyConfig.setReplyUsers(states);
            replyConfig.setSoundReplyUrl(data.getSoundReplyUrl());
            replyConfig.setSoundReplyName(data.getSoundReplyName());
            replyConfig.setSendUid(data.getSendUid());

            EventBus.getDefault().post(new GameParam(replyConfig));

            // commentId joins both ids; sound effect 12 and reply 34 give "main:12 reply:34".
            EventBus.getDefault().post(new BallQuickchatReplyResultEvent()
                    .setButton(data.getSoundReplyName())
                    .setExtStr(data.getSoundEffectContent())
                    .setPeerId(data.getMessageId())
                    .setCommentId("main:" + data.getSoundEffectId() + " reply:" + data.getSoundReplyId())
                    .setSendUid(data.getSendUid()));

            // Orientation label sent as the click event's mineType.
            String viewMode = DeviceUtil.isPortrait() ? "vertical" : "horizontal";
            BallQuickchatItemClickEvent event = new BallQuickchatItemClickEvent().setCommentId(data.getSoundEffectId())
                    .setExtStr(data.getSoundReplyName())
                    .setState(1)
                    .setType("")
                    .setExtState("1")
                    .setSendUid(data.getSendUid())
                    .setMineType(viewMode)
                    .setRoleType("sound");
            EventBus.getDefault().post(event);

            // The layouts switch right after posting, without waiting for any response.
            loadingLayout.setVisibility(GONE);
            replyLayout.setVisibility(VISIBLE);
        }
    }

    public void bind(AvatarConfig data, BubbleSide bubbleSide) {
        // updateItems reads the argument, not the field, so it can run before this.data is
        // replaced; setLocation runs last and only touches layout rules.
        updateItems(data);
        this.data = data;
        updateText(data);
        setLocation(bubbleSide);
    }

    //如果是左边时修改recyclerView相对关系
    private void setLocation(BubbleSide bubbleSide) {
        // Both casts require the two views' layout params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        if (bubbleSide == BubbleSide.LEFT) {
            // The opposite rule is removed before the new one is added; leaving both in place
            // would give the view conflicting horizontal constraints.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            layoutParams1.removeRule(RelativeLayout.LEFT_OF);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, R.id.rl_bubble);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutParams1.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.rl_bubble);
        }
        // Setting the mutated params back requests a new layout pass.
        bubbleLayout.setLayoutParams(layoutParams);
        recyclerView.setLayoutParams(layoutParams1);
    }

    public final void startScaleAnimation() {
        // Each axis goes 1 → 1.2 → 1; repeat count 1 plays it twice, and the set's 1000 ms
        // duration is applied to each animator, so the pulse lasts about two seconds.
        scaleXAnimator = android.animation.ObjectAnimator.ofFloat(loadingLayout, "scaleX",
                1f, 1.2f, 1f);
        scaleYAnimator = android.animation.ObjectAnimator.ofFloat(loadingLayout, "scaleY",
                1f, 1.2f, 1f);

        scaleXAnimator.setRepeatCount(1);
        scaleYAnimator.setRepeatCount(1);
        animatorSet.setDuration(1000);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);

        animatorSet.start();
    }

    public final void updateItems(AvatarConfig data) {
        Log.e("isOnMicisOnMic",SessionState.isOnMic + "");
        // Off the mic the list is only hidden; items and the adapter keep whatever they last held.
        if (!SessionState.isOnMic) {
            recyclerView.setVisibility(GONE);
        } else {
            items = data.getReplyUsers();
            adapter.setItems(items);
            if (items != null && items.size() > 0) {
                recyclerView.setVisibility(VISIBLE);
            } else {
                recyclerView.setVisibility(GONE);
            }
        }
    }

    public final void updateText(AvatarConfig data) {
        primaryText.setText(data.getSoundReplyName());
        secondaryText.setText(data.getSoundReplyName());

        //判断如果一样说明已经请求过了可以直接显示出来
        if (!TextUtils.isEmpty(lastId) && lastId.equals(data.getMessageId())) {
            // Same message as the last reply sent from here: the reply layout is shown whatever
            // replyBtnShow says, and bubbleLayout keeps its current visibility.
            replyLayout.setVisibility(VISIBLE);
            loadingLayout.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(data.getReplyBtnShow()) && data.getReplyBtnShow().equals("2")) {
            bubbleLayout.setVisibility(VISIBLE);
            loadingLayout.setVisibility(VISIBLE);
            replyLayout.setVisibility(GONE);
            //获取本地值可以展示成可以点击
            boolean isFirstShow = PrefsHelper.getPrefBoolean(context, "sound_effect_reply_anim");
            // The stored flag gates the pulse: while it reads false the animation plays and the
            // flag is then saved as true, so later binds skip it.
            if (!isFirstShow) {
                startScaleAnimation();
                PrefsHelper.setPrefBoolean(context, "sound_effect_reply_anim", true);
            }
        } else if (!TextUtils.isEmpty(data.getReplyBtnShow()) && data.getReplyBtnShow().equals("1")) {
            //否则2显示loading   1只显示不可点击
            bubbleLayout.setVisibility(VISIBLE);
            loadingLayout.setVisibility(GONE);
            replyLayout.setVisibility(VISIBLE);
        } else {
            // Any other value, including null or empty, hides the whole bubble; the loading and
            // reply layouts keep their last state.
            bubbleLayout.setVisibility(GONE);
        }
    }
}
