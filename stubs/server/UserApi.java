// Stand-in for the school's server: the user endpoints (part of StubServer).
package server;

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
    }

    /** A user as the app sees it: every field but the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        copy.remove("password");
        return copy;
    }
}
