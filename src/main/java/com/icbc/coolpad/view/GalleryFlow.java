/*
 * Gallery that tilts each child around its vertical axis in proportion to how far the child's
 * centre sits from the gallery's centre, and can swap a WebView item for a still snapshot while
 * the user drags. onSizeChanged stores the gallery centre in centerX. getChildStaticTransformation
 * reads centerX on every layout to compute an angle, and applyRotation turns that angle into a
 * Camera matrix. A move event calls toggleWebViewSnapshots(true), which sets snapshotShown so
 * later moves skip it; a call with false restores the live WebView and clears the flag.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GalleryFlow extends Gallery{
	private int centerX; //选中图片所在x轴坐标
	private Camera camera = new Camera();
	/**
	 * Also the clamp for computed angles, and the cutoff at or above which applyRotation skips the
	 * depth shift.
	 */
	private int maxRotation = 60;//可旋转最大角度数
	private int depthOffset = -110;//深度转换偏移量
	Context context;
	boolean snapshotShown = false;
	View currentView;
	
	public GalleryFlow(Context context){
		super(context);
		this.context = context;
		// Without this flag, the parent never asks getChildStaticTransformation for per-child
		// matrices.
		setStaticTransformationsEnabled(true);
	}
	public GalleryFlow(Context context,AttributeSet attr){
		super(context,attr);
		this.context = context;
		setStaticTransformationsEnabled(true);
		// Only this constructor, the one used when inflating from XML, wires the click and
		// selection listeners, each given this gallery.
		setOnItemClickListener(new GalleryFlowItemClickListener(this));
		setOnItemSelectedListener(new GalleryFlowItemSelectedListener(this));
	}
	public GalleryFlow(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		setStaticTransformationsEnabled(true);
	}
	//获取Gallery中心x轴坐标
	private int getGalleryCenter(){		
		return (this.getWidth()-this.getPaddingLeft()-this.getPaddingRight())/2+this.getPaddingLeft();		
	}	
	//获取图片中心x坐标
	private static int getViewCenter(View v) {
		return v.getLeft() + v.getWidth() / 2;
	}
	
	
	
	/**
	 * Renders the view into its drawing cache, copies the requested rectangle into a new bitmap,
	 * then drops the cache so only the copy is kept.
	 */
	private Bitmap captureViewBitmap(View view,int x, int y, int width, int height){
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cache = view.getDrawingCache();
		Bitmap bmp = Bitmap.createBitmap(cache,x,y,width,height);
		view.destroyDrawingCache();
		cache.recycle();
		return bmp;
	}
	
	
	private void applyRotation(View child,Transformation t,int rotate){
		camera.save();
		final Matrix matrix = t.getMatrix();
		final int imgHeight = child.getLayoutParams().height;
		final int imgWidth = child.getLayoutParams().width;
		final int rotationAngle = Math.abs(rotate);
		// A fixed push of 60 along z applies to every child. Below maxRotation an extra shift of
		// depthOffset + 1.5 × angle follows: 0° gives -110 (net -50, nearer and larger) and 40°
		// gives -50 (net +10), while 60° or more stays at +60.
		camera.translate(0.0f, 0.0f, 60.0f);
		if (rotationAngle < maxRotation) {
			float zoomAmount = (float) (depthOffset + (rotationAngle * 1.5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}
		// 在Y轴上旋转
		camera.rotateY(-rotate);
		camera.getMatrix(matrix);
		//以视图中心为旋转中心
		matrix.preTranslate(-(imgWidth / 2), -(imgHeight / 2));
		matrix.postTranslate(imgWidth / 2, imgHeight / 2);
		camera.restore();
	}
	
	void toggleWebViewSnapshots(boolean show){
		RelativeLayout item;
		RelativeLayout wrapper;
		WebView wv;
		ImageView iv;
		// Walks the first six adapter positions; with show true it stops after the first WebView
		// item it snapshots.
		for(int i = 0; i < 6; i++){
			item = (RelativeLayout)this.getAdapter().getView(i, null, null);
			wrapper = (RelativeLayout) item.getChildAt(0);
			View child =  wrapper.getChildAt(0);
			if(show){
				//获取当前视图tag判断是否为WebView
				if(item.getTag()!=null && item.getTag() == "WebView" && child instanceof WebView) {
					//截取WebView图像
					wv = (WebView)child;
					Bitmap bmp = captureViewBitmap(wv,0,0,wv.getWidth(),wv.getHeight());
					iv = new ImageView(context);
					BitmapDrawable bd = new BitmapDrawable(bmp);
					bd.setAntiAlias(true);
					iv.setImageDrawable(bd);
					// 200 by 100 Gallery layout params, stretched with FIT_XY; the snapshot lands
					// at index 1 of the wrapper, next to the hidden WebView.
					iv.setLayoutParams(new LayoutParams(200,100));	
					iv.setScaleType(ImageView.ScaleType.FIT_XY);	
					wv.setVisibility(View.GONE);
					wrapper.addView(iv);
					snapshotShown = true;
					break;
				}
			}
				else 
				{
					if(item.getTag() == "WebView" && child instanceof WebView){
						child.setVisibility(View.VISIBLE);
						// Index 1 is where the show branch added the snapshot ImageView.
						wrapper.removeViewAt(1);
					}
				snapshotShown = false;
				}
		}
	}
	
	/**
	 * 获取图片的Z轴及Y轴左右旋转角度
	 */
	@Override
	protected  boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getViewCenter(child);
		final int childWidth = child.getWidth();
		int rotation = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (childCenter == centerX) {// 如果图片的正中心等于Gallery的中心，则说明已经在中心位置
			applyRotation(child, t, 0);
		} else {
			//计算旋转角度
			rotation = (int) (((float) (centerX - childCenter) / childWidth) * maxRotation);			
			// 去除非正常状态下角度值
			if (Math.abs(rotation) > maxRotation) {
				// A child more than one width away would pass 60 degrees, so it is held at ±60.
				rotation = (rotation < 0) ? -maxRotation : maxRotation;
			}			
			applyRotation(child, t, rotation);
		}				
		// Returning true tells the parent to apply the transformation.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		// Only a quarter of the horizontal fling speed is passed on, so a swipe moves fewer items.
		return super.onFling(e1, e2, velocityX/4, velocityY);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Until the first size change, centerX is 0.
		centerX = getGalleryCenter();		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_MOVE:
			// currentView is null until an item is selected, and then nothing is toggled.
			if(!snapshotShown && currentView != null && currentView.getTag()!= null && currentView.getTag() != "WebView")
				toggleWebViewSnapshots(true);			
		}
		return super.onTouchEvent(ev);
	}
	
}
