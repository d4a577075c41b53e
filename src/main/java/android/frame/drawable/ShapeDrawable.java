package android.frame.drawable;

import android.frame.config.FrameConfig;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded background in the theme colour: filled (for white text or the selected dot) when true,
 * white with a theme-colour border (for theme-colour text or the other dots) when false.
 */
public class ShapeDrawable extends GradientDrawable {

	public ShapeDrawable(boolean fill) {
		// The colour is read at construction, so a later setThemeColor leaves drawables already
		// built unchanged.
		int themeColor = FrameConfig.getInstance().getThemeColor();
		// 8 px is more than half of the 15 px slide dots, so they come out round
		setCornerRadius(8);
		if (fill) {
			setColor(themeColor);
		} else {
			setColor(Color.WHITE);
			setStroke(2, themeColor);
		}
	}
}
