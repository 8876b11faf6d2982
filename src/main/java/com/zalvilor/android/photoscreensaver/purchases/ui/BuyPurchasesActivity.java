/*
 * Hosts the purchase screen. start packs the chosen item and an optional follow-up intent into
 * extras. onCreate inflates a layout that holds the details fragment, keeps a reference to it and
 * asks the shared purchase helper to refresh. Activity results go straight to that fragment.
 */
package com.zalvilor.android.photoscreensaver.purchases.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class BuyPurchasesActivity extends BaseActivity {

  /**
   * Extra keys that PurchaseDetailsFragment reads back from this activity's intent.
   */
  static final String ITEM = "item";
  static final String PENDING_INTENT = "pending_intent";

  public static void start(final Context context, final Item item, @Nullable final Intent pendingIntent) {
    // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
    // activity.
    context.startActivity(new Intent(context, BuyPurchasesActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(ITEM, item)
        .putExtra(PENDING_INTENT, pendingIntent));
  }

  private PurchaseDetailsFragment fragment;

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Results are forwarded without calling super. This needs fragment, which is only assigned in
    // onCreate.
    fragment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.purchase_activity);

    fragment = (PurchaseDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);

    PhotoScreensaverApplication.getPurchases(this).refresh();
  }

}
