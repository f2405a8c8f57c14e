/*
 * A string-to-string map wrapped around a Hashtable, with a compact text encoding so that a whole
 * map can travel as one string. Most methods pass straight through to the Hashtable. serialize
 * writes the entry count and then each key and value. Each of these is prefixed by its UTF-8 byte
 * length, and that length is prefixed by its own digit count. deserialize walks the same layout
 * over the UTF-8 bytes of its input and builds a new Table, so keys and values may hold any
 * characters, digits included.
 */
package org.cocos2dx.plugin;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class Table {
	public static final String CHARSET_UTF_8 = "UTF-8";
	/**
	 * Backing store; Hashtable rejects null keys and values, so put with either null throws
	 * NullPointerException.
	 */
	private Hashtable<String, String> mTab;

	public Table() {
		mTab = new Hashtable<String, String>();
	}
	/**
	 * Copies the entries into a new Hashtable, so later changes to the given table don't show in
	 * this one.
	 */
	public Table(Hashtable<String, String> tab) {
		mTab = new Hashtable<String, String>();
		for (Map.Entry<String, String> entry : tab.entrySet()) {
			mTab.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public String get(String key) {
		return mTab.get(key);
	}
	public void put(String key, String value) {
		mTab.put(key, value);
	}
	/**
	 * Hashtable.contains tests values, not keys, so this gives the same answer as containsValue.
	 */
	public boolean contains(String value) {
		return mTab.contains(value);
	}
	public boolean isEmpty() {
		return mTab.isEmpty();
	}

	public boolean containsKey(String key) {
		return mTab.containsKey(key);
	}
	public String remove(String key) {
		return mTab.remove(key);
	}
	public boolean containsValue(String value) {
		return mTab.containsValue(value);
	}
	public Enumeration<String> elements() {
		return mTab.elements();
	}
	public Set<Map.Entry<String, String>> entrySet() {
		return mTab.entrySet();
	}
	public Set<String> keySet() {
		return mTab.keySet();
	}
	public boolean equals(Object o) {
		// Compares the entries with another Table's, or with a matching Map.
		return mTab.equals(o instanceof Table ? ((Table) o).mTab : o);
	}
	public int hashCode() {
		return mTab.hashCode();
	}
	public String toString() {
		return mTab.toString();
	}

	public int size() {
		return mTab.size();
	}

	/**
	 * An empty table gives an empty string rather than a bare count, and deserialize turns that
	 * back into null rather than an empty Table.
	 */
	public String serialize() throws UnsupportedEncodingException {
		if (size() <= 0) return "";
		StringBuffer sb = new StringBuffer();

		Set<Map.Entry<String, String>> set = entrySet();
		// Count header: the digit count of the size, then the size itself; for example, 3 entries
		// give "13".
		String size = String.valueOf(size());
		int count = size.getBytes(CHARSET_UTF_8).length;
		sb.append(String.valueOf(count));
		sb.append(size);

		// Entries come out in Hashtable order, which can vary; deserialize doesn't rely on it. Key
		// "a" with value "hello" becomes "11a15hello": 1 digit in the key length, the length 1,
		// the key, 1 digit in the value length, the length 5, then the value.
		for (Map.Entry<String, String> entry : set) {
			String key = entry.getKey();
			count = key.getBytes(CHARSET_UTF_8).length;
			int countCount = String.valueOf(count).getBytes(CHARSET_UTF_8).length;

			String value = entry.getValue();
			// Lengths count UTF-8 bytes, not chars, so they match the byte offsets deserialize
			// walks; "é" counts as 2.
			int valueCount = value.getBytes(CHARSET_UTF_8).length;
			int valueCountCount = String.valueOf(valueCount).getBytes(CHARSET_UTF_8).length;

			sb.append(String.valueOf(countCount));
			sb.append(String.valueOf(count));
			sb.append(key);
			sb.append(String.valueOf(valueCountCount));
			sb.append(String.valueOf(valueCount));
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Returns null for null or empty input. A non-numeric length field makes Integer.valueOf throw
	 * NumberFormatException, and a length past the end makes subBytes throw; both reach the
	 * caller.
	 */
	public static Table deserialize(String s) throws Exception {
		if (s == null || s.length() < 1) {
			return null;
		}
		Table t = new Table();

		byte[] b = s.getBytes(CHARSET_UTF_8);

		// Trace for "1111a15hello": the first byte 1 says the count has 1 digit, and the count is
		// 1. The entry then reads digit count 1, key length 1, key "a", digit count 1, value
		// length 5, value "hello".
		int startIndex = 0;
		int endIndex = 1;
		// The first byte alone holds the digit count of the entry count, so the count can have at
		// most 9 digits.
		byte[] bCnt = subBytes(b, startIndex, endIndex);
		String strCnt = new String(bCnt, CHARSET_UTF_8);
		int cntCnt = Integer.valueOf(strCnt);

		startIndex = endIndex;
		endIndex = startIndex + cntCnt;
		byte[] ccb = subBytes(b, startIndex, endIndex);
		String scb = new String(ccb, CHARSET_UTF_8);
		int cb = Integer.valueOf(scb);

		for (int i = 0; i < cb; i++) {
			// If the bytes end exactly at an entry boundary before cb entries have been read, the
			// loop stops and returns the entries read so far.
			if (endIndex >= b.length) break;
			startIndex = endIndex;
			// Each length's digit count is a single byte, as serialize writes it, so a key or
			// value length can have at most 9 digits.
			endIndex = startIndex + 1;
			byte[] kcb = subBytes(b, startIndex, endIndex);
			String skcb = new String(kcb, CHARSET_UTF_8);
			int kcbInt = Integer.valueOf(skcb);

			startIndex = endIndex;
			endIndex = startIndex + kcbInt;
			byte[] kb = subBytes(b, startIndex, endIndex);
			String skb = new String(kb, CHARSET_UTF_8);
			int kbInt = Integer.valueOf(skb);

			startIndex = endIndex;
			endIndex = startIndex + kbInt;
			String sk = new String(subBytes(b, startIndex, endIndex), CHARSET_UTF_8);

			startIndex = endIndex;
			endIndex = startIndex + 1;
			byte[] vcb = subBytes(b, startIndex, endIndex);
			String svcb = new String(vcb, CHARSET_UTF_8);
			int cvcbInt = Integer.valueOf(svcb);

			startIndex = endIndex;
			endIndex = startIndex + cvcbInt;
			byte[] vb = subBytes(b, startIndex, endIndex);
			String svb = new String(vb, CHARSET_UTF_8);
			int vbInt = Integer.valueOf(svb);

			startIndex = endIndex;
			endIndex = startIndex + vbInt;
			String sv = new String(subBytes(b, startIndex, endIndex), CHARSET_UTF_8);

			// A repeated key keeps the last value read.
			t.put(sk, sv);
		}
		return t;
	}

	//截取字节数组
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// The third argument is an exclusive end index, not a length: the result holds src[begin]
		// through src[count-1]. A count below begin throws NegativeArraySizeException, and an end
		// past src.length throws ArrayIndexOutOfBoundsException.
		byte[] bs = new byte[count - begin];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = src[begin + i];
		}
		return bs;
	}
}
