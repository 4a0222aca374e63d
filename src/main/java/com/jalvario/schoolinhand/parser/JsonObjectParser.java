/*
 * Template for parsing one HTTP response: parse hands the headers to onHeaderParsed, then wraps
 * the body in a Gson JsonReader and returns whatever the subclass's jsonParse builds from it.
 */
package com.jalvario.schoolinhand.parser;

import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import org.apache.http.Header;
import org.json.JSONException;

import java.io.IOException;
import java.io.Reader;

/**
 * 响应解析的基类：先交给 onHeaderParsed 头信息，再由 jsonParse 解析内容
 */
public abstract class JsonObjectParser<T> {

    public abstract void onHeaderParsed(Header[] headers);

    public abstract T jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException;

    /** 解析一个响应：头信息与内容 */
    public T parse(Header[] headers, Reader body) throws JSONException, IOException, ParseException, InternalException {
        onHeaderParsed(headers);
        JsonReader reader = new JsonReader(body);
        try {
            return jsonParse(reader);
        } finally {
            // Runs even when jsonParse throws; closing the JsonReader also closes the body Reader.
            reader.close();
        }
    }
}
