// Stand-in for the school's server: attendance of children and classes, computed from the check-in records (part of StubServer).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AttendanceApi {

    private AttendanceApi() {
    }

    static void register(final StubServer s) {
        // 考勤分组：用户的孩子(type 1)和他可看的班级(type 2)，dayInfos 为 dt 所在月每天一条
        s.api("/api/getCheckInGroups", params -> {
            String userId = StubServer.required(params, "userId");
            Calendar day = day(params);
            int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            JSONArray groups = new JSONArray();
            for (JSONObject child : s.rows("children")) {
                if (userId.equals(child.getString("parentId"))) {
                    JSONObject klass = classOf(s, child.getString("uuid"));
                    List<String> infos = new ArrayList<String>();
                    for (int d = 1; d <= days; d++) {
                        day.set(Calendar.DAY_OF_MONTH, d);
                        infos.add(childDay(s, child.getString("uuid"), klass, format(day)));
                    }
                    groups.add(group(1, child.getString("name"), child.getString("uuid"), klass == null ? null : klass.getString("id"), infos));
                }
            }
            for (JSONObject klass : s.rows("classes")) {
                if (klass.getJSONArray("teacherIds").contains(userId)) {
                    List<String> infos = new ArrayList<String>();
                    for (int d = 1; d <= days; d++) {
                        day.set(Calendar.DAY_OF_MONTH, d);
                        infos.add(classDay(s, klass, format(day)));
                    }
                    groups.add(group(2, klass.getString("name"), null, klass.getString("id"), infos));
                }
            }
            return groups;
        });
        // 孩子一天的入园/离园记录(按时间)，带抓拍照片的地址
        s.api("/api/getCheckInDayRecord", params -> {
            String personId = StubServer.required(params, "personId");
            String orgId = StubServer.required(params, "orgId");
            JSONArray records = new JSONArray();
            for (JSONObject record : records(s, format(day(params)))) {
                if (personId.equals(record.getString("personId")) && orgId.equals(record.getString("orgId"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("image", "http://127.0.0.1:" + s.port() + "/files/" + record.getString("image"));
                    row.put("operateTime", record.getString("operateTime"));
                    row.put("inOutType", record.getString("inOutType"));
                    records.add(row);
                }
            }
            return records;
        });
        // 班级一天：每个孩子第一次入园和最后一次离园的时间，没有为 null
        s.api("/api/getCheckInDayGroup", params -> {
            JSONObject klass = s.find("classes", "id", StubServer.required(params, "orgId"));
            if (klass == null) {
                throw new StubServer.Refusal(404, "没有这个班级");
            }
            List<JSONObject> records = records(s, format(day(params)));
            JSONArray rows = new JSONArray();
            for (Object o : klass.getJSONArray("pupils")) {
                JSONObject pupil = (JSONObject) o;
                String in = null;
                String out = null;
                for (JSONObject record : records) {
                    if (pupil.getString("id").equals(record.getString("personId"))) {
                        String time = record.getString("operateTime");
                        if ("0".equals(record.getString("inOutType"))) {
                            in = in == null ? time : in;
                        } else {
                            out = time;
                        }
                    }
                }
                JSONObject row = new JSONObject(true);
                row.put("id", pupil.getString("id"));
                row.put("name", pupil.getString("name"));
                row.put("ru_time", in);
                row.put("chu_time", out);
                rows.add(row);
            }
            return JSON.toJSONString(rows, SerializerFeature.WriteMapNullValue);
        });
    }

    private static JSONObject group(int type, String name, String personId, String orgId, List<String> dayInfos) {
        JSONObject group = new JSONObject(true);
        group.put("type", type);
        group.put("name", name);
        group.put("personId", personId);
        group.put("orgId", orgId);
        group.put("dayInfos", dayInfos);
        return group;
    }

    /** 孩子一天：正常(入园又离园)、未离园、未入园；没有记录时，班里有人打卡为缺勤，否则空(不上学) */
    private static String childDay(StubServer s, String childId, JSONObject klass, String date) {
        boolean in = false;
        boolean out = false;
        boolean open = false;
        for (JSONObject record : records(s, date)) {
            if (childId.equals(record.getString("personId"))) {
                in |= "0".equals(record.getString("inOutType"));
                out |= !"0".equals(record.getString("inOutType"));
            }
            open |= klass != null && klass.getString("id").equals(record.getString("orgId"));
        }
        if (in || out) {
            return in && out ? "正常" : in ? "未离园" : "未入园";
        }
        return open ? "缺勤" : "";
    }

    /** 班级一天：全勤或缺勤n人(没有一条记录的孩子)；全班都没有记录为空 */
    private static String classDay(StubServer s, JSONObject klass, String date) {
        List<String> came = new ArrayList<String>();
        for (JSONObject record : records(s, date)) {
            if (klass.getString("id").equals(record.getString("orgId"))) {
                came.add(record.getString("personId"));
            }
        }
        if (came.isEmpty()) {
            return "";
        }
        int absent = 0;
        for (Object pupil : klass.getJSONArray("pupils")) {
            absent += came.contains(((JSONObject) pupil).getString("id")) ? 0 : 1;
        }
        return absent == 0 ? "全勤" : "缺勤" + absent + "人";
    }

    /** The class a child is a pupil of, or null. */
    private static JSONObject classOf(StubServer s, String childId) {
        for (JSONObject klass : s.rows("classes")) {
            for (Object pupil : klass.getJSONArray("pupils")) {
                if (childId.equals(((JSONObject) pupil).getString("id"))) {
                    return klass;
                }
            }
        }
        return null;
    }

    /** A day's records, in time order. */
    private static List<JSONObject> records(StubServer s, String date) {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (JSONObject record : s.rows("checkIns")) {
            if (record.getString("operateTime").startsWith(date)) {
                records.add(record);
            }
        }
        records.sort((a, b) -> a.getString("operateTime").compareTo(b.getString("operateTime")));
        return records;
    }

    /** dt as the app sends it, with or without leading zeros: "2015-3-5 00:00:00". */
    private static Calendar day(Map<String, String> params) throws StubServer.Refusal {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(StubServer.required(params, "dt")));
        } catch (ParseException e) {
            throw new StubServer.Refusal(400, "日期格式不对");
        }
        return day;
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }
}
