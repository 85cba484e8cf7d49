/*
 * Static facade over AnnarAPI.api. Each public method builds form parameters, calls a
 * module/action pair through query and returns the JSON reply. When the server reports no login,
 * query asks Base to show a login prompt, waits on Base.waitLogin and repeats the request if
 * login() set that object's flag. Other API errors raise an alert and produce an empty JSONObject
 * instead of an exception. The static isLogin flag and a cache of replies, each expiring through
 * LogicCacheItem, are shared by all callers; logout clears both and blanks the stored credentials.
 */
package ks.app.Annar.logic;

import android.telephony.SmsManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ks.app.Annar.activity.Index;
import ks.app.Annar.core.Base;
import ks.app.AnnarAPI.AnnarAPI;
import ks.app.AnnarAPI.AnnarAPIException;
import ks.app.AnnarAPI.AnnarAPIExceptionNoLogin;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logic {

	/**
	 * While set, chkLogin answers true without contacting the server; a no-login reply or logout
	 * clears it.
	 */
	static private boolean isLogin = false;

	/**
	 * Keys are built by the callers, e.g. "massages_part_3"; each entry carries its own expiry
	 * deadline.
	 */
	static private HashMap<String, LogicCacheItem> cache = new HashMap<String, LogicCacheItem>();

	/**
	 * Encodes the pairs as a UTF-8 form body. An empty list leaves the entity null, so the request
	 * goes out with a null entity.
	 */
	static private JSONObject query(String mod, String action, List<BasicNameValuePair> params) {
		HttpEntity httpEntity = null;
		if (params.size() > 0) {
			try {
				httpEntity = new UrlEncodedFormEntity(params, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return query(mod, action, httpEntity);
	}

	static private JSONObject query(String mod, String action, HttpEntity params) {
		JSONObject ret;
		try {
			ret = AnnarAPI.api(mod, action, params);
		} catch (AnnarAPIExceptionNoLogin e) {

			// Cleared so that chkLogin probes the server again.
			isLogin = false;

			Base.queryLogin();

			// wait up to ten minutes for the user to log in, then retry
			synchronized (Base.waitLogin) {
				try {
					// Reset before waiting so that a true left over from an earlier login does not
					// count as a new one.
					Base.waitLogin.isLogin = false;
					Base.waitLogin.wait(1000 * 60 * 10);
				} catch (InterruptedException ex) {
				}

				if (Base.waitLogin.isLogin) {
					isLogin = true;
					// Repeats with the same parameters; if the server still reports no login, the
					// whole prompt-and-wait cycle runs again.
					ret = query(mod, action, params);
				} else {
					// The "login required" alert is skipped when waitLogin.noTip is set.
					if (!Base.waitLogin.noTip) {
						Base.queryAlert("您请求的操作需要登录");
					}
					ret = new JSONObject();
				}
			}

		} catch (AnnarAPIException e) {
			Base.queryAlert("读取数据出现错误，请稍候重试");
			ret = new JSONObject();
		}
		return ret;
	}

	/**
	 * Unlike query, these overloads let both API exceptions reach the caller and never prompt for
	 * login.
	 */
	static private JSONObject queryNoAutoLogin(String mod, String action) throws AnnarAPIExceptionNoLogin, AnnarAPIException {
		return queryNoAutoLogin(mod, action, new ArrayList<BasicNameValuePair>());
	}

	static private JSONObject queryNoAutoLogin(String mod, String action, List<BasicNameValuePair> params) throws AnnarAPIExceptionNoLogin,
			AnnarAPIException {
		return AnnarAPI.api(mod, action, params);
	}

	static private JSONObject query(String mod, String action) {
		return query(mod, action, new ArrayList<BasicNameValuePair>());
	}

	static public void clearCache() {
		cache.clear();
	}

	static public void logout() {
		isLogin = false;
		clearCache();
		AnnarAPI.setLoginData("", "");
	}

	static public JSONObject version() {
		return query("app", "ver");
	}

	/**
	 * The credentials go through the normal query path. On errno 0 they are stored in AnnarAPI,
	 * and waitLogin.isLogin is set so that a query waiting for login repeats its request. A reply
	 * without errno is returned unchanged.
	 */
	static public JSONObject login(String userid, String passwd) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("passwd", passwd));
		JSONObject ret = query("user", "login", params);
		try {
			if (ret.getInt("errno") == 0) {
				AnnarAPI.setLoginData(userid, passwd);
				Base.waitLogin.isLogin = true;
			}
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * An empty keyword returns an empty object without a request. Otherwise the reply, including
	 * the empty object that query returns on error, is cached for an hour under a key made from
	 * the keyword.
	 */
	static public JSONObject getMassagesByKeyword(String keyword) {
		JSONObject ret;
		if (keyword.length() > 0) {
			String key = "massages_keyword_" + keyword;
			if (!hasCache(key)) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("keyword", keyword));
				JSONObject data = query("massage", "search", params);
				setCache(key, data);
			}
			ret = getCache(key);
		} else {
			ret = new JSONObject();
		}
		return ret;
	}

	/**
	 * Only positive parts are fetched; part 3 is cached under "massages_part_3". Zero or negative
	 * parts return an empty object.
	 */
	static public JSONObject getMassagesByPart(int part) {
		JSONObject ret;
		if (part > 0) {
			String key = "massages_part_" + part;
			if (!hasCache(key)) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("part", String.valueOf(part)));
				JSONObject data = query("massage", "search", params);
				setCache(key, data);
			}
			ret = getCache(key);
		} else {
			ret = new JSONObject();
		}
		return ret;
	}

	static public JSONObject getHelpers() {
		return query("user", "search_helpers_by_tag");
	}

	static public JSONObject getSameCare(long massageid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("care", String.valueOf(massageid)));
		return query("massage", "same_care_users", params);
	}

	static public JSONObject getMassage(long massageid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(massageid)));
		return query("massage", "show", params);
	}

	static public JSONObject getAllBlogs(List<BasicNameValuePair> params) {
		return query("blog", "all", params);
	}

	static public JSONObject getMyBlogs(List<BasicNameValuePair> params) {
		return query("blog", "my", params);
	}

	static public JSONObject getYolohoBlogs() {
		return query("blog", "yoloho");
	}

	static public JSONObject focus(long uid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("target", String.valueOf(uid)));
		return query("user", "focus", params);
	}

	static public JSONObject getInfo() {
		return query("user", "show");
	}

	/**
	 * The flag is set before the probe and reset if either API exception is thrown, so a
	 * successful "user/show" call leaves it true.
	 */
	static public boolean chkLogin() {
		if (isLogin) {
			return true;
		} else {
			isLogin = true;
			try {
				queryNoAutoLogin("user", "show");
			} catch (AnnarAPIExceptionNoLogin e) {
				isLogin = false;
			} catch (AnnarAPIException e) {
				isLogin = false;
			}
			return isLogin;
		}
	}

	/**
	 * True only when the reply has "isfollow" equal to 1. A missing or non-numeric field gives
	 * false.
	 */
	static public boolean chkFollowYoloho() {
		JSONObject ret = query("user", "is_follow_yoloho");
		try {
			if (ret.has("isfollow") && ret.getLong("isfollow") == 1) {
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
	}

	static public JSONObject reply(List<BasicNameValuePair> params) {
		return query("blog", "reply", params);
	}

	static public JSONObject share(List<BasicNameValuePair> params) {
		return query("blog", "sharereply", params);
	}

	static public JSONObject yolohoShare(List<BasicNameValuePair> params) {
		return query("blog", "yolohoshare", params);
	}

	static public JSONObject shareMassage(List<BasicNameValuePair> params) {
		return query("massage", "share", params);
	}

	static public JSONObject post(List<BasicNameValuePair> params) {
		return query("blog", "post", params);
	}

	static public JSONObject post(HttpEntity params) {
		return query("blog", "post", params);
	}

	static public JSONObject replies(List<BasicNameValuePair> params) {
		return query("blog", "replies", params);
	}

	/**
	 * Drops the "user_info" cache entry.
	 */
	static public void reloadInfo() {
		removeCache("user_info");
	}

	static public void applyHelper() {
		// The reply is ignored. The cache entry is dropped and Index is told to reload in every
		// case.
		query("user", "apply");
		reloadInfo();
		Index.reloadInfoData();
	}

	static public void smsRegister() {
		SmsManager smsManager = SmsManager.getDefault();
		// Sends fixed text to a fixed number with no sent or delivery intents, so the result is
		// not reported. The app needs the SEND_SMS permission.
		smsManager.sendTextMessage("10000000000", null, "我正在使用#按哪儿Android版#。身体不适，轻松按摩！还能和专家网友互动哦！关注@示例账号 http://www.example.example", null, null);
	}

	static public void setHelperTags(ArrayList<String> tags) {
		// Between one and three tags are joined with commas, e.g. ["a","b"] becomes "a,b". Any
		// other count sends nothing, but reloadInfo still runs.
		if (tags.size() > 0 && tags.size() <= 3) {
			StringBuffer t = new StringBuffer();
			for (int i = 0; i < tags.size(); i++) {
				if (t.length() > 0) {
					t.append(",");
				}
				t.append(tags.get(i));
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("tags", t.toString()));
			query("user", "settags", params);
		}
		reloadInfo();
	}

	/**
	 * Returns null when the key is absent or has expired.
	 */
	static private JSONObject getCache(String key) {
		JSONObject data;
		if (hasCache(key)) {
			LogicCacheItem item = cache.get(key);
			data = item.getData();
		} else {
			data = null;
		}
		return data;
	}

	/**
	 * Removes an expired entry as a side effect, so later lookups see it as absent.
	 */
	static private boolean hasCache(String key) {
		if (cache.containsKey(key)) {
			LogicCacheItem item = cache.get(key);
			if (!item.dated()) {
				return true;
			} else {
				cache.remove(key);
				return false;
			}
		} else {
			return false;
		}
	}

	static private void setCache(String key, JSONObject data, int seconds) {
		LogicCacheItem item = new LogicCacheItem();
		item.setData(data);
		item.setDatedInterval(seconds);
		cache.put(key, item);
	}

	static private void setCache(String key, JSONObject data) {
		// 3600 seconds makes the default lifetime one hour.
		setCache(key, data, 3600);
	}

	static private void removeCache(String key) {
		cache.remove(key);
	}

}
