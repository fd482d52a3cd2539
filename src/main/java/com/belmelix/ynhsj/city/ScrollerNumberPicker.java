/*
 * Custom view that draws a list of strings as a vertical wheel, with the selected entry in the
 * middle row between two lines. A drag accumulates a pixel offset. Each time the offset passes
 * half a row, the selection steps by one and the offset is rebased, so the rows follow the finger.
 * On release the offset snaps back to zero and the final choice is reported.
 */
package com.belmelix.ynhsj.city;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belmelix.ynhsj.R;

import java.util.ArrayList;

/**
 * 上下拖动选择的滚动选择器，中间一行为选中项。属性见 R.styleable.NumberPicker。
 * 拖动中每换一项回调 selecting，松手后回调 endSelect（参数为选中项下标和文字）。
 */
public class ScrollerNumberPicker extends View {

	/**
	 * Always a private copy and never null, so later changes to the caller's list have no effect.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Pixel shift of the rows from their resting place; positive means dragged downward, toward
	 * earlier items.
	 */
	private float offset;
	private float lastY;
	private OnSelectListener onSelectListener;

	protected boolean cyclic;
	protected int itemNumber;
	protected float normalTextSize;
	protected float selectedTextSize;
	private int normalTextColor;
	private int selectedTextColor;
	private int unitHeight;
	private int maskHeight;
	private boolean isEnable;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint maskPaint = new Paint();

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalTextColor = a.getColor(R.styleable.NumberPicker_normalTextColor, Color.GRAY);
		normalTextSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
		selectedTextColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, Color.BLACK);
		selectedTextSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 17 * density);
		unitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, (int) (40 * density));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		linePaint.setColor(a.getColor(R.styleable.NumberPicker_lineColor, Color.LTGRAY));
		maskHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_maskHight, 0);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		linePaint.setStrokeWidth(Math.max(1, density));
		maskPaint.setColor(0x88ffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
		// Keeps the old index when it still fits and clamps it otherwise: index 7 with 3 new items
		// becomes 2, and empty data gives 0.
		selected = Math.max(0, Math.min(selected, this.data.size() - 1));
		offset = 0;
		invalidate();
	}

	public void setDefault(int index) {
		// Out-of-range indexes are ignored, leaving the current selection.
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred height is one row per visible item, so 5 rows of 40 pixels ask for 200,
		// subject to the parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(unitHeight * itemNumber, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty picker lets the touch go to other views.
		if (!isEnable || data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			moveBy();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release always snaps to the current row without animation, then reports it.
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		return true;
	}

	/** 拖过半行就换到上一项/下一项；到头（非循环）时停住 */
	private void moveBy() {
		int size = data.size();
		// With 40-pixel rows, a 50-pixel downward drag steps back one item and leaves an offset of
		// 10, while a 70-pixel drag steps back two and leaves -10.
		while (offset > unitHeight / 2f && (cyclic || selected > 0)) {
			// Adding size before the modulo keeps the index non-negative when wrapping from 0 to
			// the last item.
			selected = (selected - 1 + size) % size;
			offset -= unitHeight;
			selecting();
		}
		while (offset < -unitHeight / 2f && (cyclic || selected < size - 1)) {
			selected = (selected + 1) % size;
			offset += unitHeight;
			selecting();
		}
		if (!cyclic) {
			// At a non-cyclic end the rows may shift at most half a row before stopping.
			offset = Math.max(-unitHeight / 2f, Math.min(unitHeight / 2f, offset));
		}
	}

	private void selecting() {
		if (onSelectListener != null) {
			onSelectListener.selecting(selected, getSelectedText());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		int size = data.size();
		// Draws one extra row beyond each edge so partly visible rows appear while dragging; with
		// 5 items the offsets run from -3 to 3.
		for (int i = -itemNumber / 2 - 1; i <= itemNumber / 2 + 1; i++) {
			int index = selected + i;
			if (cyclic && size > 0) {
				// The double modulo maps negative indexes into range: -1 with 10 items becomes 9.
				index = (index % size + size) % size;
			} else if (index < 0 || index >= size) {
				continue;
			}
			textPaint.setColor(i == 0 ? selectedTextColor : normalTextColor);
			textPaint.setTextSize(i == 0 ? selectedTextSize : normalTextSize);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting the midpoint of ascent and descent centres the text vertically on each
			// row's centre line.
			canvas.drawText(data.get(index), getWidth() / 2f,
					centerY + i * unitHeight + offset - (fm.ascent + fm.descent) / 2, textPaint);
		}
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);
		if (maskHeight > 0) {
			canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
			canvas.drawRect(0, getHeight() - maskHeight, getWidth(), getHeight(), maskPaint);
		}
	}

	public interface OnSelectListener {
		/** 松手后选定 */
		void endSelect(int id, String text);

		/** 拖动中经过的项 */
		void selecting(int id, String text);
	}
}
