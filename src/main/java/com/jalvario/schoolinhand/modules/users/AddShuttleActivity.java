/*
 * Collects a new pick-up person for the user's children (name, phone, relationship, which
 * children, and a cropped portrait) and sends it as a Qiniu file upload with the details attached
 * as custom parameters. The intent's "type" extra chooses common or temporary mode, and the radio
 * group listener keeps the type field, the time row and the label in step with the checked button.
 * The portrait comes from the camera or the gallery, passes through the system crop screen and is
 * saved to a file whose path portraitPath holds. Submitting validates the fields, fetches an
 * upload token for a fresh key from the server, then qnUpload sends the file and closes the screen
 * on success.
 */
package com.jalvario.schoolinhand.modules.users;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.jalvario.schoolinhand.modules.news.caleandar.CustomDate;
import com.jalvario.schoolinhand.modules.photos.util.Bimp;
import com.jalvario.schoolinhand.modules.users.slidedatetimepicker.SlideDateTimeListener;
import com.jalvario.schoolinhand.modules.users.slidedatetimepicker.SlideDateTimePicker;
import com.jalvario.schoolinhand.rongyun.ui.LoadingDialog;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.DateUtils;
import com.jalvario.schoolinhand.util.L;
import com.jalvario.schoolinhand.util.NetworkInfoManager;
import com.jalvario.schoolinhand.util.QiniuTokenUtils;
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
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddShuttleActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.shuttle_time)
    TextView shuttle_time;    //接送时间
    @ViewInject(R.id.as_back)
    TextView as_back;
    @ViewInject(R.id.as_add)
    TextView as_add;
    @ViewInject(R.id.shuttle_username)
    EditText shuttle_username;    //姓名
    @ViewInject(R.id.shuttle_phone)
    EditText shuttle_phone;        //手机号
    @ViewInject(R.id.portrait)
    ImageView portrait;
    @ViewInject(R.id.RadioGroup)
    RadioGroup radioGroup;    //单选组件
    @ViewInject(R.id.temporary_RadioButton)
    RadioButton temporary_RadioButton;    //临时
    @ViewInject(R.id.commom_RadioButton)
    RadioButton commom_RadioButton;    //常用
    @ViewInject(R.id.relationship)
    Spinner relationship;
    @ViewInject(R.id.shuttle_text)
    TextView shuttle_text;
    @ViewInject(R.id.relationship_text)
    TextView relationship_text;
    @ViewInject(R.id.childer_LLayout)
    LinearLayout childer_LLayout;    //多选框布局
    @ViewInject(R.id.time_LLayout)
    LinearLayout time_LLayout;

    private final String COMMON_SHULLE = "常用接送人姓名";
    private final String LINSHI_SHULLE = "临时接送人姓名";
    /**
     * Holds COMMON (0) or TEMP (1); only the radio group listener sets it, and qnUpload sends it
     * as x:type.
     */
    private int type;
    private final int COMMON = 0;
    private final int TEMP = 1;
    /**
     * Read from the intent's "type" extra; the value "常用" selects common mode and any other value
     * selects temporary mode.
     */
    private String ChooseType;    //判断常用与临时
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayList<AppChild> childArrayList;    //子女列表
    private LayoutInflater inflater;

    private AppUser appUser;
    private LoadingDialog dialog;
    private RequestQueue requestQueue;
    /**
     * Semicolon-terminated child uuids in the order they were checked, for example "a1;b2;";
     * childer_check_name keeps the matching names in the same form.
     */
    private String childer_check_id = "";    //选择的学生id
    private String childer_check_name = "";    //选择的学生姓名
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Path of the portrait file. photo() sets it to the camera target, and saveMyBitmap replaces
     * it with the cropped copy; submit refuses to upload while it is empty.
     */
    public String portraitPath = "";
    private View parentView;    //主界面布局
    private String TEMP_TAKE_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/schoolpicture";
    private int TAKE_PHOTO_REQUEST_CODE = 1;    //使用照相机拍照获取图片
    private int SELECT_PHOTO_REQUEST_CODE = 2; //使用相册中的图片
    private int CUT_PHOTO_REQUEST_CODE = 3; //使用图片裁剪功能
    /**
     * Records the last portrait source, 1 for the camera and 2 for the gallery; the shown code
     * only writes it.
     */
    private int SELECT_PHOTO_OR_TAKE_PHOTO = 0; //选择头像
    private Bitmap bm;
    private Uri tmpuri; //拍照图片的路径
    private LoadingDialog mDialog;

    /**
     * Puts the picked date into shuttle_time as yyyy-MM-dd, replacing the initial same-day text; a
     * cancel leaves the text unchanged.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            shuttle_time.setText(mFormatter.format(date));
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    /**
     * Keeps the portrait path and camera target across recreation, which can happen while the
     * camera or crop screen is in front, so onActivityResult can still find tmpuri.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", portraitPath);
        outState.putParcelable("uri", tmpuri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addshuttle);
        // Restores what onSaveInstanceState stored when the activity is recreated.
        if (savedInstanceState != null) {
            portraitPath = savedInstanceState.getString("path");
            tmpuri = savedInstanceState.getParcelable("uri");
        }
        // Fills the @ViewInject fields. It must run before initListener and intiVariable, because
        // both use those views.
        ViewUtils.inject(this);
        // The listeners must be attached before intiVariable checks a radio button, so that
        // setChecked fires onCheckedChanged and sets type and shuttle_text for the starting mode.
        initListener();
        intiVariable();
    }

    private void intiVariable() {
        Intent intent = getIntent();
        ChooseType = intent.getStringExtra("type");
        mDialog = new LoadingDialog(this);
        childArrayList = AppContext.getChild();
        inflater = LayoutInflater.from(this);
        appUser = AppContext.getAppUser();
        dialog = new LoadingDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        // Common mode hides the time row and the temporary option, and temporary mode hides the
        // common option, so only one radio button can ever be shown.
        if (ChooseType.equals("常用")) {
            commom_RadioButton.setChecked(true);
            time_LLayout.setVisibility(View.GONE);
            temporary_RadioButton.setVisibility(View.GONE);
        } else {
            commom_RadioButton.setVisibility(View.GONE);
            temporary_RadioButton.setChecked(true);
            time_LLayout.setVisibility(View.VISIBLE);
        }
        // Starts with today's date plus a note that it is valid only for that day, until the
        // picker replaces the text.
        shuttle_time.setText(new CustomDate().toString() + "(仅限当日)");
        fillCheckBox(childArrayList);
        initSpinnerData();
        initPopupWindow();
    }

    private void initListener() {
        shuttle_time.setOnClickListener(this);
        portrait.setOnClickListener(this);
        as_add.setOnClickListener(this);
        as_back.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Runs for every checked change, including the programmatic setChecked in
                // intiVariable; a button id other than these two leaves type as it was.
                if (group.getCheckedRadioButtonId() == R.id.commom_RadioButton) {
                    type = COMMON;
                    time_LLayout.setVisibility(View.GONE);
                } else if (group.getCheckedRadioButtonId() == R.id.temporary_RadioButton) {
                    type = TEMP;
                    time_LLayout.setVisibility(View.VISIBLE);
                }
                // Copies the checked button's label into shuttle_text.
                RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                shuttle_text.setText(radioButton.getText().toString());
            }
        });
    }

    /**
     * Fills the relationship spinner from the filiation string array. The selected item is what
     * qnUpload sends as x:relationShip.
     */
    private void initSpinnerData() {
        String[] relationArray = getResources().getStringArray(R.array.filiation);    //数组配置在values资源中
        List<String> relationList = Arrays.asList(relationArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddShuttleActivity.this, R.layout.spinner_item, relationList);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        relationship.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.as_back:
                finish();
                break;
            case R.id.as_add:
                submit();
                break;
            case R.id.portrait:
                // The slide-in animation runs on the inner layout, and each popup button clears it
                // again when the popup is dismissed.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(AddShuttleActivity.this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.shuttle_time:
                // Opens the picker on the current date; the chosen value comes back through
                // listener.
                new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
                        .setInitialDate(new Date()).build().show();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast: name
     * length, name characters or emptiness, phone format, portrait present, network available.
     * Only when all pass does it start the token request.
     */
    private void submit() {
        String checkIllegalString_NOT_NULL = "不允许为空或出现特殊字符";
        // The length check runs on the trimmed text before the character check, so a 5-character
        // name is reported as too long even if it also holds other characters.
        if (shuttle_username.getText().toString().trim().length() > 4) {
            WinToast.toast(this, "姓名不能大于4个字符");
        } else {
            // A name for which hasNonChineseEnglishNum returns true is rejected, as is an empty one.
            if (RegexTools.hasNonChineseEnglishNum(shuttle_username.getText().toString().trim()) ||
                    shuttle_username.getText().toString().trim().equals("")) {
                WinToast.toast(this, "姓名" + checkIllegalString_NOT_NULL);

            } else {
                // A number that isMobileNO rejects, or an empty one, stops the submit here.
                if (RegexTools.isMobileNO(shuttle_phone.getText().toString().trim()) == false ||
                        shuttle_phone.getText().toString().trim().equals("")) {
                    WinToast.toast(this, "手机号不允许为空或格式不正确");
                } else {
                    // The path must be non-empty; whether the file exists is not checked until
                    // qnUpload.
                    if (portraitPath == null || portraitPath.equals("")) {
                        WinToast.toast(this, "请添加接送人头像");
                    } else {
                        if (NetworkInfoManager.isNetworkAvailable(this)) {
                            getVolleyResult(portraitPath);
                        } else {
                            WinToast.toast(this, R.string.checkNetwork);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one checkbox per child to childer_LLayout and keeps the two semicolon lists in step
     * with what is checked. An empty list adds no boxes, and qnUpload then sends the uuids of
     * every child, which is an empty string.
     */
    public void fillCheckBox(ArrayList<AppChild> childArrayList) {
        for (int i = 0; i < childArrayList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;

            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox, null);
            // View ids are the child indexes 0 to n-1.
            checkBox.setId(i);
            checkBox.setText(childArrayList.get(i).getName());
            // The uuid is carried in the tag, so the listener can read it back without indexing
            // into the list.
            checkBox.setTag(childArrayList.get(i).getUuid());
            childer_LLayout.addView(checkBox, params);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each entry ends in ";", which lets the split below match a whole entry and
                    // not part of a longer one.
                    String tag = checkBox.getTag().toString() + ";";
                    String name = checkBox.getText().toString() + ";";
                    if (isChecked) {
                        childer_check_id += tag;
                        childer_check_name += name;
                    } else {
                        // Unchecking splits on a whole "tag;" entry, taken literally, and rejoins
                        // the pieces, which removes every occurrence. For example, "a1;b2;" with a1
                        // removed gives ["", "b2;"], then "b2;".
                        if (childer_check_id.contains(tag)) {
                            String temp = "";
                            String[] str = childer_check_id.split("(?<=^|;)" + Pattern.quote(tag));
                            for (int i1 = 0; i1 < str.length; i1++) {
                                temp += str[i1];
                            }
                            childer_check_id = temp;
                        }
                        if (childer_check_name.contains(name)) {
                            String temp = "";
                            String[] str = childer_check_name.split("(?<=^|;)" + Pattern.quote(name));
                            for (int i1 = 0; i1 < str.length; i1++) {
                                temp += str[i1];
                            }
                            childer_check_name = temp;
                        }
                    }

                    // The label drops the last ";" and keeps the separators between names, so
                    // "A;B;" gives "与A;B的关系". With nothing checked, the label goes back to the
                    // generic text.
                    if (!childer_check_name.equals("")) {
                        relationship_text.setText("与" + childer_check_name.substring(0, childer_check_name.lastIndexOf(";")) + "的关系");
                    } else {
                        relationship_text.setText("与孩子关系");
                    }
                }
            });
        }
    }

    /**
     * Builds the bottom popup offering camera, gallery or cancel. It is anchored to the decor view
     * and shown from the portrait click.
     */
    private void initPopupWindow() {
        parentView = getWindow().getDecorView();
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background is set so that, with focusable and outside-touchable also on, a tap outside
        // the content or the back key closes the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // The outer area of the popup layout also dismisses it, like cancel does.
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
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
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
     * Opens the camera, with a new file under TEMP_TAKE_PHOTO_FILE_PATH given as EXTRA_OUTPUT, so
     * the full photo is written there and not returned in the result intent.
     */
    private void photo() {
        SELECT_PHOTO_OR_TAKE_PHOTO = 1;
        //调用android自带的照相机
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //根据文件地址创建文件
        File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);
        if (!myImageDir.exists()) {
            myImageDir.mkdirs();
        }
        File imagFile = null;
        try {
            // createTempFile adds random characters between the millisecond prefix and ".jpg", so
            // two calls in the same millisecond still get different files.
            imagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", myImageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imagFile == null) {
            WinToast.toast(this, "内存卡不可用");
            return;
        }
        // tmpuri is kept because the capture result is read from this file, not from the returned
        // intent.
        tmpuri = Uri.fromFile(imagFile);
        portraitPath = tmpuri.getPath();
        //下面这句指定调用相机拍照后的照片存储的路径
        i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
        startActivityForResult(i, TAKE_PHOTO_REQUEST_CODE);
    }

    private void selectPhoto() {
        SELECT_PHOTO_OR_TAKE_PHOTO = 2;
        //调用android的图库
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, SELECT_PHOTO_REQUEST_CODE);
    }

    /**
     * Capture and gallery results both go on to the system crop screen with a square 150 by 150
     * output. The crop result is then saved to a file and shown in portrait. Results that are not
     * RESULT_OK end the flow without a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE || requestCode == SELECT_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                    // The gallery returns the picked image's content URI in the result intent.
                    uri = data.getData();
                } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                    // The camera wrote into the file passed as EXTRA_OUTPUT, so its URI is taken
                    // from the saved tmpuri.
                    uri = tmpuri;
                }
                if (uri != null) {
                    Intent imageIntent = new Intent("com.android.camera.action.CROP"); // 打开系统自带的裁剪图片的intent
                    imageIntent.setDataAndType(uri, "image/*");
                    imageIntent.putExtra("crop", "true"); // 在开启的Intent中设置显示的view可以剪裁
                    imageIntent.putExtra("aspectX", 1);// 裁剪框比例
                    imageIntent.putExtra("aspectY", 1);
                    imageIntent.putExtra("outputX", 150);// 输出图片大小
                    imageIntent.putExtra("outputY", 150);
                    // return-data asks the crop screen to put the bitmap itself in the result
                    // extras under "data", which is read below.
                    imageIntent.putExtra("return-data", true);
                    imageIntent.putExtra("noFaceDetection", true);// 关闭人脸识别
                    startActivityForResult(imageIntent, CUT_PHOTO_REQUEST_CODE);
                }
            }
        } else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                // The cropped bitmap is written to a new file first, so that portraitPath points
                // at it before BitmapUtils loads the image from that path.
                bm = bundle.getParcelable("data");
                saveMyBitmap(bm);
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                bitmapUtils.display(portrait, portraitPath);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into a new temp file and points portraitPath at it. If the file
     * can't be created or opened, it shows a toast and returns, which leaves portraitPath at its
     * previous value.
     */
    public void saveMyBitmap(Bitmap mBitmap) {
        //根据地址创建文件
        File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);
        if (!myImageDir.exists()) {
            myImageDir.mkdirs();
        }
        File imagFile = null;
        try {
            imagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", myImageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imagFile == null) {
            WinToast.toast(this, "内存卡不可用");
            return;
        }
        // portraitPath is updated before the write, so it names the new file even if the compress
        // or flush below fails.
        portraitPath = Uri.fromFile(imagFile).getPath();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imagFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            WinToast.toast(this, "内存卡不可用");
            return;
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue so that pending requests are not dispatched after the screen is
        // destroyed.
        requestQueue.stop();
    }

    /**
     * First step of the upload. It shows mDialog and asks the server for an upload token for the
     * "homepic" bucket and a newly made key. On a code of 200 it passes the result, the token, to
     * qnUpload with the same key. On any other code or a network error it calls Bimp.removeImages,
     * shows a toast and hides the dialog.
     */
    public void getVolleyResult(final String QINIU_ImagePath) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        // The key is made once and captured, so the token request and the upload in qnUpload name
        // the same stored file.
        final String key = QiniuTokenUtils.makeCloudFileName();
        Map<String, String> map = new HashMap<>();
        map.put("bucket", "homepic");
        map.put("key", key);    // 七牛云服务器存储图片的key
        String url = UrlBuilder.build("/api/uploadPickUpToken", map);
        final JsonObjectRequest fastJson = new JsonObjectRequest(
                JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String str = response.toString();
                        // The JSONObject is turned back into text and parsed by fastjson into
                        // SdkHttpResult to read its code and result.
                        SdkHttpResult sdkHttpResult = str != null ? JSON.parseObject(str, SdkHttpResult.class) : null;
                        if (sdkHttpResult != null && sdkHttpResult.getCode() == 200) {
                            String token = sdkHttpResult.getResult();
                            qnUpload(token, key, QINIU_ImagePath);
                        } else {
                            Bimp.removeImages();
                            WinToast.toast(AddShuttleActivity.this, "请求Token失败，请重试!");
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Bimp.removeImages();
                WinToast.toast(AddShuttleActivity.this, "请求Token失败，请重试!");
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        requestQueue.add(fastJson);
    }

    /**
     * Sends the portrait file under key with the given token, attaching the pick-up details as x:
     * parameters. On success it hides the dialog, shows a toast and finishes the activity; on
     * failure it hides the dialog and shows a toast, leaving the form open for another submit.
     */
    public void qnUpload(String token, String key, String QINIU_ImagePath) {
        UploadManager uploadManager = new UploadManager();
        L.i("文件路径：" + QINIU_ImagePath);
        File file = new File(QINIU_ImagePath);
        if (!file.exists()) {
            WinToast.toast(this, "文件不存在");
        }
        Map<String, String> map = new HashMap<>();
        // Sends the uuids of the checked children, for example "a1;b2;"; with none checked, those
        // of every child in childArrayList.
        map.put("x:cId", childer_check_id.equals("") ? getChilderId(childArrayList) : childer_check_id);    //孩子ID
        map.put("x:type", type + "");    //类型  0常用，1临时
        map.put("x:name", shuttle_username.getText().toString().trim());    //接送人姓名
        map.put("x:phone", shuttle_phone.getText().toString().trim());    //手机号
        map.put("x:relationShip", relationship.getSelectedItem().toString());    //与孩子关系
        // Validity runs from the current time to 23:59:59 today in both modes.
        map.put("x:startTime", DateUtils.nowTime());    //生效开始时间
        map.put("x:endTime", new CustomDate().toString() + " 23:59:59");    //生效结束时间

        // The map goes in as the upload's custom parameters; the other option fields are left null
        // or false.
        UploadOptions uploadOptions = new UploadOptions(map, null, false, null, null);

        uploadManager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                //res包含hash、key等信息，具体字段取决于上传策略的设置。
                if (info.isOK()) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    WinToast.toast(AddShuttleActivity.this, R.string.saveSuccess);
                    finish();
                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    WinToast.toast(AddShuttleActivity.this, R.string.saveFail);
                }
            }
        }, uploadOptions);
    }

    /**
     * Joins every child's uuid with a trailing ";", for example two children give "a1;b2;", which
     * is the same form as childer_check_id.
     */
    private String getChilderId(ArrayList<AppChild> childArrayList) {
        String str = "";
        for (int i = 0; i < childArrayList.size(); i++) {
            str += childArrayList.get(i).getUuid() + ";";
        }
        return str;
    }
}
