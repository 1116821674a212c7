/*
 * Shows the entries of one directory as a grid and fills visible cells with thumbnails decoded off
 * the UI thread. Construction loads placeholder bitmaps from assets, attaches the adapter and
 * scans mediaPath into itemList through configItemData. It also picks an LruCache or a
 * soft-reference map according to SDK level. The scroll listener tracks the visible range, and
 * when scrolling stops, loadBitmaps starts a BitmapWorkerTask for each uncached item; each task
 * caches its bitmap and pushes it into the cell found by tag. Single and bulk deletion both end
 * with a rescan, so the adapter shows what is really on disk.
 */
package com.common.evrelin.basic.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.evrelin.basic.define.MediaType;
import com.common.evrelin.basic.media.adapter.GridAdapter;
import com.common.evrelin.basic.media.data.ItemData;
import com.common.evrelin.basic.util.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MediaView extends GridView {
	/**
	 * Each current/old pair starts equal, and isDefault compares them; only a difference makes the
	 * constructor recompute the column width.
	 */
	private int intShow = 4;
	private int oldShow = 4;
	private int intOccupy = 160;
	private int oldOccupy = 160;
	private String mediaPath = Util.getSdCardDir() + "DCIM";
	private boolean isUseSys = true;
	private Bitmap btpEmptyPhoto;
	private Bitmap btpMediaPlay;
	private Bitmap btpVideoDefault;
	private Bitmap btpAudioDefault;
	/**
	 * Cleared after the first onScroll that reports visible items, so the initial load happens
	 * once without waiting for an idle scroll state.
	 */
	private boolean isFirstEnter = true;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private Context mContext;
	private GridAdapter gridAdapter;
	private ArrayList<ItemData> itemList;
	private int sdkVersion;
	/**
	 * Exactly one of the two caches is created, chosen by sdkVersion; every cache access branches
	 * on the same test.
	 */
	private LruCache<String, Bitmap> lcMemoryCache;
	private HashMap<String, SoftReference<Bitmap>> srMemoryCache;
	/**
	 * Holds in-flight thumbnail tasks so that scrolling can cancel them; each task removes itself
	 * in onPostExecute.
	 */
	private Set<BitmapWorkerTask> taskCollection;

	private MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, String mediaPath) {
		super(context);
		// mContext must be set before initBitmap, which reads assets through it.
		this.mContext = context;
		this.mediaPath = mediaPath;
		initBitmap();
		setColumnWidth(120);
		setGravity(Gravity.CENTER);
		setHorizontalSpacing(5);
		setNumColumns(GridView.AUTO_FIT);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setVerticalSpacing(5);
		gridAdapter = new GridAdapter(context, this);
		gridAdapter.setUseSys(isUseSys);
		gridAdapter.setBitmap(btpEmptyPhoto, btpVideoDefault, btpAudioDefault);
		setAdapter(gridAdapter);
		if (!isDefault()) {
			getOccupyWidth();
			setColumnWidth(intOccupy);
		}
		// Runs before the caches exist, which is harmless: mVisibleItemCount is still zero, so the
		// loadBitmaps call inside configItemData iterates nothing.
		configItemData();
		sdkVersion = Util.getAndroidSDKVersion();
		taskCollection = new HashSet<BitmapWorkerTask>();
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// LruCache is measured in bytes through sizeOf, so a heap limit of 256 MB gives a 64
			// MB thumbnail cache.
			int cacheSize = maxMemory / 4;
			lcMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		} else {
			srMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		setOnScrollListener(scrollListener);
	}

	/**
	 * Each asset is decoded in its own try block, so a missing file leaves just that bitmap null
	 * and the others still load.
	 */
	private void initBitmap() {
		AssetManager assetManager = mContext.getAssets();
		try {
			btpEmptyPhoto = BitmapFactory.decodeStream(assetManager
					.open("media/empty_photo.png"));
		} catch (Exception e) {
		}
		try {
			btpMediaPlay = BitmapFactory.decodeStream(assetManager
					.open("media/ic_media_play.png"));
		} catch (Exception e) {
		}
		try {
			btpVideoDefault = BitmapFactory.decodeStream(assetManager
					.open("media/video_default.png"));
		} catch (Exception e) {
		}
		try {
			btpAudioDefault = BitmapFactory.decodeStream(assetManager
					.open("media/audio_default.png"));
		} catch (Exception e) {
		}
	}

	private boolean isDefault() {
		return intShow == oldShow && intOccupy == oldOccupy;
	}

	/**
	 * Requires mContext to be an Activity. A changed column count wins: with a 1080 px screen and
	 * intShow 5, the width is 1080/6 = 180. Otherwise a changed width is widened to divide the
	 * screen evenly: 200 gives 1080/5 = 216.
	 */
	private void getOccupyWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		boolean isFind = false;
		if (intShow != oldShow) {
			int subwidth = screenWidth / (intShow + 1);
			intOccupy = subwidth;
			isFind = true;
		}
		if (!isFind && intOccupy != oldOccupy) {
			int count = screenWidth % intOccupy;
			if (count != 0) {
				int intsize = screenWidth / intOccupy;
				intOccupy = screenWidth / intsize;
			}
		}
	}

	private void configItemData() {
		// Loads thumbnails for the visible range of the list as it stood before this rescan.
		loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		// If the directory is missing, the current list is kept; a path that lists nothing (a
		// file or an unreadable directory) empties it. Every entry, including subdirectories,
		// becomes an item.
		File file = new File(mediaPath);
		if (file.exists()) {
			if (itemList == null) {
				itemList = new ArrayList<ItemData>();
			} else {
				itemList.clear();
			}
			File[] photoFiles = file.listFiles();
			for (File mediaFile : photoFiles != null ? photoFiles : new File[0]) {
				String strPath = mediaFile.getPath();
				String strName = mediaFile.getName();
				ItemData itemData = new ItemData();
				itemData.setName(strName);
				itemData.setPath(strPath);
				// Second tag, used to find the overlay view drawn on top of the item's thumbnail.
				itemData.setTag(strPath + "_explain");
				itemList.add(itemData);
			}
			gridAdapter.setItemList(itemList);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rescans the directory on disk rather than only refreshing the adapter.
	 */
	public void notifyDataSetChanged() {
		configItemData();
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding only starts once scrolling stops; any scroll movement cancels the pending
			// tasks.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			} else {
				cancelAllTasks();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			if (isFirstEnter && visibleItemCount > 0) {
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
			}
		}
	};

	/**
	 * Covers twice the visible count ahead of the first item: first 10 with 6 visible gives
	 * indices 10 to 21. An index past the list's end throws, and the catch ends the loop there.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount * 2; i++) {
				if (itemList != null && itemList.size() != 0) {
					// A cached bitmap is applied right away; otherwise a background task decodes
					// it.
					ItemData currData = itemList.get(i);
					Bitmap bitmap = getBitmapFromMemoryCache(currData.getPath());
					if (bitmap == null) {
						BitmapWorkerTask task = new BitmapWorkerTask();
						taskCollection.add(task);
						task.execute(currData);
					} else
						reloadBitmapForImgView(currData, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				// cancel(false) does not interrupt a running doInBackground, and a cancelled task
				// skips onPostExecute.
				task.cancel(false);
			}
		}
	}

	/**
	 * Uses a cached thumbnail when there is one, otherwise the placeholder for media_type 1, 2 or
	 * 3. Any other type leaves the view as it was.
	 */
	public void setImageView(String imageUrl, ImageView imageView,
			int media_type) {
		Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (media_type == 1) {
				imageView.setImageBitmap(btpEmptyPhoto);
			} else if (media_type == 3) {
				imageView.setImageBitmap(btpAudioDefault);
			} else if (media_type == 2) {
				imageView.setImageBitmap(btpVideoDefault);
			}
		}
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept; later ones are ignored.
		if (getBitmapFromMemoryCache(key) == null) {
			if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				lcMemoryCache.put(key, bitmap);
			} else {
				SoftReference<Bitmap> srBtmp = new SoftReference<Bitmap>(bitmap);
				srMemoryCache.put(key, srBtmp);
			}
		}
	}

	private Bitmap getBitmapFromMemoryCache(String key) {
		Bitmap btmp = null;
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			btmp = lcMemoryCache.get(key);
		} else {
			SoftReference<Bitmap> srBtmp = srMemoryCache.get(key);
			if (srBtmp != null) {
				// Returns null when the collector has cleared the reference, so the item is simply
				// decoded again.
				btmp = srBtmp.get();
			}
		}
		return btmp;
	}

	/**
	 * Decodes one item's thumbnail at the current column width. Only types 1 and 2 are decoded;
	 * any other type yields null.
	 */
	private class BitmapWorkerTask extends AsyncTask<ItemData, Void, Bitmap> {
		private ItemData currData;

		@Override
		protected Bitmap doInBackground(ItemData... params) {
			// Stored so that onPostExecute, which gets only the bitmap, knows which cell to
			// update.
			currData = params[0];
			String name = currData.getName();
			Bitmap bitmap = null;
			if (MediaType.getType(name) == 1) {
				bitmap = Util.getThumbnail(currData.getPath(), intOccupy);
			} else if (MediaType.getType(name) == 2) {
				bitmap = Util.getVideoThumbnail(currData.getPath(), intOccupy);
			}
			if (bitmap != null) {
				addBitmapToMemoryCache(currData.getPath(), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Also runs when bitmap is null, so the overlay for the item type is still set.
			reloadBitmapForImgView(currData, bitmap);
			taskCollection.remove(this);
		}
	}

	/**
	 * Does nothing when no child view carries the item's path as its tag, for example when that
	 * cell has scrolled away. Type 1 clears the overlay, type 2 shows the play icon over the
	 * thumbnail, and type 3 always shows the audio placeholder.
	 */
	private void reloadBitmapForImgView(ItemData currData, Bitmap bitmap) {
		ImageView imageView = (ImageView) findViewWithTag(currData.getPath());
		if (imageView != null) {
			String name = currData.getName();
			if (MediaType.getType(name) == 1) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				ImageView explainImgView = (ImageView) findViewWithTag(currData
						.getTag());
				explainImgView.setImageBitmap(null);
			} else if (MediaType.getType(name) == 2) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				ImageView explainImgView = (ImageView) findViewWithTag(currData
						.getTag());
				if (explainImgView != null) {
					explainImgView.setImageBitmap(btpMediaPlay);
				}
			} else if (MediaType.getType(name) == 3) {
				imageView.setImageBitmap(btpAudioDefault);
			}
		}
	}

	public void deleteItemView(ItemData currData) {
		String path = currData.getPath();
		// A blank path is ignored. Whether delete succeeds is not checked; the rescan shows what
		// remains on disk.
		if (path != null && path.trim().length() > 0) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			configItemData();
		}
	}

	public void deleteAll() {
		// Runs on a background task behind a progress dialog and rescans when it finishes.
		new DeleteAllFileTask().execute();
	}

	public void setUseSys(boolean isUseSys) {
		this.isUseSys = isUseSys;
		// Forwarded so the adapter, which builds the cells, uses the same setting.
		gridAdapter.setUseSys(isUseSys);
	}

	public void setMediaPath(String mediaPath) {
		// Only the path is changed; the grid keeps its items until the next configItemData, for
		// example through notifyDataSetChanged.
		this.mediaPath = mediaPath;
	}

	/**
	 * Recycles the placeholder bitmaps; once recycled they can no longer be drawn.
	 */
	public void close() {
		try {
			if (btpEmptyPhoto != null && !btpEmptyPhoto.isRecycled()) {
				btpEmptyPhoto.recycle();
				System.gc();
			}
			if (btpAudioDefault != null && !btpAudioDefault.isRecycled()) {
				btpAudioDefault.recycle();
				System.gc();
			}
			if (btpMediaPlay != null && !btpMediaPlay.isRecycled()) {
				btpMediaPlay.recycle();
				System.gc();
			}
			if (btpVideoDefault != null && !btpVideoDefault.isRecycled()) {
				btpVideoDefault.recycle();
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	private class DeleteAllFileTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;
		/**
		 * totalCount stays 0 when the list is empty; index counts only successful deletions.
		 */
		private int totalCount;
		private int index;

		@Override
		protected void onPreExecute() {
			if (itemList != null && itemList.size() != 0) {
				totalCount = itemList.size();
			}
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
			}
			// Touches outside the dialog do not close it, so only an explicit dismissal stops the
			// loop in doInBackground.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("请稍后,正在删除...\n 已删除:0/" + totalCount);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (itemList == null || itemList.size() == 0) {
				return null;
			}
			// The grid reads itemList on the UI thread, so this thread works on a copy; the list
			// is refreshed by the rescan in onPostExecute.
			Iterator<ItemData> it = new ArrayList<ItemData>(itemList).iterator();
			while (it.hasNext()) {
				ItemData currData = it.next();
				String path = currData.getPath();
				if (path != null && path.trim().length() > 0) {
					// Stop deleting once the progress dialog has been dismissed
					if (mDialog.isShowing()) {
						File file = new File(path);
						boolean isSuccess = false;
						if (file.exists()) {
							isSuccess = file.delete();
						}
						// Only files that were really deleted are counted. Failed ones stay listed
						// after the rescan.
						if (isSuccess) {
							index++;
							// Removes the entry from the copy only.
							it.remove();
							publishProgress();
						}
					} else {
						return null;
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... value) {
			// Runs on the UI thread after each successful deletion and shows the running count out
			// of totalCount.
			mDialog.setMessage("请稍后,正在删除用户数据...\n 已删除:" + index + "/" + totalCount);
		}

		@Override
		protected void onPostExecute(Void result) {
			// The completion toast is shown only if the dialog was not dismissed early; the rescan
			// runs in both cases.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				Toast.makeText(mContext, "清空完成!", Toast.LENGTH_SHORT).show();
			}
			configItemData();
		}
	}
}
