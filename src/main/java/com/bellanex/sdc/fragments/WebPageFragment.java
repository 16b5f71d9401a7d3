package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velreren.fragment.BaseFragment;
import com.bellanex.sdc.ModulesActivity;

/**
 * Shows the page whose URL ModulesActivity received, as the String extra FRAGMENT_TITLE_DATA or
 * else as FRAGMENT_ITEM. Links open in the same view.
 */
public class WebPageFragment extends BaseFragment {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getActivity().getIntent().getStringExtra(ModulesActivity.FRAGMENT_TITLE_DATA);
		webView.loadUrl(url != null ? url : (String) getActivity().getIntent()
				.getSerializableExtra(ModulesActivity.FRAGMENT_ITEM));
		return webView;
	}
}
