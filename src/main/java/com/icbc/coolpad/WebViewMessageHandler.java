/*
 * Handler that carries out web-layer requests keyed by msg.what 0 to 12; any other value is
 * ignored. The requests cover showing or hiding a web view, opening pages, resizing the title
 * popup, a loading dialog, alerts, killing background processes, the login cover flow, and opening
 * and closing popup web views. Popups share static state: viewTypeList records each popup's type,
 * viewStack holds its layout, webViewList keeps the web view that was current before it, and named
 * targets map to layouts through putView and getView. Message 11 pushes onto these lists and
 * message 12 pops them, so each 12 relies on a matching 11 handled earlier.
 */
package com.icbc.coolpad;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;
import com.icbc.coolpad.view.ICBCLoginCoverFlowView;
import com.icbc.coolpad.view.ICBCWebView;
import com.icbc.coolpad.view.TitleMenuBar;

class WebViewMessageHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        // For what 0, 1 and 3, msg.obj must be a web view; any other object throws
        // ClassCastException.
        if(msg.what == 0)
        {
            ((ICBCWebView) msg.obj).setVisibility(View.VISIBLE);
        }
        else if(msg.what == 1)
        {
            ((ICBCWebView) msg.obj).setVisibility(View.INVISIBLE);
        }
        else if(msg.what == 2)
        {
            // For what 2, msg.obj is a JSON string. Each field is read in its own try, so a
            // missing key keeps its empty-string default without affecting the other fields.
            JsonConfig json = new JsonConfig((String)msg.obj);
            String type = "";
            String url = "";
            String postData = "";

            try
            {
                type = json.getString("type");
            }
            catch(Exception e){}
            try
            {
                url = json.getString("url");
            }
            catch(Exception e){}
            try
            {
                postData = json.getString("postData");
            }
            catch(Exception e){}

            // Routing works as follows: type epay goes to the overlay controller. Otherwise, if
            // the top of viewTypeList is mobilelife, url and postData are loaded into mainWebView.
            // Anything else goes to the cover controller. Both controllers receive the raw JSON
            // string.
            if("epay".equals(type))
            {
                MainActivity.overlayController.openFromJson((String) msg.obj);
            }
            else if(CoolPadState.viewTypeList.size() > 0 && CoolPadState.viewTypeList.get(CoolPadState.viewTypeList.size() - 1).equals("mobilelife"))
            {
                // The load is posted through mainHandler, so it runs after this message returns
                // instead of inside it.
                MainActivity.mainHandler.post(new PostDataRunnable(this, url, postData));
             }
             else
             {
                 MainActivity.coverController.openFromJson((String) msg.obj);
             }
        }
        else if(msg.what == 3)
        {
            // For what 3, the web view is hidden and then detached from baseLayout. A failed
            // removal is swallowed, and the view stays hidden.
            try
            {
                ((ICBCWebView) msg.obj).setVisibility(View.INVISIBLE);
                CoolPadState.mainActivity.baseLayout.removeView(((ICBCWebView) msg.obj));
            }
            catch(Exception e)
            {

            }
        }
        else if(msg.what == 4)
        {

            // For what 4, msg.obj is the string false or true, and any other value does nothing.
            // false shrinks the title bar popup to 0 by 0, and true restores it to headPopWidth by
            // headPopHeight.
            String showflag = (String) msg.obj;
            if(showflag.equals("false"))
            {
                try
                {
                    TitleMenuBar.popupWindow.update(0, 0);
                }
                catch(Exception e)
                {
                    CoolPadState.log("CI10002 showflag=false error:", e.toString());
                }
            }
            else if(showflag.equals("true"))
            {
                try
                {
                    // Both parameters are parsed as integers. A missing or non-numeric value
                    // throws, the error is logged, and the popup keeps its current size.
                    TitleMenuBar.popupWindow.update(Integer.parseInt(CoolPadState.getParam("headPopWidth")), Integer.parseInt(CoolPadState.getParam("headPopHeight")));

                }
                catch(Exception e)
                {
                    CoolPadState.log("CI10002 showflag=true error:", e.toString());
                }
            }
        }
        else if(msg.what == 5)
        {

            // For what 5, the spinner is shown only while mode is 0, and mode becomes 1 so
            // repeated requests are ignored until message 6. Example: the sequence 5, 5, 6 shows
            // one dialog and then removes it.
            if(CoolPadState.mode == 0)
            {
                CoolPadState.mode = 1;
                // If a dialog reference is still held, no new dialog is built or shown, although
                // mode is already 1.
                if(CoolPadState.mainActivity.progressDialog == null)
                {
                    CoolPadState.mainActivity.progressDialog = new ProgressDialog(CoolPadState.mainActivity);
                    CoolPadState.mainActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    CoolPadState.mainActivity.progressDialog.setMessage("正在加载 ，请等待...");
                    CoolPadState.mainActivity.progressDialog.setIndeterminate(false);
                    // Back can cancel the dialog but a touch outside cannot. In both cases
                    // ProgressDismissListener clears the reference.
                    CoolPadState.mainActivity.progressDialog.setCancelable(true);
                    CoolPadState.mainActivity.progressDialog.setCanceledOnTouchOutside(false);
                    CoolPadState.mainActivity.progressDialog.setOnDismissListener(new ProgressDismissListener(WebViewMessageHandler.this));
                    CoolPadState.mainActivity.progressDialog.show();
                }
            }
        }
        else if(msg.what == 6)
        {
            // For what 6, any dialog is dismissed and forgotten, and mode returns to 0 even when
            // no dialog was showing.
            if(CoolPadState.mainActivity.progressDialog != null)
            {
                CoolPadState.mainActivity.progressDialog.dismiss();
                CoolPadState.mainActivity.progressDialog = null;
            }
            CoolPadState.mode = 0;
        }
        else if(msg.what == 7)
        {
            // For what 7, msg.obj is shown as the text of an information alert with a single
            // button that only closes it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(CoolPadState.mainActivity);
            alertDialog.setTitle("示例应用").setIcon(android.R.drawable.ic_dialog_info).setMessage((String) msg.obj).setPositiveButton("好", new NoOpDialogClickListener(this));
            alertDialog.show();
        }
        else if(msg.what == 8)
        {
            // For what 8, ActivityManager is asked to kill the background processes registered
            // under this app's own package name.
            ActivityManager activityMgr= (ActivityManager)CoolPadState.mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(CoolPadState.mainActivity.getPackageName());
        }
        else if(msg.what == 9)
        {
            // For what 9, the version falls back to 2.0 whenever lookup throws. It is appended to
            // the login page path. Example: version 3.1 gives
            // clientVersion=3.1&VersionAlertFlag=false.
            String version = "2.0";
            try
            {
                version = CoolPadState.getAppVersion();
            }
            catch(Exception e)
            {
                version = "2.0";
            }

            String url =  CoolPadState.getServerUrl() + "/icbc/coolpad/main/login_cpad_bg_2.jsp?clientVersion="
                    + version
                    + "&VersionAlertFlag=false";

            String json = "{'mode':'2','type':'1','url':'" + url
                    + "','showWaitFlag':'3'}";

            // The login page is loaded through CI00003Handler first. Then CI00015Handler receives
            // actType 2, the same request PopupTouchListener sends to close a popup.
            CoolPadState.mainActivity.androidInterface.CI00003Handler(json);

            CoolPadState.mainActivity.androidInterface.CI00015Handler("{\"actType\":\"2\"}");

            // The cover flow is created and added only while the field is null. Later 9 messages
            // just make it visible again, until message 10 removes it and clears the field.
            if(CoolPadState.mainActivity.loginCoverFlow == null)
            {
                CoolPadState.mainActivity.loginCoverFlow = new ICBCLoginCoverFlowView(CoolPadState.mainActivity.getApplicationContext());
                // The height comes from screenHeight, which is also used as the popup height in
                // 11.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(900,CoolPadState.screenHeight);
                // The view is a fixed 900 pixels wide with a 350-pixel left margin. These values
                // are copied into FrameLayout params, which are both set on the view and passed to
                // addView.
                params.setMargins(350, 0,0, 0);
                android.widget.FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
                CoolPadState.mainActivity.loginCoverFlow.setLayoutParams(flp);
                CoolPadState.mainActivity.baseLayout.addView(CoolPadState.mainActivity.loginCoverFlow, flp);
            }
            CoolPadState.mainActivity.loginCoverFlow.setVisibility(View.VISIBLE);

            try
            {
                // Any exception while showing panelHandle is swallowed. The cover flow is already
                // visible by this point.
                CoolPadState.mainActivity.panelHandle.setVisibility(View.VISIBLE);
            }
            catch(Exception ex)
            {

            }
        }
        else if(msg.what == 10)
        {
            try
            {
                // For what 10, msg.obj equal to the string 1 marks a return to the home page. It
                // also hides panelHandle, sends showflag 3 and closes the left panel.
                boolean homePageFlag = "1".equals(msg.obj);
                if(homePageFlag)
                {
                    CoolPadState.mainActivity.panelHandle.setVisibility(View.INVISIBLE);
                    CoolPadState.mainActivity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
                    CoolPadState.mainActivity.leftPanel.setOpen(false, true);
                }
                // The cover flow is hidden, removed and cleared for every value. If loginCoverFlow
                // is already null, the exception is printed, after any home-page steps have
                // already run.
                CoolPadState.mainActivity.loginCoverFlow.setVisibility(View.INVISIBLE);
                CoolPadState.mainActivity.baseLayout.removeView(CoolPadState.mainActivity.loginCoverFlow);
                CoolPadState.mainActivity.loginCoverFlow = null;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // This is only a hint to the runtime after dropping the cover flow; collection is not
            // guaranteed.
            System.gc();
        }
        else if(msg.what == 11)
        {
            // For what 11, msg.obj is a JSON string describing a popup: a full-screen popup_layout
            // holding a new web view sized from the JSON. It is registered in the popup lists and
            // added to baseLayout.
            CoolPadState.log("message",(String)msg.obj);

            JsonConfig json = new JsonConfig((String)msg.obj);
            String url = null;
            if(json.has("url"))
            {
                url = json.getString("url");
            }

            ViewGroup.MarginLayoutParams vmp = new ViewGroup.MarginLayoutParams(CoolPadState.screenWidth, CoolPadState.screenHeight);
            vmp.setMargins(0, 0, 0, 0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vmp);
            LayoutInflater inflater = (LayoutInflater) CoolPadState.mainActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int realWidth = CoolPadState.screenWidth;
            int realHeight = CoolPadState.screenHeight;
            int alpha = 100;
            String backgroundColor = "";
            String scrollFlag = "";
            String b2cFlag = "";// 是非b2c窗口标志

            // scrollEnabled defaults to 1, and only the value 2 turns off both scroll bars further
            // down.
            if(json.has("scrollEnabled"))
            {
                scrollFlag = json.getString("scrollEnabled");
            }
            else
            {
                scrollFlag = "1";
            }

            // width and height default to the screen size. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            if(json.has("width"))
            {
                realWidth = Integer.parseInt(json.getString("width"));
            }

            if(json.has("height"))
            {
                realHeight = Integer.parseInt(json.getString("height"));
            }

            if(json.has("backGroundAlpha"))
            {
                // backGroundAlpha is a fraction that is scaled to 0 to 255 and truncated. Example:
                // 0.5 times 255 is 127.5, which becomes 127. The default of 100 is used only by
                // the black background branch.
                alpha = (int) (Float.parseFloat(json.getString("backGroundAlpha")) * 255);
            }

            if(json.has("backGroundColor"))
            {
                backgroundColor = json.getString("backGroundColor");
            }

            if(json.has("B2CFlag"))
            {
                b2cFlag = json.getString("B2CFlag");
            }



            View popup_layout = inflater.inflate(R.layout.popup_layout, null);
            popup_layout.setLayoutParams(params);

            // The background is chosen in this order: B2CFlag true wins, then the currentTheme
            // skin resource, otherwise black with the computed alpha.
            if(b2cFlag.equals("true"))
            {
                popup_layout.setBackgroundResource(R.drawable.defaultlogo);
            }
            else if("currentTheme".equals(backgroundColor))
            {
                popup_layout.setBackgroundResource(CoolPadState.getSkinResId(CoolPadState.getSkinType()));
            }
            else
            {
                popup_layout.setBackgroundColor(android.graphics.Color.BLACK);
                popup_layout.getBackground().setAlpha(alpha);
            }

            // The popup consumes all touches, which keeps them from reaching views beneath it.
            popup_layout.setOnTouchListener(new PopupTouchListener(this, json));

            CoolPadState.log("popview",url);

            // The web view is given its own size and centred, while the popup keeps the
            // full-screen vmp size. Example: a width of 600 on a 1280-wide screen leaves 340
            // pixels of background on each side.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vmp);
            layoutParams.height = realHeight;
            layoutParams.width = realWidth;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            final ICBCWebView w = new ICBCWebView(CoolPadState.mainActivity.getBaseContext());
            w.setLayoutParams(layoutParams);

            w.setWebViewClient(CoolPadState.mainActivity.webViewClient);
            w.setWebChromeClient(CoolPadState.mainActivity.webChromeClient);

            w.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            w.getSettings().setJavaScriptEnabled(true);
            w.requestFocusFromTouch();
            w.setBackgroundColor(Color.TRANSPARENT);
            // The web view that was current before this popup is pushed onto webViewList, and then
            // the new one becomes current. Message 12 restores the pushed view, possibly null if
            // none was current.
            CoolPadState.mainActivity.webViewList.add(CoolPadState.getWebView());
            CoolPadState.setWebView(w);

            if("2".equals(scrollFlag))
            {
                w.setHorizontalScrollBarEnabled(false);
                w.setVerticalScrollBarEnabled(false);
            }

            // This cast requires popup_layout's root element to be a ViewGroup.
            ViewGroup vg = (ViewGroup) popup_layout;
            vg.addView(w);
            String target = "";
            if(json.has("target"))
                target = json.getString("target");

            // A named target replaces any popup already registered under that name. The old layout
            // leaves baseLayout and viewStack before the new one is stored.
            if(!"".equals(target))
            {
                if(CoolPadState.getView(target) != null)
                {
                    try
                    {
                        CoolPadState.mainActivity.baseLayout.removeView(CoolPadState.getView(target));
                        CoolPadState.viewStack.remove(CoolPadState.getView(target));
                        CoolPadState.putView(target, null);
                    }
                    catch(Exception e)
                    {
                        CoolPadState.log("Exception", e.toString());
                    }
                }
                CoolPadState.putView(target, popup_layout);
                w.setBackgroundColor(Color.TRANSPARENT);

                // Setup depends on the target. mobilelife sends CI00026Handler actType 3 and
                // becomes mainWebView. b2c becomes subWebView, turns white and is brought to the
                // front. signData sends showflag false to CI10002Handler. customize needs nothing
                // extra.
                if("mobilelife".equals(target))
                {
                    CoolPadState.mainActivity.androidInterface.CI00026Handler("{'actType':'3'}");
                    MainActivity.mainWebView = w;
                }
                else if("b2c".equals(target))
                {
                    MainActivity.subWebView = w;
                    w.setBackgroundColor(Color.WHITE);
                    w.bringToFront();
                }
                else if("customize".equals(target))
                {

                }
                else if("signData".equals(target))
                {
                    CoolPadState.mainActivity.androidInterface.CI10002Handler("{'showflag':'false'}");
                }
                // viewTypeList and webViewList grow by one per popup; 12 pops one from each. Named
                // targets leave viewStack by name in 12, not from its top.
                CoolPadState.viewTypeList.add(target);
            }
            else
            {
                // An unnamed popup is recorded as normalPop and also sends showflag false.
                CoolPadState.viewTypeList.add("normalPop");
                CoolPadState.mainActivity.androidInterface.CI10002Handler("{\'showflag\':\'false\'}");
            }
            // Every popup's layout is pushed onto viewStack, so an unnamed popup can be closed
            // from the top in message 12.
            CoolPadState.viewStack.add(popup_layout);
            // Loading starts before the layout is attached. url is still null if the JSON had no
            // url key.
            w.loadInBackground(CoolPadState.resolveUrl(url), "");
            CoolPadState.mainActivity.baseLayout.addView(popup_layout);
            popup_layout.setVisibility(View.VISIBLE);
            w.setVisibility(View.VISIBLE);

            // The newest popup and its web view are remembered for the customize and mobilelife
            // cases of message 12.
            CoolPadState.mainActivity.menuViewShared = popup_layout;
            CoolPadState.mainActivity.webViewShared = w;
        }
        else if(msg.what == 12)
        {
            // For what 12, the view to remove is chosen in order: customize on top of viewTypeList
            // first, then a non-empty target, then the top of viewStack.
            String target = "";
            JsonConfig json = new JsonConfig((String)msg.obj);
            if(json.has("target"))
            {
                target = json.getString("target");
            }
            // With customize on top, menuViewShared is removed, which is the newest popup layout.
            // The cover controller's current view then becomes the active web view.
            if(CoolPadState.viewTypeList.size() > 0 && CoolPadState.viewTypeList.get(CoolPadState.viewTypeList.size() - 1).equals(
                    "customize"))
            {
                CoolPadState.mainActivity.baseLayout.removeView(CoolPadState.mainActivity.menuViewShared);
                CoolPadState.viewStack.remove(CoolPadState.mainActivity.menuViewShared);
                CoolPadState.mainActivity.menuViewShared = null;
                CoolPadState.setWebView(MainActivity.coverController.getCurrentView());
            }
            else if(!"".equals(target))
            {
                // A named target is removed by its registered layout. signData also sends showflag
                // true, even if no layout was registered.
                if(CoolPadState.getView(target) != null)
                {
                    CoolPadState.log("CI00015", "CLOSE CUSTOMIZE");
                    try
                    {
                        CoolPadState.mainActivity.baseLayout.removeView(CoolPadState.getView(target));
                        CoolPadState.viewStack.remove(CoolPadState.getView(target));
                        CoolPadState.putView(target, null);
                        System.gc();
                    }
                    catch(Exception e)
                    {
                        CoolPadState.log("Exception", e.toString());
                    }
                }
                if("signData".equals(target))
                {
                    CoolPadState.mainActivity.androidInterface.CI10002Handler("{'showflag':'true'}");
                }
            }
            else
            {
                // With no target, the newest layout in viewStack is removed. An empty stack
                // throws, and the error is logged.
                try
                {
                    CoolPadState.mainActivity.baseLayout.removeView(CoolPadState.viewStack.get(CoolPadState.viewStack.size() - 1));
                    CoolPadState.viewStack.remove(CoolPadState.viewStack.size() - 1);
                    System.gc();
                }
                catch(Exception e)
                {
                    CoolPadState.log("Exception", e.toString());
                }
            }
            CoolPadState.mainActivity.baseLayout.refreshDrawableState();
            // Cleanup uses the type on top of viewTypeList, read before it is popped. mobilelife
            // clears mainWebView and the shared references. b2c closed with the b2c target also
            // clears the login fields and sends CI00011Handler actType 1 and showflag 1. Anything
            // else sends showflag true.
            if(CoolPadState.viewTypeList.size() > 0 && CoolPadState.viewTypeList.get(CoolPadState.viewTypeList.size() - 1).equals("mobilelife"))
            {
                MainActivity.mainWebView = null;
                CoolPadState.mainActivity.menuViewShared = null;
                CoolPadState.mainActivity.webViewShared = null;
            }
            else if(CoolPadState.viewTypeList.size() > 0 && CoolPadState.viewTypeList.get(CoolPadState.viewTypeList.size() - 1).equals("b2c")
                    && "b2c".equals(target))
            {
                MainActivity.subWebView = null;
                CoolPadState.mainActivity.menuViewShared = null;
                CoolPadState.mainActivity.webViewShared = null;

                CoolPadState.useLoginUrl = false;
                CoolPadState.userName = null;
                CoolPadState.loginBaseUrl = null;
                CoolPadState.mainActivity.androidInterface.CI00011Handler("{\"actType\":\"1\"}");
                CoolPadState.mainActivity.androidInterface.CI00035Handler("{\"showflag\":\"1\"}");
            }
            else
            {
                CoolPadState.mainActivity.androidInterface.CI10002Handler("{'showflag':'true'}");
            }
            // The top type is popped even when nothing was removed above. An empty list throws,
            // and the error is logged.
            try
            {
                CoolPadState.viewTypeList.remove(CoolPadState.viewTypeList.size() - 1);
            }
            catch(Exception e)
            {
                CoolPadState.log("Exception popViewTypeList.remove", e.toString());
            }

            // The previous web view is restored and popped only when the top entry is non-null; a
            // null entry stays on the list. Example: with X current, opening P pushes X, and
            // closing P makes X current again.
            if(CoolPadState.mainActivity.webViewList.size() > 0)
            {
                if(CoolPadState.mainActivity.webViewList.get(CoolPadState.mainActivity.webViewList.size() - 1) != null)
                {
                    CoolPadState.setWebView(CoolPadState.mainActivity.webViewList.get(CoolPadState.mainActivity.webViewList.size() - 1));
                    CoolPadState.mainActivity.webViewList.remove(CoolPadState.mainActivity.webViewList.size() - 1);
                }
            }
        }
    }
}
