/*
 * Builds a leanback details page that offers the unlock items. It reads the clicked item and an
 * optional follow-up intent from the host activity's intent. It then builds one action per item,
 * labelled with a price when the helper has one. The clicked item is shown first, and the other
 * item only while it is unpurchased. Clicking an action starts a purchase through the shared
 * helper. For the screensaver item, a warning dialog comes first when a daydream cannot be set.
 * The purchase callback launches the follow-up intent, if there is one, and closes the activity.
 */
package com.zalvilor.android.photoscreensaver.purchases.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.util.android.DaydreamUtil;

public class PurchaseDetailsFragment extends DetailsSupportFragment {

  private PurchaseHelper purchases;

  /**
   * The label uses the string with a price when getPrice yields a value, and the plain string
   * otherwise. The action id is the item's ordinal, which the click listener maps back with
   * Item.fromOrdinal.
   */
  private Action buildAction(final Item item) {
    final String text = purchases.getPrice(item).map(
        price -> getString(R.string.purchases_purchase_button_with_price, getString(item.getTitleResId()), price)
    ).orElseGet(
        () -> getString(R.string.purchases_purchase_button, getString(item.getTitleResId()))
    );
    return new Action(item.ordinal(), text);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Activity activity = requireActivity();
    final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(activity);
    final Item clickItem = (Item) activity.getIntent().getSerializableExtra(BuyPurchasesActivity.ITEM);
    final Intent pendingIntent = activity.getIntent().getParcelableExtra(BuyPurchasesActivity.PENDING_INTENT);

    purchases = PhotoScreensaverApplication.getPurchases(activity);
    // The callback ignores which item was bought: any purchase it is told about launches the
    // captured pendingIntent, when present, and finishes the activity.
    purchases.addListener(new PurchaseHelper.Listener() {
      @Override
      public void onItemPurchased(final Item item) {
        if (pendingIntent != null) {
          activity.startActivity(pendingIntent);
        }
        activity.finish();
      }
    });

    final DetailsOverviewRow detailsOverview = new DetailsOverviewRow(getString(R.string.purchases_screen_title));
    detailsOverview.setImageDrawable(activity.getDrawable(R.drawable.ic_launcher_large));

    final ArrayObjectAdapter actionAdapter = (ArrayObjectAdapter) detailsOverview.getActionsAdapter();
    final Action galleryAction = buildAction(Item.UNLOCK_GALLERY);
    final Action screensaverAction = buildAction(Item.UNLOCK_SCREENSAVER);

    // Only these two items add actions. If the extra is missing or names another item, the row has
    // no actions. The clicked item is always first and logged as added to cart. The other item is
    // added and logged only while it is not purchased.
    if (clickItem == Item.UNLOCK_GALLERY) {
      actionAdapter.add(galleryAction);
      monitoring.logAddToCart(Item.UNLOCK_GALLERY, purchases);
      if (!purchases.isPurchased(Item.UNLOCK_SCREENSAVER)) {
        actionAdapter.add(screensaverAction);
        monitoring.logAddToCart(Item.UNLOCK_SCREENSAVER, purchases);
      }
    } else if (clickItem == Item.UNLOCK_SCREENSAVER) {
      actionAdapter.add(screensaverAction);
      monitoring.logAddToCart(Item.UNLOCK_SCREENSAVER, purchases);
      if (!purchases.isPurchased(Item.UNLOCK_GALLERY)) {
        actionAdapter.add(galleryAction);
        monitoring.logAddToCart(Item.UNLOCK_GALLERY, purchases);
      }
    }

    setOnItemViewClickedListener((vh, obj, rvh, row) -> {
      // The long action id is cast back to an int ordinal. A null from fromOrdinal closes the
      // activity instead of buying anything.
      final Item item = Item.fromOrdinal((int) ((Action) obj).getId());
      if (item == null) {
        activity.finish();
      } else {
        // When DaydreamUtil.canSetDaydream returns false, the screensaver purchase starts only
        // after the user confirms the warning with OK. Dismissing the dialog buys nothing.
        if (item == Item.UNLOCK_SCREENSAVER && !DaydreamUtil.canSetDaydream(activity)) {
          new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
              .setTitle(R.string.purchases_screensaver_warning_title)
              .setIcon(R.drawable.ic_warning_filled)
              .setMessage(R.string.purchases_screensaver_warning_message)
              .setPositiveButton(android.R.string.ok, (dialog, id) -> purchases.purchase(activity, item))
              .show();
        } else {
          purchases.purchase(activity, item);
        }
      }
    });

    // The selector maps DetailsOverviewRow to a full-width row presenter that wraps the
    // description presenter, so the single overview row is drawn with both.
    final PurchaseDetailsPresenter detailsPresenter = new PurchaseDetailsPresenter(purchases, getResources());

    final ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
    classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, new FullWidthDetailsOverviewRowPresenter(detailsPresenter));

    final ArrayObjectAdapter adapter = new ArrayObjectAdapter(classPresenterSelector);
    adapter.add(detailsOverview);

    setAdapter(adapter);

  }

}
