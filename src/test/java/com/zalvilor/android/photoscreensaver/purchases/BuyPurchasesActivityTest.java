/*
 * Robolectric test of the purchase screen opened for the gallery unlock. It reads the action
 * labels from the first row of the details fragment, then triggers the first action through the
 * fragment's click listener. Under Robolectric the purchase fails with a toast saying the SKU was
 * not found, and the activity stays open. The purchase helper then reports both items as not
 * bought.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ObjectAdapter;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The unlocks screen lists both items; with no store here a purchase fails and the gates stay shut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class BuyPurchasesActivityTest {

    @Test
    public void bothItemsAreOfferedAndWithNoStoreAPurchaseLeavesThemLocked() {
        final Application app = RuntimeEnvironment.getApplication();
        // The "item" extra asks for the gallery unlock.
        final Intent intent = new Intent(app, BuyPurchasesActivity.class).putExtra("item", Item.UNLOCK_GALLERY);
        try (ActivityController<BuyPurchasesActivity> controller = Robolectric.buildActivity(BuyPurchasesActivity.class, intent).setup()) {
            // Runs posted work so the details row is in the fragment's adapter.
            ShadowLooper.idleMainLooper();
            final BuyPurchasesActivity activity = controller.get();
            final DetailsSupportFragment details = (DetailsSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
            // Row 0 is the overview row that holds the purchase actions.
            final DetailsOverviewRow row = (DetailsOverviewRow) details.getAdapter().get(0);
            final ObjectAdapter actions = row.getActionsAdapter();
            final List<String> labels = new ArrayList<>();
            for (int i = 0; i < actions.size(); i++) {
                labels.add(String.valueOf(((Action) actions.get(i)).getLabel1()));
            }
            // Both items are offered, gallery first and then screensaver, even though only the
            // gallery unlock was asked for.
            assertEquals(List.of(app.getString(R.string.purchases_purchase_button, app.getString(R.string.purchases_unlock_gallery_title)),
                    app.getString(R.string.purchases_purchase_button, app.getString(R.string.purchases_unlock_screensaver_title))), labels);

            // Calls the listener directly, with no view holders; action 0 is the gallery purchase.
            details.getOnItemViewClickedListener().onItemClicked(null, actions.get(0), null, row);
            ShadowLooper.idleMainLooper();
            // The toast text is also the failure message, so a wrong toast shows what was
            // displayed.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("SKU not found"));
            // A failed purchase leaves the screen open.
            assertFalse(activity.isFinishing());
            final PurchaseHelper purchases = PhotoScreensaverApplication.getPurchases(activity);
            assertFalse(purchases.isPurchased(Item.UNLOCK_GALLERY));
            // purchaseIfNecessary also returns false for the screensaver unlock, which is not
            // bought either.
            assertFalse(purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, null));
        }
    }
}
