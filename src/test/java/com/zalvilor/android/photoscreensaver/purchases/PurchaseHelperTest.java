/*
 * Checks, under Robolectric, that with nothing owned the purchase gate refuses a start and opens
 * the purchase screen in its place. The helper comes from the application and is refreshed, and
 * the main looper is drained before isPurchased and purchaseIfNecessary are asked. The next
 * started activity is then read off the shadow application, and it must carry the refused
 * slideshow intent under the "pending_intent" extra.
 */
package com.zalvilor.android.photoscreensaver.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** With no store to answer, nothing is owned: a gated start opens the purchase screen instead. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void unpaidGateOpensThePurchaseScreenWithTheStartPending() {
        final Application app = RuntimeEnvironment.getApplication();
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final PurchaseHelper purchases = PhotoScreensaverApplication.getPurchases(activity);
        purchases.refresh();
        // Runs the work queued on the main looper, including anything refresh posted, so the
        // ownership checks below see its outcome.
        ShadowLooper.idleMainLooper();

        final Intent slideshow = new Intent(app, PhotoScreensaverActivity.class);
        assertFalse(purchases.isPurchased(Item.UNLOCK_SCREENSAVER));
        // A false result means the slideshow was not started; the gate started the purchase screen
        // with the slideshow intent attached.
        assertFalse(purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, slideshow));

        final Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyPurchasesActivity.class.getName(), next.getComponent().getClassName());
        // Compared by component, because Intent does not override equals and two intents for the
        // same screen would not compare equal.
        assertEquals(slideshow.getComponent(), ((Intent) next.getParcelableExtra("pending_intent")).getComponent());
    }
}
