/*
 * Stand-in for cue.language (cue.lang.stop.StopWords), not the real library: written from the
 * app's callers. Each language holds a built-in stop-word list, to which more words can be read.
 */
package cue.lang.stop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum StopWords {

    English("a", "about", "above", "after", "again", "against", "all", "also", "am", "an", "and",
            "any", "are", "as", "at", "be", "because", "been", "before", "being", "below",
            "between", "both", "but", "by", "can", "could", "did", "do", "does", "doing", "down",
            "during", "each", "few", "for", "from", "further", "had", "has", "have", "having",
            "he", "her", "here", "hers", "herself", "him", "himself", "his", "how", "i", "if",
            "in", "into", "is", "it", "its", "itself", "just", "me", "more", "most", "my",
            "myself", "no", "nor", "not", "now", "of", "off", "on", "once", "only", "or",
            "other", "our", "ours", "ourselves", "out", "over", "own", "same", "she", "should",
            "so", "some", "such", "than", "that", "the", "their", "theirs", "them", "themselves",
            "then", "there", "these", "they", "this", "those", "through", "to", "too", "under",
            "until", "up", "very", "was", "we", "were", "what", "when", "where", "which",
            "while", "who", "whom", "why", "will", "with", "would", "you", "your", "yours",
            "yourself", "yourselves");

    private final Set<String> words = ConcurrentHashMap.newKeySet();

    StopWords(final String... builtIn) {
        words.addAll(Arrays.asList(builtIn));
    }

    /**
     * Adds the words of a list to this language. The list holds words separated by white space;
     * text from a '|' to the end of its line is a comment.
     */
    public void readStopWords(final InputStream in, final Charset charset) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final int comment = line.indexOf('|');
                final String text = comment >= 0 ? line.substring(0, comment) : line;
                for (final String word : text.trim().split("\\s+")) {
                    if (!word.isEmpty()) {
                        words.add(word.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive.
     */
    public boolean isStopWord(final String word) {
        return words.contains(word.toLowerCase(Locale.ROOT));
    }
}
