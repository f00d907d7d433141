package org.cyrobex.wdtk.storage.dbquery;

import static org.cyrobex.wdtk.storage.dbquery.TripleTrieTest.records;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests of the record rules of {@link PairTrie#insertPair(int, int)}.
 */
class PairTrieTest {

	@Test
	void intervalsMergeGrowAndSplit() {
		PairTrie pt = new PairTrie();
		pt.insertPair(5, 1);
		pt.insertPair(6, 1);
		assertEquals("[[5, 6, 1]]", records(pt));

		pt.insertPair(7, 1);
		pt.insertPair(8, 1);
		pt.insertPair(9, 1);
		assertEquals("[[5, 9, 1]]", records(pt));

		// the same value inside the interval changes nothing
		pt.insertPair(7, 1);
		assertEquals("[[5, 9, 1]]", records(pt));

		pt.insertPair(7, 2);
		// Splitting keeps both sides as intervals; key 7 becomes a long record: key, count 2,
		// values 1 and 2, one free 0 slot.
		assertEquals("[[5, 6, 1], [7, 2, 1, 2, 0], [8, 9, 1]]", records(pt));

		// split at the upper edge of 8-9
		pt.insertPair(9, 3);
		// A one-key remainder such as 8 is stored as a short record of key and value.
		assertEquals("[[5, 6, 1], [7, 2, 1, 2, 0], [8, 1], [9, 2, 1, 3, 0]]", records(pt));
	}

	@Test
	void longRecordGrowsPastItsFreeSlots() {
		PairTrie pt = new PairTrie();
		pt.insertPair(1, 5);
		pt.insertPair(1, 3);
		// A second value turns the short record into a long one with both values sorted: 5 then 3
		// gives 3, 5.
		assertEquals("[[1, 2, 3, 5, 0]]", records(pt));

		pt.insertPair(1, 5);
		pt.insertPair(1, 4);
		pt.insertPair(1, 3);
		// Later values are appended unsorted, repeats included, and the count turns negative: five
		// values here.
		assertEquals("[[1, -5, 3, 5, 5, 4, 3, 0]]", records(pt));
	}
}
