/*
 * Shows the realplay_page layout and logs the hardware code reported by the video SDK's LocalInfo
 * singleton; nothing else happens on creation.
 */
package com.jalvario.schoolinhand.modules.news;

import android.app.Activity;
import android.os.Bundle;

import com.videogo.util.LocalInfo;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.util.L;

public class PlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realplay_page);

		//获取硬件串码
		LocalInfo mLocalInfo = LocalInfo.getInstance();

		String mHardwareCode = mLocalInfo.getHardwareCode();
		L.i("mLocalInfo.getHardwareCode();"+mHardwareCode);
	}
}
