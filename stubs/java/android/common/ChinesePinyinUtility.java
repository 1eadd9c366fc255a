// Stand-in for the outside android.common utility library (not available): a sort key for names,
// made with pinyin4j.
package android.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChinesePinyinUtility {
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public ChinesePinyinUtility() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Each Chinese character as its pinyin without tone, other characters as they are; all lower case ("张三a" gives "zhangsana"). */
	public String getSortKey(String text) {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// not reached: the format above is a valid combination
			}
			if (pinyin != null && pinyin.length > 0) key.append(pinyin[0]);
			else key.append(Character.toLowerCase(c));
		}
		return key.toString();
	}
}
