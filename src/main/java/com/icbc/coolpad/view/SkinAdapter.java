/*
 * Supplies an adapter view with one item per entry in CoolPadState.sortOrder. Each item holds the
 * small drawable named skin_small_ plus that key, along with its zero-based index. getView
 * inflates the skin layout on every call and sets the stored drawable as the image background.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤
 */

public class SkinAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;
	private View itemView;

	private ImageView skinImage;

	public SkinAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < CoolPadState.sortOrder.length; i++) {
			Map map = new HashMap();

			String resName = "skin_small_" + CoolPadState.sortOrder[i];
			int resId = context.getResources().getIdentifier(resName,
					"drawable", "com.icbc.android");

			// The drawable key carries the position; e.g. item 2 stores it under "image2", which
			// getView reads back by position.
			map.put("image" + i, context.getResources().getDrawable(
					resId));
			map.put("index", i);
			this.addItem(map);
		}

	}

	public Map<String, Object> getItemData(int index) {
		return items.get(index);
	}

	public void addItem(Map<String, Object> item) {
		this.items.add(item);
		// Each add notifies observers, so the constructor fires one change per skin.
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getItemData(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new item view is inflated on each call, without a parent.
		itemView = LayoutInflater.from(this.context).inflate(
				R.layout.skin,
				null);

		skinImage = (ImageView) itemView.findViewById(R.id.skin_image);
		Map<String, Object> item = getItemData(position);
		skinImage.setBackgroundDrawable((Drawable) item.get("image" + position));

		return itemView;
	}

}
