/*
 * Shows the signed-in user's profile and each child's relationship in an editable form, and sends
 * changes to the server. initVariable fills the form from the user and children cached in
 * AppContext. submit validates the fields, then either posts the profile at once or first asks for
 * an upload token, uploads the cropped portrait and goes on through handler to submitUserInfo. A
 * new portrait comes from the camera or gallery through the popup and the system crop activity,
 * and is written to a local file whose path is kept in portraitPath; that field decides whether
 * submit uploads an image. After a successful save, saveSuccess writes the form values back into
 * the cached user and child list.
 */
package com.jalvario.schoolinhand.modules.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppUser;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.modules.users.slidedatetimepicker.SlideDateTimeListener;
import com.jalvario.schoolinhand.modules.users.slidedatetimepicker.SlideDateTimePicker;
import com.jalvario.schoolinhand.rongyun.ui.LoadingDialog;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.KeyBoardUtils;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.RegexTools;
import com.jalvario.schoolinhand.util.UrlBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

//修改用户信息界面
public class UpdateUserInoActivity extends FragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.as_back)
	TextView as_back;
	@ViewInject(R.id.userPortrait)
	ImageView userPortrait;
	@ViewInject(R.id.userPortrait_RLayout)
	RelativeLayout userPortrait_RLayout;
	@ViewInject(R.id.userName)
	EditText userName;
	@ViewInject(R.id.nickName)
	EditText nickName;
	@ViewInject(R.id.nickName_RLayout)
	RelativeLayout nickName_RLayout;
	@ViewInject(R.id.gender)
	Spinner gender;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.child_relationShip_LLyout)
	LinearLayout child_relationShip_LLyout;
	@ViewInject(R.id.chile_relationship_LLayout)
	LinearLayout chile_relationship_LLayout;

	@ViewInject(R.id.email)
	EditText email;
	@ViewInject(R.id.email_RLayout)
	RelativeLayout email_RLayout;
	@ViewInject(R.id.address)
	EditText address;
	@ViewInject(R.id.address_RLayout)
	RelativeLayout address_RLayout;
	@ViewInject(R.id.birthday)
	TextView birthday;
	@ViewInject(R.id.birthday_RLayout)
	RelativeLayout birthday_RLayout;
	@ViewInject(R.id.submit)
	TextView submit;
	/**
	 * Cached user read once in initVariable; saveSuccess changes this same object and stores it
	 * back through AppContext.
	 */
	private AppUser appUser;
	/**
	 * Row i of chile_relationship_LLayout is built from element i of this list, and getChildInfo
	 * relies on that matching order.
	 */
	private ArrayList<AppChild> childArrayList;
	private LayoutInflater inflater;
	private RequestQueue requestQueue;
	private SlideDateTimePicker slideDatePicker;
	/**
	 * Birthdays are shown and sent in this day-level form, so a day-of-month of 5 prints as 05.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	private LoadingDialog mDialog;
	/**
	 * Null or empty means no new portrait, so submit skips the upload. It is set by photo and
	 * saveMyBitmap, and cleared on a cancelled capture, a failed save or a network error.
	 */
	public String portraitPath;
	/**
	 * Message codes for handler: the first continues from the upload to the profile request, the
	 * second finishes a save.
	 */
	private final int SAVE_HEAD_SUCCESS = 1;
	private final int SUBMIT_SUCCESS = 2;
	/**
	 * Gender codes compared with appUser.getGender(). The gender spinner position is sent and
	 * stored as the gender, so position 1 must be the item for code 1 and position 0 the item for
	 * code 0.
	 */
	private final int BOY = 1;
	private final int GRIL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the form opens, although it contains EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_update_userinfo);
		// Must follow setContentView and come before the init calls, which all use the injected
		// views.
		ViewUtils.inject(this);
		// The gender adapter has to be set before initVariable calls setSelection on that spinner.
		initSpinnerData();
		initPopupWindow();
		initVariable();
		initListener();

	}

	private void initSpinnerData() {
		String[] genderArray = getResources().getStringArray(R.array.gender);
		List<String> genderList = Arrays.asList(genderArray);
		ArrayAdapter adapter = new ArrayAdapter(UpdateUserInoActivity.this, R.layout.spinner_item, genderList);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		gender.setAdapter(adapter);
	}

	/**
	 * Built once in initPopupWindow and shown from onClick when the portrait row is tapped.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;

	private void initPopupWindow() {
		// This separate inflate is not the popup's anchor: onClick anchors it to the tapped row.
		parentView = getLayoutInflater().inflate(R.layout.activity_update_userinfo, null);
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty background drawable, together with focusable and outside-touchable, lets
		// touches outside the content and the back key close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Tapping the outer area closes the popup. Every handler also clears the slide-in
		// animation that onClick started on ll_popup.
		view.findViewById(R.id.parent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera or gallery activity is started first, then the popup is closed behind
				// it.
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhoto();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Clicks go to the rows, not the EditTexts; onClick then moves focus to the matching field and
	 * opens the keyboard.
	 */
	private void initListener() {
		as_back.setOnClickListener(this);
		userPortrait_RLayout.setOnClickListener(this);
		nickName_RLayout.setOnClickListener(this);
		address_RLayout.setOnClickListener(this);
		email_RLayout.setOnClickListener(this);
		submit.setOnClickListener(this);
		birthday_RLayout.setOnClickListener(this);
	}

	private void initVariable() {
		// Later lines call appUser's getters directly, so a user must already be cached when the
		// screen opens.
		appUser = AppContext.getAppUser();
		childArrayList = AppContext.getChild();
		inflater = LayoutInflater.from(this);
		requestQueue = Volley.newRequestQueue(this);
		mDialog = new LoadingDialog(this);

		// With no children the whole relationship section is hidden, its row container stays
		// empty, and getChildInfo returns "".
		if (childArrayList == null || childArrayList.size() <= 0) {
			child_relationShip_LLyout.setVisibility(View.GONE);
		} else {
			fillChild(childArrayList);
		}

		// A missing or empty portrait URL falls back to the launcher icon.
		if (appUser.getPortrait() != null && !appUser.getPortrait().equals("")) {
			new BitmapUtils(this).display(userPortrait, appUser.getPortrait());
		} else {
			userPortrait.setImageResource(R.drawable.ic_launcher);
		}
		userName.setText(appUser.getName());

		// The stored value can be the literal text "null", which is treated like a missing value
		// and leaves the field empty.
		if (appUser.getNickName() != null && !appUser.getNickName().equals("null"))
			nickName.setText(appUser.getNickName());

		phone.setText(appUser.getPhone1());

		// Only codes 1 and 0 pick an item; any other value leaves the spinner on its first item,
		// so position 0 is sent on submit.
		if (appUser.getGender() == BOY) {
			gender.setSelection(1);
		} else if (appUser.getGender() == GRIL) {
			gender.setSelection(0);
		}

		if (appUser.getAddress() != null && !appUser.getAddress().equals("null")) {
			address.setText(appUser.getAddress());
			L.i("getAddress：" + appUser.getAddress());
		}

		if (appUser.getEmail() != null && !appUser.getEmail().equals("null")) {
			email.setText(appUser.getEmail());
			L.i("getEmail：" + appUser.getEmail());
		}

		if (appUser.getBirth() != null && !appUser.getBirth().equals("null")) {
			birthday.setText(appUser.getBirth());
		}
	}

	private void fillChild(ArrayList<AppChild> childArrayList) {
		// Clearing first means rows are never duplicated if this runs again.
		chile_relationship_LLayout.removeAllViews();
		for (int i = 0; i < childArrayList.size(); i++) {
			AppChild child = childArrayList.get(i);
			View view = inflater.inflate(R.layout.child_item, null);
			TextView childName = (TextView) view.findViewById(R.id.child_Name);
			childName.setText(child.getName());
			// The child's uuid rides on the name view's tag and is read back by getChildInfo when
			// the request is built.
			childName.setTag(child.getUuid());
			Spinner spinner = (Spinner) view.findViewById(R.id.child_relationship);
			// A null relationship becomes "" so fillSpinner can call equals on it safely.
			if (child.getRelationShip() != null && !child.getRelationShip().equals("")) {
				fillSpinner(spinner, child.getRelationShip());
			} else {
				fillSpinner(spinner, "");
			}
			chile_relationship_LLayout.addView(view);
		}
	}

	// 下拉列表数据绑定
	void fillSpinner(Spinner spinner, String relationShip) {
		// Each child row gets its own adapter over the same relationship array.
		String[] filiationArray = getResources().getStringArray(R.array.filiation);
		List<String> filiationrList = Arrays.asList(filiationArray);
		ArrayAdapter filiationradapter = new ArrayAdapter(this, R.layout.spinner_item, filiationrList);
		filiationradapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(filiationradapter);

		// Selection is by exact string match. With no match the spinner stays on its first entry;
		// if entries repeat, the last match wins.
		for (int i = 0; i < filiationrList.size(); i++) {
			if (relationShip.equals(filiationrList.get(i))) {
				spinner.setSelection(i);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.as_back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.userPortrait_RLayout:
			// The animation runs on the content layout, and showAtLocation pins the popup to the
			// bottom of the window the tapped row belongs to.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			break;
		case R.id.nickName_RLayout:
			nickName.setFocusable(true);
			setFocusable(nickName);
			break;
		case R.id.birthday_RLayout:

			// The picker always opens on today, not on the stored birthday; the chosen date comes
			// back through listener.
			slideDatePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
					.setInitialDate(new Date()).build();
			slideDatePicker.show();
			break;
		case R.id.address_RLayout:
			address.setFocusable(true);
			setFocusable(address);
			break;
		case R.id.email_RLayout:
			email.setFocusable(true);
			setFocusable(email);
			break;
		}
	}

	void submit() {

		// Two toast suffixes: the first is used for the name and nickname, the second for the
		// address.
		String checkIllegalString_NOT_NULL = "不允许为空或出现特殊字符";
		String checkIllegalString_IS_NULL = "不允许出现特殊字符";
		// The name is rejected when RegexTools.hasNonChineseEnglishNum returns true, or when it is
		// empty. The nickname and address use the same sense, but an empty address passes. For
		// email the sense is reversed: a non-empty value is rejected when the check returns false.
		// An empty email passes.
		if (RegexTools.hasNonChineseEnglishNum(userName.getText().toString().trim())
				|| userName.getText().toString().trim().equals("")) {
			WinToast.toast(this, "姓名" + checkIllegalString_NOT_NULL);
		} else if (RegexTools.hasNonChineseEnglishNum(nickName.getText().toString().trim())) {
			WinToast.toast(this, "昵称" + checkIllegalString_NOT_NULL);
		} else if (RegexTools.hasNonChineseEnglishNum(address.getText().toString().trim())
				&& !address.getText().toString().trim().equals("")) {
			WinToast.toast(this, "地址" + checkIllegalString_IS_NULL);
		} else if (!RegexTools.hasNonChineseEnglishNum(email.getText().toString().trim())
				&& !email.getText().toString().trim().equals("")) {
			WinToast.toast(this, "邮箱格式不正确");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any view in this window supplies the token needed to close the keyboard; email is
			// used here.
			imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

			// Network is checked once, before either path.
			if (NetworkInfoManager.isNetworkAvailable(this)) {
				// Without a new portrait only the profile request is sent. Otherwise the chain is
				// token request, upload, then the profile request through handler.
				if (portraitPath == null || portraitPath.equals("")) {
					submitUserInfo();
				} else {
					getVolleyResult(portraitPath, AppContext.getAppUser().getUuid());
				}
			} else {
				WinToast.toast(this, R.string.checkNetwork);
			}
		}
	}

	/**
	 * Makes the field focusable even in touch mode, moves focus to it and opens the soft keyboard
	 * for it.
	 */
	public void setFocusable(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.findFocus();
		KeyBoardUtils.openKeybord(et, this);
	}

	/**
	 * File Uri the camera writes into; onActivityResult hands it to the crop step after a capture.
	 */
	private Uri tmpuri;
	/**
	 * Folder on external storage that holds both camera captures and cropped portraits.
	 */
	private String TEMP_TAKE_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/schoolpicture";
	/**
	 * These codes tell capture, gallery pick and crop results apart in onActivityResult.
	 */
	private int TAKE_PHOTO_REQUEST_CODE = 1;
	private int SELECT_PHOTO_REQUEST_CODE = 2;
	private int CUT_PHOTO_REQUEST_CODE = 3;
	private int SELECT_PHOTO_OR_TAKE_PHOTO = 0;

	private void photo() {
		SELECT_PHOTO_OR_TAKE_PHOTO = 1;
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);
		if (!myImageDir.exists())// If the directory does not exist
		{
			myImageDir.mkdirs(); // create the directory
		}
		File imagFile = null;
		try {
			// createTempFile adds its own unique part to the millisecond prefix, so two captures
			// never share a file.
			imagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", myImageDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If no file could be made, the camera is not started and portraitPath is left as it was.
		if (imagFile == null) {
			WinToast.toast(this, R.string.saveFail);
			return;
		}
		tmpuri = Uri.fromFile(imagFile);
		// The path is recorded before the camera starts. A cancelled capture clears it again in
		// onActivityResult, so a later submit uploads no empty file.
		portraitPath = tmpuri.getPath();
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
		// thumbnail.
		i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
		// 启动开 并且通过startActivityForResult返回intent
		startActivityForResult(i, TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * The picked image's Uri comes back in the result intent's data and then goes to the crop
	 * step.
	 */
	private void selectPhoto() {
		SELECT_PHOTO_OR_TAKE_PHOTO = 2;
		// 从相册中选取一张图片
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// 启动开 并且通过startActivityForResult返回intent
		startActivityForResult(pickIntent, SELECT_PHOTO_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Capture and gallery results both go to the crop step; only the source Uri differs.
		if (requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == SELECT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (requestCode == SELECT_PHOTO_REQUEST_CODE)// 从相册钟选取图片
				{
					uri = intent.getData();
				} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
					uri = tmpuri;
				}
				if (uri != null) {
					// 启动裁剪图片
					Intent intent1 = new Intent("com.android.camera.action.CROP");
					// The crop asks for a 1:1 square, scaled to 150 by 150, returned inline as a
					// Bitmap under "data" because of return-data.
					intent1.setDataAndType(uri, "image/*");
					intent1.putExtra("crop", "true");
					intent1.putExtra("aspectX", 1);// 将图片裁减为正方形
					intent1.putExtra("aspectY", 1);
					intent1.putExtra("outputX", 150);// 指定收益图像的大小
					intent1.putExtra("outputY", 150);
					intent1.putExtra("return-data", true);
					intent1.putExtra("noFaceDetection", true);// 是否取消脸部侦测
					// 启动开 并且通过startActivityForResult返回intent
					startActivityForResult(intent1, CUT_PHOTO_REQUEST_CODE);
				}
			} else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
				portraitPath = null; // 取消拍照：没有新头像
			}
		} else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
			if (resultCode == RESULT_OK && intent != null) {
				// saveMyBitmap writes the crop to a new file and points portraitPath at it,
				// replacing the camera file's path, so the preview and any upload use the cropped
				// image.
				bm = intent.getExtras().getParcelable("data");
				saveMyBitmap(bm);
				new BitmapUtils(this).display(userPortrait, portraitPath);
			}
		}
	}

	private Bitmap bm;

	/**
	 * On either failure it toasts and clears portraitPath so submit sends no image. The path is
	 * set before the bitmap is written.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);
		if (!myImageDir.exists())// If the directory does not exist
		{
			myImageDir.mkdirs(); // create the directory
		}
		File imagFile = null;
		try {
			imagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", myImageDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imagFile == null) {
			WinToast.toast(this, R.string.saveFail);
			portraitPath = null;
			return;
		}
		portraitPath = Uri.fromFile(imagFile).getPath();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imagFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			WinToast.toast(this, R.string.saveFail);
			portraitPath = null;
			return;
		}
		// PNG is lossless, so the quality value 100 has no effect here.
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

	public void getVolleyResult(final String imgPath, final String userUuid) {

		// The dialog stays up through the token request, the upload and the profile request;
		// submitUserInfo only shows it if it is not already showing.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		// The same key is used to request the token and to name the uploaded file, so the token is
		// issued for exactly that name.
		final String key = makeCloudFileName();
		Map<String, String> map = new HashMap<String, String>();
		map.put("bucket", "headpic");
		map.put("key", key);
		String TOKEN_URL = UrlBuilder.build("/api/portraitToken", map);

		JsonObjectRequest fastJson = new JsonObjectRequest(Request.Method.GET, TOKEN_URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String result = response.toString();
						if (result != null) {
							SdkHttpResult sdkHttpResult = JSON.parseObject(result, SdkHttpResult.class);
							// On code 200 the result string is the upload token. Any other reply
							// closes the dialog and stops the chain.
							if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
								String token = sdkHttpResult.getResult();
								qnUpload(token, key, imgPath, userUuid);
							} else {
								mDialog.dismiss();
								WinToast.toast(UpdateUserInoActivity.this, R.string.saveFail);
							}
						} else {
							mDialog.dismiss();
							WinToast.toast(UpdateUserInoActivity.this, R.string.saveFail);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error drops the pending portrait, so the next submit sends
						// only the profile.
						portraitPath = null;
						mDialog.dismiss();
						WinToast.toast(UpdateUserInoActivity.this, R.string.checkNetwork);
					}
				});
		requestQueue.add(fastJson);

	}

	/**
	 * A random UUID plus ".jpg", a 36-character id followed by the suffix, so each upload gets a
	 * new name.
	 */
	public String makeCloudFileName() {
		return UUID.randomUUID().toString() + ".jpg";
	}

	/**
	 * The "x:" parameters tie the upload to the users entity, its portrait field and this user's
	 * uuid.
	 */
	public void qnUpload(String token, String key, String imgPath, final String userUuid) {
		UploadManager uploadManager = new UploadManager();
		File file = new File(imgPath);
		Map<String, String> map = new HashMap<String, String>();
		// Extra "x:" variables travel with the upload; the user's uuid goes as x:id.
		map.put("x:id", userUuid);
		map.put("x:entity", "users");
		map.put("x:field", "portrait");
		UploadOptions uploadOptions = new UploadOptions(map, null, false, null, null);
		uploadManager.put(file, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {

				// Success goes through handler, so submitUserInfo runs on the thread that created
				// the activity; failure closes the dialog and stops.
				if (info.isOK()) {

					handler.sendEmptyMessage(SAVE_HEAD_SUCCESS);
				} else {
					mDialog.dismiss();
					WinToast.toast(UpdateUserInoActivity.this, R.string.saveFail);
				}

			}
		}, uploadOptions);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SAVE_HEAD_SUCCESS:
				submitUserInfo();
				break;
			case SUBMIT_SUCCESS:
				saveSuccess();
				WinToast.toast(UpdateUserInoActivity.this, R.string.saveSuccess);
				break;
			}
		}

	};

	/**
	 * Every field is sent as a GET query built by UrlBuilder; gender is the spinner position, so
	 * position 1 sends "1".
	 */
	private void submitUserInfo() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", appUser.getUuid());
		param.put("name", userName.getText().toString().trim());
		param.put("nickName", nickName.getText().toString().trim());
		param.put("gender", gender.getSelectedItemPosition() + "");
		param.put("phone1", phone.getText().toString().trim());
		param.put("birth", birthday.getText().toString().trim());
		param.put("address", address.getText().toString().trim());
		param.put("email", email.getText().toString().trim());
		// Besides building the text, getChildInfo writes each selected relationship into
		// childArrayList, and saveSuccess then stores that list.
		param.put("childrens", getChildInfo());
		String url = UrlBuilder.build("/api/checkUserInfo", param);
		L.i("修改信息：" + url);
		JsonObjectRequest fastJson = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String result = response.toString();
						if (result != null) {
							SdkHttpResult sdkHttpResult = JSON.parseObject(result, SdkHttpResult.class);
							if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
								mDialog.dismiss();
								// The dialog is closed here, and the cached data is updated in
								// handler only after the server answers 200.
								handler.sendEmptyMessage(SUBMIT_SUCCESS);
							} else {
								mDialog.dismiss();
								WinToast.toast(UpdateUserInoActivity.this, R.string.saveFail);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						portraitPath = null;
						mDialog.dismiss();
						WinToast.toast(UpdateUserInoActivity.this, R.string.checkNetwork);
					}
				});
		requestQueue.add(fastJson);
	}

	void saveSuccess() {

		// The cached portrait becomes the local file path of the crop, which BitmapUtils can show
		// directly.
		if (portraitPath != null) {
			appUser.setPortrait(portraitPath);
		}
		appUser.setName(userName.getText().toString().trim());
		appUser.setNickName(nickName.getText().toString().trim());
		appUser.setPhone1(phone.getText().toString().trim());
		appUser.setGender(gender.getSelectedItemPosition());
		appUser.setAddress(address.getText().toString().trim());
		appUser.setEmail(email.getText().toString().trim());
		appUser.setBirth(birthday.getText().toString().trim());
		AppContext.saveAppUser(appUser);
		// The child list is stored only when there is at least one child.
		if (childArrayList != null && childArrayList.size() > 0) {
			AppContext.saveChild(childArrayList);
		}
	}

	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {

			// The picked date replaces the birthday text, which submitUserInfo sends as "birth".
			birthday.setText(mFormatter.format(date));
		}

		// Optional cancel listener
		@Override
		public void onDateTimeCancel() {
		}
	};

	// 子女uuid与关系拼接：uuid,关系,uuid,关系
	private String getChildInfo() {
		// Each row adds "uuid,relationship," and the last comma is cut, so rows (u1,A) and (u2,B)
		// give "u1,A,u2,B".
		String str = "";
		for (int i = 0; i < chile_relationship_LLayout.getChildCount(); i++) {
			AppChild child = childArrayList.get(i);
			LinearLayout linearLayout = (LinearLayout) chile_relationship_LLayout.getChildAt(i);
			TextView childName = (TextView) linearLayout.findViewById(R.id.child_Name);
			Spinner spinner = (Spinner) linearLayout.findViewById(R.id.child_relationship);
			String childUuid = childName.getTag().toString();
			String relationship = spinner.getSelectedItem().toString();
			// Writes the choice into the cached child so that saveSuccess stores it.
			child.setRelationShip(relationship);
			String uuid_relationship = childUuid + "," + relationship;
			str += uuid_relationship + ",";
		}
		// With no rows the string stays "", and lastIndexOf would return -1, so the cut is
		// skipped.
		if (!str.equals("")) {
			str = str.substring(0, str.lastIndexOf(","));
		}
		return str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still waiting are no longer processed after
		// the screen is gone.
		requestQueue.stop();
	}

}
