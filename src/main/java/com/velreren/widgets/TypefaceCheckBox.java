/*
 * Extends CheckBox so that it draws with a font loaded from the app assets, taken from the
 * customTypeface attribute or zh.ttf when none is given. Loaded fonts go into the static
 * TypefaceTextView.mTypefaces map, keyed by asset path, so each file is read once for all widgets
 * using that map.
 */
package com.velreren.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.velreren.publicLib.R;

import java.util.HashMap;

/**
 * 替换字体(这种样式的xml中添加TypefaceCheckBox替换CheckBox即可踢掉字库)
 */
public class TypefaceCheckBox extends CheckBox
{
	public TypefaceCheckBox(Context context)
	{
		this(context, null);
	}

	public TypefaceCheckBox(Context context, AttributeSet attrs)
	{
		// Uses the platform checkbox style, so the widget looks like a plain CheckBox apart from
		// its font.
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public TypefaceCheckBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// The shared map is created here if no widget has done so yet.
		if(TypefaceTextView.mTypefaces==null){
            TypefaceTextView.mTypefaces = new HashMap<String, Typeface>();
        }

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Typeface);
		if (array != null) {
			String typefaceAssetPath = array.getString(R.styleable.Typeface_customTypeface);
			setTypefaceInAsset(typefaceAssetPath);
			array.recycle();
		}
	}

	/**
	 * 设置字库
	 * @param typefaceAssetPath 字库在assets中的路径，为null时使用zh.ttf
     */
	public void setTypefaceInAsset(String typefaceAssetPath)
	{
        if(typefaceAssetPath==null){
            typefaceAssetPath = "zh.ttf";
        }

		// Checked again because this public method can be called without the constructor having
		// run first.
		if (TypefaceTextView.mTypefaces == null) {
			TypefaceTextView.mTypefaces = new HashMap<String, Typeface>();
		}

		Typeface typeface = null;
		if(TypefaceTextView.mTypefaces.containsKey(typefaceAssetPath)) {
			typeface = TypefaceTextView.mTypefaces.get(typefaceAssetPath);
		} else {
			AssetManager assets = getContext().getAssets();

			// If the asset cannot be loaded, nothing is cached and typeface stays null, so
			// setTypeface below gets null.
			try {
				typeface = Typeface.createFromAsset(assets, typefaceAssetPath);
				TypefaceTextView.mTypefaces.put(typefaceAssetPath, typeface);
			} catch (Exception e) {
			}
		}

		setTypeface(typeface);
	}
}
