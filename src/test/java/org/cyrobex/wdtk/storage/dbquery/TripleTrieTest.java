package org.cyrobex.wdtk.storage.dbquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Tests of building, sorting and printing a {@link TripleTrie}.
 */
class TripleTrieTest {

	/**
	 * A trie with an interval, a short record and a long record under
	 * subject 1, and one short record under subject 2.
	 */
	static TripleTrie sample() {
		TripleTrie trie = new TripleTrie();
		trie.insertTriple(1, 2, 3);
		trie.insertTriple(1, 3, 3);
		trie.insertTriple(1, 5, 7);
		trie.insertTriple(1, 6, 10);
		trie.insertTriple(1, 6, 8);
		trie.insertTriple(2, 1, 1);
		trie.sortAll();
		return trie;
	}

	/** Runs the action and returns what it printed to standard out. */
	static String capture(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			// Restored in finally so that a failing action doesn't leave later output going into
			// the buffer.
			System.setOut(out);
		}
		// Normalizes line endings so expected strings can use \n on every platform.
		return buffer.toString().replace(System.lineSeparator(), "\n");
	}

	static String records(PairTrie pt) {
		// deepToString shows every raw slot of each record, free zero slots included.
		return Arrays.deepToString(pt.nodes.toArray());
	}

	@Test
	void insertTripleBuildsSubjectsAndRecords() {
		TripleTrie trie = sample();
		assertEquals("[1, 2]", trie.levelOne.keySet().toString());
		// Subject 1 holds interval 2-3 with value 3, short record 5 with 7, and a long record for
		// 6: count 2, values 8, 10, one free slot.
		assertEquals("[[2, 3, 3], [5, 7], [6, 2, 8, 10, 0]]", records(trie.getPairTrie(1)));
		assertEquals("[[1, 1]]", records(trie.getPairTrie(2)));
		// Six triples, with each key of the interval counted once.
		assertEquals(6, trie.size);
	}

	@Test
	void sortAllSortsValuesAndDropsRepeats() {
		TripleTrie trie = new TripleTrie();
		trie.insertTriple(1, 2, 9);
		trie.insertTriple(1, 2, 4);
		trie.insertTriple(1, 2, 9);
		trie.insertTriple(1, 2, 1);
		// Before sorting: count -4, values in arrival order including the repeated 9.
		assertEquals("[[2, -4, 4, 9, 9, 1]]", records(trie.getPairTrie(1)));

		trie.sortAll();
		int[] record = trie.getPairTrie(1).nodes.first();
		// Only the first five slots are compared, since slots past the three kept values are not
		// fixed.
		assertArrayEquals(new int[] { 2, 3, 1, 4, 9 }, Arrays.copyOf(record, 5));
	}

	@Test
	void printStatisticsCountsRecords() {
		// Level 2 counts records, not keys: three under subject 1 and one under subject 2.
		assertEquals("Size of level 1: 2\n"
				+ "Size of level 2: 4\n"
				+ "Encoded triples: 6\n"
				+ "Short records: 2\n"
				+ "Intervals: 1 with 2 triples\n"
				+ "Long records: 1 with 2 triples, using 5 ints\n",
				capture(() -> sample().printStatistics(true)));
	}

	@Test
	void printTuplesDumpsAllRecords() {
		assertEquals("1 2-3 3\n1 5 7\n1 6 8\n1 6 10\n2 1 1\n",
				capture(() -> sample().printTuples()));
	}

	@Test
	void printTuplesShortensLongRecords() {
		TripleTrie trie = new TripleTrie();
		for (int o = 1; o <= 15; o++) {
			trie.insertTriple(1, 1, o);
		}
		StringBuilder expected = new StringBuilder();
		for (int o = 1; o <= 11; o++) {
			expected.append("1 1 ").append(o).append('\n');
		}
		// With 15 values, the first 11 are printed, the next 3 only counted, then the last one.
		expected.append("... (3 further tuples)\n1 1 15\n");
		assertEquals(expected.toString(), capture(trie::printTuples));
	}
}
