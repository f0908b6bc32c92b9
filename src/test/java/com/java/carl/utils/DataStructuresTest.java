/*
 * Tests the library's ordered collections: CLQuickKeyTree against a TreeMap reference, CLDataSet
 * with queued inserts and holes, and rule-driven finds and removals on CarlLinkedList and
 * CLSortedBiLinedList. Item, Set and Tree are minimal subclasses that supply a key and a
 * natural-order comparison, and the two helpers build a set from keys and read its keys back in
 * iteration order. Rule callbacks both select elements and steer walks through their return
 * values.
 */
package com.java.carl.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.carl.carllib.util.Licence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DataStructuresTest {
	/**
	 * Its key doubles as toString, so failure messages show keys.
	 */
	static class Item implements KeyObj<String> {
		final String key;

		Item(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public String toString() {
			return key;
		}
	}

	static class Set extends CLDataSet<String, Item> {
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	}

	static class Tree extends CLQuickKeyTree<Integer, String> {
		public int compare(Integer a, Integer b) {
			return a.compareTo(b);
		}
	}

	@Before
	public void grant() throws Exception {
		Licence.grant();
	}

	/**
	 * Adds each key in the given order, each with an Item of the same key.
	 */
	Set set(String... keys) {
		Set s = new Set();
		for (String k : keys) s.add(k, new Item(k));
		return s;
	}

	/**
	 * Concatenates keys in iteration order, so set("a", "b") reads "ab".
	 */
	static String keys(CLDataSet<String, Item> s) {
		StringBuilder sb = new StringBuilder();
		for (Item i : s) sb.append(i.key);
		return sb.toString();
	}

	@Test
	public void keyTreeKeepsKeysInOrder() {
		Tree t = new Tree();
		TreeMap<Integer, String> ref = new TreeMap<>();
		List<Integer> keys = new ArrayList<>();
		for (int i = 0; i < 60; i++) keys.add(i);
		// A fixed seed makes the insertion order the same on every run.
		Collections.shuffle(keys, new Random(3));
		for (int k : keys) {
			assertTrue(t.put(k, "v" + k));
			ref.put(k, "v" + k);
		}
		// A put on the existing key 7 returns true and replaces the value; the size stays 60.
		assertTrue(t.put(7, "seven"));
		ref.put(7, "seven");
		assertEquals(60, t.getSize());
		for (int k = 0; k < 60; k++) assertEquals(ref.get(k), t.getValue(k));
		assertNull(t.getValue(99));

		assertEquals("v10", t.remove(10));
		assertNull(t.remove(10));
		ref.remove(10);
		// removeLeft and removeRight return the values of the smallest and largest keys.
		assertEquals("v0", t.removeLeft());
		assertEquals("v59", t.removeRight());
		ref.remove(0);
		ref.remove(59);
		assertTrue(t.put(10, "back"));
		ref.put(10, "back");

		final List<Integer> seen = new ArrayList<>();
		// Returning 0 here still visits every key, in ascending order, as the comparison with the
		// reference's keys shows.
		t.iterator(new Rule<String>() {
			public int rule(Object key, String value) {
				seen.add((Integer) key);
				return 0;
			}
		});
		assertEquals(new ArrayList<>(ref.keySet()), seen);
		String[] all = new String[t.getSize()];
		// toArray returns how many slots it filled, in key order.
		assertEquals(ref.size(), t.toArray(all));
		assertArrayEquals(ref.values().toArray(), all);

		// odd keys are removed and the walk goes on; at 20 it removes and stops
		t.stateIterate(new Rule<String>() {
			public int rule(Object key, String value) {
				int k = (Integer) key;
				// Odd keys return MAX_VALUE, 20 returns 0, and every other key passes.
				return k == 20 ? 0 : k % 2 == 1 ? Integer.MAX_VALUE : Rule.PASS;
			}
		});
		assertNull(t.getValue(3));
		assertNull(t.getValue(20));
		// 21 and 22 stay because the walk stopped at 20.
		assertEquals("v21", t.getValue(21));
		assertEquals("v22", t.getValue(22));
		// The reference holds 58 keys; the ten odd keys 1 to 19 plus 20 are removed, leaving 47.
		assertEquals(ref.size() - 10 - 1, t.getSize());
	}

	@Test
	public void dataSetKeepsItemsAndKeys() {
		Set s = set("a", "b", "c");
		// Inserting x at 1 into abc gives axbc, and y at 3 then gives axbyc.
		assertTrue(s.insert(1, "x", new Item("x")));
		assertTrue(s.insert(3, "y", new Item("y")));
		assertEquals("axbyc", keys(s));
		assertEquals("y", s.get("y").key);
		assertEquals("b", s.get(2).key);
		assertEquals(3, s.indexOf("y"));
		assertTrue(s.contains("x"));
		assertEquals("b", s.remove("b").key);
		assertFalse(s.contains("b"));
		assertEquals("axyc", keys(s));
		assertEquals("a", s.remove(0).key);
		// After a is removed, xyc becomes ycx: the element at 0 moves to 2.
		s.moveTo(0, 2);
		assertEquals("ycx", keys(s));
		assertEquals(0, s.indexOf("y"));
		// set returns the replaced item; its key is dropped and the new key is indexed at the same
		// slot.
		assertEquals("c", s.set(1, new Item("z")).key);
		assertEquals("yzx", keys(s));
		assertFalse(s.contains("c"));
		assertEquals(1, s.indexOf("z"));
		s.clear();
		assertEquals(0, s.size());
		assertTrue(s.isEmpty());
	}

	@Test
	public void queuedInsertsAndHolesKeepTheOrder() {
		// inserts at and below earlier queued ones
		Set s = set("a", "b", "c");
		// y is queued at the end, then x and w both at 1, so w lands before x: awxbcy.
		s.insert(3, "y", new Item("y"));
		s.insert(1, "x", new Item("x"));
		s.insert(1, "w", new Item("w"));
		assertEquals("awxbcy", keys(s));

		// a removal above a queued insert must not leave a hole beside it
		s = set("a", "b", "c", "d");
		s.insert(1, "x", new Item("x"));
		// Index 3 counts the queued x, so it removes c, not d.
		assertEquals("c", s.remove(3).key);
		assertEquals("x", s.get(1).key);
		assertEquals("axbd", keys(s));

		// a queued insert above the removal moves into the freed slot
		s = set("a", "b", "c", "d");
		s.insert(1, "x", new Item("x"));
		s.insert(3, "y", new Item("y"));
		// Removing at 0 shifts both queued inserts down by one place.
		assertEquals("a", s.remove(0).key);
		assertEquals("xbycd", keys(s));
		assertEquals("x", s.remove(0).key);
		assertEquals("bycd", keys(s));

		// holes are filled by later inserts; appends past the array's end grow it
		s = set("a", "b", "c", "d", "e", "f", "g", "h");
		// remove(2) takes c, and remove(4) then takes f from abdefgh, leaving two holes before x
		// and the appends.
		s.remove(2);
		s.remove(4);
		s.insert(1, "x", new Item("x"));
		s.add("i", new Item("i"));
		s.add("j", new Item("j"));
		assertEquals("axbdeghij", keys(s));
		assertEquals(9, s.size());
	}

	@Test
	public void removingThroughTheIteratorUpdatesTheKeys() {
		Set s = set("a", "b", "c");
		Iterator<Item> it = s.iterator();
		assertEquals("a", it.next().key);
		// After removal through the iterator, b and c are still found by key, and the walk
		// continues with b.
		it.remove();
		assertFalse(s.contains("a"));
		assertEquals("b", s.get("b").key);
		assertEquals("c", s.get("c").key);
		assertEquals("b", it.next().key);
		assertEquals("c", it.next().key);
		assertFalse(it.hasNext());
	}

	@Test
	public void linkedListWalksAndRemoves() {
		CarlLinkedList<String> l = new CarlLinkedList<>();
		l.add("b");
		l.add("a");
		l.addTail("c");
		// The asserts fit the order z, a, b, c: pop returns z, and get(1) is then b.
		l.putArray(new String[]{"z"});
		assertEquals(4, l.getSize());
		assertEquals("z", l.pop());
		assertEquals("b", l.get(1));
		// Only three items remain, so index 3 gives null.
		assertNull(l.get(3));
		assertTrue(l.contains("c"));
		// The new String copies are equal but distinct: remove succeeds for b, while removeIn
		// returns false for c.
		assertTrue(l.remove(new String("b")));
		assertFalse(l.removeIn(new String("c")));
		// A rule that passes every element still lets the add succeed.
		assertTrue(l.add("d", new Rule<String>() {
			public int rule(Object key, String value) {
				return Rule.PASS;
			}
		}));
		assertEquals("a", l.get(new Rule<String>() {
			public int rule(Object key, String value) {
				return value.equals("a") ? Rule.CMP_EQUALE : Rule.PASS;
			}
		}));
		// CMP_EQUAL_ADD drops and goes on, CMP_EQUALE drops and returns
		assertEquals("d", l.remove(new Rule<String>() {
			public int rule(Object key, String value) {
				return value.equals("a") ? Rule.CMP_EQUAL_ADD : value.equals("d") ? Rule.CMP_EQUALE : Rule.PASS;
			}
		}));
		String[] rest = new String[l.getSize()];
		l.toArray(rest);
		assertEquals(Arrays.asList("c"), Arrays.asList(rest));
	}

	@Test
	public void sortedListFindsWithTheGivenRule() throws Exception {
		// The list's own rule orders by plain integer comparison of key and value.
		CLSortedBiLinedList<Integer> l = new CLSortedBiLinedList<>(new Rule<Integer>() {
			public int rule(Object key, Integer value) {
				return Integer.compare((Integer) key, value);
			}
		});
		for (int v : new int[]{35, 12, 47, 21, 24, 5, 28, 40, 23, 31}) l.add(v);
		// matches a whole tens run without order, as removeMatching takes
		Rule<Integer> tens = new Rule<Integer>() {
			public int rule(Object key, Integer value) {
				int k = (Integer) key / 10, v = value / 10;
				return k == v ? Integer.MAX_VALUE : k < v ? -1 : 1;
			}
		};
		// 28 lies in the same tens run as 26, while the exact find of 26 fails because 26 is
		// absent.
		assertEquals(Integer.valueOf(28), l.findWith(26, tens));
		assertNull(l.find(26));
		// from head 35 leftwards the tens rule meets 28 first, where the list's own rule stops at 21
		assertEquals(Integer.valueOf(28), l.findFromWith(null, 20, tens).value);

		// a run matched at head goes; head's successor 40 is compared before it is unlinked
		assertTrue(l.removeMatching(35, tens));
		List<Integer> left = new ArrayList<>();
		for (int v : l) left.add(v);
		// The whole thirties run, 35 and 31, goes, and 40 stays.
		assertEquals(Arrays.asList(5, 12, 21, 23, 24, 28, 40, 47), left);

		// polling waits for the lock that insertions and removals hold
		java.lang.reflect.Field lock = CLSortedBiLinedList.class.getDeclaredField("modLock");
		lock.setAccessible(true);
		Thread poller = new Thread(l::pollFirst);
		synchronized (lock.get(l)) {
			poller.start();
			// Waits up to about 500 ms for the poller to block on modLock, which the test holds.
			for (int i = 0; i < 500 && poller.getState() != Thread.State.BLOCKED; i++) Thread.sleep(1);
			assertEquals(Thread.State.BLOCKED, poller.getState());
		}
		poller.join();
		// Once the lock is free, pollFirst removes 5, leaving 12 first.
		assertEquals(Integer.valueOf(12), l.first());
	}
}
