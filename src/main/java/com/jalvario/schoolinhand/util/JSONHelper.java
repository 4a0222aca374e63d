/*
 * Builds attendance model lists from server JSON with org.json. getStudentJson expects a bare
 * array of records with image, operateTime and inOutType. getClassJson expects an object whose
 * "result" holds an array of id, name, ru_time and chu_time entries. Both log any JSONException
 * through L.i and return the entries read before it, so bad input yields a partial or empty list,
 * never null.
 */
package com.jalvario.schoolinhand.util;

import com.jalvario.schoolinhand.domain.AttendanceClass;
import com.jalvario.schoolinhand.domain.StudentAttendance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤数据解析
 */
public class JSONHelper {

    /** 孩子一天的考勤记录(result 数组) */
    public static List<StudentAttendance> getStudentJson(String json) {
        List<StudentAttendance> list = new ArrayList<StudentAttendance>();
        try {
            // A record missing any of the three keys stops the loop, because getString throws for
            // absent keys.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                StudentAttendance student = new StudentAttendance();
                student.setImage(object.getString("image"));
                student.setOperateTime(object.getString("operateTime"));
                student.setInOutType(object.getString("inOutType"));
                list.add(student);
            }
        } catch (JSONException e) {
            L.i("考勤记录解析失败：" + e.getMessage());
        }
        return list;
    }

    /** 班级一天的考勤(服务器返回的整个内容)；没有的时间为字符串 "null" */
    public static List<AttendanceClass> getClassJson(String json) {
        List<AttendanceClass> list = new ArrayList<AttendanceClass>();
        try {
            // getString turns a "result" array into its text, which JSONArray then parses again,
            // so both an array and a string holding one are accepted.
            JSONArray array = new JSONArray(new JSONObject(json).getString("result"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AttendanceClass attendanceClass = new AttendanceClass();
                attendanceClass.setId(object.getString("id"));
                attendanceClass.setName(object.getString("name"));
                attendanceClass.setRu_time(object.getString("ru_time"));
                attendanceClass.setChu_time(object.getString("chu_time"));
                list.add(attendanceClass);
            }
        } catch (JSONException e) {
            L.i("班级考勤解析失败：" + e.getMessage());
        }
        return list;
    }
}
