package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvario.schoolinhand.R;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;

import uk.co.senab.photoview.PhotoView;

/**
 * base on viewpagerfragment to display an image.
 * 
 * 
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private PhotoView mImageView;
	private PhotoViewAttacher mAttacher;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View loadingView;
	private ProgressBar progressBar;

	/**
	 * create a new instance for ImageDetailFragment
	 * 
	 * @param imageUrl
	 * @return
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		// The URL travels in the arguments bundle rather than a field, so it is still there when
		// the framework re-creates the fragment.
		ImageDetailFragment f = new ImageDetailFragment();

		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		mImageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
		mImageUrl = mImageUrl.substring(Math.max(0, mImageUrl.lastIndexOf("http://")), mImageUrl.length());

		// Only playImage1 uses these options: a disk cache with no memory cache, EXIF rotation
		// honoured, the image stretched to the view's exact size, and RGB_565 at 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		L.i(".....:" + mImageUrl);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the pager attaches the returned view itself.
		View v = inflater.inflate(R.layout.news_image_detail_fragment,
				container, false);
		mImageView = (PhotoView) v.findViewById(R.id.img_schedule);
		progressBar = (ProgressBar) v.findViewById(R.id.news_image_loading);
		loadingView  = v.findViewById(R.id.lodingLinear);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, once onCreateView has found the views. loadingView is passed as the
		// loading indicator to hide.
		XUtilsImageLoad xuTils = new XUtilsImageLoad(getActivity());
		xuTils.display(mImageView, mImageUrl,loadingView);
	}

	public void playImage1() {
		imageLoader.displayImage(mImageUrl, mImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Each ending callback hides the loading view, and only if it is showing.
						if(loadingView.getVisibility() == View.VISIBLE){
							loadingView.setVisibility(View.GONE);
						}
						// Fail types not listed in the switch leave message null.
						String message = null;
						switch (failReason.getType()) {
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						}

						WinToast.toast(getActivity(), message);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadingView.getVisibility() == View.VISIBLE){
							loadingView.setVisibility(View.GONE);
						}
						mAttacher.update();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if(loadingView.getVisibility() == View.VISIBLE){
							loadingView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears both the memory and the disk cache of the shared ImageLoader instance, not only
		// the entries this page loaded.
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
		}
	}
}
