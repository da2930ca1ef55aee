package util;

/**
 * How alike two strings are, from 0 to 1: one less the edit distance over the longer length.
 */
public class SimilarityCalculator {

    /**
     * 1 for equal strings, and 0 when either is empty.
     */
    public static double similarity(String a, String b) {
        // Checked first, so two empty strings give 0 and the division never sees zero.
        if (a.length() == 0 || b.length() == 0) {
            return 0;
        }

        // Levenshtein distance, one row at a time
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            // diagonal holds the previous row's value at j - 1 from before this row overwrote it.
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                final int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
                        diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }

        // "kitten" and "sitting" are 3 edits apart, giving 1 - 3 / 7 ≈ 0.571.
        return 1.0 - (double) row[b.length()] / Math.max(a.length(), b.length());
    }
}
