/*
 * Turns a list of albums into list rows, each showing an update time and a grid of thumbnails. For
 * each row, getView splits the album's delimited path, time, content, stamp and uuid strings into
 * parallel lists and drops the entries whose image path is blank. It then binds the thumbnails to
 * the row's grid. Tapping a thumbnail passes the full-size URLs and the aligned lists to
 * imageBrower, which opens ImagePagerActivity at that index.
 */
package com.jalvario.schoolinhand.modules.news.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.Album;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;
import com.jalvario.schoolinhand.modules.news.widget.AlbumGridView;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private List<Album> mList;
	private Context mContext; // 上下文对象

	/**
	 * Only swaps the backing list; the list view shows the new albums after notifyDataSetChanged
	 * is called.
	 */
	public void setmList(List<Album> mList) {
		this.mList = mList;
	}

	public ListViewAdapter(Context context, List<Album> list) {
		this.mList = list;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter given a null list shows nothing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final ArrayList<String> urls_;
		// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
		// no view is handed in, and later calls reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_lauout_list_item, null, false);
			holder.gridView = (AlbumGridView) convertView.findViewById(R.id.albumGridView);
			holder.albumTime = (TextView) convertView.findViewById(R.id.albumTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Album album = mList.get(position);
		holder.albumTime.setText(album.getUpdateTime());
		if (album.getImagePath() != null) {
			// String.split drops trailing empty strings, so "a;b;" gives two paths, while a blank
			// slot in the middle, as in "a;;b", stays and is filtered below.
			String[] images = album.getImagePath().split(";");
			String[] insertTimes = album.getInsertTime().split(";");
			String[] contexts = album.getContext().split("_"); // 内容拆分
			urls_ = new ArrayList<String>(); // 原图url集合
			ArrayList<String> urls_thumbnail = new ArrayList<String>(); // 缩略图集合
			ArrayList<String> times = new ArrayList<String>(); // 时间集合
			ArrayList<String> context = new ArrayList<String>();
			ArrayList<String> stamp = new ArrayList<String>(); // 贴花集合
			ArrayList<String> uuIdList = new ArrayList<String>(); // UUid集合

			// 如果贴图不为空，则把贴图添加到贴图集合
			if (album.getStamp() != null) {
				String[] stampList = album.getStamp().split("_");
				for (String n : stampList) {
					stamp.add(n);
				}
			}

			// 如果UUid不为空，则把uuid添加到集合
			if (album.getUuid() != null) {
				String[] uuID = album.getUuid().split(";");
				for (String uuid : uuID) {
					uuIdList.add(uuid);
				}

			}

			// 跳过空路径，分别存储缩略图（带尺寸参数）和原图的url
			for (String image : images) {
				// Only urls_ and urls_thumbnail are filtered here; the same entries leave times,
				// context, stamp and uuIdList after the loops below.
				if (image == null || image.equals("") || image.equals("(null)"))
					continue;
				// Both URLs come from the same raw path, so urls_thumbnail and urls_ keep the same
				// length and order, and a grid position indexes both.
				urls_thumbnail.add(UrlBuilder.thumbnailImageUrl(image) + "?imageView2/1/w/200/h/150/q/75");// 缩略图
				urls_.add(UrlBuilder.buildImageUrl(image));// 原图
			}

			// 时间
			for (String time : insertTimes) {
				times.add(time);
			}
			for (String string : contexts) {
				context.add(string);
			}
			// 跳过的空路径也从时间、内容、贴花和UUid集合中去掉，各集合同一位置仍是同一张图片
			for (int i = images.length - 1; i >= 0; i--) {
				if (images[i] == null || images[i].equals("") || images[i].equals("(null)")) {
					for (ArrayList<String> list : Arrays.asList(times, context, stamp, uuIdList)) {
						// A list shorter than images, such as an empty stamp or uuid list, is
						// skipped at indexes it doesn't reach.
						if (i < list.size())
							list.remove(i);
					}
				}
			}
			final GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext, urls_thumbnail);
			holder.gridView.setAdapter(gridViewAdapter);

			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid position maps straight into urls_ and, after the removal above,
					// into the other lists.
					imageBrower(position, urls_, times, context, stamp, uuIdList);
				}
			});
		} else {
			// A recycled row may still hold the previous album's grid adapter and click listener,
			// so both are cleared when this album has no image path.
			holder.gridView.setAdapter(null);
			holder.gridView.setOnItemClickListener(null);
		}
		return convertView;
	}

	private class ViewHolder {
		AlbumGridView gridView;
		TextView albumTime;
	}

	/**
	 * 查看相册图片
	 *
	 * @param position
	 * @param Urls
	 * @param times
	 *            时间
	 * @param contens
	 *            内容
	 * @param stamp
	 *            贴花
	 * @param uuIdList
	 *            UUid集合
	 */
	protected void imageBrower(int position, ArrayList<String> Urls, ArrayList<String> times, ArrayList<String> contens,
			ArrayList<String> stamp, ArrayList<String> uuIdList) {

		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// image Info
		intent.putExtra("image_urls", Urls);
		intent.putExtra("image_index", position);
		intent.putExtra("imageDesc", contens); // 把内容传入到查看大图界面

		intent.putExtra("type", "ablum");
		intent.putExtra("time", times); // 时间

		intent.putExtra("topicid", "");
		intent.putExtra("stamp", stamp);
		intent.putExtra("uuid", uuIdList);
		mContext.startActivity(intent);
	}

}
