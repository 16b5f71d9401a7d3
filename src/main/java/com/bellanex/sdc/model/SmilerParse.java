/*
 * Replaces smiley text tokens in a CharSequence with inline image spans. init(Context) must run
 * before getInstance, which returns null until then, and each later init replaces the shared
 * instance. Construction loads the token strings from R.array.face, pairs them by index with the
 * drawable IDs in DEFAULT_SMILEY_RES_IDS into a map, and compiles one alternation pattern from all
 * tokens. strToSmiley finds each token with that pattern, looks up its drawable through the map,
 * and covers the token with a bottom-aligned 64x64 image span.
 */
package com.bellanex.sdc.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.bellanex.sdc.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmilerParse {
	private static SmilerParse sInstance;
	/**
	 * Kept so that strToSmiley can load drawables through its resources on every call.
	 */
	private final Context mContext;
	private final HashMap<String, Integer> mSmileyToRes;
	private final Pattern mPattern;

	public static SmilerParse getInstance() {
		return sInstance;
	}

	public static void init(Context context) {
		sInstance = new SmilerParse(context);
	}

	private SmilerParse(Context context) {
		mContext = context;

		// This must come before the two build calls below, because both read mSmileyTexts.
		mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);

		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}

	/**
	 * Holds the 24 expression drawables in order; each dk field is simply its own index into that
	 * list.
	 */
	static class Smileys {

		public static int getSmileyResource(int which) {
			// Any index outside 0 to 23 throws ArrayIndexOutOfBoundsException.
			return sIconIds[which];
		}

		private static final int[] sIconIds = { R.drawable.expression_01, R.drawable.expression_02,
			R.drawable.expression_03, R.drawable.expression_04, R.drawable.expression_05, R.drawable.expression_06,
			R.drawable.expression_07, R.drawable.expression_08, R.drawable.expression_09, R.drawable.expression_10,
			R.drawable.expression_11, R.drawable.expression_12, R.drawable.expression_13, R.drawable.expression_14,
			R.drawable.expression_15, R.drawable.expression_16, R.drawable.expression_17, R.drawable.expression_18,
			R.drawable.expression_19, R.drawable.expression_20, R.drawable.expression_21, R.drawable.expression_22,
			R.drawable.expression_23, R.drawable.expression_24 };

		public static int dk0 = 0;
		public static int dk1 = 1;
		public static int dk2 = 2;
		public static int dk3 = 3;
		public static int dk4 = 4;
		public static int dk5 = 5;
		public static int dk6 = 6;
		public static int dk7 = 7;
		public static int dk8 = 8;
		public static int dk9 = 9;
		public static int dk10 = 10;
		public static int dk11 = 11;
		public static int dk12 = 12;
		public static int dk13 = 13;
		public static int dk14 = 14;
		public static int dk15 = 15;
		public static int dk16 = 16;
		public static int dk17 = 17;
		public static int dk18 = 18;
		public static int dk19 = 19;
		public static int dk20 = 20;
		public static int dk21 = 21;
		public static int dk22 = 22;
		public static int dk23 = 23;
	}

	public static final int DEFAULT_SMILEY_TEXTS = R.array.face;
	/**
	 * Position i here is paired with the i-th string of R.array.face, so the two lists must keep
	 * the same order and length (24).
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = { Smileys.getSmileyResource(Smileys.dk0),
			Smileys.getSmileyResource(Smileys.dk1),
			Smileys.getSmileyResource(Smileys.dk2),
			Smileys.getSmileyResource(Smileys.dk3),
			Smileys.getSmileyResource(Smileys.dk4),
			Smileys.getSmileyResource(Smileys.dk5),
			Smileys.getSmileyResource(Smileys.dk6),
			Smileys.getSmileyResource(Smileys.dk7),
			Smileys.getSmileyResource(Smileys.dk8),
			Smileys.getSmileyResource(Smileys.dk9),
			Smileys.getSmileyResource(Smileys.dk10),
			Smileys.getSmileyResource(Smileys.dk11),
			Smileys.getSmileyResource(Smileys.dk12),
			Smileys.getSmileyResource(Smileys.dk13),
			Smileys.getSmileyResource(Smileys.dk14),
			Smileys.getSmileyResource(Smileys.dk15),
			Smileys.getSmileyResource(Smileys.dk16),
			Smileys.getSmileyResource(Smileys.dk17),
			Smileys.getSmileyResource(Smileys.dk18),
			Smileys.getSmileyResource(Smileys.dk19),
			Smileys.getSmileyResource(Smileys.dk20),
			Smileys.getSmileyResource(Smileys.dk21),
			Smileys.getSmileyResource(Smileys.dk22),
			Smileys.getSmileyResource(Smileys.dk23),

	};
	public static String[] expressionImgNames = {
		"/次元酱01/", "/次元酱02/", "/次元酱03/", "/次元酱04/", "/次元酱05/", "/次元酱06/",
		"/次元酱07/", "/次元酱08/", "/哈哈/", "/笑哭/", "/开心/", "/尴尬/", "/忧伤/", "/偷笑/",
		"/蜡烛/", "/逗比/", "/呵呵/", "/友尽/", "/喜欢/", "/倔强/", "/呆/", "/大哭/", "/汗/",
		"/doge/"};

	private final String[] mSmileyTexts;
	private Pattern pattern;

	/**
	 * A length mismatch throws IllegalStateException from the constructor, so init fails. If two
	 * texts are equal, the later index overwrites the earlier one in the map.
	 */
	private HashMap<String, Integer> buildSmileyToRes() {
		if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
		}
		return smileyToRes;
	}

	/**
	 * Pattern.quote makes each token match literally even if it contains regex characters such as
	 * '/' or '('. Alternatives are tried in array order, so when one token is a prefix of a later
	 * one, the earlier token wins at that position.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		patternString.append('(');
		for (final String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// replace the trailing '|' with the closing parenthesis
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		Log.i("SmileyDebug", "patternString--" + patternString);

		return Pattern.compile(patternString.toString());
	}

	public CharSequence strToSmiley(final CharSequence text) {
		// Add the smiley spans to the text.
		SpannableStringBuilder buf = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// Every match is exactly one of the texts, and the map holds all of them, so get
			// always finds an entry and unboxing to int is safe.
			int resId = mSmileyToRes.get(matcher.group());

			Drawable smileDrawable = mContext.getResources().getDrawable(resId);
			// The size is fixed at 64 by 64 pixels, whatever the size of the surrounding text.
			smileDrawable.setBounds(0, 0, 64, 64);
			ImageSpan imageSpan = new ImageSpan(smileDrawable, ImageSpan.ALIGN_BOTTOM);
			// Successive find calls start after the previous match, so spans never overlap.
			// EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the image.
			buf.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// The input is left unchanged; the caller gets a new spannable copy that carries the
		// spans.
		return buf;
	}

}
