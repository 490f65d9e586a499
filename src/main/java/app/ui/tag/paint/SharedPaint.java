/*
 * Lazily builds one anti-aliased, bitmap-filtering TextPaint and returns that same instance to
 * every caller, so settings made by one caller persist for the next.
 */
package app.ui.tag.paint;

import android.graphics.Paint;
import android.text.TextPaint;

public class SharedPaint {

	public static TextPaint paint;
	
	 public static TextPaint getPaint() {
		
		if (paint == null) {
            paint = new TextPaint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
				
		return paint;
    }
}
