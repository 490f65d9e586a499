/*
 * Looks up the menu panel's views from an inflated root, then gives the same objects a second set
 * of names by role, sets a shared font, and marks the quick-chat tab as the one open at start.
 * Both name sets point at the same view objects, so a change made through either field shows on
 * screen the same way. Callers read these public fields directly after construction.
 */
package app.channel.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;

import app.floatball.ViewIds;
import app.support.device.FontLoader;

public class MenuItemViews {

    public ViewGroup topContainer;
    public ImageView topIcon;

    public ViewGroup middleContainer;
    public ImageView middleIcon;

    public ViewGroup bottomContainer;
    public ImageView bottomIcon;

    public ViewFlipper contentFlipper;
    public ViewGroup leftContainer;
    public ViewGroup centerContainer;
    public ViewGroup rightContainer;

    public ViewGroup footerContainer;
    public AppCompatTextView titleText;
    public View dividerA;
    public AppCompatTextView subtitleText;
    public View dividerB;
    public AppCompatTextView footerText;
    public View indicatorView;
    public View shadowView;
    public View spacerView;

    /** The same views under the roles the menu panel gives them: three tabs, the flipper's three pages,
     * the on-mic tip, the guide and more buttons. */
    public ViewGroup quickChatTab, copyIdTab, soundsTab;
    public ImageView quickChatTabIcon, copyIdTabIcon, soundsTabIcon;
    public View quickChatIndicator, copyIdIndicator, soundsIndicator;
    public ViewGroup quickChatContainer, copyIdContainer, volumePanel, tipContainer;
    public View guideButton, moreButton;

    public MenuItemViews(View view, Context context) {
        topContainer = view.findViewById(ViewIds.topContainer);
        topIcon = view.findViewById(ViewIds.topIcon);
        middleContainer = view.findViewById(ViewIds.middleContainer);
        middleIcon = view.findViewById(ViewIds.middleIcon);
        bottomContainer = view.findViewById(ViewIds.bottomContainer);
        bottomIcon = view.findViewById(ViewIds.bottomIcon);
        contentFlipper = view.findViewById(ViewIds.contentFlipper);
        leftContainer = view.findViewById(ViewIds.leftContainer);
        centerContainer = view.findViewById(ViewIds.centerContainer);
        rightContainer = view.findViewById(ViewIds.rightContainer);
        footerContainer = view.findViewById(ViewIds.footerContainer);

        titleText = view.findViewById(ViewIds.footerTitleText);
        dividerA = view.findViewById(ViewIds.dividerA);
        subtitleText = view.findViewById(ViewIds.subtitleText);
        dividerB = view.findViewById(ViewIds.dividerB);
        footerText = view.findViewById(ViewIds.footerText);
        indicatorView = view.findViewById(ViewIds.indicatorView);
        shadowView = view.findViewById(ViewIds.shadowView);
        spacerView = view.findViewById(ViewIds.spacerView);
        // Each role field is a second reference, not a new view: quickChatTab and bottomContainer
        // are the same object, so selecting one selects the other. The tabs map bottom, middle and
        // top to quick chat, copy id and sounds. The flipper's left, center and right pages map to
        // quick chat, copy id and volume.
        quickChatTab = bottomContainer;
        quickChatTabIcon = bottomIcon;
        quickChatIndicator = indicatorView;
        copyIdTab = middleContainer;
        copyIdTabIcon = middleIcon;
        copyIdIndicator = shadowView;
        soundsTab = topContainer;
        soundsTabIcon = topIcon;
        soundsIndicator = spacerView;
        quickChatContainer = leftContainer;
        copyIdContainer = centerContainer;
        volumePanel = rightContainer;
        tipContainer = footerContainer;
        guideButton = dividerA;
        moreButton = dividerB;

        // The three text views keep their layout typeface when the font loader returns null.
        Typeface base = FontLoader.loadPoppinsSemiBold(context);
        if (base != null) {
            titleText.setTypeface(base);
            subtitleText.setTypeface(base);
            footerText.setTypeface(base);
        }

        // The starting state matches the first tab: the bottom tab, which is the quick-chat tab,
        // is selected and its indicator shown. The other two indicators keep whatever visibility
        // the layout gives them.
        bottomContainer.setSelected(true);
        indicatorView.setVisibility(View.VISIBLE);
    }
}
