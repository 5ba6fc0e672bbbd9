package com.example.weidgt;

import com.jalnorix.sdk.config.LogDG;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: turns each Chinese character of a name into its lower-case pinyin without tones
 * (the first reading pinyin4j gives); any other character is kept as it is. Example: "张三" gives
 * "zhangsan", "Bob1" gives "Bob1".
 */
public class CharacterParser {
	private static final String TAG = "CharacterParser";
	/**
	 * The instance is built once when the class loads, and its format is never changed after that.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** 把词语转换为拼音 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On a format error, the character is appended unchanged, as for non-Chinese
				// characters.
				LogDG.e(TAG, "pinyin format:" + e.getMessage());
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading counts, so a character with several readings always gives
				// the same one.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
