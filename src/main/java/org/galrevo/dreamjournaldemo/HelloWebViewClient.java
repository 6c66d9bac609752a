/*
 * Routes link taps in a WebView: the pro package's market link starts an outside view intent, any
 * other URL loads in the same view, and both report the tap handled.
 */
package org.galrevo.dreamjournaldemo;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelloWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.toString().equals(
				"market://details?id=org.galrevo.dreamjournalpro")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));

			view.getContext().startActivity(i);

		} else {
			view.loadUrl(url);

		}

		return true;
	}
}
