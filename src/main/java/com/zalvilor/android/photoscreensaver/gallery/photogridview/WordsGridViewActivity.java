/*
 * Builds a grid of common title words drawn from gallery-visible, non-empty, non-shared albums,
 * and each word card leads to the albums whose titles contain it. onCreate calls super.onCreate,
 * computes the word list once into wordGroups, then sets the layout; updateAdapter pushes that
 * stored list into the adapter. Words are counted per album, sorted by how many albums use them,
 * and trimmed to the rarer ones.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.group.AbstractGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupType;
import com.zalvilor.android.photoscreensaver.db.dao.group.WordGroup;
import com.zalvilor.android.photoscreensaver.ui.models.AbstractGridViewActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;

import cue.lang.NGramIterator;
import cue.lang.stop.StopWords;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class WordsGridViewActivity extends AbstractGridViewActivity<ArrayObjectAdapter> {

    private static final int MAX_WORDS_TO_SHOW = 500;

    /**
     * Filled only in onCreate; updateAdapter reuses it without querying again.
     */
    private final List<WordGroup> wordGroups = Lists.newLinkedList();

    public WordsGridViewActivity() {
        super(CardPresenter.builder(CardPresenter.CONTENT_CARD_SIZE).smallCardSize(false));
    }

    private WordGroup getWordGroup(final String word, final Collection<Album> albums) {
        // The collection comes from a multimap entry, so it is never empty. Because the multimap
        // is hash-based, which album supplies the source type, id, account and thumbnail does not
        // follow any order.
        final Album album = albums.stream().findFirst().orElseThrow(IllegalStateException::new);
        // The word is capitalized for display. A null thumbnail gives an empty set instead of a
        // set holding null.
        final WordGroup wordGroup = new WordGroup(
                org.apache.commons.lang3.text.WordUtils.capitalize(word),
                albums.stream().map(Album::getId).toArray(String[]::new),
                GroupType.ALBUM,
                albums.size(),
                album.getSourceType(),
                album.getId(),
                album.getAccountId(),
                Optional.ofNullable(album.getThumbnail()).map(Collections::singleton).orElse(Collections.emptySet())
        );
        return wordGroup;
    }

    private List<WordGroup> getWordGroups() {
        final Collection<Album> albums = db.albums().getAlbums(new AlbumQueryParameters()
                .withVisibleInGallery(true)
                .withHideEmptyAlbums()
                .withSharedAlbumsFilter(false));
        // A HashMultimap keeps each word and album pair only once, so a word repeated within one
        // title counts that album once.
        final Multimap<String, Album> counts = HashMultimap.create();

        for (final Album a : albums) {
            if (Strings.isNullOrEmpty(a.getTitle())) continue;
            // Titles are lower-cased first so case variants merge. English stop words are handed
            // to the n-gram iterator.
            for (final String word : new NGramIterator(1, a.getTitle().toLowerCase(), Locale.getDefault(), StopWords.English)) {
                // Skip very short words
                if (word.length() < 3) continue;
                // The length check runs before the trailing 's is stripped, so "cat's" passes at
                // length 5 and is stored as "cat", merging with plain "cat".
                counts.put(word.replaceAll("'s$", ""), a);
            }
        }

        // Sorted by album count, rarest first. With 100 words, round(80.0) keeps 80; with 1000
        // words, 800 is capped to 500; a single word keeps round(0.8) = 1; no words gives an empty
        // list.
        final List<WordGroup> words = counts.asMap().entrySet().stream()
                .map(e -> getWordGroup(e.getKey(), e.getValue()))
                .sorted(Comparator.comparing(AbstractGroup::getCount))
                .collect(Collectors.toList());

        // Keep the least common 80% of words, at most MAX_WORDS_TO_SHOW of them
        return words.subList(0, Math.min(MAX_WORDS_TO_SHOW, Math.round(words.size() * 0.8f)));
    }

    /** Starts the activity **/
    public static void start(final Activity context) {
        final Intent intent = new Intent(context, WordsGridViewActivity.class);
        context.startActivityForResult(intent, 123);
    }

    @Override
    protected ArrayObjectAdapter createAdapter(final CardPresenter p) {
        return new ArrayObjectAdapter(p);
    }

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        return (itemViewHolder, item, rowViewHolder, row) -> {
            // Each item comes from wordGroups, and its content ids are the album ids set in
            // getWordGroup; the word and those ids are passed to AlbumsInWordGridViewActivity.
            final WordGroup group = (WordGroup) item;
            final String[] ids = group.getContentIds();
            AlbumsInWordGridViewActivity.start(this, group.getWord(), ids);
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordGroups.addAll(getWordGroups());
        setContentView(R.layout.vertical_grid_activity);
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.gallery_title_find_by_common_words));
    }

    @Override
    public void updateAdapter() {
        getAdapter().setItems(wordGroups, null);
    }
}
