/*
 * Orders contacts by their sort letters. The "教师" group comes first, "#" comes last, and the rest
 * follow plain string order. Equal letters compare as 0, so a stable sort keeps their original
 * order.
 */
package com.landenia.teacher.widget;

import java.util.Comparator;

/**
 * 联系人排序：教师在最前，其余按拼音首字母A-Z，"#"在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		String letters1 = o1.getSortLetters();
		String letters2 = o2.getSortLetters();
		if (letters1.equals(letters2)) {
			return 0;
		}
		if (letters1.equals("教师")) {
			return -1;
		}
		if (letters2.equals("教师")) {
			return 1;
		}
		if (letters1.equals("#")) {
			return 1;
		}
		if (letters2.equals("#")) {
			return -1;
		}
		return letters1.compareTo(letters2);
	}
}
