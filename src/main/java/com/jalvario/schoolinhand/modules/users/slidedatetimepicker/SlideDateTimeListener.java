package com.jalvario.schoolinhand.modules.users.slidedatetimepicker;

import java.util.Date;

/**
 * 滑动日期选择器监听
 *
 */
public abstract class SlideDateTimeListener {
	/*
	 * 点击确定后调用
	 */
	public abstract void onDateTimeSet(Date date);

	/*
	 * 点击取消后调用
	 */
	public void onDateTimeCancel() {}
}
