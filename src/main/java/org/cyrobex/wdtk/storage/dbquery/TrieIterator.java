package org.cyrobex.wdtk.storage.dbquery;

/**
 * Interface for a top-down traversal iterator, visiting the elements contained
 * in a Trie level by level. Keys can be iterated with next() on the current
 * level, and one can seek() over elements on the same level.
 * 
 */
public interface TrieIterator {
	
	/**
	 * Get the current level of the iterator
	 * 
	 * @return the current level, starting at 1
	 */
	int getLevel();
	
    /**
     * Returns the key to which this iterator is currently pointing.
     * 
     * @return current key as int value
     */
    int getKey();
    
    /**
     * Returns the key of a given level to which this iterator is currently 
     * pointing.
     * 
     * @param level
     *            The level from 1 up to the current level of the iterator to
     *            return the key for the current entry.
     * 
     * @return current key as int value
     */
    int getKey(int level);
        
    /**
     * Advance to the next key on the current level.
     */
    void next();
 
    /**
     * Indicates if there are more keys on the current level. Check
     * via hasDown() if more levels exist
     * 
     * @return true if the underlying collection has more keys on this level.
     */
    boolean hasNext();

    /**
     * Seek on the current level to the first key that is not smaller than
     * the given bound.
     * 
     * @return false if no such key exists
     */
    boolean seek(int i);
    
    
    /**
     * Go to the sub-tree of the current key, positioned at its first element.
     * 
     */
    void down();
    
    /**
     * True, if a deeper level is available. The {@link TripleTrie}
     * implementation has three levels.
     * 
     * @return boolean
     */
    boolean hasDown();
    
    
    /**
     * Go up to the previous level.
     */
    void up();
    
    /**
     * True, if a level above is available
     * 
     * @return true if the iterator is not at the first level
     */
    boolean hasUp();

}
