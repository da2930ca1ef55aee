package translation;

import java.util.ArrayList;

/**
 * Cuts text into pieces for the service, which takes a bounded length per request.
 */
public class TextSplitter {

    /**
     * Pieces of at most max characters, cut after the last sentence end in reach, else after the
     * last space, else at max. Every character is kept, so the pieces joined give the text back.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;

        while (text.length() - start > max) {
            int cut = start + max;

            // Walks back from the max-th character to the last sentence end, including the Arabic
            // question mark. The cut falls after it.
            while (cut > start && ".!?؟\n".indexOf(text.charAt(cut - 1)) < 0) {
                cut--;
            }
            if (cut == start) {
                // lastIndexOf gives -1 when there is no space, so cut becomes 0. A space before
                // start also fails the next check, which cuts at max.
                cut = text.lastIndexOf(' ', start + max - 1) + 1;
            }
            if (cut <= start) {
                cut = start + max;
            }

            pieces.add(text.substring(start, cut));
            start = cut;
        }

        if (start < text.length()) {
            pieces.add(text.substring(start));
        }

        return pieces;
    }
}
