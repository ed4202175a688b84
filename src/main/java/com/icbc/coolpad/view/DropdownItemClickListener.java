/*
 * Handles a tap on a row of the dropdown list. When the menu's popup window exists, it closes it
 * and builds a gray, centred tip label from the row's "name". It then shows that label in a tip
 * popup at least as wide as the middle layout, records the selected ids in CoolPadState and passes
 * a request string with the row's URL, session id and id to the owner's androidInterface. The row
 * is read from the adapter map and from owner.secondMenus at the same position, so both lists must
 * keep the same order.
 */
package com.icbc.coolpad.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;

import java.util.Map;

class DropdownItemClickListener implements AdapterView.OnItemClickListener {

	final DropdownMenuView menu;

	DropdownItemClickListener(DropdownMenuView menu) {
		this.menu = menu;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// The row map comes from the SimpleAdapter that DropdownMenuView.showPopup builds over
		// owner.menuDataLoader.getMenuNames().
		Map<String, Object> listItem = (Map<String, Object>) adapterView
				.getItemAtPosition(position);

		// If the dropdown window was never created, the tap does nothing: no tip, no params and no
		// request.
		if (this.menu.popupWindow != null) {
			this.menu.popupWindow.dismiss();
			// A fresh label is built on every tap; showTipPopup adds it to its container only
			// because the position passed is not -1.
			this.menu.tipText = new TextView(this.menu.context);
			this.menu.tipText.setTextSize(this.menu.owner.tipsTextSize);
			this.menu.tipText.setTextColor(Color.GRAY);
			// The top padding uses the same triangleHeight that pads the list and lifts each
			// popup.
			this.menu.tipText.setPadding(0, this.menu.owner.triangleHeight, 0, 0);
			this.menu.tipText.setGravity(Gravity.CENTER);
			this.menu.tipText.setText("" + listItem.get("name"));
			
			// Calls toString on the name, so a row without a "name" entry throws here.
			CoolPadState.log("nameleght="+listItem.get("name").toString().length(), "name="+listItem.get("name").toString());
			
			CoolPadState.log("size="+(int) this.menu.getResources().getDimension(R.dimen.head_pop_tipsTextSize), "textsize="+this.menu.middleLayout.getWidth());
			
			//根据长度进行调整宽度
			this.menu.owner.subMenuPaint = menu.tipText.getPaint();

			// The width is measured with the tip label's own paint, plus 12 pixels. For example,
			// 80 px of text gives 92.
			int tipwidth = (int) this.menu.owner.subMenuPaint.measureText(menu.owner.secondMenus.getItems()
					.get(position).getName().toString()) + 12;

			CoolPadState.log("tipwidth="+tipwidth, "menus_visible_middle="+menu.middleLayout.getWidth());
			// For example, a tip of 150 with a middle width of 120 opens 150 wide, and
			// showTipPopup offsets it by (120-150)/2 = -15 so it stays centred.
			if (tipwidth > menu.middleLayout.getWidth()) {
				//提示文字宽度大于菜单宽度，用提示文字宽度弹出
				this.menu.showTipPopup(tipwidth, this.menu.owner.tipsPopHeight,
						this.menu.middleLayout.getWidth(), position);
			} else {
				this.menu.showTipPopup(this.menu.middleLayout.getWidth(),
						this.menu.owner.tipsPopHeight,
						this.menu.middleLayout.getWidth(), position);
			}
			
			// 加载动作
			CoolPadState.log("LoadURL = ",String.valueOf(menu.owner.secondMenus.getItems()
					.get(position).getUrl()));
			
			
			// showTipPopup has just set owner.selectedIndex for this menu, so this lookup must
			// come after it.
			CoolPadState.putParam("secondId",
					this.menu.owner.firstMenus.getItems().get(menu.owner.selectedIndex)
							.getId());
			CoolPadState.putParam("thirdId",this.menu.owner. secondMenus
					.getItems().get(position).getId());
			CoolPadState.putParam("theFirstPageFlag", "0");
			
			
			this.menu.owner.androidInterface.CI00022Handler(null);
			// The request string uses single-quoted JSON-like fields. The URL is joined directly
			// to the session id, followed by "&id=" and the row's id.
			this.menu.owner.androidInterface
                    .CI00003Handler("{'mode':'2','type':'1','url':'"
                            + this.menu.owner.secondMenus.getItems().get(position).getUrl()
							+ CoolPadState.getSessionId() + "&id="+this.menu.owner.secondMenus
							.getItems().get(position).getId()+"','showWaitFlag':'1'}");
		}
	}

}
