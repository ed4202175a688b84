/*
 * Runnable that loads a URL with POST data into the static mainWebView, then makes that view the
 * current web view in the shared state. Message 2 posts it when the top view type is mobilelife.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class PostDataRunnable implements Runnable
{
    final WebViewMessageHandler owner;
    private final String url;
    private final String postData;

    PostDataRunnable(WebViewMessageHandler owner, String url, String postData)
    {
        this.owner = owner;
        this.url = url;
        this.postData = postData;
    }

    @Override
    public void run()
    {
        MainActivity.mainWebView.loadInBackground(url, postData);
        CoolPadState.setWebView(MainActivity.mainWebView);
    }
}
