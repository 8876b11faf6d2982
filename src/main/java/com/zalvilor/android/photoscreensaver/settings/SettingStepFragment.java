/*
 * Builds the top level of the settings screen: a guided step whose description shows how many
 * photos, videos and albums are stored, plus a screensaver unlock note, and whose actions lead to
 * the sub-steps, daydream settings, purchases, help and debug. init creates the Handler and
 * fetches the purchase helper, which both updateDescription and onCreateActions read. The
 * description is refreshed on every resume and, between onStart and onStop, whenever a sync or
 * album broadcast arrives. onResume also rebuilds the actions so that the purchase, daydream and
 * error-report conditions are checked again.
 */
package com.zalvilor.android.photoscreensaver.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.help.HelpActivity;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadTask;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.DebugStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.gallery.CustomiseGalleryStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.CustomiseScreensaverStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AddSourcesStep;
import com.zalvilor.android.photoscreensaver.settings.steps.status.SourceStatusStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.DaydreamUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingStepFragment extends SecondStepFragment {

    private static final Logger LOG = LoggerFactory.getLogger(SettingStepFragment.class);

    /**
     * Used both for the description text and for deciding which purchase actions to add.
     */
    private PurchaseHelper purchases;

    /**
     * Created in init on the thread that runs it; updateDescription posts its view changes to it.
     */
    private Handler handler;
    /**
     * A single receiver instance serves four broadcast actions. It is created in onCreate,
     * registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver photoCountReceiver;

    public SettingStepFragment() {
        super(R.string.pref_title, 0);
    }

    @Override
    protected void init() {
        handler = new Handler();
        purchases = PhotoScreensaverApplication.getPurchases(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A receiver registered without a Handler gets onReceive on the main thread, so the
        // counting in updateDescription runs there too.
        photoCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                updateDescription();
            }
        };
    }

    /**
     * Counts are taken on the calling thread before posting. photoCount includes both PHOTO and
     * VIDEO rows, while albums are counted with default query parameters.
     */
    private void updateDescription() {
        final int albumCount = db.albums().count(new AlbumQueryParameters());
        final int photoCount = db.photos().count(new PhotoQueryParameters().withTypes(Photo.Type.PHOTO, Photo.Type.VIDEO));
        final boolean purchased = purchases.isPurchased(Item.UNLOCK_SCREENSAVER);

        // Posting defers the view change to a later message on the handler's looper. By then the
        // fragment may be detached, or the guidance view may not exist yet, which is why both
        // checks are needed.
        handler.post(() -> {
            if (!isAdded()) {
                LOG.warn("Ignoring description update, the fragment is no longer attached.");
                return;
            }
            final TextView view = getGuidanceStylist().getDescriptionView();
            if (view == null) {
                return;
            }
            // Example: with 120 items in 4 albums and no screensaver purchase, the text is
            // pref_summary formatted with 120 and 4, then a space, then
            // purchases_screensaver_summary formatted with 50.
            String summary = getString(R.string.pref_summary, photoCount, albumCount);
            if (!purchased) {
                summary += " " + getString(R.string.purchases_screensaver_summary, Integer.valueOf(50));
            }
            view.setText(summary);
        });
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {

        final SourceStatusStep sourceStatusStep = new SourceStatusStep();
        // && short-circuits, so getStatus runs only after hasReports returned true. The status
        // step is added only when that status is ERROR.
        if (sourceStatusStep.hasReports(activity) && sourceStatusStep.getStatus() == Report.Status.ERROR) {
            addStepAction(sourceStatusStep);
        }

        addStepAction(new AddSourcesStep());
        addStepAction(new CustomiseScreensaverStepFragment());
        addStepAction(new CustomiseGalleryStepFragment());

        // Offered only when this app is not the selected daydream and setting one is possible; the
        // button opens the system daydream settings.
        if (!DaydreamUtil.isSelectedDaydream(activity) && DaydreamUtil.canSetDaydream(activity)) {
            addAction(new GuidedAction.Builder(activity).title(R.string.pref_daydream_set_daydream_title).description(R.string.pref_daydream_set_daydream_summary).build(), new OnActionListener<GuidedAction>() {
                @Override
                public void onButtonClicked(final GuidedAction action) {
                    DaydreamUtil.startDaydreamsSettings(activity);
                }
            });
        }

        // One purchase action per item not yet bought. The final local lets the anonymous listener
        // capture the item.
        if (!purchases.isPurchased(Item.UNLOCK_SCREENSAVER)) {
            final Item item = Item.UNLOCK_SCREENSAVER;
            addAction(
                new GuidedAction.Builder(activity).title(getString(R.string.purchases_purchase_button, getString(item.getTitleResId()))).description(getString(R.string.purchases_screensaver_summary, Integer.valueOf(50))).build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        BuyPurchasesActivity.start(activity, item, null);
                    }
                }
            );
        }
        if (!purchases.isPurchased(Item.UNLOCK_GALLERY)) {
            final Item item = Item.UNLOCK_GALLERY;
            addAction(
                new GuidedAction.Builder(activity).title(getString(R.string.purchases_purchase_button, getString(item.getTitleResId()))).description(getString(R.string.purchases_gallery_summary)).build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        BuyPurchasesActivity.start(activity, item, null);
                    }
                }
            );
        }

        addAction(new GuidedAction.Builder(activity).title(R.string.help_title).description(R.string.help_summary).build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                HelpActivity.start(activity);
            }
        });

        // The debug step is always added, last in the list.
        addStepAction(new DebugStepFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDescription();
        // Rebuilding after returning from the activities started here lets a purchase or a
        // daydream change show up in the action list.
        recreateActions();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Activity activity = requireActivity();
        // Registering the same receiver again adds each filter to the one registration, so the
        // single unregisterReceiver in onStop removes all four.
        activity.registerReceiver(photoCountReceiver, new IntentFilter(PhotoDownloadService.ACTION_SYNC_STARTED));
        activity.registerReceiver(photoCountReceiver, new IntentFilter(PhotoDownloadTask.ACTION_ALBUMS_ADDED));
        activity.registerReceiver(photoCountReceiver, new IntentFilter(PhotoDownloadTask.ACTION_ALBUMS_DELETED));
        activity.registerReceiver(photoCountReceiver, new IntentFilter(PhotoDownloadService.ACTION_SYNC_FINISHED));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (photoCountReceiver != null) {
            // Pairs with onStart: unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered.
            requireActivity().unregisterReceiver(photoCountReceiver);
        }
    }
}
