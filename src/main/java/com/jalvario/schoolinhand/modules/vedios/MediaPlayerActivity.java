/*
 * Plays a camera video stream in full screen through the Ezviz SDK's RealPlayerManager, driven by
 * messages posted to this activity's Handler. onResume starts playback of playUrl and onPause
 * stops it, and mStatus records the play state the SDK messages move it through. SDK messages
 * raise a loading percentage and hide the loading layer once play succeeds. A horizontal fling
 * steps playPosition through the camera list read from shared preferences and restarts play with
 * that entry's url. On first entry a one-time overlay fragment is added over the root layout, and
 * static fields pass the root view and overlay state between the activity and the fragment.
 */
package com.jalvario.schoolinhand.modules.vedios;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videogo.demo.DemoRealPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.realplay.RealPlayerHelper;
import com.videogo.realplay.RealPlayerManager;
import com.videogo.util.LocalInfo;
import com.videogo.widget.CheckTextButton;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.modules.vedios.widget.LoadingTextView;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.MapJson;
import com.jalvario.schoolinhand.util.NetworkInfoManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 视频播放界面
 */
public class MediaPlayerActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback {

    /** log tag; 打印日志tag标签 */
    static final String TAG = MediaPlayerActivity.class.getSimpleName();

    /** video play ui; 视频播放ui */
    // real play loading
    private RelativeLayout mRealPlayLoadingRl;
    private TextView mRealPlayTipTv;
    private ImageView mRealPlayPlayIv;
    private LoadingTextView mRealPlayPlayLoading;
    private LinearLayout mRealPlayPlayPrivacyLy;
    // page anim
    private ImageView mPageAnimIv;
    // flow size
    private TextView mRealPlayFlowTv;

    /** control ui; 视频播放控制ui */
    private RelativeLayout realplay_control_rl;// 控制条
    private CheckTextButton mFullscreenButton;// 全屏显示

    // 视频播放左右滑动
    final int RIGHT = 0;
    final int LEFT = 1;
    private GestureDetector gestureDetector;
    private List<Map<String, String>> cameras;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
        // Only the sign of the horizontal travel picks the direction: a fling from x=300 to x=120
        // gives -180, so LEFT and the next video. A fling with no horizontal travel plays nothing
        // but is still consumed, since true is returned.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            if(x > 0){
                doResult(RIGHT);
            }else if(x < 0){
                doResult(LEFT);
            }
            return true;
        }
    };

    /** parm; 传递的参数 */
    private boolean mIsHwDecode = false;// 判断是否开启硬解(低版本手机无需硬解)

    private SurfaceView mRealPlaySv = null;

    /**
     * 0 before any play, 1 once a play task is started, 2 after stopRealPlay, 3 when the SDK
     * reports play success (message 102).
     */
    private int mStatus = 0;

    private RealPlayerHelper mRealPlayerHelper = null;

    private String playUrl;// 视频地址

    private String token;

    private CheckTextButton img_full_screen;

    /**
     * These are static so the static nested fragment, which holds no reference to the activity,
     * can read the root view and flip showAssert; they outlive a single activity instance.
     */
    private static Fragment detailsAssertFragment;// 加载出来的Fragment
    private static View rootView;// 背景布局
    private static boolean showAssert = false;// 是否正在展示Fragment
    public static int playPosition;// 开始播放时在列表中的位置

    private Application application;

    /** handler; 事件handler */
    private Handler mHandler = null;

    /** set up; 创建 */
    private SurfaceHolder mRealPlaySh = null;

    private DemoRealPlayer mDemoRealPlayer = null;

    private RealPlayerManager mRealPlayMgr = null;

    private EzvizAPI mEzvizAPI = null;

    private LocalInfo mLocalInfo = null;

    SharedPreferences sharedPreferences;// 偏好设置、用于支持展示Fragment标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with this as the callback, so every message from the player manager and from the
        // controller thread ends up in handleMessage on the thread that ran onCreate.
        mHandler = new Handler(this);
        application = getApplication();
        sharedPreferences = getSharedPreferences("Shade", MODE_PRIVATE);// 偏好设置、用于支持展示Fragment标记
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_player);

        // loading UI
        initLoadingUI();
        // controller
        initControllUI();
        mRealPlaySv = (SurfaceView) findViewById(R.id.realplay_sv);
        mRealPlaySv.getHolder().addCallback(this);
        mRealPlaySv.setOnClickListener(this);// 点击视频区域显示控制条
        // The listener uses gestureDetector, which is only assigned a few lines below; this works
        // because no touch can be delivered before onCreate returns.
        mRealPlaySv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);// 在视频上滑动切换视频源，轻点仍交给点击事件
            }
        });

        gestureDetector = new GestureDetector(this, onGestureListener);

        // Each entry of the stored camera list must carry a "url" key, which doResult reads when
        // switching videos.
        String listString = AppContext.getSharedPreferences("vediolist");
        cameras = MapJson.String2SceneList(listString);
        // The intent must carry extras, with appAsset as the first url, playPosition as its index
        // in the camera list, and the SDK access token.
        playUrl = getIntent().getExtras().getString("appAsset");
        playPosition = getIntent().getExtras().getInt("playPosition");
        token = getIntent().getExtras().getString("token");

        // 检查网络
        if (!NetworkInfoManager.isNetworkAvailable(this)){
            WinToast.makeText(this, "请注意检查网络");
        }
        // 判断是否显示遮罩(第一次进入账户显示、其他都不显示)
        boolean isShade = sharedPreferences.getBoolean("isShade", false);
        if (!isShade)
            startShade();
    }

    /** init Control UI; 控制 */
    private void initControllUI() {
        realplay_control_rl = (RelativeLayout) findViewById(R.id.realplay_control_rl);

        mRealPlayFlowTv = (TextView) findViewById(R.id.realplay_flow_tv);
        // 设置控制条全屏样式
        mFullscreenButton = (CheckTextButton) findViewById(R.id.fullscreen_button);
        mFullscreenButton.setOnClickListener(this);
        // 点击返回
        mFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** init loading ui; 加载ui */
    private void initLoadingUI() {
        // real play loading
        mRealPlayLoadingRl = (RelativeLayout) findViewById(R.id.realplay_loading_rl);
        mRealPlayTipTv = (TextView) findViewById(R.id.realplay_tip_tv);
        mRealPlayPlayIv = (ImageView) findViewById(R.id.realplay_play_iv);
        mRealPlayPlayLoading = (LoadingTextView) findViewById(R.id.realplay_loading);
        mRealPlayPlayPrivacyLy = (LinearLayout) findViewById(R.id.realplay_privacy_ly);

        mRealPlayPlayIv.setOnClickListener(this);

        // page jump anim
        mPageAnimIv = (ImageView) findViewById(R.id.realplay_page_anim_iv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts here, so it restarts with playUrl (the video last shown; a fling updates
        // it) each time the activity returns to the foreground.
        startRealPlay(playUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume, so playback never runs while the
        // activity is in the background.
        stopRealPlay();// 离开界面时停止播放, onResume再重新播放
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootView is static, so it is cleared once the activity is really closing rather than on
        // a configuration change.
        if (isFinishing())
            rootView = null;// 界面关闭后不再持有其根布局
    }

    /** handler callback; 监听返回 */
    @Override
    public boolean handleMessage(Message msg) {
        // 100, 102, 103 and 125 to 127 come from the player manager during play; 102 carries two
        // sizes in arg1/arg2, 103 an error code and retry count. 5 and 6 come from
        // showOrCloseController.
        switch (msg.what) {
            case 100:// 获取流信息
                updateLoadingProgress(20);
                handleGetCameraInfoSuccess();
                break;
            case 102:// 获取视频
                handlePlaySuccess(msg);
                break;
            case 103:// 获取视频失败
                handlePlayFail(msg.arg1, msg.arg2);
                break;
            case 125:
                updateLoadingProgress(40);
                break;
            case 126:
                updateLoadingProgress(60);
                break;
            case 127:
                updateLoadingProgress(80);
                break;
            case 5:// 隐藏控制条
                realplay_control_rl.setVisibility(View.GONE);
                break;
            case 6:// 显示控制条
                realplay_control_rl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    /** 第一次进入展示遮罩动画 */
    public void startShade() {
        // The overlay is sized from rootView, so its width is polled: first after 500 ms, then
        // every 100 ms until layout has given it a width greater than zero.
        rootView = findViewById(R.id.root);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())// 界面已关闭
                    return;
                if (rootView.getWidth() > 0) {// 确保整个根布局界面绘制完毕
                    detailsAssertFragment = new MyJobDetailsAssertFragment();
                    // commitAllowingStateLoss is used because the delayed runnable can run after
                    // the activity state has been saved.
                    getFragmentManager().beginTransaction().add(R.id.root, detailsAssertFragment).commitAllowingStateLoss();
                } else
                    handler.postDelayed(this, 100);
            }
        }, 500);
        // The flag is saved before the overlay actually appears, so leaving within the first half
        // second skips it for good.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isShade", true);
        edit.commit();
    }

    /** 返回按钮 */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MediaPlayerActivity.this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself also go to the gesture detector, so a fling
        // outside the video switches sources too.
        return gestureDetector.onTouchEvent(event);
    }

    /** 处理左右滑动，切换视频源 */
    public void doResult(int action){
        // Indexes are clamped to the list: with 5 cameras at position 2, RIGHT plays cameras[1];
        // at position 4, LEFT only shows the last-video toast. A null or empty list ignores the
        // fling.
        switch (action){
            case RIGHT:
                if (cameras!=null && cameras.size()>0) {
                    if (playPosition <= 0) {
                        WinToast.toast(this, "当前为第一个播放视频");
                        playPosition = 0;
                        return;
                    }
                    --playPosition;
                    playUrl = cameras.get(playPosition).get("url");
                    startRealPlay(playUrl);
                }
                break;
            case LEFT:
                if (cameras!=null && cameras.size()>0) {
                    if ((cameras.size() - 1) <= playPosition) {
                        playPosition = cameras.size() - 1;
                        WinToast.toast(this, "当前为最后一个播放视频");
                        return;
                    }
                    ++playPosition;
                    playUrl = cameras.get(playPosition).get("url");
                    startRealPlay(playUrl);
                }
                break;
            default:
                break;
        }
    }

    /** 监听back按钮 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the overlay is showing, back removes it and consumes the key instead of leaving
        // the activity.
        if (showAssert && keyCode ==KeyEvent.KEYCODE_BACK) {
            getFragmentManager().beginTransaction().remove(detailsAssertFragment).commit();
            showAssert = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 主要点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realplay_sv:// 点击视频区域
                showOrCloseController();
                break;
            default:
                break;
        }
    }

    // 当Surface第一次创建后会立即调用该函数
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is stored as well, so a play started before the surface exists gets it here,
        // and a play started later passes it in startRealPlay.
        if (mRealPlayMgr != null) {
            mRealPlayMgr.setPlaySurface(holder);
        } else if (mDemoRealPlayer != null) {
            mDemoRealPlayer.setPlaySurface(holder);
        }

        mRealPlaySh = holder;
    }

    // 当Surface的状态（大小和格式）发生变化时会调用该函数
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // 当Surface被摧毁前会调用该函数，该函数被调用后就不能继续使用Surface了，一般在该函数中来清理使用的资源
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached from the surface before it becomes unusable, and the stored
        // holder is dropped so the next start does not reuse it.
        if (mRealPlayMgr != null) {
            mRealPlayMgr.setPlaySurface(null);
        } else if (mDemoRealPlayer != null) {
            mDemoRealPlayer.setPlaySurface(null);
        }

        mRealPlaySh = null;
    }

    /**
     * 开始播放
     */
    private void startRealPlay(String url) {
        // Any earlier task is stopped through stopRealPlay, then a fresh RealPlayerManager is
        // bound to mHandler and the current surface and started on url with the token set on the
        // shared EzvizAPI instance.
        if (mRealPlaySv.getVisibility() == View.GONE) {
            mRealPlaySv.setVisibility(View.VISIBLE);
        }
        // 先停止播放
        if (mStatus != 2) {
            stopRealPlay();
        }
        // 处于连接中和播放中的状态返回
        if (mStatus == 1 || mStatus == 3) {
            return;
        } else {
            mStatus = 1;
            mEzvizAPI = EzvizAPI.getInstance();
            mEzvizAPI.setAccessToken(token);
            mRealPlayMgr = new RealPlayerManager(this);
            mRealPlayerHelper = RealPlayerHelper.getInstance(application);
            mRealPlayMgr.setHandler(mHandler);
            mRealPlayMgr.setPlaySurface(mRealPlaySh);
            mRealPlayerHelper.startRealPlayTask(mRealPlayMgr, url);
            updateLoadingProgress(0);
        }
    }

    /**
     * 停止播放
     */
    private void stopRealPlay() {
        // mRealPlayerHelper is set whenever mRealPlayMgr is, since startRealPlay assigns both
        // together.
        mStatus = 2;
        if (mRealPlayMgr != null) {
            mRealPlayerHelper.stopRealPlayTask(mRealPlayMgr);
        } else if (mDemoRealPlayer != null) {
            mRealPlayerHelper.stopDemoRealPlayTask(mDemoRealPlayer);
        }
    }

    /**
     * 更新预览进度显示
     */
    private void updateLoadingProgress(final int progress) {
        // The tag remembers the latest progress value. After 500 ms, if no newer value replaced
        // it, a random 0-19 is added so the number seems to move: a call with 40 later shows 40%
        // to 59%. A newer call changes the tag, so the older runnable leaves the text alone.
        mRealPlayLoadingRl.setVisibility(View.VISIBLE);
        mRealPlayPlayLoading.setTag(progress);
        mRealPlayPlayLoading.setText(progress + "%");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRealPlayPlayLoading != null) {
                    Integer tag = (Integer) mRealPlayPlayLoading.getTag();
                    if (tag != null && tag == progress) {
                        Random r = new Random();
                        mRealPlayPlayLoading.setText((progress + r.nextInt(20)) + "%");
                    }
                }
            }
        }, 500);
    }

    private void handleGetCameraInfoSuccess() {
        // A privacy status of 1 stops playback instead of letting it go on.
        if (mRealPlayMgr != null && mRealPlayMgr.getPrivacyStatus() == 1) {
            // 停止浏览
            if (mStatus != 2)
                stopRealPlay();
        }
    }

    private void handlePlaySuccess(Message msg) {
        // The ratio is arg2 divided by arg1, e.g. 1080/1920 = 0.5625; an arg1 of zero falls back
        // to 0.5625, i.e. 16:9, avoiding a division by zero.
        mStatus = 3;
        if (msg.arg1 != 0)
            mRealRatio = (float) msg.arg2 / msg.arg1;
        else
            // 默认16:9
            mRealRatio = 0.5625f;

        mRealPlayLoadingRl.setVisibility(View.GONE);
    }

    /**
     * A failed play clears the page animation and stops the task, setting mStatus to 2.
     */
    private void handlePlayFail(int errorCode, int retryCount) {
        hidePageAnim();
        stopRealPlay();
    }

    /** show or close controller; 展示或隐藏控制 */
    public void showOrCloseController() {
        // Each tap starts its own thread, which posts show (6), sleeps 10 seconds off the main
        // thread, then posts hide (5); the Handler applies both visibility changes on the main
        // thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    mHandler.sendEmptyMessage(6);// 显示控制条
                    Thread.sleep(10000);
                    mHandler.sendEmptyMessage(5);// 10秒后隐藏
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private float mRealRatio = 0.5625f;

    /**
     * Removes the page-jump animation's background and hides the view.
     */
    private void hidePageAnim() {
        mPageAnimIv.setBackgroundDrawable(null);
        mPageAnimIv.setVisibility(View.GONE);
        // 清空loading背景, 恢复常规播放。
        if (mPageAnimIv != null) {
            mPageAnimIv.setBackgroundDrawable(null);
            mPageAnimIv.setVisibility(View.GONE);
        }
    }

    /** Fragment */
    public static class MyJobDetailsAssertFragment extends Fragment {
        public void MyJobDetailsAssertFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The overlay takes the root's current size, which startShade waited to be laid out
            // before adding this fragment.
            View view = inflater.inflate(R.layout.my_jobs_details_assert, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
            view.setLayoutParams(layoutParams);
            // A tap anywhere on the overlay removes it and clears showAssert, matching what
            // onKeyUp does for back.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().beginTransaction().remove(detailsAssertFragment).commit();
                    showAssert = false;
                }
            });
            // Set here so onKeyUp knows an overlay is on screen and that back should remove it.
            showAssert = true;
            return view;
        }
    }

}
