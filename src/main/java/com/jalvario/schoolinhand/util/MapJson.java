/*
 * Parses a JSON array of flat objects into a list of string maps with fastjson; null or empty
 * input gives a new empty list instead of being parsed.
 */
package com.jalvario.schoolinhand.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON 数组转为 Map 列表
 */
public class MapJson {

    public static List<Map<String, String>> String2SceneList(String json) {
        if (json == null || json.equals("")) {
            return new ArrayList<Map<String, String>>();
        }
        return JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {
        });
    }
}
