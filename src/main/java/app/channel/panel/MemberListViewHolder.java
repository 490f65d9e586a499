/*
 * Drives a member panel: a list of members whose header row shows a channel's team code, plus an
 * empty layout that replaces the list when there is nothing to show. bindMembers is the entry
 * point. It chooses between the empty layout and the list, then passes the members to showMembers
 * and the channel to the nested TeamCodeViewHolder. That holder keeps the last bound channel and
 * copies its team code to the clipboard when the code row is tapped. It posts analytics events on
 * the default EventBus when the code is shown and when it is copied.
 */
package app.channel.panel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.floatball.ImageDefaults;
import app.floatball.Layouts;
import app.floatball.NotificationIds;
import app.floatball.ViewIds;
import app.sound.adapter.UserAdapter;
import app.floatball.ui.util.AppLifecycleHelper;
import app.avatar.model.AvatarDetail;
import app.avatar.model.AvatarWithExtras;
import app.report.voiceball.BallCopyClickEvent;
import app.report.voiceball.BallCopySuccessEvent;
import app.report.voiceball.BallTeamcodeShowEvent;
import app.support.AvatarLoader;
import app.support.LocaleResources;
import app.support.device.FontLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MemberListViewHolder {
    public final Context context;
    public ViewGroup emptyView;
    public RecyclerView listView;
    public AppCompatTextView countText;
    public UserAdapter adapter;
    /**
     * Holder for the header row inflated in the constructor; it is built once and then rebound on
     * every bindMembers call that shows the list.
     */
    public TeamCodeViewHolder itemHolder;

    public MemberListViewHolder(final View view, final Context context) {
        this.context = context;
        this.emptyView = (ViewGroup)view.findViewById(ViewIds.emptyLayout);
        this.listView = (RecyclerView)view.findViewById(ViewIds.memberList);
        this.countText = (AppCompatTextView)view.findViewById(ViewIds.memberCountText);
        this.listView.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new UserAdapter();
        this.listView.setAdapter(this.adapter);
        // Inflated with the list as parent so layout params resolve, but with attachToRoot false,
        // so the adapter rather than the RecyclerView holds it as a header.
        final View viewInflated = LayoutInflater.from(context).inflate(Layouts.teamCodeHeader, this.listView, false);
        this.itemHolder = new TeamCodeViewHolder(viewInflated, context);
        this.adapter.addHeaderView(viewInflated);
        // The list shows the wrapper that holds the header, which is also the one notified.
        this.listView.setAdapter(this.adapter.getHeaderAdapter());
    }

    /**
     * Shows or hides the member label in the header together with the items. With null or no
     * members the label is hidden and the adapter is emptied, so only the team code part of the
     * header can remain.
     */
    public final void showMembers(final List<AvatarWithExtras> items) {
        if (items == null || items.isEmpty()) {
            this.itemHolder.nameView.setVisibility(View.GONE);
            adapter.clearItems();
            return;
        }
        this.itemHolder.nameView.setVisibility(View.VISIBLE);
        adapter.setItems(items);
    }

    /**
     * members must not be null, because isEmpty is called on it before any check. Example: no
     * members but a team code of "AB12" shows the list, then showMembers hides the member label
     * and clears the items, and bind shows the code row.
     */
    public void bindMembers(final AvatarDetail channel, final List<AvatarWithExtras> members) {
        boolean empty = members.isEmpty();
        // code is true when there is no team code, meaning it is null or empty. The empty
        // layout replaces the list only when both members and code are absent.
        boolean code = channel == null || channel.getTeamCode() == null || channel.getTeamCode().isEmpty();
        if (empty && code) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            return;
        }
        // Both views are set on every call, so a panel that showed the empty layout before
        // switches back to the list.
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        showMembers(members);
        this.itemHolder.bind(channel);
    }

    public static class TeamCodeViewHolder implements View.OnClickListener {
        public AvatarDetail currentItem;
        public final Context context;
        public AppCompatTextView nameView;
        public AppCompatTextView descriptionView;
        public ViewGroup actionContainer;
        public AppCompatTextView codeView;
        public AppCompatTextView statusView;
        public ImageView avatarView;
        public AppCompatTextView subtitleView;
        public ImageView copyButton;

        /**
         * Finds the header views, applies the fonts and the fixed localized labels, and registers
         * this holder as the click listener of the code container only, which onClick then filters
         * by id.
         */
        public TeamCodeViewHolder(final View view, final Context context) {
            this.context = context;
            this.nameView = (AppCompatTextView) view.findViewById(ViewIds.memberLabelText);
            this.descriptionView = (AppCompatTextView) view.findViewById(ViewIds.teamCodeLabelText);
            this.actionContainer = (ViewGroup) view.findViewById(ViewIds.teamCodeContainer);
            this.codeView = (AppCompatTextView) view.findViewById(ViewIds.teamCodeText);
            this.statusView = (AppCompatTextView) view.findViewById(ViewIds.teamCodeStatusText);
            this.avatarView = (ImageView) view.findViewById(ViewIds.teamAvatarImage);
            this.subtitleView = (AppCompatTextView) view.findViewById(ViewIds.teamTitleText);
            this.copyButton = (ImageView) view.findViewById(ViewIds.copyIcon);


            final Typeface typeface = FontLoader.loadPoppinsSemiBold(context);
            if(typeface != null) {
                nameView.setTypeface(typeface);
                descriptionView.setTypeface(typeface);
                codeView.setTypeface(typeface);
                subtitleView.setTypeface(typeface);
            }

            copyButton.setSelected(true);
            actionContainer.setOnClickListener(this);
            this.descriptionView.setText(LocaleResources.getLocalizedString(context, NotificationIds.teamCodeLabel));
            this.statusView.setText(LocaleResources.getLocalizedString(context, NotificationIds.teamCodeStatus));
            this.nameView.setText(LocaleResources.getLocalizedString(context, NotificationIds.memberLabel));
        }

        /**
         * Posts the click event first, then puts the text currently in codeView on the clipboard
         * under the label "content", shows a toast and finally posts the success event. The copied
         * text is whatever bind last set.
         */
        public final void copyTeamCode() {
            CharSequence code = this.codeView.getText();
            if (code == null) {
                return;
            }
            trackCopy();
            final ClipboardManager clipboard = 
                    (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("content", code));
            String toast;
            // The current item's copy toast is used as the toast text when it is non-empty,
            // otherwise the localized copied message.
            if (currentItem != null) {
                toast = currentItem.getCopyToast();
            }else {
                toast = null;
            }
            if (toast == null || toast.isEmpty()) {
                toast = LocaleResources.getLocalizedString(context, NotificationIds.copiedToast);
            }
            AppLifecycleHelper.showToast(toast);

            trackSend();
        }

        public final void trackCopy(){
            BallCopyClickEvent event = (new BallCopyClickEvent())
                    .setType("teamcode")
                    .setFromFunction("active_sending");
            EventBus.getDefault().post(event);
        }

        public final void trackSend(){
            BallCopySuccessEvent event = (new BallCopySuccessEvent())
                    .setType("teamcode")
                    .setFromFunction("active_sending");
            EventBus.getDefault().post(event);
        }

        /**
         * Stores the channel even when it is null or has no team code, so copyTeamCode reads the
         * toast from the newest channel. In that case the label and code row are hidden and no
         * show event is posted.
         */
        public void bind(AvatarDetail avatarDetail) {
            currentItem = avatarDetail;
            if (avatarDetail == null || avatarDetail.getTeamCode() == null || avatarDetail.getTeamCode().isEmpty()) {
                this.descriptionView.setVisibility(View.GONE);
                this.actionContainer.setVisibility(View.GONE);
                return;
            }

            // The show event is posted on every bind that has a team code, not only the first time
            // the code appears.
            BallTeamcodeShowEvent event = (new BallTeamcodeShowEvent());
            EventBus.getDefault().post(event);

            this.descriptionView.setVisibility(View.VISIBLE);
            this.actionContainer.setVisibility(View.VISIBLE);
            this.codeView.setText(avatarDetail.getTeamCode());
            this.subtitleView.setText(avatarDetail.getNickname());
            AvatarLoader.loadAvatar(context, avatarDetail.getAvatarUrl(), avatarView,  ImageDefaults.placeholder);
        }

        @Override
        public void onClick(final View view) {
            // Only the code container is registered with this listener, so the id check lets just
            // that row trigger a copy.
            if (view.getId() == ViewIds.teamCodeContainer) {
                this.copyTeamCode();
            }
        }
    }
}
