// Stand-in for the school's server: favourites of news (type 1) and photos (type 0) (part of StubServer).
package server;

import com.alibaba.fastjson.JSONObject;

final class FavoriteApi {

    private FavoriteApi() {
    }

    static void register(final StubServer s) {
        // 是否收藏：200 与 "0" 为已收藏，400 为未收藏
        s.api("/api/checkFavorites", params -> {
            if (favorite(s, StubServer.required(params, "userId"), StubServer.required(params, "url")) == null) {
                throw new StubServer.Refusal(400, "未收藏");
            }
            return "0";
        });
        // 收藏(isFavorite=true)或取消收藏(false)
        s.api("/api/userFavorites", params -> {
            String userId = StubServer.required(params, "userId");
            String url = StubServer.required(params, "url");
            JSONObject row = favorite(s, userId, url);
            if ("true".equals(params.get("isFavorite"))) {
                if (row == null) {
                    row = new JSONObject(true);
                    row.put("uuId", StubServer.newId());
                    row.put("userId", userId);
                    row.put("url", url);
                    row.put("type", params.get("type"));
                    row.put("topicId", params.get("topicId"));
                    row.put("content", params.get("content"));
                    row.put("shootingTime", params.get("shootingTime"));
                    row.put("insertTime", StubServer.now());
                    row.put("stamp", "1");
                    s.table("favorites").add(row);
                }
                return row.getString("uuId");
            }
            if (row == null) {
                throw new StubServer.Refusal(400, "未收藏");
            }
            s.table("favorites").remove(row);
            return row.getString("uuId");
        });
    }

    static JSONObject favorite(StubServer s, String userId, String url) {
        for (JSONObject row : s.rows("favorites")) {
            if (userId.equals(row.getString("userId")) && url.equals(row.getString("url"))) {
                return row;
            }
        }
        return null;
    }
}
