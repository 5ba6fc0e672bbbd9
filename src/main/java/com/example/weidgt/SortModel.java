package com.example.weidgt;

/**
 * One row of a pinyin-sorted list: a name, the user's number, and the section letter ("A" to "Z",
 * or "#") the list is sorted and grouped by.
 */
public class SortModel {
	private String name;
	private String usernumber;
	/**
	 * "A" to "Z" or "#": PinyinComparator puts "#" last, and SortAdapter groups rows by this
	 * value.
	 */
	private String sortLetters; // 显示数据拼音的首字母

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
