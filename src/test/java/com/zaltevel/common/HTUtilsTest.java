/*
 * Checks that parsStringToMap undoes mapToParsString with and without URL encoding, and how both
 * treat null and empty input.
 */
package com.zaltevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HTUtilsTest {

	@Test
	public void parsStringIsInverseOfMapToParsStringAndEncodesWhenAsked() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", "剑 客&a=b");
		map.put("url", "http://x/?q=1+2%");
		map.put("empty", "");

		String encoded = HTUtils.mapToParsString(map, true);
		// With encoding on, UTF-8 bytes become %XX, a space becomes + and the & and = inside
		// values are escaped, which is why the value holding a=b survives the round trip.
		assertEquals("name=%E5%89%91+%E5%AE%A2%26a%3Db&url=http%3A%2F%2Fx%2F%3Fq%3D1%2B2%25&empty=", encoded);
		assertEquals(map, HTUtils.parsStringToMap(encoded, true));

		map.remove("name");
		String plain = HTUtils.mapToParsString(map, false);
		// Without encoding values go in raw, so this round trip holds only because none of the
		// remaining values contains & or =.
		assertEquals("url=http://x/?q=1+2%&empty=", plain);
		assertEquals(map, HTUtils.parsStringToMap(plain, false));

		// A null map gives an empty string, an empty string an empty map, and a null string null.
		assertEquals("", HTUtils.mapToParsString(null, true));
		assertEquals(0, HTUtils.parsStringToMap("", true).size());
		assertNull(HTUtils.parsStringToMap(null, false));
	}
}
