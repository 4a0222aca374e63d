/*
 * Signs the user in with a phone number and password, then loads their children before opening the
 * main screen. The click handler sends a login GET through Volley. On code 200 it caches the user,
 * and getChildren chains a second request with that user's uuid. Only when that request also
 * returns 200 are the children cached and MainActivity started. A single loading dialog spans both
 * requests, and the shared errorListener handles network errors for both.
 */
package com.jalvario.schoolinhand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.rongyun.ui.LoadingDialog;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号与密码，成功后缓存用户和孩子，进入主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText login_phone, login_password;
    private RequestQueue requestQueue;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        requestQueue = Volley.newRequestQueue(this);
        mDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Only the phone number is trimmed; the password is sent exactly as typed.
        String phone = login_phone.getText().toString().trim();
        String password = login_password.getText().toString();
        // An empty phone number or password stops here with a toast, and no request is made.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            WinToast.toast(this, "请输入手机号和密码");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The parameters are handed to UrlBuilder.build, because FastJsonRequest always sends a
        // GET with no body.
        map.put("id", phone);
        map.put("psd", password);
        requestQueue.add(new FastJsonRequest<SdkHttpResult>(UrlBuilder.build("/api/login", map), SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult data) {
                        // Any code other than 200 counts as a failure, and the result text is
                        // shown as the reason.
                        if (data.getCode() == 200) {
                            AppUser appUser = JSON.parseObject(data.getResult(), AppUser.class);
                            // The user is cached before the children request, so a failure in that
                            // request still leaves a saved user.
                            AppContext.saveAppUser(appUser);
                            getChildren(appUser.getUuid());
                        } else {
                            // On success the dialog stays up, because getChildren continues the
                            // flow and dismisses it.
                            mDialog.dismiss();
                            WinToast.toast(LoginActivity.this, "登录失败：" + data.getResult());
                        }
                    }
                }, errorListener));
        // Shown right after queueing; Volley delivers responses later on the main thread, so the
        // dismiss calls in the callbacks come after this show.
        mDialog.show();
    }

    /** 获取并缓存孩子，之后进入主界面 */
    private void getChildren(String userId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        requestQueue.add(new FastJsonRequest<SdkHttpResult>(UrlBuilder.build("/api/children", map), SdkHttpResult.class,
                new Response.Listener<SdkHttpResult>() {
                    @Override
                    public void onResponse(SdkHttpResult data) {
                        // Dismissed for both outcomes, which ends the dialog started in onClick.
                        mDialog.dismiss();
                        if (data.getCode() == 200) {
                            // Copies the parsed list into an ArrayList, the type that saveChild
                            // takes and getChild returns.
                            AppContext.saveChild(new ArrayList<AppChild>(JSON.parseArray(data.getResult(), AppChild.class)));
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen, so pressing Back on the main
                            // screen does not return to it.
                            finish();
                        } else {
                            WinToast.toast(LoginActivity.this, "登录失败：" + data.getResult());
                        }
                    }
                }, errorListener));
    }

    /**
     * Shared by both requests. Any Volley error, including a ParseError from FastJsonRequest,
     * dismisses the dialog and shows the network message.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mDialog.dismiss();
            WinToast.toast(LoginActivity.this, R.string.checkNetwork);
        }
    };
}
