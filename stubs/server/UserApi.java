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
        // 修改密码：手机号 id，旧密码 psd 须相符，新密码 psd2
        s.api("/api/updateUser", params -> {
            JSONObject user = s.find("users", "phone1", StubServer.required(params, "id"));
            if (user == null || !user.getString("password").equals(params.get("psd"))) {
                throw new StubServer.Refusal(400, "旧密码不正确");
            }
            user.put("password", StubServer.required(params, "psd2"));
            return "修改成功";
        });
        // 头像上传的 token(bucket headpic)
        s.api("/api/portraitToken", params ->
                s.issueToken(StubServer.required(params, "bucket"), StubServer.required(params, "key")));
        // 上传头像(x:entity users, x:field portrait, x:id 用户)：该用户的头像改为上传文件(key)的地址
        s.onUpload((key, fields) -> {
            if ("users".equals(fields.get("x:entity")) && "portrait".equals(fields.get("x:field"))) {
                JSONObject user = s.find("users", "uuid", fields.get("x:id"));
                if (user == null) {
                    throw new StubServer.Refusal(404, "没有这个用户");
                }
                user.put("portrait", fileUrl(s, key));
            }
        });
        // 保存个人资料与每个孩子的关系(childrens: 孩子uuid,关系,孩子uuid,关系...)
        s.api("/api/checkUserInfo", params -> {
            JSONObject user = s.find("users", "uuid", StubServer.required(params, "uid"));
            if (user == null) {
                throw new StubServer.Refusal(404, "没有这个用户");
            }
            for (String field : new String[]{"name", "nickName", "phone1", "birth", "address", "email"}) {
                if (params.containsKey(field)) {
                    user.put(field, params.get(field));
                }
            }
            if (params.containsKey("gender")) {
                user.put("gender", Integer.parseInt(params.get("gender")));
            }
            String[] pairs = params.getOrDefault("childrens", "").split(",");
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                JSONObject child = s.find("children", "uuid", pairs[i]);
                if (child != null && user.getString("uuid").equals(child.getString("parentId"))) {
                    child.put("relationShip", pairs[i + 1]);
                }
            }
            return publicUser(user);
        });
        // 最新的安装包版本：versionCode、versionName 与下载地址
        s.api("/api/apkVersion", params -> {
            JSONObject newest = null;
            for (JSONObject version : s.rows("apkVersions")) {
                if (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                    newest = version;
                }
            }
            if (newest == null) {
                throw new StubServer.Refusal(404, "没有版本信息");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("versionCode", newest.getIntValue("versionCode"));
            answer.put("versionName", newest.getString("versionName"));
            answer.put("url", fileUrl(s, newest.getString("file")));
            return answer;
        });
    }

    /** A user as the app sees it: every field but the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("password");
        return copy;
    }

    /** The address a stored file's key is served at. */
    static String fileUrl(StubServer s, String key) {
        return "http://127.0.0.1:" + s.port() + "/files/" + key;
    }
}
