/*
 * Builds names for Qiniu cloud uploads: a random UUID with a .jpg suffix, placed under a scope
 * prefix such as headScope, plus fixed upload and access host addresses.
 */
package com.jalvario.schoolinhand.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class QiniuTokenUtils {

	public static final String headScope = "headpic";
	public static final String attendanceScope = "attendancepic";

	public static String getUploadUrl() {
		return "http://upload.qiniu.com";
	}
	
	public static String getAccessUrl() {
		return "http://rs.qiniu.com";
	}

	public static String makeCloudFileName() {

		return UUID.randomUUID().toString() + ".jpg";
	}

	public static String makeCloudFileKey(String location, String fileName) {
		// For example, location "headpic" and name "x.jpg" give "headpic/x.jpg".
		return location + "/" + fileName;
	}

}
