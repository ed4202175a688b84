/*
 * Draws a ring of 36 menu slots around a centre point, turns it as the finger drags or flings, and
 * opens the entry that is tapped. init runs loadMenus (fetches and filters the menu tree),
 * buildItems (fills the slots), updatePositions, loadIcons, setupScroller and then selectItem, in
 * that order, because each step reads fields the one before it sets. The real entries sit in one
 * unbroken run of slots marked by firstIndex and lastIndex, with currentIndex in the middle.
 * Whenever the ring turns past a whole slot, shiftItems moves one entry from one end of the run to
 * the other. Messages 1, 2 and 3 go to the handler after a fling, a tap and a call to selectItem.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.menu.MenuData;
import com.icbc.coolpad.menu.MenuLoader;
import com.icbc.coolpad.util.CoolPadState;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 手机菜单轮盘
 */
public class RotaryMenuView extends View {
	
	/** WEB菜单请求 */
	public MenuLoader menuLoader = new MenuLoader();
	/** 菜单请求URL */
	private String menuUrl = CoolPadState.getServerUrl()
			+ "/servlet/CpadMenuServlet?";
	/** 主视图 */
	private FrameLayout layout;
	/** 全局上下文 */
	private Context context;
	/** 右侧提示框 */
	private TitleMenuBar contentView = null;
	/** WEB返回数据 */
	private MenuData menuTree = null;
	/** 右侧手势面板 */
	private ICBCPanelView panel = null;
	/** 左侧主视图 */
	private LinearLayout background = null;
	/** 底部快捷触摸菜单 */
	private TiltRotateView bottomBar = null;

	/**
	 * Comes from the menu tree's custom id. loadMenus keeps every item when this is empty, and
	 * otherwise keeps only items whose id occurs in it.
	 */
	private String allowedIds;
	/**
	 * Default id sent by the server. init selects it when no menu id is passed, and falls back to
	 * "01" when this is also empty.
	 */
	private String firstMenuId;

	/** 菜单区域集合 */
	private ArrayList<ItemData> menuData = new ArrayList<ItemData>(); // data
																		// for
																		// menu
																		// items
	private ArrayList<AnimatedItem> items; // menu items generated from the data
	/** 菜单总数 */
	private int menuCount = 0;
	/** 可容纳最大菜单数 */
	private final int itemCount = 36;
	/** 菜单布局利用的画布处理对象 */
	private MenuScroller scroller;
	/** X点位置 */
	public int centerX = 0;
	/** Y点位置 */
	public int centerY = 0;
	/** 菜单半径 */
	public int radius = 0;
	/** 单位菜单环绕角度 */
	int itemAngle;
	/** 进入菜单开始旋转的起始菜单角度 */
	int initSteps = 0;
	/** 当前菜单位置索引 */
	int currentIndex = -1;
	/** 最底端菜单位置索引 */
	private int firstIndex = -1;
	/** 最顶端菜单位置索引 */
	private int lastIndex = -1;
	/** 移动菜单位置索引 */
	private int moveToIndex = -1;
	/** 外部调用选中某菜单标示 */
	private int pendingFlag;
	/** 首页动作标示 */
	private int homeFlag;
	/** 旋转角度 */
	int rotation = -1;
	/** 待移动角度 */
	int pendingSteps = -1;
	/** 移动目标角度 */
	int clickProgress = 0;
	/** 用户点击目标角度 */
	int clickTarget = -1;
	/** 点击首页自动滚动目标角度 */
	int homeProgress = 0;
	/** 点击首页自动滚动目标位置 */
	int homeTarget = -1;
	/** 触屏移动标示 */
	boolean touchMoved = false;
	/** 触屏点击计时初始化 */
	private double lastTouchTime = 0;
	/** 浮点类型函数参考精度 */
	public final float epsilon = 0.001f;
	/** 惯性加速度 */
	double velocity = 0.0;
	/** 惯性移动计时 */
	double flingTime = 0;
	/** 菜单获取异步请求URL */
	String asyncUrl;
	/** 菜单旋转异步处理 */
	Handler handler;
	/** 菜单隐藏 */
	Animation hideAnimation;
	int frameDelay = 5;
	private final int typeNormal = 0;
	private final int typeMid = 1;
	private final int typeWide = 2;
	private final int typeGreen = 3;
	/** 屏幕交互同步接口 */
	MainActivity.AndroidInterface androidInterface;
	/** 菜单请求的根菜单ID */
	private String lastMenuId = "";
	
	/**
	 * All collaborators and the geometry are stored before init runs. init goes on to selectItem
	 * and onItemSelected, which use contentView, panel, background and bottomBar, and
	 * updatePositions reads centerX, centerY and radius.
	 */
	public RotaryMenuView(Context context, FrameLayout layout,
			ICBCPanelView panel, LinearLayout background, TiltRotateView bottomBar,
			TitleMenuBar contentView, int centerX, int centerY, int radius,
			MainActivity.AndroidInterface ai, String menuId) {
		super(context);
		androidInterface = ai;
		this.layout = layout;
		this.context = context;
		this.panel = panel;
		this.background = background;
		this.bottomBar = bottomBar;
		this.contentView = contentView;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// A flag of 0 lets onItemSelected load the submenu for a logged-in session, and lets
		// selectItem store secondId.
		init(menuId, 0);
	}

	/**
	 * 获取特定标识的图标
	 * 
	 * @param iconName
	 */
	private Bitmap fetchBitmap(String iconName) {
		// Returns null on a non-200 status or on any exception. drawItem skips null images and
		// draws only the title.
		Bitmap bitmap = null;
		try {
			String url = CoolPadState.getServerUrl() + "/icbc/coolpad/images/menu/"
					+ iconName + ".png";
			HttpGet get = new HttpGet(url);
			HttpClient client = CoolPadState.createHttpClient();
			HttpParams httpParameters = client.getParams();
			// Waits 3 s to connect and 5 s for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);// 5s超时
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bitmap = BitmapFactory.decodeStream(entity.getContent());
			}
			// Each fetch builds its own client and shuts down its connection manager afterwards.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			CoolPadState.log("http req Exception", e.toString());
		}
		return bitmap;
	}

	/**
	 * 旋转事件处理方法
	 */
	private void onRotate(float x, float y) {
		// Only the first move of a gesture records a sample. After that, samples go alternately
		// into evenAngle and oddAngle, so each delta is the current angle minus the one before it.
		// Example: angles 10, 14, 19 give moveCount 1 storing odd=10, then a change of 4, then
		// 19-14=5.
		int newAngle = angleOf(x, y);
		moveCount++;
		if (moveCount != 1) {
			int changeAngle = 0;
			if (moveCount % 2 == 0) {
				evenAngle = newAngle;
				changeAngle = newAngle - oddAngle;
			} else {
				oddAngle = newAngle;
				changeAngle = newAngle - evenAngle;
			}
			// accumulatedMove keeps the whole drag for snapToGrid, while rotation keeps only the
			// part not yet used up by whole-slot shifts.
			accumulatedMove += changeAngle;
			rotation = rotation + changeAngle;
			lastTouchTime = System.currentTimeMillis();
			// These samples feed computeSlope when the finger lifts.
			scroller.pushSample(changeAngle, lastTouchTime);
			CoolPadState.log("moveChangeAngle", String.valueOf(rotation));
			CoolPadState.log("ChangeANgle", String.valueOf(changeAngle));
			for (AnimatedItem item : items) {
				item.state += changeAngle;
				if (item.state >= 0) {
					item.state = item.state % 360;
				} else {
					item.state = item.state + 360;
				}
			}
			// Each full itemAngle of rotation moves one entry across the run. Example: itemAngle
			// 10 and rotation 23 give steps 2, two forward shifts, and 3 left over.
			if (Math.abs(rotation) >= itemAngle) {
				int steps = Math.abs(rotation) / itemAngle;
				if (rotation > 0) {
					for (int index = 0; index < steps; index++) {
						shiftItems(true);
						rotation = rotation - itemAngle;
					}
				} else {
					for (int index = 0; index < steps; index++) {
						shiftItems(false);
						rotation = rotation + itemAngle;
					}
				}
			}
		} else {
			oddAngle = newAngle;
		}
	}
	
	/**
	 * 通过角度旋转菜单
	 * @param angle
	 * @param steps
	 */
	void rotateItems(int angle, int steps) {
		// Turns every slot by the same angle, keeps each state wrapped, then moves the slots and
		// redraws them. The steps argument is not read.
		for (AnimatedItem item : items) {
			item.state = item.state + angle;
			if (item.state >= 0) {
				item.state = item.state % 360;
			} else {
				item.state = item.state + 360;
			}
		}
		updatePositions();
		invalidate();
	}

	/**
	 * 旋转时把首尾菜单数据移到另一端
	 * 
	 * @param forward
	 */
	void shiftItems(boolean forward) {
		// An empty menu (none came back) has no run to move.
		if (menuCount == 0)
			return;
		// Forward: the entry at lastIndex is copied into the slot just before firstIndex (0 wraps
		// to 35) and its old slot is cleared, so the run stays menuCount long. All three indices
		// then step back one. Example: first 0, last 4, current 2 become first 35, last 3, current
		// 1.
		if (forward) {
			if (firstIndex == 0) {
				moveToIndex = itemCount - 1;
			} else {
				moveToIndex = firstIndex - 1;
			}
			items.get(moveToIndex).title = items.get(lastIndex).title;
			items.get(moveToIndex).image = items.get(lastIndex).image;
			items.get(moveToIndex).listener = items.get(lastIndex).listener;
			items.get(moveToIndex).url = items.get(lastIndex).url;
			items.get(moveToIndex).id = items.get(lastIndex).id;
			items.get(moveToIndex).leafId = items.get(lastIndex).leafId;
			items.get(lastIndex).title = "";
			items.get(lastIndex).image = null;
			items.get(lastIndex).listener = null;
			items.get(lastIndex).url = "";
			items.get(lastIndex).id = "";
			items.get(lastIndex).leafId = "";
			firstIndex = moveToIndex;

			if (lastIndex == 0) {
				lastIndex = itemCount - 1;
			} else {
				lastIndex = lastIndex - 1;
			}
			if (currentIndex == 0) {
				currentIndex = itemCount - 1;
			} else {
				currentIndex = currentIndex - 1;
			}
		} else {
			// Backward mirrors the forward case. Example: first 0, last 4 move the first entry
			// into slot 5, giving first 1, last 5, with current one higher.
			if (lastIndex == itemCount - 1) {
				moveToIndex = 0;
			} else {
				moveToIndex = lastIndex + 1;
			}
			items.get(moveToIndex).title = items.get(firstIndex).title;
			items.get(moveToIndex).image = items.get(firstIndex).image;
			items.get(moveToIndex).listener = items.get(firstIndex).listener;
			items.get(moveToIndex).url = items.get(firstIndex).url;
			items.get(moveToIndex).id = items.get(firstIndex).id;
			items.get(moveToIndex).leafId = items.get(firstIndex).leafId;
			items.get(firstIndex).title = "";
			items.get(firstIndex).image = null;
			items.get(firstIndex).listener = null;
			items.get(firstIndex).url = "";
			items.get(firstIndex).id = "";
			items.get(firstIndex).leafId = "";
			lastIndex = moveToIndex;
			if (firstIndex == itemCount - 1) {
				firstIndex = 0;
			} else {
				firstIndex = firstIndex + 1;
			}
			if (currentIndex == itemCount - 1) {
				currentIndex = 0;
			} else {
				currentIndex = currentIndex + 1;
			}
		}
		CoolPadState.log("firstMenuIndex", String.valueOf(firstIndex));
		CoolPadState.log("currentMenuIndex", String.valueOf(currentIndex));
		CoolPadState.log("lastMenuIndex", String.valueOf(lastIndex));
		CoolPadState.log("moveToMenuIndex", String.valueOf(moveToIndex));
	}

	/**
	 * 计算XY移动时的角度
	 * @param x
	 * @param y
	 * @return
	 */
	private int angleOf(float x, float y) {
		// acos of the x offset over the distance gives 0 to 180 degrees, and a point above the
		// centre gets a negative sign because screen y grows downward. Example: a point straight
		// above the centre gives -90. A point exactly on the centre gives NaN, which the int cast
		// turns into 0.
		float centerDistance = (float) Math
				.sqrt((x - centerX) * (x - centerX) + (y - centerY)
						* (y - centerY));
		int newAngle = (int) (Math.acos((x - centerX) / centerDistance) * 180 / Math.PI);
		return (y < centerY) ? -newAngle : newAngle;
	}

	/**
	 * 选择菜单方法
	 * @param x
	 * @param y
	 */
	private void handleClick(float x, float y) {
		// A clickFlag of "1" uses up one tap: it is reset to "0" and nothing is selected.
		String clickFlag = CoolPadState.getParam("clickFlag");
		if (!clickFlag.equals("1")) {
			AnimatedItem closest = new AnimatedItem(this);
			float widthClosest = 1000;
			// Only slots with positive posX are checked. The one whose y is closest to the tap's y
			// wins, and the >= makes a later slot win a tie.
			for (AnimatedItem item : items) {
				if (item.posX > 0) {
					if (widthClosest >= Math.max(item.posY, y)
							- Math.min(item.posY, y)) {
						widthClosest = Math.max(item.posY, y)
								- Math.min(item.posY, y);
						closest = item;
					}
				}
			}
			// With itemAngle 10 the limit is 40 degrees. State 30 gives clickTarget -30 and turns
			// backward, while state 350 gives 10 with reverse true.
			if (closest.state <= itemAngle * 4) {
				clickTarget = -closest.state;
				reverse = false;
			} else {
				clickTarget = 360 - closest.state;
				reverse = true;
			}
			if (clickTarget == 0) {
				postInvalidate();
			}
			// Message 2 starts the tap scroll after 10 ms. The listener then fires at once,
			// without waiting for the scroll, and blank slots have no listener.
			handler.sendEmptyMessageDelayed(2, 10);
			if (closest.listener != null) {
				closest.listener.onItem(closest);
			}
		} else {
			CoolPadState.putParam("clickFlag", "0");
		}
	}

	/**
	 * 旋转完毕强制修正角度算法回调，避免菜单数个数偏移
	 */
	final void snapToGrid() {
		// Java's % keeps the sign of the drag. With itemAngle 10: 23 leaves 3, which is under 5,
		// so the ring turns back 3. 27 leaves 7, so it turns on by 3 and shifts forward once. -27
		// leaves -7, so it turns back 3 and shifts backward once.
		int angleForSnap = accumulatedMove % itemAngle;
		for (AnimatedItem item : items) {
			if (Math.abs(angleForSnap) < 5) {
				item.state = item.state - angleForSnap;
			} else if (angleForSnap > 0) {
				item.state = item.state + itemAngle - Math.abs(angleForSnap);
			} else {
				item.state = item.state - (itemAngle - Math.abs(angleForSnap));
			}
			if (item.state >= 0) {
				item.state = item.state % 360;
			} else {
				item.state = item.state + 360;
			}
		}
		if (Math.abs(angleForSnap) >= 5) {
			if (angleForSnap > 0) {
				shiftItems(true);
			} else {
				shiftItems(false);
			}
		}
		updatePositions();
		invalidate();
		// Both counters are cleared so the next snap starts from a fresh drag.
		accumulatedMove = 0;
		pendingSteps = 0;
	}

	/**
	 * 获取菜单数据
	 */
	public void loadMenus() {
		menuData.clear();
		// Without a session the tree is requested from the "NOLOGINROOT" root, and with one from
		// an empty id.
		if ("".equals(CoolPadState.getSessionId())) {
			lastMenuId = "NOLOGINROOT";
		} else {
			lastMenuId = "";
		}
		menuLoader.setRequest(menuUrl + "itemId=" + lastMenuId
				+ "&dse_sessionId=" + CoolPadState.getSessionId(), lastMenuId);
		int i = 0;
		menuLoader.loadMenu();
		// The tree is read as soon as loadMenu returns, so loadMenu must have filled it by then.
		menuTree = menuLoader.getMenuData();
		allowedIds = menuTree.getCustomId();
		firstMenuId = menuTree.getDefaultId();
		for (int j = 0; j < menuTree.getItems().size(); j++) {
			// The shared tempItem field is given a new object for every source item, so earlier
			// entries in menuData are left as they were.
			tempItem = new ItemData(this);
			tempItem.index = j;
			tempItem.title = menuTree.getItems().get(j)
					.getName();
			tempItem.id = menuTree.getItems().get(j)
					.getId();
			tempItem.linkType = menuTree.getItems().get(j)
					.getLinkType();
			// An empty allowedIds keeps every item. Otherwise an item is kept when its id
			// appears anywhere inside the string, by substring match. menuCount counts only the
			// kept items.
			if (allowedIds.equals("") || allowedIds.indexOf(tempItem.id) != -1) {
				tempItem.leafId = menuTree.getItems().get(j)
						.getLeafId();
				tempItem.url = menuTree.getItems().get(j)
						.getUrl();
				tempItem.listener = new MenuItemClickHandler(this);
				menuData.add(tempItem);
				i++;
			}
		}
		menuCount = i;
	}

	/**
	 * data for the menu items
	 */
	ItemData tempItem;

	/**
	 * 解析菜单图片
	 * 
	 * @param inType 皮肤类型
	 */
	public void loadIcons(int inType) {
		// The skin picks the icon suffix: 3 gives "_g", 2, 4, 5 and 9 give "_w", and any other
		// skin gives "_c". Example: id "03" with skin 3 gives "menu_03_g".
		String iconName = "";
		for (AnimatedItem item : items) {
			if (inType == 3) {
				iconName = "menu_" + item.id + "_g";
			} else if (inType == 2
					|| inType == 4
					|| inType == 5
					|| inType == 9) {
				iconName = "menu_" + item.id + "_w";
			} else {
				iconName = "menu_" + item.id + "_c";
			}
			int resID = getResources().getIdentifier(iconName, "drawable",
					"com.icbc.android");
			// When no drawable has this name, the 5-character "menu_" prefix is removed and the
			// rest is fetched from the server. Example: "menu_03_g" becomes "03_g". Blank slots
			// have an empty id and never reach the server.
			if (resID == 0 && !item.id.equals("")) {
				// 本地没有图标时从服务器获取
				try {
					iconName = iconName
							.substring(5, iconName.length());
				} catch (Exception se) {
					iconName = "_";
				}
				item.image = fetchBitmap(iconName);
			} else {
				item.image = BitmapFactory.decodeResource(getResources(), resID);
			}
		}
		invalidate();
	}

	/**
	 * 绘制菜单对象
	 * @param canvas
	 * @param title
	 * @param image
	 * @param x
	 * @param y
	 * @param angle
	 * @param index
	 * @param skinType
	 * @param menuid
	 */
	void drawItem(Canvas canvas, String title, Bitmap image, float x, float y,
			int angle, int index, int skinType, String menuid) {
		// Skin 3 draws brown text with a matching shadow. Every other skin draws white text with a
		// black offset shadow.
		Paint itemPaint = new Paint();
		if (skinType == 3) {
			itemPaint.setColor(Color.rgb(170, 133, 70));
			itemPaint.setShadowLayer(1, 1, 1, Color.rgb(170, 133, 70));
		} else {
			itemPaint.setColor(Color.WHITE);
			itemPaint.setShadowLayer(1, 2, 2, Color.BLACK);
		}
		if (image != null) {
			// The selected item is the one whose id equals the stored firstId, with "01" as the
			// fallback. It gets a highlight colour and a "b"-suffixed icon.
			if ("".equals(CoolPadState.getParam("firstId"))) {
				CoolPadState.putParam("firstId", "01");
			}
			if (menuid.equals(CoolPadState.getParam("firstId"))) {
				if (skinType == 3) {
					itemPaint.setColor(Color.rgb(90, 70, 40));
					itemPaint.setShadowLayer(1, 1, 1, Color.rgb(90, 70, 40));
				} else if (skinType == 7) {
					itemPaint.setColor(Color.rgb(203, 176, 119));
				} else {
					itemPaint.setColor(Color.rgb(175, 47, 35));
				}
				// Uses the same suffix rule as loadIcons with "b" added. Example: id "05" on skin
				// 2 gives "menu_05_wb", which is fetched as "05_wb" if no such drawable exists.
				String iconName = "";
				if (skinType == 3) {
					iconName = "menu_" + menuid + "_gb";
				} else if (skinType == 2
						|| skinType == 4
						|| skinType == 5
						|| skinType == 9) {
					iconName = "menu_" + menuid + "_wb";
				} else {
					iconName = "menu_" + menuid + "_cb";
				}
				int resID = getResources().getIdentifier(iconName, "drawable",
						"com.icbc.android");
				if (resID == 0 && !menuid.equals("")) {
					try {
						iconName = iconName.substring(5, iconName.length());
					} catch (Exception se) {
						iconName = "_";
					}
					image = fetchBitmap(iconName);
				} else {
					image = BitmapFactory.decodeResource(getResources(), resID);
				}
			}
			if (image != null) {
				// The icon is centred on the slot point and raised 10 px.
				canvas.drawBitmap(image, x - image.getWidth() / 2, y
						- image.getHeight() / 2 - 10, null);
			}
		}
		// Text shrinks with distance from 0 degrees, using integer steps. With itemAngle 10: angle
		// 0 gives 30, 15 gives 28, 50 gives 20 and 340 gives 26. Anything between 50 and 310 is
		// drawn at 20.
		if (angle <= itemAngle * 5) {
			itemPaint
					.setTextSize(30 - (angle / itemAngle) * 2);
		} else if (angle >= 360 - itemAngle * 5) {
			itemPaint.setTextSize(30 - (360 - angle) / itemAngle
					* 2);
		} else {
			itemPaint.setTextSize(20);
		}
		// Only the slot at exactly 0 degrees is bold.
		if (angle == 0) {
			itemPaint.setFakeBoldText(true);
		}
		// The title starts at the icon's right edge when there is an icon.
		if (image != null) {
			canvas.drawText(title, x + image.getWidth() / 2, y, itemPaint);
		} else {
			canvas.drawText(title, x, y, itemPaint);
		}
	}

	/**
	 * 选择菜单
	 */
	public void onItemSelected(AnimatedItem item) {
		// Item "01" hides the title bar and the menu view, sends showflag 1 (no session) or 2
		// (session), sets the light background and opens the panel. Any other id shows the bar,
		// sends showflag 3, sets the deep background and closes the panel.
		if ("01".equals(item.id)) {
			contentView.setMenuVisible(false);
			MainActivity.menuView.setVisibility(View.INVISIBLE);
			if ("".equals(CoolPadState.getSessionId())) {
				this.androidInterface.CI00035Handler("{\"showflag\":\"1\"}");
			} else {
				this.androidInterface.CI00035Handler("{\"showflag\":\"2\"}");
			}
			background.setBackgroundResource(R.drawable.menubg_light);
			panel.setOpen(true, true);
		} else {
			contentView.setMenuVisible(true);
			androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
			background.setBackgroundResource(R.drawable.menubg_deep);
			panel.setOpen(false, true);
		}
		if ("".equals(CoolPadState.getSessionId())) {
			// Without a session, a submenu loads only for items other than "01" whose url contains
			// "/icbc/", and it is requested with an empty session id.
			if (!"01".equals(item.id)
					&& item.url.indexOf("/icbc/") != -1) {
				contentView.loadMenus(this.context, item.leafId, "");
				contentView.postInvalidate();
			} else {
				contentView.setMenuVisible(false);
			}
		} else {
			try {
				bottomBar.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			// A non-zero pendingFlag blocks exactly one submenu load: the flag is cleared after
			// any item that has a leafId.
			if (!"".equals(item.leafId)) {
				if (pendingFlag == 0) {
					contentView.loadMenus(this.context, item.leafId,
							CoolPadState.getSessionId());
					contentView.postInvalidate();
				}
				pendingFlag = 0;
			}
		}
		// When the last history entry is "mobilelife" and injectFlag is not "1", the views are
		// left in their current order.
		if (CoolPadState.history.size() > 0
				&& CoolPadState.history.get(CoolPadState.history.size() - 1)
						.equals("mobilelife")
				&& !CoolPadState.getParam("injectFlag").equals("1")) {
			;
		} else {
			CoolPadState.putParam("injectFlag", "0");
			MainActivity.menuView.bringToFront();
			panel.bringToFront();
			try {
				bottomBar.bringToFront();
			} catch (Exception tte) {
			}
			try {
				if (!CoolPadState.getSessionId().equals("")) {
					if ("01".equals(item.id)) {
						androidInterface
								.CI00035Handler("{\"showflag\":\"2\"}");
					}
				}
			} catch (Exception tte) {
			}
		}
	}

	/**
	 * 菜单高级选中方法
	 * @param menuid1
	 * @param menuid2
	 */
	public void selectItem(String menuid1, String menuid2, String menuid3) {
		AnimatedItem closest = new AnimatedItem(this);
		// When several slots have the id, the last one wins. When none has it, a fresh blank item
		// is selected instead.
		for (AnimatedItem item : items) {
			if (item.id.equals(menuid1)) {
				closest = item;
			}
		}
		onItemSelected(closest);
		// With itemAngle 10 the limit is 180 degrees, so the ring turns the shorter way. Example:
		// state 200 gives homeTarget 160 with reverse true.
		if (closest.state <= itemAngle * 18) {
			homeTarget = -closest.state;
			reverse = false;
		} else {
			homeTarget = 360 - closest.state;
			reverse = true;
		}
		handler.sendEmptyMessageDelayed(3, 1);
		// A stored homeFlag of "1" runs the item's click handler once and is then cleared. It is
		// separate from the homeFlag field.
		if (CoolPadState.getParam("homeFlag").equals("1")) {
			if (closest.listener != null) {
				closest.listener.onItem(closest);
			}
			CoolPadState.putParam("homeFlag", "0");
		}
		// A second-level selection goes to the title bar only when there is a session, the item is
		// not "01" and menuid2 is given. An empty menuid3 becomes "default".
		if (!CoolPadState.getSessionId().equals("")) {
			if (!menuid1.equals("01")) {
				if (!"".equals(menuid2)) {
					if ("".equals(menuid3)) {
						menuid3 = "default";
					}
					contentView.selectItem(menuid1, menuid2, menuid3);
				}
			}
		}
		CoolPadState.putParam("firstId", menuid1);
		// The field is cleared here, so the flag given to init affects only the first call.
		if (homeFlag == 0) {
			CoolPadState.putParam("secondId", menuid2);
		}
		homeFlag = 0;
	}

	/**
	 * 填充默认数据
	 * 
	 */
	public void buildItems() {
		items = new ArrayList<AnimatedItem>();
		// 360 / 36 gives 10 degrees per slot. Slots beyond menuCount stay blank, with linkType "1".
		itemAngle = 360 / itemCount;
		int angle = 0;
		for (int index = 0; index < itemCount; index++) {
			AnimatedItem item = new AnimatedItem(this);
			item.index = index;
			if (index < menuCount) {
				ItemData data = menuData.get(index);
				item.title = data.title;
				item.image = data.image;
				item.listener = data.listener;
				item.url = data.url;
				item.id = data.id;
				item.leafId = data.leafId;
				item.linkType = data.linkType;
			} else {
				item.title = "";
				item.image = null;
				item.listener = null;
				item.url = "";
				item.id = "";
				item.leafId = "";
				item.linkType = "1";
			}
			// Slot i starts at i*itemAngle degrees: slot 0 at 0 and slot 35 at 350.
			item.state = angle;
			angle += itemAngle;
			items.add(item);
		}
	}

	/**
	 * 菜单初始化
	 * 
	 * @param menuid 菜单ID
	 * @param firstPendingFlag 是否进入首页
	 */
	public void init(String menuid, int firstPendingFlag) {
		pendingFlag = firstPendingFlag;
		// Both flags come from the same init argument. selectItem clears homeFlag, and
		// onItemSelected clears pendingFlag.
		homeFlag = firstPendingFlag;
		loadMenus();
		buildItems();
		updatePositions();
		loadIcons(CoolPadState.getSkinType());
		setupScroller();
		if (menuid.equals("")) {
			if ("".equals(firstMenuId)) {
				selectItem("01", "", "");
			} else {
				selectItem(firstMenuId, "", "");
			}

		} else {
			selectItem(menuid, "", "");
		}
	}

	/**
	 * 画布构造方法
	 */
	public void setupScroller() {
		// Each call builds a new scroller and handler, replacing the old ones.
		scroller = new MenuScroller(this);
		handler = new AnimationHandler(this);
		firstIndex = 0;
		// currentIndex is the middle of the run. Five entries give round(2.5)-1 = 2, and no
		// entries give -1 for both currentIndex and lastIndex.
		currentIndex = Math.round(menuCount / 2f) - 1;
		lastIndex = menuCount - 1;
		// This brings the middle entry to 0 degrees. With currentIndex 2 the ring turns -20, so
		// slot 2 moves from 20 to 0 and slot 0 wraps from -20 to 340.
		rotateItems(-1 * currentIndex * itemAngle, 0);
	}

	/**
	 * 计算默认菜单位置
	 */
	public void updatePositions() {
		for (AnimatedItem item : items) {
			// State 0 lies at (centerX+radius, centerY). State 90 lies below the centre because
			// screen y grows downward.
			float x = (float) centerX + (float) (this.radius * Math
							.cos(item.state * Math.PI / 180));
			float y = (float) centerY + (float) (this.radius * Math
							.sin(item.state * Math.PI / 180));
			item.posX = x;
			item.posY = y;
		}
	}

	/**
	 * Number of move samples in the current gesture. An odd or even count picks which of the two
	 * angle fields the next sample goes into.
	 */
	private int moveCount = 0;
	private int evenAngle = 0;
	private int oddAngle = 0;
	/**
	 * Signed degrees dragged since the last snap. reverse records the scroll direction for the
	 * handler.
	 */
	int accumulatedMove = 0;
	boolean reverse;

	/**
	 * 触控事件处理
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new touch drops the old velocity samples.
			scroller.reset();
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchMoved = true;
			CoolPadState.log("X", String.valueOf(event.getX()));
			CoolPadState.log("Y", String.valueOf(event.getY()));
			onRotate(event.getX(), event.getY());
			updatePositions();
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!touchMoved) {
				handleClick(event.getX(), event.getY());
			} else {
				// Velocity is capped at 20 either way. A positive value sets reverse, and message
				// 1 starts the fling.
				velocity += scroller.computeSlope();
				if (velocity > 0.0)
					velocity = Math.min(20.0, velocity);
				else
					velocity = Math.max(-20.0, velocity);
				if (velocity > 0.0)
					reverse = true;
				else
					reverse = false;
				flingTime = System.currentTimeMillis();
				handler.sendEmptyMessage(1);
				// A drag of less than 1 degree in total also counts as a tap.
				if (Math.abs(accumulatedMove) < 1) {
					handleClick(event.getX(), event.getY());
				}
			}
			// touchMoved stays true while velocity is not zero, so the next release takes the drag
			// path even with no move.
			if (velocity == 0.0) {
				touchMoved = false;
			}
			// Clearing these makes the next gesture begin with a fresh first sample.
			moveCount = 0;
			oddAngle = 0;
			evenAngle = 0;
		}
		// Every event is consumed, so views behind the ring get no touches.
		return true;
	}

	/**
	 * 绘制菜单数据
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// All 36 slots are drawn, and blank ones draw an empty title with no icon.
		for (AnimatedItem item : items) {
			drawItem(canvas, item.title, item.image, item.posX, item.posY,
					item.state, item.index, CoolPadState.getSkinType(),
					item.id);
		}
	}
}
