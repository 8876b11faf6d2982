/*
 * Hosts the leanback search fragment and routes voice input through a separate speech activity.
 * The fragment's speech callback launches the recognizer intent for a result, and onActivityResult
 * feeds the recognized text back to the fragment as a submitted query.
 */
package com.zalvilor.android.photoscreensaver.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.SearchSupportFragment;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class PhotoSearchActivity extends BaseActivity {

    private static final int REQUEST_SPEECH = 123;

    private SearchSupportFragment searchFragment;

    /**
     * Starts the search screen only when the caller is a BaseActivity; for any other activity
     * nothing happens.
     */
    public static void start(final Activity activity) {
        if (activity instanceof BaseActivity) {
            activity.startActivity(new Intent(activity, PhotoSearchActivity.class));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Other request codes and cancelled recognition results are left to the superclass.
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK) {
            // Passing true submits the recognized text at once instead of only filling the search
            // box.
            searchFragment.setSearchQuery(data, true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);

        // Set here and used by the other methods, so they rely on onCreate having run first.
        searchFragment = (SearchSupportFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

        searchFragment.setSpeechRecognitionCallback(
                () -> startActivityForResult(searchFragment.getRecognizerIntent(), REQUEST_SPEECH));
    }

    @Override
    public boolean onSearchRequested() {
        // The search key starts voice recognition rather than the default search UI.
        searchFragment.startRecognition();
        return true;
    }
}
