/*
 * A keyboard key view that renders its look once into its own ARGB bitmap, which onDraw then just
 * copies. initKey fixes the size and draws the first content. setNewContent redraws into the same
 * bitmap and needs initKey first, since an unset size makes drawing fail. cleanMemory recycles the
 * bitmap, and the next draw allocates a fresh one at the stored size.
 */
package com.quametor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

// 
// 安全软键盘的按键：背景图（无图时用背景色）上画文字或前景图，画进按键自己的图片
// 
public class safeKey extends View
{
	//按键宽度
	private int m_iWidth = 0;
	//按键高度
	private int m_iHeight = 0;
	//按键图片
	private Bitmap m_oBitmap = null;

	public safeKey(Context context)
	{
		super(context);
	}

	public boolean initKey(int w, int h, String sText, Bitmap oBack, int iBackColor, int iTextColor,
		int iShadowColor)
	{
		m_iWidth = w;
		m_iHeight = h;
		// Text and front image exclude each other: the text overloads pass no image, and the image
		// overload passes no text.
		return drawKey(sText, null, oBack, iBackColor, iTextColor, iShadowColor);
	}

	public boolean initKey(int w, int h, String sText, Bitmap oBack, int iBackColor, int iTextColor)
	{
		// A shadow colour of 0 means no shadow; see drawKey.
		return initKey(w, h, sText, oBack, iBackColor, iTextColor, 0);
	}

	public boolean initKey(int w, int h, Bitmap oFront, Bitmap oBack, int iBackColor, int iFrontColor)
	{
		m_iWidth = w;
		m_iHeight = h;
		return drawKey(null, oFront, oBack, iBackColor, iFrontColor, 0);
	}

	public boolean setNewContent(String sText, Bitmap oBack, int iBackColor, int iTextColor)
	{
		return drawKey(sText, null, oBack, iBackColor, iTextColor, 0);
	}

	public boolean setNewContent(Bitmap oFront, Bitmap oBack, int iBackColor, int iFrontColor)
	{
		return drawKey(null, oFront, oBack, iBackColor, iFrontColor, 0);
	}

	public boolean setNewContent(String sText, Bitmap oBack, int iBackColor, int iTextColor,
		int iShadowColor)
	{
		return drawKey(sText, null, oBack, iBackColor, iTextColor, iShadowColor);
	}

	public void cleanMemory()
	{
		if (m_oBitmap != null)
			m_oBitmap.recycle();
		m_oBitmap = null;
	}

	/**
	 * Draws at once: the caller recycles the bitmaps it passes right after. The front image sits
	 * in the middle at half the key's height; the colour is the text's.
	 */
	private boolean drawKey(String sText, Bitmap oFront, Bitmap oBack, int iBackColor, int iColor,
		int iShadowColor)
	{
		// Returns false without drawing while the size is unset, as for setNewContent before any
		// initKey.
		if (m_iWidth <= 0 || m_iHeight <= 0)
			return false;
		// Allocated only when absent, so the bitmap has the size in force at the first draw after
		// creation or after cleanMemory.
		if (m_oBitmap == null)
			m_oBitmap = Bitmap.createBitmap(m_iWidth, m_iHeight, Bitmap.Config.ARGB_8888);
		// The background colour goes first, so it shows through transparent parts of the back
		// image.
		m_oBitmap.eraseColor(iBackColor);
		Canvas oCanvas = new Canvas(m_oBitmap);
		if (oBack != null)
			oCanvas.drawBitmap(oBack, null, new Rect(0, 0, m_iWidth, m_iHeight), null);
		if (oFront != null)
		{
			// For example, a 100 x 80 key gives a centred 40-pixel square from x 30 to 70 and y 20
			// to 60.
			int iSize = m_iHeight / 2;
			oCanvas.drawBitmap(oFront, null, new Rect((m_iWidth - iSize) / 2, iSize / 2,
				(m_iWidth + iSize) / 2, iSize / 2 + iSize), null);
		}
		if (sText != null)
		{
			Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			oPaint.setColor(iColor);
			// The text is a third of the key height.
			oPaint.setTextSize(m_iHeight / 3);
			oPaint.setTextAlign(Paint.Align.CENTER);
			if (iShadowColor != 0)
				oPaint.setShadowLayer(2, 1, 1, iShadowColor);
			// Since ascent is negative, this baseline puts the middle of the glyphs at the key's
			// middle. With height 80, ascent -20 and descent 5, the baseline is 47.5 and the glyph
			// box spans 27.5 to 52.5, centred on 40.
			oCanvas.drawText(sText, m_iWidth / 2, (m_iHeight - oPaint.ascent() - oPaint.descent()) / 2, oPaint);
		}
		// Invalidating makes the view redraw from the new bitmap.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_oBitmap != null)
			canvas.drawBitmap(m_oBitmap, 0, 0, null);
	}
}
