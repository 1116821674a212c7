/*
 * Feeds bitmaps to the Gallery in CameraView. Each call to setImageUrlList decodes every URL
 * through Util.getImageBitmap into btmpList, or empties the list when given null or an empty list.
 * getView wraps each bitmap in an ImageView inside a LinearLayout and reuses recycled row views
 * through a tag holder. close recycles the bitmaps but leaves them in the list.
 */
package com.common.evrelin.basic.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.util.Util;

import java.util.ArrayList;

public class CameraAdapter extends BaseAdapter {
	private ArrayList<Bitmap> btmpList;
	private Context mContext;
	public CameraAdapter(Context context) {
		this.mContext = context;
	}

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		// Decodes every image on every call, eagerly and on the calling thread, replacing the
		// previous set.
		if(imageUrlList != null && imageUrlList.size() != 0){
			if(btmpList == null){
				btmpList = new ArrayList<Bitmap>();
			}else{
				btmpList.clear();
			}
			for(String url : imageUrlList){
				Bitmap btmp = Util.getImageBitmap(mContext, url);
				// Whatever Util returns is added as is, including null, so positions stay aligned
				// with the URL list.
				btmpList.add(btmp);
			}
		}else{
			if(btmpList != null){
				btmpList.clear();
			}
		}
	}

	@Override
	public int getCount() {
		// A list that has never been created counts as empty, so the gallery shows nothing before
		// the first URLs arrive.
		return btmpList != null ? btmpList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return btmpList != null ? btmpList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = new LinearLayout(mContext);
			holder.imageView = new ImageView(mContext);
			Gallery.LayoutParams llp = new Gallery.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout) convertView).addView(holder.imageView, llp);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Bitmap btmp = btmpList.get(position);
		holder.imageView.setImageBitmap(btmp);
		return convertView;
	}
	
	public void close(){
		if(btmpList != null && btmpList.size() != 0){
			for(Bitmap btmp : btmpList){
				if(btmp != null && !btmp.isRecycled()){
					try {
						btmp.recycle();
						// Requests garbage collection after each recycle; any exception goes to
						// Log.error and the loop continues.
						System.gc();
					} catch (Exception e) {
						Log.error(e);
					}
				}
			}
		}
	}
	
	/**
	 * Caches the row's ImageView so reused views avoid looking it up again.
	 */
	private class ViewHolder{
		private ImageView imageView;
	}
}
