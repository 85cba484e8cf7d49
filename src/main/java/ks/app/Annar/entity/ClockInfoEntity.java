/*
 * Plain data holder for one alarm record: its own id, an info id, the reminder time and the ring
 * and shake settings. Every field is a string with a matching getter and setter, and the class has
 * no other logic.
 */
package ks.app.Annar.entity;

public class ClockInfoEntity {
	
	private String id;
	private String ring;
	private String shake;
	private String infoId;
	private String remindTime;
	
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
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
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}   

}
