package com.velreren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velreren.publicLib.R;

import java.util.HashMap;

/**
 * A TextView in a font from the assets (attribute customTypeface, zh.ttf when unset). The font
 * cache is shared with TypefaceCheckBox.
 */
public class TypefaceTextView extends TextView
{
	public static HashMap<String, Typeface> mTypefaces;

	public TypefaceTextView(Context context)
	{
		this(context, null);
	}

	public TypefaceTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Typeface);
		setTypefaceInAsset(array.getString(R.styleable.Typeface_customTypeface));
		array.recycle();
	}

	/**
	 * @param typefaceAssetPath the font's path in the assets; null means zh.ttf
	 */
	public void setTypefaceInAsset(String typefaceAssetPath)
	{
		if (typefaceAssetPath == null) {
			typefaceAssetPath = "zh.ttf";
		}
		if (mTypefaces == null) {
			mTypefaces = new HashMap<String, Typeface>();
		}
		Typeface typeface = mTypefaces.get(typefaceAssetPath);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(getContext().getAssets(), typefaceAssetPath);
				mTypefaces.put(typefaceAssetPath, typeface);
			} catch (Exception e) {
			}
		}
		setTypeface(typeface);
	}
}
