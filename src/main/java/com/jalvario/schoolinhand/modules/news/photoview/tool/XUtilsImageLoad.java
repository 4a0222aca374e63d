/*
 * Shows the loading view and downloads the image with xUtils HttpUtils into the app cache
 * directory. It then hides the loading view and either sets a downscaled bitmap on the PhotoView
 * or shows a toast when decoding or the network fails.
 */
package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 用xUtils下载大图并显示在PhotoView上，完成后隐藏加载中的View
 */
public class XUtilsImageLoad {

	private Context context;

	public XUtilsImageLoad(Context context) {
		this.context = context;
	}

	public void display(final PhotoView photoView, String url, final View loading) {
		loading.setVisibility(View.VISIBLE);
		// The same URL always maps to the same cache file name, which is the hex form of its
		// hashCode.
		String target = new File(context.getCacheDir(), Integer.toHexString(url.hashCode()) + ".img").getPath();
		new HttpUtils().download(url, target, true, true, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				loading.setVisibility(View.GONE);
				Bitmap bitmap = decode(responseInfo.result.getPath());
				if (bitmap == null) {
					WinToast.toast(context, "图片无法显示");
				} else {
					photoView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loading.setVisibility(View.GONE);
				WinToast.toast(context, "网络有问题，无法下载");
			}
		});
	}

	/** 按比例缩小到边长不超过2048，避免大图内存溢出 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only reads the size into outWidth and outHeight. For a 5000×3000 image,
		// inSampleSize becomes 4 (5000/2 = 2500 is still over 2048), so it decodes at about
		// 1250×750. If the file is not a decodable image the size is -1, no scaling happens and
		// the final decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
