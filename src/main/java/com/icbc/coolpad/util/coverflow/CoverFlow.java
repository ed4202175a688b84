/*
 * Turns a Gallery into a 3D cover-flow strip. Each child ImageView is tilted around its vertical
 * axis in proportion to its distance from the gallery's centre, pushed back in depth and faded.
 * Static transformations are enabled in every constructor, so the framework calls
 * getChildStaticTransformation for each child as it is drawn. That method derives an angle from
 * centerX, which onSizeChanged computes, and applyTransform uses a shared Camera to build the
 * child's matrix.
 */
package com.icbc.coolpad.util.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * desc.
 * 动画滑动控件
 */

public class CoverFlow extends Gallery {

	/**
	 * Shared by all children; applyTransform brackets its use with save and restore so one child's
	 * moves do not carry over to the next.
	 */
	private Camera camera = new Camera();
	/**
	 * Stays 0 until the first onSizeChanged.
	 */
	private int centerX;
	/**
	 * Largest tilt in degrees, also used as the scale factor when turning a distance into an
	 * angle.
	 */
	private int maxAngle = 50;
	private int zOffset = -500;
	/**
	 * No setters exist, so fading is always on and the vertical offset is always off.
	 */
	private boolean alphaEnabled = true;
	private boolean offsetYEnabled = false;

	public CoverFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet set) {
		super(context, set);
		this.setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	private int computeCenterX() {
		// Centre of the content area. Example: width 480 with padding 20 and 20 gives 440 / 2 + 20
		// = 240.
		return (this.getWidth() - this.getPaddingLeft() - this
				.getPaddingRight()) / 2 + this.getPaddingLeft();
	}

	private static int getViewCenterX(View v) {
		return v.getLeft() + v.getWidth() / 2;
	}

	private void applyTransform(ImageView imageview, Transformation t,
			int angle, int index) {

		camera.save();

		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = imageview.getLayoutParams().height;
		final int imageWidth = imageview.getLayoutParams().width;
		final int angleAbs = Math.abs(angle);

		// A fixed depth of 100 is applied to every child before the angle-dependent depth.
		camera.translate(0.0f, 0.0f, 100.0f);

		if (angleAbs <= maxAngle) {
			// Depth grows with the angle: 0 degrees gives -500, so the total is -400, while 50
			// degrees gives -425, for -325 in total. Children that tilt more are placed
			// differently in depth from the centred one.
			float zoomAmount = (float) (zOffset + angleAbs * 1.5);
			camera.translate(0.0f, 0.0f, zoomAmount);
			if (offsetYEnabled) {
				if (angleAbs < 40) {
					camera.translate(0.0f, 155.0f, 0.0f);
				} else {
					camera.translate(0.0f, 255 - (angleAbs * 2.5f), 0.0f);
				}
			}
			if (alphaEnabled) {
				// Alpha falls from 255 at 0 degrees to 255 - 125 = 130 at 50 degrees.
				imageview.setAlpha((int) (255 - (angleAbs * 2.5)));
			}
		}
		camera.rotateY(angle);
		camera.getMatrix(imageMatrix);
		// Moving the image centre to the origin before the camera matrix and back afterwards makes
		// the rotation turn about the image's centre, not its top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		camera.restore();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		final int childCenter = getViewCenterX(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// A child within 50 px of the centre is shown flat.
		if (Math.abs(childCenter - centerX) < 50) {
			rotationAngle = 0;
			applyTransform((ImageView) child, t, rotationAngle, 0);
		} else {
			// Example: centerX 240, child centre 340 and width 200 give (-100 / 200) * 50 = -25
			// degrees. Children to the right get negative angles.
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxAngle);
			if (Math.abs(rotationAngle) > maxAngle) {
				// Clamps to plus or minus maxAngle, so a child more than one width from the centre
				// does not tilt further.
				rotationAngle = (rotationAngle < 0) ? -maxAngle : maxAngle;
			}
			// Every child is cast to ImageView, so the adapter must supply ImageViews. The index
			// argument is computed by integer division but applyTransform does not read it.
			applyTransform((ImageView) child, t, rotationAngle,
					(int) Math.floor(((centerX - childCenter) / (childWidth == 0 ? 1
							: childWidth))));
		}
		// Returning true tells the framework to apply t when drawing the child.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Computed before the superclass relayout, so later transformation calls use the new
		// centre.
		centerX = computeCenterX();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
