/*
 * Resolves storage volumes to directories and display descriptions, and checks or requests the
 * read-external-storage permission.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Optional;

public final class StorageUtil {

    private StorageUtil() {

    }

    /**
     * API 30 and later use the public getDirectory, which can return null for an unmounted volume.
     * Older releases reach the getPathFile method by reflection, and any failure there yields
     * null.
     */
    public static File getPathFile(final StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        try {
            // noinspection JavaReflectionMemberAccess
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Empty when the storage service is missing, the path lies on no known volume, or the volume
     * has no description.
     */
    public static Optional<String> getVolumeDescription(final Context context, final File path) {
        final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return Optional.empty();
        }
        final StorageVolume volume = storageManager.getStorageVolume(path);
        if (volume == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(volume.getDescription(context));
    }

    /**
     * True only when the permission is granted now; a denied permission and one never requested
     * both give false.
     */
    public static boolean hasReadStoragePermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives in the fragment's permission callback tagged with requestCode.
     */
    public static void requestReadStoragePermission(final Fragment fragment, final int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

}
