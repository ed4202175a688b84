/*
 * Builds the title strip with home, logout and arrow buttons and a horizontally scrolling row of
 * first level menus, and shows a bubble popup under the selected menu. loadMenus rebuilds the row
 * from a server request made in loadFirstMenus, which also stores each menu's start x and width on
 * its item. selectItem finds the first and second level items by id, highlights the menu, works
 * out a scroll shift and popup x, then calls showPopup. scrollTitle keeps arrow visibility and the
 * popup in step with the scroll position. The popup is a static field shared by every instance,
 * and showPopup hands its size to scrollTitle through CoolPadState parameters.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;

/**
 * 交易标题区及三级菜单组件
 */
public class TitleMenuBar extends LinearLayout {
	
	/**活动菜单索引*/
	private int activeMenuIndex = -1;
	/**选中一级菜单索引*/
	int selectedIndex = -1;
	/**选中二级菜单索引*/
	int subMenuIndex = -1;
	
	/**二级菜单漂浮框*/
	public static PopupWindow popupWindow = null;
	
	/**
	 * Views found in the inflated menu_titile layout by the constructor; loadMenus and scrollTitle
	 * later show or hide the arrows.
	 */
	private ImageButton logoutButton;
	private ImageButton homeButton;
	private LinearLayout titleLayout;
	private LinearLayout menusLayout;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	/**标题区滑动视图*/
	HorizontalScrollView menuScrollView;
	
	/**Android-JavaScript通信接口*/
	MainActivity.AndroidInterface androidInterface;
	/**一级菜单数据*/
	com.icbc.coolpad.menu.MenuData firstMenus = new com.icbc.coolpad.menu.MenuData();
	/**二级菜单数据*/
	com.icbc.coolpad.menu.MenuData secondMenus = new com.icbc.coolpad.menu.MenuData();
	/**菜单解析器*/
	com.icbc.coolpad.menu.MenuLoader menuDataLoader = new com.icbc.coolpad.menu.MenuLoader();
	/**一级菜单交易ID*/
	private String firstId = "";
	/**会话ID*/
	private String sessionId = "";
	/**二级菜单等待状态*/
	boolean popupPending = false;
	/**自动滚动位置*/
	int scrollOffset = 0;
	/**菜单宽度*/
	private int menusViewWidth;
	/**一级菜单字体*/
	private TextPaint menuPaint = null;
	/**二级菜单字体*/
	TextPaint subMenuPaint = null;
	/**二级菜单名称*/
	private TextView tipsView = null;
	/**三角形高度*/
	int triangleHeight = (int)getResources().getDimension(R.dimen.head_pop_triangle_height);
	/**菜单文字到箭头距离*/
	private int textToArrow = (int)getResources().getDimension(R.dimen.head_menu_textToArrow);
	/**菜单箭头到末端距离*/
	private int arrowToEnd = (int)getResources().getDimension(R.dimen.head_menu_ArrowToEnd);
	/**漂浮框高度*/
	int tipsPopHeight = (int)getResources().getDimension(R.dimen.head_pop_tips_height)+triangleHeight;
	/**二级菜单名称字号*/
	int tipsTextSize = (int)getResources().getDimension(R.dimen.head_pop_tipsTextSize);
	/**漂浮框高度*/
	int tipsNullHeight = (int)getResources().getDimension(R.dimen.head_pop_tips_heightNull)+triangleHeight;
	/**菜单区域宽度*/
	int menusWidth = (int)getResources().getDimension(R.dimen.head_menus_width);
	/**菜单滚动缓冲距离*/
	private int scrollBuffer = (int)getResources().getDimension(R.dimen.head_menus_scroll_buffer);
	/**漂浮框圆角大小*/
	int circleSize= (int) getResources().getDimension(R.dimen.head_pop_circleSize);
	
	/**
	 * Set to this in the constructor; the arrow and touch listeners call scrollTitle through it.
	 */
	TitleMenuBar self;
	/**
	 * Replaced on each loadMenus call; loadFirstMenus inflates with it and selectItem passes it to
	 * reloads.
	 */
	Context context;
	
	/**按钮滤色矩阵*/
	public final float[] focusMatrix = {  
	         1,0,0,0,-50,  
	         0,1,0,0,-50,  
	         0,0,1,0,-50,  
	         0,0,0,0.5f,0 };
	/**按钮滤色矩阵*/
	public final float[] blurMatrix = { 
			1,0,0,0,0,  
	        0,1,0,0,0,  
	        0,0,1,0,0,  
	        0,0,0,1,0 };
	
	/** 按钮无焦点过滤 效果 */
    public final OnFocusChangeListener focusListener =new FocusColorListener(this);
    /** 按钮点击过滤 效果 */
    public final OnTouchListener touchListener = new TouchColorListener(this); 
	
    /**
     * 标题菜单主构造器
     * @param context android上下文
     * @param androidInterface Android-JavaScript通信接口
     */
	public TitleMenuBar(Context context,MainActivity.AndroidInterface androidInterface) {
		super(context);
		
		this.androidInterface = androidInterface;
		self = this;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflated without a parent, so titleLayout only joins this bar when loadMenus calls
		 // addView; until then the bar shows nothing.
		 View menubar_view = inflater.inflate(R.layout.menu_titile, null);
		 titleLayout = (LinearLayout) menubar_view.findViewById(R.id.menu_titile);
		 titleLayout.setOnClickListener(new TitleClickListener(this));
		 menuScrollView = (HorizontalScrollView) menubar_view.findViewById(R.id.titile_menus_scroll);
		 menuScrollView.setSmoothScrollingEnabled(true);
		 // OVER_SCROLL_NEVER stops the strip from overscrolling past either end.
		 menuScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		 homeButton = (ImageButton) menubar_view.findViewById(R.id.titile_home_button);
		 homeButton.setOnClickListener(new HomeClickListener(this));
		 logoutButton = (ImageButton) menubar_view.findViewById(R.id.titile_logout_button);
		 menusLayout = (LinearLayout) menubar_view.findViewById(R.id.menus);
		 leftArrow = (ImageButton) menubar_view.findViewById(R.id.titile_leftarrow);
		 leftArrow.setOnClickListener(new LeftArrowClickListener(this));
		 rightArrow = (ImageButton) menubar_view.findViewById(R.id.titile_rightarrow);
		 rightArrow.setOnClickListener(new RightArrowClickListener(this));
		 logoutButton = (ImageButton) menubar_view.findViewById(R.id.titile_logout_button);
		 logoutButton.setPressed(true);
		 logoutButton.setOnClickListener(new LogoutClickListener(this));
		 // Gives each button the shared press and focus colour filters.
		 attachFeedback(logoutButton);
		 attachFeedback(homeButton);
		 attachFeedback(leftArrow);
		 attachFeedback(rightArrow);
	}
	
	/**
	 * 清除选中菜单
	 */
	private void clearActiveMenu()
	{
		// Dismisses the popup and removes the selected look from the active menu child, but leaves
		// activeMenuIndex set; selectItem assigns it again after showing a new popup.
		if (popupWindow != null)
			popupWindow.dismiss();
		if(activeMenuIndex != -1){
		((ImageView) menusLayout.getChildAt(activeMenuIndex).findViewById(R.id.menus_visible_left)).setVisibility(View.INVISIBLE);
		((LinearLayout) menusLayout.getChildAt(activeMenuIndex).findViewById(R.id.menus_visible_middle)).setBackgroundDrawable(null);
		((ImageView) menusLayout.getChildAt(activeMenuIndex).findViewById(R.id.menus_visible_right)).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示二级菜单漂浮框
	 * @param popWidth 漂浮框宽度
	 * @param popHeight 漂浮框高度
	 * @param menuWidth 一级菜单宽度
	 * @param isticker 二级菜单是否显示
	 * @param startx 开始x坐标
	 */
	private void showPopup(int popWidth,int popHeight,int menuWidth,boolean isticker,int startx)
	{		
		
		// Width and height are stored as strings so scrollTitle can re-anchor the popup at the
		// same size using Integer.parseInt.
		com.icbc.coolpad.util.CoolPadState.putParam("headPopWidth", popWidth+"");
		com.icbc.coolpad.util.CoolPadState.putParam("headPopHeight", popHeight+"");
		
		// These params are used only for the tip text view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(popWidth,popHeight);							
		FrameLayout content = new FrameLayout(
				menusLayout.getChildAt(selectedIndex).getContext());	
			        
		// Each call puts a new window in the static field; selectItem runs clearActiveMenu first,
		// which dismisses the previous one.
		popupWindow = new PopupWindow(content);
		
		PopupBubbleView popView = new PopupBubbleView(this,menusLayout.getChildAt(selectedIndex).getContext(),popWidth,popHeight);						
		content.addView(popView);		
		
		// The tip shows the name of the second level item at subMenuIndex, padded down by
		// triangleHeight so it sits below the notch.
		if(isticker){
		tipsView = new TextView(menusLayout.getChildAt(selectedIndex).getContext());
		tipsView.setTextSize(tipsTextSize);
		tipsView.setTextColor(Color.GRAY);
		tipsView.setPadding(0, triangleHeight, 0, 0);
		tipsView.setGravity(Gravity.CENTER);
		tipsView.setText(secondMenus.getItems().get(subMenuIndex).getName());
		
		content.addView(tipsView,params);
		}
		popupWindow.setWidth(popWidth);
		popupWindow.setHeight(popHeight);
		popupWindow.update();
		// x = startx - (popWidth - menuWidth)/2 centres the bubble on the menu: startx 300,
		// popWidth 120 and menuWidth 80 give 280, an overhang of 20 on each side; y is 45 minus
		// triangleHeight.
		popupWindow.showAtLocation((View) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_menu), Gravity.LEFT|Gravity.TOP, 
				startx-(popWidth-menuWidth)/2, 45-triangleHeight); 
		
		// Lets the next scrollTitle call with autoScroll true re-anchor the popup once.
		popupPending = true;
	}
	
	/**
	 * 高亮指定一级菜单
	 */
	public void selectMenu(int subIndex) {			
		// subIndex must be a valid child of menusLayout, whose children are the DropdownMenuView
		// instances added in loadMenus; the previous highlight is cleared first.
		if(activeMenuIndex != -1)
			((DropdownMenuView)menusLayout.getChildAt(activeMenuIndex)).setHighlighted(false);
		((DropdownMenuView)menusLayout.getChildAt(subIndex)).setHighlighted(true);
		activeMenuIndex = subIndex;
		//二级菜单消隐
		if (popupWindow != null)
		    popupWindow.dismiss();
		//设置标题是否选中一级菜单
		com.icbc.coolpad.util.CoolPadState.putParam("menuFlag", "1");
	}
	
	/**
	 * 标题滚动
	 * @param xOffset x坐标
	 * @param visibleOnly 为true时不重新显示漂浮框
	 * @param autoScroll 标题滚动事件
	 */
	public void scrollTitle(int xOffset,boolean visibleOnly,boolean autoScroll) {
		// The offset is predicted as the current scroll plus xOffset: the arrow listeners start a
		// smooth scroll by the same amount just before, and selectItem passes the shift it is
		// about to request.
		scrollOffset = menuScrollView.getScrollX();
		scrollOffset = scrollOffset + xOffset;
		com.icbc.coolpad.util.CoolPadState.log("titile_scroll x=", scrollOffset+"");
		// The left arrow hides near the start: with scrollBuffer 20 it is hidden for offsets below
		// 30.
		if(scrollOffset < scrollBuffer+10)
			leftArrow.setVisibility(View.INVISIBLE);
		else
			leftArrow.setVisibility(View.VISIBLE);
		// The right arrow shows while strip remains to the right: with menusViewWidth 900,
		// menusWidth 600 and scrollBuffer 20 it is visible for offsets below 280.
		if(scrollOffset < menusViewWidth-menusWidth-scrollBuffer)
			rightArrow.setVisibility(View.VISIBLE);
		else
			rightArrow.setVisibility(View.INVISIBLE);
				
		// GroupIndex holds the menu's start x and ChildIndex its width, as set in loadFirstMenus.
		// Before a menu is selected there is no popup to place.
		if(selectedIndex < 0)
			return;
		int popx = firstMenus.getItems().get(selectedIndex).getGroupIndex();
		int popwidth = firstMenus.getItems().get(selectedIndex).getChildIndex();
		
	if(popupWindow != null){
		if(popupWindow.isShowing()){
			// The popup stays up while the menu centre popx + popwidth/2 lies in the visible
			// window: centre 450 with menusWidth 300 keeps it for offsets 150 to 450, and
			// otherwise it is dismissed.
			if((scrollOffset <= popx+popwidth/2) && (scrollOffset >= popx+popwidth/2 - menusWidth)){
				// Re-anchoring happens once after showPopup, only for a positive offset and only
				// with autoScroll true, which selectItem never passes.
				if(popupPending && scrollOffset > 0 && autoScroll){
					com.icbc.coolpad.util.CoolPadState.log("Auto headPopWidth="+Integer.parseInt(com.icbc.coolpad.util.CoolPadState.getParam("headPopWidth")),"Auto headPopHeight="+Integer.parseInt(com.icbc.coolpad.util.CoolPadState.getParam("headPopHeight")));
					// Re-anchored under the menu view, raised by triangleHeight, at the size
					// showPopup stored.
					popupWindow.update(menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_menu),0,-triangleHeight,Integer.parseInt(com.icbc.coolpad.util.CoolPadState.getParam("headPopWidth")),Integer.parseInt(com.icbc.coolpad.util.CoolPadState.getParam("headPopHeight")));	
					popupPending = false;
				}
			}
			else
				popupWindow.dismiss();
		}
		else{
			if(!popupWindow.isShowing()){
				if(!visibleOnly){
					 // Unless visibleOnly is true, a dismissed popup is shown again under the menu
					 // once the menu centre is strictly inside the visible window.
					 if((scrollOffset < popx+popwidth/2 && scrollOffset > popx + popwidth/2 - menusWidth) || (scrollOffset + menusWidth < popx+popwidth/2 && scrollOffset > popx + popwidth/2))
					popupWindow.showAsDropDown(menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_menu),0,0-triangleHeight);
				}
			}
		}
	}
   }

	/**
	 * 加载标题菜单
	 * @param context android上下文
	 * @param cardId 一级菜单交易ID
	 * @param sessionId 会话ID
	 */
	public void loadMenus(Context context,String cardId,String sessionId) {
		
	// With no card id the bar is left unchanged and only CI10002Handler is called, with showflag
	// true.
	if(cardId == null || cardId.equals("")){
		androidInterface.CI10002Handler("{'showflag':'true'}");
	}
	else{
		
		// firstId comes from CoolPadState rather than cardId; selectItem compares it with its own
		// cardId to decide whether to reload.
		firstId = com.icbc.coolpad.util.CoolPadState.getParam("firstId");
		this.sessionId = sessionId;
		this.context = context;		
		// Detaching titleLayout here lets it be added again below, since adding a view that still
		// has a parent throws IllegalStateException.
		removeAllViews();
		menusLayout.removeAllViews();	
		//初始化参数
		activeMenuIndex = -1;
		selectedIndex = -1;
		subMenuIndex = -1;
		scrollOffset = 0;
		menuScrollView.smoothScrollTo(0, 0);
		// Nulling the static popup makes scrollTitle skip its popup steps until selectItem shows a
		// new one.
		if (popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if(!this.sessionId.equals(""))
		{
			logoutButton.setVisibility(View.VISIBLE);
			//加载一级菜单
			try {
				// Load failures are only logged, and the row is then built from whatever
				// firstMenus holds.
				loadFirstMenus(cardId, this.sessionId);
			} catch (Exception e) {
				com.icbc.coolpad.util.CoolPadState.log("Exception", e.toString());
			}
			for(int i = 0;i<firstMenus.getItems().size();i++)
			{
				menusLayout.addView(new DropdownMenuView(this,context,firstMenus.getItems().get(i)),params);
			}
			//设置一级菜单位置
			// With no first level menus (none came back) the strip is empty.
			int last = firstMenus.getItems().size()-1;
			int menuGroup = last < 0 ? 0 : firstMenus.getItems().get(last).getGroupIndex();
			int menuChild = last < 0 ? 0 : firstMenus.getItems().get(last).getChildIndex();
			// Starts accumulate in loadFirstMenus, so the last start plus its width is the full
			// strip width: a last start of 148 with width 120 gives 268.
			menusViewWidth = menuGroup + menuChild;
			com.icbc.coolpad.util.CoolPadState.log("menusViewWidth", menusViewWidth+"");
			leftArrow.setVisibility(View.INVISIBLE);
			// The right arrow and the touch listener are needed only when the strip is wider than
			// the visible menusWidth.
			if(menusViewWidth > menusWidth ){
				rightArrow.setVisibility(View.VISIBLE);
				menuScrollView.setOnTouchListener(new MenuTouchListener(this));
			}
			else 
				rightArrow.setVisibility(View.INVISIBLE);
			addView(titleLayout,params);		
		}
		else{
			// Without a session no menus are requested, so the cleared menusLayout stays empty and
			// only the title layout is shown.
			logoutButton.setVisibility(View.INVISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);	
			addView(titleLayout,params);
		}
	}
 }

	/**
	 * 不改变按钮颜色，修改view背景颜色过滤矩阵
	 * @param view 需过滤的view
	 */
	public final void attachFeedback(View view) {
		 // Replaces any touch or focus listener the view had; the same two listener instances
		 // serve every button.
		 view.setOnTouchListener(touchListener);
		 view.setOnFocusChangeListener(focusListener);
	}
	
	/**
	 * 加载一级菜单
	 * @param cardId 一级菜单交易ID
	 * @param sessionId 会话ID
	 */
	public void loadFirstMenus(final String cardId,final String sessionId) {
			// The URL uses the sessionId field, which loadMenus sets before calling, not the
			// parameter.
			menuDataLoader.setRequest(com.icbc.coolpad.util.CoolPadState.getServerUrl()+"/servlet/CpadMenuServlet?"
				+ "itemId=" + cardId + "&dse_sessionId=" + this.sessionId,cardId);
			// Results are read from the loader as soon as loadMenu returns; loadSecondMenus reuses
			// the same loader.
			menuDataLoader.loadMenu();
			firstMenus.setData(menuDataLoader.getMenuData().getItems(),menuDataLoader.getMenuData().getDefaultId(),menuDataLoader.getMenuData().getCustomId());
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menu_view = inflater.inflate(R.layout.menus, null);
			// The paint of the inflated menuText view measures names in the menu font; selectItem
			// also measures with it, so this must run first.
			menuPaint = ((TextView)menu_view.findViewById(R.id.menuText)).getPaint();

			//位置数据
			int wid =0;
			int posstartx = 0;
			for(int i = 0;i<firstMenus.getItems().size();i++)
			{
				String menuname = firstMenus.getItems().get(i).getName().toString();
	    		float textWidth = menuPaint.measureText(menuname);
	    		// Width is the text plus textToArrow + 11 + arrowToEnd + 15 on each side: text 60,
	    		// textToArrow 10 and arrowToEnd 8 give 60 + 2*44 = 148.
	    		wid = ((int)textWidth) + (textToArrow+11+arrowToEnd+15)*2;	    		    		    		
	    		com.icbc.coolpad.util.CoolPadState.log("positionx = "+posstartx, "width = "+wid);
	    		// setIndexes stores the running start x and the width, which scrollTitle and
	    		// selectItem read back as GroupIndex and ChildIndex.
	    		firstMenus.getItems().get(i).setIndexes(posstartx, wid);
	    		posstartx = posstartx + wid;
			}
	}
	
	/**
	 * 选中一级菜单和二级菜单
	 */
	public void selectItem(String cardId,final String menuid,String leafId) {				
		//判断是加载菜单
		if(!firstId.equals(cardId))
			loadMenus(context,menuid,com.icbc.coolpad.util.CoolPadState.getSessionId());
		
		clearActiveMenu();
		//定位一级菜单
		for(int i = 0;i<firstMenus.getItems().size();i++)
		{
			// If no id matches, selectedIndex keeps its earlier value, which is -1 after loadMenus
			// has reset it.
			if(firstMenus.getItems().get(i).getId().equals(menuid))
			{
				selectedIndex = i;
				break;
			}
		}
		// A sub menu not found in the list just loaded shows no tip.
		subMenuIndex = -1;
		//定位二级菜单，如果二级菜单参数为default，进入默认二级菜单
		if(!leafId.equals("default"))
		{
			try {
				// Second level items are fetched with the first level item's leafId, and the
				// leafId argument is only matched against the result; failures are logged and the
				// search runs over whatever secondMenus holds.
				String loadid = firstMenus.getItems().get(selectedIndex).getLeafId();
				loadSecondMenus(loadid,this.sessionId);
			} catch (Exception e) {
				com.icbc.coolpad.util.CoolPadState.log("Exception", e.toString());
			}
			for(int i = 0;i<secondMenus.getItems().size();i++)
			{
				if(secondMenus.getItems().get(i).getId().equals(leafId))
				{
					subMenuIndex = i;
					break;
				}
			}
		}
		else{
			// For default, a first level item with a leaf id selects the second level item whose
			// id equals that leaf id.
			if(!firstMenus.getItems().get(selectedIndex).getLeafId().equals(""))
			{
				leafId = firstMenus.getItems().get(selectedIndex).getLeafId();
				try {
				String loadid = firstMenus.getItems().get(selectedIndex).getLeafId();
				loadSecondMenus(loadid,this.sessionId);
				} catch (Exception e) {
					com.icbc.coolpad.util.CoolPadState.log("Exception", e.toString());
				}
				for(int i = 0;i<secondMenus.getItems().size();i++)
				{
					if(secondMenus.getItems().get(i).getId().equals(firstMenus.getItems().get(selectedIndex).getLeafId()))
				{
					subMenuIndex = i;
					break;
				}
			}
		    }
			else{
				// A first level item without a leaf id gets a popup with no tip, and the method
				// returns here.
				subMenuIndex = -1;
				((ImageView) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_left)).setVisibility(View.VISIBLE);
				((LinearLayout) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_middle)).setBackgroundResource(R.drawable.head_selectedsecmenu_middle);
				((ImageView) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_right)).setVisibility(View.VISIBLE);
				
				//获得一级菜单宽度
				String menuname = firstMenus.getItems().get(selectedIndex).getName().toString();
				float textWidth = menuPaint.measureText(menuname);
		        // This width leaves out the 15 pixels per side used in loadFirstMenus: with text
		        // 60, textToArrow 10 and arrowToEnd 8 it is 118, against a stored 148.
		        int menuwidth = ((int)textWidth) + ((textToArrow+11+arrowToEnd)*2);
		        
				//计算标题需要滚动坐标及漂浮框坐标
				int posx = 0;
				// posx becomes the menu's start when the menu begins left of scrollOffset, or
				// start + width - menusWidth when it ends past the visible window, and otherwise
				// 0: scrollOffset 0, start 500, width 150 and menusWidth 600 give 50.
				int scrollx = scrollOffset-firstMenus.getItems().get(selectedIndex).getGroupIndex();
				if(scrollx > 0)
				  posx = scrollOffset-scrollx;
				int poppright = firstMenus.getItems().get(selectedIndex).getGroupIndex()+firstMenus.getItems().get(selectedIndex).getChildIndex()-menusWidth-scrollOffset;
				if(poppright > 0){
					posx = scrollOffset+poppright;
				}
				// Screen x of the menu: the head dimension resources plus 30, 16 and 15, plus the
				// menu start, minus posx.
				int autoPopStartX = (int) getResources().getDimension(R.dimen.head_StartToHome)+30+
						((int) getResources().getDimension(R.dimen.head_HomeToLeftArrow))+16+((int) getResources().getDimension(R.dimen.head_LeftArrowToMenu))+15
						+firstMenus.getItems().get(selectedIndex).getGroupIndex()-posx;								
				showPopup(menuwidth,tipsNullHeight,menuwidth,false,autoPopStartX);
				activeMenuIndex = selectedIndex;
				com.icbc.coolpad.util.CoolPadState.log("shift = "+posx,"autoPopStartX = "+autoPopStartX);
				// autoScroll false keeps popupPending set for the next user scroll; the interface
				// is asked to scroll only for a non-zero shift.
				scrollTitle(posx,false,false);
				if(posx != 0)
				    androidInterface.menuTitleAutoScroll(posx);
				return;
			}
		}
		
		//定位二级菜单
		((ImageView) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_left)).setVisibility(View.VISIBLE);
		((LinearLayout) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_middle)).setBackgroundResource(R.drawable.head_selectedsecmenu_middle);
		((ImageView) menusLayout.getChildAt(selectedIndex).findViewById(R.id.menus_visible_right)).setVisibility(View.VISIBLE);
		
		//获得一级菜单宽度
		String menuname = firstMenus.getItems().get(selectedIndex).getName().toString();
		float textWidth = menuPaint.measureText(menuname);
        int menuwidth = ((int)textWidth) + ((textToArrow+11+arrowToEnd)*2);
        
        int popwidth = menuwidth;
		if(subMenuIndex >= 0){
			// This text view only supplies a paint at tipsTextSize for measuring the tip;
			// showPopup builds its own tip view.
			tipsView = new TextView(menusLayout.getChildAt(selectedIndex).getContext());
			tipsView.setTextSize(tipsTextSize);
			tipsView.setTextColor(Color.GRAY);
			tipsView.setPadding(0, triangleHeight, 0, 0);
			tipsView.setGravity(Gravity.CENTER);
			subMenuPaint = tipsView.getPaint();			
		    float tipTextWidth = subMenuPaint.measureText(secondMenus.getItems().get(subMenuIndex).getName().toString());
			// The tip width is the text plus 12 pixels, and the popup takes the larger of this and
			// the menu width.
			popwidth = ((int)tipTextWidth) + (2+4+6);
		}
		//计算标题需要滚动坐标及漂浮框坐标
		int posx = 0;
		int scrollx = scrollOffset-firstMenus.getItems().get(selectedIndex).getGroupIndex();
		if(scrollx > 0)
		  posx = scrollOffset-scrollx;
		int poppright = firstMenus.getItems().get(selectedIndex).getGroupIndex()+firstMenus.getItems().get(selectedIndex).getChildIndex()-menusWidth-scrollOffset;
		if(poppright > 0){
			posx = scrollOffset+poppright;
		}
		int autoPopStartX = (int) getResources().getDimension(R.dimen.head_StartToHome)+30+
			((int) getResources().getDimension(R.dimen.head_HomeToLeftArrow))+16+((int) getResources().getDimension(R.dimen.head_LeftArrowToMenu))+15
			+firstMenus.getItems().get(selectedIndex).getGroupIndex()-posx;
		if(subMenuIndex >= 0){
			//二级菜单漂浮框
			if(popwidth > menuwidth)
				showPopup(popwidth,tipsPopHeight,menuwidth,true,autoPopStartX);
			else
				showPopup(menuwidth,tipsPopHeight,menuwidth,true,autoPopStartX);
		}else
			showPopup(menuwidth,tipsNullHeight,menuwidth,false,autoPopStartX);
		// Recorded so clearActiveMenu and selectMenu can undo this highlight later.
		activeMenuIndex = selectedIndex;
		com.icbc.coolpad.util.CoolPadState.log("shift = "+posx,"autoPopStartX = "+autoPopStartX);
		scrollTitle(posx,false,false);
		if(posx != 0)
		    androidInterface.menuTitleAutoScroll(posx);
	}
	
	/**
	 * 设置标题栏是否可见
	 * @param isVis 标题栏是否可见
	 */
	public void setMenuVisible(boolean isVis){
		// Hiding also dismisses the popup, a separate window that does not hide with this view;
		// showing again does not reopen it.
		if(isVis)
			setVisibility(View.VISIBLE);
		else{
			if (popupWindow != null)
				popupWindow.dismiss();
			setVisibility(View.INVISIBLE);
		}
	}	
	
	/**
	 * 标题横向滚动
	 * @param x 横向滚动位置
	 */
	public void scrollMenus(int x){
		// Only scrolls; arrows, scrollOffset and the popup are not updated here.
		menuScrollView.smoothScrollBy(x, 0);
	}
	
	/**
	 * 加载二级菜单
	 * @param leafId 二级菜单ID
	 * @param sessionId 会话ID
	 */
	public void loadSecondMenus(final String leafId,final String sessionId) {
			// Unlike loadFirstMenus, the URL uses the sessionId parameter; the shared loader's
			// items, default id and custom id go to secondMenus through setData.
			menuDataLoader.setRequest(com.icbc.coolpad.util.CoolPadState.getServerUrl()+"/servlet/CpadMenuServlet?"
				+ "itemId=" + leafId + "&dse_sessionId=" + sessionId,leafId);												
			menuDataLoader.loadMenu();
			secondMenus.setData(menuDataLoader.getMenuData().getItems(),menuDataLoader.getMenuData().getDefaultId(),menuDataLoader.getMenuData().getCustomId());
	}
}
