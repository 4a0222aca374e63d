/*
 * Shows a user's photos grouped into one album entry per day, and uploads new photos taken with
 * the camera or picked from the gallery. getNewData sends the stored time dt to the server, saves
 * any returned rows to SQLite and posts message 1; the handler then reloads every cached row into
 * dataList, groups them with getAlbumList and stores the first row's insert time as the next dt.
 * Load-more appends older rows to dataList only and posts message 2. Uploads run one image at a
 * time: startUpload, then getVolleyResult for a token, then qnUpload, whose completion posts
 * UPLOAD_GONO or UPLOAD_SUCCESS. That chain is driven by the shared uploadIndex and
 * Bimp.tempSelectBitmap.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.Album;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.AppUserfavorites;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.adapters.ListViewAdapter;
import com.jalvario.schoolinhand.modules.news.widget.XListView;
import com.jalvario.schoolinhand.modules.photos.AlbumActivity;
import com.jalvario.schoolinhand.modules.photos.util.Bimp;
import com.jalvario.schoolinhand.modules.photos.util.ImageItem;
import com.jalvario.schoolinhand.modules.photos.util.Res;
import com.jalvario.schoolinhand.rongyun.ui.LoadingDialog;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.DateUtils;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.QiniuTokenUtils;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.StringUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Item click and long click do nothing; the XListView listener drives refresh and load-more, and
 * View.OnClickListener serves only the upload button.
 */
public class BabyAlbumActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener , View.OnClickListener {
    private XListView mListView;
    ListViewAdapter albumAdapter;
    private TextView noBaby_photo;
    private TextView babyalbum_back;

    private List<AppUserfavorites> cacheList;//缓存的数据
    private List<AppUserfavorites> downLoadTemp;//下拉刷新临时保存数据
    private List<AppUserfavorites> dataList;//所有图片
    /**
     * getAlbumList replaces this with a new list on each call, so the adapter must be given it
     * again through setmList before notifyDataSetChanged.
     */
    private List<Album> albumList;//所有的相册

    private RequestQueue requestQueue;
    private AppUser appUser;
    private LoadingDialog mDialog;
    private Handler mHandler;


    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View parentView;
    /**
     * Filled by ViewUtils.inject in onCreate, which must run before initView sets its click
     * listener.
     */
    @ViewInject(R.id.upLoad)
    TextView upLoad;

    /**
     * These message codes share the handler with codes 1 and 2 used by refresh and load-more, so
     * they must stay distinct from them.
     */
    private  final int   UPLOAD_GONO=3;
    private  final int   UPLOAD_SUCCESS=4;

    private String photoname="";
    /**
     * The camera writes its photo to this path, and onActivityResult reads it back, so it is saved
     * in onSaveInstanceState to survive the activity being recreated meanwhile.
     */
    public String picPath="";
    public final int SELECT_PIC_BY_TACK_PHOTO=1;

    /**
     * Set just before the gallery picker is opened, so the next onResume uploads the picks instead
     * of refreshing.
     */
    private boolean isChooseAlbum=false;
    private File file;
    private Uri tmpuri;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current babyAlbum preference is saved as dt so that a recreated activity resumes
        // from the same time.
        super.onSaveInstanceState(outState);
        outState.putString("path", picPath);
        outState.putSerializable("user",appUser);
        L.i("保存时间"+AppContext.getSharedPreferences("babyAlbum"));
        outState.putString("dt", AppContext.getSharedPreferences("babyAlbum"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.babyaulbum_activity);
        // dt must be restored before initVariable, which reads the preference only when dt is
        // still null or empty.
        if (savedInstanceState != null) {
            picPath = savedInstanceState.getString("path");
            appUser= (AppUser) savedInstanceState.getSerializable("user");
            dt=savedInstanceState.getString("dt");
        }
        // Injection must come before initView, which uses the injected upLoad view.
        ViewUtils.inject(this);
        initVariable();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch onResume follows onCreate, so this call is also the initial load.
        if(!isChooseAlbum){
        getNewData();
    }else{//从相册选择完成调上传的函数
        isChooseAlbum=false;
        // The picker fills the shared Bimp.tempSelectBitmap list; nothing is uploaded if the user
        // returned without choosing.
        if(Bimp.tempSelectBitmap.size()>0){
            startUpload(Bimp.tempSelectBitmap);
        }
    }}

    public void initView(){
         mListView= (XListView) findViewById(R.id.list_view);
         mListView.setOnItemClickListener(this);
         mListView.setOnItemLongClickListener(this);
         mListView.setPullRefreshEnable(true);
         mListView.setPullLoadEnable(true);
         mListView.setAutoLoadEnable(true);
         mListView.setXListViewListener(this);
         mListView.setRefreshTime(getTime());

        // The adapter starts with the empty list built in initVariable, so initVariable must run
        // first.
        albumAdapter =new ListViewAdapter(this,albumList);
        mListView.setAdapter(albumAdapter);
        noBaby_photo= (TextView) findViewById(R.id.noBaby_photo);
        babyalbum_back= (TextView) findViewById(R.id.babyalbum_back);
        babyalbum_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //*******popupwindow********
        initPopupWindow();
        upLoad.setOnClickListener(this);
    }

    public void initVariable(){
        Bimp.removeImages();
        requestQueue= Volley.newRequestQueue(this);
        appUser=AppContext.getAppUser();
        mDialog = new LoadingDialog(this);
        albumList=new ArrayList<Album>();
        dataList=new LinkedList<AppUserfavorites>();
        mHandler=new Handler();
        Res.init(this);



        // Falls back to the stored preference; on a first run it is empty, so "2015-01-01
        // 00:00:00" is stored and read back, and getNewData always has a time to send.
        if(dt==null||dt.equals("")){
        dt=AppContext.getSharedPreferences("babyAlbum");
        if(dt.equals("")){
            AppContext.saveSharedPreferences("babyAlbum","2015-01-01 00:00:00");
            dt=AppContext.getSharedPreferences("babyAlbum");
        }}


    }

    /**
     * Read from preferences only during creation; the handler later writes newer times to the
     * preference, not to this field, so they take effect on the next creation.
     */
    private String dt;
//第一次加载或者下拉刷新，用于刷新最新数据
    public void getNewData(){
        // Without a time no request is made and the list stays empty.
        if(dt==null||dt.equals(""))
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", appUser.getUuid());
        params.put("dt", dt);
        params.put("isflag","true");
        String url = UrlBuilder.build("/api/getUserPictureById",params);
        L.i(dt+"宝宝相册："+url);
        FastJsonRequest<SdkHttpResult> fastJson=new FastJsonRequest<SdkHttpResult>(url,SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                            // Only code 200 is handled; any other code leaves the list unchanged
                            // without a message.
                            if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                                String result = sdkHttpResult.getResult();
                                downLoadTemp = JSON.parseArray(result, AppUserfavorites.class);
                                if(downLoadTemp!=null&&downLoadTemp.size()>0){//保存数据
                                    SQLiteUtils.saveAppUserfavorites(downLoadTemp);
                                }
                                // Sent even when nothing new came back, so the cached rows are
                                // still shown.
                                handler.sendEmptyMessage(1);
                            }
                        }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                            // On failure only a toast appears; message 1 is not sent, so cached
                            // rows are not loaded on this path.
                            if (volleyError != null) {
                                WinToast.toast(BabyAlbumActivity.this,"请注意检查网络");
                            }
                        }
                });
        requestQueue.add(fastJson);
    }

    /**
     * Replaces dataList's contents with every row in SQLite, in the order SQLiteUtils returns
     * them; the handler takes row 0's insert time as the next dt, so that order decides which time
     * is stored.
     */
    public void getCacheData(){
            cacheList=SQLiteUtils.getAllAppUserfavorites();
            if(dataList.size()>0)
                dataList.clear();
        if(cacheList!=null&&cacheList.size()>0) {
            for (int i = 0; i < cacheList.size(); i++) {
                dataList.add(cacheList.get(i));
            }
        }
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs there; the Volley and
     * upload callbacks post here instead of touching views themselves.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==1){
                getCacheData();
                // No cached rows at all shows the placeholder text and hides the list.
                if(dataList.size()==0){
                    noBaby_photo.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else{
                getAlbumList(dataList);
                    if(dataList!=null&&dataList.size()>0) {
                        AppContext.saveSharedPreferences("babyAlbum",dataList.get(0).getInsertTime());
                    }
                albumAdapter.setmList(albumList);
                albumAdapter.notifyDataSetChanged();}
            }
            // Regroups dataList without rereading SQLite, so rows appended by load-more are kept,
            // though they were never cached.
            if(msg.what==2){
                getAlbumList(dataList);
                albumAdapter.setmList(albumList);
                albumAdapter.notifyDataSetChanged();
            }

            if(msg.what==UPLOAD_GONO){
                // uploadIndex was already advanced by the upload completion, so this starts the
                // next image.
                getVolleyResult(Bimp.tempSelectBitmap.get(uploadIndex).imagePath);
            }
            if(msg.what==UPLOAD_SUCCESS){//全部图片上传完成
                if (mDialog != null&&mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The index is reset before refreshing so a later batch starts from its first
                // image.
                uploadIndex=0;
                Bimp.removeImages();
                getNewData();
                WinToast.toast(BabyAlbumActivity.this, "上传成功");
            }
        }
    };


    /**
     * Each insert time must have at least 10 characters, or substring throws. Days are grouped by
     * that prefix in first-seen order, and then every day's rows are scanned again. Paths are
     * joined with ";". Shooting time, stamp, uuid and content are appended once for each
     * ";"-separated piece of a row's url, so the per-image lists line up with the split paths.
     * Example: url "a.jpg;b.jpg", shooting time "t1", stamp 5, content "" gives path
     * "a.jpg;b.jpg;", insertTime "t1;t1;", stamp "5_5_" and context " _ _". Stamps and contents
     * use "_" as separator, the rest ";".
     */
    public void getAlbumList(List<AppUserfavorites> dataList){
        albumList=new ArrayList<Album>();
        String[] times=new String[dataList.size()];
        for (int i=0;i<dataList.size();i++){
            if(dataList.get(i).getInsertTime()!=null&&dataList.get(i).getInsertTime().length()>0){
                times[i]=dataList.get(i).getInsertTime().substring(0, 10);
            }
        }
        times=timeNotPepeat(times);
        for(int i=0;i<times.length;i++){
            Album ablum=new Album();
            ablum.setUpdateTime(times[i]);
            String path="";
            String  insertTime="";
            String  context="";
            String  stamp="";
            String  uuid="";
            for(int j=0;j<dataList.size();j++){
                if(dataList.get(j).getInsertTime()!=null&&dataList.get(j).getInsertTime().length()>0) {
                    String time=dataList.get(j).getInsertTime().substring(0, 10);
                    if(times[i].equals(time)){
                        path=path+dataList.get(j).getUrl()+";";
                        String[] pathArray=dataList.get(j).getUrl().split(";");
                        for(int k=0;k<pathArray.length;k++){
                            insertTime=insertTime+dataList.get(j).getShootingTime()+";";
                            stamp=stamp+dataList.get(j).getStamp()+"_";
                            uuid=uuid+dataList.get(j).getUuId()+";";
                            // Blank content becomes a single space so that each image still gets a
                            // non-empty segment between separators.
                            if(dataList.get(j).getContent().equals("")){
                                context=context+" _";
                            }else{
                                context=context+dataList.get(j).getContent()+"_";
                            }
                        }
                    }
                }
            }
            ablum.setImagePath(path);
            ablum.setContext(context);
            ablum.setInsertTime(insertTime);
            ablum.setStamp(stamp);
            ablum.setUuid(uuid);
            albumList.add(ablum);
        }
    }

    //时间去重复
    public String[] timeNotPepeat(String[] time) {
        // A list keeps the dates in first-seen order, so the album order follows the order of
        // dataList.
        List<String> list =new ArrayList<String >();
        for (int i = 0; i < time.length; i++) {
            if (time[i] != null && !list.contains(time[i])) {
                list.add(time[i]);
            }
        }
        // Rows without an insert time leave null slots, which are skipped; an empty list gives an
        // empty array, so getAlbumList builds no album.
        return list.toArray(new String[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
    @Override
    public void onRefresh() {
        // The request is sent after 2.5 seconds, and onLoad then stops the indicator right away,
        // not when the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewData();
                onLoad();
            }
        }, 2500);
    }

    @Override
    public void onLoadMore() {
        // Same timing as onRefresh: the load-more indicator stops as soon as the request is
        // queued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadMoreData();
                onLoad();
            }
        }, 2500);
    }
    private void onLoad() {
        // 下拉刷新完毕，更新刷新的时间
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // 设置刷新到当前的时间
        mListView.setRefreshTime(getTime());
    }
    /**
     * Formats the current moment as month-day hour:minute for the list header.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    /**
     * The last row in dataList is taken as the oldest loaded one; an empty list gives "", which
     * makes getLoadMoreData skip the request.
     */
    public String getLoadMoreGetDataDate(){
        String insertTime="";

        if(dataList!=null&&dataList.size()>0){
            int position=dataList.size()-1;
            insertTime=dataList.get(position).getInsertTime();
        }
        return  insertTime;
    }
    /**
     * Sends isflag as false with the last row's time; returned rows are appended to dataList in
     * memory and are not saved to SQLite.
     */
    public void getLoadMoreData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", appUser.getUuid());
        params.put("dt", getLoadMoreGetDataDate());
        params.put("isflag","false");
       String url = UrlBuilder.build("/api/getUserPictureById",params);
        L.i("加载更多获取数据:" + url);
        // With no rows loaded, nothing is requested and no message is sent.
        if (!getLoadMoreGetDataDate().equals("")) {
            FastJsonRequest<SdkHttpResult> fastJson=new FastJsonRequest<SdkHttpResult>(url,SdkHttpResult.class,
                    new Response.Listener<SdkHttpResult>() {
                        @Override
                        public void onResponse(SdkHttpResult sdkHttpResult) {
                            if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                                String result = sdkHttpResult.getResult();
                                downLoadTemp = JSON.parseArray(result, AppUserfavorites.class);
                                if(downLoadTemp!=null&&downLoadTemp.size()>0){
                                    dataList.addAll(downLoadTemp);
                                }
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError != null) {
                        WinToast.toast(BabyAlbumActivity.this, R.string.checkNetwork);
                        // After a failure the list is still redrawn from the rows already held.
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            requestQueue.add(fastJson);
        }
    }
/****popupwindow相机相关****/
    @Override
    public void onClick(View v) {
        // Only the upload button is handled: it slides the sheet in and shows it at the bottom of
        // the window.
        switch (v.getId()){
            case R.id.upLoad:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void initPopupWindow() {
        // The window's own top view, used only as the anchor view passed to showAtLocation.
        parentView = getWindow().getDecorView();
        // A background drawable is set so that the focusable, outside-touchable popup can be
        // dismissed by touches outside it.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // Tapping the sheet's outer area closes it; each close path also clears the slide
        // animation.
        view.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started before the popup closes; photo() handles a missing card
                // with a toast.
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyAlbumActivity.this, AlbumActivity.class);
                // The type extra tells AlbumActivity which screen opened it; isChooseAlbum is set
                // before starting, so the onResume on return uploads.
                intent.putExtra("type","BabyAlbumActivity");
                isChooseAlbum=true;
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Works only with mounted external storage. The photo goes to <external
     * storage>/schoolpicture/<photoname>.jpg, with photoname from StringUtils.getOutTradeNo.
     * picPath is set before the camera starts so onActivityResult can find the file.
     */
    private void photo() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {

            photoname = StringUtils.getOutTradeNo();

            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/schoolpicture");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + photoname + ".jpg");

            tmpuri = Uri.fromFile(file);
            picPath=tmpuri.getPath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定存储路径，这样就可以保存原图了
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
            startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

        } else {
            WinToast.toast(this, "内存卡不存在");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        switch (requestCode) {
            case SELECT_PIC_BY_TACK_PHOTO:
                // The intent data is not read because the photo is at picPath.
                if (resultCode == RESULT_OK) {//表示已经选择图片
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(picPath);
                    // The photo joins the same shared list as gallery picks, so the one upload
                    // path serves both sources.
                    Bimp.tempSelectBitmap.add(takePhoto);
                    startUpload(Bimp.tempSelectBitmap);
                } else {
                    WinToast.toast(this,"未选择图片");
                }
                break;
        }
    }


    /**
     * Index into Bimp.tempSelectBitmap of the image being uploaded. With 3 images: 0 uploads,
     * completion makes it 1 (UPLOAD_GONO), then 2 (UPLOAD_GONO), then 3, which equals the size
     * (UPLOAD_SUCCESS). Any failure resets it to 0.
     */
    private int uploadIndex=0;//图片上传下标

    /**
     * Reads only the element at uploadIndex; later steps read Bimp.tempSelectBitmap directly, and
     * both callers pass that same list.
     */
    public void startUpload(ArrayList<ImageItem> imageItems) {
        if (NetworkInfoManager.isNetworkAvailable(this)) {
            getVolleyResult(imageItems.get(uploadIndex).imagePath);
            } else {
            WinToast.toast(this, R.string.checkNetwork);
        }
    }
    /**
     * Each image first gets a fresh cloud file name and an upload token for bucket "homepic" from
     * the server. The loading dialog stays up across all images and closes on final success or on
     * any failure.
     */
    public void getVolleyResult(final String QINIU_ImagePath) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        final String key = QiniuTokenUtils.makeCloudFileName();
        String bucket = "homepic";
        Map<String, String> map = new HashMap<String, String>();
        map.put("bucket", bucket);
        map.put("key", key);
        String url = UrlBuilder.build("/api/uploadPictureToken", map);

        JsonObjectRequest fastJson=new JsonObjectRequest(Request.Method.GET, url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response is turned back into text and parsed with fastjson to reuse
                // SdkHttpResult; a non-200 code goes to the same reset as a network error.
                String result = jsonObject.toString();
                SdkHttpResult sdkHttpResult = result != null ? JSON.parseObject(result, SdkHttpResult.class) : null;
                if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                    String token = sdkHttpResult.getResult();
                    qnUpload(token, key, QINIU_ImagePath);
                } else {
                    // Failure abandons the whole batch: the index is reset and the selection
                    // cleared, so a retry starts over.
                    uploadIndex=0;
                    Bimp.removeImages();
                    WinToast.toast(BabyAlbumActivity.this, "请求Token失败，请重试!");
                    if (mDialog != null&&mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                    uploadIndex=0;
                    Bimp.removeImages();
                    WinToast.toast(BabyAlbumActivity.this, "请求Token失败，请重试!");
                    if (mDialog != null&&mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
        });
        requestQueue.add(fastJson);
    }

    public void qnUpload(final String token, final String key, String QINIU_ImagePath) {
        // A new UploadManager is built for each image.
        UploadManager uploadManager = new UploadManager();
        L.i("文件路径：" + QINIU_ImagePath);
        final File file = new File(QINIU_ImagePath);
        if (!file.exists()) {
            WinToast.toast(this, "文件不存在");
        }
        final String description = "来自于Android";
        final String location = "位置信息";
        String dateTime = DateUtils.nowTime();

        Map<String, String> map = new HashMap<String, String>();
        // The "x:"-prefixed entries travel with the upload as custom variables; shootingTime is
        // the upload moment, not when the photo was taken.
        map.put("x:userId", appUser.getUuid());
        map.put("x:title", description);
        map.put("x:content", location);
        map.put("x:shootingTime", dateTime);
        for (String key1 : map.keySet()) {
            L.i(map.get(key1));
        }

        // Only the custom parameters are set; the other options are passed as null or false.
        UploadOptions uploadOptions = new UploadOptions(map, null, false, null, null);

        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Both outcomes go through the handler, so the next step and the dialog
                        // changes run on the main thread.
                        if (info.isOK()) {
                            uploadIndex=uploadIndex+1;
                            // When the advanced index equals the list size, every image has been
                            // sent.
                            if(uploadIndex==Bimp.tempSelectBitmap.size()){
                                handler.sendEmptyMessage(UPLOAD_SUCCESS);
                            }else{
                                handler.sendEmptyMessage(UPLOAD_GONO);
                            }
                        } else {
                            // A failed image ends the batch, and the selection is cleared, so the
                            // images not yet sent are dropped too.
                            uploadIndex=0;
                            Bimp.removeImages();
                            if (mDialog != null&&mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            WinToast.toast(BabyAlbumActivity.this, "上传失败");
                        }
                    }
                }, uploadOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so that pending requests are not dispatched after the activity is gone.
        requestQueue.stop();
    }
}
