/*
 * Keeps the current photo between two stacks: a history of photos moved away from when going
 * forwards, capped at 100, and a stack of photos stepped back past. Photos stepped back past are
 * replayed before any new photo is fetched, and only photos fetched through getNextPhoto are
 * flagged as new. Every state change and read in this class is synchronized on the loader.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;

/**
 * Base class for a photo loader which keeps a stack of already rendered items.
 */
public abstract class PhotoLoaderWithBackStack extends PhotoLoader {

    /**
     * Cap on the history stack: once a push brings it to 101 photos, the oldest photo at the
     * bottom is dropped.
     */
    private static final int DEFAULT_STACK_SIZE = 100;

    private volatile boolean isNewPhoto;


    private final Deque<Photo> photoHistory;

    /**
     * Photos stepped back past, most recent on top. For example, after showing A, B and C and
     * moving back twice, the current photo is A, with B on top of C.
     */
    private final Deque<Photo> photoFuture;

    private volatile Photo photo;


    public PhotoLoaderWithBackStack() {
        photoHistory = new LinkedList<>();
        photoFuture = new LinkedList<>();
        photo = null;
    }


    /**
     * With an empty history this returns false and leaves the current photo and the forward stack
     * unchanged.
     */
    @Override
    protected synchronized boolean doMoveBackwards() {
        if (photoHistory.isEmpty()) {
            return false;
        }
        if (photo != null) {
            photoFuture.push(photo);
        }
        photo = photoHistory.pop();
        isNewPhoto = false;
        return true;
    }

    @Override
    protected synchronized void doMoveForwards() {
        if (photo != null) {
            photoHistory.push(photo);
            if (photoHistory.size() > DEFAULT_STACK_SIZE) {
                photoHistory.removeLast();
            }
        }

        if (!photoFuture.isEmpty()) {
            photo = photoFuture.pop();
            isNewPhoto = false;
        } else {
            // A fetch can return empty, which leaves the current photo null; a null current photo
            // is not pushed onto the history on the next move.
            photo = getNextPhoto().orElse(null);
            isNewPhoto = true;
        }
    }


    @Override
    public synchronized Optional<Photo> getCurrentPhoto() {
        return Optional.ofNullable(photo);
    }

    protected abstract Optional<Photo> getNextPhoto();

    @Override
    public synchronized boolean isNewPhoto() {
        return isNewPhoto;
    }
}
