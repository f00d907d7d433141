package org.cyrobex.wdtk.storage.dbquery;

import java.util.Map;
import java.util.TreeMap;

/**
 * Index for triple data. This is a Trie over s,p,o patterns. It is
 * implemented with {@link PairTrie}s.
 *
 */
public class TripleTrie implements TrieIterable {

	/**
	 * Map from subjects (level one) to {@link PairTrie} objects. The PairTrie
	 * objects implement the trie over the (p, o) combinations that this store
	 * encodes.
	 */
	TreeMap<Integer, PairTrie> levelOne;

	/**
	 * number of inserted triples
	 */
	int size;

	/**
	 * Create an empty triple trie.
	 */
	public TripleTrie() {
		this.levelOne = new TreeMap<>();
		this.size = 0;
	}

	/**
	 * Add a triple of integers <code>?s</code>, <code>?p</code>, and <code>?o</code>
	 * to the Trie.
	 * 
	 * @param s
	 *            the first integer constant
	 * @param p
	 *            the second integer constant
	 * @param o
	 *            the third integer constant
	 * 
	 */
	public void insertTriple(int s, int p, int o) {

		// Subjects are created on their first triple; later triples reuse the same PairTrie.
		PairTrie pt = getPairTrie(s);

		if (pt == null) {
			// first occurrence of the key
			pt = new PairTrie();
			this.levelOne.put(s, pt);
		}

		// insert the pair into the second level
		pt.insertPair(p, o);

		// Counts calls, not distinct triples: a repeated triple still adds one here.
		this.size++;
	}

	/**
	 * Get a PairTrie object from the store. The Object must not be modified!
	 * 
	 * @param key
	 *            the number, not a String
	 * @return PairTrie a trie with the values associated to the key
	 */
	protected PairTrie getPairTrie(int key) {
		return this.levelOne.get(key);
	}

	/**
	 * Sort all levelTwo arrays so that they can be searched
	 *
	 * 
	 */
	public void sortAll() {

		// Sorting here lets level three iterators binary search long records without a later sort.
		for (Map.Entry<Integer, PairTrie> entry : this.levelOne.entrySet()) {
			PairTrie pt = entry.getValue();

			pt.sortAllPairs();
		}

	}

	/**
	 * Print out statistics of the internal data structures, like object counts
	 * of diverse types stored. If the boolean param is true, more detailed
	 * counters are printed out, which requires a loop through all records.
	 *
	 * 
	 * @param detailed
	 *            whether to print the detailed counters
	 */
	public void printStatistics(boolean detailed) {

		System.out.println("Size of level 1: " + this.levelOne.size());

		int levelTwoRecords = 0;
		int shortCount = 0;
		int intervalCount = 0;
		int intervalSize = 0;
		int longCount = 0;
		int longSize = 0;
		int longLength = 0;

		for (PairTrie pt : this.levelOne.values()) {
			// Counts records, not pairs: an interval or long record counts once however many pairs
			// it holds.
			levelTwoRecords += pt.nodes.size();

			if (detailed) {
				for (int[] pairs : pt.nodes) {
					if (pairs.length == 2) {
						shortCount++;
					} else if (pairs.length == 3) {
						intervalCount++;
						// interval sizes
						intervalSize += 1 + pairs[1] - pairs[0];
					} else {
						longCount++;
						// Math.abs because unsorted long records store a negative count.
						longSize += Math.abs(pairs[1]);
						longLength += pairs.length;
					}
				}
			}

		}

		System.out.println("Size of level 2: " + levelTwoRecords);
		System.out.println("Encoded triples: " + this.size);
		if (detailed) {
			System.out.println("Short records: " + shortCount);
			System.out.println(
					"Intervals: " + intervalCount + " with " + intervalSize + " triples");
			System.out.println("Long records: " + longCount + " with " + longSize
					+ " triples, using " + longLength + " ints");
		}
	}

	/**
	 * Dump all triples stored to standard out
	 * 
	 */
	public void printTuples() {
		for (Map.Entry<Integer, PairTrie> entry : this.levelOne.entrySet()) {
			PairTrie pt = entry.getValue();

			for (int[] pairs : pt.nodes) {
				if (pairs.length == 2) {
					System.out.print(entry.getKey());
					System.out.print(" ");
					System.out.print(pairs[0]);
					System.out.print(" ");
					System.out.print(pairs[1]);
					System.out.println();
				} else if (pairs.length == 3) {
					System.out.print(entry.getKey());
					System.out.print(" ");
					System.out.print(pairs[0]);
					System.out.print("-");
					System.out.print(pairs[1]);
					System.out.print(" ");
					System.out.print(pairs[2]);
					System.out.println();
				} else {
					// The count may be negative if unsorted, and unsorted values may still include
					// duplicates.
					for (int i = 0; i < Math.abs(pairs[1]); i++) {

						System.out.print(entry.getKey());
						System.out.print(" ");
						System.out.print(pairs[0]);
						System.out.print(" ");

						System.out.print(pairs[2 + i]);
						System.out.println();

						// After the first eleven values the rest is skipped up to the final one,
						// with a line saying how many were left out.
						if (i >= 10 && i < Math.abs(pairs[1]) - 2) {
							System.out.println("... (" + (Math.abs(pairs[1]) - i - 2)
									+ " further tuples)");
							i = Math.abs(pairs[1]) - 2;
						}
					}
				}
			}
		}
	}

	@Override
	public TrieIterator getTrieIterator() {
		return new TripleTrieIterator(this);
	}
}
