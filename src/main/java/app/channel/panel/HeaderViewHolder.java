/*
 * Looks up the header's title, subtitle and footer text views once, at construction, and gives all
 * three the same semi-bold typeface when the loader returns one; callers set the text later
 * through the public fields.
 */
package app.channel.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.floatball.ViewIds;
import app.support.device.FontLoader;

public class HeaderViewHolder {
    public AppCompatTextView titleView;
    public AppCompatTextView subtitleView;
    public AppCompatTextView footerView;

    public HeaderViewHolder(View view, Context context) {
        this.titleView = (AppCompatTextView) view.findViewById(ViewIds.headerTitleText);
        this.subtitleView = (AppCompatTextView) view.findViewById(ViewIds.headerSubtitleText);
        this.footerView = (AppCompatTextView) view.findViewById(ViewIds.headerFooterText);

        final Typeface typeface = FontLoader.loadPoppinsSemiBold(context);
        // When no typeface loads, the views keep the font set by their layout.
        if(typeface != null) {
            titleView.setTypeface(typeface);
            subtitleView.setTypeface(typeface);
            footerView.setTypeface(typeface);
        }
    }

}
