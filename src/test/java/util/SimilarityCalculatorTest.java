/*
 * Checks that similarity is one minus edit distance over the longer length.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimilarityCalculatorTest {

    @Test
    public void editDistanceRatioAndZeroForEmpty() {
        assertEquals(1.0, SimilarityCalculator.similarity("مرحبا", "مرحبا"), 0);
        // Three edits over seven characters give 1 − 3/7 ≈ 0.571.
        assertEquals(1 - 3 / 7.0, SimilarityCalculator.similarity("kitten", "sitting"), 1e-9);
        // Two empty strings score 0, not 1.
        assertEquals(0.0, SimilarityCalculator.similarity("", ""), 0);
        assertEquals(0.0, SimilarityCalculator.similarity("abc", ""), 0);
    }
}
