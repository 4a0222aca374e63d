/*
 * Loads the image paths returned by a MediaStore query into imagePaths, shows them in a grid
 * through the inner adapter, and keeps the checked paths in selected. Tapping a cell toggles its
 * path and redraws the grid so the checkboxes follow. The done button appends one ImageItem per
 * selected path to the shared Bimp.tempSelectBitmap and finishes, while back finishes without
 * adding anything.
 */
package com.jalvario.schoolinhand.modules.photos;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.modules.photos.util.Bimp;
import com.jalvario.schoolinhand.modules.photos.util.ImageItem;

import java.util.ArrayList;

/**
 * 从手机相册选择图片：列出设备上的图片，勾选后点完成放入Bimp.tempSelectBitmap并关闭
 */
public class AlbumActivity extends Activity {

    /**
     * Filled once in onCreate before the adapter is set; grid positions index straight into it.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>(); // 设备上所有图片
    /**
     * Kept in tap order, which is the order in which items are appended on confirm.
     */
    private ArrayList<String> selected = new ArrayList<String>(); // 勾选的图片
    private GridView album_grid;
    private TextView album_ok;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        album_grid = (GridView) findViewById(R.id.album_grid);
        album_ok = (TextView) findViewById(R.id.album_ok);
        loadImages();
        adapter = new ImageAdapter();
        album_grid.setAdapter(adapter);
        album_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePaths.get(position);
                // remove returns true when the path was already checked, so one call both unchecks
                // it and detects that state; otherwise the path is added.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                album_ok.setText(getString(R.string.album_ok, selected.size()));
                // Refreshes the whole grid so each visible checkbox is redrawn from selected.
                adapter.notifyDataSetChanged();
            }
        });
        // Shows a count of 0 before any tap; each toggle then updates the same format string.
        album_ok.setText(getString(R.string.album_ok, 0));
        album_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String path : selected) {
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    // Entries already in the shared list are kept, and the new ones go after them.
                    Bimp.tempSelectBitmap.add(item);
                }
                finish();
            }
        });
        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 按添加时间从新到旧查询设备上的图片 */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid simply shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only projected column, which holds the image's file path.
            imagePaths.add(cursor.getString(0));
        }
        cursor.close();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.album_grid_item, parent, false);
            }
            String path = imagePaths.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.album_item_image));
            ((CheckBox) convertView.findViewById(R.id.album_item_check)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
