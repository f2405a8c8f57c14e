/*
 * Checks that Table survives a serialize and deserialize round trip, and how deserialize treats
 * empty, null and cut-off input.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

public class TableTest {

	@Test
	public void serializeThenDeserializeGivesTheSameEntriesWithMultiByteText() throws Exception {
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("role", "玩家一号");
		map.put("名字", "v");
		map.put("level", "12");

		// Keys and values mix ASCII and multi-byte text, so the round trip tests lengths as well
		// as content.
		Table back = Table.deserialize(new Table(map).serialize());

		assertTrue(back.toString(), back.equals(map));
	}

	@Test
	public void emptyAndTruncatedInput() throws Exception {
		assertNull(Table.deserialize(""));
		assertNull(Table.deserialize(null));

		// Two entries declared, the input ends after the first: the first is kept.
		Table firstOnly = Table.deserialize("1215level1212");
		assertTrue(firstOnly.toString(), firstOnly.size() == 1 && "12".equals(firstOnly.get("level")));

		// Unlike the case above, each of these must throw ArrayIndexOutOfBoundsException rather
		// than return a table.
		for (String cut : new String[] { "1115level121", "1115lev", "2" }) {
			try {
				Table.deserialize(cut);
				fail("deserialized truncated input " + cut);
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
		}
	}
}
