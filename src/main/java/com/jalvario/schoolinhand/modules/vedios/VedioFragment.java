/*
 * Lists the cameras the logged-in user may view and opens a player for the tapped one.
 * onCreateView wires the ListView and starts getCameras, which requests the camera list with the
 * user's uuid through Volley. On a 200 reply with cameras it keeps the parsed list and the token
 * in fields, stores the raw list under "vediolist" and shows each camera's name. onItemClick then
 * reads the same list by row position and passes that camera's url, the position and the token to
 * MediaPlayerActivity.
 */
package com.jalvario.schoolinhand.modules.vedios;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.MapJson;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频板块：用户可看的摄像头列表(保存在 "vediolist")，点击进入播放
 */
public class VedioFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Each map is one camera from the server's JSON array; ListView rows follow its order, so a
     * row position indexes it directly.
     */
    private List<Map<String, String>> cameras;
    private String token;// 摄像头服务的 accessToken

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vedio, null);
        listView = (ListView) view.findViewById(R.id.vedio_list);
        listView.setOnItemClickListener(this);
        getCameras();
        return view;
    }

    /** 获取摄像头列表与 token；没有摄像头或请求失败时提示检查网络 */
    private void getCameras() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getAppUser().getUuid());
        String url = UrlBuilder.build("/api/cameras", params);
        Volley.newRequestQueue(getActivity()).add(new FastJsonRequest<SdkHttpResult>(url, SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult sdkHttpResult) {
                        // A null reply or any code other than 200 leaves result null; its list
                        // then reads as "" and parses to an empty list.
                        JSONObject result = sdkHttpResult != null && sdkHttpResult.getCode() == 200 ? JSON.parseObject(sdkHttpResult.getResult()) : null;
                        String list = result == null ? "" : result.getString("cameras");
                        cameras = MapJson.String2SceneList(list);
                        // An empty camera list is handled like a network failure: only the toast
                        // is shown, and nothing is stored or listed.
                        if (cameras.isEmpty()) {
                            WinToast.toast(getActivity(), R.string.checkNetwork);
                            return;
                        }
                        token = result.getString("token");
                        // Only a non-empty list reaches here, so a previously stored list is not
                        // overwritten by an empty reply.
                        AppContext.saveSharedPreferences("vediolist", list);
                        List<String> names = new ArrayList<String>();
                        for (Map<String, String> camera : cameras) {
                            names.add(camera.get("name"));
                        }
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WinToast.toast(getActivity(), R.string.checkNetwork);
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
        intent.putExtra("appAsset", cameras.get(position).get("url"));
        intent.putExtra("playPosition", position);
        intent.putExtra("token", token);
        startActivity(intent);
    }
}
