/*
 * Checks how TextSplitter cuts text into pieces of at most the given length.
 */
package translation;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TextSplitterTest {

    @Test
    public void cutsAfterSentenceEndsThenSpacesThenAtTheLimit() {
        // 22 characters at a limit of 12: the first cut falls after "deux.", and the rest, 14
        // characters, is cut after the last space within 12 characters, giving " Trois ".
        assertEquals(List.of("Un deux.", " Trois ", "quatre."), TextSplitter.split("Un deux. Trois quatre.", 12));
        assertEquals(List.of("abc", "def", "gh"), TextSplitter.split("abcdefgh", 3));
        assertEquals(List.of("court"), TextSplitter.split("court", 300));
        // Empty input gives no pieces, not one empty piece.
        assertEquals(List.of(), TextSplitter.split("", 300));
    }
}
