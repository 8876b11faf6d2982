/*
 * Renders one photo at a time under a text overlay of title, photographer/location/date,
 * description and Exif details, plus a clock and an optional weather readout. The constructor
 * inflates the layout and wires up the switchers, swipe handling and clock receiver. onStart
 * registers the receiver, schedules clock and weather updates every minute and sets each view's
 * visibility from the settings before calling the superclass; onStop undoes the registration and
 * cancels the schedules. displayPhoto builds all the text first and then posts the view writes
 * through handler, which is also how the clock and weather reach their views from the receiver and
 * executor. Key presses toggle the Exif and overlay text or step through photos, and any other key
 * falls back to the superclass.
 */
package com.zalvilor.android.photoscreensaver.screensaver.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.Screensaver;
import com.zalvilor.android.photoscreensaver.screensaver.loader.CursorPhotoLoader;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.service.geocoding.GeoCoder;
import com.zalvilor.android.photoscreensaver.service.weather.TemperatureUnit;
import com.zalvilor.android.photoscreensaver.service.weather.Weather;
import com.zalvilor.android.photoscreensaver.service.weather.WeatherIcon;
import com.zalvilor.android.photoscreensaver.service.weather.WeatherProvider;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.ui.SwipeListener;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.drawable.DrawableView;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screensaver that renders a single photo with optional text on top.
 */
abstract class ScreensaverWithText extends Screensaver {

    private static final Logger LOG = LoggerFactory.getLogger(ScreensaverWithText.class);

    /**
     * getPhotoLocation tries these in order, from most specific to broadest, and uses the first
     * non-empty component as the location text.
     */
    private static final List<Address.Type> ADDRESS_COMPONENTS =
        ImmutableList.of(Address.Type.POINT_OF_INTEREST, Address.Type.POSTAL_TOWN, Address.Type.LOCALITY, Address.Type.ADMINISTRATIVE_AREA, Address.Type.COUNTRY);
    /**
     * Both joiners skip nulls, so an absent value leaves no stray separator. For example, the
     * bullet joiner turns "Beach", null and "Harbour" into "Beach • Harbour".
     */
    private static final Joiner TEXT_JOINER_EXIF = Joiner.on("  ").skipNulls();
    private static final Joiner TEXT_JOINER = Joiner.on(" \u2022 ").skipNulls();

    private final GeoCoder geo;
    /**
     * Stays null unless weather is enabled for this mode and a weather location is set; while it
     * is null, updateWeather does nothing.
     */
    private WeatherProvider weatherProvider;

    private final View overlayTextView;
    private final TextView clockView;
    private final TextView weatherView;
    private final TextSwitcher line1forTitle;
    private final TextSwitcher line2;
    private final TextSwitcher line3;
    private final TextSwitcher line4forExif;
    private final ImageSwitcher sourceIconView;
    private final View gradientOverlayView;
    private final View gradientDarkerOverlayView;
    private final DrawableView drawableView;

    private final BroadcastReceiver clockTickerBroadcastReceiver;
    /**
     * Starts true and is flipped by the overlay toggle key; only the overlay text and gradient
     * visibility depend on it.
     */
    private boolean showOverlayText;

    /**
     * Non-null only between onStart and onStop, and the weather future stays null when weather is
     * off.
     */
    private Future<?> clockUpdater;
    private Future<?> weatherUpdater;

    ScreensaverWithText(
        final Window window,
        final Database database,
        final SettingsHelper settingsHelper,
        final Monitoring monitoring,
        final SlideshowOptions options,
        final PhotoLoader photos,
        final Runnable onFinish
    ) {
        super(window, database, settingsHelper, monitoring, options, photos, onFinish);

        // rootView and context come from the superclass, so the photo layout is inflated into a
        // holder the superclass's root view already contains.
        final ViewGroup photoScreensaverHolder = rootView.findViewById(R.id.photo_screensaver_holder);

        // Inflate the layout containing the UI elements
        LayoutInflater.from(context).inflate(R.layout.photo_single_photo_screensaver, photoScreensaverHolder, true);

        this.geo = new GeoCoder(context, database.addresses());

        // Only initialise the weather provider if it is enabled
        final boolean showWeather = settingsHelper.get(options.isGallery() ? Setting.GALLERY_SHOW_WEATHER : Setting.SCREENSAVER_SHOW_WEATHER);
        if (showWeather) {
            final String weatherApiKey = context.getString(R.string.keys_open_weather_map_api_key);
            final String weatherLocation = settingsHelper.get(Setting.WEATHER_LOCATION);
            // An empty or unset location leaves weatherProvider null even with weather enabled;
            // onStart still schedules updates, but updateWeather ignores them.
            if (!Strings.isNullOrEmpty(weatherLocation)) {
                weatherProvider = new WeatherProvider(weatherApiKey, weatherLocation);
            }
        }

        // Find the various UI elements
        overlayTextView = rootView.findViewById(R.id.all_photo_overlay_text);
        showOverlayText = true;
        clockView = rootView.findViewById(R.id.time);
        weatherView = rootView.findViewById(R.id.weather);
        // The weather view uses this icon font, which is why updateWeather can append an icon code
        // after the temperature.
        weatherView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf"));
        line1forTitle = rootView.findViewById(R.id.title);
        line2 = rootView.findViewById(R.id.location_and_date);
        line3 = rootView.findViewById(R.id.description);
        line4forExif = rootView.findViewById(R.id.exif);
        sourceIconView = rootView.findViewById(R.id.source_icon);
        gradientOverlayView = rootView.findViewById(R.id.photo_gradient_overlay);
        gradientDarkerOverlayView = rootView.findViewById(R.id.photo_gradient_overlay_strong);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // This callback is used to create new TextView objects inside the TextSwitchers
        line1forTitle.setFactory(() -> inflater.inflate(R.layout.photo_title_text, null, false));
        // setFactory has each switcher build the child views it alternates between. Inflating with
        // a null parent leaves the layout params to the switcher.
        sourceIconView.setFactory(() -> inflater.inflate(R.layout.photo_source_icon, null, false));
        // Alignment is read once here, so a changed setting applies only to a newly built
        // screensaver.
        final int descriptionTextAlignment = settingsHelper.get(Setting.DESCRIPTION_TEXT_ALIGNMENT);
        line3.setFactory(() -> {
            final TextView textView = (TextView) inflater.inflate(R.layout.photo_description_text, null, false);
            textView.setTextAlignment(descriptionTextAlignment);
            return textView;
        });
        line4forExif.setFactory(() -> inflater.inflate(R.layout.photo_exif_text, null, false));
        line2.setFactory(() -> inflater.inflate(R.layout.photo_locationanddate_text, null, false));

        // Set animation properties
        {
            // A single fade-in and a single fade-out instance are shared by all five switchers, so
            // every text line and the source icon cross-fade together when a new photo is shown.
            final Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            line1forTitle.setInAnimation(in);
            line2.setInAnimation(in);
            line3.setInAnimation(in);
            line4forExif.setInAnimation(in);
            sourceIconView.setInAnimation(in);

            final Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            line1forTitle.setOutAnimation(out);
            line2.setOutAnimation(out);
            line3.setOutAnimation(out);
            line4forExif.setOutAnimation(out);
            sourceIconView.setOutAnimation(out);
        }

        // Animation logic for Drawable based photos
        drawableView = rootView.findViewById(R.id.photo_switcher);

        // Add swipe listener to change photos on swipe left/right
        rootView.setOnTouchListener(new SwipeListener(context) {
            @Override
            public boolean onSwipeLeft() {
                // Swiping left goes to the next photo and swiping right to the previous one,
                // tagged as touch so the loader receives the move source.
                ScreensaverWithText.this.photos.moveForwards(PhotoLoader.MoveSource.USER_TOUCH_SWIPE);
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                ScreensaverWithText.this.photos.moveBackwards(PhotoLoader.MoveSource.USER_TOUCH_SWIPE);
                return true;
            }
        });

        // Updates the clock whenever the system time ticker broadcast is received
        clockTickerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LOG.info("Received ticker broadcast, updating clock");
                updateClock();
            }
        };
    }

    /**
     * @return The description and/or filename of the photo, or an empty string if neither is shown.
     */
    private Optional<String> getPhotoDescription(final RenderedPhoto photo) {
        // The description comes before the filename. Either may be absent from the photo, and the
        // joiner drops a null entry.
        final List<String> textCombined = Lists.newArrayList();
        if (options.isShowPhotoDescription()) {
            textCombined.add(photo.getDescription());
        }
        if (options.isShowFilename()) {
            textCombined.add(photo.getFilename());
        }

        final String text = TEXT_JOINER.join(textCombined);
        // Never returns an empty Optional. With nothing to show it yields an empty string, which
        // displayPhoto treats like null by hiding the description line.
        if (Strings.isNullOrEmpty(text)) {
            return Optional.of("");
        }
        return Optional.of(text);
    }

    private Optional<String> getPhotoLocation(final RenderedPhoto photo) {
        if (!options.isShowPhotoLocation()) {
            return Optional.empty();
        }

        // A location string stored on the photo takes precedence over reverse geocoding of its
        // coordinates.
        if (!Strings.isNullOrEmpty(photo.getStringLocation())) {
            return Optional.of(photo.getStringLocation());
        }

        Optional<Location> location = photo.getLocation();
        if (location.isPresent()) {
            // The GeoCoder turns the coordinates into an address, using the address table passed
            // in the constructor. With no address, or no non-empty component, the location is left
            // out.
            Optional<Address> address = geo.getAddress(location.get());
            if (address.isPresent()) {
                for (Address.Type component : ADDRESS_COMPONENTS) {
                    String value = address.get().getComponent(component);
                    if (!Strings.isNullOrEmpty(value)) {
                        return Optional.of(value);
                    }
                }
            }
        }

        return Optional.empty();
    }

    private Optional<String> getPhotoTimestamp(final RenderedPhoto photo) {
        if (options.isShowPhotoDate() && photo.getTimestamp().isPresent()) {
            final String value = dateFormatter.formatDate(photo.getTimestamp().get());
            // A null or empty formatter result is dropped, so line two gets no empty segment.
            return Strings.isNullOrEmpty(value) ? Optional.empty() : Optional.of(value);
        }
        return Optional.empty();
    }

    /**
     * @return The image's photographer, if applicable.
     */
    private Optional<String> getPhotographer(final RenderedPhoto photo) {
        // The options decide for this particular photo whether its photographer is shown.
        if (!options.isShowPhotographer(photo)) {
            return Optional.empty();
        }
        return photo.getPhotographer();
    }

    private void updateClock() {
        // This is called from both the tick receiver and the executor; posting through handler
        // keeps the TextView write on the handler's thread.
        handler.post(() -> clockView.setText(dateFormatter.formatTime(DateUtil.currentTime())));
    }

    private void updateWeather() {
        // If no weather provider is set up, abort
        if (weatherProvider == null) {
            return;
        }

        // This runs on the executor thread, so the provider call stays off the handler and only
        // the view update is posted.
        final Weather weather = weatherProvider.getWeather(settings);

        // A missing weather result clears the text rather than leaving an earlier reading on
        // screen.
        if (weather == null) {
            handler.post(() -> weatherView.setText(null));
        } else {
            // The provider's temperature is metric, and the configured unit converts it before
            // display.
            final int weatherTemperature = settings.get(Setting.WEATHER_UNITS).fromMetric(weather.getTemperature());

            final Date now = DateUtil.currentTime();
            // Daytime means strictly between sunrise and sunset, and this choice selects the day
            // or night icon variant.
            final boolean isDayTime = now.after(weather.getSunrise()) && now.before(weather.getSunset());
            final String weatherCode = WeatherIcon.getHtmlCode(weather.getWeatherId(), weather.isCloudy(), isDayTime);

            // Update the view on the main thread
            handler.post(() -> {
                // Without an icon code only the number is shown; otherwise Html.fromHtml renders
                // "&#176;" as a degree sign, e.g. 21 becomes "21°" followed by the icon.
                final String weatherText = Strings.isNullOrEmpty(weatherCode) ? String.valueOf(weatherTemperature) : weatherTemperature + "&#176; " + weatherCode;
                weatherView.setText(Html.fromHtml(weatherText));
            });
        }
    }

    @Override
    protected ListenableFuture<Integer> displayPhoto(final RenderedPhoto photo, final PhotoLoader.MoveSource source, final boolean firstDisplay) {
        // All text is built before posting, so geocoding and formatting run on the calling thread
        // and the posted block only writes to views.
        final String title = getTitleText(photo);
        // Line two is photographer, location and timestamp in that order, each dropped when
        // absent. If all three are absent the result is an empty string and line two is hidden.
        final String locationAndDate = TEXT_JOINER.join(getPhotographer(photo).orElse(null), getPhotoLocation(photo).orElse(null), getPhotoTimestamp(photo).orElse(null));
        final String description = getPhotoDescription(photo).orElse(null);
        final String exif = getExifText(photo);
        final int sourceIcon = photo.getSource().getIcon();

        // Only here do we publish to the view
        handler.post(() -> {
            LOG.debug("Updating description text for {}", photo);

            line1forTitle.setText(title);
            sourceIconView.setImageResource(sourceIcon);
            line2.setVisibility(Strings.isNullOrEmpty(locationAndDate) ? View.GONE : View.VISIBLE);
            line2.setText(locationAndDate);

            // TextSwitcher.setText writes to the next view and then shows it, so the line limits
            // are set on that view first. setLines also fixes the view's height to maxLines.
            final int maxLines = photo.getProvider().getMaxDescriptionLines(settings);
            ((TextView) line3.getNextView()).setMaxLines(maxLines);
            ((TextView) line3.getNextView()).setLines(maxLines);
            line3.setVisibility(Strings.isNullOrEmpty(description) ? View.GONE : View.VISIBLE);
            line3.setText(description);

            line4forExif.setText(exif);

            // The darker gradient is switched only while the main gradient is visible. At one line
            // or fewer it stays invisible, which keeps its layout space.
            if (gradientOverlayView.getVisibility() == View.VISIBLE) {
                gradientDarkerOverlayView.setVisibility(maxLines <= 1 ? View.INVISIBLE : View.VISIBLE);
            }

            final PhotoAnimation animation = options.getAnimation();
            drawableView.render(photo, animation, source, firstDisplay, options.isBlurBehindPhotos());

            // Requests a layout pass so the changed line visibilities and heights take effect.
            rootView.requestLayout();
        });
        return null;
    }

    /**
     * @return The exif text that should be shown, or null
     */
    protected String getExifText(final RenderedPhoto photo) {
        return getExifText(photo.getExif());
    }

    protected String getExifText(final Map<Integer, String> exif) {
        // An empty map yields null, while a non-empty map with none of the handled keys yields an
        // empty string.
        if (exif.isEmpty()) {
            return null;
        }

        final List<String> texts = Lists.newArrayList();

        // Keys are numeric Exif tag ids: model, f-number, exposure time, focal length, ISO
        if (exif.containsKey(272)) {
            texts.add(exif.get(272));
        }
        if (exif.containsKey(33437)) {
            texts.add("f/" + exif.get(33437));
        }

        if (exif.containsKey(33434)) {
            try {
                float exposureTime = Float.parseFloat(exif.get(33434));
                // Exposures under one second are shown as a rounded reciprocal. For example,
                // "0.004" gives 1/0.004 = 250, shown as "1/250"; "2" gives "2s", and "1.6" rounds
                // to "2s".
                if (exposureTime < 1) {
                    // Flip it and write it as a ratio
                    texts.add(String.format(Locale.getDefault(), "1/%.0f", 1 / exposureTime));
                } else {
                    texts.add(String.format(Locale.getDefault(), "%.0fs", exposureTime));
                }
            } catch (NumberFormatException e) {
                // Just put the raw exposure time in
                texts.add(exif.get(33434));
            }
        }
        if (exif.containsKey(37386)) {
            texts.add(exif.get(37386) + "mm");
        }
        if (exif.containsKey(34855)) {
            texts.add("ISO" + exif.get(34855));
        }

        // Parts are joined with two spaces; for example, focal length "50" and ISO "100" become
        // "50mm  ISO100".
        return TEXT_JOINER_EXIF.join(texts);
    }

    protected String getTitleText(final RenderedPhoto photo) {
        String title = Strings.nullToEmpty(photo.getTitle());

        // Only a cursor-backed loader exposes a position and count, so only then is the album
        // position appended. The position is zero-based, so position 4 of 20 is passed to the
        // string resource as 5 and 20.
        if (photos instanceof CursorPhotoLoader) {
            final CursorPhotoLoader cursorPhotos = (CursorPhotoLoader) photos;
            final String imageNoOfTotal = context.getString(R.string.screensaver_album_position, cursorPhotos.getPosition() + 1, cursorPhotos.getCount());
            // emptyToNull lets the joiner skip a missing title, so the result is then just the
            // position text with no leading separator.
            title = TEXT_JOINER.join(Strings.emptyToNull(title), imageNoOfTotal);
        }

        return title;
    }

    @Override
    protected boolean onKeyPressed(final int keyCode) {
        // Right and left step the slideshow forwards and backwards and consume the key.
        if (KeyCodeUtil.isRight(keyCode)) {
            photos.moveForwards(PhotoLoader.MoveSource.USER_KEY);
            return true;
        }

        if (KeyCodeUtil.isLeft(keyCode)) {
            photos.moveBackwards(PhotoLoader.MoveSource.USER_KEY);
            return true;
        }

        // Toggle exif information
        if (keyCode == 184) {
            // The flag is stored in options, and onStart reads the same flag when it sets the Exif
            // line's visibility.
            final boolean show = !options.isShowExifInformation();
            options.setShowExifInformation(show);

            line4forExif.setVisibility(show ? View.VISIBLE : View.GONE);
            LOG.debug("Toggling exif information, show={}, visibility={}", show, line4forExif.getVisibility());
            return true;
        }
        // Toggle the overlay text
        if (keyCode == 185) {
            showOverlayText = !showOverlayText;
            // INVISIBLE rather than GONE keeps the overlay's layout space, so toggling does not
            // reflow the screen.
            overlayTextView.setVisibility(showOverlayText ? View.VISIBLE : View.INVISIBLE);
            LOG.debug("Toggling overlay, show={}, visibility={}", showOverlayText, overlayTextView.getVisibility());

            // GONE means onStart disabled the gradient, so the toggle only touches a gradient that
            // is in use.
            if (gradientOverlayView.getVisibility() != View.GONE) {
                gradientOverlayView.setVisibility(showOverlayText ? View.VISIBLE : View.INVISIBLE);
            }

            return true;
        }
        // Any other key is passed to the superclass.
        return super.onKeyPressed(keyCode);
    }

    @Override
    public void onStart(final boolean isPreview) {
        // Observe the time ticker broadcast for minute-by-minute clock updates
        context.registerReceiver(clockTickerBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Update the clock every minute in case the clock update broadcasts are missed.
        clockUpdater = scheduledExecutorService.scheduleAtFixedRate(() -> {
            LOG.info("Updating clock on schedule");
            updateClock();
        }, 0, 1, TimeUnit.MINUTES);

        // Update the weather every minute.
        final boolean showWeather = settings.get(options.isGallery() ? Setting.GALLERY_SHOW_WEATHER : Setting.SCREENSAVER_SHOW_WEATHER);
        // Weather is scheduled whenever the setting is on, even if no provider was built. Both
        // schedules start with zero delay, so the clock and weather are filled in at once.
        if (showWeather) {
            weatherUpdater = scheduledExecutorService.scheduleAtFixedRate(() -> {
                LOG.info("Updating weather on schedule");
                updateWeather();
            }, 0, 1, TimeUnit.MINUTES);
        }

        // Read the configuration
        final boolean showClock = settings.get(options.isGallery() ? Setting.GALLERY_SHOW_CLOCK : Setting.SCREENSAVER_SHOW_CLOCK);
        // Visibilities are set before super.onStart runs.
        clockView.setVisibility(showClock ? View.VISIBLE : View.GONE);

        final boolean showTitle = settings.get(options.isGallery() ? Setting.GALLERY_SHOW_TITLE : Setting.SCREENSAVER_SHOW_TITLE);
        line1forTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        line4forExif.setVisibility(options.isShowExifInformation() ? View.VISIBLE : View.GONE);

        final boolean showSource = settings.get(options.isGallery() ? Setting.GALLERY_SHOW_SOURCE : Setting.SCREENSAVER_SHOW_SOURCE);
        // The source icon belongs with the title and is shown only when both the title and the
        // source are enabled.
        sourceIconView.setVisibility(showTitle && showSource ? View.VISIBLE : View.GONE);

        final boolean showOverlay = settings.get(Setting.SHOW_OVERLAY);
        // The gradient is shown only if the overlay setting is on and at least one text element
        // can appear. In that case the darker gradient starts invisible so displayPhoto can reveal
        // it; otherwise it stays gone.
        boolean showDescription = showClock || showTitle || options.isShowPhotoDescription() || options.isShowPhotoLocation() || options.isShowPhotoDate();
        gradientOverlayView.setVisibility(showOverlay && showDescription ? View.VISIBLE : View.GONE);
        gradientDarkerOverlayView.setVisibility(showOverlay && showDescription ? View.INVISIBLE : View.GONE);

        super.onStart(isPreview);
    }

    @Override
    public void onStop() {
        // The superclass stops first, and then the receiver and schedules are torn down.
        super.onStop();

        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, for
            // example when onStop runs without onStart, and that case is ignored here.
            context.unregisterReceiver(clockTickerBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }

        if (clockUpdater != null) {
            // cancel(false) lets an update that is already running finish, and resetting the field
            // to null makes a repeated onStop skip the cancel.
            clockUpdater.cancel(false);
            clockUpdater = null;
        }

        if (weatherUpdater != null) {
            weatherUpdater.cancel(false);
            weatherUpdater = null;
        }
    }
}
