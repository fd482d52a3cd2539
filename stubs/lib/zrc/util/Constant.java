/*
 * Holds styleable attribute arrays for list views, plus index constants giving each attribute's
 * position in its array; for example, ListView_android_divider is 1.
 */
package zrc.util;

/**
 * 常量记录
 */
public class Constant {

	public final static class styleable {
	
		public final static int[] ListView = new int[] {
			android.R.attr.entries, android.R.attr.divider, android.R.attr.dividerHeight,
			android.R.attr.headerDividersEnabled, android.R.attr.footerDividersEnabled,
			android.R.attr.overScrollHeader, android.R.attr.overScrollFooter
		};
		
		public final static int ListView_android_divider = 1;
		public final static int ListView_android_dividerHeight = 2;
		public final static int ListView_android_entries = 0;
		public final static int ListView_android_footerDividersEnabled = 4;
		public final static int ListView_android_headerDividersEnabled = 3;
		public final static int ListView_android_overScrollFooter = 6;
		public final static int ListView_android_overScrollHeader = 5;
		
		public final static int[] ZrcAbsListView = new int[] {
			android.R.attr.listSelector, android.R.attr.drawSelectorOnTop, android.R.attr.stackFromBottom,
			android.R.attr.scrollingCache, android.R.attr.transcriptMode, android.R.attr.cacheColorHint,
			android.R.attr.choiceMode, android.R.attr.smoothScrollbar
		};
		public static final int ZrcAbsListView_android_cacheColorHint = 5;
		public static final int ZrcAbsListView_android_choiceMode = 6;
		public static final int ZrcAbsListView_android_drawSelectorOnTop = 1;
		public static final int ZrcAbsListView_android_listSelector = 0;
		public static final int ZrcAbsListView_android_scrollingCache = 3;
		public static final int ZrcAbsListView_android_smoothScrollbar = 7;
		public static final int ZrcAbsListView_android_stackFromBottom = 2;
		public static final int ZrcAbsListView_android_transcriptMode = 4;
	}

}
