/*
 * Clips the normal image drawing to a rounded rectangle or an oval and can stroke a border along
 * the same outline. Corner radii and border settings are read once from XML attributes in the
 * constructor. Each draw rebuilds the outline from the current view size.
 */
package com.android.widget.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belmelix.ynhsj.R;

/**
 * 圆角（或椭圆）图片，可带边框。属性见 R.styleable.RoundedImageView（riv_*）；
 * android:scaleType 由 ImageView 自己读取。
 */
public class RoundedImageView extends ImageView {

	/**
	 * Four x/y pairs in Path.addRoundRect order, starting top-left and going clockwise.
	 */
	private final float[] radii = new float[8];
	private float borderWidth;
	private boolean oval;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		float radius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		// 左上、右上、右下、左下，单独设置的角覆盖统一圆角
		int[] corners = { R.styleable.RoundedImageView_riv_corner_radius_top_left,
				R.styleable.RoundedImageView_riv_corner_radius_top_right,
				R.styleable.RoundedImageView_riv_corner_radius_bottom_right,
				R.styleable.RoundedImageView_riv_corner_radius_bottom_left };
		for (int i = 0; i < corners.length; i++) {
			// Each corner gets equal x and y radii, so corners are circular arcs; an unset corner
			// falls back to the shared radius.
			radii[2 * i] = radii[2 * i + 1] = a.getDimension(corners[i], radius);
		}
		borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the border keeps the centred stroke inside the view: a 4-pixel border
		// on a 100-pixel view gives an outline from 2 to 98.
		float half = borderWidth / 2;
		rect.set(half, half, getWidth() - half, getHeight() - half);
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, radii, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		// Only the image is clipped; the border is drawn after restore, so the clip does not cut
		// it.
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawPath(path, borderPaint);
		}
	}
}
