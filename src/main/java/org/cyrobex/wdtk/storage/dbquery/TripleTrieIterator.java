package org.cyrobex.wdtk.storage.dbquery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterator for a TripleTrie
 *
 */
public class TripleTrieIterator implements TrieIterator {

	/**
	 * the Trie this is iterating over
	 */
	final TripleTrie tripleTrie;

	/** current level iterators and state */
	Iterator<Map.Entry<Integer, PairTrie>> levelOneIterator;
	Map.Entry<Integer, PairTrie> currentLevelOneEntry;
	Iterator<int[]> levelTwoIterator;
	int[] currentLevelTwoEntry = null;
	int currentLevelTwoIntervalOffset = 0;
	int currentLevelThreeOffset = 0;

	/** current level, from 1 to 3 */
	int level = 1;

	public TripleTrieIterator(TripleTrie tripleTrie) {
		super();
		this.tripleTrie = tripleTrie;
		this.levelOneIterator = tripleTrie.levelOne.entrySet()
				.iterator();
		// Takes the first subject right away; an empty trie gives an iterator without one.
		if (levelOneIterator.hasNext()) {
			this.currentLevelOneEntry = levelOneIterator.next();
		}
	}

	@Override
	public int getKey() {
		if (this.level == 1) {
			return this.currentLevelOneEntry.getKey();
		}
		if (this.level == 2) {
			// Inside an interval the key is the start plus the offset. For interval 5-9 at offset
			// 2, the key is 7.
			return this.currentLevelTwoEntry[0]
					+ this.currentLevelTwoIntervalOffset;
		}

		if (this.currentLevelTwoEntry.length == 2) {
			return this.currentLevelTwoEntry[1];
		}

		if (this.currentLevelTwoEntry.length == 3) {
			return this.currentLevelTwoEntry[2];
		}

		// Long records keep their values starting at index 2.
		return this.currentLevelTwoEntry[2 + this.currentLevelThreeOffset];
	}

	@Override
	public int getKey(int level) {

		// Only levels at or above the current one have a valid position.
		if (level > this.level) {
			throw new IndexOutOfBoundsException("Cannot access keys for level "
					+ level + " since it is below the current level " + this.level);
		}

		if (level == 1) {
			return this.currentLevelOneEntry.getKey();
		}

		if (level == 2) {
			return this.currentLevelTwoEntry[0]
					+ this.currentLevelTwoIntervalOffset;
		}

		if (this.currentLevelTwoEntry.length == 2) {
			return this.currentLevelTwoEntry[1];
		}

		if (this.currentLevelTwoEntry.length == 3) {
			return this.currentLevelTwoEntry[2];
		}

		return this.currentLevelTwoEntry[2 + this.currentLevelThreeOffset];
	}

	@Override
	public void next() {
		if (this.level == 1) {
			this.currentLevelOneEntry = levelOneIterator.next();
		} else if (this.level == 2) {
			// to move forward, either move inside the interval or advance the
			// level two iterator
			if (this.currentLevelTwoEntry.length == 3
					&& this.currentLevelTwoEntry[0]
							+ this.currentLevelTwoIntervalOffset < this.currentLevelTwoEntry[1]) {
				// Stepping through an interval does not touch the set iterator, which already
				// points past this record.
				this.currentLevelTwoIntervalOffset++;
			} else {
				this.currentLevelTwoEntry = this.levelTwoIterator.next();
				this.currentLevelTwoIntervalOffset = 0;
			}
		} else {
			this.currentLevelThreeOffset++;

		}
	}

	@Override
	public boolean hasNext() {
		if (this.level == 1) {
			return this.levelOneIterator.hasNext();
		}
		if (this.level == 2) {
			// for an interval, true while its end is not reached or further
			// records follow
			if (this.currentLevelTwoEntry.length == 3) {
				return this.currentLevelTwoEntry[0]
						+ this.currentLevelTwoIntervalOffset < this.currentLevelTwoEntry[1]
						|| levelTwoIterator.hasNext();
			} else {
				return levelTwoIterator.hasNext();
			}
		}

		if (this.currentLevelTwoEntry.length == 2) {
			return false;
		}

		if (this.currentLevelTwoEntry.length == 3) {
			return false;
		}

		// A long record's value count is in [1]; it is valid because down sorted this subject.
		return currentLevelThreeOffset + 1 < this.currentLevelTwoEntry[1];

	}

	@Override
	public boolean seek(int i) {

		if (this.level == 1) {
			// tailMap(i) starts at the first subject not smaller than i.
			this.levelOneIterator = this.tripleTrie.levelOne.tailMap(i)
					.entrySet().iterator();

			if (this.levelOneIterator.hasNext()) {
				this.currentLevelOneEntry = this.levelOneIterator.next();
			} else {
				// dead end
				return false;
			}

		} else if (this.level == 2) {

			int[] lowerBound = new int[] { i };

			int[] previous = this.currentLevelOneEntry.getValue().nodes
					.floor(lowerBound);

			// floor finds an interval that begins before i but still covers it; a plain tailSet
			// would skip that interval.
			if (previous != null && previous.length == 3 && previous[1] >= i) {
				// the bound lies inside an interval, directly seek on it
				this.levelTwoIterator = this.currentLevelOneEntry.getValue().nodes
						.tailSet(lowerBound, false).iterator();

				this.currentLevelTwoEntry = previous;
				this.currentLevelTwoIntervalOffset = i - previous[0];

			} else {
				this.levelTwoIterator = this.currentLevelOneEntry.getValue().nodes
						.tailSet(lowerBound).iterator();

				if (this.levelTwoIterator.hasNext()) {
					this.currentLevelTwoEntry = this.levelTwoIterator.next();
					this.currentLevelTwoIntervalOffset = 0;
				} else {
					// dead end
					return false;
				}
			}
		} else {

			if (this.currentLevelTwoEntry.length == 2) {
				return this.currentLevelTwoEntry[1] >= i;
			}

			if (this.currentLevelTwoEntry.length == 3) {
				return this.currentLevelTwoEntry[2] >= i;
			}

			// The search covers only the used values, never the free slots.
			int index = Arrays.binarySearch(this.currentLevelTwoEntry, 2,
					this.currentLevelTwoEntry[1] + 2, i);

			// binary search over the sorted values of the long record
			if (index > 0) {
				this.currentLevelThreeOffset = index - 2;
			} else {

				// A miss gives -(insertion point)-1, so -index-3 is the offset of the first larger
				// value. Reaching the count means no value is at least i.
				if (-index - 3 >= this.currentLevelTwoEntry[1]) {
					// cannot find a next fitting value
					return false;
				}

				this.currentLevelThreeOffset = -index - 3;

			}
		}

		return true;
	}

	@Override
	public void down() {

		if (this.level == 1) {
			// move down to level two in a freshly initialized iterator
			this.currentLevelOneEntry.getValue().sortAllPairs();
			this.levelTwoIterator = this.currentLevelOneEntry.getValue()
					.iterator();
			// A PairTrie is created only with a first pair, so it is never empty here.
			this.currentLevelTwoEntry = this.levelTwoIterator.next();
			this.currentLevelTwoIntervalOffset = 0;

			this.level++;
		} else if (this.level == 2) {
			// move down to level three in already initialized data structures

			this.currentLevelThreeOffset = 0;
			this.level++;

			if (this.currentLevelTwoEntry.length > 3) {
				// report the number of values of a long record
				System.out.println("Size: " + this.currentLevelTwoEntry[1]);
			}
		}

	}

	@Override
	public void up() {
		// the first level is the top; nothing happens there
		if (this.level > 1) {
			// Going up keeps the lower-level position; the next down resets it.
			this.level--;
		}
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	@Override
	public boolean hasDown() {
		return this.level < 3;
	}

	@Override
	public boolean hasUp() {
		return this.level > 1;
	}

	/**
	 * Print a trie in recursive manner to Std-Out
	 * 
	 * @param trie
	 *            the iterator to print from
	 */
	public static void printTrie(TrieIterator trie) {
		printTrieRecursive(trie, 1);
	}

	static void printTrieRecursive(TrieIterator trie, int level) {
		boolean done = false;

		while (!done) {
			// The key is right-aligned to 10 columns per level, so deeper levels indent further.
			System.out.println(String.format("%1$" + (10 * level) + "s", trie.getKey()));

			if (trie.hasDown()) {
				trie.down();
				// Each call ends at the same level it started on, because every down is matched by
				// an up.
				printTrieRecursive(trie, level + 1);
				trie.up();
			}

			if (trie.hasNext()) {
				trie.next();
			} else {
				done = true;
			}
		}

	}

}
