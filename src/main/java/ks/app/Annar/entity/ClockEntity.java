/*
 * Plain mutable holder for one clock group, whose setters store what they are given with no check
 * or copy, so the reminder list handed to setInfoList is the very list getInfoList returns and a
 * change made through either shows in both.
 */
package ks.app.Annar.entity;

import java.util.List;

/**
 * Clock group kept in clock_table: its name, the massage it opens, and its reminders.
 */
public class ClockEntity {
	private String id;
	private String name;
	private String searchId;
	private List<ClockInfoEntity> infoList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSearchId() {
		return searchId;
	}
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}
	public List<ClockInfoEntity> getInfoList() {
		return infoList;
	}
	public void setInfoList(List<ClockInfoEntity> infoList) {
		this.infoList = infoList;
	}
}
