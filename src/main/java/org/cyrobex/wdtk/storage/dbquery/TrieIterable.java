package org.cyrobex.wdtk.storage.dbquery;

/**
 * Entry point for level-by-level traversal of a trie.
 */
public interface TrieIterable {
	
	/**
	 * Get the {@link TrieIterator} for this iterable from which
	 * traversal can begin.
	 * 
	 * @return a new iterator positioned at the first key of the first level
	 */
	TrieIterator getTrieIterator();

}
