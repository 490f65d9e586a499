/*
 * Exposes the resource id player_view2 as the constant VIEW_ID.
 */
package app.glview;

import app.R;

public final class ViewIds {

  public static final int VIEW_ID = R.id.player_view2;
}
