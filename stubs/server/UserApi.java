// Stand-in for the school's server: the user endpoints (part of StubServer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class UserApi {

    private UserApi() {
    }

    static void register(final StubServer s) {
        // 登录：手机号 id 与密码 psd，答复用户(不含密码)
        s.api("/api/login", params -> {
            JSONObject user = s.find("users", "phone1", StubServer.required(params, "id"));
            if (user == null || !user.getString("password").equals(params.get("psd"))) {
                throw new StubServer.Refusal(401, "手机号或密码错误");
            }
            return publicUser(user);
        });
        // 用户可见的板块
        s.api("/api/sections", params -> {
            String userId = StubServer.required(params, "userId");
            JSONArray sections = new JSONArray();
            for (JSONObject section : s.rows("sections")) {
                if (section.getJSONArray("userIds").contains(userId)) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("uuid", section.getString("uuid"));
                    answer.put("name", section.getString("name"));
                    sections.add(answer);
                }
            }
            return sections;
        });
        // 用户的孩子
        s.api("/api/children", params -> {
            String userId = StubServer.required(params, "userId");
            JSONArray children = new JSONArray();
            for (JSONObject child : s.rows("children")) {
                if (userId.equals(child.getString("parentId"))) {
                    children.add(child);
                }
            }
            return children;
        });
    }

    /** A user as the app sees it: every field but the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }
}
