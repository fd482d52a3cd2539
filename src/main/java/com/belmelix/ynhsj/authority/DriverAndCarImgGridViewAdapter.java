package com.belmelix.ynhsj.authority;

import android.annotation.SuppressLint;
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

public class DriverAndCarImgGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DriverAndCarImgGridViewAdapter(Context context, List<String> data) {
		super();
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		// Both an empty URI and a failed load fall back to the take_photos drawable, and loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.take_photos)
		.showImageOnFail(R.drawable.take_photos).cacheInMemory()
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()
				// 设置下载的图片是否缓存在SD卡中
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// A new view is inflated on every call and the recycled view is ignored, so each cell gets
		// its own listeners bound to its own position.
		HolderView holderView = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.driver_and_car_img_item, null);
			holderView.img_item = (ImageView) view.findViewById(R.id.img_item);
			holderView.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete_pic);

		final boolean isGetPic;
		// The "default" entry is the add-picture slot. It only gets the upload background and no
		// long-press handler, and it reports isGetPic as true.
		if ("default".equals(data.get(position))) {
			holderView.img_item.setBackgroundResource(R.drawable.up_load);
			isGetPic = true;
		} else {
			if(data.get(position).contains("http://")){
				imageLoader.displayImage(data.get(position), holderView.img_item, options);
			} else {
				imageLoader.displayImage("file://"+data.get(position), holderView.img_item, options);
			}
			isGetPic = false;
			holderView.img_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					View parent = (View)v.getParent();
					View delete = parent.findViewById(R.id.ll_delete_pic);
					delete.setVisibility(View.VISIBLE);
					return true;
				}
			});
		}
		holderView.img_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = (View)v.getParent();
				View delete = parent.findViewById(R.id.ll_delete_pic);
				// If this cell's delete overlay is showing, a tap only hides it. Otherwise the
				// entry, its isGetPic flag and its position are passed to opreat.
				if(delete!=null&&delete.getVisibility()==View.VISIBLE){
					delete.setVisibility(View.GONE);
				} else {
					historyDetailInterface.opreat(data.get(position),isGetPic,position);
				}
			}
		});
		holderView.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.deletePic(position);
			}
		});
		
		return view;
	}

	class HolderView {
		ImageView img_item;
		LinearLayout ll_delete;
	}
	private  HistoryDetailInterface historyDetailInterface = null;
	public void setHistoryDetailInterface(HistoryDetailInterface historyDetailInterface) {
		this.historyDetailInterface = historyDetailInterface;
	}
	public interface HistoryDetailInterface {
		void opreat(String value,boolean isFromAlbum,int position);
		void deletePic(int position);
	}
}
