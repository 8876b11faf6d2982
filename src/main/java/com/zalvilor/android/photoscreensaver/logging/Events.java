/*
 * Turns app actions into Answers analytics events: purchases, clicks, downloads, logins, searches,
 * syncs, sync reports and photo views. Each public method fetches the Answers instance itself and
 * builds one event from enum names and the fixed keys declared here. It then logs that event with
 * the matching Answers call. The overloads without a map pass an empty one, and addExtras copies
 * caller-supplied extras onto click and login events as string attributes. The class keeps no
 * state and cannot be instantiated.
 */
package com.zalvilor.android.photoscreensaver.logging;

import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Static helpers that send analytics events. Each method does nothing when Answers.getInstance() returns null or
 * its main argument is null, so callers need no guard for those cases.
 */
public final class Events {

    // Logged clicks
    public static enum ClickEvent {
        /**
         * Each constant's name() is used as-is as the custom event name in logClick, so renaming a
         * constant changes the event reported; for example SYNC_NOW is logged as "SYNC_NOW".
         */
        SYNC_NOW,
        BROWSE_ALBUMS,
        BROWSE_SHARED,
        BROWSE_YEARS,
        BROWSE_MONTHS,
        BROWSE_PHOTOS,
        BROWSE_LETTERS,
        BROWSE_COMMON_WORDS,
        BROWSE_SOURCES,
        START_DEFAULT,
        START_FULLSCREEN,
        START_FULLSCREEN_NO_VIDEO,
        START_MOSAIC,
        START_COLLAGE,
        START_RECENT
    }

    /**
     * Custom event names used by logSync, logSyncReport and logDownload respectively.
     */
    private static final String TYPE_SYNC = "Sync";
    private static final String TYPE_SYNC_REPORT = "Sync Report";
    private static final String TYPE_DOWNLOAD = "Download";

    /**
     * Attribute keys shared across events; ATTR_PROVIDER is used by both sync and sync report
     * events, and ATTR_STORE by all three purchase-flow events.
     */
    private static final String ATTR_FORCE = "Force";
    private static final String ATTR_SCHEDULED = "Scheduled";
    private static final String ATTR_PROVIDER = "Provider";
    private static final String ATTR_STATUS = "Status";
    private static final String ATTR_TYPE = "Type";
    private static final String ATTR_SIZE = "Size";
    private static final String ATTR_STORE = "Store";
    private static final String ATTR_SOURCE = "Source";

    private Events() {}

    /**
     * Keys are used unchanged and values are turned into strings with Objects.toString, a null
     * value staying null. For example, extras {"count": 3} add the attribute "count" = "3". The
     * same event is returned so it can go straight into a log call.
     */
    private static <T extends AnswersEvent<?>> T addExtras(final T event, final Map<String, ?> extras) {
        for (Map.Entry<String, ?> entry : extras.entrySet()) {
            event.putCustomAttribute(entry.getKey(), Objects.toString(entry.getValue(), null));
        }
        return event;
    }

    public static void logAddToCart(final Item item, final PurchaseHelper purchaseHelper) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == item) {
            return;
        }
        // Store is the name of the helper's type enum, and the item name comes from the helper
        // rather than from the item.
        answers.logAddToCart(
                new AddToCartEvent()
                        .putCustomAttribute(ATTR_STORE, purchaseHelper.getType().name())
                        .putItemName(purchaseHelper.getTitle(item))
                        .putItemId(item.getId())
        );
    }

    public static void logCheckout(final Item item, final PurchaseHelper purchaseHelper) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == item) {
            return;
        }
        // Only the store and a fixed count of 1 are recorded; the item itself serves just for the
        // null check.
        answers.logStartCheckout(
                new StartCheckoutEvent()
                        .putCustomAttribute(ATTR_STORE, purchaseHelper.getType().name())
                        .putItemCount(1)
        );
    }

    public static void logClick(final ClickEvent event) {
        // An empty map means addExtras adds no attributes.
        logClick(event, Collections.<String, String>emptyMap());
    }

    public static void logClick(final ClickEvent event, final Map<String, ?> extras) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == event) {
            return;
        }
        answers.logCustom(addExtras(new CustomEvent(event.name()), extras));
    }

    public static void logDownload(final SourceType sourceType, final boolean thumbnail) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == sourceType) {
            return;
        }
        // Type is the source enum name, and Size is "thumbnail" when thumbnail is true, otherwise
        // "fullsize".
        answers.logCustom(
                new CustomEvent(TYPE_DOWNLOAD)
                        .putCustomAttribute(ATTR_TYPE, sourceType.name())
                        .putCustomAttribute(ATTR_SIZE, thumbnail ? "thumbnail" : "fullsize")
        );
    }

    public static void logLogin(final PhotoProviderType providerType, final boolean success) {
        // An empty map means the login event gets only method and success.
        logLogin(providerType, success, Collections.<String, String>emptyMap());
    }

    public static void logLogin(final PhotoProviderType providerType, final boolean success, final Map<String, ?> extras) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == providerType) {
            return;
        }
        // The provider enum name becomes the login method, and extras are added after method and
        // success are set.
        answers.logLogin(addExtras(new LoginEvent().putMethod(providerType.name()).putSuccess(success), extras));
    }

    public static void logPurchase(final Item item, final PurchaseHelper purchaseHelper) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == item) {
            return;
        }
        // Success is fixed to true, so failed purchases are not reported through this method.
        answers.logPurchase(
                new PurchaseEvent()
                        .putCustomAttribute(ATTR_STORE, purchaseHelper.getType().name())
                        .putItemId(item.getId())
                        .putSuccess(true)
        );
    }

    public static void logSearch(final String searchString) {
        final Answers answers = Answers.getInstance();
        // An empty query is skipped as well as a null one.
        if (null == answers || Strings.isNullOrEmpty(searchString)) {
            return;
        }
        answers.logSearch(new SearchEvent().putQuery(searchString));
    }

    public static void logSync(final Account<?> account, final boolean forceFullRefresh, final boolean isScheduledUpdate) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == account) {
            return;
        }
        // The two flags are sent as "true" or "false" strings.
        answers.logCustom(
                new CustomEvent(TYPE_SYNC)
                        .putCustomAttribute(ATTR_PROVIDER, account.getProvider().name())
                        .putCustomAttribute(ATTR_FORCE, Boolean.toString(forceFullRefresh))
                        .putCustomAttribute(ATTR_SCHEDULED, Boolean.toString(isScheduledUpdate))
        );
    }

    public static void logSyncReport(final Report report) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == report) {
            return;
        }
        // Provider and status are recorded as their enum names.
        answers.logCustom(
                new CustomEvent(TYPE_SYNC_REPORT)
                        .putCustomAttribute(ATTR_PROVIDER, report.getProvider().name())
                        .putCustomAttribute(ATTR_STATUS, report.getStatus().name())
        );
    }

    public static void logView(final Photo photo, final String source) {
        final Answers answers = Answers.getInstance();
        if (null == answers || null == photo) {
            return;
        }
        // Content name is the photo's provider name and content type its type name; source is
        // passed through as given.
        answers.logContentView(
                new ContentViewEvent()
                        .putContentName(photo.getProvider().name())
                        .putContentType(photo.getType().name())
                        .putCustomAttribute(ATTR_SOURCE, source)
        );
    }

}
