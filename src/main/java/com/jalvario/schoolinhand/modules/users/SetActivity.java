/*
 * A settings screen that sends each row to another screen, a cache-clearing dialog, logout, or a
 * flow for changing the portrait. The portrait flow runs in stages. A bottom popup offers camera
 * or gallery. onActivityResult passes the captured or picked image to the system crop activity and
 * saves the cropped bitmap into a local folder. It then asks the server for an upload token and
 * uploads the file to Qiniu storage, tagged with the user's id. The static portraitPath and the
 * tmpuri field carry state between stages, and several failure or cancel paths set portraitPath to
 * null. A successful upload closes the screen through the handler.
 */
package com.jalvario.schoolinhand.modules.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.jalvario.schoolinhand.App;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.LoginActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.users.adapters.DataCleanManager;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.UpdateManager;
import com.jalvario.schoolinhand.util.UrlBuilder;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {

	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;

	/**
	 * Folder under external storage that holds both camera output and cropped images; photo and
	 * saveMyBitmap each create it if it is missing.
	 */
	private String TEMP_TAKE_PHOTO_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/schoolpicture";

	/**
	 * The three request codes tell the results apart in onActivityResult, so they must stay
	 * distinct from each other.
	 */
	private int TAKE_PHOTO_REQUEST_CODE = 1; // 拍照
	private int SELECT_PHOTO_REQUEST_CODE = 2; // 选择照片
	private int CUT_PHOTO_REQUEST_CODE = 3; // 裁剪照片
	/**
	 * Records the last chosen source: photo sets it to 1 and selectPhoto sets it to 2.
	 */
	private int SELECT_PHOTO_OR_TAKE_PHOTO = 0;

	private Bitmap bm;

	// 七牛相关
	public static String portraitPath = null;
	/**
	 * File Uri the camera is told to write to. photo sets it, and it is read back when the
	 * TAKE_PHOTO result arrives, because that branch takes its image from this file rather than
	 * from the result Intent.
	 */
	private Uri tmpuri;

	private ArrayList<AppChild> childArrayList;

	/**
	 * Created lazily on the first token request and stopped in onDestroy; it stays null if no
	 * upload was started.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		// Registers this screen in App's activity list so logout's finishAllActivities can close
		// it; onDestroy removes it again.
		App.addActivity(this);

		viewEvent();
	}

	/**
	 * 初始化事件
	 */
	public void viewEvent() {
		findViewById(R.id.as_back).setOnClickListener(this); // 返回

		findViewById(R.id.set_btnPassword).setOnClickListener(this); // 修改密码
		findViewById(R.id.set_btnUpdate).setOnClickListener(this); // 检查更新
		findViewById(R.id.set_btnLogout).setOnClickListener(this); // 退出登陆
		findViewById(R.id.aa_agree).setOnClickListener(this);
		findViewById(R.id.aa_web).setOnClickListener(this); // 关于我们
		findViewById(R.id.set_btnAction).setOnClickListener(this); // 动账通知
		findViewById(R.id.set_clearCache).setOnClickListener(this); // 清理缓存
		findViewById(R.id.set_updateProitear).setOnClickListener(this); // 修改头像
		findViewById(R.id.updateUserInfo).setOnClickListener(this); // 修改用户信息

		TextView set_shuttle = (TextView) findViewById(R.id.set_shuttle);
		LinearLayout set_shuttle_LLayout = (LinearLayout) findViewById(R.id.set_shuttle_LLayout);
		set_shuttle.setOnClickListener(this);

		// The shuttle row is hidden when the user has no children on record.
		childArrayList = AppContext.getChild();
		if (childArrayList.size() <= 0) {
			set_shuttle_LLayout.setVisibility(View.GONE);
		}

		parentView = getLayoutInflater().inflate(R.layout.activity_set, null);
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup close on outside touches, together with
		// setOutsideTouchable.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		// Tapping the popup's backdrop closes it; clearAnimation drops the slide-in animation that
		// onClick started on the panel.
		view.findViewById(R.id.parent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});

		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// photo and selectPhoto only launch the external activity, and their
						// results come back later in onActivityResult.
						photo();
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});

		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPhoto();
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.as_back:
			finish();
			break;
		case R.id.updateUserInfo:
			Intent updateIntent = new Intent(this,
					UpdateUserInoActivity.class);
			startActivity(updateIntent);
			break;
		case R.id.set_updateProitear:
			// Plays the slide-in on the panel, then shows the popup along the bottom edge of the
			// window.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.set_shuttle:
			Intent shuttleIntent = new Intent(this, ShuttleActivity.class);
			startActivity(shuttleIntent);
			break;
		case R.id.set_btnPassword:// 修改密码
			Intent intent = new Intent(SetActivity.this,
					SettingPasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.set_btnUpdate:
			// 检查更新

			new UpdateManager().QueryApkVersion(this, true);

			break;
		case R.id.set_btnAction:// 动账通知
			Intent intent2 = new Intent(SetActivity.this, ActionActivity.class);
			startActivity(intent2);
			break;
		case R.id.set_clearCache:// 清除缓存
			// The title shows the cache size measured when the dialog is built. On confirm, the
			// cache is cleared and the same dialog switches to a done state with its confirm
			// listener removed, so a second tap does not clear again.
			new SweetAlertDialog(this, 3)
					.setTitleText(
							"当前可清理缓存"
									+ DataCleanManager.getTotalCacheSize(this))
					.setContentText("").setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									DataCleanManager.clearAllCache(SetActivity.this);
									sDialog.setTitleText("清除成功!").setContentText("")
											.setConfirmText("OK")
											.setConfirmClickListener(null)
											.changeAlertType(2);

								}
							}).show();
			break;
		case R.id.set_btnLogout:// 退出登陆
			// Logout order: drop the cached user, close every registered activity, delete local
			// database data, then open the login screen and finish this one explicitly.
			AppContext.deleteCache();
			App.finishAllActivities();
			SQLiteUtils.deleteAllData();
			Intent intent1 = new Intent(SetActivity.this, LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.aa_web:
			Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.schoolapp.example"));
			startActivity(intent3);
			break;
		case R.id.aa_agree:
			Intent intent4 = new Intent(this, AgreeActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// First stage: both the camera and the gallery results go on to the same crop request.
		if (requestCode == TAKE_PHOTO_REQUEST_CODE
				|| requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
					// The gallery returns a content Uri in the Intent, while the camera result
					// relies on the file named in tmpuri.
					uri = data.getData();
				} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
					uri = tmpuri;
				}

				if (uri != null) {
					// Crop request with a 1:1 aspect ratio and a 132x132 output. "return-data"
					// makes the crop activity hand the bitmap back inline in the "data" extra
					// instead of writing a file.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 132);
					intent.putExtra("outputY", 132);
					intent.putExtra("return-data", true);
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
				} else {
					return;
				}

			} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
				// A cancelled capture clears the path that photo set in advance, so no stale path
				// is left behind; a cancelled gallery pick leaves portraitPath as it was.
				portraitPath = null; // 取消拍照：没有新头像
			}

			return;
		}
		if (requestCode == CUT_PHOTO_REQUEST_CODE) {
			// 收到资源结果
			if (resultCode == RESULT_OK && data != null) {
				// saveMyBitmap either points portraitPath at the new file or sets it to null on
				// failure, and the null check below depends on that.
				bm = data.getExtras().getParcelable("data");
				// 将新照片存储于本地相册
				saveMyBitmap(bm);
				if (portraitPath == null) {
					return;
				}
				// Without a network, only a toast is shown and portraitPath keeps the saved file's
				// path.
				if (NetworkInfoManager.isNetworkAvailable(this)) {
					// 获得七牛的token
					getVolleyResult(portraitPath, AppContext.getAppUser()
							.getUuid());
				} else {
					WinToast.toast(this, R.string.checkNetwork);
				}
			}
		}
	}

	/**
	 * Writes the bitmap into a new uniquely named file in the photo folder and sets portraitPath
	 * to it. If the file or stream cannot be created, it shows a failure toast, sets portraitPath
	 * to null and returns. Flush and close errors are only printed.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);

		if (!myImageDir.exists()) {
			myImageDir.mkdirs();
		}

		File imagFile = null;
		try {
			// createTempFile inserts a random part between the millisecond prefix and the suffix,
			// so two saves in the same millisecond still get different names.
			imagFile = File.createTempFile(
					"" + System.currentTimeMillis(), ".jpg", myImageDir);

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imagFile == null) {
			WinToast.toast(this, "更换失败");
			portraitPath = null;
			return;
		}
		// The path is set before any bytes are written, so a later compress or write failure still
		// leaves it pointing at this file.
		portraitPath = Uri.fromFile(imagFile).getPath();

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imagFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			WinToast.toast(this, "更换失败");
			portraitPath = null;
			return;
		}
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 照相获取图片
	 */
	private void photo() {
		// Creates a destination file up front so the camera writes its full image there. On
		// failure it shows a toast and does not open the camera.
		SELECT_PHOTO_OR_TAKE_PHOTO = 1;
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);

		if (!myImageDir.exists()) {
			myImageDir.mkdirs();

		}

		File imagFile = null;
		try {
			imagFile = File.createTempFile(
					"" + System.currentTimeMillis(), ".jpg", myImageDir);

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imagFile == null) {
			WinToast.toast(this, "更换失败");
			return;
		}
		// portraitPath is set here as well, and saveMyBitmap overwrites it with the cropped file
		// after the crop.
		tmpuri = Uri.fromFile(imagFile);
		portraitPath = tmpuri.getPath();
		i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
		startActivityForResult(i, TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * 选择相册的照片
	 */
	private void selectPhoto() {
		SELECT_PHOTO_OR_TAKE_PHOTO = 2;
		// ACTION_PICK over the external image store limits the chooser to images.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(pickIntent, SELECT_PHOTO_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue exists only if a token request was made.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		App.removeActivity(this);
	}

	/**
	 * Built on the main thread during field initialisation, so finish runs on that thread even
	 * though the upload callback sends the message. Only message 1 is acted on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finish();
			}
		};
	};

	/**
	 * 
	 * 功能：获取七牛云token
	 * 
	 */
	public void getVolleyResult(final String imgPath, final String userUuid) {

		// One key is generated and passed both to the token request and to qnUpload, so the token
		// request and the stored file use the same name.
		final String key = makeCloudFileName();
		Map<String, String> map = new HashMap<>();
		map.put("bucket", "headpic");
		map.put("key", key);

		// bucket and key are sent as query parameters of a GET request built by UrlBuilder.
		String url = UrlBuilder.build("/api/portraitToken", map);

		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}

		// Passing a null body with Method.GET makes this a plain GET; the reply is parsed again
		// with fastjson into SdkHttpResult.
		JsonObjectRequest fastJson = new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String result = response.toString();

						if (result != null) {
							SdkHttpResult data = JSON.parseObject(result,
									SdkHttpResult.class);
							// Code 200 in the body means success, and the body's result field
							// holds the upload token.
							if (data != null && data.getCode() == 200) {
								String token = data.getResult();
								qnUpload(token, key, imgPath, userUuid);
							} else {
								WinToast.toast(SetActivity.this, "更换失败");
							}
						} else {
							WinToast.toast(SetActivity.this, "更换失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a transport error clears portraitPath; a non-200 body shows a toast
						// and leaves it set.
						portraitPath = null;
						WinToast.toast(SetActivity.this, R.string.checkNetwork);
					}
				});

		requestQueue.add(fastJson);

	}

	/**
	 * 生成七牛文件名
	 * 
	 * @return
	 */
	public String makeCloudFileName() {
		// A random UUID plus ".jpg", so each upload gets a new 40-character key (36 for the UUID
		// and 4 for the suffix).
		String fileName = UUID.randomUUID().toString() + ".jpg";
		return fileName;
	}

	/**
	 * 功能：上传到七牛云服务器
	 * 
	 */
	public void qnUpload(String token, String key, String imgPath,
			String userUuid) {
		UploadManager uploadManager = new UploadManager();

		File file = new File(imgPath);

		// The "x:"-prefixed entries travel with the upload as Qiniu custom variables and carry the
		// user id and the target entity and field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("x:id", userUuid);
		map.put("x:entity", "users");
		map.put("x:field", "portrait");

		// No MIME type, no CRC check, and no progress or cancel handlers.
		UploadOptions uploadOptions = new UploadOptions(map, null, false,
				null, null);

		uploadManager.put(file, key, token, new UpCompletionHandler() {

			@Override
			public void complete(final String key, ResponseInfo info,
					JSONObject res) {

				// On success, the screen is closed through handler message 1 and a success toast
				// is shown. On failure, portraitPath is cleared.
				if (info.isOK()) {

					handler.sendEmptyMessage(1);

					WinToast.toast(SetActivity.this, "更换成功");
				} else {
					portraitPath = null;
					WinToast.toast(SetActivity.this, "更换失败");
				}
			}
		}, uploadOptions);
	}

}
