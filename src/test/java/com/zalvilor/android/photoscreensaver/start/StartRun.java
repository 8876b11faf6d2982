package com.zalvilor.android.photoscreensaver.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.TextView;
import com.zalvilor.android.photoscreensaver.sources.network.SambaServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for {@link Start}: the Application comes from the manifest, then the
 * launcher activity, a named activity or the dream opens; each key given is pressed, activities
 * that the app starts are opened, and after each step target/screens/ gets a PNG and a view dump.
 * The TV's own part (storage, media store, jobs, other apps) is {@link TvHost}'s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the app's clock (DateUtil) reads the TV's clock, which WAIT moves on; only it is instrumented, as
// instrumenting the whole app moves Jackson's annotations off its constructors and getters
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", instrumentedPackages = "com.zalvilor.android.photoscreensaver.util.DateUtil",
        shadows = {TvViewAnimator.class, TvActivity.class})
public class StartRun {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    private final StringBuilder outside = new StringBuilder();
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private Dialog focusedDialog;
    /** The browser's error page, which stays in front of the app while time passes, until the next key. */
    private String browserError;
    private int step;
    private int toasts;

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // the TV's clock starts at the time of day, then moves only with the keys and WAIT
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TvHost.storage(folder("start.photos"), folder("start.usb"));
        TvHost.mediaStore();
        TvHost.otherApps();
        TvHost.providers();
        // a dialog that opens and closes within one step (a sign-in code approved at once) is drawn as its activity finishes
        TvActivity.finishing = () -> {
            if (dialog() != null && dialog() != focusedDialog) {
                focusedDialog = dialog();
                capture("dialog");
            }
        };
        // a TV is worked with the remote's keys: it has no touch screen
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        // as on a TV, an intent that no installed activity handles is not started
        shadowOf(app).checkActivities(true);
        if (folder("start.kodi") != null) { // Kodi on this TV with its library, TMDb on the web folder's tmdb/
            new standin.KodiStandIn(folder("start.kodi").toPath());
        }
        if (folder("start.web") != null && new File(folder("start.web"), "tmdb").isDirectory()) {
            new standin.TmdbStandIn(new File(folder("start.web"), "tmdb"));
        }
        final String target = System.getProperty("start.target", "");
        standin.WebStandIns.start(System.getProperty("start.web", "")); // the web stand-ins on -Dstart.web=DIR
        if (!System.getProperty("start.smb", "").isEmpty()) {
            SambaServer.start(new File(System.getProperty("start.smb")));
        }
        if ("dream".equals(target)) {
            over(TvHost::dream);
        } else {
            final Intent intent;
            if (target.isEmpty()) {
                intent = launcherIntent(app);
            } else {
                intent = new Intent(app, Class.forName(target));
            }
            open(intent);
        }
        settle();
        capture("start");
        for (final String key : System.getProperty("start.keys", "").split(",")) {
            if (!key.isBlank()) {
                press(key.trim());
                settle();
                capture(key.trim().replaceAll("[^A-Za-z0-9_]", "_"));
            }
        }
    }

    private static File folder(final String property) {
        final String path = System.getProperty(property, "");
        return path.isBlank() ? null : new File(path).getAbsoluteFile();
    }

    private static Intent launcherIntent(final Application app) {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(app.getPackageName());
        for (final ResolveInfo info : app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL)) {
            return main.setClassName(app, info.activityInfo.name);
        }
        throw new IllegalStateException("no LEANBACK_LAUNCHER activity in the manifest");
    }

    @SuppressWarnings("unchecked")
    private void open(final Intent intent) throws Exception {
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) shadowOf(controller.get()).setCallingActivity(stack.peek().get().getComponentName()); // its caller
        over(controller::setup);
    }

    /**
     * Android's part as an activity opens over the top one: that one is paused, the new one created, started and
     * resumed, then the one beneath stopped, unless the new one finished at once or its window is translucent.
     */
    private void over(final Callable<ActivityController<? extends Activity>> opening) throws Exception {
        final ActivityController<? extends Activity> beneath = stack.peek();
        if (beneath != null) {
            cover(beneath, false);
        }
        final ActivityController<? extends Activity> top = opening.call();
        push(top);
        final TypedArray window = top.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        if (beneath != null && !top.get().isFinishing() && !window.getBoolean(0, false)) {
            cover(beneath, true);
        }
        window.recycle();
    }

    /** An activity that a window covers: paused, and stopped too when the window hides it. */
    private void cover(final ActivityController<? extends Activity> beneath, final boolean hidden) {
        if (beneath.get().isResumed()) {
            beneath.pause();
        }
        if (hidden && stopped.add(beneath.get())) {
            beneath.stop();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The window manager's part: the top window gets the input focus, out of touch mode (a TV has no touch screen). */
    private void push(final ActivityController<? extends Activity> controller) {
        stack.push(controller);
        final ViewRootImpl root = controller.get().getWindow().getDecorView().getViewRootImpl();
        root.touchModeChanged(false);
        root.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
    }

    private void press(final String key) throws Exception {
        if (!key.startsWith("WAIT:")) {
            browserError = null;
        }
        if (key.startsWith("TEXT:")) {
            type(key.substring(5));
            return;
        } else if (key.startsWith("WAIT:")) {
            // the TV's clock moves on, a second at a time, with the app's work done in each; a
            // second lasts a real one too, for the app's timers on their own threads
            for (int second = 0; second < Integer.parseInt(key.substring(5)); second++) {
                final long real = System.nanoTime();
                final long minute = TimeUnit.MILLISECONDS.toMinutes(ShadowSystem.currentTimeMillis());
                TvHost.frames(stack.peek().get().getWindow().getDecorView(), 1000);
                if (TimeUnit.MILLISECONDS.toMinutes(ShadowSystem.currentTimeMillis()) != minute) {
                    stack.peek().get().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                }
                TvHost.settle();
                Thread.sleep(Math.max(0, 1000 - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - real)));
            }
            return;
        } else if ("DREAM".equals(key)) {
            over(TvHost::dream);
            return;
        } else if ("USB_OUT".equals(key) || "USB_IN".equals(key)) {
            // the USB drive of -Dstart.usb pulled out or plugged in again
            if ("USB_IN".equals(key)) {
                TvHost.mountUsb(folder("start.usb"));
            } else {
                TvHost.removeUsb();
            }
            return;
        }
        final boolean longPress = key.startsWith("LONG_");
        final int code = KeyEvent.keyCodeFromString("KEYCODE_" + (longPress ? key.substring(5) : key));
        // through the top window's ViewRootImpl, as the system delivers keys, so that DPAD keys move the focus
        final ViewRootImpl root = window().getViewRootImpl();
        // stamped with the TV's clock, as the system stamps them
        final long down = SystemClock.uptimeMillis();
        root.dispatchKeyFromIme(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            // the key is held: the view's long-press timer runs out before the key goes up
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
            root.dispatchKeyFromIme(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, 0, 0,
                    KeyEvent.FLAG_LONG_PRESS));
        }
        root.dispatchKeyFromIme(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /** The showing dialog that the app opened last, if any: a window over the activity's. */
    private static Dialog dialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The top window: the dialog's when one shows, else the top activity's. */
    private View window() {
        final Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : stack.peek().get().getWindow()).getDecorView();
    }

    /** The on-screen keyboard: the words go into the focused text field. */
    private void type(final String words) {
        final View focused = window().findFocus();
        if (!(focused instanceof TextView) || !focused.onCheckIsTextEditor()) {
            System.out.println("[start] no text field has the focus for: " + words);
            return;
        }
        final InputConnection input = focused.onCreateInputConnection(new EditorInfo());
        if (input != null) {
            input.commitText(words, 1);
        } else {
            ((TextView) focused).append(words);
        }
    }

    /**
     * After each step, the system's part until nothing more happens: the app's background work
     * ends, permission requests are answered, activities that the app starts are opened (or,
     * outside the app, noted) and finished ones closed, their result handed back.
     */
    private void settle() throws Exception {
        for (boolean changed = true; changed; ) {
            TvHost.settle();
            final Activity activity = stack.peek().get();
            if (answerPermissions(activity)) {
                continue;
            }
            if (dialog() != null && dialog() != focusedDialog) {
                // the window manager gives a new dialog's window the input focus
                focusedDialog = dialog();
                window().getViewRootImpl().touchModeChanged(false);
                window().getViewRootImpl().windowFocusChanged(true);
                continue;
            }
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                final ResolveInfo info = activity.getPackageManager().resolveActivity(next, 0);
                if (info != null && info.activityInfo.packageName.equals(activity.getPackageName())) {
                    open(new Intent(next).setClassName(activity, info.activityInfo.name));
                } else {
                    outside.append("[started outside] ").append(next).append('\n');
                    Intent back = null;
                    try {
                        back = Browser.load(activity, next); // the browser covers the app, sends a sign-in back to it
                    } catch (final IOException unreachable) {
                        // the TV's browser shows its own error page, and the app stays where it was
                        browserError = "[page not loaded] " + next.getData() + ": " + unreachable + "\n";
                    }
                    if (back != null) {
                        cover(stack.peek(), true);
                        open(back);
                    }
                }
            } else if (activity.isFinishing() && stack.size() > 1) {
                // the one beneath comes back (restarted and started if it was stopped), gets the result, is resumed;
                // then the finished one is stopped and destroyed
                final ActivityController<? extends Activity> finished = stack.pop();
                cover(finished, false);
                final ActivityController<? extends Activity> beneath = stack.pop();
                if (stopped.remove(beneath.get())) {
                    beneath.restart();
                }
                try {
                    shadowOf(beneath.get()).receiveResult(finished.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (final RuntimeException notForResult) {
                    // started without asking for a result
                }
                push(beneath.resume());
                finished.stop().destroy();
            } else {
                changed = false;
            }
        }
    }

    /** The system's permission dialog, answered as the user would: granted, or denied with -Dstart.deny=true. */
    private boolean answerPermissions(final Activity activity) {
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return false;
        }
        answered.add(request);
        final boolean deny = Boolean.getBoolean("start.deny");
        if (deny) {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private void capture(final String name) throws IOException {
        final Activity activity = stack.peek().get();
        final View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 960, 540);
        }
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        final Dialog dialog = dialog();
        if (dialog != null) {
            // the dialog's window over the screen, dimmed behind, where the window manager centres it
            final View window = window();
            window.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 3 / 4, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        screens.mkdirs();
        final String base = String.format("%02d-%s", step++, name);
        try (OutputStream out = new FileOutputStream(new File(screens, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final StringBuilder dump = new StringBuilder(activity.getClass().getName()).append('\n').append(outside);
        outside.setLength(0);
        if (browserError != null) {
            dump.append(browserError);
        }
        // a toast is a window of its own over the screen: the dump names the latest one shown since the last step
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            dump.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        dump(root, "", dump);
        if (dialog != null) {
            dump.append("[dialog]\n");
            dump(window(), "", dump);
        }
        Files.write(new File(screens, base + ".txt").toPath(), dump.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("[start] " + base + ": " + activity.getClass().getSimpleName());
    }

    private static void dump(final View view, final String indent, final StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // Robolectric has no web engine to draw the page: the dump names the page loaded
            out.append(" <").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
        }
        if (view.isFocused()) {
            out.append(" [focused]");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
