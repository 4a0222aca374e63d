// Stand-in for the school's server: the pickup persons of children, table "packups" (part of StubServer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

final class PickupApi {

    private PickupApi() {
    }

    static void register(final StubServer s) {
        // 接送人头像上传的 token(bucket homepic)
        s.api("/api/uploadPickUpToken", params ->
                s.issueToken(StubServer.required(params, "bucket"), StubServer.required(params, "key")));
        // 上传接送人头像(x:cId 孩子uuid以;结尾相连, x:type 0常用 1临时, x:name, x:phone, x:relationShip,
        // x:startTime, x:endTime)：新增一个接送人，头像为上传的文件
        s.onUpload((key, fields) -> {
            if (fields.containsKey("x:cId")) {
                JSONObject row = new JSONObject(true);
                row.put("uuid", StubServer.newId());
                row.put("cId", StubServer.required(fields, "x:cId"));
                row.put("type", Integer.parseInt(StubServer.required(fields, "x:type")));
                row.put("name", StubServer.required(fields, "x:name"));
                row.put("phone", StubServer.required(fields, "x:phone"));
                row.put("relationShip", fields.get("x:relationShip"));
                row.put("startTime", fields.get("x:startTime"));
                row.put("endTime", fields.get("x:endTime"));
                row.put("portrait", UserApi.fileUrl(s, key));
                s.table("packups").add(row);
            }
        });
        // 一个孩子的接送人
        s.api("/api/getChildrenPackup", params -> {
            String cId = StubServer.required(params, "cId");
            JSONArray packups = new JSONArray();
            for (JSONObject row : s.rows("packups")) {
                if (Arrays.asList(row.getString("cId").split(";")).contains(cId)) {
                    packups.add(row);
                }
            }
            return packups;
        });
        // 删除接送人
        s.api("/api/deletePackup", params -> {
            JSONObject row = s.find("packups", "uuid", StubServer.required(params, "id"));
            if (row == null) {
                throw new StubServer.Refusal(404, "没有这个接送人");
            }
            s.table("packups").remove(row);
            return "删除成功";
        });
    }
}
