/*
 * One entry in a TitleMenuBar's title strip: it inflates R.layout.menus and shows the item's name
 * and an arrow that is visible only when the item has a leaf id. A click goes through
 * MenuClickListener to toggleMenu. Items without a leaf id show a tip bubble and send a request at
 * once; the others toggle a dropdown PopupWindow of sub-items. The dropdown is sized by measuring
 * each row's text width and all row heights, and it is drawn over a PopupBubbleView. Row taps,
 * touches on the frame and dismissal go to three listener classes, which read and write this
 * view's package-private fields. showTipPopup uses a separate window kept in the static
 * TitleMenuBar.popupWindow.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.menu.MenuItem;
import com.icbc.coolpad.util.CoolPadState;

import java.util.ArrayList;
import java.util.Map;

class DropdownMenuView extends LinearLayout {

	final TitleMenuBar owner;

	/**
	 * True while the dropdown is meant to be open; PopupDismissListener sets it back to false on
	 * every dismissal.
	 */
	boolean expanded = false;
	MenuItem item = null;

	/**
	 * Click target of the entry. Its width is the minimum width of every popup and the reference
	 * for centring them.
	 */
	LinearLayout middleLayout = null;

	private ImageView leftIcon = null, rightIcon = null;

	private LinearLayout menuLayout = null;

	private TextView titleText;

	ImageView arrow;

	Context context;

	/**
	 * Set by MenuClickListener before each toggle, as pixel distances past the visible strip.
	 */
	int scrollLeft = 0, scrollRight = 0;

	/**
	 * Reused by every showTipPopup call, which clears it first.
	 */
	private FrameLayout container = null;
	/**
	 * Stays null until DropdownItemClickListener builds it on a row tap.
	 */
	TextView tipText = null;

	public DropdownMenuView(TitleMenuBar owner, Context ctx, MenuItem item) {
		super(ctx);
		this.owner = owner;
		this.context = ctx;
		this.item = item;
		container = new FrameLayout(context);
		ViewGroup.LayoutParams cornerParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root; only the R.id.menu container is added to this view, with
		// wrap-content params.
		View layout = inflater.inflate(R.layout.menus, null);
		middleLayout = (LinearLayout) layout
				.findViewById(R.id.menus_visible_middle);
		menuLayout = (LinearLayout) layout.findViewById(R.id.menus_visible_menu);
		leftIcon = (ImageView) layout
				.findViewById(R.id.menus_visible_left);
		rightIcon = (ImageView) layout
				.findViewById(R.id.menus_visible_right);
		LinearLayout hdContainer = (LinearLayout) layout
				.findViewById(R.id.menu);
		titleText = (TextView) layout.findViewById(R.id.menuText);
		arrow = (ImageView) layout
				.findViewById(R.id.arrow);
		arrow.setBackgroundResource(R.drawable.head_arrow_white_down);

		// 从二级菜单url判断是否需要展开
		if (!this.item.getLeafId().equals("")) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.INVISIBLE);
		}
		titleText.setText(this.item.getName());
		middleLayout.setOnClickListener(new MenuClickListener(this));
		addView(hdContainer, cornerParams);

	}

	/**
	 * Created on the first expand and reused afterwards. Null until then, which
	 * DropdownItemClickListener and toggleMenu check.
	 */
	PopupWindow popupWindow;

	/**
	 * 计算菜单的宽度，以用于设置PopupWindow的宽度
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private int measureItemWidth(ListView dropdownList) {
		// The cast holds because showPopup always sets a SimpleAdapter.
		SimpleAdapter listAdapter = (SimpleAdapter) dropdownList.getAdapter();

		View itemView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_list_item, null);
		// The paint comes from the row layout's text view, so the measured text matches the row
		// font. It is also left on owner.subMenuPaint.
		owner.subMenuPaint = ((TextView) itemView
				.findViewById(R.id.head_thirdListText)).getPaint();
		int maxWidth = 0;
		for (int i = 0; i < dropdownList.getCount(); i++) {
			Map<String, Object> map = (Map<String, Object>) listAdapter.getItem(i);
			// Each name is measured plus 12 and the widest is kept, with the middle width as the
			// floor. For example, names of 60 and 95 give 72 and 107; with a middle width of 100
			// the result is 107.
			int itemWidth = (int) owner.subMenuPaint.measureText(""
					+ map.get("name")) + 12;
			if (itemWidth > maxWidth)
				maxWidth = itemWidth;
			CoolPadState.log("maxwidth=" + maxWidth, "temp" + itemWidth);
		}
		// 判断是否大于list宽度
		if (maxWidth < middleLayout.getWidth()) {
			maxWidth = middleLayout.getWidth();
		}

		return maxWidth;
	}

	/**
	 * 计算list的宽高，以设置PopupWindow的高度
	 */
	private int measureListHeight(ListView dropdownList) {
		int totalHeight = 0;
		ListAdapter adapter = dropdownList.getAdapter();
		if (adapter != null) {

			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, dropdownList);
				// A spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Adds one divider between each pair of rows. For example, 3 rows of 40 with a 1 px
			// divider give 122. With zero rows this term is -1.
			int dividerHeight = (adapter.getCount() - 1)
					* dropdownList.getDividerHeight();
			totalHeight = totalHeight + dividerHeight;
		}else{
			totalHeight=owner.tipsNullHeight;
		}
		return totalHeight;
	}

	/**
	 * 显示三级菜单
	 * 
	 * @param anchor
	 *            用于隐藏软键盘的视图
	 */
	private void showPopup(View anchor) {

		InputMethodManager imm = (InputMethodManager) owner.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the popup takes focus.
		imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
		// 加载三级菜单数据
		try {
			// A load failure is only logged; the list is then built from whatever menuDataLoader
			// returns.
			owner.loadSecondMenus(item.getLeafId(), CoolPadState.getSessionId());
		} catch (Exception e) {
			CoolPadState.log("Exception", e.toString());
		}

		ArrayList<Map<String, Object>> itemList = owner.menuDataLoader.getMenuNames();
		SimpleAdapter listAdapter = new SimpleAdapter(context, itemList,
				R.layout.pop_list_item, new String[] { "name" },
				new int[] { R.id.head_thirdListText });
		FrameLayout frame = new FrameLayout(context);
		ListView dropdownList = new ListView(context);
		dropdownList.setDivider(new ColorDrawable(Color.LTGRAY));
		// Matches the divider term in measureListHeight.
		dropdownList.setDividerHeight(1);
		dropdownList.setFooterDividersEnabled(false);
		dropdownList.setAdapter(listAdapter);
		dropdownList.setItemsCanFocus(false);
		dropdownList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		dropdownList.setOnItemClickListener(itemClickListener);
		dropdownList.setPadding(0, owner.triangleHeight, 0, 0);

		int width = measureItemWidth(dropdownList);
		// The cast truncates the listPadding dimension before it is tripled. For example, triangle
		// 10, list 122 and padding 5 give a height of 147.
		int bottom = owner.triangleHeight
				+ measureListHeight(dropdownList)
				+ (int) getResources().getDimension(R.dimen.head_pop_listPadding) * 3;

		PopupBubbleView bubble = new PopupBubbleView(owner, context, width, bottom);
		frame.addView(bubble);
		frame.addView(dropdownList);

		// The window is made on first show; every show gives it the frame, list and size just
		// built.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(frame);
		}
		popupWindow.setContentView(frame);
		popupWindow.setWidth(width);
		popupWindow.setHeight(bottom);
		// Touches on the frame that rows do not take go to OutsideTouchListener, which dismisses
		// the window.
		frame.setOnTouchListener(new OutsideTouchListener(this));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
        //reset the arrow when the popupwindow is dismissed
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		//set the animation of the window
		popupWindow.setAnimationStyle(R.style.menuPopAnimation);
		popupWindow.update();
		// The x offset centres the popup under the entry. For example, width 160 over a middle
		// width of 100 gives -30, about 30 px past each side; the y offset lifts it by
		// triangleHeight.
		popupWindow.showAsDropDown(menuLayout,0-(width-middleLayout.getWidth())/2, 0 - owner.triangleHeight);

	}

	/**
	 * One listener instance per view, shared by every dropdown this view opens.
	 */
	AdapterView.OnItemClickListener itemClickListener = new DropdownItemClickListener(this);

	/**
	 * 显示提示信息
	 * 
	 * @param w
	 *            提示信息的宽度 ，如果没有，传递middleLayout.getWidth();
	 * @param h
	 *            提示信息的高度
	 * @param left
	 *            提示信息的left
	 * @param index
	 *            位置，-1表示没有没有下级菜单，或者显示提示信息，如果为选择菜单，传递position值。
	 */
	public void showTipPopup(int w, int h, int left, int index) {
		
		// Sets owner.selectedIndex to this item's position among the first menus, matched by id.
		// With no match the old index stays.
		for (int i = 0; i < owner.firstMenus.getItems().size(); i++) {
			if (item.getId()
					.equals(owner.firstMenus.getItems().get(i).getId())) {
				owner.selectedIndex = i;
				break;
			}
		}
		FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(w,
				h);
		// Each call makes a new window and stores it in the static field, so all entries share one
		// tip-popup reference.
		TitleMenuBar.popupWindow = new PopupWindow(container);
		PopupBubbleView bubble = new PopupBubbleView(owner, context, w, h);
		container.removeAllViews();
		container.addView(bubble);
		// Callers pass -1 to show the bubble alone. Any other value also needs tipText to be
		// non-null.
		if (index != -1) {
			owner.subMenuIndex = index;
			container.addView(tipText, cornerParams);
		}
		TitleMenuBar.popupWindow.setWidth(w);
		TitleMenuBar.popupWindow.setHeight(h);
		TitleMenuBar.popupWindow.update();

		// (left - w)/2 centres a popup of width w under an entry of width left.
		TitleMenuBar.popupWindow.showAsDropDown(menuLayout, (left-w)/2, 0
				- owner.triangleHeight);
	}

	public void toggleMenu(View view) {
		if (item.getLeafId().equals("")) {
			for (int i = 0; i < owner.firstMenus.getItems().size(); i++) {
				if (item.getId()
						.equals(owner.firstMenus.getItems().get(i).getId())) {
					owner.selectedIndex = i;
					break;
				}
			}
			// An item without sub-items gets a bubble only, at tipsNullHeight and the middle
			// width.
			showTipPopup(middleLayout.getWidth(), owner.tipsNullHeight,
					middleLayout.getWidth(), -1);
			owner.popupPending = false;

			CoolPadState.putParam("secondId",
					owner.firstMenus.getItems().get(owner.selectedIndex).getId());
			// No sub-item is chosen, so thirdId is cleared.
			CoolPadState.putParam("thirdId", "");
			CoolPadState.putParam("theFirstPageFlag", "0");
			owner.androidInterface.CI00022Handler(null);
			owner.androidInterface
					.CI00003Handler("{'mode':'2','type':'1','url':'"
							+ item.getUrl()
							+ CoolPadState.getSessionId() + "&id="+item.getId()+"','showWaitFlag':'1'}");
		} else {
			// The flag flips before the arrow changes; dismissal through any route is reset by
			// PopupDismissListener.
			expanded = !expanded;
			if (expanded) {
				arrow.setBackgroundResource(R.drawable.head_arrow_white_up);
				showPopup(view);
			} else {
				arrow.setBackgroundResource(R.drawable.head_arrow_white_down);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
			owner.popupPending = false;
		}
	}

	public void setHighlighted(boolean value) {
		if (value) {
			leftIcon.setVisibility(View.VISIBLE);
			middleLayout
					.setBackgroundResource(R.drawable.head_selectedsecmenu_middle);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			leftIcon.setVisibility(View.INVISIBLE);
			// Removing the background undoes the selected image set above.
			middleLayout.setBackgroundDrawable(null);
			rightIcon.setVisibility(View.INVISIBLE);
		}
	}

}
