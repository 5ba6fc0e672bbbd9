/*
 * Checks CharacterParser's pinyin conversion and the order ContactsPinyinComparator gives
 * ContactSortModel items. The contact helper sets each item's index letter. The sort test expects
 * letters in alphabetical order, names under one letter ordered among themselves, and "#" entries
 * after every letter.
 */
package com.example.weidgt;

import static org.junit.Assert.assertEquals;

import com.jalnorix.smartlock.adpter.ContactSortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The contact index: pinyin section letters ("#" for the rest) and the order the lists sort in. */
public class ContactsPinyinSortTest {

	/** The index letter as ContactsActivity and ShareMgActivity derive it from the parser. */
	private static ContactSortModel contact(String name) {
		ContactSortModel model = new ContactSortModel();
		model.setName(name);
		// Example: "张三" gives "zhangsan", then "Z". "110报警" starts with "1", fails the A-Z test
		// and becomes "#". An empty name would make substring throw.
		String first = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
		model.setSortLetters(first.matches("[A-Z]") ? first : "#");
		return model;
	}

	@Test
	public void namesGetPinyinAndIndexLetters() {
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
		assertEquals("lvbo", CharacterParser.getInstance().getSelling("吕波"));
		assertEquals("Z", contact("张三").getSortLetters());
		assertEquals("B", contact("bob").getSortLetters());
		assertEquals("#", contact("110报警").getSortLetters());
		assertEquals("#", contact("@家").getSortLetters());
	}

	@Test
	public void contactsSortByLetterThenPinyinWithHashLast() {
		List<ContactSortModel> list = new ArrayList<ContactSortModel>();
		for (String name : new String[] {"110报警", "周七", "张三", "Bob", "阿明", "赵六", "安娜"}) {
			list.add(contact(name));
		}
		Collections.sort(list, new ContactsPinyinComparator());
		List<String> names = new ArrayList<String>();
		for (ContactSortModel model : list) {
			names.add(model.getName());
		}
		// "Bob" falls between the A names and the Z names, and "110报警" comes last as the only "#"
		// entry.
		assertEquals(Arrays.asList("阿明", "安娜", "Bob", "张三", "赵六", "周七", "110报警"), names);
	}
}
