/*
 * Stand-in for cue.language (cue.lang.NGramIterator), not the real library: written from the
 * app's callers.
 */
package cue.lang;

import cue.lang.stop.StopWords;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The n-grams of a text: each run of n consecutive words, joined by single spaces, in text order.
 * Words are found with the locale's word BreakIterator (so "dog's" is one word); a run holding a
 * stop word is skipped. Iterating it again starts from the first n-gram.
 */
public class NGramIterator implements Iterable<String> {

    private final List<String> grams = new ArrayList<>();

    public NGramIterator(final int n, final String text, final Locale locale, final StopWords stopWords) {
        if (n < 1) {
            throw new IllegalArgumentException("n must be at least 1: " + n);
        }
        final List<String> words = words(text, locale);
        for (int start = 0; start + n <= words.size(); start++) {
            final List<String> run = words.subList(start, start + n);
            if (stopWords == null || run.stream().noneMatch(stopWords::isStopWord)) {
                grams.add(String.join(" ", run));
            }
        }
    }

    private static List<String> words(final String text, final Locale locale) {
        final List<String> words = new ArrayList<>();
        final BreakIterator breaks = BreakIterator.getWordInstance(locale);
        breaks.setText(text);
        int start = breaks.first();
        for (int end = breaks.next(); end != BreakIterator.DONE; start = end, end = breaks.next()) {
            final String word = text.substring(start, end);
            if (word.codePoints().anyMatch(Character::isLetterOrDigit)) {
                words.add(word);
            }
        }
        return words;
    }

    @Override
    public Iterator<String> iterator() {
        return Collections.unmodifiableList(grams).iterator();
    }
}
