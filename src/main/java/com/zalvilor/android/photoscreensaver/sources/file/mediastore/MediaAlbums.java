/*
 * Tree of albums built from the folder paths of media items. A node's id is its parent's id plus
 * the separator and one path segment, and each item lands on the node matching its whole folder
 * path. add grows the tree, get searches it by id, and stream walks it in pre-order, which both
 * count methods rely on.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore;

import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaAlbums {

    private final String id;
    private final String parentId;
    private final String name;

    /**
     * Keyed by the child's full id rather than by segment name; each distinct segment under a node
     * maps to one child.
     */
    private final Map<String, MediaAlbums> children = new HashMap<>();
    private final Collection<MediaItem> photos = new ArrayList<>();

    public MediaAlbums(final String id, final String parentId, final String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    /**
     * Consumes the first segment and creates that child when it is first seen. With "/" as
     * separator, root id "vol" and path [DCIM, Camera], the item is filed under "vol/DCIM/Camera".
     * An empty list means this node is the item's folder.
     */
    private void add(final List<String> path, final MediaItem item) {
        if (!path.isEmpty()) {
            final String nextPart = path.get(0);
            final String nextId = id + File.separator + nextPart;
            children.computeIfAbsent(nextId, k -> new MediaAlbums(nextId, id, nextPart))
                    .add(path.subList(1, path.size()), item);
        } else {
            photos.add(item);
        }
    }

    public void add(final MediaItem item) {
        // Empty segments from leading, trailing or doubled separators are dropped, so
        // "/DCIM/Camera" gives [DCIM, Camera]; a path made only of separators puts the item on the
        // root.
        final String[] split = item.getPath().split(File.separator);
        final List<String> path = Arrays.stream(split)
                .filter(p -> !Strings.isNullOrEmpty(p))
                .map(FileUtil::getName)
                .collect(Collectors.toList());
        // File the item under the nested album matching its folder path, creating albums as needed
        add(path, item);
    }

    /**
     * Checks this node first, then searches each child recursively; the result is empty when no
     * node in the subtree has the id.
     */
    public Optional<MediaAlbums> get(final String albumId) {
        if (Objects.equals(albumId, id)) {
            return Optional.of(this);
        }

        return children.values()
                .stream()
                .map(c -> c.get(albumId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findAny();
    }

    /**
     * Counts this node as well, so a tree holding only the root reports 1.
     */
    public int getAlbumCount() {
        return (int) stream().count();
    }

    public Collection<MediaAlbums> getChildren() {
        return children.values();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Adds up the direct photos of every node in the subtree, the root included.
     */
    public int getPhotoCount() {
        return stream()
                .map(ma -> ma.getPhotos().size())
                .reduce(0, Integer::sum);
    }

    public Collection<MediaItem> getPhotos() {
        return photos;
    }

    public Stream<MediaAlbums> stream() {
        // Pre-order: each node comes before its descendants, while sibling order follows HashMap
        // iteration and is not fixed.
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(MediaAlbums::stream));
    }
}
