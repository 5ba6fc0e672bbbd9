package com.example.weidgt;

import java.util.Comparator;

/**
 * 根据拼音来排列ListView里面的数据: orders by section letter, A to Z with "#" last; within one
 * letter, by the pinyin of the names.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		// "#" goes after every letter whatever compareTo says, since '#' sorts before 'A'.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		CharacterParser parser = CharacterParser.getInstance();
		// Within one letter, names compare by pinyin with case ignored.
		return parser.getSelling(o1.getName()).compareToIgnoreCase(parser.getSelling(o2.getName()));
	}
}
