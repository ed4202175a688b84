/*
 * Touch listener placed on each popup layout built for message 11, holding that popup's JSON
 * config. It consumes every touch. When the finger lifts and the config has hasCloseButton, it
 * asks the main activity to close a popup by sending actType 2 through CI00015Handler.
 */
package com.icbc.coolpad;

import android.view.MotionEvent;
import android.view.View;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;

class PopupTouchListener implements View.OnTouchListener
{
    final WebViewMessageHandler owner;
    private final JsonConfig data;

    PopupTouchListener(WebViewMessageHandler owner, JsonConfig data)
    {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_UP:
                // Only the presence of a non-null hasCloseButton value matters. Its content is
                // never checked, so any value lets the close request through.
                if((data.has("hasCloseButton") ? data.getString("hasCloseButton") : null) != null)
                {
                    if(data.has("target"))
                    {
                        // newsDetailWindow is the only target passed on to the close request. Any
                        // other target, or none at all, sends a plain actType 2.
                        if(data.getString("target").equals("newsDetailWindow"))
                        {
                            CoolPadState.mainActivity.androidInterface.CI00015Handler(
                                    "{'actType':'2','target':'newsDetailWindow'}");
                        }
                        else
                        {
                            CoolPadState.mainActivity.androidInterface.CI00015Handler("{'actType':'2'}");
                        }

                    }
                    else
                    {
                        CoolPadState.mainActivity.androidInterface.CI00015Handler("{'actType':'2'}");
                    }
                }
                break;
        }

        // Returning true for every action consumes the whole gesture, so views under the popup
        // receive no touches.
        return true;
    }
}
