/*
 * Compares the server's latest APK version with the installed one and offers a download.
 * QueryApkVersion sends one Volley request, and the reply's versionCode is checked against
 * versionCode(context); only a strictly greater number opens showDownloadDialog. Whether the user
 * hears about an up-to-date app or a failed request depends on showToast, so a silent check shows
 * nothing in those cases. Choosing download hands the url to whatever app handles ACTION_VIEW.
 */
package com.jalvario.schoolinhand.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.common.FastJsonRequest;
import com.jalvario.schoolinhand.domain.SdkHttpResult;
import com.jalvario.schoolinhand.rongyun.ui.WinToast;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

public class UpdateManager {

    /**
     * Tag string for this class, set to its simple name.
     */
    private static String TAG = "UpdateManager";

    /**
     * 检查更新：服务器上的最新版本比本应用新时提示下载，否则 showToast 时提示已是最新版本
     */
    public void QueryApkVersion(final Context context, final boolean showToast) {
        FastJsonRequest<SdkHttpResult> fastJson = new FastJsonRequest<SdkHttpResult>(UrlBuilder.build("/api/apkVersion", null),
                SdkHttpResult.class, new Response.Listener<SdkHttpResult>() {
            @Override
            public void onResponse(SdkHttpResult data) {
                // A non-200 code leaves version null, which falls through to the up-to-date
                // branch.
                JSONObject version = data.getCode() == 200 ? JSON.parseObject(data.getResult()) : null;
                if (version != null && version.getIntValue("versionCode") > versionCode(context)) {
                    showDownloadDialog(context, version.getString("versionName"), version.getString("url"));
                } else if (showToast) {
                    WinToast.toast(context, "已是最新版本");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showToast) {
                    WinToast.toast(context, R.string.checkNetwork);
                }
            }
        });
        Volley.newRequestQueue(context).add(fastJson);
    }

    /**
     * If the package cannot be found this yields 0, so any positive server versionCode counts as
     * newer.
     */
    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 提示下载新版本，确定后交给系统下载 */
    private void showDownloadDialog(final Context context, String versionName, final String url) {
        // No cancel listener is set, so the cancel button falls back to the dialog's own dismiss.
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("发现新版本" + versionName)
                .setContentText("是否下载更新？")
                .setCancelText("以后再说")
                .setConfirmText("下载")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // A confirm listener replaces the dialog's default dismiss, so it has to
                        // close the dialog itself.
                        sDialog.dismiss();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .show();
    }
}
