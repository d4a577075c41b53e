/*
 * Plain data holder for one contact row. The caller fills it, and the adapter, the comparator and
 * the click handler read it. Every value is kept as a string, including the unread count, which
 * the adapter parses when it binds the row.
 */
package com.landenia.teacher.widget;

/**
 * 联系人列表项
 */
public class SortModel {
	// 联系人Id
	private String id;
	// 联系人类型
	private String type;
	// 姓名
	private String name;
	// 未读消息数
	private String unread;
	// 头像
	private String image;
	// 电话
	private String phone;
	// 分组字母（教师为"教师"）
	private String sortLetters;
	// 是否为教师之后的第一项（家长分组的开始）
	private boolean module;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * PinyinComparator and SortAdapter both call methods on this value, so it must be non-null.
	 * The adapter also takes its first char, so it must be non-empty.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isModule() {
		return module;
	}

	public void setModule(boolean module) {
		this.module = module;
	}
}
