/*
 * Custom view that rolls a bitmap across the screen as the device tilts. The constructor registers
 * it for accelerometer events at game rate. onSensorChanged stores the readings, works out which
 * way up the device is, and shifts centerX within the screen. onDraw adds to the rotation from the
 * same X reading, draws the bitmap rotated about (centerX, centerY), and invalidates itself so
 * drawing repeats every frame.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;

import com.icbc.android.R;

public class TiltRotateView extends View implements SensorEventListener{
	public Bitmap bitmap; // 图片    
    /**
     * Vertical pivot; this class never changes it, only centerX.
     */
    public int centerY = 672;  
    private int rotationAngle = 0; // 旋转角度    
    private float sensorX = 0; // 用来接收手机重力感应时候的参数    
    private float sensorY = 0; // 用来接收手机重力感应时候的参数    
    private float sensorZ = 0; // 用来接收手机重力感应时候的参数    
    public float centerX = 250;  
    int orientation = 1;  
    int screenWidth;  
  
    private SensorManager sensorManager = null; // 重力感应专用的    
    Sensor sensor = null;  

	public TiltRotateView(Context context,SensorManager sensorManager) {    
        super(context);    
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);      
        screenWidth = wm.getDefaultDisplay().getWidth();    
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mobile_life);    
          
        this.sensorManager = sensorManager;    
          
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //取得加速度传感器    
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);    
     } 
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override    
	protected void onDraw(Canvas canvas) {    
	    super.onDraw(canvas);    
		Matrix matrix = new Matrix();    
		//角度超出范围时归零    
		if(rotationAngle > 360 || rotationAngle < -360){    
			rotationAngle = 0;    
		}    
		//根据X轴加速度调整旋转角度  
	
		if (sensorX >= 0.1 || sensorX <= - 0.1) {  
			if (orientation == 1) {  
				// The compound assignment truncates to int: from 0, with sensorX at 2.0, the angle
				// becomes -11. The orientation flag flips the direction.
				rotationAngle -= sensorX * 5.5; //这个地方计算旋转角度  
			} else {  
				rotationAngle += sensorX * 5.5; //这个地方计算旋转角度  
			}  
		}  
		Paint paint = new Paint();  
		paint.setAntiAlias(true);  
		matrix.setRotate(rotationAngle, centerX, centerY);  
		canvas.setMatrix(matrix);  
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
		// The bitmap is centred on the rotation pivot.
		canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, paint);  
		this.invalidate();    
	}    
	  
	@Override    
	public void onSensorChanged(SensorEvent event) {    
	    sensorX = event.values[SensorManager.DATA_X];    
	    sensorY = event.values[SensorManager.DATA_Y];    
	    sensorZ = event.values[SensorManager.DATA_Z];    
	
		/*根据加速传感器的数据来判断设备是处于正置还是倒置的，然后得出图片X,Y轴是增加或者是减少*/
		int iOrientationZ;
		// Tilt is only judged when the horizontal components are at least half the Z reading; a
		// device lying flat gives 0, which counts as orientation 1.
		if ((sensorX * sensorX + sensorY * sensorY) * 4 >= sensorZ * sensorZ) {    
		    // atan2 works in radians, and multiplying by 57.29578 gives degrees. With x 0 and y
		    // 9.8 this gives -90, so iOrientationZ is 180 and orientation is 1; with x 9.8 and y 0
		    // it gives 0, so iOrientationZ is 90 and orientation is 0.
		    float OrientationZ = (float) Math.atan2(- sensorY, sensorX) * 57.29578f;    
			iOrientationZ = 90 - Math.round(OrientationZ);    
		  
		    while (iOrientationZ >= 360) {    
		        iOrientationZ -= 360;    
		    }    
		  
			while (iOrientationZ < 0) {  
				iOrientationZ += 360;  
			}  
		} else {  
			iOrientationZ = 0;  
		}  
		if ((iOrientationZ > 0 && iOrientationZ <= 90) || (iOrientationZ >= 270 && iOrientationZ <= 360)) {  
			orientation = 0;  
		} else {  
			orientation = 1;  
		}  
		if (sensorX < -0.1 || sensorX > 0.1) {  
			if (orientation == 1) {   
				centerX -= sensorX * 2; //这个地方计算位移  
			} else {  
				centerX += sensorX * 2; //这个地方计算位移  
			}  
		}  
		// Clamps centerX so the bitmap stays on screen: a 200-wide bitmap on a 1280-wide screen
		// keeps it between 100 and 1180.
		if (centerX <= bitmap.getWidth() / 2) {  
			centerX = bitmap.getWidth() / 2;  
		} else if (centerX >= screenWidth - (bitmap.getWidth() / 2)) {  
			centerX = screenWidth - (bitmap.getWidth() / 2);  
		}     
	}    
}
