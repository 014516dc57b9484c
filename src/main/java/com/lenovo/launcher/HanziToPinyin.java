package com.lenovo.launcher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Chinese-to-pinyin tokenizer used for alphabetic sorting of app names. A thin adapter over the
 * tree's {@link PinYin4J1} tokenizer: each token gets one reading (the first one PinYin4J1
 * gives, without its trailing "." and in upper case) instead of PinYin4J1's array of readings.
 */
public class HanziToPinyin {
	private static final String TAG = "HanziToPinyin";

	private static HanziToPinyin sInstance;

	private final PinYin4J1 mPinYin = new PinYin4J1();

	public static class Token {
		public static final String SEPARATOR = " ";

		public static final int LATIN = PinYin4J1.Token.LATIN;
		public static final int PINYIN = PinYin4J1.Token.PINYIN;
		public static final int UNKNOWN = PinYin4J1.Token.UNKNOWN;

		public int type;
		/** The token's text in the input. */
		public String source;
		/** For PINYIN the upper-case reading of the Han character; otherwise the source. */
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * Splits input into Latin, pinyin and unknown tokens. A null or empty input gives an empty
	 * list.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> result = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return result;
		}
		ArrayList<PinYin4J1.Token> tokens;
		try {
			tokens = mPinYin.get(input);
		} catch (RuntimeException e) {
			// The pinyin data may be unavailable (no database): fall back to one Latin token.
			result.add(new Token(Token.LATIN, input, input));
			return result;
		}
		for (PinYin4J1.Token t : tokens) {
			String source = t.source == null ? "" : t.source;
			if (source.trim().length() == 0) {
				continue;
			}
			String target;
			if (t.type == PinYin4J1.Token.PINYIN && t.target != null && t.target.length > 0
					&& t.target[0] != null) {
				target = stripDot(t.target[0]).toUpperCase(Locale.ROOT);
				if (target.length() == 0) {
					// no reading known: treat the character as unknown
					result.add(new Token(Token.UNKNOWN, source, source));
					continue;
				}
			} else {
				target = source.trim();
			}
			result.add(new Token(t.type, source.trim(), target));
		}
		return result;
	}

	/**
	 * The key names are sorted by: pinyin readings of Han characters followed by the characters
	 * themselves, other text as is, tokens separated by one space. E.g. "微信" gives
	 * "WEI 微 XIN 信".
	 */
	public String getSortKey(String input) {
		if (input == null) {
			return null;
		}
		ArrayList<Token> tokens = get(input);
		if (tokens.isEmpty()) {
			return input;
		}
		StringBuilder sb = new StringBuilder();
		for (Token token : tokens) {
			if (sb.length() > 0) {
				sb.append(Token.SEPARATOR);
			}
			if (token.type == Token.PINYIN) {
				sb.append(token.target).append(Token.SEPARATOR).append(token.source);
			} else {
				sb.append(token.source);
			}
		}
		return sb.toString();
	}

	private static String stripDot(String s) {
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '.') {
			end--;
		}
		return s.substring(0, end);
	}
}
