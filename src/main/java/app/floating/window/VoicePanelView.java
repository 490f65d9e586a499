/*
 * Builds a floating voice panel with three tabs (quick chat, a copy-id member list and sounds)
 * over one inflated layout, and keeps mic and game volume state in step between its controls and
 * EventBus. The constructor inflates the layout, wraps its containers in view holders, then binds
 * listeners. Callers push state in through setters such as setMicVolume, setIsOnMic and
 * setSoundEffects, and register VoidCallback or IntCallback listeners. show picks a tab from the
 * friend list, a one-shot join flag and the time since the last hide, then posts exposure events
 * for the selected tab, while hide records that time. Seek bar releases, icon clicks and switch
 * changes become EventBus posts, and a shared-preference flag decides whether the quick-chat guide
 * panel is shown.
 */
package app.floating.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.app.NotificationManagerCompat;

import app.floatball.ImageDefaults;
import app.floatball.NotificationIds;
import app.R;
import app.report.param.ConfirmParam;
import app.report.param.EnableParam;
import app.report.param.FocusParam;
import app.report.param.HideParam;
import app.report.param.IndexParam;
import app.report.param.LockParam;
import app.report.param.PositionParam;
import app.report.param.ToggleParam;
import app.report.extra.ToggleExtra;
import app.report.voiceball.BallQuickchatGuideClickEvent;
import app.report.voiceball.BallQuickchatGuideShowEvent;
import app.report.voiceball.BallQuickchatItemShowEvent;
import app.report.voiceball.BallSwitchShowEvent;
import app.report.voiceball.BallTabClickEvent;
import app.report.voiceball.BallTabShowEvent;
import app.floatball.control.FloatingBallController;
import app.avatar.model.AvatarResponse;
import app.avatar.model.SoundEffect;
import app.support.PrefsHelper;
import app.support.SoundEffectParser;
import app.support.UserCache;
import app.channel.panel.HeaderViewHolder;
import app.channel.panel.MemberListViewHolder;
import app.channel.panel.MenuItemViews;
import app.channel.panel.SoundEffectsMenuViewHolder;
import app.channel.panel.VolumeChannelPanel;
import app.bubble.callback.IntCallback;
import app.bubble.callback.VoidCallback;
import app.floatball.ui.util.AppLifecycleHelper;
import app.log.Logger;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static app.support.LocaleResources.getLocalizedString;

public class VoicePanelView extends FrameLayout implements View.OnClickListener {
    /**
     * Holds the tab buttons, their icons and indicators, the content flipper and the tab
     * containers; most methods use it without a null check, so initViews must have run, which the
     * constructor does.
     */
    public MenuItemViews tabViews;
    /**
     * Two control pairs live here: leftSeekBar with rightIcon carries game volume, and
     * rightSeekBar with leftIcon carries mic volume, as the setters and seek listeners below show.
     */
    public VolumeChannelPanel volumeControls;
    /**
     * Member list on the copy-id tab, filled from UserCache by refreshCopyIdList.
     */
    public MemberListViewHolder copyIdPanel;
    /**
     * Built over tabViews.tipContainer; its subtitle view closes the tip and its footer view runs
     * the invite flow.
     */
    public HeaderViewHolder onMicViews;
    /**
     * Set by hide only while the copy-id tab is selected; 0 means no such hide yet, which
     * isRedirectDue treats as never due.
     */
    public long lastHideTime = 0;
    public VoidCallback moreClickListener;
    public VoidCallback inviteClickListener;
    public boolean isOnMic;
    /**
     * Time of the last accepted release on each seek bar, read by the debounce in bindListeners.
     */
    public long lastGameChangeTime, lastMicChangeTime;
    /**
     * Last known levels; setMicMute and setGameVolumeMute restore the bars to these values when
     * unmuting, so muting keeps them intact.
     */
    public int gameVolume, micVolume;
    public SoundEffectsMenuViewHolder quickChatViews;
    /**
     * Mute states; they are only changed by the icon click handlers and the mute setters, never by
     * dragging a bar.
     */
    public boolean gameVolumeMuted, micMuted;
    public VoidCallback closeListener;
    /**
     * -1 marks "not yet computed"; getPaddingPx fills it once and reuses it.
     */
    public int cachedPaddingPx = -1;
    /**
     * While true, the next show with a non-empty friend list jumps to the copy-id tab and then
     * clears it; resetJoinCheck arms it again.
     */
    public boolean needsJoinCheck = true;
    public VoidCallback guideListener;
    public VoidCallback outsideTouchListener;
    public VoidCallback soundTabListener;
    public IntCallback visibilityListener;
    public final Context context;
    public final String logTag = VoicePanelView.class.getName();
    /**
     * Releases within 500 ms of the last accepted release are deferred; e.g. accepted at 1_000, a
     * release at 1_400 is taken at 1_500 and one at 1_500 at once.
     */
    public final int seekDebounceMillis = 500;
    /**
     * Effects from setSoundEffects; setSoundEffectConfig treats their ids as an exclusion set.
     */
    public List<SoundEffect> soundEffects = new ArrayList<>();


    /**
     * initViews must come before bindListeners, because the listeners are set on the holders that
     * initViews creates; the reverse order would dereference null holders.
     */
    public VoicePanelView(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
    }

    // Toggles game mute: a non-zero volume means the click mutes it.
    private void onGameVolumeIconClick(View v) {
        gameVolumeMuted = volumeControls.leftSeekBar.getProgress() > 0;
        // The event is posted before the bar and icon change; e.g. progress 40 gives muted true
        // and the bar drops to 0, while progress 0 gives muted false and the bar goes back to
        // gameVolume.
        EventBus.getDefault().post(new EnableParam(gameVolumeMuted));
        setGameVolumeMute(gameVolumeMuted);
    }

    /**
     * Flips the mic mute state, posting LockParam with the new state before setMicMute updates the
     * icon and bar.
     */
    private void onMicIconClick(View v) {
        Logger.INSTANCE.info(logTag, "isMicMute click = " + micMuted);
        EventBus.getDefault().post(new LockParam(!micMuted));
        // Runs in both directions, so a later unmute never restores the bar to 0; e.g. micVolume 0
        // becomes 100, while 35 stays 35.
        micVolume = micVolume <= 0 ? 100 : micVolume;
        setMicMute(!micMuted);
    }

    private void onGuideClick(View v) {
        if (guideListener != null) {
            guideListener.call();
        }
    }

    private void onMoreClick(View v) {
        if (moreClickListener != null) {
            moreClickListener.call();
        }
    }

    private void onCloseGuideClick(View v) {
        hideCopyTip();
    }

    /**
     * The tip is hidden first, then the panel (hide records lastHideTime if the copy-id tab is
     * selected), then the invite callback runs and HideParam is posted last.
     */
    private void onInviteClick(View v) {
        hideCopyTip();
        hide();
        if (inviteClickListener != null) {
            inviteClickListener.call();
        }
        EventBus.getDefault().post(new HideParam());
    }

    /**
     * Runs as the effect adapter callback; after closeListener, the guide panel is hidden and
     * reported only while the preference flag is unset, so this happens once per install state.
     */
    private void dismissQuickChatGuide() {
        if (closeListener != null) {
            closeListener.call();
        }
        if (!isSoundEffectGuideShown()) {
            quickChatViews.panel.setVisibility(GONE);
            markSoundEffectGuideShown();
            postTabClickEvent("quick_chat");
        }
    }

    /**
     * Runs as the detail adapter callback: returns the scroll view to the top and swaps the detail
     * view back to the list, then applies the same one-time guide dismissal as
     * dismissQuickChatGuide.
     */
    private void resetSoundEffectsView() {
        if (closeListener != null) {
            closeListener.call();
        }
        quickChatViews.scrollView.scrollTo(0, 0);
        quickChatViews.detailView.setVisibility(GONE);
        quickChatViews.listContainer.setVisibility(VISIBLE);
        if (!isSoundEffectGuideShown()) {
            quickChatViews.panel.setVisibility(GONE);
            markSoundEffectGuideShown();
            postTabClickEvent("quick_chat");
        }
    }

    private void onSoundTabButtonClick(View v) {
        invokeSoundTabCallback();
    }

    /**
     * Shared by the bottom bar click and any caller; nothing happens when no listener is
     * registered.
     */
    public final void invokeSoundTabCallback() {
        if (soundTabListener != null) {
            soundTabListener.call();
        }
    }

    /**
     * Rebinds members only while the copy-id tab is selected, so calls from other tabs are
     * ignored; the data comes from UserCache at call time.
     */
    public void refreshCopyIdList() {
        if (tabViews == null || !tabViews.copyIdTab.isSelected()) {
            return;
        }
        if (copyIdPanel == null) {
            return;
        }
        copyIdPanel.bindMembers(UserCache.getUser(), UserCache.getFriends());
    }

    /**
     * Persists the guide flag under "sound_effect_guide"; nothing in this class sets it back to
     * false.
     */
    public final void markSoundEffectGuideShown() {
        PrefsHelper.setPrefBoolean(context, "sound_effect_guide", true);
    }

    /**
     * True only once more than 60_000 ms have passed since the recorded hide; e.g. hidden at
     * 10_000, it is false at 70_000 and true at 70_001.
     */
    public final boolean isRedirectDue() {
        if (lastHideTime == 0) {
            return false;
        }
        return System.currentTimeMillis() - lastHideTime > 60_000;
    }

    /**
     * Clears all three tabs to the unselected look with 2 dp icon padding; each select method then
     * gives its own icon zero padding and shows its indicator.
     */
    public final void resetTabs() {
        int paddingPx = getPaddingPx(context);
        tabViews.quickChatTab.setSelected(false);
        tabViews.quickChatTabIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        tabViews.quickChatIndicator.setVisibility(GONE);
        tabViews.copyIdTab.setSelected(false);
        tabViews.copyIdTabIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        tabViews.copyIdIndicator.setVisibility(GONE);
        tabViews.soundsTab.setSelected(false);
        tabViews.soundsTabIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        tabViews.soundsIndicator.setVisibility(GONE);
    }

    public void setOnGuideListener(VoidCallback listener) {
        this.guideListener = listener;
    }

    public void setChannelVolume(int value) {
        Logger.INSTANCE.info(logTag, "setChannelVolume = " + value);
        volumeControls.applyVolume(value);
    }

    public void setVolumeMuted(Boolean isMute) {
        volumeControls.setMuted(isMute);
    }

    /**
     * Called from every show, so the title is rewritten with an on-mic count of 0 each time and
     * any earlier setOnMicCount value is lost until it is called again; ConfirmParam is posted on
     * each call.
     */
    public final void bindLabels() {
        Logger.INSTANCE.debug(logTag, "setData");
        tabViews.titleText.setText(getLocalizedString(context, NotificationIds.onMicCount, 0));
        onMicViews.subtitleView.setText(getLocalizedString(context, NotificationIds.tipClose));
        onMicViews.footerView.setText(getLocalizedString(context, NotificationIds.tipInvite));
        onMicViews.titleView.setText(getLocalizedString(context, NotificationIds.tipTitle));
        quickChatViews.titleText.setText(getLocalizedString(context, NotificationIds.quickChatTitle));
        quickChatViews.headerTitle.setText(getLocalizedString(context, NotificationIds.guideTitle));
        quickChatViews.headerHint.setText(getLocalizedString(context, NotificationIds.gotIt));
        volumeControls.titleText.setText(getLocalizedString(context, NotificationIds.gameVolume));
        volumeControls.statusText.setText(getLocalizedString(context, NotificationIds.noiseSwitch));
        volumeControls.valueText.setText(getLocalizedString(context, NotificationIds.micEnhance));
        volumeControls.headerText.setText(getLocalizedString(context, NotificationIds.channelVolume));
        volumeControls.summaryText.setText(getLocalizedString(context, NotificationIds.bulletScreenHint));
        volumeControls.hintText.setText(getLocalizedString(context, NotificationIds.volumeHint));
        copyIdPanel.countText.setText(getLocalizedString(context, NotificationIds.copyIdTitle));
        volumeControls.leftLabel.setText(getLocalizedString(context, NotificationIds.micVolume));
        volumeControls.rightLabel.setText(getLocalizedString(context, NotificationIds.gameVolume));
        tabViews.subtitleText.setText(getLocalizedString(context, NotificationIds.tabHint));
        tabViews.footerText.setText(getLocalizedString(context, NotificationIds.footer));
        EventBus.getDefault().post(new ConfirmParam());
    }

    public void resetJoinCheck() {
        needsJoinCheck = true;
    }

    /**
     * Fills the category adapter with parsed categories minus every effect already held in
     * soundEffects; e.g. with soundEffects ids {a}, a category [a, b] keeps [b] and a category [a]
     * is dropped.
     */
    public void setSoundEffectConfig(String json) {
        if (quickChatViews == null) {
            return;
        }
        List<AvatarResponse> categories = SoundEffectParser.parseCategories(json);
        List<AvatarResponse> filtered = new ArrayList<>();
        // With no parsed sound effects this branch is skipped and the adapter is cleared to empty, so
        // setSoundEffects must run first for any effects to appear.
        if (soundEffects != null && !soundEffects.isEmpty()) {
            // Keep only the effects that are not already in soundEffects.
            Map<String, String> soundEffectIds = new HashMap<>();
            for (int m = 0; m < soundEffects.size(); m++) {
                // Each id maps to itself, so duplicate ids in soundEffects collapse into one
                // entry.
                soundEffectIds.put(soundEffects.get(m).getId(), soundEffects.get(m).getId());
            }
            for (int i = 0; i < categories.size(); i++) {
                List<SoundEffect> effects = categories.get(i).getItems();
                List<SoundEffect> kept = new ArrayList<>();
                for (int j = 0; j < effects.size(); j++) {
                    String id = effects.get(j).getId();
                    // The map works as a set of those ids; an effect is dropped when its id is
                    // one of them.
                    if (!id.equals(soundEffectIds.get(id))) {
                        kept.add(effects.get(j));
                    }
                }
                // Categories left with no effects are skipped; kept ones are the parsed objects
                // themselves, with their item list replaced by the filtered one.
                if (kept.size() > 0) {
                    AvatarResponse response = categories.get(i);
                    response.setItems(kept);
                    filtered.add(response);
                }
            }
        }
        // Replaces the adapter contents entirely, so an empty result clears the list.
        quickChatViews.typeAdapter.setItems(filtered);
    }

    public void setSoundEffects(String json) {
        if (quickChatViews == null) {
            return;
        }
        // The parsed list replaces soundEffects, which setSoundEffectConfig later uses to filter effects.
        soundEffects = SoundEffectParser.parseSounds(json);
        // The effect adapter gets the same list instance that is kept in soundEffects.
        quickChatViews.effectAdapter.setItems(soundEffects);
        // An empty list shows headerLayout and hides the list root and the guide; otherwise the
        // root is shown and updateGuideVisibility decides on the guide.
        if (soundEffects.isEmpty()) {
            quickChatViews.headerLayout.setVisibility(VISIBLE);
            quickChatViews.rootLayout.setVisibility(GONE);
            quickChatViews.panel.setVisibility(GONE);
        } else {
            quickChatViews.headerLayout.setVisibility(GONE);
            quickChatViews.rootLayout.setVisibility(VISIBLE);
            updateGuideVisibility();
        }
    }

    /**
     * Notifies both the grid adapter and the detail adapter, so whichever one started playback can
     * reset its state.
     */
    public void onSoundEffectPlayFinish() {
        if (quickChatViews == null) {
            return;
        }
        quickChatViews.effectAdapter.onPlayFinished();
        quickChatViews.detailView.adapter.onPlayFinished();
    }

    /**
     * Stores the value and moves the game bar; the icon shows muted for 0 or less, but
     * gameVolumeMuted is left as it was.
     */
    public void setGameVolume(int value) {
        Logger.INSTANCE.info(logTag, "setGameVolume = " + value);
        gameVolume = value;
        if (volumeControls.leftSeekBar != null) {
            volumeControls.leftSeekBar.setProgress(gameVolume);
        }
        if (volumeControls.rightIcon != null) {
            if (gameVolume <= 0) {
                volumeControls.rightIcon.setImageResource(ImageDefaults.volumeMuted);
            } else {
                volumeControls.rightIcon.setImageResource(ImageDefaults.volumeOn);
            }
        }
    }

    /**
     * Muting sets the bar to 0 but keeps gameVolume, so unmuting moves the bar back to the stored
     * level; e.g. gameVolume 60, mute shows 0, unmute shows 60.
     */
    public void setGameVolumeMute(Boolean isMute) {
        Logger.INSTANCE.info(logTag, "setGameVolumeMute = " + isMute + ", gameVolumeValue = " + gameVolume);
        gameVolumeMuted = isMute;
        if (gameVolumeMuted) {
            volumeControls.rightIcon.setImageResource(ImageDefaults.volumeMuted);
            volumeControls.leftSeekBar.setProgress(0);
        } else {
            volumeControls.rightIcon.setImageResource(ImageDefaults.volumeOn);
            volumeControls.leftSeekBar.setProgress(gameVolume);
        }
    }

    public void setBulletScreenSwitch(Boolean isVisible, Boolean isChecked) {
        // The extra row stays hidden whenever this package is absent from the list from NotificationManagerCompat.getEnabledListenerPackages,
        // whatever isVisible says.
        if (!isCurrentAppListed()) {
            volumeControls.extraRow.setVisibility(GONE);
            return;
        }
        if (isVisible) {
            volumeControls.extraRow.setVisibility(VISIBLE);
            volumeControls.musicSwitch.setCheckedNoEvent(isChecked);
        } else {
            volumeControls.extraRow.setVisibility(GONE);
        }
    }

    /**
     * Stores the flag and enables or disables both effect adapters, then swaps the visible rows
     * and enables or disables the mic bar and icon.
     */
    public void setIsOnMic(boolean isOnMic) {
        Logger.INSTANCE.info(logTag, "setIsOnMic = " + isOnMic);
        this.isOnMic = isOnMic;
        quickChatViews.effectAdapter.setEnabled(isOnMic);
        quickChatViews.detailView.adapter.setEnabled(this.isOnMic);
        if (isOnMic) {
            volumeControls.balanceRow.setVisibility(VISIBLE);
            volumeControls.bottomRow.setVisibility(GONE);
            volumeControls.topRow.setVisibility(VISIBLE);
            volumeControls.rightSeekBar.setEnabled(true);
            volumeControls.leftIcon.setEnabled(true);
            // With mic controls enabled, the icon follows the bar: progress above 0 shows mic-on,
            // 0 shows muted.
            if (volumeControls.rightSeekBar.getProgress() > 0) {
                volumeControls.leftIcon.setImageDrawable(context.getResources().getDrawable(ImageDefaults.micOn));
            } else {
                volumeControls.leftIcon.setImageDrawable(context.getResources().getDrawable(ImageDefaults.micMuted));
            }
            volumeControls.topRow.setVisibility(VISIBLE);
        } else {
            volumeControls.balanceRow.setVisibility(GONE);
            volumeControls.bottomRow.setVisibility(VISIBLE);
            volumeControls.topRow.setVisibility(GONE);
            // Disabling matters to setMicMute, which leaves disabled controls untouched, so the
            // disabled icon survives later mute changes.
            volumeControls.rightSeekBar.setEnabled(false);
            volumeControls.leftIcon.setEnabled(false);
            volumeControls.leftIcon.setImageDrawable(context.getResources().getDrawable(ImageDefaults.micDisabled));
            volumeControls.topRow.setVisibility(GONE);
        }
    }

    public void setMicEnhance(boolean isOpen) {
        volumeControls.soundSwitch.setCheckedNoEvent(isOpen);
    }

    /**
     * Only these two mode strings show volumeRow; any other value, including null, hides it.
     */
    public void setMicMode(String mode) {
        Logger.INSTANCE.info(logTag, "setMicMode = " + mode);
        if ("HIGH_AUDIO_QUALITY_MODE".equals(mode) || "MINI_GAME_MODE".equals(mode)) {
            volumeControls.volumeRow.setVisibility(VISIBLE);
        } else {
            volumeControls.volumeRow.setVisibility(GONE);
        }
    }

    /**
     * Records the state even when the mic controls are disabled, but changes only the controls
     * that are enabled; unmuting moves the bar to micVolume.
     */
    public void setMicMute(boolean isMute) {
        Logger.INSTANCE.info(logTag, "setMicMute = " + isMute);
        Logger.INSTANCE.info(logTag, "setMicMute micVolumeValue = " + micVolume);
        micMuted = isMute;
        if (isMute) {
            if (volumeControls.leftIcon.isEnabled()) {
                volumeControls.leftIcon.setImageResource(ImageDefaults.micMuted);
            }
            if (volumeControls.rightSeekBar.isEnabled()) {
                volumeControls.rightSeekBar.setProgress(0);
            }
        } else {
            if (volumeControls.leftIcon.isEnabled()) {
                volumeControls.leftIcon.setImageResource(ImageDefaults.micOn);
            }
            if (volumeControls.rightSeekBar.isEnabled()) {
                volumeControls.rightSeekBar.setProgress(micVolume);
            }
        }
    }

    /**
     * Unlike setMicMute, this sets the bar and icon without checking whether they are enabled; the
     * icon shows muted for 0 or less.
     */
    public void setMicVolume(int value) {
        Logger.INSTANCE.info(logTag, "setMicVolume = " + value);
        micVolume = value;
        if (volumeControls.rightSeekBar != null) {
            volumeControls.rightSeekBar.setProgress(micVolume);
        }
        if (volumeControls.leftIcon != null) {
            if (micVolume <= 0) {
                volumeControls.leftIcon.setImageResource(ImageDefaults.micMuted);
            } else {
                volumeControls.leftIcon.setImageResource(ImageDefaults.micOn);
            }
        }
    }

    public void setOnMicCount(int count) {
        Logger.INSTANCE.info(logTag, "setOnMicCount = " + count);
        tabViews.titleText.setText(getLocalizedString(context, NotificationIds.onMicCount, count));
    }

    public void setOnOutsideTouchListener(VoidCallback listener) {
        outsideTouchListener = listener;
    }

    public void setOnCloseListener(VoidCallback listener) {
        closeListener = listener;
    }

    public void setVisibilityListener(IntCallback listener) {
        visibilityListener = listener;
    }

    /**
     * The first setVisibility(VISIBLE) is always overridden by the branch below.
     */
    public final void updateGuideVisibility() {
        quickChatViews.panel.setVisibility(VISIBLE);
        // When fromFunction equals this literal the guide is hidden and recorded as shown, so it
        // stays hidden on later checks too.
        String fromFunction = FloatingBallController.fromFunction;
        if (fromFunction != null && fromFunction.equals("room_popup_quckchat")) {
            quickChatViews.panel.setVisibility(GONE);
            markSoundEffectGuideShown();
        } else if (!isSoundEffectGuideShown()) {
            quickChatViews.panel.setVisibility(VISIBLE);
        } else {
            quickChatViews.panel.setVisibility(GONE);
        }
    }

    public void setOnMoreClickListener(VoidCallback listener) {
        moreClickListener = listener;
    }

    /**
     * The tip container is the one onMicViews wraps; hiding it when already hidden is skipped.
     */
    public final void hideCopyTip() {
        if (tabViews.tipContainer.getVisibility() == VISIBLE) {
            tabViews.tipContainer.setVisibility(GONE);
        }
    }

    public void setOnSoundTabListener(VoidCallback listener) {
        soundTabListener = listener;
    }

    /**
     * Reads the same "sound_effect_guide" preference that markSoundEffectGuideShown writes.
     */
    public final boolean isSoundEffectGuideShown() {
        return PrefsHelper.getPrefBoolean(context, "sound_effect_guide");
    }

    public void setOnInviteListener(VoidCallback listener) {
        inviteClickListener = listener;
    }

    /**
     * Converts 2 dp to pixels once, truncating toward zero; e.g. density 3.0 gives 6 and density
     * 1.5 gives 3, and later calls ignore the context passed in.
     */
    public final int getPaddingPx(Context context) {
        if (cachedPaddingPx < 0) {
            cachedPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        }
        return cachedPaddingPx;
    }

    /**
     * Labels are rebound first. With no friends the quick-chat tab is chosen. With friends and
     * needsJoinCheck set, the copy-id tab is chosen and the method returns early, skipping the
     * redirect check and the exposure events.
     */
    public void show() {
        Logger.INSTANCE.info(logTag, "show");
        setVisibility(VISIBLE);
        bindLabels();
        if (UserCache.getFriends().size() <= 0) {
            selectQuickChatTab();
        } else if (needsJoinCheck) {
            Logger.INSTANCE.info(logTag, "show joinChannelFlag");
            selectCopyIdTab();
            refreshCopyIdList();
            needsJoinCheck = false;
            return;
        }
        // After more than a minute since a hide from the copy-id tab, or while UserCache reports
        // visible, the panel switches to quick chat and clears that visible flag.
        if (isRedirectDue() || UserCache.isVisible()) {
            Logger.INSTANCE.info(logTag, "show redirect");
            selectQuickChatTab();
            UserCache.setVisible(false);
        }
        // Posts exposure events only for the tab left selected; the quick-chat case also reports
        // each visible effect and refreshes the entry views.
        if (tabViews != null && tabViews.copyIdTab.isSelected()) {
            Logger.INSTANCE.info(logTag, "show tabCopyId");
            refreshCopyIdList();
            postCopyIdEnabledEvent();
        } else if (tabViews != null && tabViews.soundsTab.isSelected()) {
            Logger.INSTANCE.info(logTag, "show tabSounds");
            postSoundTabEvent();
            postEffectSwitchEvent();
        } else if (tabViews != null && tabViews.quickChatTab.isSelected()) {
            Logger.INSTANCE.info(logTag, "show tabSoundEffects");
            postQuickChatExposure();
            uploadVisibleMembersStats();
            if (quickChatViews != null) {
                quickChatViews.refreshEntryVisibility();
            }
        }
    }

    /**
     * Only hides from the copy-id tab update lastHideTime, so hides from other tabs leave any
     * older value in place for isRedirectDue.
     */
    public void hide() {
        Logger.INSTANCE.info(logTag, "hide");
        setVisibility(GONE);
        hideCopyTip();
        if (tabViews != null && tabViews.copyIdTab.isSelected()) {
            lastHideTime = System.currentTimeMillis();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Receives clicks from the views bound with this in bindListeners; the branch is chosen by
     * view id, and the tab branches add show events on top of the click events posted by the
     * select methods.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sound_tab) {
            selectSoundsTab();
            postSoundTabEvent();
        } else if (id == R.id.copy_id_tab) {
            selectCopyIdTab();
            refreshCopyIdList();
            postCopyIdEnabledEvent();
        } else if (id == R.id.tab_sound_effects) {
            selectQuickChatTab();
            postQuickChatExposure();
            uploadVisibleMembersStats();
        } else if (id == R.id.icon_mic) {
            // This branch unchecks the disabled switch and shows message NotificationIds.featureDisabled.
            volumeControls.vibrationSwitch.setChecked(false);
            AppLifecycleHelper.showMessage(getLocalizedString(context, NotificationIds.featureDisabled));
        } else if (id == R.id.got_it) {
            quickChatViews.panel.setVisibility(GONE);
            markSoundEffectGuideShown();
            postTabClickEvent("get_it");
        }
    }

    /**
     * Returns at once if already selected, so re-clicking a tab posts no click event. Otherwise
     * shows flipper child 0 and posts BallQuickchatGuideShowEvent when the guide panel is still
     * visible.
     */
    public final void selectQuickChatTab() {
        if (tabViews.quickChatTab.isSelected()) {
            return;
        }
        resetTabs();
        tabViews.quickChatTab.setSelected(true);
        tabViews.quickChatTabIcon.setPadding(0, 0, 0, 0);
        tabViews.contentFlipper.setDisplayedChild(0);
        tabViews.quickChatIndicator.setVisibility(VISIBLE);
        postQuickChatTabView();
        if (quickChatViews.panel.getVisibility() == VISIBLE) {
            postGuideDismissedEvent();
        }
    }

    /**
     * Queries the enabled notification listener packages on each call, so the result follows
     * changes made in system settings.
     */
    public boolean isCurrentAppListed() {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * An ACTION_OUTSIDE event triggers outsideTouchListener, and the event is still passed to the
     * FrameLayout handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (outsideTouchListener != null) {
                outsideTouchListener.call();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Forwards the raw visibility constant to the listener's onPosition; this runs for changes to
     * this view and, as View defines, to its ancestors.
     */
    @Override
    public void onVisibilityChanged(View v, int visibility) {
        super.onVisibilityChanged(v, visibility);
        Logger.INSTANCE.debug(logTag, "onVisibilityChanged = " + visibility);
        if (visibilityListener != null) {
            visibilityListener.onPosition(visibility);
        }
    }

    /**
     * The layout is inflated without a parent, so its root layout params from XML are not applied.
     * Each holder wraps a container taken from tabViews, so MenuItemViews has to be built first.
     */
    public final void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.floatball_menu_item, null);
        addView(root);
        tabViews = new MenuItemViews(root, context);

        VolumeChannelPanel volumeControls = new VolumeChannelPanel(tabViews.volumePanel, context);
        this.volumeControls = volumeControls;

        MemberListViewHolder copyIdPanel = new MemberListViewHolder(tabViews.copyIdContainer, context);
        this.copyIdPanel = copyIdPanel;

        HeaderViewHolder onMicViews = new HeaderViewHolder(tabViews.tipContainer, context);
        this.onMicViews = onMicViews;

        quickChatViews = new SoundEffectsMenuViewHolder(tabViews.quickChatContainer, context);
        lastHideTime = 0;
    }

    /**
     * Every target here comes from initViews. Tab views, the vibration switch and the guide hint
     * use this class's onClick, while the rest get method references or inline listeners.
     */
    public final void bindListeners() {
        volumeControls.vibrationSwitch.setOnClickListener(this);
        tabViews.soundsTab.setOnClickListener(this);
        tabViews.copyIdTab.setOnClickListener(this);
        tabViews.quickChatTab.setOnClickListener(this);
        quickChatViews.headerHint.setOnClickListener(this);
        tabViews.guideButton.setOnClickListener(this::onGuideClick);
        tabViews.moreButton.setOnClickListener(this::onMoreClick);
        onMicViews.subtitleView.setOnClickListener(this::onCloseGuideClick);
        onMicViews.footerView.setOnClickListener(this::onInviteClick);

        volumeControls.rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long now = System.currentTimeMillis();
                if (now - lastMicChangeTime < seekDebounceMillis) {
                    seekBar.postDelayed(() -> onStopTrackingTouch(seekBar), seekDebounceMillis - (now - lastMicChangeTime));
                    return;
                }
                lastMicChangeTime = now;
                micVolume = seekBar.getProgress();
                Logger.INSTANCE.info(logTag, "slMicVolume onStopTrackingTouch = " + micVolume);
                // PositionParam carries the new level, and ToggleExtra is true when the level is 0
                // or below; micMuted and the mic icon are not changed here.
                EventBus.getDefault().post(new PositionParam(micVolume));
                EventBus.getDefault().post(new ToggleExtra(micVolume <= 0));
            }
        });

        volumeControls.leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long now = System.currentTimeMillis();
                if (now - lastGameChangeTime < seekDebounceMillis) {
                    seekBar.postDelayed(() -> onStopTrackingTouch(seekBar), seekDebounceMillis - (now - lastGameChangeTime));
                    return;
                }
                lastGameChangeTime = now;
                gameVolume = seekBar.getProgress();
                Logger.INSTANCE.info(logTag, "slGameVolume onStopTrackingTouch = " + gameVolume);
                // IndexParam carries the level and the game icon follows it, but gameVolumeMuted
                // stays as it was.
                EventBus.getDefault().post(new IndexParam(gameVolume));
                if (gameVolume <= 0) {
                    volumeControls.rightIcon.setImageResource(ImageDefaults.volumeMuted);
                } else {
                    volumeControls.rightIcon.setImageResource(ImageDefaults.volumeOn);
                }
            }
        });

        volumeControls.rightIcon.setOnClickListener(this::onGameVolumeIconClick);
        volumeControls.leftIcon.setOnClickListener(this::onMicIconClick);
        // Both adapter callbacks feed the one-time guide dismissal; the detail callback also
        // resets the list view.
        quickChatViews.effectAdapter.setCallback(this::dismissQuickChatGuide);
        quickChatViews.detailView.adapter.setCallback(this::resetSoundEffectsView);
        quickChatViews.bottomBar.setOnClickListener(this::onSoundTabButtonClick);

        // Each checked change, whether from the user or from code that fires the listener, posts
        // one event with the new state.
        volumeControls.soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> EventBus.getDefault().post(new FocusParam(isChecked)));
        volumeControls.musicSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> EventBus.getDefault().post(new ToggleParam(isChecked)));
    }


    /**
     * Same pattern as selectQuickChatTab, showing flipper child 1 and posting the "copyid" click
     * event.
     */
    public final void selectCopyIdTab() {
        if (tabViews.copyIdTab.isSelected()) {
            return;
        }
        resetTabs();
        tabViews.copyIdTab.setSelected(true);
        tabViews.copyIdTabIcon.setPadding(0, 0, 0, 0);
        tabViews.contentFlipper.setDisplayedChild(1);
        tabViews.copyIdIndicator.setVisibility(VISIBLE);
        postCopyIdEvent();
    }

    /**
     * Shows flipper child 2 and posts the "sound" click event, plus the switch state event when
     * the extra row is visible.
     */
    public final void selectSoundsTab() {
        if (tabViews.soundsTab.isSelected()) {
            return;
        }
        resetTabs();
        tabViews.soundsTab.setSelected(true);
        tabViews.soundsTabIcon.setPadding(0, 0, 0, 0);
        tabViews.contentFlipper.setDisplayedChild(2);
        tabViews.soundsIndicator.setVisibility(VISIBLE);
        postSoundTabView();
        postEffectSwitchEvent();
    }

    public final void postGuideDismissedEvent() {
        BallQuickchatGuideShowEvent event = new BallQuickchatGuideShowEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Reports which guide control was used; callers here pass "quick_chat" or "get_it".
     */
    public final void postTabClickEvent(String item) {
        BallQuickchatGuideClickEvent event = new BallQuickchatGuideClickEvent()
                .setButton(item);
        EventBus.getDefault().post(event);
    }

    /**
     * State is "1" only when the member adapter has items; a null panel or an empty list both give
     * "0".
     */
    public final void postCopyIdEnabledEvent() {
        String enabled = "0";
        if (copyIdPanel != null && !copyIdPanel.adapter.isEmpty()) {
            enabled = "1";
        }
        BallTabShowEvent event = new BallTabShowEvent()
                .setType("copyid")
                .setState(enabled);
        EventBus.getDefault().post(event);
    }

    /**
     * Reports each effect in the visible range of the grid; e.g. first 2 and last 5 post four
     * events. A first position of -1 means nothing is visible and nothing is sent, and any
     * exception is logged instead of thrown.
     */
    public final void uploadVisibleMembersStats() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) quickChatViews.effectGrid.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first >= 0) {
                Logger.INSTANCE.debug(logTag, "firstPosition = " + first + "lastPosition = " + last);
                int position = first;
                while (position <= last) {
                    Logger.INSTANCE.debug(logTag, "stat upload");
                    uploadMemberStat(quickChatViews.effectAdapter.getItems().get(position));
                    position++;
                }
            }
        } catch (Exception e) {
            Logger.INSTANCE.error(logTag, e.toString());
        }
    }

    /**
     * Posts only while the extra row is visible, with state 1 for checked and 0 otherwise.
     */
    public final void postEffectSwitchEvent() {
        if (volumeControls.extraRow.getVisibility() == VISIBLE) {
            BallSwitchShowEvent event = new BallSwitchShowEvent();
            event.setState(volumeControls.musicSwitch.isChecked() ? 1 : 0);
            EventBus.getDefault().post(event);
        }
    }

    public final void postQuickChatExposure() {
        BallTabShowEvent event = new BallTabShowEvent()
                .setType("quick_chat");
        EventBus.getDefault().post(event);
    }

    /**
     * Null items are skipped; the event takes the effect's id, ext string and type.
     */
    public final void uploadMemberStat(SoundEffect member) {
        if (member != null) {
            BallQuickchatItemShowEvent event = new BallQuickchatItemShowEvent()
                    .setCommentId(member.getId())
                    .setExtStr(member.getExtStr())
                    .setType(member.getType());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Click events like this one come from the select methods and are posted only when the
     * selected tab actually changes.
     */
    public final void postSoundTabView() {
        BallTabClickEvent event = new BallTabClickEvent().setType("sound");
        EventBus.getDefault().post(event);
    }

    public final void postCopyIdEvent() {
        BallTabClickEvent event = new BallTabClickEvent().setType("copyid");
        EventBus.getDefault().post(event);
    }

    public final void postQuickChatTabView() {
        BallTabClickEvent event = new BallTabClickEvent().setType("quick_chat");
        EventBus.getDefault().post(event);
    }

    /**
     * Show events like this one come from show and onClick, so a sound-tab click posts both this
     * event and the click event.
     */
    public final void postSoundTabEvent() {
        BallTabShowEvent event = new BallTabShowEvent().setType("sound");
        EventBus.getDefault().post(event);
    }
}
