/*
 * Builds the per-account content menu: a nested step for gallery and screensaver visibility, two
 * entries that open album-picking activities, a step for including new albums and, when the
 * provider supports video, a video step. Each time the fragment resumes it reloads the account,
 * counts the account's albums in three queries and rewrites the two album entries' descriptions
 * and enabled state. On destroy, a changed menu or a changed new-albums step restarts the photo
 * download service for this single account.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources.albums;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.steps.HideGalleryAlbumsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.HideScreensaverAlbumsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.IncludeVideoInScreensaverStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collections;

public class ManageContentStep extends SecondStepFragment {

    protected Account<?> account;
    /**
     * Set whenever a child step or activity is opened, not only when a value actually changes, so
     * merely visiting a child triggers the download on destroy.
     */
    protected boolean hasChanged;

    private IncludeNewAlbumsStepFragment includeNewAlbumsStep;
    /**
     * Kept so onResume can update their description and enabled state; onResume depends on
     * onCreateActions having set them.
     */
    private GuidedAction manageScreensaverAlbumsAction;
    private GuidedAction manageGalleryAlbumsAction;

    public ManageContentStep() {
        super(R.string.pref_manage_albums_title, R.string.pref_manage_albums_summary);
    }

    /**
     * When setting is true the action shows the plain summary in titleResId; otherwise it shows
     * album counts. Examples: total 5 and selected 5 gives the showing-all text with 5; total 5
     * and selected 3 gives the plural text with 3 and 5; total 1 and selected 1 falls through to
     * the plural text because the all-albums branch needs more than one album. The plural form is
     * picked by total, not by selected.
     */
    private void setManageAlbumsDescription(boolean setting, GuidedAction action, int total, int selected, int titleResId) {
        if (setting) {
            action.setDescription(getString(titleResId));
        } else {
            if (total == selected && total > 1) {
                action.setDescription(getString(R.string.pref_choose_albums_showing_all_albums, total));
            } else {
                action.setDescription(getResources().getQuantityString(R.plurals.pref_showing_album_count, total, selected, total));
            }
        }
    }

    @Override
    public String getBreadcrumb(final Activity activity) {
        maybeInit(activity);
        return account.getProvider().getName(activity);
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        return ContextCompat.getDrawable(activity, account.getProvider().getIcon());
    }

    @Override
    protected void init() {
        this.account = getAccount();
        super.init();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The nested visibility step gets the same account, and its parent-list action is built
        // from that step.
        final IncludeInGalleryOrScreensaverStepFragment<?> showInGalleryStep = createWithAccount(new IncludeInGalleryOrScreensaverStepFragment<>(), this.account);
        addAction(showInGalleryStep.createActionForParent(activity), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(GuidedAction action) {
                addFragment(showInGalleryStep);
                hasChanged = true;
            }
        });

        manageScreensaverAlbumsAction = addAction(
                new GuidedAction.Builder(activity)
                        .title(R.string.pref_choose_albums_screensaver_title)
                        .description(R.string.pref_choose_albums_screensaver_summary)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(GuidedAction action) {
                        HideScreensaverAlbumsActivity.start(activity, account);
                        hasChanged = true;
                    }
                }
        );
        manageGalleryAlbumsAction = addAction(
                new GuidedAction.Builder(activity)
                        .title(R.string.pref_choose_albums_gallery_title)
                        .description(R.string.pref_choose_albums_gallery_summary)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(GuidedAction action) {
                        HideGalleryAlbumsActivity.start(activity, account);
                        hasChanged = true;
                    }
                }
        );
        addStepAction(includeNewAlbumsStep = createWithAccount(new IncludeNewAlbumsStepFragment(), this.account));
        if (account.getProvider().isSupportsVideo()) {
            addStepAction(createWithAccount(new IncludeVideoInScreensaverStepFragment(), this.account));
        }
    }

    @Override
    public void onDestroy() {
        if (hasChanged || includeNewAlbumsStep.hasChanged()) {
            PhotoDownloadService.start(context, true, Collections.singleton(account), false);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The account is reloaded rather than reused because child steps and activities may have
        // saved new visibility values while this fragment was paused.
        this.account = getAccount();
        super.onResume();

        final AlbumQueryParameters total = new AlbumQueryParameters();
        total.withAccountIds(account.getId());

        final AlbumQueryParameters gallery = new AlbumQueryParameters();
        gallery.withAccountIds(account.getId());
        gallery.withVisibleInGallery(true);

        final AlbumQueryParameters screensaver = new AlbumQueryParameters();
        screensaver.withAccountIds(account.getId());
        screensaver.withVisibleInScreensaver(true);

        // Three counts for this account: all albums, albums visible in the gallery, and albums
        // visible in the screensaver.
        final int totalAlbums = db.albums().count(total);
        final int galleryAlbums = db.albums().count(gallery);
        final int screensaverAlbums = db.albums().count(screensaver);

        // The first argument is the negated visibility flag, so an account hidden from a place
        // shows the plain summary instead of counts.
        setManageAlbumsDescription(!account.isVisibleInGallery(), manageGalleryAlbumsAction, totalAlbums, galleryAlbums, R.string.pref_choose_albums_gallery_summary);
        setManageAlbumsDescription(!account.isVisibleInScreensaver(), manageScreensaverAlbumsAction, totalAlbums, screensaverAlbums, R.string.pref_choose_albums_screensaver_summary);

        // Each album picker is enabled only while the account is visible in that place.
        manageGalleryAlbumsAction.setEnabled(account.isVisibleInGallery());
        manageScreensaverAlbumsAction.setEnabled(account.isVisibleInScreensaver());
        // Changing the description or enabled state of a GuidedAction does not redraw it;
        // notifying by position makes the list show the new values.
        notifyActionChanged(findActionPositionById(manageGalleryAlbumsAction.getId()));
        notifyActionChanged(findActionPositionById(manageScreensaverAlbumsAction.getId()));
    }
}
