/*
 * A change-password screen that checks its three fields locally, then POSTs the user's phone
 * number, old password and new password as form fields to the updateUser endpoint through Volley.
 * A loading dialog stays up until a response or an error arrives. A 200 code closes the screen,
 * and any other code is reported as a wrong old password.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.rongyun.ui.LoadingDialog;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能：修改密码
 * 
 */
public class SettingPasswordActivity extends Activity implements
		View.OnClickListener {
	private EditText password_old, password_new, password_new_again;
	private String oldpassword;
	private String newpassword;
	private String againnewpassword;

	private LoadingDialog mDialog;

	/**
	 * Created in onCreate and stopped in onDestroy, so it exists for the whole life of the screen.
	 */
	public RequestQueue requestQueue;
	private String TAG = SettingPasswordActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpassword);

		App.addActivity(this);

		findViewById(R.id.sp_back).setOnClickListener(this); // 返回
		findViewById(R.id.password_succeed).setOnClickListener(this); // 确认提交按钮

		password_old = (EditText) findViewById(R.id.password_old);
		password_new = (EditText) findViewById(R.id.password_new);
		password_new_again = (EditText) findViewById(R.id.password_new_again);
		requestQueue = Volley.newRequestQueue(this);

		mDialog = new LoadingDialog(this);

	}

	/**
	 * Checks run in order: any empty field, then a new password shorter than 6 characters, then a
	 * mismatch. For example, "abc12" (5 characters) is rejected before the two new entries are
	 * compared. Only the new password's length is checked.
	 */
	public void viewAction() {
		oldpassword = password_old.getText().toString();
		newpassword = password_new.getText().toString();
		againnewpassword = password_new_again.getText().toString();
		if (TextUtils.isEmpty(oldpassword) || TextUtils.isEmpty(newpassword)
				|| TextUtils.isEmpty(againnewpassword)) {
			WinToast.toast(this, "请填写完整信息");
			return;
		}
		if (newpassword.length() < 6) {
			WinToast.toast(this, "新密码不能少于6位");
		} else if (!newpassword.equals(againnewpassword)) {
			WinToast.toast(this, "新密码两次输入不一致，请重新输入");
		} else {

			AppUser appUser = AppContext.getAppUser();
			final Map<String, String> map = new HashMap<String, String>(3);
			// The "id" field carries the user's phone1 value, not a uuid.
			map.put("id", appUser.getPhone1());
			map.put("psd", oldpassword);
			map.put("psd2", newpassword);

			// 密码放在 POST 表单里，不进地址
			String strUrl = UrlBuilder.build("/api/updateUser", null);

			// Overriding getMethod and getParams makes FastJsonRequest send the map as a POST form
			// body and parse the reply into SdkHttpResult.
			FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(
					strUrl, SdkHttpResult.class,
					new Response.Listener<SdkHttpResult>() {
						@Override
						public void onResponse(SdkHttpResult data) {

							data.getResult();
							// Any code other than 200 shows the wrong-old-password message,
							// whatever the server's reason.
							if (data.getCode() == 200) {
								WinToast.toast(SettingPasswordActivity.this,
										"密码修改成功");
								finish();
							} else {
								WinToast.toast(SettingPasswordActivity.this,
										"旧密码不正确");
							}
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// Shows the error's own message when it has one; otherwise shows the
							// network-check string.
							if (error != null) {
								Log.e(TAG, String.valueOf(error.getMessage()));
								WinToast.toast(SettingPasswordActivity.this, error.getMessage() != null
										? error.getMessage() : getString(R.string.checkNetwork));
							}
						}
					}) {
				@Override
				public int getMethod() {
					return Method.POST;
				}

				@Override
				protected Map<String, String> getParams() {
					return map;
				}
			};
			
			requestQueue.add(fastJson);
			// The isShowing check keeps the dialog from being shown twice when the button is
			// tapped again while a request is pending.
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sp_back:
			finish();

			break;

		case R.id.password_succeed:// 确认提交
			viewAction();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate.
		requestQueue.stop();
		App.removeActivity(this);
	}
}
