/*
 * Click listener that builds a JSON request with actType 1, the mobileLifeUrl, the current theme
 * background, full alpha and target mobilelife. It stores the request in injectUrl and hands it to
 * CI00015Handler.
 */
package com.icbc.coolpad;

import android.view.View;

class MobileLifeClickListener implements View.OnClickListener
{
    final MainActivity activity;

    MobileLifeClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.injectUrl = "{\"actType\":\"1\",\"url\":\"" + activity.mobileLifeUrl + "\",\"backGroundColor\":\"currentTheme\",\"backGroundAlpha\":\"1\",\"target\":\"mobilelife\"}";
        activity.androidInterface.CI00015Handler(activity.injectUrl);
    }
}
