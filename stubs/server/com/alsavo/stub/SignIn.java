package com.alsavo.stub;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the larger program's sign-in: stores a member of the forum server replacement's data
 * (stubs/forum-data.json) as the signed-in member, where DDUserSharePreference reads it.
 */
public class SignIn {

	public static void as(Context context, String memberId) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get("stubs/forum-data.json")), StandardCharsets.UTF_8);
		JSONArray members = new JSONObject(json).getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (memberId.equals(m.getString("memberId"))) {
				JSONObject user = new JSONObject().put("memberId", memberId).put("memberName", m.getString("memberName"))
						.put("members_post_del", m.getBoolean("members_post_del"))
						.put("avatar", new JSONObject().put("url", "http://127.0.0.1:18090/img/" + m.getString("avatar")));
				as(context, user.toString(), m.getString("token"));
				return;
			}
		}
		throw new IllegalArgumentException("no member " + memberId);
	}

	public static void as(Context context, String userJson, String token) {
		context.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit()
				.putString("user", userJson).putString("token", token).commit();
	}
}
