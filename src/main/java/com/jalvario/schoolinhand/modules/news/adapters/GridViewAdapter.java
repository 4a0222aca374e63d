/*
 * Reuses NoScrollGridAdapter unchanged for album day thumbnails, so cell size, placeholder image
 * and caching all come from that class.
 */
package com.jalvario.schoolinhand.modules.news.adapters;

import android.content.Context;

import com.jalvario.schoolinhand.modules.news.photoview.tool.NoScrollGridAdapter;

import java.util.ArrayList;

/**
 * 相册一天中的缩略图格子(与新闻图片九宫格相同)
 */
public class GridViewAdapter extends NoScrollGridAdapter {

	public GridViewAdapter(Context context, ArrayList<String> urls) {
		super(context, urls);
	}
}
