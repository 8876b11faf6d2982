/*
 * Binds settings, group, photo, album and account items to leanback ImageCardViews and loads their
 * thumbnails off the main thread. Each card's tags record the bound ids, actions, thumbnail source
 * and greyscale flag. updateMainImage compares these tags to skip reloads and to drop results for
 * cards rebound while loading. Loads run on a fixed thread pool through a PhotoCache and are
 * posted back through a Handler on the constructing thread. Instances come from the Builder, and
 * dispose must be called when done to close the cache and stop the pool.
 */
package com.zalvilor.android.photoscreensaver.ui.presenters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.AbstractGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupType;
import com.zalvilor.android.photoscreensaver.db.dao.group.LetterGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.MonthGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.WordGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.YearGroup;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardPresenter extends Presenter {

  public static final Size DEFAULT_CARD_SIZE        = new Size(250, 250);
  public static final Size CONTENT_CARD_SIZE        = new Size(300, 300);
  public static final Size SETTINGS_CARD_SIZE       = new Size(197, 197);
  public static final Size RECENT_ALBUMS_CARD_SIZE  = new Size(269, 269);

  /**
   * Default size of the thumbnail thread pool; Builder.numThreads overrides it.
   */
  private static final int DEFAULT_NUM_THREADS = 5;

  private static final Logger LOG                       = LoggerFactory.getLogger(CardPresenter.class);
  /**
   * Nulls are skipped, so a zero count drops out: with albumText null the result is photoText
   * alone, and with both null it is an empty string.
   */
  private static final Joiner ITEM_COUNT_JOINER         = Joiner.on(", ").skipNulls();
  /**
   * updateMainImage maps the loaded drawable through this or through identity, depending on the
   * greyscale flag.
   */
  private static final Function<Drawable, Drawable> TO_GRAYSCALE = CardPresenter::grayscale;

  private final Context context;
  private final Size size;
  private final ExecutorService executor;
  private final PhotoCache photoCache;
  /**
   * Created with the looper of the thread running the constructor; thumbnail results are posted
   * there, so building on the main thread is what lets them update views.
   */
  private final Handler handler;
  private final Drawable hiddenIcon;
  private final boolean showAlbumContext, showPhotoAlbum;
  private final Predicate<Album> isAlbumVisible;
  private final Predicate<Photo> isPhotoVisible;
  private final Callback callback;
  private final View.OnLongClickListener longClickListener;
  private final View.OnKeyListener keyListener;
  private final Supplier<Drawable> defaultAlbumThumbnail;
  private final Supplier<Drawable> defaultPhotoThumbnail;
  /**
   * Passed to setCardType for most items; setSmallCardSize sets it to 1 or 2, and photos get 0
   * instead unless showPhotoAlbum is set.
   */
  private int cardType;

  private CardPresenter(final Context context,
                        final Database db,
                        final SettingsHelper settings,
                        final Monitoring monitoring,
                        final Callback callback,
                        final Size size,
                        final Predicate<Album> isAlbumVisible,
                        final Predicate<Photo> isPhotoVisible,
                        final boolean showAlbumContext,
                        final boolean showPhotoAlbum,
                        final boolean smallCardSize,
                        final View.OnLongClickListener longClickListener,
                        final View.OnKeyListener keyListener,
                        final int numThreads) {
    super();
    this.context  = context;
    this.size     = size;
    this.handler  = new Handler();
    // Each presenter has its own pool, and dispose shuts it down.
    this.executor = Executors.newFixedThreadPool(numThreads);
    this.photoCache = new PhotoCache(context, db, monitoring);
    this.callback = callback;

    this.hiddenIcon = context.getDrawable(R.drawable.ic_action_content_block);

    this.isAlbumVisible = isAlbumVisible;
    this.isPhotoVisible = isPhotoVisible;
    this.showAlbumContext = showAlbumContext;
    this.showPhotoAlbum = showPhotoAlbum;

    setSmallCardSize(smallCardSize);

    // Each call loads and mutates a new drawable, so a filter or state change on one card's
    // default image does not reach other cards using the same resource.
    defaultAlbumThumbnail = () -> {
      final Drawable d = context.getDrawable(R.drawable.default_album_cover);
      return d != null ? d.mutate() : null;
    };
    defaultPhotoThumbnail = () -> {
      final Drawable d = context.getDrawable(R.drawable.default_photo_cover);
      return d != null ? d.mutate() : null;
    };

    this.longClickListener = longClickListener;
    this.keyListener = keyListener;
  }

  public static Builder builder(final Size size) {
    return new Builder(size);
  }

  /**
   * Shared setup for the four group types: the title, a plural count of photos or albums chosen by
   * the group type, a cleared image and then a thumbnail load that is never greyscale.
   */
  private void configureGroupItem(final ImageCardView cardView, final AbstractGroup item, final String title, final Drawable badge) {
    cardView.setCardType(cardType);
    cardView.setTitleText(title);
    final int count = item.getType() == GroupType.PHOTO ? R.plurals.gallery_photos : R.plurals.gallery_albums;
    cardView.setContentText(context.getResources().getQuantityString(count, item.getCount(), item.getCount()));
    // Clearing the image first means updateMainImage's early return cannot apply, so every bind of
    // a group starts a new load.
    cardView.setMainImage(null);
    updateMainImage(cardView, item.getSourceType(), item.getPhotoSource(size, ImageView.ScaleType.CENTER_CROP, false).orElse(null), defaultPhotoThumbnail, false);
    cardView.setBadgeImage(badge);
  }

  private Source getSource(final Album album) {
    return album.getThumbnail();
  }

  private Source getSource(final Photo photo) {
    // NASA photos pass true as the third argument of getPhotoSource; when no source is found, null
    // is returned.
    final boolean isNasa = photo.getProvider() == PhotoProviderType.NASA;
    return photo.getPhotoSource(size, ImageView.ScaleType.CENTER_CROP, isNasa).orElse(null);
  }

  /**
   * Sets saturation to 0 on the given drawable itself and returns the same instance.
   */
  static Drawable grayscale(final Drawable d) {
    final ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    d.setColorFilter(new ColorMatrixColorFilter(matrix));
    return d;
  }

  private void updateMainImage(final ImageCardView cardView,
                               final SourceType sourceType,
                               final Source source,
                               final Supplier<Drawable> defaultImage,
                               final boolean isGrayscale) {
    final Source currentSource = (Source)cardView.getTag(R.id.source);
    final Boolean currentIsGreyscale = (Boolean)cardView.getTag(R.id.greyscale);
    // The early return needs all three: an image already shown, a recorded greyscale flag equal to
    // the requested one, and an equal source.
    if (cardView.getMainImage() != null && currentIsGreyscale != null && currentIsGreyscale == isGrayscale && Objects.equals(currentSource, source)) {
      return;
    }

    // The tags are written before the load is queued, so a later bind overwrites them and any
    // older queued or running load for this card then sees a mismatch.
    cardView.setTag(R.id.source, source);
    cardView.setTag(R.id.greyscale, isGrayscale);

    executor.execute(() -> {
      // This first check skips the work when the card was rebound to another source while the task
      // waited in the queue.
      if (!Objects.equals(source, cardView.getTag(R.id.source))) {
        return;
      }
      try {
        // Greyscale is applied to the loaded drawable only; an empty result falls back to the
        // default image, which is never greyscaled.
        final Optional<Drawable> drawable = photoCache
            .loadThumbnail(sourceType, source, size, ImageView.ScaleType.CENTER_CROP)
            .map(isGrayscale ? TO_GRAYSCALE : Function.identity());

        handler.post(() -> {
          // The second check runs on the handler's thread, because the card may have been rebound
          // during the load.
          if (!Objects.equals(source, cardView.getTag(R.id.source))) {
            return;
          }
          cardView.setMainImage(drawable.orElseGet(defaultImage), true);
        });
      } catch (Exception e) {
        // On failure nothing is posted, so the card keeps whatever image it had, which is null for
        // photos and groups.
        LOG.warn("Error loading thumbnail", e);
      }
    });
  }

  /**
   * After this, updateMainImage cannot queue work, because execute on a shut-down ExecutorService
   * throws RejectedExecutionException; tasks already queued still run.
   */
  public void dispose() {
    photoCache.close();
    executor.shutdown();
  }

  public Size getCardSize() {
    return size;
  }

  @Override
  public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {
    final ImageCardView cardView = (ImageCardView) viewHolder.view;
    final ImageView mainImageView = cardView.getMainImageView();
    // Read before the tags are cleared, so album binds can tell whether the same album is being
    // shown again.
    final String oldAlbumId = (String)cardView.getTag(R.id.album_id);
    // Views are recycled, so ids and actions from the previous item are cleared before binding;
    // only the branches below set them again.
    cardView.setTag(R.id.account_id, null);
    cardView.setTag(R.id.photo_id, null);
    cardView.setTag(R.id.album_id, null);
    cardView.setTag(R.id.primary_action, null);
    cardView.setTag(R.id.secondary_action, null);

    if (item instanceof CustomSetting) {
      final CustomSetting setting = (CustomSetting)item;
      // A null source tag makes any pending thumbnail load for this card drop its result instead
      // of overwriting the setting's image.
      cardView.setTag(R.id.source, null);
      cardView.setCardType(cardType);
      cardView.setTitleText(setting.getTitle());
      cardView.setContentText(setting.getSummary());
      // Identity comparisons avoid resetting an image or badge that is already the same object.
      if (cardView.getMainImage() != setting.getImage()) {
        cardView.setMainImage(setting.getImage(), true);
      }
      if (cardView.getBadgeImage() != setting.getIcon()) {
        cardView.setBadgeImage(setting.getIcon());
      }

      mainImageView.setScaleX(setting.getScale());
      mainImageView.setScaleY(setting.getScale());

      cardView.setTag(R.id.primary_action, setting.getPrimaryAction());
      cardView.setTag(R.id.secondary_action, setting.getSecondaryAction());
    } else {
      // Settings apply their own scale, so other item types reset it on a recycled view.
      mainImageView.setScaleX(1.0f);
      mainImageView.setScaleY(1.0f);
    }

    // Words
    if (item instanceof WordGroup) {
      // Each type is checked with its own if rather than else-if; an item of none of these types
      // only gets the tag and scale resets above.
      final WordGroup i = (WordGroup) item;
      configureGroupItem(cardView, i, i.getWord(), context.getDrawable(R.drawable.ic_albums));
    }

    // Letters
    if (item instanceof LetterGroup) {
      final LetterGroup i = (LetterGroup)item;
      configureGroupItem(cardView, i, i.getLetter(), null);
    }

    // Dates
    if (item instanceof YearGroup) {
      final YearGroup i = (YearGroup)item;
      configureGroupItem(cardView, i, String.valueOf(i.getYear()), context.getDrawable(R.drawable.ic_event));
    }

    // Dates
    if (item instanceof MonthGroup) {
      final MonthGroup i = (MonthGroup)item;
      configureGroupItem(cardView, i, i.getMonthFullName(), context.getDrawable(R.drawable.ic_event));
    }

    // Photos
    if (item instanceof Photo) {
      final Photo photo = (Photo) item;
      // As with groups, clearing first means every photo bind reloads its thumbnail.
      cardView.setMainImage(null);
      cardView.setCardType(showPhotoAlbum ? cardType : 0);
      cardView.setTitleText(photo.getTitle());
      cardView.setContentText(photo.getDescription());
      final boolean isVisible = isPhotoVisible.test(photo);
      // Hidden photos get a greyscale thumbnail and the hidden badge.
      updateMainImage(cardView, photo.getSourceType(), getSource(photo), defaultPhotoThumbnail, !isVisible);
      cardView.setBadgeImage(isVisible ? null : hiddenIcon);
      cardView.setTag(R.id.photo_id, photo.getId());
      cardView.setTag(R.id.album_id, photo.getAlbumId());
      cardView.setTag(R.id.account_id, photo.getAccountId());
    }

    // Albums
    if (item instanceof Album) {
      final Album album = (Album) item;
      // The image is kept when the same album id is rebound, so with an unchanged source and
      // greyscale flag updateMainImage returns early and nothing is reloaded.
      if (Strings.isNullOrEmpty(oldAlbumId) || !oldAlbumId.equals(album.getId())) {
        cardView.setMainImage(null);
      }
      cardView.setCardType(cardType);
      cardView.setTitleText(album.getTitle());
      if (showAlbumContext) {
        cardView.setContentText(album.getContext());
      } else {
        // Example: 3 sub-albums and 0 photos give only the album plural text, since the zero count
        // becomes null and the joiner skips it.
        final String albumText = album.getNumAlbums() == 0 ? null :
            cardView.getResources().getQuantityString(R.plurals.gallery_albums, album.getNumAlbums(), album.getNumAlbums());
        final String photoText = album.getNumPhotos() == 0 ? null :
            cardView.getResources().getQuantityString(R.plurals.gallery_photos, album.getNumPhotos(), album.getNumPhotos());
        cardView.setContentText(ITEM_COUNT_JOINER.join(albumText, photoText));
      }
      final boolean isVisible = isAlbumVisible.test(album);
      updateMainImage(cardView, album.getSourceType(), getSource(album), defaultAlbumThumbnail, !isVisible);
      // Hidden albums show the hidden icon. Visible ones show the shared icon when the album or a
      // parent is shared, and otherwise the icon of the album's source type.
      cardView.setBadgeImage(isVisible ?
          AlbumReadDao.isSharedAlbumOrSharedParentAlbum(album) ? cardView.getResources().getDrawable(R.drawable.ic_two_people) : cardView.getResources().getDrawable(album.getSourceType().getIcon()) : hiddenIcon);
      cardView.setTag(R.id.album_id, album.getId());
      cardView.setTag(R.id.account_id, album.getAccountId());
    }

    // Accounts
    if (item instanceof Account) {
      final Account account = (Account) item;
      cardView.setCardType(cardType);
      cardView.setTitleText(account.getProvider().getName(context));
      cardView.setContentText(account.getName());
      final Drawable logo = cardView.getResources().getDrawable(account.getProvider().getIcon());
      if (cardView.getMainImage() != logo) {
        cardView.setMainImage(logo, true);
      }
      cardView.setBadgeImage(null);
      cardView.setTag(R.id.account_id, account.getId());
      // Clearing the source tag stops a pending load from replacing the provider logo.
      cardView.setTag(R.id.source, null);
    }

    // Runs last, so the callback sees the fully bound card and its changes are not overwritten
    // here.
    if (callback != null) {
      callback.onBindCardView(cardView, item);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup parent) {
    final ImageCardView cardView = new ImageCardView(context);
    cardView.setFocusable(true);
    cardView.setFocusableInTouchMode(true);
    cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_CROP);
    // The main image dimensions come from the presenter's size, the same size that thumbnails are
    // loaded at.
    cardView.setMainImageDimensions(size.getWidth(), size.getHeight());
    cardView.setFocusableInTouchMode(false);
    // The long-click and key listeners are only attached when the builder supplied them.
    if (longClickListener != null) {
      cardView.setLongClickable(true);
      cardView.setOnLongClickListener(longClickListener);
    }
    if (keyListener != null) {
      cardView.setOnKeyListener(keyListener);
    }
    return new ViewHolder(cardView);
  }

  @Override
  public void onUnbindViewHolder(final ViewHolder viewHolder) {
    // Only text and badge are cleared; the main image and tags stay, so the next bind can reuse
    // them through the source and album id checks.
    final ImageCardView cardView = (ImageCardView) viewHolder.view;
    cardView.setTitleText(null);
    cardView.setContentText(null);
    cardView.setBadgeImage(null);
  }

  public void setSmallCardSize(final boolean isSmall) {
    // Only affects cards bound after the call.
    cardType = isSmall ? 1 : 2;
  }

  /**
   * Hook called at the end of every bind with the card and its item.
   */
  public interface Callback {

    void onBindCardView(final ImageCardView view, final Object item);
  }

  /**
   * Collects presenter options. The defaults show every album and photo, leave album context,
   * photo album and smallCardSize off, set no listeners or callback, and use five threads.
   */
  public static class Builder {

    private final Size size;

    private Predicate<Album> isAlbumVisible = album -> true;
    private Predicate<Photo> isPhotoVisible = photo -> true;
    private boolean showAlbumContext        = false;
    private boolean showPhotoAlbum = false;
    private boolean smallCardSize = false;

    private View.OnLongClickListener longClickListener = null;
    private View.OnKeyListener keyListener = null;

    private Callback callback = null;
    private int numThreads = DEFAULT_NUM_THREADS;

    private Builder(final Size size) {
      this.size = size;
    }

    /**
     * Each call builds a new presenter with its own thread pool, cache and handler, so each one
     * must be disposed separately; call it on the main thread for the handler.
     */
    public CardPresenter build(final Context context,
                               final Database db,
                               final SettingsHelper settings,
                               final Monitoring monitoring) {
      return new CardPresenter(context, db, settings, monitoring, callback, size,
          isAlbumVisible, isPhotoVisible, showAlbumContext, showPhotoAlbum, smallCardSize,
          longClickListener, keyListener, numThreads);
    }

    public Builder callback(final Callback callback) {
      this.callback = callback;
      return this;
    }

    public Builder isAlbumVisible(final Predicate<Album> isAlbumVisible) {
      this.isAlbumVisible = isAlbumVisible;
      return this;
    }

    public Builder isPhotoVisible(final Predicate<Photo> isPhotoVisible) {
      this.isPhotoVisible = isPhotoVisible;
      return this;
    }

    public Builder keyListener(final View.OnKeyListener keyListener) {
      this.keyListener = keyListener;
      return this;
    }

    public Builder longClickListener(final View.OnLongClickListener longClickListener) {
      this.longClickListener = longClickListener;
      return this;
    }

    public Builder numThreads(final int numThreads) {
      this.numThreads = numThreads;
      return this;
    }

    public Builder showAlbumContext(final boolean showAlbumContext) {
      this.showAlbumContext = showAlbumContext;
      return this;
    }

    public Builder showPhotoAlbum(final boolean showPhotoAlbum) {
      this.showPhotoAlbum = showPhotoAlbum;
      return this;
    }

    public Builder smallCardSize(final boolean smallCardSize) {
      this.smallCardSize = smallCardSize;
      return this;
    }
  }
}
