/*
 * Replaces smiley tokens in text with inline images. Each match loads an asset named after its
 * number and covers the token with an ImageSpan; tokens whose image fails to load stay as plain
 * text.
 */
package com.taldelor.qihoo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.ResourceLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser{
	private static ResourceLoader drawableLoader = new ResourceLoader();
	/**
	 * One or more '[', an 's', optional digits, then one or more ']'; "[s12]" captures "12", and
	 * "[s]" captures an empty group.
	 */
	private static Pattern smileyPattern = Pattern.compile("\\[+[s](\\d*)\\]+");
	public static CharSequence parseSmileys(Context context,CharSequence input){
		// The default image size is 20 by 20 dp.
		return parseSmileys(context, input, 20, 20);
	}
	
	public static CharSequence parseSmileys(Context context,CharSequence input,int w,int h){
		SpannableStringBuilder builder = new SpannableStringBuilder(input);
		Matcher matcher = smileyPattern.matcher(input);
		Drawable draw;
		while(matcher.find()){
			if((draw = drawableLoader.loadDrawable(context, "taldelor_smiley_"+matcher.group(1)+".png"))!=null){
				// Width and height are given in dp and converted to pixels for the drawable
				// bounds.
				draw.setBounds(0, 0, DensityUtil.dp2px(w),  DensityUtil.dp2px(h));
				builder.setSpan(new ImageSpan(draw), matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
