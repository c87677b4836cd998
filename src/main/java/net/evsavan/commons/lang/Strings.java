/*
 * String helpers: random strings, trimming one side only, case and naming conversion between
 * camelCase and underscore forms, MessageFormat that keeps apostrophes literal, shortening with a
 * middle ellipsis, HTML escaping, and numbered file names. Every method is static and keeps no
 * state.
 */
package net.evsavan.commons.lang;

import java.text.MessageFormat;
import java.util.Random;

public final class Strings {
	
	private Strings() {
	}

	/**
	 * Returns a pseudo-random string of the given length.
	 * @param length length
	 * @return random string
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder();
		// java.util.Random is created on each call and each character is drawn uniformly from the
		// whole Radix62.ALPHABET array.
		Random rnd = new Random();
		for (int i=0; i<length; i++) {
			sb.append(Radix62.ALPHABET[rnd.nextInt(Radix62.ALPHABET.length)]);
		}
		return sb.toString();
	}
	
	public static String randomLetter(int length) {
		StringBuilder sb = new StringBuilder();
		Random rnd = new Random();
		for (int i=0; i<length; i++) {
			// The index is drawn from 10 up to the alphabet length minus one, so the first ten
			// alphabet entries never appear.
			sb.append(Radix62.ALPHABET[rnd.nextInt(Radix62.ALPHABET.length - 10) + 10]);
		}
		return sb.toString();
	}
	
	public static String randomNumber(int length) {
		StringBuilder sb = new StringBuilder();
		Random rnd = new Random();
		for (int i=0; i<length; i++) {
			// Each digit is 0 to 9, so the result may start with 0 and should be kept as text.
			sb.append(rnd.nextInt(10));
		}
		return sb.toString();
	}
	
	public static String ltrim(String source) {
		int len = source.length();
		int st = 0;
		char[] val = source.toCharArray();
		// Strips every char up to ' ', which covers control characters as well as space; a null
		// source throws NullPointerException.
		while ((st < len) && (val[st] <= ' ')) {
			st++;
		}
		// Returns the same instance when nothing was removed.
		return st > 0 ? source.substring(st, len) : source;		
	}
	
	public static String rtrim(String source) {
		int len = source.length();
	    char[] val = source.toCharArray();
	    // Same rule as ltrim, scanning back from the end.
	    while ((len > 0) && (val[len - 1] <= ' ')) {
			len--;
		}
	    return len < source.length() ? source.substring(0, len) : source;
	}
	
	public static String capitalize(String source) {
		if (source != null) {
			int len = source.length();
			if (len != 0) {
				return new StringBuilder(len)
						.append(Character.toTitleCase(source.charAt(0)))
						.append(source.substring(1)).toString();
			}
		}
		return source;
	}
	
	public static String uncapitalize(String source) {
		if (source != null) {
			int len = source.length();
			if (len != 0) {
				return new StringBuilder(len)
						.append(Character.toLowerCase(source.charAt(0)))
						.append(source.substring(1)).toString();
			}
		}
		return source;
	}
	
	public static String underscore(String source) {
        // Null, empty and whitespace-only input all become "", not null.
        if (source == null || source.trim().isEmpty()) {
            return "";
        }
		int len = source.length();
		StringBuilder s = new StringBuilder(len);
		for (int i = 0; i < len; ++i) {
			char ch = source.charAt(i);
			if (Character.isUpperCase(ch)) {
				// Each capital letter becomes '_' plus its lower case, so "userName" gives
				// "user_name", "Name" gives "_name" and "URL" gives "_u_r_l".
				s.append("_").append(Character.toLowerCase(ch));
			} else {
				s.append(ch);
			}
		}
		return s.toString();
	}
	
	public static String camelCase(String source) {
        if (source == null || source.trim().isEmpty()) {
            return "";
        }
		int len = source.length();
		StringBuilder s = new StringBuilder(len);
		for (int i = 0; i < len; ++i) {
			char ch = source.charAt(i);
			if (ch == '_') {
				// The character after '_' is consumed and upper-cased, so "user_name" gives
				// "userName", and "a__b" gives "a_b" because the second '_' is the one
				// upper-cased.
				i++;
				if (i >= len) {
					// A trailing underscore is kept: "name_" stays "name_".
					s.append(ch);
					break;
				} else {
					s.append(Character.toUpperCase(source.charAt(i)));
				}
			} else {
				s.append(ch);
			}
		}
		return s.toString();
	}

	/**
	 * 格式化字符串
	 * <p>
	 * <i>使用此函数会自动将`'`转换为`''`</i>
	 * <pre>
	 * {@code
	 *  Strings.format("a'b'{0}", "c") // a'b'c
	 * }
	 * </pre>
	 *
	 * @param format 格式
	 * @param arguments 参数
	 * @return String
	 */
	public static String format(String format, Object... arguments) {
		// Doubling every apostrophe makes them all literal in MessageFormat, so quotes can no
		// longer escape braces. A null argument array returns format without any placeholder
		// substitution.
		return arguments != null ? MessageFormat.format(format.replaceAll("'", "''"), arguments) : format;
	}
	
	public static String omitString(String data, int maxLength) {
		if (data == null) {
			return null;
		} else if (maxLength <= 0) {
			return "";
		} else if (data.length() <= maxLength) {
			return data;
		}
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		int r = data.length() - 1;
		// Three characters are reserved for "..."; the rest are taken alternately from the front
		// and the back, with the front getting the odd one.
		maxLength -= 3;
		// Trace "abcdefghij" with maxLength 7: budget 4 takes 'a','j','b','i', giving "ab...ij".
		// With maxLength 1 to 3 the budget is zero or negative, so the result is just "...".
		for (int l = 0; maxLength > 0; l++) {
			sb1.append(data.charAt(l));
			maxLength--;
			if (maxLength > 0) {
				sb2.insert(0, data.charAt(r));
				maxLength--;
			}
			r--;
		}
		sb1.append("...").append(sb2.toString());
		return sb1.toString();
	}
	
	public static String stringToHTMLString(String data) {
		StringBuilder sb = new StringBuilder(data.length());
		boolean lastWasBlankChar = false;
		int len = data.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = data.charAt(i);
			if (c == ' ') {
				// Spaces in a run alternate between a plain space and &nbsp;, so three spaces
				// become " &nbsp; ", keeping the gaps visible in HTML while still allowing line
				// breaks.
				if (lastWasBlankChar) {
					lastWasBlankChar = false;
					sb.append("&nbsp;");
				} else {
					lastWasBlankChar = true;
					sb.append(' ');
				}
			} else {
				lastWasBlankChar = false;
				if (c == '"') {
					sb.append("&quot;");
				} else if (c == '&') {
					sb.append("&amp;");
				} else if (c == '<') {
					sb.append("&lt;");
				} else if (c == '>') {
					sb.append("&gt;");
				} else if (c == '\n') {
					sb.append("<br/>");
				} else {
					int ci = 0xffff & c;
					// Characters from 160 up become numeric references, e.g. 'é' (233) becomes
					// "&#233;"; all other characters below 160, including tab and '\r', pass
					// through unchanged.
					if (ci < 160) {
						sb.append(c);
					} else {
						sb.append("&#");
						sb.append(ci);
						sb.append(';');
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 如果名称没有数字后缀， 加一个 _1 后缀。<br>
	 * 如果已存在后缀结尾， 并且后缀为数字, 将数字加一。
	 * <p>
	 * <pre>
	 * {@code
	 *  Strings.autoincrementFilename("test.txt"); // test_1.txt
	 *  Strings.autoincrementFilename("test_1.txt"); // test_2.txt
	 *  Strings.autoincrementFilename("test_2.txt"); // test_3.txt
	 *  Strings.autoincrementFilename("test"); // test_1
	 * }
	 * </pre>
	 * @param filename 原始文件名
	 * @return 新的文件名
	 */
	public static String autoincrementFilename(String filename) {
		String name;
        String ext;
        // The extension starts at the last dot, so "archive.tar.gz" numbers the name "archive.tar"
        // and gives "archive.tar_1.gz".
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex >= 0) {
            name = filename.substring(0, dotIndex);
            ext = filename.substring(dotIndex);
        } else {
            name = filename;
            ext = "";
        }
        
        String prefix;
        String suffix = "";
        int underscoreIndex = name.lastIndexOf('_');
        if (underscoreIndex >= 0) {
        	prefix = name.substring(0, underscoreIndex);
        	suffix = name.substring(underscoreIndex+1);
        } else {
        	prefix = name;
        }
        // Only a positive number without leading zeros counts as a counter, so "test_01.txt"
        // becomes "test_01_1.txt".
        if (suffix.matches("^[1-9]\\d*$")) {
        	int number = 1;
        	try {
        		// A suffix too large for int fails to parse and leaves number at 1, so the result
        		// ends in "_2".
        		number = Integer.parseInt(suffix);
        	} catch (Exception e) {
        	}
        	return prefix + "_" + (number + 1) + ext;
        } else {
        	if (dotIndex != -1) {
        		return name + "_" + 1 + ext;
        	} else {
        		return filename + "_" + 1;
        	}
        }
	}
	
}
