/*
 * Builds and drives a slide-in side panel of sort, filter, play and settings controls, forwarding
 * each user action to a host-supplied SideBarInterface. onSideBarAddedToActivity must run first:
 * it binds the views, creates the filter checkboxes and sort group, lets drawButtons fill the
 * panel and chain focus, installs the focus listener and snaps the panel closed. The panel's view
 * tag holds a Boolean that is true while the panel sits at x 0 and false while it is pushed left
 * to its peek position; open, close and the focus listener all read and flip it.
 */
package com.zalvilor.android.photoscreensaver.ui.sidebar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;

public class SideBar {

    private final SideBarInterface sideBarInterface;
    private Activity activity;
    private View sideBar;

    private ViewGroup sideBarButtonHolder;

    /**
     * Negative x that leaves only the peek strip on screen; computed in onSideBarAddedToActivity.
     */
    private float sideBarHiddenXPosition;

    /**
     * Reads both checkboxes on every change, so the host always receives the full photo and video
     * filter state, not just the toggled box.
     */
    private final CompoundButton.OnCheckedChangeListener filterPhotosListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            sideBarInterface.onFilterChanged(photoFilterCheckbox.isChecked(), videoFilterCheckbox.isChecked());
        }
    };

    private final CompoundButton.OnCheckedChangeListener filterVideosListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            sideBarInterface.onFilterChanged(photoFilterCheckbox.isChecked(), videoFilterCheckbox.isChecked());
        }
    };

    /**
     * Lets updateSelectedItems find the radio button for the host's current sort mode; empty when
     * no sort modes are offered.
     */
    private final HashMap<SortMode, RadioButton> sorts = Maps.newHashMap();

    private CheckBox photoFilterCheckbox;
    private CheckBox videoFilterCheckbox;
    private RadioGroup sortGroup;

    public SideBar(final SideBarInterface sideBarInterface) {
        this.sideBarInterface = sideBarInterface;
    }

    private Button addPlayButton(final SlideshowStyle slideshowStyle) {
        return addPlayButton(slideshowStyle, slideshowStyle.getTitle(activity.getResources()));
    }

    private Button addPlayButton(final SlideshowStyle style, final String text) {
        return addView(getButton(text, style.getIcon(),
                v -> sideBarInterface.startScreensaver(style)));
    }

    /**
     * Appends to the panel, so call order in drawButtons is the on-screen order; returning the
     * view lets callers also add it to the focus list.
     */
    private <T extends View> T addView(final T button) {
        sideBarButtonHolder.addView(button);
        return button;
    }

    private void drawButtons() {
        // Focusable controls in on-screen order for the focus chain below; titles and spacers are
        // left out.
        final List<View> buttons = Lists.newArrayList();

        final SortMode[] sortModes = sideBarInterface.getSortModes();
        // With null or no sort modes the sort title and radio group are omitted, but the spacer
        // after them is still added.
        if (sortModes != null && sortModes.length > 0) {
            addView(getTitleTextView(R.string.sidebar_title_sort));

            for (final SortMode sort : sortModes) {
                final RadioButton sortButton = getRadioButton(sort.getTitle(), makeSortListener(sort));
                sorts.put(sort, sortButton);
                // Inside the group at most one sort button stays checked; the group itself joins
                // the panel only after it is filled.
                sortGroup.addView(sortButton);
                buttons.add(sortButton);
            }

            addView(sortGroup);
        }
        addView(getSpace());

        addView(getTitleTextView(R.string.sidebar_title_filter));
        addView(photoFilterCheckbox);
        buttons.add(photoFilterCheckbox);
        addView(videoFilterCheckbox);
        buttons.add(videoFilterCheckbox);

        addView(getSpace());
        addView(getTitleTextView(R.string.sidebar_title_play));

        if (sideBarInterface.isShowPlaySlideshowButton()) {
            buttons.add(addView(getButton(activity.getString(R.string.gallery_custom_button_slideshow), R.drawable.ic_play_slideshow_side_bar_size, v -> sideBarInterface.startSlideshow())));
        }
        buttons.add(addPlayButton(SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, activity.getString(R.string.screensaver)));
        buttons.add(addPlayButton(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC));
        buttons.add(addPlayButton(SlideshowStyle.MULTIPLE_PHOTO_COLLAGE));

        if (sideBarInterface.isShowIncludeInScreensaverButton()) {
            addView(getSpace());
            addView(getTitleTextView(R.string.sidebar_title_settings));
            buttons.add(addView(getCheckBox(R.string.sidebar_title_show_in_screensaver, sideBarInterface.getIsShownInScreensaver(), (b, v) -> sideBarInterface.setIsShownInScreensaver(v))));
        }

        // Runs after the sort buttons are mapped so the host's current sort mode can be checked.
        updateSelectedItems();

        // Links each control to the next for down and forward, and the loop below links each to
        // the previous for up: with A, B, C, down goes A→B→C and up goes C→B→A, while the ends
        // keep their default targets.
        for (int i = 0; i < buttons.size() - 1; i++) {
            buttons.get(i).setNextFocusDownId(buttons.get(i + 1).getId());
            buttons.get(i).setNextFocusForwardId(buttons.get(i + 1).getId());
        }
        for (int i = buttons.size() - 1; i > 0; i--) {
            buttons.get(i).setNextFocusUpId(buttons.get(i - 1).getId());
        }
    }

    private Button getButton(final String name, final int imageDrawable, final View.OnClickListener onClickListener) {
        final Button button = getButton(name, onClickListener);
        // Icon on the left edge with 5 px between icon and text.
        button.setCompoundDrawablePadding(5);
        button.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, 0, 0, 0);
        button.setGravity(Gravity.CENTER_VERTICAL);
        return button;
    }

    private Button getButton(final String name, final View.OnClickListener onClickListener) {
        final Button button = new Button(activity);
        // Generated ids let drawButtons link focus targets by id.
        button.setId(View.generateViewId());
        button.setText(name);
        button.setAllCaps(false);
        button.setOnClickListener(onClickListener);
        return button;
    }

    private CheckBox getCheckBox(final int textId, final boolean isChecked, final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        final CheckBox checkBox = new CheckBox(activity);
        checkBox.setId(View.generateViewId());
        checkBox.setText(textId);
        // Checked before the listener is attached, so the initial state fires no callback.
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        return checkBox;
    }

    private RadioButton getRadioButton(final int textId, final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        final RadioButton checkBox = new RadioButton(activity);
        checkBox.setId(View.generateViewId());
        checkBox.setText(textId);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        return checkBox;
    }

    private Space getSpace() {
        final Space space = new Space(activity);
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        return space;
    }

    private TextView getTitleTextView(final int title) {
        final TextView text = new TextView(activity);
        text.setText(title);
        text.setAllCaps(true);
        return text;
    }

    private void handleShowingAndHiding() {
        sideBar.getViewTreeObserver().addOnGlobalFocusChangeListener(
                (oldFocus, newFocus) -> {
                    // Opens the panel when focus enters it while closed and closes it when focus
                    // leaves while open; other cases are left alone.
                    final boolean hasFocus = sideBar.hasFocus();
                    final boolean shouldHide = (Boolean) sideBar.getTag();

                    if (shouldHide && !hasFocus) {
                        close(true);
                    } else if (!shouldHide && hasFocus) {
                        open(true);
                    }
                });
    }

    private CompoundButton.OnCheckedChangeListener makeSortListener(final SortMode sortMode) {
        return (c, isChecked) -> {
            // Unchecked events are ignored; they fire when checking one radio button unchecks the
            // previous one, so onSortChanged runs once per selection.
            if (isChecked) {
                sideBarInterface.onSortChanged(sortMode);
            }
        };
    }

    public boolean close(final boolean animate) {
        // On touch devices close never moves the panel and reports false.
        if (DeviceUtil.isTouch(activity)) {
            return false;
        }

        final boolean wasOpen = (Boolean) sideBar.getTag();

        if (wasOpen) {
            // Duration 0 snaps straight to the hidden position; 500 ms when animated.
            sideBar
                    .animate()
                    .x(sideBarHiddenXPosition)
                    .setDuration(animate ? 500 : 0)
                    .start();

            // The tag flips before clearFocus so any focus callback it triggers sees the panel as
            // closed and does not call close again.
            sideBar.setTag(false);
            sideBar.clearFocus();
        }
        return wasOpen;
    }

    public void onSideBarAddedToActivity(final Activity activity) {
        this.activity = activity;
        this.sideBar = activity.findViewById(R.id.side_bar);
        // Pixels to shift left: a width of 300 and a peek of 40 give x -260, leaving 40 visible.
        this.sideBarHiddenXPosition = -(activity.getResources().getDimension(R.dimen.side_bar_width) - activity.getResources().getDimension(R.dimen.side_bar_peek_size));
        this.sideBarButtonHolder = activity.findViewById(R.id.side_bar_content_space);

        this.photoFilterCheckbox = getCheckBox(R.string.sidebar_title_filter_photos, sideBarInterface.getInitialIsShowingPhotos(), (b, v) -> sideBarInterface.setIsShownInScreensaver(v));
        // Replaces the listener passed to getCheckBox, so toggling this box reports through
        // onFilterChanged.
        this.photoFilterCheckbox.setOnCheckedChangeListener(filterPhotosListener);

        this.videoFilterCheckbox = getCheckBox(R.string.sidebar_title_filter_videos, sideBarInterface.getInitialIsShowingVideos(), (b, v) -> sideBarInterface.setIsShownInScreensaver(v));
        this.videoFilterCheckbox.setOnCheckedChangeListener(filterVideosListener);

        this.sortGroup = new RadioGroup(activity);
        this.sortGroup.setOrientation(LinearLayout.VERTICAL);

        drawButtons();
        handleShowingAndHiding();

        // Marks the panel open so close(false) treats it as open and snaps it to the hidden
        // position; on touch devices it stays where the layout put it with the tag true.
        sideBar.setTag(true);
        close(false);
    }

    public void open(final boolean animate) {
        // A false tag means the panel is closed, so only a closed panel is moved; unlike close,
        // there is no touch-device check.
        final boolean isHidden = (Boolean) sideBar.getTag();

        if (!isHidden) {
            sideBar
                    .animate()
                    .x(0)
                    .setDuration(animate ? 500 : 0)
                    .start();

            sideBar.setTag(true);
        }
    }

    public void updateSelectedItems() {
        final SortMode sortMode = this.sideBarInterface.getSortMode();
        final RadioButton currentSort = sorts.get(sortMode);
        // Nothing is checked when the host's mode is null or not among the offered modes.
        if (currentSort != null) {
            // The listener is detached while checking so a programmatic selection is not reported
            // to the host as a user change, then reattached.
            currentSort.setOnCheckedChangeListener(null);
            sortGroup.check(currentSort.getId());
            currentSort.setOnCheckedChangeListener(makeSortListener(sortMode));
        }
    }

    /**
     * Host callbacks: the initial filter states, sort modes, show flags and in-screensaver state
     * are read while the panel is built, getSortMode on each updateSelectedItems, and the rest are
     * invoked from the controls.
     */
    public interface SideBarInterface {

        void startSlideshow();

        void startScreensaver(SlideshowStyle style);

        void onSortChanged(SortMode newSortMode);

        boolean getInitialIsShowingPhotos();

        boolean getInitialIsShowingVideos();

        boolean isShowIncludeInScreensaverButton();

        boolean getIsShownInScreensaver();

        void setIsShownInScreensaver(boolean isShownInScreensaver);

        /**
         * Called with both checkbox states whenever either box changes.
         */
        void onFilterChanged(boolean isShowingPhotos, boolean isShowingVideos);

        SortMode[] getSortModes();

        SortMode getSortMode();

        boolean isShowPlaySlideshowButton();
    }
}
