package com.icbc.coolpad.view;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.util.CoolPadState;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

/**
 * 菜单点击回调监听器
 */
class MenuItemClickHandler implements ItemCallback
{
	final RotaryMenuView rotary;

	MenuItemClickHandler(RotaryMenuView rotary)
	{
		this.rotary = rotary;
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onItem(AnimatedItem item)
	{
		// The hide animation is attached before the selection work, so it runs even if
		// onItemSelected throws.
		rotary.hideAnimation = AnimationUtils.loadAnimation(rotary.getContext(), R.anim.menu_hide);
		MainActivity.menuView.setAnimation(rotary.hideAnimation);
		String isWebSite = "1";
		try
		{
			CoolPadState.putParam("firstId", item.id);
			CoolPadState.putParam("secondId", item.leafId);
			rotary.onItemSelected(item);
			rotary.androidInterface.CI00022Handler(null);
		}
		catch (Exception e)
		{
			CoolPadState.log("Exception",e.toString());
			CoolPadState.log("menuTitile erro:", e.toString());
		}
		// linkType "2" marks the item as a home site, and any other value opens it as a website.
		if(item.linkType.equals("2")){
			isWebSite = "homesite";
		}
		String json = "";
		// Without a login, the item's menu id is posted to AsynGetDataServlet and the response is
		// ignored. Item "01" performs action type 1 instead of opening the item URL.
		if ("".equals(CoolPadState.getSessionId()))
		{
			rotary.asyncUrl = CoolPadState.getServerUrl()
					+ "/servlet/AsynGetDataServlet?tranCode=A00266&MENUID="
					+ item.id + "&SVCTYPE=2&DEVICETYPE=2&DEVICEID=";
			try
			{
				HttpClient client = CoolPadState.createHttpClient();
				HttpPost post = new HttpPost(rotary.asyncUrl);
				client.execute(post);
			}
			catch (Exception e)
			{
				CoolPadState.log("Exception",e.toString());
			}
			if (item.id.equals("01"))
			{
				rotary.androidInterface.CI00011Handler("{\"actType\":\"1\"}");
			}
			else
			{
				// The url is expected to end where a session id can be appended directly. The
				// logged-in branch also appends the item's id as a parameter.
				json = "{'mode':'2','type':'"+isWebSite+"','url':'" + item.url +CoolPadState.getSessionId()+"','showWaitFlag':'3'}";
				rotary.androidInterface.CI00011Handler("{\"actType\":\"2\"}");
				rotary.androidInterface.CI00003Handler(json);
			}
		}
		else
		{
			json = "{'mode':'2','type':'"+isWebSite+"','url':'" + item.url + CoolPadState.getSessionId() + "&id=" + item.id + "','showWaitFlag':'1'}";
			rotary.androidInterface.CI00003Handler(json);
		}
		CoolPadState.putParam("isWebSite", item.linkType);
		MainActivity.menuView.setVisibility(View.INVISIBLE);
	}
}
