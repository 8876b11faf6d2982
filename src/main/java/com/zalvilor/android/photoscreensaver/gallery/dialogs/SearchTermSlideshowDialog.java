/*
 * Shows a dialog that starts a slideshow of photos matching a search term. The term is either
 * typed into a single-line field or picked from a row of buttons for recently used terms. The
 * history is copied from settings at construction and drawn as horizontally scrolling buttons by
 * createView. showScreensaverForSearchTerm puts each new term first, trims the list, and writes it
 * back to settings before launching the screensaver. show defers building the dialog to a posted
 * Handler task, so the dialog field is set only after that task runs.
 */
package com.zalvilor.android.photoscreensaver.gallery.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchTermSlideshowDialog {

    private static final Logger LOG = LoggerFactory.getLogger(SearchTermSlideshowDialog.class);

    /**
     * Maximum number of history terms; when an eleventh distinct term is added at the front, the
     * last (oldest) one is dropped.
     */
    private static final int SEARCH_HISTORY_LIMIT = 10;

    private final Activity activity;
    private final SettingsHelper settings;
    /**
     * Not final because trimming replaces it with a subList view of the previous list.
     */
    private List<String> searchHistory;
    private AlertDialog dialog;

    public SearchTermSlideshowDialog(Activity activity, SettingsHelper settings) {
        this.activity = activity;
        this.settings = settings;
        // Copied into a new ArrayList so that adding at index 0 works whatever list type settings
        // returns.
        searchHistory = new ArrayList<>(settings.get(Setting.SEARCH_TERM_HISTORY));
    }

    private LinearLayout createView() {
        final TextView textPrompt = new TextView(activity, null, 0, R.style.Widget_Leanback_DetailsDescriptionSubtitleStyle);
        textPrompt.setText(R.string.gallery_custom_button_play_search_new);

        final LinearLayout searchLayout = new LinearLayout(activity);
        searchLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (String term : searchHistory) {
            TextView buttonView = (TextView) LayoutInflater.from(activity).inflate(R.layout.search_term_button, null);
            buttonView.setText(term);
            buttonView.setClickable(true);
            buttonView.setFocusable(true);
            // Each button captures its own term, and that term is already in the history, so
            // clicking it launches without reordering or rewriting the history.
            buttonView.setOnClickListener(view -> showScreensaverForSearchTerm(term));
            searchLayout.addView(buttonView);
        }
        final HorizontalScrollView horizontalScroll = new HorizontalScrollView(activity);
        horizontalScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        horizontalScroll.addView(searchLayout);

        final EditText edit = new EditText(activity);
        edit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setSingleLine(true);
        // With no history buttons, the text field is the only control, so it takes focus at once.
        if (searchHistory.isEmpty()) {
            edit.requestFocus();
        }
        edit.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME Done action or a hardware Enter key is handled; anything else returns
            // false so normal editor handling continues.
            if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            // A hardware Enter arrives as key down and key up; only the key down starts the slideshow.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // The text is used exactly as typed, with no trimming and no check for an empty field.
            showScreensaverForSearchTerm(edit.getText().toString());
            return true;
        });

        final LinearLayout inputLayout = new LinearLayout(activity);
        inputLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.addView(textPrompt);
        inputLayout.addView(edit);

        final LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(50, 0, 50, 50);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(horizontalScroll);
        layout.addView(inputLayout);

        return layout;
    }

    private void showScreensaverForSearchTerm(String term) {
        // Dismissed before the history update and launch; the dialog field is already set because
        // these views exist only inside the dialog built by show.
        dialog.dismiss();
        // A term already in the list keeps its place; only new terms change the order and cause a
        // settings write.
        if (!searchHistory.contains(term)) {
            searchHistory.add(0, term);
            if (searchHistory.size() > SEARCH_HISTORY_LIMIT) {
                // Keeps the first ten entries, the newest, as a subList view of the list that
                // holds the extra entry.
                searchHistory = searchHistory.subList(0, SEARCH_HISTORY_LIMIT);
            }
            settings.set(Setting.SEARCH_TERM_HISTORY, searchHistory);
        }
        final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForScreensaver().withPartialSearchTerm(term);
        final Intent intent = PhotoScreensaverActivity.createIntent(
                activity, params, null, null, true);
        // Unlike the other slideshow dialogs, this launch is not passed through a purchase check.
        activity.startActivity(intent);
    }

    public void show() {
        // activity is set only in the constructor, so this guard applies when a null activity was
        // passed in.
        if (activity == null) {
            LOG.warn("Attempt to show alert dialog from detached fragment.");
            return;
        }

        // A Handler created with no arguments binds to the calling thread's Looper, so show must
        // be called on such a thread; the dialog is then built when the posted task runs.
        new Handler().post(() -> {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.gallery_custom_button_play_search)
                    .setIcon(R.drawable.ic_search)
                    .setMessage(R.string.gallery_custom_button_play_search_dialog_message)
                    .setView(createView())
                    .create();
            dialog.show();
        });
    }

}
