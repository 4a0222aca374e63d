// Stand-in for the school's server: the news of the sections and their replies (part of StubServer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class NewsApi {

    /** 加载更多时一页的条数 */
    static final int PAGE = 10;

    private NewsApi() {
    }

    static void register(final StubServer s) {
        // 板块新闻：dt 之后的全部，isAfter=false 时为 dt 之前的一页；新的在前。"最新"含用户所有板块的新闻
        s.api("/api/unReadTopics", params -> {
            String userId = StubServer.required(params, "userId");
            String sectionId = StubServer.required(params, "sectionId");
            String dt = StubServer.required(params, "dt");
            JSONObject section = s.find("sections", "uuid", sectionId);
            if (!visible(section, userId)) {
                throw new StubServer.Refusal(403, "无权查看该板块");
            }
            boolean latest = "最新".equals(section.getString("name"));
            boolean after = !"false".equals(params.get("isAfter"));
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject news : s.rows("news")) {
                boolean inSection = latest ? visible(s.find("sections", "uuid", news.getString("sectionId")), userId)
                        : sectionId.equals(news.getString("sectionId"));
                int order = news.getString("insertTime").compareTo(dt);
                if (inSection && (after ? order > 0 : order < 0)) {
                    items.add(news);
                }
            }
            items.sort((a, b) -> b.getString("insertTime").compareTo(a.getString("insertTime")));
            return after ? items : items.subList(0, Math.min(PAGE, items.size()));
        });
        // 删除新闻
        s.api("/api/deleteNews", params -> {
            JSONObject news = news(s, StubServer.required(params, "id"));
            s.table("news").remove(news);
            return news.getString("uuid");
        });
        // 回复：1 阅读(浏览次数加1)，2 赞，4 评论；parentId 为被回复的人
        s.api("/api/appReply", params -> {
            JSONObject user = s.find("users", "uuid", StubServer.required(params, "userId"));
            if (user == null) {
                throw new StubServer.Refusal(404, "用户不存在");
            }
            JSONObject news = news(s, StubServer.required(params, "topicId"));
            int replyType = Integer.parseInt(StubServer.required(params, "replyType"));
            JSONObject reply = new JSONObject(true);
            reply.put("uuid", StubServer.newId());
            reply.put("topicId", news.getString("uuid"));
            reply.put("userId", user.getString("uuid"));
            reply.put("userName", user.getString("name"));
            reply.put("childrenName", user.getString("childrenName") == null ? "" : user.getString("childrenName"));
            reply.put("portrait", user.getString("portrait"));
            reply.put("content", params.get("content") == null ? "" : params.get("content"));
            reply.put("replyType", replyType);
            reply.put("parentId", params.get("parentId") == null ? "" : params.get("parentId"));
            reply.put("insertTime", StubServer.now());
            s.table("replies").add(reply);
            if (replyType == 1) {
                news.put("viewCount", news.getIntValue("viewCount") + 1);
            }
            return reply.getString("uuid");
        });
        // 回复列表：某新闻的(topicId)，不给时为全部
        s.api("/api/getReplies", params -> {
            String topicId = params.get("topicId");
            JSONArray replies = new JSONArray();
            for (JSONObject reply : s.rows("replies")) {
                if (topicId == null || topicId.equals(reply.getString("topicId"))) {
                    replies.add(reply);
                }
            }
            return replies;
        });
        // 阅读名单中的一个人
        s.api("/api/getSimpleAppUser", params -> {
            JSONObject user = s.find("users", "uuid", StubServer.required(params, "userId"));
            if (user == null) {
                throw new StubServer.Refusal(404, "用户不存在");
            }
            return UserApi.publicUser(user);
        });
    }

    private static boolean visible(JSONObject section, String userId) {
        return section != null && section.getJSONArray("userIds").contains(userId);
    }

    private static JSONObject news(StubServer s, String uuid) throws StubServer.Refusal {
        JSONObject news = s.find("news", "uuid", uuid);
        if (news == null) {
            throw new StubServer.Refusal(404, "该信息不存在");
        }
        return news;
    }
}
