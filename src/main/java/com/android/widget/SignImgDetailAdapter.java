/*
 * Shows a list of image URIs, loading each into its row through the shared Universal Image Loader
 * instance with memory and disk caching. Each loaded bitmap passes through a custom displayer that
 * copies it before putting it in the view. getView inflates a fresh sign_img_item row on every
 * call and sends a tapped row's position to the HistoryDetailInterface, which must be set first.
 */
package com.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmelix.ynhsj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

public class SignImgDetailAdapter extends BaseAdapter  {
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	private HistoryDetailInterface historyDetailInterface = null;
	
	private Context context;
	private List<String> data;
	
	public SignImgDetailAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		// Empty URIs and failed loads both show the take_photos drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.take_photos)
				.showImageOnFail(R.drawable.take_photos)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new BitmapDisplayer() {
					
					@Override
					public Bitmap display(Bitmap bm, ImageView imageView) {
						Matrix matrix = new Matrix();
						int h = bm.getHeight();
						int w = bm.getWidth();
						
						// With an identity Matrix and the full width and height, createBitmap
						// yields an unscaled, unrotated copy; the copy is set on the view here and
						// null is returned.
						Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);  
						imageView.setImageBitmap(newBm);
						return null;
					}
				})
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
		// convertView is ignored, so no row is recycled and nothing bound for one position carries
		// over to another, at the cost of inflating each time.
		HolderView holderView = new HolderView();
		View view = LayoutInflater.from(context).inflate(R.layout.sign_img_item, null);
		holderView.img_item = (ImageView) view.findViewById(R.id.img_item);
		holderView.ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete_pic);
		imageLoader.displayImage(data.get(position), holderView.img_item, options);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyDetailInterface.opreat(position);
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
		public void opreat(int position);
	}
	
}
