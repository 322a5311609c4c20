package org.cocos2dx.lua.util;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;

public class StringSize {
	/** Size of the text wrapped at maxWidth and cut at maxHeight, as "<width>x<height>". */
	public static String getStringConstrainedSize(String text, String fontPath, int fontSize, int maxWidth, int maxHeight) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		// The path is tried as a file, then as an asset. Any failure keeps the default typeface.
		try {
			if (new File(fontPath).exists()) {
				paint.setTypeface(Typeface.createFromFile(fontPath));
			} else {
				paint.setTypeface(Typeface.createFromAsset(UZUtil.sContext.getAssets(), fontPath));
			}
		} catch (Exception e) {
			// no such font: the default one
		}
		// Spacing multiplier 1, extra 0 and no padding, so the height is the sum of the line
		// heights alone.
		StaticLayout layout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		float width = 0;
		// Width is the widest line, not maxWidth, so short text reports its own width.
		for (int i = 0; i < layout.getLineCount(); i++) {
			width = Math.max(width, layout.getLineWidth(i));
		}
		int height = layout.getHeight();
		// A maxHeight of 0 or less means no cap.
		if (maxHeight > 0 && height > maxHeight) {
			height = maxHeight;
		}
		// For example, a widest line of 120.3 px and a height of 48 give "121x48".
		return (int) Math.ceil(width) + "x" + height;
	}
}
