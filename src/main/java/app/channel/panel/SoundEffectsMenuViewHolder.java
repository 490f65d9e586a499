/*
 * Builds the sound effect section of a channel settings menu: a three-column grid of equipped
 * effects and a two-column grid of effect categories, with a detail view for one category. Tapping
 * a category hides the list container and fills the detail view with that category's name and
 * items. Tapping the detail view's container brings the list back. refreshEntryVisibility shows or
 * hides an entry marker based on a static flag and can be called whenever the menu is updated.
 */
package app.channel.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ttchat_floating_ball.view.sound_effect.SoundEffectTypeDetailView;

import app.floatball.ViewIds;
import app.sound.adapter.OptionAdapter;
import app.sound.adapter.SoundEffectsAdapter;
import app.floating.grid.GridSpacingItemDecoration;
import app.report.voiceball.BallQuickchatClasspageShowEvent;
import app.report.voiceball.QuickchatRebdotShowEvent;
import app.support.SoundEffectParser;
import app.support.device.DensityUtil;
import app.support.device.FontLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

public class SoundEffectsMenuViewHolder {

    public final String tag = "ChannelSettingMenuSoundEffectsViewHolder";

    public CoordinatorLayout rootLayout;
    public RecyclerView effectGrid;

    public SoundEffectsAdapter effectAdapter;
    public LinearLayoutCompat headerLayout;
    public AppCompatTextView titleText;
    public RecyclerView typeGrid;

    public ConstraintLayout panel;
    public View entryView;
    public ViewGroup listContainer;
    public SoundEffectTypeDetailView detailView;
    public TextView emptyText;
    public TextView footerText;
    public LinearLayout bottomBar;
    public NestedScrollView scrollView;
    public OptionAdapter typeAdapter;
    public Set<String> selectedIds = new HashSet<>();

    public AppCompatTextView headerTitle;
    public AppCompatTextView headerHint;

    /**
     * Every view is looked up before the fonts and grids are set up, because those later steps use
     * the fields directly.
     */
    public SoundEffectsMenuViewHolder(View view, Context context) {
        this.rootLayout  = (CoordinatorLayout)view.findViewById(ViewIds.soundEffectsRoot);
        this.effectGrid = (RecyclerView)view.findViewById(ViewIds.equippedEffectList);

        this.headerLayout = (LinearLayoutCompat)view.findViewById(ViewIds.soundEffectsHeader);
        this.titleText = (AppCompatTextView)view.findViewById(ViewIds.soundEffectsTitleText);
        this.entryView = (View)view.findViewById(ViewIds.entryIndicator);

        this.listContainer = (ViewGroup) view.findViewById(ViewIds.effectListContainer);
        this.headerTitle = (AppCompatTextView)view.findViewById(ViewIds.effectHeaderTitleText);
        this.headerHint = (AppCompatTextView)view.findViewById(ViewIds.effectHeaderHintText);
        this.typeGrid = (RecyclerView)view.findViewById(ViewIds.effectTypeList);
        this.detailView = (SoundEffectTypeDetailView) view.findViewById(ViewIds.effectTypeDetail);
        this.emptyText = (TextView) view.findViewById(ViewIds.effectEmptyText);
        this.footerText = (TextView)view.findViewById(ViewIds.effectFooterText);
        this.panel = (ConstraintLayout) view.findViewById(ViewIds.effectPanel);
        this.bottomBar = (LinearLayout)view.findViewById(ViewIds.effectBottomBar);
        this.scrollView = (NestedScrollView)view.findViewById(ViewIds.effectScrollView);

        final Typeface poppinsTypeface = FontLoader.loadPoppinsSemiBold(context);
        if(poppinsTypeface != null) {
            titleText.setTypeface(poppinsTypeface);
            headerHint.setTypeface(poppinsTypeface);
            emptyText.setTypeface(poppinsTypeface);
            footerText.setTypeface(poppinsTypeface);
        }

        // Only the header title takes the regular weight; the other four texts take semi-bold.
        // Each group is skipped on its own when its font fails to load.
        final Typeface poppinsRegularTypeface = FontLoader.loadPoppinsRegular(context);
        if(poppinsRegularTypeface != null) {
            headerTitle.setTypeface(poppinsRegularTypeface);
        }

        effectAdapter = new SoundEffectsAdapter();
        // The adapter is given the "equipped" category before the grid starts using it.
        effectAdapter.setCategory("equipped");
        GridLayoutManager layoutManager = new GridLayoutManager(context,3);
        effectGrid.setLayoutManager(layoutManager);
        // The column count passed to the decoration matches the layout manager's 3. The value 6dp
        // is converted to pixels for both spacing arguments, so the layout manager and the
        // decoration must be changed together.
        effectGrid.addItemDecoration(new GridSpacingItemDecoration(3,DensityUtil.dp(context,6.0F),DensityUtil.dp(context,6.0F),true));
        effectGrid.setAdapter(effectAdapter);

        //声效类别网格
        typeAdapter = new OptionAdapter();
        GridLayoutManager typeLayoutManager = new GridLayoutManager(context,2);
        typeGrid.setLayoutManager(typeLayoutManager);
        typeGrid.addItemDecoration(new GridSpacingItemDecoration(2,DensityUtil.dp(context,6.0F),DensityUtil.dp(context,6.0F),true));
        typeGrid.setAdapter(typeAdapter);
        // The listener receives the tapped position in typeAdapter's items, and showEffectDetail
        // uses it as an index.
        typeAdapter.setListener(pos -> showEffectDetail(pos));

        //点击后隐藏声效类别详情面板
        detailView.container.setOnClickListener(v1 -> hideEffectDetail(v1));
    }

    /**
     * pos must be an index into typeAdapter.getItems(). The same entry is read three times, for
     * the event, the title and the detail items, so the list must not change between these reads.
     */
    private void showEffectDetail(final int pos) {
        // Exactly one of the list container and the detail view is visible; hideEffectDetail
        // reverses this swap.
        this.listContainer.setVisibility(View.GONE);
        this.detailView.setVisibility(View.VISIBLE);
        // The item's category name serves both as the event type and as the detail title.
        BallQuickchatClasspageShowEvent event = (new BallQuickchatClasspageShowEvent())
                .setType(typeAdapter.getItems().get(pos).getCategoryName());
        EventBus.getDefault().post(event);
        this.detailView.title.setText(typeAdapter.getItems().get(pos).getCategoryName());
        this.detailView.adapter.setItems(typeAdapter.getItems().get(pos).getItems());
    }

    /**
     * The clicked view is not used; the method only undoes the swap made by showEffectDetail.
     */
    private void hideEffectDetail(View v) {
        this.listContainer.setVisibility(View.VISIBLE);
        this.detailView.setVisibility(View.GONE);
    }

    public void refreshEntryVisibility() {
        // entryView is null when the layout has no entry indicator, and in that case nothing is
        // shown or reported.
        if (this.entryView == null) return;
        // The flag is a static field of SoundEffectParser and is read again on each call rather
        // than cached here.
        boolean redPointVisible = SoundEffectParser.moreQuickChatsRedPoint;
        this.entryView.setVisibility(redPointVisible ? View.VISIBLE : View.GONE);
        // The event is reported on every refresh while it shows, not only when visibility
        // changes.
        if (redPointVisible) {
            QuickchatRebdotShowEvent quickchatRebdotShowEvent = new QuickchatRebdotShowEvent();
            EventBus.getDefault().post(quickchatRebdotShowEvent);
        }
    }

}
