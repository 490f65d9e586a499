/*
 * Lists users with avatar, nickname and game id, and lets a tap copy the game id to the clipboard.
 * Binding sets the row's selected state from the game id, stores the item on the holder, loads the
 * avatar and posts a show event. The holder's click handler later reads that stored item and
 * selected state to decide whether to copy. A copy posts a click event before writing the
 * clipboard and a success event after the confirmation message, both carrying the item's stats
 * type and source function.
 */
package app.sound.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.avatar.model.AvatarWithExtras;
import app.floatball.ImageDefaults;
import app.floatball.Layouts;
import app.floatball.NotificationIds;
import app.floatball.ViewIds;
import app.floatball.ui.util.AppLifecycleHelper;
import app.log.Logger;
import app.report.voiceball.BallCopyClickEvent;
import app.report.voiceball.BallCopySuccessEvent;
import app.report.voiceball.BallCopytabItemShowEvent;
import app.support.AvatarLoader;
import app.support.LocaleResources;
import app.support.device.FontLoader;
import app.ui.headerfooter.WrappableListAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one AvatarWithExtras per row. A row is selected only when its game id is non-empty, and
 * only selected rows can be copied on tap.
 */
public class UserAdapter extends WrappableListAdapter<AvatarWithExtras, UserAdapter.UserViewHolder> {

    /**
     * Log tag: the fully qualified class name.
     */
    public final String tag = UserAdapter.class.getName();

    /**
     * Set when a holder is created and used to load avatars during binding.
     */
    public Context context;

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        AvatarWithExtras userResponse = getItem(position);
        // Stored so that a later tap acts on the item this holder currently shows.
        holder.item = userResponse;
        String url = "";
        String title = "";
        String content = "";
        // A null item falls through with empty strings. The result is an unselected row showing
        // "--", an empty title and an empty avatar URL.
        if (userResponse != null) {
            url = userResponse.getAvatarUrlWithKey();
            title = userResponse.getNickname();
            content = userResponse.getGameId();
        }
        // The selected state is the copy gate read by copyContent, so it must be set on every
        // bind. Otherwise a recycled row would keep the previous user's state.
        if (content == null || content.isEmpty()) {
            holder.itemView.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
            holder.content.setText("--");
        } else {
            holder.itemView.setSelected(true);
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }
        holder.title.setText(title);
        Logger.INSTANCE.log(tag, title + " curr avatarUrl = " + url);
        // The avatar is loaded from getAvatarUrlWithKey, while the show event reports getUid as the
        // peer id.
        AvatarLoader.loadAvatar(context, url, holder.avatar, ImageDefaults.defaultAvatar);
        // Posted on every bind, so a row that is rebound, for example after scrolling back,
        // reports its show event again.
        postSelectionEvent(userResponse);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.userItem, parent, false);
        return new UserViewHolder(view, context);
    }

    /**
     * State is 1 when the game id is non-empty and 0 otherwise. A null item posts state 0 with an
     * empty peer id.
     */
    public final void postSelectionEvent(AvatarWithExtras responses) {
        String content = "";
        String url = "";
        if (responses != null) {
            content = responses.getGameId();
            url = responses.getUid();
        }
        // Example: game id "123" gives state 1, while null or "" gives 0.
        int state = content != null && !content.isEmpty() ? 1 : 0;
        BallCopytabItemShowEvent event = new BallCopytabItemShowEvent()
                .setState(state)
                .setPeerId(url);
        EventBus.getDefault().post(event);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final Context context;

        public ImageView avatar;
        public ImageView checkIcon;
        public AppCompatTextView content;
        public ImageView actionIcon;
        public AppCompatTextView title;

        public AvatarWithExtras item;

        public UserViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            avatar = view.findViewById(ViewIds.avatar);
            checkIcon = view.findViewById(ViewIds.checkIcon);
            content = view.findViewById(ViewIds.content);
            actionIcon = view.findViewById(ViewIds.actionIcon);
            title = view.findViewById(ViewIds.title);
            Typeface tf = FontLoader.loadPoppinsSemiBold(context);
            if (tf != null) {
                content.setTypeface(tf);
                title.setTypeface(tf);
            }
            // The holder is its own click listener. onClick copies only when the clicked view's id
            // is ViewIds.userItem.
            itemView.setOnClickListener(this);
        }

        public final void copyContent() {
            if (item == null) {
                return;
            }
            // only items with content can be copied
            if (!itemView.isSelected()) {
                return;
            }
            // Posted before the clipboard is touched. The success event is posted only after the
            // clipboard write and the message.
            postCopyEvent();
            // The text copied is the game id, the same value that made the row selected.
            String copy = item.getGameId();
            // The clip's label is "content" and its text is the game id, which the selected check
            // showed to be non-empty at bind time.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("content", copy);
            cmb.setPrimaryClip(clip);
            AppLifecycleHelper.showMessage(LocaleResources.getLocalizedString(context, NotificationIds.copySuccess));
            postViewEvent();
        }

        /**
         * Reports a tap on a copyable row with the item's stats type and source function.
         */
        public final void postCopyEvent() {
            if (item == null) {
                return;
            }
            BallCopyClickEvent event = new BallCopyClickEvent()
                    .setType(item.getStatsType())
                    .setFromFunction(item.getStatsFromFunction());
            EventBus.getDefault().post(event);
        }

        /**
         * Reports a finished copy with the same two fields as postCopyEvent.
         */
        public final void postViewEvent() {
            if (item == null) {
                return;
            }
            BallCopySuccessEvent event = new BallCopySuccessEvent()
                    .setType(item.getStatsType())
                    .setFromFunction(item.getStatsFromFunction());
            EventBus.getDefault().post(event);
        }

        @Override
        public void onClick(View view) {
            // Clicks from views with any other id are ignored.
            if (view.getId() == ViewIds.userItem) {
                copyContent();
            }
        }
    }
}
