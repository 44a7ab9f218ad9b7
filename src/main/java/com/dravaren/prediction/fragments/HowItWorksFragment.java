package com.dravaren.prediction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;

/**
 * The Class HowItWorksFragment.
 */
public class HowItWorksFragment extends BaseFragment{

	/** The predictit. */
	private Predictit predictit;
	
	/** The webview. */
	private WebView webview;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		predictit = (Predictit) getActivity().getApplicationContext();
		View contentview = inflater.inflate(R.layout.fragment_howitworks, null);
		webview = (WebView)contentview.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		// JavaScript is on for this help page, so the page is loaded over https.
		webview.loadUrl("https://www.matchapp.example/mob/help");
		return contentview;
	}
}
