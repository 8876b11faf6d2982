/*
 * Gives, for each external id source, the lists of a TMDb FindResults object that hold the
 * matching entries.
 */
package com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping;

import com.google.common.collect.ImmutableList;

import info.movito.themoviedbapi.model.FindResults;
import info.movito.themoviedbapi.model.core.IdElement;

import java.util.List;
import java.util.function.Function;

public enum MediaSource {

    IMDB(FindResults::getMovieResults),
    TVDB(FindResults::getTvResults),
    /**
     * MOVIEDB merges TV results ahead of movie results into one Guava immutable list, which
     * rejects null elements.
     */
    MOVIEDB(r -> ImmutableList.<IdElement>builder().addAll(r.getTvResults()).addAll(r.getMovieResults()).build());

    private final Function<FindResults, List<? extends IdElement>> resultsMapper;

    MediaSource(final Function<FindResults, List<? extends IdElement>> resultsMapper) {
        this.resultsMapper = resultsMapper;
    }

    /**
     * Applies this constant's mapper to the given results.
     */
    public List<? extends IdElement> parseResult(final FindResults results) {
        return resultsMapper.apply(results);
    }

}
