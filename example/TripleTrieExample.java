import org.cyrobex.wdtk.storage.dbquery.TripleTrie;
import org.cyrobex.wdtk.storage.dbquery.TripleTrieIterator;
import org.cyrobex.wdtk.storage.dbquery.TrieIterator;

/**
 * Example: builds a small triple trie, prints it and seeks on level 1.
 */
public class TripleTrieExample {

	public static void main(String[] args) {
		TripleTrie trie = new TripleTrie();
		// keys 1 to 4 share value 10: one interval record
		for (int p = 1; p <= 4; p++) {
			trie.insertTriple(1, p, 10);
		}
		// a second value for key 3 splits the interval
		trie.insertTriple(1, 3, 20);
		// one (s, p) with several values out of order, and a repeated triple
		trie.insertTriple(5, 7, 30);
		trie.insertTriple(5, 7, 10);
		trie.insertTriple(5, 7, 20);
		trie.insertTriple(5, 7, 10);

		// sortAll orders the values of (5, 7) as 10, 20, 30 and drops the repeated 10; printing
		// follows it.
		trie.sortAll();
		trie.printStatistics(true);
		trie.printTuples();

		TrieIterator it = trie.getTrieIterator();
		// Subjects are 1 and 5, so seek(3) lands on the next larger one: true, subject 5.
		System.out.println("seek(3) on level 1: " + it.seek(3) + ", subject " + it.getKey());

		// A fresh iterator, since the seek above moved the first one.
		TripleTrieIterator.printTrie(trie.getTrieIterator());
	}
}
