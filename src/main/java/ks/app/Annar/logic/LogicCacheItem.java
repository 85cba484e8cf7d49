/*
 * Holds one cached JSON reply and the millisecond deadline after which it counts as expired. A new
 * item stays expired until setDatedInterval runs.
 */
package ks.app.Annar.logic;

import android.text.format.Time;

import org.json.JSONObject;

public final class LogicCacheItem {

	private JSONObject data = null;

	private long dated = 0;

	public boolean dated() {
		Time now = new Time();
		now.setToNow();
		return now.toMillis(true) > dated;
	}

	public void setDatedInterval(int seconds) {
		Time now = new Time();
		now.setToNow();
		// The long multiply keeps large second counts from overflowing int; 3600 adds 3,600,000
		// ms.
		dated = now.toMillis(true) + seconds * 1000L;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject jsonObject) {
		data = jsonObject;
	}

}
