/*
 * Lays out every row of a LinearLayoutBaseAdapter as a direct child view, building them all at
 * once with no recycling. setAdapter registers changedIF with the adapter and then binds the rows.
 * When the adapter calls changed(), every child is removed and rebuilt. Each row's click goes to
 * the OnItemClickListener with the row's item and position.
 */
package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayoutForListView extends LinearLayout {

    private LinearLayoutBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Given to the adapter in setAdapter. The removal must come before bindView, or the rebuilt
     * rows would be appended after the old ones.
     */
    public MNotifyDataSetChangedIF changedIF = new MNotifyDataSetChangedIF() {

        @Override
        public void changed() {
            removeAllViews();
            bindView();
        }
    };


    public MyLinearLayoutForListView(Context context) {
        super(context);
    }

    public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LinearLayoutBaseAdapter adapter) {
        this.adapter = adapter;
        adapter.setNotifyDataSetChangedIF(changedIF);
        bindView();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void bindView() {
        if (adapter == null) return;
        // The item and position are captured when the view is built, so a click reports the values
        // from that binding. The listener is read at click time, so it can be set before or after
        // setAdapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i);
            int position = i;
            final Object item = adapter.getItem(i);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(v, item, position);
                    }
                }
            });
            addView(v);
        }
    }

    public interface OnItemClickListener {
        public void onItemClicked(View view, Object item, int position);
    }

    public interface MNotifyDataSetChangedIF{
		public void changed();
	}
}
