/*
 * Fills a grid with square cells for photo, audio and video items, each showing a per-type
 * placeholder bitmap, the file name up to its first dot, and an overlay image cleared on each
 * bind. The caller supplies the list with setItemList and the placeholders with setBitmap before
 * the grid is drawn. When built with a MediaView, getView hands it each cell's icon, and a long
 * press offers deleting the item through it. A tap opens the item, trying another app first for
 * photos and video after setUseSys(true), else the app's own screens.
 */
package com.common.evrelin.basic.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.evrelin.basic.arch.ModalDialog;
import com.common.evrelin.basic.arch.SquareLayout;
import com.common.evrelin.basic.define.MediaType;
import com.common.evrelin.basic.media.MediaView;
import com.common.evrelin.basic.media.activity.AudioActivity;
import com.common.evrelin.basic.media.activity.PhotoShowActivity;
import com.common.evrelin.basic.media.activity.VideoPlayActivity;
import com.common.evrelin.basic.media.data.ItemData;
import com.common.evrelin.basic.media.data.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class GridAdapter extends BaseAdapter
{
    /**
     * Used both to build cell views and to start viewer screens; only when it is an Activity are
     * the photo and audio screens opened for a result.
     */
    private Context mContext;
    
    /**
     * Kept as passed, so later edits to the same list show on the next getCount or getView once
     * the grid is refreshed.
     */
    private ArrayList<ItemData> mItemList;
    
    /**
     * Placeholder for photo items; null until setBitmap is called.
     */
    private Bitmap btpEmptyPhoto;
    
    private Bitmap btpVideoDefault;
    
    private Bitmap btpAudioDefault;
    
    /**
     * Null with the one-argument constructor; getView and the long-press wiring both check it
     * before use.
     */
    private MediaView mediaView;
    
    /**
     * Leaves mediaView null: cells then keep their placeholders and offer no delete.
     */
    public GridAdapter(Context context)
    {
        this.mContext = context;
    }
    
    /**
     * Supplying a MediaView turns on icon loading in getView and the long-press delete.
     */
    public GridAdapter(Context context,MediaView mediaView){
        this.mContext = context;
        this.mediaView=mediaView;
    }
    
    /**
     * Does not refresh the grid itself, so a caller swapping lists after display must call
     * notifyDataSetChanged.
     */
    public void setItemList(ArrayList<ItemData> itemList)
    {
        this.mItemList = itemList;
    }
    
    public void setBitmap(Bitmap emptyphoto, Bitmap videoDefault,
                          Bitmap audioDefault)
    {
        this.btpEmptyPhoto = emptyphoto;
        this.btpVideoDefault = videoDefault;
        this.btpAudioDefault = audioDefault;
    }
    
    /**
     * True makes photo and video taps try an ACTION_VIEW intent first; false goes straight to the
     * built-in screens.
     */
    public void setUseSys(boolean isUseSys){
        this.isUseSys=isUseSys;
    }
    
    /**
     * getCount
     * @return  
     * @see android.widget.Adapter#getCount()  
     */
    @Override
    public int getCount()
    {
        // Null and empty lists both report zero cells.
        return (mItemList != null && mItemList.size() > 0) ? mItemList.size()
            : 0;
    }
    
    /**
     * getItem
     * @param position
     * @return  
     * @see android.widget.Adapter#getItem(int)  
     */
    @Override
    public Object getItem(int position)
    {
        // Null when the list is null or empty; otherwise the position must be in range for the
        // list's get.
        return (mItemList != null && mItemList.size() > 0)
            ? mItemList.get(position) : null;
    }
    
    /**
     * getItemId
     * @param position
     * @return  
     * @see android.widget.Adapter#getItemId(int)  
     */
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }
    
    /**
     * getView
     * @param position
     * @param convertView
     * @param parent
     * @return  
     * @see android.widget.Adapter#getView(int,
     *      android.view.View, android.view.ViewGroup)  
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new cell is built in code: a SquareLayout holding the icon, the name bar and the
        // centered overlay, with the holder stored as its tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            
            convertView=new SquareLayout(mContext);
            holder.iconImgView=new ImageView(mContext);
            holder.iconImgView.setScaleType(ImageView.ScaleType.FIT_XY);
            android.widget.RelativeLayout.LayoutParams slp=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            ((SquareLayout)convertView).addView(holder.iconImgView,slp);
            
            holder.nameTxtView=new TextView(mContext);
            android.widget.RelativeLayout.LayoutParams slp1=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((SquareLayout)convertView).addView(holder.nameTxtView,slp1);
            // The rule is added after addView but still applies, because the view keeps this same
            // params object and reads it at layout time.
            slp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Long names are cut in the middle on one line so both ends stay visible.
            holder.nameTxtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.nameTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.nameTxtView.setSingleLine();
            holder.nameTxtView.setTextColor(Color.WHITE);
            // A partly transparent black strip behind the white text keeps the name readable over
            // any image.
            holder.nameTxtView.setBackgroundColor(Color.parseColor("#88000000"));
            
            holder.explainImgView=new ImageView(mContext);
            holder.explainImgView.setScaleType(ImageView.ScaleType.FIT_XY);
            android.widget.RelativeLayout.LayoutParams slp2=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((SquareLayout)convertView).addView(holder.explainImgView,slp2);
            slp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            convertView.setTag(holder);
        }
        else {
            // Recycled cells reuse their holder, so every view state set below is reset on each
            // bind.
            holder = (ViewHolder)convertView.getTag();
        }
        // No null check here: getView is only asked for positions below getCount, which is zero
        // for a null list.
        ItemData currData = mItemList.get(position);
        String name = currData.getName();
        String path = currData.getPath();
        
        // Keeps the text before the first dot: "beach.day.jpg" shows "beach", a name with no dot
        // shows whole, and ".jpg" gives an empty label.
        holder.nameTxtView.setText(name.split("\\.")[0]);
        
        // 1 = photo, 3 = audio, 2 = video
        if (MediaType.getType(name) == 1) {
            // The placeholder goes in first; a MediaView, if present, is handed this same view
            // further down.
            holder.iconImgView.setImageBitmap(btpEmptyPhoto);
        }
        else if (MediaType.getType(name) == 3) {
            holder.iconImgView.setImageBitmap(btpAudioDefault);
        }
        else if (MediaType.getType(name) == 2) {
            holder.iconImgView.setImageBitmap(btpVideoDefault);
        }
        // Both listeners are replaced on every bind so a recycled cell never acts on the item it
        // showed before; null removes the long press when there is no MediaView.
        holder.iconImgView.setOnLongClickListener(mediaView != null ? new LongClickListener(currData) : null);
        holder.iconImgView.setOnClickListener(new ClickListener(currData));
        // The path is tagged onto the icon before setImageView runs, so the view carries its
        // current path during that call.
        holder.iconImgView.setTag(path);

        String tag = currData.getTag();
        holder.explainImgView.setTag(tag);
        
        // Cleared on every bind so a recycled cell shows no overlay left from its previous item.
        holder.explainImgView.setImageResource(android.R.color.transparent);
        
        // Without a MediaView the cell keeps its placeholder.
        if (mediaView != null) {
            mediaView.setImageView(path, holder.iconImgView, MediaType.getType(name));
        }
        
        return convertView;
    }
    
    /**
     * Caches the three child views so a recycled cell needs no lookup.
     */
    private class ViewHolder
    {
        private ImageView iconImgView;
        
        private ImageView explainImgView;
        
        private TextView nameTxtView;
    }
    
    /**
     * Captures the item at bind time, so a tap opens that item even if the list changes before the
     * grid is refreshed.
     */
    private class ClickListener implements View.OnClickListener
    {
        private ItemData currData;
        
        public ClickListener( ItemData currData)
        {
            this.currData = currData;
        }
        
        @Override
        public void onClick(View view)
        {
            String name = currData.getName();
            String path = currData.getPath();
            
            if (MediaType.getType(name) == 1) {
                // Stays true only when another app's viewer started without an exception; false
                // selects the built-in screen.
                boolean isFind=true;
                
                // Try the system viewer first, fall back to the built-in one
                if(isUseSys){
                    try{
                        File file = new File(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Photos always get a file Uri built from the path, with any image type.
                        intent.setDataAndType(Uri.fromFile(file), "image/*");
                        // Any exception here, such as no app handling the intent, is caught and
                        // falls back to the built-in viewer.
                        mContext.startActivity(intent);
                    }catch(Exception e){
                        isFind=false;
                    }
                }else{
                    isFind=false;
                }
                if(!isFind){
                    Intent intent = new Intent(mContext,
                        PhotoShowActivity.class);
                    intent.putExtra("PHOTOFILEPATH", path);
                    // A result can only be requested through an Activity. Any other context just
                    // starts the screen, with the request code unused.
                    if (mContext instanceof Activity)
                    {
                        ((Activity) mContext).startActivityForResult(intent, MediaStore.REQUESTCODE);
                    }
                    else
                    {
                        mContext.startActivity(intent);
                    }
                }
                
            }
            else if (MediaType.getType(name) == 3) {
                // Audio always opens the built-in screen, with ISINSERT false; whether a result is
                // requested follows the same Activity check as photos.
                Intent intent = new Intent(mContext, AudioActivity.class);
                intent.putExtra("STRPHOTOPATH", path);
                intent.putExtra("ISINSERT",false);
                if (mContext instanceof Activity)
                {
                    ((Activity) mContext).startActivityForResult(intent, MediaStore.REQUESTCODE);
                }
                else
                {
                    mContext.startActivity(intent);
                }
                    
            }
            else if (MediaType.getType(name) == 2) {
                boolean isFind = true;
                if(isUseSys){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);  
                        // Unlike photos, the path is parsed as it stands, so a path that already
                        // carries a scheme keeps it.
                        intent.setDataAndType(Uri.parse(path), "video/*");  
                        mContext.startActivity(intent);
                    }catch(Exception e){
                        isFind=false;
                    }
                }else{
                    isFind=false;
                }
                if (!isFind)
                {
                    Intent intent = new Intent(mContext,
                        VideoPlayActivity.class);
                    intent.putExtra("VIDEOPATH", path);
                    // The built-in video screen is always started plainly, never for a result.
                    mContext.startActivity(intent);
                }
            }
        }
        
    }
    
    /**
     * Attached only when mediaView is set, so its callback calls mediaView without a null check.
     */
    private class LongClickListener implements View.OnLongClickListener
    {
        private ItemData currData;

        public LongClickListener(ItemData currData)
        {
            this.currData = currData;
        }
        
        @Override
        public boolean onLongClick(View v)
        {
            ModalDialog modalDialog=new ModalDialog(mContext);
            // The callback ignores the chosen position; the list holds one entry, so picking it
            // deletes the captured item through MediaView.
            modalDialog.setDialogAcquire(new ModalDialog.DialogViewAcquire(){
                
                @Override
                public void callback(int position)
                {
                    mediaView.deleteItemView(currData);
                }
                
            });
            modalDialog.setTitle("请选择操作");
            LinkedList<String> cntList=new LinkedList<String>();
            cntList.add("删除");
            modalDialog.reloadViewUI(cntList);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
        
    }
    
    /**
     * Defaults to false, so taps use the built-in screens until setUseSys(true).
     */
    private boolean isUseSys;
}
