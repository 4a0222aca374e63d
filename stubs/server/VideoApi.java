// Stand-in for the school's server: the cameras of the 视频 section, table "cameras" (part of StubServer).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class VideoApi {

    private VideoApi() {
    }

    static void register(final StubServer s) {
        // 用户可看的摄像头(名称与播放地址)，和一个为该用户新发的摄像头服务 accessToken
        s.api("/api/cameras", params -> {
            String userId = StubServer.required(params, "userId");
            JSONArray cameras = new JSONArray();
            for (JSONObject camera : s.rows("cameras")) {
                if (camera.getJSONArray("userIds").contains(userId)) {
                    JSONObject answer = new JSONObject(true);
                    answer.put("name", camera.getString("name"));
                    answer.put("url", camera.getString("url"));
                    cameras.add(answer);
                }
            }
            JSONObject answer = new JSONObject(true);
            answer.put("token", "at." + userId + "." + StubServer.newId());
            answer.put("cameras", cameras);
            return answer;
        });
    }
}
