/*
 * Chooses which part of a TMDb FindResults lookup counts as a match for an external id source.
 * IMDB keeps only movie results, TVDB keeps only TV results, and MOVIEDB merges both. Callers pass
 * a FindResults to parseResult and receive the chosen list.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import info.movito.themoviedbapi.model.FindResults;
import info.movito.themoviedbapi.model.core.IdElement;

import java.util.List;

public enum MediaSource {

    IMDB(new Function<FindResults, List<? extends IdElement>>() {
        @Override public List<? extends IdElement> apply(final FindResults results) {
            return results.getMovieResults();
        }
    }),
    TVDB(new Function<FindResults, List<? extends IdElement>>() {
        @Override public List<? extends IdElement> apply(final FindResults results) {
            return results.getTvResults();
        }
    }),
    /**
     * TV results come before movie results in the merged list. ImmutableList.Builder rejects null
     * elements, so a null entry in either list throws here.
     */
    MOVIEDB(new Function<FindResults, List<? extends IdElement>>() {
        @Override public List<? extends IdElement> apply(final FindResults results) {
            return ImmutableList.<IdElement>builder().addAll(results.getTvResults()).addAll(results.getMovieResults()).build();
        }
    });

    private final Function<FindResults, List<? extends IdElement>> resultsMapper;

    MediaSource(final Function<FindResults, List<? extends IdElement>> resultsMapper) {
        this.resultsMapper = resultsMapper;
    }

    /**
     * Delegates to the function stored for this constant. No null check is made, so a null results
     * argument reaches that function.
     */
    public List<? extends IdElement> parseResult(final FindResults results) {
        return resultsMapper.apply(results);
    }
}
