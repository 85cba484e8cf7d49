/*
 * Plain data holder for one alarm: its name, reminder time, ring and shake settings and a search
 * id, all kept as strings. AlarmReceiver copies these fields into the extras it sends to the alarm
 * screen.
 */
package ks.app.Annar.entity;

public class Clock {
	private String clockName;
	private String remindTime;
	private String ring;
	private String shake;
	private String searchId;
	
	public String getSearchId() {
		return searchId;
	}
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}
	public String getClockName() {
		return clockName;
	}
	public void setClockName(String clockName) {
		this.clockName = clockName;
	}
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public String getRing() {
		return ring;
	}
	public void setRing(String ring) {
		this.ring = ring;
	}
	public String getShake() {
		return shake;
	}
	public void setShake(String shake) {
		this.shake = shake;
	}	
}
