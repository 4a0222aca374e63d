/*
 * Shows one news item that arrives through a static field, and handles its readers, praise,
 * comments, favorite state and sharing. onCreate binds the views, fills in the item's text,
 * section icon and image grid, then queues handler message 5, which posts a read reply and checks
 * the favorite state. Volley answers become handler messages: 1 refetches replies, 2 tallies them
 * and refreshes the comment list and reader roster, 3 falls back to replies stored in SQLite, 4
 * marks the item as saved, and 6 drives the one-by-one lookup of reader names. Click handlers set
 * the shared reply state (replyType and the reply-to fields), and sendAppReply consumes it.
 */
package com.jalvario.schoolinhand.modules.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppNews;
import com.jalvario.schoolinhand.domain.AppReply;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.news.photoview.tool.ImagePagerActivity;
import com.jalvario.schoolinhand.modules.news.photoview.tool.NoScrollGridAdapter;
import com.jalvario.schoolinhand.modules.news.widget.ListViewForScrollView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.DateUtils;
import com.jalvario.schoolinhand.util.KeyBoardUtils;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.ListViewAndScrollView;
import com.jalvario.schoolinhand.util.RegexTools;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UrlBuilder;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one news item. It is its own click listener for the back view and its own item
 * listener for the comment list, where a tap opens that comment's detail screen.
 */
public class NewsInfoActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener {

    private  TextView tv_news_publicman;
    private  TextView as_back_key;
    private  TextView tv_news_title;
    private  TextView tv_news_publicTime;
    private  TextView tv_news_content;
    private  TextView Text_publishmechanism;
    private  TextView Text_readerNum;
    private  TextView Text_praessNum;
    private String tag = "收藏";
    /**
     * Set by actionStart before the activity starts, and read in initView and initData. Because it
     * is static, it holds the last item passed and outlives this activity instance. When it is
     * null, initData does nothing, so no request is sent.
     */
    private static AppNews appNews;
    /**
     * Only the three-argument actionStart stores this. The two-argument form leaves whatever value
     * was stored before.
     */
    private static Normal_NewsInfoFragment parent;
    private  ImageView courses;
    private com.jalvario.schoolinhand.modules.news.photoview.tool.NoScrollGridView gridview;
    private  TextView show_readerNum;
    private List<AppSections> newsClassify;
    /**
     * Drawable resource id chosen in initData from the item's section name. It stays 0 when no
     * known section name matches.
     */
    private  int share_Type = 0;
    private PopupWindow pop = null;
    private RelativeLayout ll_popup;
    private View parentView;
    /**
     * User IDs of every reply of any type, gathered in message 2. fillReadList removes duplicates
     * from this same list in place.
     */
    private List<String> readList;
    /**
     * Display names built from the reader lookups, in request order. readRoster lays these out.
     */
    private List<String> readerList;
    /**
     * Chooses which reply sendAppReply posts (READ, DISCUSS, PRAISE) and which extra step message
     * 2 runs afterwards. It starts as READ, so the first post, sent from message 5, counts a read.
     */
    private String replyType = "READ";
    private  EditText discuss ;
    private  EditText edit_discuss;
    private  ListViewForScrollView discuss_listView ;
    private  TextView no_discuss;
    /**
     * Comment replies (type 4) as shown in the list, reloaded from SQLite by topic ID. onItemClick
     * indexes into it by row position.
     */
    private List<AppReply> tempList;
    /**
     * Raw reply list parsed from the last successful getReplies answer. Message 2 tallies it.
     */
    private List<AppReply> replyList;
    private  ScrollView scrollView;
    private  TextView click_animation_Praise;
    private Animation animation;
    DisplayImageOptions options;

    /**
     * Text of the comment being answered: its author name and content joined by a colon. When set,
     * sendAppReply appends it after the typed text and then clears it.
     */
    private String DISCUSSER_OTHERS_CONTEXT;
    private ImageView click_praise;
    private ImageView click_Share;
    private ImageView click_Collection;
    /**
     * User ID of the comment author being answered. sendAppReply sends it as the parent only while
     * DISCUSS_OTHERS_DISCUSS is YES.
     */
    private String DISCUSSER_ID;
    /**
     * YES while the next reply answers another user's comment. The sendAppReply call that uses it
     * resets it to NO.
     */
    private String DISCUSS_OTHERS_DISCUSS = "NO";
    /**
     * True once the server reports or accepts this item as a favorite. It decides whether the next
     * favorite request adds or removes the item.
     */
    private boolean collectionStatus = false;


    public RequestQueue requestQueue;
    /**
     * Allows only one favorite request at a time. It is cleared when a request starts and set
     * again when the request succeeds or fails; the favorite button ignores taps while it is
     * false.
     */
    private boolean isFristClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsinfo);
        // initView must run first. initData writes into views and reads the sections list that
        // initView sets up, and the message 5 queued at the end of initData needs the request
        // queue that initView creates.
        initView();
        initData();
    }


    //查看是否被收藏
    private void checkFavorites() {
        // Asks the server whether the current user has saved this item's URL. Only items with a
        // URL are checked, and initData hides the favorite button for the others.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId" ,AppContext.getAppUser().getUuid());
        if(appNews.getUrl()!=null) {
            params.put("url", appNews.getUrl());
            String url = UrlBuilder.build("/api/checkFavorites", params);
            L.i("查看是否被收藏:" + url);
            FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
                @Override
                public void onResponse(SdkHttpResult sdkHttpResult) {
                    if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                        // A result of "0" means saved. Any other result leaves the button in its
                        // unsaved state.
                        if (sdkHttpResult.getResult().equals("0")) {//被收藏
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure also sends message 3, which shows the replies stored locally for
                    // this topic.
                    handler.sendEmptyMessage(3);
                    if (error != null) {
                        WinToast.toast(NewsInfoActivity.this, "请注意检查网络");
                    }
                }
            });
            requestQueue.add(fastJson);
        }
    }

    /**
     * Binds the views, creates the request queue, builds the comment popup and loads the cached
     * section list. It reads appNews only for the author name, and guards that read, so it runs
     * even when appNews is null.
     */
    protected void initView() {
        animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
        // One queue per activity instance. Every request of this screen goes through it, and
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        parentView = getWindow().getDecorView();
        initPop();
        discuss_LinearLayout = (LinearLayout) findViewById(R.id.discuss_LinearLayout);
        discuss_listView = (ListViewForScrollView) findViewById(R.id.discuss_listView);
        discuss_listView.setOnItemClickListener(this);
        discuss_listView.setFocusable(false);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        no_discuss = (TextView) findViewById(R.id.no_discuss);
        show_readerNum = (TextView) findViewById(R.id.show_readerNum);
        scrollView.smoothScrollTo(0,0);
        tv_news_publicman = (TextView) findViewById(R.id.tv_news_publicman);
        if(appNews!=null) {
            tv_news_publicman.setText(appNews.getAuthorName());
        }
        readerList_Lin = (LinearLayout) findViewById(R.id.readerList_Lin);
        container = (ViewGroup) findViewById(R.id.container);
        tv_news_title = (TextView) findViewById(R.id.tv_news_title);
        as_back_key = (TextView) findViewById(R.id.as_back_key);
        as_back_key.setOnClickListener(this);
        tv_news_publicTime = (TextView) findViewById(R.id.tv_news_publicTime);
        courses = (ImageView) findViewById(R.id.TitleType);
        tv_news_content = (TextView) findViewById(R.id.tv_news_content);
        Text_readerNum = (TextView) findViewById(R.id.Text_readerNum);
        Text_praessNum = (TextView) findViewById(R.id.Text_praessNum);
        Text_publishmechanism = (TextView) findViewById(R.id.Text_publishmechanism);
        click_animation_Praise = (TextView) findViewById(R.id.click_animation_Praise);
        discuss = (EditText)findViewById(R.id.discuss);
        // Tapping the comment field or the empty-comments label opens the bottom popup for a new
        // comment. Replies to another comment use the same popup, opened from the adapter.
        discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                discussOthersDiscuss();

            }
        });

        no_discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discussOthersDiscuss();
            }
        });

        click_praise = (ImageView) findViewById(R.id.click_praise);
        click_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // noClickPraise is cleared on the first tap, and also in message 2 when a praise by
               // this user already exists. So the current user can post at most one praise from
               // this screen, and later taps only show a notice.
               if(noClickPraise) {
                   noClickPraise = false;
                    replyType = "PRAISE";
                   sendAppReply();
               }else {
                   WinToast.toast(NewsInfoActivity.this,R.string.noPraise);
               }

            }
        });
        click_Share = (ImageView) findViewById(R.id.click_Share);
        click_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showShare();
            }
        });
        click_Collection = (ImageView) findViewById(R.id.click_Collection);
        click_Collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped while a favorite request is running; see isFristClick.
                if(isFristClick) {
                    saveOrCancelFavorites();
                }
            }
        });
        // Image options for this activity. The comment adapter builds its own separate options.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
                .build();

        // The section list cached under "sections" is JSON. An empty string gives an empty list,
        // so initData finds no section name and sets no icon.
        String responseInfo = AppContext.getSharedPreferences("sections");
        if (!responseInfo.equals("")) {
            // 从用户保存的内容中读取内容
            newsClassify = JSON.parseArray(responseInfo,AppSections.class);
        } else {
            newsClassify = new ArrayList<AppSections>();
        }
    }

    /**
     * Builds the bottom popup used to write a comment. The text watcher enables its publish view
     * only while the field holds text.
     */
    public void initPop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows_disses, null);
        ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        edit_discuss = (EditText) view.findViewById(R.id.mydiscuss);
        publish = (TextView) view.findViewById(R.id.publicsh);
        edit_discuss.addTextChangedListener(textWatcher);
        edit_discuss.setOnEditorActionListener(editorActionListener);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelected is the enabled state set by textWatcher, so an empty field never
                // posts.
                if (view.getId() == R.id.publicsh && publish.isSelected()) {
                    // Text that RegexTools flags is rejected with a notice and left in the field
                    // for editing.
                    boolean status =RegexTools.hasNonChineseEnglishNum(edit_discuss.getText().toString());
                    if(status){
                        WinToast.toast(NewsInfoActivity.this,R.string.checkIllegalString);
                    }else{
                        replyType = "DISCUSS";
                        // sendAppReply reads edit_discuss while it builds the request, so it must
                        // run before the field is cleared two lines below.
                        sendAppReply();
                        KeyBoardUtils.closeKeybord(view, NewsInfoActivity.this);
                        edit_discuss.setText("");
                        pop.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Fills the views from appNews, then queues message 5. sendEmptyMessage only queues the
     * message, so the read post and the favorite check start after onCreate returns.
     */
    protected void initData() {
        if(appNews!=null) {
            if(appNews.getUpdateTime()!=null){
                tv_news_publicTime.setText(appNews.getInsertTime().toString());
            }
            Text_readerNum.setText(appNews.getViewCount() + "");
            Text_publishmechanism.setText("示例机构");
            String sectionName = "";
            // Finds the section whose uuid equals the item's section ID. The first match wins, and
            // the name stays empty when nothing matches.
            for (int i = 0; i < newsClassify.size(); i++) {
                if (newsClassify.get(i).getUuid().equals(appNews.getSectionId())) {
                    sectionName = newsClassify.get(i).getName();
                    break;
                }
            }
            as_back_key.setText(appNews.getTitle());//标题栏
            String content = appNews.getContent();//内容
            tv_news_content.setText(content);
            tv_news_title.setText(appNews.getTitle());//表头
            // Each known section name sets both the small header icon and the larger share_Type
            // image. An unknown name leaves the header icon as laid out.
            if (sectionName.equals("课程")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.courses));
                share_Type = R.drawable.curriculumlarge;
            } else if (sectionName.equals("食谱")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.recipes));
                share_Type = R.drawable.cookbook;
            } else if (sectionName.equals("通知")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.notice));
                share_Type = R.drawable.notifylarge;
            } else if (sectionName.equals("相册")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.album));
                share_Type = R.drawable.albumlarge;
            } else if (sectionName.equals("系统")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.system));
                share_Type = R.drawable.systemlarge;
            } else if (sectionName.equals("作业")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.busywork));
                share_Type = R.drawable.busyworklarge;
            } else if (sectionName.equals("考勤")) {
                courses.setImageDrawable(getResources().getDrawable(R.drawable.checkonwor));
                share_Type = R.drawable.checkonworkattendance;
            }

            gridview = (com.jalvario.schoolinhand.modules.news.photoview.tool.NoScrollGridView) findViewById(R.id.news_image_gv);

            // The image field is a semicolon-separated list of paths. When the field is absent or
            // empty, the grid is hidden.
            if (appNews.getImage() != null && !appNews.getImage().equals("")) {
                String[] strUrls = appNews.getImage().split(";");
                ArrayList<String> urls_ = new ArrayList<>();
                urls_thumbnail = new ArrayList<>();
                // 倒序排列图片地址
                for (int i = 0, j = strUrls.length; i < j && j >= i; i++) {
                    String t = strUrls[i];
                    strUrls[i] = strUrls[--j];
                    strUrls[j] = t;
                }
                for (String strUrl : strUrls) {
                    // Empty entries and the literal "(null)" are skipped, and a fixed
                    // image-processing suffix goes on each thumbnail. The thumbnail list and the
                    // full-size list are filled in the same step, so grid position N maps to
                    // full-size URL N.
                    if (strUrl != null && !strUrl.equals("(null)") && !strUrl.equals("")) {
                        urls_thumbnail.add(UrlBuilder.thumbnailImageUrl(strUrl) + "?imageView2/1/w/200/h/150/q/75");
                        urls_.add(UrlBuilder.buildImageUrl(strUrl));
                    }
                }
                NoScrollGridAdapter adapter = new NoScrollGridAdapter(this, urls_thumbnail);
                gridview.setAdapter(adapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Opens the pager at the tapped index with the full-size URLs, not the
                        // thumbnails.
                        imageBrower(position, urls_);
                    }
                });
            } else {
                gridview.setVisibility(View.GONE);
            }

            // Items without a URL cannot be saved, so the favorite button is hidden.
            // checkFavorites and saveOrCancelFavorites also send nothing for such items.
            if(appNews.getUrl()==null){
                ((FrameLayout) findViewById(R.id.Fragment_click_Collection)).setVisibility(View.GONE);
            }

            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Starts the image pager with the URL list, the start index, the body text as shown, and the
     * item's update time and ID under fixed extra keys.
     */
    protected void imageBrower(int position, ArrayList<String> Urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", Urls);
        intent.putExtra("image_index", position);
        intent.putExtra("imageDesc",tv_news_content.getText().toString());
        intent.putExtra("type","newInfo");
        intent.putExtra("time",appNews.getUpdateTime());
        intent.putExtra("topicid",appNews.getUuid());
        startActivity(intent);
    }

    /**
     * Stores the item and the parent fragment in static fields, then starts the activity, which
     * reads them in onCreate. The Intent itself carries no data.
     */
    public static void actionStart(Context context, AppNews item,Normal_NewsInfoFragment parentFragment) {
        Intent intent = new Intent(context, NewsInfoActivity.class);
        appNews = item;
        parent = parentFragment;
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, but parent is left unchanged.
     */
    public static void actionStart(Context context, AppNews item) {
        Intent intent = new Intent(context, NewsInfoActivity.class);
        appNews = item;
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.as_back_key){
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initView, ending its dispatcher threads when the screen is
        // destroyed.
        requestQueue.stop();
    }

    /**
     * Reader IDs without duplicates. Message 6 walks this list with readerListIndex.
     */
    private List<String> repeatReaderList;
    private  LinearLayout discuss_LinearLayout;
    /**
     * Removes duplicate IDs from the given list in place, resets the name list and the index, and
     * starts the lookup chain with the first ID. An empty list starts nothing, and readRoster is
     * then not called.
     */
    public void fillReadList(List<String> list) {
        readerListIndex = 0;
        repeatReaderList = new ArrayList<>();
        // 去除重复的用户ID
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        repeatReaderList.addAll(list);
        readerList = new ArrayList<>();
        if (repeatReaderList.size() > 0) {
            //显示阅读名单
            getReaderList(repeatReaderList.get(readerListIndex));
        }
    }


    /**
     * Right margin after each name and top margin of every roster line but the first, both in
     * pixels. readRoster also subtracts itemMargins from the remaining width after each name.
     */
    final int itemMargins = 50;
    final int lineMargins = 50;//每行的上下间隔。

    /**
     * Looks up one user's display name. On success the name is added to readerList; any answer or
     * failure sends message 6, which continues the chain.
     */
    public void getReaderList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);//用户ID
        String url = UrlBuilder.build("/api/getSimpleAppUser", params);
        L.i("获取阅读名单:" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                    // A user is shown by their child's name plus a fixed suffix when a child name
                    // exists, otherwise by their own name. A failed or empty answer adds nothing,
                    // so readerList can be shorter than the ID list.
                    downLoadTemp = JSON.parseObject(sdkHttpResult.getResult(),AppUser.class);
                    if (downLoadTemp != null) {
                        String childrenName = downLoadTemp.getChildrenName();
                        if (childrenName != null && !childrenName.equals("")) {
                            readerList.add(childrenName + "家长");
                        } else {
                            readerList.add(downLoadTemp.getName());
                        }
                    }
                }
                handler.sendEmptyMessage(6);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(6);
            }
        });
        requestQueue.add(fastJson);
    }

    private ViewGroup container = null;

    /**
     * 显示列表
     *
     * @param names
     */
    public void readRoster(List<String> names) {
        container.removeAllViews();
        //计算每行填充的宽度边距.
        final int containerW = container.getMeasuredWidth()
                - container.getPaddingRight() - container.getPaddingLeft();
        int remainWidth = containerW;
        LayoutInflater inflater = getLayoutInflater();
        Paint paint = new Paint();
        // One item view is inflated only to read its text size and horizontal padding. A Paint of
        // that size then measures each name to predict the item's width.
        TextView textView = (TextView) inflater.inflate(R.layout.item_textview, null);
        int itemPadding = textView.getCompoundPaddingLeft() + textView
                .getCompoundPaddingRight();
        LinearLayout.LayoutParams textViewMarginLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewMarginLayoutParams.setMargins(0, 0, itemMargins, 0);
        paint.setTextSize(textView.getTextSize());

        // The first line has no top margin. Later lines get containerLineMarginLayoutParams, which
        // has lineMargins on top.
        LinearLayout container_line = new LinearLayout(this);
        container_line.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container_line.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(container_line);

        final LinearLayout.LayoutParams containerLineMarginLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLineMarginLayoutParams.setMargins(0, lineMargins, 0, 0);

        for (int i = 0; i < names.size(); i++) {
            String text = names.get(i);
            float textLenght = itemPadding
                    + paint.measureText(text);

            // Wraps to a new line when the predicted item width no longer fits. Example: with 600
            // px free and items of 120 px, the remaining width goes 600, 430, 260, 90. The fourth
            // item does not fit in 90, so it starts a new line, the width resets to 600, and then
            // it drops to 430.
            if (remainWidth > textLenght) {
                addItemView(inflater, container_line, textViewMarginLayoutParams, text);
            } else {
                // The last item on the finished line loses its right margin before the new line
                // starts.
                setLastTextViewRightMargin(container_line);
                container_line = new LinearLayout(this);
                container_line.setLayoutParams(containerLineMarginLayoutParams);
                container_line.setOrientation(LinearLayout.HORIZONTAL);
                addItemView(inflater, container_line, textViewMarginLayoutParams, text);
                container.addView(container_line);
                remainWidth = containerW;
            }
            // Subtracts the item width, rounded to the nearest pixel, and the gap after it. This
            // also runs for an item that just opened a new line.
            remainWidth = (int) (remainWidth - textLenght + 0.5f) - itemMargins;
        }

        // The last item on the final line gets the same trailing-margin removal.
        setLastTextViewRightMargin(container_line);
    }

    /**
     * Replaces the last child's layout params with plain wrap-content ones, which drops its right
     * margin. On an empty line, getChildAt returns null and nothing changes.
     */
    private void setLastTextViewRightMargin(ViewGroup viewGroup) {
        TextView tempTextView = (TextView) viewGroup
                .getChildAt(viewGroup.getChildCount() - 1);
        if (tempTextView != null) {
            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Inflates a fresh item view for each name and adds it with the shared margin params.
     */
    private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
                             ViewGroup.LayoutParams params, String text) {
        TextView tv_item = (TextView) inflater.inflate(R.layout.item_textview,
                null);
        tv_item.setText(text);
        viewGroup.addView(tv_item, params);
    }

    /**
     * Adds this item to the user's favorites or removes it, depending on collectionStatus. On
     * success the button icon and the status flip, and a removal also deletes the local favorite
     * row. On error only a notice is shown and the state is kept.
     */
    private void saveOrCancelFavorites() {
        isFristClick = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getAppUser().getUuid());//用户ID
        if(appNews.getUrl()!=null) {
            params.put("url", appNews.getUrl());//网址
            params.put("shootingTime", appNews.getUpdateTime());
            params.put("type", "1");
            params.put("topicId", appNews.getUuid());
            // isFavorite is sent as the opposite of the current status, so one call toggles the
            // favorite.
            if (collectionStatus) {
                params.put("isFavorite", "false");
            } else {
                params.put("isFavorite", "true");
            }
            params.put("content", appNews.getTitle());//标题

            String url = UrlBuilder.build("/api/userFavorites", params);
            L.i("图文添加收藏:" + url);
            FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
                @Override
                public void onResponse(SdkHttpResult sdkHttpResult) {
                    if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                        if (collectionStatus) {
                            SQLiteUtils.deleteAppUserfavoritesBuurl(AppContext.getAppUser().getUuid(), appNews.getUrl());
                            WinToast.toast(NewsInfoActivity.this, R.string.cancelCollectionSuccess);
                            click_Collection.setImageResource(R.drawable.new_love_tabbar);
                            collectionStatus = false;
                        } else {
                            WinToast.toast(NewsInfoActivity.this, R.string.collectionSuccess);
                            click_Collection.setImageResource(R.drawable.new_love_tabbar_selected);
                            collectionStatus = true;
                        }
                        isFristClick = true;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        WinToast.toast(NewsInfoActivity.this, R.string.checkNetwork);
                    }
                    isFristClick = true;
                }
            });
            requestQueue.add(fastJson);
        }
    }

    /**
     * Posts one reply built from the shared state: the parent (the topic or another user's
     * comment), the content and the numeric type. Success sends message 1 to refetch all replies.
     * Failure sends message 3 to show the stored ones.
     */
    public void sendAppReply() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getAppUser().getUuid());//用户ID
        params.put("topicId", appNews.getUuid());//主题ID
        // A reply to another comment uses that author's ID as parent once. The flag is reset here
        // so the next reply targets the topic again.
        if (DISCUSS_OTHERS_DISCUSS.equals("YES")) {//针对对话人评论
            params.put("parentId", DISCUSSER_ID);//父ID
            DISCUSS_OTHERS_DISCUSS = "NO";
        } else {//针对主题评论
            params.put("parentId", "");//父ID
        }
        // Type codes sent: READ gives 1 with empty content, DISCUSS gives 4 with the typed text,
        // PRAISE gives 2 with empty content.
        if (DISCUSSER_OTHERS_CONTEXT == null) {
            if (replyType.equals("READ")) {//阅读评论
                params.put("content", "");//内容
                params.put("replyType", "1");//回复内容类型
            } else if (replyType.equals("DISCUSS")) {//发表评论
                params.put("content", edit_discuss.getText().toString());//内容
                params.put("replyType", "4");//回复内容类型
            } else if (replyType.equals("PRAISE")) {//发表评论:赞
                params.put("content", "");//内容
                params.put("replyType", "2");//回复内容类型
            }
        } else {
            // When answering a comment, the quoted text follows the typed text after a double bar,
            // and the type is always 4. Example: typing "ok" under A's comment "hi" sends
            // "ok||A:hi".
            params.put("content", edit_discuss.getText().toString() + "||" + DISCUSSER_OTHERS_CONTEXT);//内容
            params.put("replyType", "4");//回复内容类型
            DISCUSSER_OTHERS_CONTEXT = null;
        }
        String url = UrlBuilder.build("/api/appReply", params);
        L.i("评论 回复:" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(3);
                if (error != null) {
                    WinToast.toast(NewsInfoActivity.this, R.string.checkNetwork);
                }
            }
        });
        requestQueue.add(fastJson);
    }


    /**
     * Fetches every reply for this topic. Success stores the parsed list in replyList and sends
     * message 2. An error only shows a notice and keeps the previous list.
     */
    public void getAppReplys() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", appNews.getUuid());//主题ID
        String url = UrlBuilder.build("/api/getReplies", params);
        L.i("获取评论 回复:" + url);
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                    String result = sdkHttpResult.getResult();
                    replyList = JSON.parseArray(result, AppReply.class);
                    handler.sendEmptyMessage(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    WinToast.toast(NewsInfoActivity.this, R.string.checkNetwork);
                }
            }
        });
        requestQueue.add(fastJson);
    }

    private TextView publish;
    /**
     * Marks the publish view as selected while the field has text. The publish click handler posts
     * only when the view is selected.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                publish.setSelected(true);
            } else {
                publish.setSelected(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Consumes the keyboard's send action without posting. Comments are posted only through the
     * publish view.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            return actionId == EditorInfo.IME_ACTION_SEND;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the detail screen for the tapped comment and passes the reply object itself as an
        // extra.
        AppReply appR = tempList.get(i);
        startActivity(new Intent(this, DiscussDetailsActvity.class).putExtra("reply", appR));
    }


    private int readerListIndex = 0;//阅读名单Index

    /**
     * Thumbnail addresses in grid order. showShare uses the first one as the share image.
     */
    private ArrayList<String> urls_thumbnail;

    //分享事件
    private void showShare() {
        // Shares only items with a non-empty URL. That URL serves as the title link, the site link
        // and the target link.
        if(appNews.getUrl()!=null&&!appNews.getUrl().equals("")) {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();

            // title标题
            if (appNews.getTitle().length() > 30) {
                // Titles over 30 characters are cut to their first 26 plus an ellipsis, which
                // gives 29 characters. Shorter titles are used as they are.
                String title = appNews.getTitle();
                oks.setTitle(title.substring(0, 26) + "...");
            } else {
                oks.setTitle(appNews.getTitle());
            }
            // titleUrl是标题的网络链接
            oks.setTitleUrl(appNews.getUrl());
            // text是分享文本
            if (appNews.getContent().length() > 40) {
                String content = appNews.getContent();
                // Content over 40 characters is cut to its first 36 plus an ellipsis.
                oks.setText(content.substring(0, 36) + "...");
            } else {
                oks.setText(appNews.getContent());
            }
            // 尝试缩略图
            if(urls_thumbnail!=null&&urls_thumbnail.size()>0){
                // The first thumbnail comes from the last path in the server's list, because
                // initData reversed the list. With no images, a fixed default address is used.
                oks.setImageUrl(urls_thumbnail.get(0));
            }else{
                oks.setImageUrl("http://images.example/default.png");
            }
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(appNews.getUrl());
            oks.setUrl(appNews.getUrl());
            oks.show(this);
        }else {
            WinToast.toast(this,"该条信息暂不提供分享");
        }
    }


    /**
     * Opens the keyboard, slides in the popup content and shows the popup at the bottom of the
     * window.
     */
    public  void discussOthersDiscuss(){
        KeyBoardUtils.openKeybord(discuss, NewsInfoActivity.this);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.activity_translate_in));
        // Each setSoftInputMode call replaces the popup's mode, so the resize mode is the one in
        // effect when the popup shows.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }



    /**
     * Main-thread handler that sequences the screen's work. Each code is tested with its own if,
     * and only the one that matches msg.what runs. The codes come from the request callbacks and
     * from initData.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getAppReplys();
            }

            if (msg.what == 2) {


                // Rebuilds all reply-derived state from the full reply set each time. readList and
                // tempList start empty, so nothing carries over from an earlier refresh.
                readList = new ArrayList<String>();
                int readNum = 0;
                int praNum = 0;
                tempList = new ArrayList<AppReply>();
                if(replyList!=null&&replyList.size()>0) {
                    for (AppReply reply : replyList) {
                        // Type 1 is a read, 4 a comment and 2 a praise. Replies of other types are
                        // only added to readList.
                        if (reply.getReplyType() == 1) {
                            readNum++;
                        } else if (reply.getReplyType() == 4) {
                            tempList.add(reply);
                        } else if (reply.getReplyType() == 2) {
                            praNum++;
                            // A praise by the current user locks the praise button and shows it as
                            // selected.
                            if(reply.getUserId().equals(AppContext.getAppUser().getUuid())){
                                noClickPraise = false;
                                click_praise.setImageResource(R.drawable.praise_select);
                            }
                        }
                        // Every reply's author counts as a reader, whatever the reply type, so
                        // commenters and praisers also appear in the roster.
                        readList.add(reply.getUserId());
                    }

                    if (readList.size() > 0) {
                        readerList_Lin.setVisibility(View.VISIBLE);
                        fillReadList(readList);

                    } else {
                        readerList_Lin.setVisibility(View.GONE);
                    }

                    Text_readerNum.setVisibility(View.VISIBLE);
                    Text_praessNum.setText(praNum + "");
                    //保存评论
                    SQLiteUtils.saveAppReply(tempList);

                    // Comments are saved to SQLite and then read back for this topic. The list
                    // therefore shows everything the store holds for the topic, including entries
                    // saved earlier.
                    tempList = SQLiteUtils.getAllAppReplyByTopId(appNews.getUuid());

                    // The adapter is created on first use. After that it is only given the new
                    // list.
                    if (discussAdapter == null) {
                        discussAdapter = new DiscussAdapter(NewsInfoActivity.this,
                                tempList);
                    } else {
                        discussAdapter.setReplyList(tempList);
                    }
                    discuss_listView.setAdapter(discussAdapter);
                    ListViewAndScrollView.setListViewHeightBasedOnChildren(discuss_listView);
                    show_readerNum.setText(tempList.size() + "");
                    if(tempList.size()==0){
                        no_discuss.setVisibility(View.VISIBLE);
                        show_readerNum.setVisibility(View.GONE);
                    }
                }else {
                    readerList_Lin.setVisibility(View.GONE);
                    no_discuss.setVisibility(View.VISIBLE);
                }

                // After the user's own comment, the stored comments are reloaded and the empty
                // label is hidden, so the new entry shows.
                if (replyType.equals("DISCUSS")) {
                    if (tempList != null && tempList.size() > 0) {
                        tempList.clear();
                    }
                    tempList =SQLiteUtils.getAllAppReplyByTopId(appNews.getUuid());
                    discussAdapter.setReplyList(tempList);
                    discussAdapter.notifyDataSetChanged();
                    no_discuss.setVisibility(View.GONE);
                    show_readerNum.setVisibility(View.VISIBLE);
                    show_readerNum.setText(tempList.size() + "");
                } else if (replyType.equals("PRAISE")) {
                    //点赞动画
                    click_animation_Praise.setVisibility(View.VISIBLE);
                    click_animation_Praise.startAnimation(animation);
                    // The praise animation runs first. One second later a notice shows, the
                    // floating text hides and the icon switches to selected.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WinToast.toast(NewsInfoActivity.this, R.string.PraiseSuccess);
                            click_animation_Praise.setVisibility(View.GONE);
                            click_praise.setImageResource(R.drawable.praise_select);
                        }
                    }, 1000);
                }
            }

            // Fallback after a failed request. Shows the comments stored for this topic with a new
            // adapter and hides the reader roster.
            if (msg.what == 3) {
                tempList =SQLiteUtils.getAllAppReplyByTopId(appNews.getUuid());
                discussAdapter = new DiscussAdapter(NewsInfoActivity.this,
                        tempList);
                discuss_listView.setAdapter(discussAdapter);
                ListViewAndScrollView.setListViewHeightBasedOnChildren(discuss_listView);
                show_readerNum.setText(tempList.size() + "");
                if(tempList.size()==0){
                    no_discuss.setVisibility(View.VISIBLE);
                    show_readerNum.setVisibility(View.GONE);
                }
                readerList_Lin.setVisibility(View.GONE);
                no_discuss.setVisibility(View.VISIBLE);
            }
            // Sent by checkFavorites when the item is already saved. It only sets the state and
            // the icon and sends no request.
            if (msg.what == 4) {
                collectionStatus = true;
                click_Collection.setImageResource(R.drawable.new_love_tabbar_selected);
            }
            // Queued once by initData. It posts the read reply (replyType is still READ at this
            // point) and checks the favorite state, and both requests go into the queue together.
            if (msg.what == 5) {
                sendAppReply();//进来就统计1个访客
                checkFavorites();
            }
            if (msg.what == 6) {
                // Reader names are fetched one request at a time. Each answer sends 6, which
                // moves the index on and requests the next ID. The roster is laid out only after
                // the last one. Example: three IDs give three requests in sequence, then one
                // readRoster call.
                readerListIndex++;
                if (readerListIndex < repeatReaderList.size()) {
                    getReaderList(repeatReaderList.get(readerListIndex));
                } else {
                    readRoster(readerList);
                }
            }
        }
    };


    /**
     * True until the user praises on this screen or message 2 finds an earlier praise by them.
     */
    private boolean noClickPraise = true;
    private LinearLayout readerList_Lin;
    /**
     * List adapter for comment rows. setReplyList swaps its list, and callers then notify the
     * adapter or set it again.
     */
    class DiscussAdapter extends BaseAdapter {
        List<AppReply> replyList;
        Context context;
        private LayoutInflater inflater;
        DisplayImageOptions options;

        public DiscussAdapter(Context context, List<AppReply> replyList) {
            this.replyList = replyList;
            this.context = context;
            inflater = LayoutInflater.from(context);
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.ic_launcher)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        /**
         * Only swaps the reference. The list view redraws when the caller notifies the adapter or
         * sets it again.
         */
        public void setReplyList(List<AppReply> replyList) {
            this.replyList = replyList;
        }

        @Override
        public int getCount() {
            return replyList.size();
        }

        @Override
        public Object getItem(int i) {
            return replyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the row's holder from the view tag. Listeners are set on every bind, so a
         * recycled row acts on its current reply.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.discuss_item, null);
                holder.discussPortrait = (AsyncImageView) view.findViewById(R.id.discussPortrait);
                holder.discuss_Name = (TextView) view.findViewById(R.id.discuss_Name);
                holder.click_discus = (TextView) view.findViewById(R.id.click_discus);
                holder.animation_Praise = (TextView) view.findViewById(R.id.animation_Praise);
                holder.click_pao = (TextView) view.findViewById(R.id.click_pao);
                holder.discuss_others = (TextView) view.findViewById(R.id.discuss_others);
                holder.discussTime = (TextView) view.findViewById(R.id.discussTime);
                holder.discussContext = (TextView) view.findViewById(R.id.discussContext);
                holder.discussDelete = (TextView) view.findViewById(R.id.discussDelete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final AppReply appReply = replyList.get(i);
            ImageLoader.getInstance().displayImage(appReply.getPortrait(), holder.discussPortrait, options);
            // Shows the child's name with a fixed suffix when one is present, otherwise the user
            // name.
            if (appReply.getChildrenName().equals("")) {
                holder.discuss_Name.setText(appReply.getUserName());
            } else {
                holder.discuss_Name.setText(appReply.getChildrenName() + "家长");
            }


            // The like and reply counters start at 0 on every bind; they are not taken from the
            // reply.
            holder.click_discus.setText("0");

            holder.click_pao.setText("0");
            String tempTime = appReply.getInsertTime().substring(0,appReply.getInsertTime().lastIndexOf(":"));
            holder.discussTime.setText(DateUtils.fromToday(appReply.getInsertTime()));
            holder.discussContext.setText(appReply.getContent());


            if(appReply.getUserId().equals(AppContext.getAppUser().getUuid())){
            }

            final ViewHolder finalHolder = holder;
            // A like on a row is local only. It plays the shared animation, and after one second
            // it highlights the icon and adds one to the shown counter. Nothing is sent, and
            // rebinding the row shows 0 again.
            holder.click_discus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点赞动画
                        finalHolder.animation_Praise.setVisibility(View.VISIBLE);
                        finalHolder.animation_Praise.startAnimation(animation);
                        new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalHolder.animation_Praise.setVisibility(View.GONE);
                            Drawable dr =getResources().getDrawable(R.drawable.ss_comment_digg_highlight);
                            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                            finalHolder.click_discus.setCompoundDrawables(dr, null, null, null);

                            // The counter is read back from its text view, which only ever holds
                            // an integer string set by this adapter.
                            int praise = Integer.parseInt(finalHolder.click_discus.getText().toString());
                            praise++;
                            finalHolder.click_discus.setText(praise+"");
                        }
                    }, 1000);


                }
            });

            // Sets up a reply to this comment: quotes its author and content, records the author
            // as parent, then opens the comment popup. sendAppReply consumes and clears this state
            // when publish is tapped.
            holder.discuss_others.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DISCUSSER_OTHERS_CONTEXT = appReply.getUserName() + ":" + appReply.getContent();
                    DISCUSSER_ID = appReply.getUserId();
                    DISCUSS_OTHERS_DISCUSS = "YES";
                    replyType = "DISCUSS_OTHER";
                    discussOthersDiscuss();

                }
            });

            return view;
        }

        class ViewHolder {
            TextView discuss_others;
            TextView click_discus;//点赞数
            TextView click_pao;//回帖数
            TextView animation_Praise;
            AsyncImageView discussPortrait;
            TextView discuss_Name;
            TextView discussTime;
            TextView discussContext;
            TextView discussDelete;

        }
    }

    /**
     * Last user parsed by getReaderList.
     */
    private AppUser downLoadTemp;
    /**
     * Created the first time message 2 has replies, and replaced in message 3. onItemClick reads
     * rows through tempList, which these updates give to the adapter.
     */
    private DiscussAdapter discussAdapter;
}
