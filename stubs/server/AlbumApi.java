// Stand-in for the school's server: the baby album (part of StubServer). Its photos are rows of the "favorites" table
// with type 0: uploaded ones (stamp 2, the owner's own, deletable) and class-album photos added as favourites (stamp 1).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class AlbumApi {

    /** Rows of one load-more page. */
    static final int PAGE = 10;

    private AlbumApi() {
    }

    static void register(final StubServer s) {
        // 上传照片的凭证：只能上传到这个bucket下的这个key
        s.api("/api/uploadPictureToken", params ->
                s.issueToken(StubServer.required(params, "bucket"), StubServer.required(params, "key")));
        // 上传完成：带 x:userId 的是宝宝相册的照片
        s.onUpload((key, fields) -> {
            String userId = fields.get("x:userId");
            if (userId == null) {
                return;
            }
            if (s.find("users", "uuid", userId) == null) {
                throw new StubServer.Refusal(400, "用户不存在");
            }
            JSONObject row = new JSONObject(true);
            row.put("uuId", StubServer.newId());
            row.put("userId", userId);
            row.put("url", key);
            row.put("type", "0");
            row.put("title", fields.get("x:title"));
            row.put("content", fields.get("x:content"));
            row.put("shootingTime", fields.get("x:shootingTime"));
            row.put("insertTime", StubServer.now());
            row.put("stamp", "2");
            s.table("favorites").add(row);
        });
        // 宝宝相册：isflag=true 为 dt 之后的全部照片，false 为 dt 之前的一页；新的在前
        s.api("/api/getUserPictureById", params -> {
            String uid = StubServer.required(params, "uid");
            String dt = StubServer.required(params, "dt");
            boolean after = !"false".equals(params.get("isflag"));
            List<JSONObject> photos = new ArrayList<JSONObject>();
            for (JSONObject row : s.rows("favorites")) {
                int order = row.getString("insertTime").compareTo(dt);
                if (uid.equals(row.getString("userId")) && "0".equals(row.getString("type")) && (after ? order > 0 : order < 0)) {
                    photos.add(row);
                }
            }
            photos.sort((a, b) -> b.getString("insertTime").compareTo(a.getString("insertTime")));
            return new JSONArray(new ArrayList<Object>(after ? photos : photos.subList(0, Math.min(PAGE, photos.size()))));
        });
        // 删除照片：只能删上传者自己的私有照片(stamp 2)
        s.api("/api/deleteUserPicture", params -> {
            JSONObject row = s.find("favorites", "uuId", StubServer.required(params, "id"));
            if (row == null || !"2".equals(row.getString("stamp"))) {
                throw new StubServer.Refusal(400, "不能删除这张照片");
            }
            s.table("favorites").remove(row);
            return row.getString("uuId");
        });
    }
}
