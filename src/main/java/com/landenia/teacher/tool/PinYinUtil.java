/*
 * Converts a string to toneless lowercase pinyin one char at a time with pinyin4j, writing ü as v.
 * Characters that have no pinyin are copied into the result unchanged.
 */
package com.landenia.teacher.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtil {

	/**
	 * 获取字符串的拼音：汉字转成不带声调的小写拼音（多音字取第一个读音），其他字符原样保留
	 * 
	 * @param text 字符串
	 * @return 拼音
	 */
	public static String getPinYin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder pinyin = new StringBuilder();
		for (char c : text.toCharArray()) {
			// This stays null both for chars that pinyin4j has no reading for and when the format
			// combination is rejected, so either case falls back to the raw char.
			String[] pinyinArray = null;
			try {
				pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyinArray != null && pinyinArray.length > 0) {
				// Only the first reading is kept, and readings are joined with no separator. Two
				// chars whose readings are "zhong" and "guo" give "zhongguo".
				pinyin.append(pinyinArray[0]);
			} else {
				pinyin.append(c);
			}
		}
		return pinyin.toString();
	}
}
