package org.cyrobex.wdtk.storage.dbquery;

import static org.cyrobex.wdtk.storage.dbquery.TripleTrieTest.capture;
import static org.cyrobex.wdtk.storage.dbquery.TripleTrieTest.sample;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests of walking and seeking a {@link TripleTrie} with its
 * {@link TripleTrieIterator}.
 */
class TripleTrieIteratorTest {

	@Test
	void walksLevelByLevel() {
		TrieIterator it = sample().getTrieIterator();
		assertEquals(1, it.getKey());
		it.down();
		assertEquals(2, it.getKey());
		it.next();
		assertEquals(3, it.getKey());
		it.next();
		it.next();
		// Interval 2-3 yields two keys, so three next calls from 2 reach 6.
		assertEquals(6, it.getKey());
		it.down();
		assertEquals(3, it.getLevel());
		assertEquals(8, it.getKey());
		// getKey(level) reads the key held on an upper level: subject 1, then key 6.
		assertEquals(1, it.getKey(1));
		assertEquals(6, it.getKey(2));
		assertTrue(it.hasNext());
		it.next();
		assertEquals(10, it.getKey());
		assertFalse(it.hasNext());
		assertFalse(it.hasDown());
		// Going up returns to the earlier position, so next moves on to subject 2.
		it.up();
		it.up();
		assertEquals(1, it.getLevel());
		assertTrue(it.hasNext());
		it.next();
		assertEquals(2, it.getKey());
		assertFalse(it.hasNext());

		TrieIterator empty = new TripleTrie().getTrieIterator();
		assertFalse(empty.hasNext());
		assertFalse(empty.seek(0));
	}

	@Test
	void seeksOnEachLevel() {
		TrieIterator it = sample().getTrieIterator();
		assertTrue(it.seek(2));
		assertEquals(2, it.getKey());
		// After sitting on subject 2, seek(1) returns true and moves back to subject 1, whose
		// children the steps below read.
		assertTrue(it.seek(1));
		it.down();
		assertTrue(it.seek(4));
		assertEquals(5, it.getKey());
		assertTrue(it.seek(6));
		it.down();
		assertTrue(it.seek(10));
		assertEquals(10, it.getKey());
	}

	@Test
	void seekInsideIntervalsAndPastTheEnd() {
		TripleTrie trie = sample();
		assertFalse(trie.getTrieIterator().seek(3));

		TrieIterator it = trie.getTrieIterator();
		it.down();
		// Keys inside an interval are reached one by one; next after 3 leaves the interval for 5.
		assertTrue(it.seek(3));
		assertEquals(3, it.getKey());
		assertTrue(it.hasNext());
		it.next();
		assertEquals(5, it.getKey());

		// the interval's value on level 3
		it.seek(2);
		it.down();
		assertTrue(it.seek(3));
		assertFalse(it.seek(4));
		it.up();

		// a miss in a long record lands on the next larger value
		assertTrue(it.seek(6));
		it.down();
		assertTrue(it.seek(9));
		assertEquals(10, it.getKey());
		assertFalse(it.seek(11));
		it.up();
		// 6 is the last key under subject 1, so seeking 7 fails.
		assertFalse(it.seek(7));
	}

	@Test
	void levelBoundaries() {
		TrieIterator it = sample().getTrieIterator();
		// Up on level 1 keeps the level at 1.
		it.up();
		assertEquals(1, it.getLevel());
		assertFalse(it.hasUp());
		it.down();
		// Keys can only be read for levels up to the current one, so level 3 throws at level 2.
		assertThrows(IndexOutOfBoundsException.class, () -> it.getKey(3));
	}

	@Test
	void printTrieIndentsEachLevel() {
		// Each level is indented 10 more columns; a long record prints its Size line before its
		// values.
		String expected = String.format("%10s\n%20s\n%30s\n%20s\n%30s\n%20s\n%30s\n%20s\n"
				+ "Size: 2\n%30s\n%30s\n%10s\n%20s\n%30s\n",
				1, 2, 3, 3, 3, 5, 7, 6, 8, 10, 2, 1, 1);
		assertEquals(expected, capture(() -> TripleTrieIterator.printTrie(sample().getTrieIterator())));
	}
}
