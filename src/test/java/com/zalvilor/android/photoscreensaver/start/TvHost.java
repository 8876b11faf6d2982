package com.zalvilor.android.photoscreensaver.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import com.android.providers.media.MediaProvider;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverDreamService;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

/**
 * The TV's part around the app, for the start and the tests: its storage volumes and media store,
 * what its video decoder tells of a file, the system's job scheduler, and the other apps a TV has.
 */
public final class TvHost {
    private static final String APP_PACKAGE = "com.zalvilor.";
    /** Jobs run so far: their id and the elapsed time of their last run (a periodic job runs again after its interval). */
    private static final Map<Integer, Long> RUNS = new HashMap<>();
    private static final long FRAME_MILLIS = 40;

    private TvHost() {
    }

    /** A folder becomes the primary shared storage, another (or null) a mounted USB drive. */
    public static void storage(final File primary, final File usb) {
        final StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        if (primary != null) {
            ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated;0", primary, "Internal shared storage",
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        }
        if (usb != null) {
            mountUsb(usb);
        }
    }

    /** Plugs in a USB drive: its volume is mounted and the system's broadcast goes out. */
    public static void mountUsb(final File usb) {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageRemovable(usb, true);
        ShadowEnvironment.setExternalStorageState(usb, Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:8,1", usb,
                "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("0A1B-2C3D").build());
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
    }

    /** Pulls the USB drive out: only the other volumes stay, and the system's broadcast goes out. */
    public static void removeUsb() {
        final Application app = RuntimeEnvironment.getApplication();
        final StorageManager storage = app.getSystemService(StorageManager.class);
        File usb = null;
        final StorageVolume[] volumes = storage.getStorageVolumes().toArray(new StorageVolume[0]);
        shadowOf(storage).resetStorageVolumeList();
        for (final StorageVolume volume : volumes) {
            if (volume.isRemovable()) {
                usb = volume.getDirectory();
            } else {
                shadowOf(storage).addStorageVolume(volume);
            }
        }
        if (usb != null) {
            broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
        }
    }

    /**
     * A system broadcast to the receivers of the manifest whose filters match it, data included
     * (Robolectric registers them by action alone).
     */
    private static void broadcast(final Intent intent) {
        final Application app = RuntimeEnvironment.getApplication();
        for (final ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
            } catch (final ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The media store indexes the volumes; the decoder knows the size, length and turn of each video on them. */
    public static void mediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // a file opened by descriptor is known by its path, as the decoder sees the file itself
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        final Context context = RuntimeEnvironment.getApplication();
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                final File file = new File(c.getString(1));
                final Uri content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                video(file, content);
            }
        }
    }

    /** What a TV's decoder reads from a video's header, under each name the app may open the file by. */
    public static void video(final File file, final Uri content) throws Exception {
        final Metadata metadata = ImageMetadataReader.readMetadata(file);
        final Map<Integer, String> keys = new HashMap<>();
        final Directory movie = first(metadata, Mp4Directory.class, QuickTimeDirectory.class);
        final Directory track = first(metadata, Mp4VideoDirectory.class, QuickTimeVideoDirectory.class);
        if (track != null) {
            final boolean mp4 = track instanceof Mp4VideoDirectory;
            keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    track.getString(mp4 ? Mp4VideoDirectory.TAG_WIDTH : QuickTimeVideoDirectory.TAG_WIDTH));
            keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    track.getString(mp4 ? Mp4VideoDirectory.TAG_HEIGHT : QuickTimeVideoDirectory.TAG_HEIGHT));
            keys.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        if (movie != null) {
            final long scale = movie.containsTag(Mp4Directory.TAG_TIME_SCALE) ? movie.getLong(Mp4Directory.TAG_TIME_SCALE) : 1000;
            if (movie.containsTag(Mp4Directory.TAG_DURATION)) {
                keys.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                        Long.toString(movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / Math.max(scale, 1)));
            }
            keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                    movie.containsTag(Mp4Directory.TAG_ROTATION) ? movie.getString(Mp4Directory.TAG_ROTATION) : "0");
        }
        for (final String name : new String[] {file.getAbsolutePath(), Uri.fromFile(file).toString(),
                content == null ? null : content.toString()}) {
            if (name == null) {
                continue;
            }
            for (final Map.Entry<Integer, String> key : keys.entrySet()) {
                if (key.getValue() != null) {
                    ShadowMediaMetadataRetriever.addMetadata(name, key.getKey(), key.getValue());
                }
            }
            // the player plays it for its length
            final String duration = keys.get(MediaMetadataRetriever.METADATA_KEY_DURATION);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name),
                    new ShadowMediaPlayer.MediaInfo(duration == null ? 1000 : Integer.parseInt(duration), 0));
            if (track != null) {
                // a plain stand-in for the first frame (the decoder itself is not here), at the time
                // that getFrameAtTime() asks Robolectric for
                final Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.DKGRAY);
                ShadowMediaMetadataRetriever.addFrame(name, 1, frame);
            }
        }
    }

    @SafeVarargs
    private static Directory first(final Metadata metadata, final Class<? extends Directory>... types) {
        for (final Class<? extends Directory> type : types) {
            final Directory directory = metadata.getFirstDirectoryOfType(type);
            if (directory != null) {
                return directory;
            }
        }
        return null;
    }

    private static String pathOf(final FileDescriptor fd) {
        try {
            final Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (final Exception e) {
            return fd.toString();
        }
    }

    /**
     * As the app's process starts, Android creates the content providers of its manifest: the Facebook SDK's starts the
     * SDK (the app's own come when first used). Its HTTPS connections are Android's ({@link AndroidHttps}).
     */
    public static void providers() throws Exception {
        AndroidHttps.install();
        final Application app = RuntimeEnvironment.getApplication();
        for (final ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (provider.packageName.equals(app.getPackageName()) && provider.name.startsWith("com.facebook.")) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
    }

    /** The other apps a TV has, for the intents the app checks before it starts them. */
    public static void otherApps() {
        final Application app = RuntimeEnvironment.getApplication();
        final String[][] apps = {
                {Settings.ACTION_DREAM_SETTINGS, "com.android.tv.settings", "DaydreamActivity"},
                {RecognizerIntent.ACTION_RECOGNIZE_SPEECH, "com.google.android.katniss", "SpeechActivity"},
                {Intent.ACTION_VIEW, "com.android.browser", "BrowserActivity"},
                {PackageManager.ACTION_REQUEST_PERMISSIONS, Objects.requireNonNullElse(
                        app.getPackageManager().getPermissionControllerPackageName(), "com.android.permissioncontroller"),
                        "GrantPermissionsActivity"},
        };
        for (final String[] other : apps) {
            final ComponentName component = new ComponentName(other[1], other[1] + "." + other[2]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            final IntentFilter filter = new IntentFilter(other[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (Intent.ACTION_VIEW.equals(other[0])) {
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
                filter.addDataScheme("http");
                filter.addDataScheme("https");
            }
            try {
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
            // an installed app is signed (AppAuth reads the browser's signatures when it chooses one)
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(other[1]).signatures = new Signature[] {new Signature("00")};
        }
    }

    /**
     * The system's part of starting the app's dream, as the TV does when it is idle: attach()
     * asks the dream manager for a DreamActivity, which is started and set up.
     */
    public static ActivityController<DreamActivity> dream() throws Exception {
        final DreamService dream = Robolectric.buildService(PhotoScreensaverDreamService.class).create().get();
        final Intent[] activityIntent = new Intent[1];
        final Object manager = Proxy.newProxyInstance(IDreamManager.class.getClassLoader(), new Class<?>[] {IDreamManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startDreamActivity")) {
                        activityIntent[0] = (Intent) args[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        final Field field = DreamService.class.getDeclaredField("mDreamManager");
        field.setAccessible(true);
        field.set(dream, manager);
        final Method attach = DreamService.class.getDeclaredMethod("attach", IBinder.class, boolean.class, boolean.class,
                IRemoteCallback.class);
        attach.setAccessible(true);
        attach.invoke(dream, new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(final Bundle data) {
            }
        });
        return Robolectric.buildActivity(DreamActivity.class, activityIntent[0]).setup();
    }

    /**
     * The TV's display: the window is drawn each frame while the main looper's clock moves on,
     * so that view animations, which run as they are drawn, go on to their end.
     */
    public static void frames(final View window, final long millis) throws ReflectiveOperationException {
        // a frame's drawing time, which animations read, as the window's ViewRootImpl sets it when it draws
        final Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        final Object info = attachInfo.get(window);
        final Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        final Bitmap screen = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(screen);
        for (long frame = 0; frame < millis; frame += FRAME_MILLIS) {
            ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            window.draw(canvas);
        }
    }

    /**
     * The system's job scheduler: each job that is due (a one-off at once, a periodic one when its
     * interval has passed since it was scheduled or last ran) runs in its service, to its end.
     * True when a job ran.
     */
    public static boolean runJobs() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        boolean ran = false;
        for (final JobInfo job : scheduler.getAllPendingJobs()) {
            final long now = SystemClock.elapsedRealtime();
            final Long last = RUNS.putIfAbsent(job.getId(), now);
            if (job.isPeriodic() ? last == null || now - last < job.getIntervalMillis() : false) {
                continue;
            }
            RUNS.put(job.getId(), now);
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
            run(job);
            ran = true;
        }
        return ran;
    }

    private static void run(final JobInfo job) throws Exception {
        final Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        final ServiceController<? extends JobService> controller = Robolectric.buildService(type).create();
        final JobService service = controller.get();
        service.onStartJob(parameters(job));
        final long end = System.currentTimeMillis() + 600_000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        controller.destroy();
    }

    private static JobParameters parameters(final JobInfo job) throws Exception {
        Constructor<?> constructor = null;
        for (final Constructor<?> each : JobParameters.class.getConstructors()) {
            if (constructor == null || each.getParameterCount() > constructor.getParameterCount()) {
                constructor = each;
            }
        }
        final Object[] args = new Object[constructor.getParameterCount()];
        final Class<?>[] types = constructor.getParameterTypes();
        boolean id = false;
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) {
                // the first int is the job's id, the others flags
                args[i] = id ? 0 : job.getId();
                id = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == android.os.IBinder.class) {
                args[i] = new Binder();
            }
        }
        return (JobParameters) constructor.newInstance(args);
    }

    /**
     * Waits until the app's background work has ended and the main looper is idle: no job due,
     * no thread running the app's code, three looks in a row.
     */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 600_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            final boolean busy = runJobs() | working() | !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(30);
        }
    }

    /** A thread runs the app's code, or waits in it for the network. */
    private static boolean working() {
        for (final Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            final Thread.State state = thread.getKey().getState();
            boolean app = false;
            boolean network = false;
            for (final StackTraceElement frame : thread.getValue()) {
                app |= frame.getClassName().startsWith(APP_PACKAGE);
                network |= frame.getClassName().matches("(jcifs|java\\.net|javax\\.net|okhttp3|sun\\.nio\\.ch|sun\\.security\\.ssl|org\\.conscrypt)\\..*");
            }
            if (thread.getKey() != Thread.currentThread() && app
                    && (network || state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }
}
