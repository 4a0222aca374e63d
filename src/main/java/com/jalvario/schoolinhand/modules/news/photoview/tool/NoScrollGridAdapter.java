/*
 * Shows each URL in the list as a square, center-cropped ImageView loaded through Universal Image
 * Loader. The display options are built once per adapter and reused for every cell, and views are
 * recycled through convertView.
 */
package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvario.schoolinhand.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 新闻图片九宫格：每格一张缩略图
 */
public class NoScrollGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrls;
    private DisplayImageOptions options;

    public NoScrollGridAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // The same image_bg drawable stands in while an image loads and when it fails; memory and
        // disk caching let revisited cells show without a new download.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_bg)
                .showImageOnFail(R.drawable.image_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are already ImageViews with their size and scale type set, so only new
        // ones need configuring.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.news_image_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
        return imageView;
    }
}
