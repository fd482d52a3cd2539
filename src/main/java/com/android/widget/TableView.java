/*
 * Draws a text grid: addContent appends a row and widens columns to the longest row, and
 * refreshTable then re-measures and redraws. onMeasure asks for a width of unitColumnWidth per
 * column, while onDraw divides the actual width evenly among the columns. Cell size, line width,
 * colours and text size come from styled attributes, with defaults.
 */
package com.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belmelix.ynhsj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单表格：每次 addContent 加一行，列数取最多的一行，单元格文字居中，画出网格线。
 * 宽度不限定时每列 unitColumnWidth，否则平分可用宽度。
 */
public class TableView extends View {

	private final List<String[]> rows = new ArrayList<String[]>();
	private int columns;
	private int unitColumnWidth;
	private int rowHeight;
	private int dividerWidth;
	private final Paint linePaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TableView(Context context) {
		this(context, null);
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableView);
		// The defaults are 80dp columns, 40dp rows, 1px lines, light grey lines and dark grey 14sp
		// text.
		unitColumnWidth = a.getDimensionPixelSize(R.styleable.TableView_unitColumnWidth, dp(80));
		rowHeight = a.getDimensionPixelSize(R.styleable.TableView_rowHeight, dp(40));
		dividerWidth = a.getDimensionPixelSize(R.styleable.TableView_dividerWidth, 1);
		linePaint.setColor(a.getColor(R.styleable.TableView_dividerColor, Color.LTGRAY));
		textPaint.setColor(a.getColor(R.styleable.TableView_textColor, Color.DKGRAY));
		textPaint.setTextSize(a.getDimension(R.styleable.TableView_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
		a.recycle();
		linePaint.setStrokeWidth(dividerWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private int dp(int value) {
		// Truncates the result: 80dp at density 1.5 is 120px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	public TableView clearTableContents() {
		rows.clear();
		// Resetting columns to 0 makes onDraw draw nothing until rows are added again.
		columns = 0;
		return this;
	}

	public TableView addContent(String... cells) {
		rows.add(cells);
		// Short rows leave their trailing cells empty, but grid lines are still drawn for every
		// column.
		columns = Math.max(columns, cells.length);
		return this;
	}

	public void refreshTable() {
		// requestLayout is needed because the measured size depends on the row and column counts;
		// invalidate redraws the cells.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The extra dividerWidth leaves room for the last line. With 3 columns of 160px and 2 rows
		// of 80px, the request is 481 by 161; an exact or at-most spec overrides this through
		// resolveSize.
		setMeasuredDimension(resolveSize(columns * unitColumnWidth + dividerWidth, widthMeasureSpec),
				resolveSize(rows.size() * rowHeight + dividerWidth, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (columns == 0) {
			return;
		}
		// Width 481 with 3 columns and a 1px divider gives columns 160px wide.
		float columnWidth = (getWidth() - dividerWidth) / (float) columns;
		// Lines are offset by half their width, so the first line is drawn fully inside the view
		// instead of half clipped.
		float half = dividerWidth / 2f;
		float bottom = rows.size() * rowHeight + half;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so this baseline centres the text between ascent and descent in the
		// middle of the row.
		float textOffset = rowHeight / 2f - (fm.ascent + fm.descent) / 2;
		for (int r = 0; r < rows.size(); r++) {
			for (int c = 0; c < rows.get(r).length; c++) {
				canvas.drawText(rows.get(r)[c], half + (c + 0.5f) * columnWidth, half + r * rowHeight + textOffset, textPaint);
			}
		}
		for (int r = 0; r <= rows.size(); r++) {
			// Horizontal lines span the full view width; vertical lines stop at the last row, even
			// when the view is taller.
			canvas.drawLine(0, half + r * rowHeight, getWidth(), half + r * rowHeight, linePaint);
		}
		for (int c = 0; c <= columns; c++) {
			canvas.drawLine(half + c * columnWidth, 0, half + c * columnWidth, bottom, linePaint);
		}
	}
}
