/*
 * Frame layout that inflates a cover-flow carousel of login adverts and turns a tap on an advert
 * into a popup request. Advert names come from the login_adpic_name entry of the JSON in
 * CoolPadState.pendingText, read while fields initialise, before any constructor body runs.
 * onItemClick reads the row for the tapped position in adInfos: column 4 picks the action, and
 * column 5 or 6 feeds the URL. The result goes as a JSON string to CoolPadState.androidInterface.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher.ViewFactory;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.coverflow.CoverFlow;
import com.icbc.coolpad.util.json.JsonConfig;

public class ICBCLoginCoverFlowView extends FrameLayout implements OnItemClickListener,OnItemSelectedListener,ViewFactory  {

	JsonConfig jsonConfig = new JsonConfig(CoolPadState.pendingText);
	private String adPicNameList = jsonConfig.getString("login_adpic_name");
	/**
	 * split takes a regex, so the pipe is escaped to split on a literal bar.
	 */
	private String[] adPicNames = adPicNameList.split("\\|");
	Bitmap[] bitmaps = new Bitmap[5]; 
	private String currentUrl = "";
	String[][] adInfos = null;
	private Context context;	
	
	public ICBCLoginCoverFlowView(Context context) {
		this(context, null);
	}
	public ICBCLoginCoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.coverflow, this, true);
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);	
			
		CoverFlow coverFlow = (CoverFlow) findViewById(R.id.cf);
		coverFlow.setAdapter(new CoverFlowAdapter(ICBCLoginCoverFlowView.this,this.context));
		coverFlow.setAnimationDuration(60000);
		// The view registers itself only as the click listener here, so onItemSelected runs only
		// if other code registers it.
		coverFlow.setOnItemClickListener(this);	
		coverFlow.setBackgroundColor(Color.TRANSPARENT);
		// Starts on position 2, the third advert.
		coverFlow.setSelection(2,true);	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		CoolPadState.log("selected","position:"+String.valueOf(position)+" id:"+String.valueOf(id));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	
	@Override
	public View makeView() {
		return null;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The template ends inside an open url value; each branch appends the URL and then the
		// closing quote and brace. For action 3, or any other value, nothing is appended and the
		// string is only logged.
		String data = "{\"actType\":\"1\",\"backGroundColor\":\"000000\",\"backGroundAlpha\":\"0.6\",\"webviewBackgroundColor\":\"FFFFFF\",\"target\":\"newsDetailWindow\",\"width\":\"785\",\"height\":\"640\",\"hasCloseButton\":\"1\",\"url\":\"";
		//弹出链接
		if(adInfos[position][4].equals("1"))
		{
			data = data+adInfos[position][5]+"\"}";
			CoolPadState.androidInterface.CI00015Handler(data);
		}
		else if(adInfos[position][4].equals("2"))
		{
			// Action 2 shows an image page on the server, named by column 6.
			data = data+CoolPadState.getServerUrl()+"/icbc/coolpad/includes/AdInfoDetailImage.jsp?imageName="+adInfos[position][6]+"\"}";
			CoolPadState.androidInterface.CI00015Handler(data);
		}
		else if(adInfos[position][4].equals("3"))
		{
			
		}
		CoolPadState.log("AdInfoClickItem="+position+",value="+adInfos[position].toString(), "data="+data);
	}	
	
	
	
	
}
