package app.data;

/**
 * Turns the words typed for a text divination into a number.
 */
public class WordNumbers {
    /**
     * The sum of the word's code points, so the same word always gives the same number.
     */
    public static int wordToNumber(String word) {
        int sum = 0;
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            sum += word.codePointAt(i);
        }
        return sum;
    }
}
