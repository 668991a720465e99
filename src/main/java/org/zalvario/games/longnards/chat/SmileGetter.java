/*
 * Resolves image sources in HTML chat text to drawables by looking them up through Smile. It uses
 * one shared instance, and init must create that instance before get returns anything but null.
 */
package org.zalvario.games.longnards.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class SmileGetter implements Html.ImageGetter {

	public static void init(Resources res) {
		instance = new SmileGetter(res);
	}
	
	public static SmileGetter get() {
		return instance;
	}
	
	private SmileGetter(Resources resources) {
		this.mResources = resources;
	}

	private static SmileGetter instance;
	Resources mResources;
	
	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
		int resId = Smile.getSmileID(source);
		// An unknown name resolves to null instead of a drawable.
		if (resId == 0) {
			return d;
		}
		
		d = this.mResources.getDrawable(resId);
		// The bounds set here give the drawable its natural pixel size, which is the area the text
		// layout reserves and draws it in.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		
		return d;
	}
}
