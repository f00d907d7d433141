package org.cyrobex.wdtk.storage.dbquery;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A Trie over pairs of integers that supports adding new keys dynamically. The
 * data structure is implemented inside the JVM memory and is thus limited to
 * the available heap.
 * <p>
 * It is not read only and not immutable, but accepts new data on the fly.
 */
class PairTrie implements Iterable<int[]> {

	/**
	 * Records ordered by their first value (the key). Each record is one of:
	 *
	 * short record: [0] : key, [1] : value
	 *
	 * interval record: [0] : start key, [1] : end key, [2] : value shared by
	 * all keys from start to end
	 *
	 * long record: [0] : key, [1] : number of values, negative while the
	 * values are unsorted and may contain duplicates, [2] ... : the values,
	 * followed by unused space
	 */
	TreeSet<int[]> nodes;

	class FirstArrayElementComparator implements Comparator<int[]> {
		@Override
		public int compare(int[] t, int[] t2) {
			if (t[0] > t2[0]) {
				return 1;
			} else if (t2[0] > t[0]) {
				return -1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * true if all pairs are sorted, false, if items are still unsorted
	 */
	boolean allSorted;

	/**
	 * Create an empty map into which pairs can be inserted.
	 */
	public PairTrie() {
		// Records are compared by key only, so two records with the same first element count as
		// one entry; add after remove to replace a record.
		this.nodes = new TreeSet<int[]>(new FirstArrayElementComparator());
		allSorted = true;
	}

	/**
	 * Add a pair of integers <code>?a</code> and <code>?b</code> to the Trie.
	 * 
	 * @param a
	 *            the first integer
	 * @param b
	 *            the second integer
	 */
	public void insertPair(int a, int b) {

		// A probe array with just the key works because the comparator reads only element 0; floor
		// gives the record whose key or interval start is at or below a.
		int[] pairs = nodes.floor(new int[] { a });

		if (pairs == null) {
			// no record with a key up to a yet, add pair right away
			nodes.add(new int[] { a, b });
			return;
		}

		if (pairs[0] == a && pairs.length == 2) {
			// short record with the same key
			nodes.remove(pairs);
			nodes.add(getTwoValuePairs(a, pairs[1], b));
			return;

		} else if (pairs[0] == a && pairs.length > 3) {
			// append key to long list of values for already known key a

			int size = Math.abs(pairs[1]);

			// The array is full when the value count fills all slots after the two header ints.
			// Doubling from size 3 (length 5) gives length 6, room for one more value.
			if (pairs.length == size + 2) {

				nodes.remove(pairs);

				// resize pairs
				int[] newpairs = Arrays.copyOf(pairs, size * 2);
				// A negative count marks the list unsorted, since b may be out of order or repeat
				// a value.
				newpairs[1] = -size - 1;
				newpairs[size + 2] = b;
				nodes.add(newpairs);

			} else {

				// unsort list and insert at end
				pairs[1] = -size - 1;
				// With room left, the record is changed in place; its key is unchanged, so the set
				// ordering still holds.
				pairs[size + 2] = b;

			}

			// Any long-record append leaves the trie needing sortAllPairs before a level three
			// seek.
			allSorted = false;
			return;
		} else if (pairs.length == 3 && pairs[1] >= a) {
			// key a lies inside an interval

			if (pairs[2] == b) {
				// duplicate
				return;
			}

			// add new pair by splitting the interval into lower interval,
			// single key and upper interval
			nodes.remove(pairs);
			// The split key holds both the interval value and b, so it becomes a long record.
			nodes.add(getTwoValuePairs(a, pairs[2], b));
			// Splitting keys 5 to 9 at 7 gives 5-6, key 7, and 8-9; at an edge the empty side adds
			// nothing.
			addIntervalOrShortRecord(pairs[0], a - 1, pairs[2]);
			addIntervalOrShortRecord(a + 1, pairs[1], pairs[2]);

		} else if (pairs.length == 3 && pairs[1] == a - 1 && pairs[2] == b) {
			// extend an interval
			pairs[1] = a;
			// Changing the end in place keeps the set order, because only the start key is
			// compared.
			return;
		} else if (pairs.length == 2 && pairs[0] == a - 1 && pairs[1] == b) {
			// create an interval from two short records
			nodes.remove(pairs);
			// Keys a-1 and a, both mapped to b, merge into the interval {a-1, a, b}.
			nodes.add(new int[] { a - 1, a, b });
		} else {

			// insert new separate key
			nodes.add(new int[] { a, b });
		}
	}

	/**
	 * Add either an interval or a short pair record. If the interval end is
	 * smaller than the start, nothing is added. If both values are equal, a
	 * single short record pair is stored.
	 * 
	 * @param start
	 *            int the lower bound
	 * @param end
	 *            int the upper bound
	 * @param value
	 *            int the value for all keys of the interval
	 */
	private void addIntervalOrShortRecord(int start, int end, int value) {
		// A one-key range is kept as a short record, so interval records always span two or more
		// keys.
		if (start == end) {
			nodes.add(new int[] { start, value });
		} else if (start < end) {
			nodes.add(new int[] { start, end, value });
		}
	}

	/**
	 * Returns a record for a key with one or two values. It returns a short
	 * record if the two values given are equal C1 == C2
	 *
	 * @param a
	 *            index [0] : the key
	 * @param c1
	 *            the first right side value
	 * @param c2
	 *            the second right side value
	 *
	 * @return int[] either a short record int[2] or a long record int[5] with
	 *         the two values in sorted order
	 */
	private int[] getTwoValuePairs(int a, int c1, int c2) {

		if (c1 == c2) {
			return new int[] { a, c1 };
		} else {
			// Length 5 leaves one free slot, so the next append needs no copy.
			int[] newpairs = new int[5];
			newpairs[0] = a;
			newpairs[1] = 2;
			if (c1 < c2) {
				newpairs[2] = c1;
				newpairs[3] = c2;
			} else {
				newpairs[2] = c2;
				newpairs[3] = c1;
			}
			return newpairs;
		}

	}

	/**
	 * sort all pairs
	 * 
	 */
	void sortAllPairs() {

		// The flag covers the whole trie, so one unsorted append forces a pass over every record.
		if (allSorted) {
			// already sorted
			return;
		}

		for (int[] pairs : nodes) {
			sortPairs(pairs);
		}

		allSorted = true;
	}

	/**
	 * Sort the values of an unsorted long record and remove duplicates. Other
	 * records are returned unchanged.
	 * 
	 * @param pairs
	 *            the record
	 */
	int[] sortPairs(int[] pairs) {
		if (pairs.length > 3 && pairs[1] < 0) {
			// sort and delete duplicates

			// flip sign
			pairs[1] = Math.abs(pairs[1]);

			// Sorting only the used part leaves the free slots at the end untouched.
			Arrays.sort(pairs, 2, pairs[1] + 2);

			int j = 2;
			// j is the last kept slot; each new distinct value is copied next to it. For 3,3,5 the
			// count goes from 3 to 2.
			for (int i = 3; i < pairs[1] + 2; i++) {
				if (pairs[j] == pairs[i]) {
					// duplicate
					// move on
				} else {
					// Copying is skipped while no duplicate has been seen yet, because the value
					// is already in place.
					if (++j < i) {
						pairs[j] = pairs[i];
					}
				}
			}

			// write back the true size of the cleaned array
			// ignoring the duplicates removed
			pairs[1] = j - 1;
		}

		return pairs;
	}

	@Override
	public Iterator<int[]> iterator() {
		return nodes.iterator();
	}

}
