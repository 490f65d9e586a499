/*
 * Builds a sound-effect category detail panel by inflating view_sound_effect_type_detail into this
 * FrameLayout from the constructor, then wiring a title with an optional custom font and a
 * three-column grid RecyclerView backed by a SoundEffectsAdapter. The adapter gets no items here;
 * the view fields are public so other code can fill them.
 */
package com.example.ttchat_floating_ball.view.sound_effect;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.floating.grid.GridSpacingItemDecoration;
import app.sound.adapter.SoundEffectsAdapter;
import app.support.device.DensityUtil;
import app.support.device.FontLoader;

public class SoundEffectTypeDetailView extends FrameLayout {
    public Context context;
    public TextView title;
    public AppCompatImageView icon;
    public RecyclerView recyclerView;
    public SoundEffectsAdapter adapter;
    public RelativeLayout container;

    public SoundEffectTypeDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundEffectTypeDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    public final void initViews() {
        // Inflating with a null root drops the layout root's layout_ attributes; addView then
        // gives it this FrameLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_sound_effect_type_detail, null);
        this.addView(view);

        title = view.findViewById(R.id.tv_title);
        icon = view.findViewById(R.id.iv_icon);
        recyclerView = view.findViewById(R.id.rv_sound_effects);
        container = view.findViewById(R.id.rl_container);

        // If the font fails to load, the title keeps the font set in the layout.
        Typeface typeface = FontLoader.loadPoppinsSemiBold(context);
        if (typeface != null) {
            title.setTypeface(typeface);
        }
        adapter = new SoundEffectsAdapter();
        adapter.setCategory("class_page");

        GridLayoutManager layout = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layout);
        // Span count 3 matches the GridLayoutManager above; both spacing values are 6 dp converted
        // to pixels for the current density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dp2px(context, 6), DensityUtil.dp2px(context, 6), true));
        recyclerView.setAdapter(adapter);
    }
}
