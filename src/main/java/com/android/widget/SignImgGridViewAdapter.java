/*
 * Fills a grid of image URIs, loading each through the shared Universal Image Loader with
 * take_photos for empty or failed images; the entry "default" stands for a placeholder cell drawn
 * with up_load instead. A cell tap and a tap on a cell's delete strip both go, with the position,
 * to the HistoryDetailInterface, which must be set first. Only non-placeholder cells get a long
 * press that reveals the delete strip.
 */
package com.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmelix.ynhsj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SignImgGridViewAdapter extends BaseAdapter  {
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	private HistoryDetailInterface historyDetailInterface = null;
	
	private Context context;
	private List<String> data;
	
	public SignImgGridViewAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.take_photos)
				.showImageOnFail(R.drawable.take_photos)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each call, so a rebuilt cell starts with the delete strip as the
		// layout defines it, whatever a long press showed before.
		HolderView holderView = new HolderView();
		View view = LayoutInflater.from(context).inflate(R.layout.sign_img_item, null);
		holderView.img_item = (ImageView) view.findViewById(R.id.img_item);
		holderView.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete_pic);
		boolean isDefaultPic = false;
		// "default" 表示添加图片的占位项
		if ("default".equals(data.get(position))) {
			holderView.img_item.setBackgroundResource(R.drawable.up_load);
			isDefaultPic = true;
		}else {
			imageLoader.displayImage(data.get(position), holderView.img_item, options);
			
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The lookup runs inside the long-pressed cell, so only that cell's strip
					// becomes visible; returning true consumes the press so the plain click
					// listener does not fire as well.
					v.findViewById(R.id.ll_delete_pic).setVisibility(View.VISIBLE);
					return true;
				}
			});

		}
		
		final boolean isDefaultPic2 = isDefaultPic;
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the item text with the placeholder flag, so a tap on the add-image cell
				// can be told from a tap on a loaded image without comparing strings again.
				historyDetailInterface.opreat(data.get(position), isDefaultPic2, position);
			};
		});
		
		holderView.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.deletePic(position);
			}
		});
		
		
		return view;
	}
	
	class HolderView{
		ImageView img_item;
		LinearLayout ll_delete;
	}
	
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	
	public interface HistoryDetailInterface{
		public void opreat(String item, boolean isDefaultPic, int position);
		public void deletePic(int position);
	}
	
}
