/*
 * Turns emoticon tokens like [em_12] in text into inline image spans, and finds whether text ends
 * in such a token at a given index. Both methods use one regex: "em_" with one or two digits, or
 * 100 to 104, in square brackets. replace looks up the drawable field named face_ plus those
 * digits by reflection, decodes it, bounds it to faceSize, and puts an ImageSpan over the token.
 */
package com.solrelin.health.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bridarix.util.PubUtil;
import com.selbetor.pw.R;
import com.solrelin.health.api.WYApp;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class FaceUtil {
	/**
	 * Emoticon bitmaps are drawn as an 18sp square converted to pixels, computed once when the
	 * class loads.
	 */
	public final static int faceSize = PubUtil.sp2px(WYApp.getInstance(), 18);

	/**
	 * Null becomes empty text. Any exception from the lookup is swallowed, and the text comes back
	 * keeping only the spans set before the failure.
	 */
	public static SpannableString replace(Context ct, String text) {
		if (text == null) {
			text = "";
		}
		SpannableString spannableString = new SpannableString(text);
		Pattern sinaPattern = Pattern.compile("\\[em_[0-9]{1,2}\\]|\\[em_10[0-4]\\]", Pattern.CASE_INSENSITIVE);
		try {
			replace(ct, spannableString, sinaPattern, 0);
		} catch (Exception e) {
		}
		return spannableString;
	}

	/**
	 * Each call spans the first match at or after start, recurses from that token's end, then
	 * breaks. For "[em_1]a[em_2]", the first call spans 0..6; the recursive call skips [em_1] at 0
	 * and spans 7..13; 13 equals the length, so recursion stops.
	 */
	private static void replace(Context ct, SpannableString spannableString, Pattern pattern, int start) throws Exception {
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// resolves e.g. "[em_12]" to R.drawable.face_12
			Field field = R.drawable.class.getDeclaredField("face_" + key.substring(4, key.indexOf("]")));
			int resId = Integer.parseInt(field.get(null).toString());
			// A zero id sets no span, and the loop moves on to the next match.
			if (resId == 0) {
			} else {
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(ct.getResources(), resId);
				Drawable drawable = null;
				try {
					drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, faceSize, faceSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ImageSpan imageSpan = new ImageSpan(drawable);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					replace(ct, spannableString, pattern, end);
				}
				break;
			}
		}
	}

	/**
	 * 返回的表情 要么是 "" 要么是[em_d]、[em_dd] or [em_10d]
	 */
	public static String findFace(String str, int index) {
		// Looks back at most 8 characters, the length of the longest token, [em_104]. For index 20
		// it searches characters 12 to 19; for index 5 it searches 0 to 4.
		int i = index > 8 ? index - 8 : 0;
		String tail = str.substring(i, index);
		Pattern p = Pattern.compile("\\[em_[0-9]{1,2}\\]|\\[em_10[0-4]\\]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(tail);
		while (m.find()) {
			String face = m.group();
			// A token that ends earlier in the window is skipped; only one ending exactly at index
			// is returned.
			if (tail.endsWith(face)) {
				return face;
			}
		}
		return "";
	}
}
