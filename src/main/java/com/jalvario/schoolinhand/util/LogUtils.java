package com.jalvario.schoolinhand.util;

/**
 * Log日志的类
 */

public class LogUtils {
}
