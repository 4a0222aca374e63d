/*
 * Plain serializable holder for a server reply with an int status code and a string payload; it
 * only stores them, so checking the code and parsing the text is left to callers.
 */
package com.jalvario.schoolinhand.domain;

import java.io.Serializable;

/** 服务器返回的信封：code 200 为成功，result 为数据(JSON文本)或提示 */
public class SdkHttpResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
