/*
 * Pages full screen through a list of image URLs from the intent and offers share, favourite,
 * delete and save-to-storage actions for the image on screen. ImagePagerAdapter turns each URL
 * into an ImageDetailFragment, and the position field tracks the page shown, which every action
 * reads. In album mode the lists times, contents, stamp and uuIdList run parallel to urls, and
 * stamp decides whether the delete or the favourite button shows. Server calls go through one
 * Volley queue. Favourite replies update collectionStatus and the icon, while a successful delete
 * goes through handler, which trims the lists and rebuilds the pager.
 */
package com.jalvario.schoolinhand.modules.news.photoview.tool;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImagePagerActivity extends FragmentActivity  implements View.OnClickListener{

    /**
     * Bundle key under which onSaveInstanceState stores the current page, so onCreate can restore
     * it after re-creation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_STAMP = "stamp";
    /**
     * Also the type value that switches the screen into album mode.
     */
    public static final String EXTRA_ABLUM = "ablum";
    public static final String EXTRA_IMAGE_TIMES = "time";
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_IMAGE_TOPID = "topicid";
    public static final String EXTRA_IMAGE_IMAGEDESC = "imageDesc";
    /**
     * Its value selects the mode: "ablum" for album, "attendance" for photos whose URLs are used
     * untrimmed, and anything else for one shared time and description.
     */
    public static final String EXTRA_TYPE = "type";

    private HackyViewPager mPager;
    /**
     * Starting page, taken from the intent and replaced by the saved page when state is restored.
     */
    private int pagerPosition;
    private ArrayList<String> urls;
    private TextView indicator;

    private ImageView share_IV;
    private ImageView collection;
    private TextView as_back;
    private ImagePagerAdapter mAdapter;
    private ImageView delete;
    private ImageView saveSDCard;
    private String topicid;
    private TextView news_image_desc;
    public RequestQueue requestQueue;
    private  String type;
    /**
     * times, contents, stamp and uuIdList are read only in album mode and stay null otherwise.
     */
    private ArrayList<String> times;
    private String time;
    private ArrayList<String> contents;
    private ArrayList<String> uuIdList;
    private ArrayList<String> stamp;
    /**
     * Index of the image on screen; share, save, favourite and delete all read it.
     */
    private int position;
    private final int DELETE_SUCCESS = 1;
    private String contentAndTitle;
    /**
     * Whether the shown image is a favourite, as last reported by checkFavorites or by the toggle.
     * It picks the isFavorite value sent next.
     */
    private boolean collectionStatus = false;
    /**
     * Kept so the delete handler can call onPageSelected directly when the pager raises no event.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_image_detail_pager);
        
        // One queue carries all of this screen's requests; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        news_image_desc = (TextView) findViewById(R.id.news_image_desc);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        // The type extra must be present, since it is dereferenced here and in the click handlers.
        if(type.equals(EXTRA_ABLUM)){
            //相册
            times = getIntent().getStringArrayListExtra(EXTRA_IMAGE_TIMES);
            contents = getIntent().getStringArrayListExtra(EXTRA_IMAGE_IMAGEDESC);
            stamp = getIntent().getStringArrayListExtra(EXTRA_STAMP);
            uuIdList = getIntent().getStringArrayListExtra(EXTRA_UUID);
        }else{
            // Outside album mode, one time and one description serve every page, so the
            // description is set only once.
            time = getIntent().getStringExtra(EXTRA_IMAGE_TIMES);
            // 二三级标题
            contentAndTitle = getIntent().getStringExtra(EXTRA_IMAGE_IMAGEDESC);
            news_image_desc.setText(contentAndTitle);
        }
        //来自哪儿
        topicid = getIntent().getStringExtra(EXTRA_IMAGE_TOPID);
        mPager = (HackyViewPager) findViewById(R.id.news_image_pager);
        saveSDCard = (ImageView) findViewById(R.id.saveSDCard);
        delete = (ImageView) findViewById(R.id.delete);
        share_IV = (ImageView) findViewById(R.id.share_IV);
        share_IV.setOnClickListener(this);
        saveSDCard.setOnClickListener(this);
        delete.setOnClickListener(this);
        collection = (ImageView) findViewById(R.id.collection);
        collection.setOnClickListener(this);
        as_back = (TextView) findViewById(R.id.as_back);
        as_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter holds the same urls list, so removals in the handler also change what it
        // pages over.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.news_image_indicator);

        // The text assumes page 1; a later page selection rewrites it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        
        mPager.setOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the left page of a drag, so the buttons switch while swiping, before a
                // page is selected.
                ImagePagerActivity.this.position = position;
                // A stamp value of 2 shows delete and hides favourite; any other number does the
                // opposite. A non-numeric entry makes parseInt throw.
                if(stamp!=null && stamp.size()>0){
                    if(Integer.parseInt(stamp.get(ImagePagerActivity.this.position)) == 2){
                        delete.setVisibility(View.VISIBLE);
                        collection.setVisibility(View.GONE);
                    }else{
                        delete.setVisibility(View.GONE);
                        collection.setVisibility(View.VISIBLE);
                    }                
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is 1-based: index 2 of 6 pages reads as page 3 of 6.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                ImagePagerActivity.this.position = position;
                indicator.setText(text);
                // Runs after position is updated, since checkFavorites reads the URL at position.
                checkFavorites();
                if(contents!=null){
                    news_image_desc.setText(contents.get(ImagePagerActivity.this.position));
                }
                if(type.equals(EXTRA_ABLUM)){
                    if(stamp!=null && stamp.size()>0){
                        if(Integer.parseInt(stamp.get(ImagePagerActivity.this.position)) == 2){
                            delete.setVisibility(View.VISIBLE);
                            collection.setVisibility(View.GONE);
                        }else{
                            delete.setVisibility(View.GONE);
                            collection.setVisibility(View.VISIBLE);
                        }                
                    }
                }
                
            }
        });
        
        // A restored page takes precedence over the intent's index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
        position = pagerPosition;
        // setCurrentItem reports no selection when the page does not change, and a fresh pager
        // already stands on 0, so the favourite check for page 0 is made here.
        if(position == 0){
            checkFavorites();
        }
        if(type.equals(EXTRA_ABLUM)){
            // Album mode needs contents to have an entry at the start index.
            news_image_desc.setText(contents.get(position));
            //1说明是公共照片，2说明是私有照片
            if(stamp!=null && stamp.size()>0){
                if(Integer.parseInt(stamp.get(position)) == 2){
                    delete.setVisibility(View.VISIBLE);
                    collection.setVisibility(View.GONE);
                }else{
                    delete.setVisibility(View.GONE);
                    collection.setVisibility(View.VISIBLE);
                }                
            }            
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_IV:
			showShare();
			break;
		case R.id.collection:
			saveOrCancelFavorites();
			break;
		case R.id.delete:
			// A delete is sent only when there are server ids; the button itself shows only for
			// images with stamp 2.
			if(uuIdList.size()>0){
				deleteUploadPhoto();
			}
			break;
		case R.id.saveSDCard:
			if(type.equals("attendance")){
				//考勤照片特殊处理，考勤照片只有一个路径
				String path = urls.get(position);
				downLoadImage(path);
			}else{
				String path = urls.get(position);
				downLoadImage(path.substring(Math.max(0, path.lastIndexOf("http://")), path.length()));
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Asks the server to delete the shown album photo by its id. Only a reply with code 200
	 * triggers the local removal; any other code is ignored with no message.
	 */
	private void deleteUploadPhoto() {
		Map<String, String> params = new HashMap<String, String>();
		// The server id is taken from uuIdList at the same index as the URL shown. The index goes
		// with the answer, since the user may swipe to another page before it arrives.
		final int index = position;
		params.put("id", uuIdList.get(index));
		String url = UrlBuilder.build("/api/deleteUserPicture", params);
		L.i("删除图片:" + url);
		FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(
				url, SdkHttpResult.class,
				new Response.Listener<SdkHttpResult>() {

					@Override
					public void onResponse(SdkHttpResult sdkHttpResult) {
						if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
							handler.sendMessage(handler.obtainMessage(DELETE_SUCCESS, index, 0));
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError ve) {
						// A failed request only shows a network hint; the lists stay unchanged.
						if (ve != null) {
							WinToast.toast(ImagePagerActivity.this,
									R.string.checkNetwork);
						}
					}

				});

		requestQueue.add(fastJson);
	}

	/**
	 * Downloads the image to a new file in a folder under external storage, has the media scanner
	 * index it, and toasts either the saved path or a failure.
	 */
	public void downLoadImage(String url) {
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/uutongImage/";
		File file = new File(rootPath);
		if (!file.exists()) {
			// Creates the folder and any missing parents on first use.
			file.mkdirs();
		}
		// Names built from a millisecond timestamp keep repeated saves from overwriting each
		// other.
		String imageName = System.currentTimeMillis() + ".jpg";
		/** 保存图片的全路径 */
		final String saveImagePath = rootPath + imageName;
		HttpUtils http = new HttpUtils();
		/**
		 * download(String url, String target, boolean autoResume, boolean
		 * autoRename, RequestCallBack<File> callback) url 资源的路径
		 * target下载文件的路径 autoResume 是否开启断点续传下载 autoRename 自动
		 */
		http.download(url, saveImagePath, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Registering the file with the media scanner lets gallery apps list it without a
				// rescan of the whole storage.
				MediaScannerConnection.scanFile(ImagePagerActivity.this,
						new String[] { responseInfo.result.getPath() }, null,
						null);
				WinToast.toast(ImagePagerActivity.this, "已保存至:"
						+ responseInfo.result.getPath());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				WinToast.toast(ImagePagerActivity.this, "下载失败");
			}

		});
	}
    
    /**
     * 收藏
     */
    private final String BABY_PHTOTO_TYPE = "0";
    /**
     * Toggles the favourite state of the shown image on the server; the URL and description
     * parameters depend on type.
     */
    private void saveOrCancelFavorites() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getAppUser().getUuid());
        // final so the response callback can remove the same URL from the local table.
        final String finalPath;
        // Attendance sends the raw URL and a content text built from the single time. Album sends
        // the trimmed URL and the page's own time. Any other type sends the trimmed URL, the
        // single time and contentAndTitle.
        if(type.equals("attendance")){
            //考勤照片特殊处理，考勤照片只有一个路径
            finalPath = urls.get(position);
            params.put("shootingTime", time);
            params.put("content", "来自" + time + "考勤的照片");
        }else{
            String path = urls.get(position);
            finalPath = path.substring(Math.max(0, path.lastIndexOf("http://")), path.length());
            if(type.equals(EXTRA_ABLUM)){
                params.put("shootingTime", times.get(position));
                params.put("content", "来自" + times.get(position) + "相册的照片");
            }else{
                params.put("shootingTime", time);
                params.put("content",contentAndTitle);
            }
        }
        
        params.put("url", finalPath);
        params.put("type", BABY_PHTOTO_TYPE);
        params.put("topicId", topicid);
        // Sends the opposite of the current state: a favourite image sends "false" to cancel, and
        // any other sends "true".
        if(collectionStatus){
            params.put("isFavorite", "false");
        }else{
            params.put("isFavorite", "true");
        }
        String url = UrlBuilder.build("/api/userFavorites", params);
        L.i("添加收藏:" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url,
                SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        if (sdkHttpResult != null && sdkHttpResult.getCode()==200) {
                            // The icon and collectionStatus flip only after a 200 reply. On
                            // cancel, the local SQLite favourite for this user and URL is removed
                            // too.
                            if(!collectionStatus){
                                WinToast.toast(ImagePagerActivity.this,R.string.addBabySuccess);
                                collection.setImageResource(R.drawable.new_love_tabbar_selected);
                                collectionStatus = true;
                            }else{
                                SQLiteUtils.deleteAppUserfavoritesBuurl(AppContext.getAppUser().getUuid(),finalPath);
                                WinToast.toast(ImagePagerActivity.this,R.string.cancelBabySuccess);
                                collection.setImageResource(R.drawable.new_love_tabbar_write);
                                collectionStatus = false;
                            }
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError ve) {
                        if (ve != null) {
                            WinToast.toast(ImagePagerActivity.this, R.string.checkNetwork);
                        }
                    }

                }
                );
        
        requestQueue.add(fastJson);
    }

    /**
     * 检测是否收藏过
     */
    private void checkFavorites() {
        // Asks the server whether the shown URL is a favourite of the current user, trimming the
        // URL by the same rule as the other actions.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getAppUser().getUuid());
        if(type.equals("attendance")){
        	//考勤照片特殊处理，考勤照片只有一个路径
        	 String path = urls.get(position);
             params.put("url", path);
        }else{
        	String path = urls.get(position);
            params.put("url", path.substring(Math.max(0, path.lastIndexOf("http://")), path.length()));
        }
        
        String url = UrlBuilder.build("/api/checkFavorites", params);
        L.i("查看是否被收藏:" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url,
                SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        if (sdkHttpResult != null && sdkHttpResult.getCode()==200) {
                            String result = sdkHttpResult.getResult();
                            // Code 200 with result "0" means favourite, and code 400 means not. A
                            // 200 with another result, or any other code, leaves collectionStatus
                            // and the icon as they were.
                            if(result.equals("0")){
                                collectionStatus = true;
                                collection.setImageResource(R.drawable.new_love_tabbar_selected);
                            }
                        }else if(sdkHttpResult != null && sdkHttpResult.getCode()==400){
                            collectionStatus = false;
                            collection.setImageResource(R.drawable.new_love_tabbar_write);
                        }
                    }
                    
                },
                new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError ve) {
                        if (ve != null) {
                            WinToast.toast(ImagePagerActivity.this, R.string.checkNetwork);
                        }
                    }
                    
                }
                );
        
        requestQueue.add(fastJson);
    }
    
    /**
     * Opens the share panel with the shown image's URL, trimmed by the same rule, and the app name
     * as the site.
     */
    private void showShare(){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize(); 
        if(type.equals("attendance")){
        	//考勤照片特殊处理，考勤照片只有一个路径
        	 String path = urls.get(position);
        	 oks.setImageUrl(path);
        }else{
        	String path = urls.get(position);
            oks.setImageUrl(path.substring(Math.max(0, path.lastIndexOf("http://")), path.length()));
        }
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://schoolapp.example");
        oks.show(this);
    }
    
    /**
     * 删除图片的时候删除图片需要刷新图片
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, where the handler was created, so it may touch views and
            // the lists the pager uses.
            switch (msg.what) {
            case DELETE_SUCCESS:
                // Uses the index captured when the delete was sent, not the page shown now.
                position = msg.arg1;
                // Reads the id before the lists shrink; after the removal, the same index points
                // at the next image.
                SQLiteUtils.deleteAppUserfavoritesByuuid(AppContext.getAppUser().getUuid(), uuIdList.get(position));
                // The five lists are parallel and must lose the same index. urls is also the
                // adapter's list.
                stamp.remove(position);
                urls.remove(position);
                contents.remove(position);
                uuIdList.remove(position);
                times.remove(position);
                // 最后一张也删除了，没有可看的图片，关闭查看界面
                if (urls.isEmpty()) {
                    WinToast.toast(ImagePagerActivity.this, R.string.deleteSuccess);
                    finish();
                    break;
                }
                // Setting the adapter again resets the pager to the trimmed list before it moves
                // back to position.
                mAdapter.setFileList(urls);
                mAdapter.notifyDataSetChanged();
                mPager.setAdapter(mAdapter);
                // Example: deleting index 2 of 5 leaves 4 images. The one that was at index 3 now
                // shows at index 2, and the indicator reads 3 of 4.
                mPager.setCurrentItem(position);
                // The rebuilt pager starts on index 0, so ending there fires no page-selected event.
                if (mPager.getCurrentItem() == 0) {
                    pageChangeListener.onPageSelected(0);
                }
                CharSequence text = getString(R.string.viewpager_indicator, position+1, mPager.getAdapter().getCount());
                indicator.setText(text);
                // A hidden delete button means the image now shown is not private, so its
                // favourite state is fetched.
                if(delete.getVisibility()==View.GONE){
                    checkFavorites();
                }
                WinToast.toast(ImagePagerActivity.this, R.string.deleteSuccess);
                break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's worker threads, so pending requests are not processed after the screen
        // closes.
        requestQueue.stop();
    }

    /**
     * Pages over fileList and creates one ImageDetailFragment per URL.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        public void setFileList(ArrayList<String> fileList) {
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with this item's id exists
            // yet.
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the URL's hash, so after a deletion each remaining image keeps its
            // fragment even though its index moved. Identical URLs share one id.
            return fileList.get(position).hashCode();
        }

    }

}
