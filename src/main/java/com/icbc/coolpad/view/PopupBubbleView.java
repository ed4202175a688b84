/*
 * Draws the bubble behind the second level popup: a pale green shape with an upward notch at the
 * top centre and rounded lower corners, outlined in gray. Its size comes from the constructor,
 * while notch height and corner radius are read from the owning TitleMenuBar on each draw.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 气泡菜单自定义View
 */
public class PopupBubbleView extends View{ 
	
	/**气泡菜单宽度*/
	private float bubbleWidth = 0;
	/**气泡菜单高度*/
	private float bubbleHeight = 0;
	
	/**菜单组件*/
	final TitleMenuBar menuBar;
	/**
	 * 气泡菜单构造器
	 * @param menuBar 菜单组件
	 * @param context android上下文
	 * @param width 菜单宽度
	 * @param height 菜单高度
	 */
    public PopupBubbleView(TitleMenuBar menuBar,Context context,float width,float height) {
    	super(context); 
    	this.menuBar = menuBar;
    	bubbleWidth = width;
    	bubbleHeight = height;
   } 
    /** 
     * 绘制气泡菜单
     */
   protected void onDraw(Canvas canvas) { 
	
		   super.onDraw(canvas); 
			
		    canvas.drawColor(Color.TRANSPARENT); 

			Paint paint =new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(240, 255, 240));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
			
			 Path fill_path = new Path();
			 //填充菜单背景图
			 fill_path.moveTo(bubbleWidth/2,0);
			 // The notch spans 6 pixels each side of centre: with width 100 and triangleHeight 10
			 // it runs from (50,0) down to (44,10) and (56,10).
			 fill_path.lineTo(bubbleWidth/2 + 6,menuBar.triangleHeight);	 
			 fill_path.lineTo(bubbleWidth,menuBar.triangleHeight);
			 // The lower corners are cut diagonally over circleSize; the arcs drawn next fill in
			 // the rounding.
			 fill_path.lineTo(bubbleWidth,bubbleHeight - menuBar.circleSize);	  
			 fill_path.lineTo(bubbleWidth - menuBar.circleSize,bubbleHeight);
			 fill_path.lineTo(5,bubbleHeight);
			 fill_path.lineTo(0,bubbleHeight - menuBar.circleSize);		  
			 fill_path.lineTo(0,menuBar.triangleHeight);
			 fill_path.lineTo(bubbleWidth/2 -6,menuBar.triangleHeight);
			  
			 fill_path.close();
			 
			//填充圆角背景图
			RectF oval3 = new RectF(bubbleWidth - menuBar.circleSize*2,bubbleHeight - menuBar.circleSize*2,bubbleWidth,bubbleHeight);
			RectF oval4 = new RectF(0,bubbleHeight - menuBar.circleSize*2,menuBar.circleSize*2,bubbleHeight);
			
			// useCenter true draws quarter-circle wedges whose curved edges round off the cut
			// corners.
			canvas.drawArc(oval3, 0, 90, true, paint);			
			canvas.drawArc(oval4, 90, 90, true, paint);
			
			canvas.drawPath(fill_path, paint);
			
			//绘制外圈线条
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
		
			RectF oval5 = new RectF(bubbleWidth - menuBar.circleSize*2,bubbleHeight - menuBar.circleSize*2,bubbleWidth,bubbleHeight);
			RectF oval6 = new RectF(0,bubbleHeight - menuBar.circleSize*2,menuBar.circleSize*2,bubbleHeight);
			   		    
		    // Stroked wedges also draw their two straight radii, which lie inside the bubble.
		    canvas.drawArc(oval5, 0, 90, true, paint);			
			canvas.drawArc(oval6, 90, 90, true, paint);
						
			canvas.drawPath(fill_path, paint);	
			
			//填充圆角背景图
			paint.setColor(Color.rgb(240, 255, 240));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
		
			// Refilling the wedges one pixel up and left paints over most of those inner lines,
			// while the gray curved edges and outline path stay visible.
			RectF oval7 = new RectF(bubbleWidth - menuBar.circleSize*2-1,bubbleHeight - menuBar.circleSize*2-1,bubbleWidth-1,bubbleHeight-1);
			RectF oval8 = new RectF(1,bubbleHeight - menuBar.circleSize*2-1,menuBar.circleSize*2+1,bubbleHeight-1);
			
			canvas.drawArc(oval7, 0, 90, true, paint);			
			canvas.drawArc(oval8, 90, 90, true, paint);
		} 
 }
