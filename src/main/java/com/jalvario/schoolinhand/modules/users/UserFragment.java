/*
 * Shows the cached user's profile (portrait, uuid and name) and a list of that user's children,
 * and routes the page's buttons to other activities or a customer-service chat. Each onResume
 * re-reads the user from AppContext, applies any portrait path left in SetActivity.portraitPath,
 * and then queues a Volley request for the children. On success the raw JSON is saved under the
 * "user" preference key, and on a network error that saved JSON is used instead. Both paths
 * rebuild _dataList and send message 1 to handler, which binds a new ChildAdapter. The request
 * queue exists only between onCreateView and onDestroyView.
 */
package com.jalvario.schoolinhand.modules.users;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.users.adapters.ChildAdapter;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.UrlBuilder;
import com.jalvario.schoolinhand.util.view.RoundImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * 个人信息
 */
public class UserFragment extends Fragment  implements View.OnClickListener {

    private View view;

    private TextView f_user_name,f_user_phone;

    private RoundImageView f_user_img;

    /**
     * Re-read from AppContext on every onResume; getJSONVolley and the portrait block use their
     * own local copies.
     */
    private AppUser appUser;

    private static final int REQUESTCODE_PICK = 0x01;

    /**
     * Built in onCreateView; the same drawable is shown while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk.
     */
    DisplayImageOptions options;

    /**
     * Created in onCreateView and stopped in onDestroyView, so getJSONVolley must only run while
     * the view exists.
     */
    public RequestQueue requestQueue;

    private ListView f_user_ChildList;

    private ChildAdapter _childAdapter;

    /**
     * Holds the children in reverse order of the server array; each response replaces it, and
     * handler reads it.
     */
    private LinkedList<AppChild> _dataList;
    /**
     * Passed to RongIM as the target of the customer-service chat.
     */
    private String customerServiceId="YOUR_CUSTOMER_SERVICE_ID";
    private String TAG = UserFragment.class.getSimpleName();


    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_user, container, false);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.mantouxiang)
                .showImageForEmptyUri(R.drawable.mantouxiang)
                .showImageOnFail(R.drawable.mantouxiang).cacheInMemory()
                .cacheOnDisc().build();
        f_user_name = (TextView) view.findViewById(R.id.f_user_name);
        f_user_phone = (TextView) view.findViewById(R.id.f_user_phone);
        f_user_img = (RoundImageView) view.findViewById(R.id.f_user_img);
        // Every listener here is this fragment, so onClick tells the views apart by id.
        view.findViewById(R.id.btnCustomerService).setOnClickListener(this);
        view.findViewById(R.id.f_user_btnPhoto).setOnClickListener(this);
        view.findViewById(R.id.f_user_btnCourse).setOnClickListener(this);
        view.findViewById(R.id.f_user_btnSet).setOnClickListener(this);
        view.findViewById(R.id.f_user_btnPublish).setOnClickListener(this);
        view.findViewById(R.id.f_user_img).setOnClickListener(this);
        f_user_ChildList = (ListView) view.findViewById(R.id.f_user_ChildList);
        // The queue is tied to the hosting activity, so getActivity() must not be null at this
        // point.
        requestQueue = Volley.newRequestQueue(getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers so requests still waiting are not processed after the
        // views are gone.
        requestQueue.stop();
    }

    /**
     * Runs each time the page becomes visible, so changes made in SetActivity appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        appUser = AppContext.getAppUser();
        if (appUser == null) {
            return; // 没有缓存的用户：不读它的资料
        }
         // SetActivity.portraitPath is a static hand-off; it is decoded as a local file, stored in
         // the cached user, and then cleared so it is applied only once.
         if (SetActivity.portraitPath!=null)
         {
            Bitmap bitmap = BitmapFactory.decodeFile(SetActivity.portraitPath);
             f_user_img.setImageBitmap(bitmap);
           AppUser appUser = AppContext.getAppUser();
             appUser.setPortrait(SetActivity.portraitPath);
             AppContext.saveAppUser(appUser);
             SetActivity.portraitPath=null;
         }
            if(appUser!=null) {
                if (appUser.getPortrait()!=null&&!appUser.getPortrait().equals("")) {
                    String path = UrlBuilder.thumbnailImageUrl(appUser.getPortrait());
                        L.i(AppContext.getAppUser().getName()+"__"+path);
                    if (!path.contains("http://")) {
                        //存放在本地 图片以路径方式传过来的

                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        f_user_img.setImageBitmap(bitmap);
                    } else {
                        int start = path.lastIndexOf("http://");
                        path = path.substring(start, path.length());
                        com.nostra13.universalimageloader.utils.L.i("头像3" + path);
                        ImageLoader.getInstance()
                                .displayImage(
                                         path ,
                                         f_user_img, options);
                    }
                }else {
                    // With no portrait set, a fixed default image is loaded through the same
                    // options.
                    ImageLoader.getInstance()
                            .displayImage("http://images.example/58c98d7e-e9cd-4393-b551-8cb769dc7256.jpg" ,
                                    f_user_img, options);
                }
            }
            // The phone label shows the user's uuid.
            f_user_phone.setText(AppContext.getAppUser().getUuid());
            f_user_name.setText(AppContext.getAppUser().getName());

        // Gender 0 gets the first colour and any other value gets the second; ChildAdapter uses
        // the same rule.
        if(AppContext.getAppUser().getGender()==0){
            f_user_name.setTextColor(Color.parseColor("#ff69b4"));
        }else{
            f_user_name.setTextColor(Color.parseColor("#ff5d79ea"));
        }

        // The children list is fetched again on every resume.
        getJSONVolley();
    }

    /**
     * Builds the URL with userId set to the cached user's uuid and queues the request, then
     * returns null at once; the listeners deliver the result later on the main thread.
     */
    public String getJSONVolley() {
        AppUser appUser = AppContext.getAppUser();

        Map<String, String> params = new HashMap<String, String>(2);
        params.put("userId", appUser.getUuid());

        String baseUrl = "/api/children";

        String url = UrlBuilder.build(baseUrl, params);

        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<>(url,
                SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult sdkHttpResult) {
                // Only code 200 updates the list; any other code leaves the current list as it is.
                if(sdkHttpResult!=null&&sdkHttpResult.getCode()==200){
                    String result = sdkHttpResult.getResult();
                    // The raw JSON is kept under "user" so the error listener can rebuild the list
                    // offline.
                    AppContext.saveSharedPreferences("user",result);
                    ArrayList<AppChild> list= (ArrayList<AppChild>) JSON.parseArray(result,AppChild.class);
                    AppContext.saveChild(list);
                    // addFirst reverses the order: a server array [A, B, C] becomes [C, B, A].
                    _dataList = new LinkedList<>();
                    for (AppChild appChilds : list) {
                        _dataList.addFirst(appChilds);
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the user is warned and the last saved JSON is reused; an empty saved
                // string means nothing is shown.
                if (error != null) {
                    WinToast.toast(getActivity(),"请注意检查网络");
                    String result = AppContext.getSharedPreferences("user");
                    if(!result.equals("")){
                        List<AppChild> list= JSON.parseArray(result,AppChild.class);
                        _dataList = new LinkedList<>();
                        for (AppChild appChilds : list) {
                            _dataList.addFirst(appChilds);
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
        requestQueue.add(fastJson);
        return null;
    }

    /**
     * Message 1 binds a fresh ChildAdapter over the current _dataList; other message codes are
     * only passed to the superclass.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                _childAdapter = new ChildAdapter(getActivity(),
                        R.layout.de_item_child, _dataList);
                f_user_ChildList.setAdapter(_childAdapter);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts an activity or a chat based on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.f_user_btnPhoto://孩子相册
                Intent intent = new Intent(getActivity(), BabyAlbumActivity.class);
                startActivity(intent);
                break;

            case R.id.f_user_btnPublish://动态分享
                Intent intentp = new Intent(getActivity(), TrendsActivity.class);
                startActivity(intentp);
                break;

            case R.id.f_user_btnCourse://课程表
                Intent intent1 = new Intent(getActivity(), BabyAlbumActivity.class);
                startActivity(intent1);
                break;

            case R.id.f_user_btnSet://设置
                Intent intent2 = new Intent(getActivity(), SetActivity.class);
                startActivity(intent2);
                break;

            case R.id.btnCustomerService://客服
                // Opens the RongIM customer-service chat with customerServiceId, titled "客服".
                RongIM.getInstance().startCustomerServiceChat(getActivity(), customerServiceId, "客服");

                break;
        }
    }
}
