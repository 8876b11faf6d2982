/*
 * Serves the Photos Library gRPC API and the base-URL content from one user's folder. Each id is
 * the URL-safe Base64 of the file's path relative to the root, so ids stay the same across
 * restarts and decode straight back to files. A base URL carries its own expiry time in
 * milliseconds, which the content handler checks on every request.
 */
package standin;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.google.photos.library.v1.proto.BatchGetMediaItemsRequest;
import com.google.photos.library.v1.proto.BatchGetMediaItemsResponse;
import com.google.photos.library.v1.proto.DateFilter;
import com.google.photos.library.v1.proto.GetMediaItemRequest;
import com.google.photos.library.v1.proto.ListAlbumsRequest;
import com.google.photos.library.v1.proto.ListAlbumsResponse;
import com.google.photos.library.v1.proto.ListSharedAlbumsRequest;
import com.google.photos.library.v1.proto.ListSharedAlbumsResponse;
import com.google.photos.library.v1.proto.MediaItemResult;
import com.google.photos.library.v1.proto.PhotosLibraryGrpc;
import com.google.photos.library.v1.proto.SearchMediaItemsRequest;
import com.google.photos.library.v1.proto.SearchMediaItemsResponse;
import com.google.photos.types.proto.Album;
import com.google.photos.types.proto.ContributorInfo;
import com.google.photos.types.proto.DateRange;
import com.google.photos.types.proto.MediaItem;
import com.google.photos.types.proto.MediaMetadata;
import com.google.photos.types.proto.Photo;
import com.google.photos.types.proto.Video;
import com.google.photos.types.proto.VideoProcessingStatus;
import com.google.protobuf.Duration;
import com.google.protobuf.Timestamp;
import com.sun.net.httpserver.HttpExchange;
import io.grpc.Metadata.Key;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.StreamObserver;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the Google Photos Library API: the gRPC service google.photos.library.v1.PhotosLibrary on
 * photoslibrary.googleapis.com (ListAlbums, ListSharedAlbums, SearchMediaItems by album or by date, GetMediaItem,
 * BatchGetMediaItems, paged as the client asks), and the media items' base URLs on lh3.googleusercontent.com, which
 * serve each image at {@code =wW-hH} (scaled down to fit) and each video at {@code =dv} until the URL expires (403).
 * Everything is computed from a user's folder: its images and videos outside albums, one sub-folder an album, and
 * {@code shared/} holding the albums shared with the user, whose photos' EXIF Artist is their contributor; a photo's
 * facts (size, time taken, camera) come from its EXIF, a video's from its header (or the file's time). Only the
 * access tokens that the sign-in stand-in issued are let in.
 */
public final class GooglePhotosStandIn extends StandInServer {
    public static final String HOST = "lh3.googleusercontent.com";
    public static final String API_HOST = "photoslibrary.googleapis.com";
    private static final String SHARED = "shared";
    /**
     * Google's base URLs also take =d (a download that keeps the metadata) and a -c crop flag
     * after the size. Only =wW-hH and =dv match here, so any other suffix answers 404.
     */
    private static final Pattern CONTENT = Pattern.compile("/lr/([\\w-]+)/(\\d+)=(?:w(\\d+)-h(\\d+)|(dv))");
    private static final Pattern MEDIA = Pattern.compile("(?i).*\\.(jpe?g|png|mp4)");
    private static final Key<String> AUTHORIZATION = Key.of("authorization", io.grpc.Metadata.ASCII_STRING_MARSHALLER);

    private final File root;
    private final long baseUrlLifetime;
    private final Server api;
    private GoogleSignInStandIn ownSignIn;

    /** The library of the folder, for the tokens of the sign-in; base URLs last this many milliseconds. */
    public GooglePhotosStandIn(final File root, final GoogleSignInStandIn signIn, final long baseUrlLifetime) throws IOException {
        super(HOST, 443);
        this.root = root;
        this.baseUrlLifetime = baseUrlLifetime;
        api = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getByName(API_HOST), 443))
                .sslContext(GrpcSslContexts.configure(SslContextBuilder.forServer(keyManagers())).build())
                .addService(ServerInterceptors.intercept(new Library(), new io.grpc.ServerInterceptor() {
                    @Override
                    public <Q, A> ServerCall.Listener<Q> interceptCall(final ServerCall<Q, A> call,
                            final io.grpc.Metadata headers, final io.grpc.ServerCallHandler<Q, A> next) {
                        final String token = String.valueOf(headers.get(AUTHORIZATION)).replaceFirst("^Bearer ", "");
                        if (!signIn.isAccessToken(token)) {
                            call.close(Status.UNAUTHENTICATED.withDescription("Request had invalid authentication credentials."),
                                    new io.grpc.Metadata());
                            return new ServerCall.Listener<>() { };
                        }
                        return next.startCall(call, headers);
                    }
                }))
                .build().start();
    }

    /**
     * The sign-in and the library of a user's folder, named by the user's id and name ("104729 Ada Lovelace"), with
     * base URLs that last an hour, as Google's do.
     */
    public static GooglePhotosStandIn start(final File user) throws IOException {
        final String[] name = user.getName().split(" ", 2);
        final GoogleSignInStandIn signIn = new GoogleSignInStandIn(name[0], name[1]);
        final GooglePhotosStandIn photos = new GooglePhotosStandIn(user, signIn, 3_600_000);
        photos.ownSignIn = signIn;
        return photos;
    }

    @Override
    public void close() {
        api.shutdownNow();
        super.close();
        if (ownSignIn != null) {
            ownSignIn.close();
        }
    }

    private static String id(final File root, final File file) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                root.toPath().relativize(file.toPath()).toString().getBytes(StandardCharsets.UTF_8));
    }

    private File file(final String id) {
        try {
            final File file = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
            return file.toPath().normalize().startsWith(root.toPath()) && file.exists() && !id.isEmpty() ? file : null;
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    private static List<File> list(final File dir, final boolean albums) {
        final File[] files = dir.listFiles(f -> albums ? f.isDirectory() && !f.getName().equals(SHARED)
                : f.isFile() && MEDIA.matcher(f.getName()).matches());
        final List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    private boolean isShared(final File file) {
        return file.toPath().startsWith(new File(root, SHARED).toPath());
    }

    private Album album(final File dir) {
        // Albums shared with the user come back without shareInfo, which Google fills in for them.
        final Album.Builder album = Album.newBuilder().setId(id(root, dir)).setTitle(dir.getName())
                .setProductUrl("https://photos.google.com/lr/album/" + id(root, dir)).setMediaItemsCount(list(dir, false).size());
        if (!list(dir, false).isEmpty()) {
            final File cover = list(dir, false).get(0);
            album.setCoverPhotoMediaItemId(id(root, cover)).setCoverPhotoBaseUrl(baseUrl(cover));
        }
        return album.build();
    }

    private String baseUrl(final File file) {
        return "https://" + HOST + "/lr/" + id(root, file) + "/" + (System.currentTimeMillis() + baseUrlLifetime);
    }

    private MediaItem item(final File file) {
        final MediaItem.Builder item = MediaItem.newBuilder().setId(id(root, file)).setFilename(file.getName())
                .setBaseUrl(baseUrl(file)).setProductUrl("https://photos.google.com/lr/photo/" + id(root, file));
        final MediaMetadata.Builder facts = MediaMetadata.newBuilder();
        Date taken = new Date(file.lastModified());
        try {
            final Metadata metadata = ImageMetadataReader.readMetadata(file);
            final Directory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
            if (video != null) {
                item.setMimeType("video/mp4");
                final Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
                taken = movie == null || movie.getDate(Mp4Directory.TAG_CREATION_TIME) == null ? taken : movie.getDate(Mp4Directory.TAG_CREATION_TIME);
                // Google's video metadata also carries cameraMake, cameraModel and fps, but only
                // the processing status is set here.
                facts.setWidth(video.getLong(Mp4VideoDirectory.TAG_WIDTH)).setHeight(video.getLong(Mp4VideoDirectory.TAG_HEIGHT))
                        .setVideo(Video.newBuilder().setStatus(VideoProcessingStatus.READY));
            } else {
                item.setMimeType(Files.probeContentType(file.toPath()));
                final int[] size = size(file);
                facts.setWidth(size[0]).setHeight(size[1]);
                final Photo.Builder photo = Photo.newBuilder();
                final ExifIFD0Directory camera = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                if (camera != null) {
                    photo.setCameraMake(String.valueOf(camera.getString(ExifIFD0Directory.TAG_MAKE)).replace("null", ""))
                            .setCameraModel(String.valueOf(camera.getString(ExifIFD0Directory.TAG_MODEL)).replace("null", ""));
                    if (camera.containsTag(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION)) {
                        item.setDescription(camera.getString(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION));
                    }
                    if (isShared(file) && camera.containsTag(ExifIFD0Directory.TAG_ARTIST)) {
                        item.setContributorInfo(ContributorInfo.newBuilder().setDisplayName(camera.getString(ExifIFD0Directory.TAG_ARTIST)));
                    }
                }
                final ExifSubIFDDirectory exif = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
                if (exif != null) {
                    taken = exif.getDateOriginal() == null ? taken : exif.getDateOriginal();
                    photo.setApertureFNumber(exif.getFloatObject(ExifSubIFDDirectory.TAG_FNUMBER) == null ? 0
                            : exif.getFloat(ExifSubIFDDirectory.TAG_FNUMBER));
                    photo.setFocalLength(exif.getFloatObject(ExifSubIFDDirectory.TAG_FOCAL_LENGTH) == null ? 0
                            : exif.getFloat(ExifSubIFDDirectory.TAG_FOCAL_LENGTH));
                    photo.setIsoEquivalent(!exif.containsTag(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT) ? 0
                            : exif.getInt(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT));
                    final Rational exposure = exif.getRational(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
                    if (exposure != null) {
                        final long nanos = exposure.getNumerator() * 1_000_000_000L / exposure.getDenominator();
                        photo.setExposureTime(Duration.newBuilder().setSeconds(nanos / 1_000_000_000L).setNanos((int) (nanos % 1_000_000_000L)));
                    }
                }
                facts.setPhoto(photo);
            }
        } catch (final Exception e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
        facts.setCreationTime(Timestamp.newBuilder().setSeconds(taken.getTime() / 1000));
        return item.setMediaMetadata(facts).build();
    }

    private List<MediaItem> items(final List<File> files) {
        final List<MediaItem> items = new ArrayList<>();
        files.forEach(file -> items.add(item(file)));
        return items;
    }

    /** The photos of the library (not the shared albums'), the newest first. */
    private List<MediaItem> library() {
        final List<File> files = new ArrayList<>(list(root, false));
        for (final File album : list(root, true)) {
            files.addAll(list(album, false));
        }
        final List<MediaItem> items = items(files);
        items.sort(Comparator.comparing((MediaItem item) -> item.getMediaMetadata().getCreationTime().getSeconds()).reversed());
        return items;
    }

    private static boolean matches(final DateFilter filter, final LocalDate date) {
        for (final com.google.type.Date each : filter.getDatesList()) {
            if ((each.getYear() == 0 || each.getYear() == date.getYear()) && (each.getMonth() == 0 || each.getMonth() == date.getMonthValue())
                    && (each.getDay() == 0 || each.getDay() == date.getDayOfMonth())) {
                return true;
            }
        }
        for (final DateRange range : filter.getRangesList()) {
            final com.google.type.Date start = range.getStartDate();
            final com.google.type.Date end = range.getEndDate();
            if (!date.isBefore(LocalDate.of(start.getYear(), start.getMonth(), start.getDay()))
                    && !date.isAfter(LocalDate.of(end.getYear(), end.getMonth(), end.getDay()))) {
                return true;
            }
        }
        return filter.getDatesCount() == 0 && filter.getRangesCount() == 0;
    }

    /** One page of the list: from the offset that the page token holds, pageSize or the default, at most max. */
    private static <T> List<T> page(final List<T> all, final String token, final int pageSize, final int defaultSize,
                                    final int max, final Function<String, ?> next) {
        final int from;
        try {
            // Page tokens here are plain decimal offsets, where Google's are opaque strings. Any
            // token that is not a number is rejected with INVALID_ARGUMENT.
            from = token.isEmpty() ? 0 : Integer.parseInt(token);
        } catch (final NumberFormatException e) {
            throw Status.INVALID_ARGUMENT.withDescription("Invalid page token.").asRuntimeException();
        }
        final int to = Math.min(all.size(), from + Math.min(pageSize <= 0 ? defaultSize : pageSize, max));
        if (to < all.size()) {
            next.apply(String.valueOf(to));
        }
        return from >= all.size() ? List.of() : all.subList(from, to);
    }

    private final class Library extends PhotosLibraryGrpc.PhotosLibraryImplBase {
        private <A> void answer(final StreamObserver<A> observer, final java.util.concurrent.Callable<A> answer) {
            try {
                observer.onNext(answer.call());
                observer.onCompleted();
            } catch (final StatusRuntimeException e) {
                observer.onError(e);
            } catch (final Exception e) {
                observer.onError(Status.INTERNAL.withDescription(e.toString()).asRuntimeException());
            }
        }

        @Override
        public void listAlbums(final ListAlbumsRequest request, final StreamObserver<ListAlbumsResponse> observer) {
            answer(observer, () -> {
                final ListAlbumsResponse.Builder response = ListAlbumsResponse.newBuilder();
                for (final File dir : page(list(root, true), request.getPageToken(), request.getPageSize(), 20, 50, response::setNextPageToken)) {
                    response.addAlbums(album(dir));
                }
                return response.build();
            });
        }

        @Override
        public void listSharedAlbums(final ListSharedAlbumsRequest request, final StreamObserver<ListSharedAlbumsResponse> observer) {
            answer(observer, () -> {
                final ListSharedAlbumsResponse.Builder response = ListSharedAlbumsResponse.newBuilder();
                for (final File dir : page(list(new File(root, SHARED), true), request.getPageToken(), request.getPageSize(), 20, 50,
                        response::setNextPageToken)) {
                    response.addSharedAlbums(album(dir));
                }
                return response.build();
            });
        }

        @Override
        public void searchMediaItems(final SearchMediaItemsRequest request, final StreamObserver<SearchMediaItemsResponse> observer) {
            answer(observer, () -> {
                final List<MediaItem> found = new ArrayList<>();
                if (!request.getAlbumId().isEmpty()) {
                    final File album = file(request.getAlbumId());
                    if (request.hasFilters() || album == null || !album.isDirectory()) {
                        throw Status.INVALID_ARGUMENT.withDescription("Invalid album id or filters with an album.").asRuntimeException();
                    }
                    found.addAll(items(list(album, false)));
                } else {
                    for (final MediaItem item : library()) {
                        final long taken = item.getMediaMetadata().getCreationTime().getSeconds();
                        if (matches(request.getFilters().getDateFilter(), LocalDate.ofEpochDay(Math.floorDiv(taken, 86_400L)))) {
                            found.add(item);
                        }
                    }
                }
                final SearchMediaItemsResponse.Builder response = SearchMediaItemsResponse.newBuilder();
                return response.addAllMediaItems(page(found, request.getPageToken(), request.getPageSize(), 25, 100,
                        response::setNextPageToken)).build();
            });
        }

        @Override
        public void getMediaItem(final GetMediaItemRequest request, final StreamObserver<MediaItem> observer) {
            answer(observer, () -> {
                final File file = file(request.getMediaItemId());
                if (file == null || !file.isFile()) {
                    throw Status.NOT_FOUND.withDescription("Requested entity was not found.").asRuntimeException();
                }
                return item(file);
            });
        }

        @Override
        public void batchGetMediaItems(final BatchGetMediaItemsRequest request, final StreamObserver<BatchGetMediaItemsResponse> observer) {
            answer(observer, () -> {
                if (request.getMediaItemIdsCount() > 50) {
                    throw Status.INVALID_ARGUMENT.withDescription("At most 50 media items.").asRuntimeException();
                }
                final BatchGetMediaItemsResponse.Builder response = BatchGetMediaItemsResponse.newBuilder();
                for (final String id : request.getMediaItemIdsList()) {
                    final File file = file(id);
                    response.addMediaItemResults(file == null || !file.isFile()
                            ? MediaItemResult.newBuilder().setStatus(com.google.rpc.Status.newBuilder().setCode(Status.Code.NOT_FOUND.value()))
                            : MediaItemResult.newBuilder().setMediaItem(item(file)));
                }
                return response.build();
            });
        }
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final Matcher content = CONTENT.matcher(uri.getPath());
        final File file = content.matches() ? file(content.group(1)) : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (Long.parseLong(content.group(2)) < System.currentTimeMillis()) {
            send(exchange, 403, "text/plain", "The base URL has expired.".getBytes(StandardCharsets.UTF_8));
        } else if (content.group(5) != null) {
            if (item(file).getMediaMetadata().hasVideo()) {
                sendFile(exchange, file.toPath());
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            final BufferedImage image = ImageIO.read(file);
            if (image == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            final double scale = Math.min(1, Math.min(Double.parseDouble(content.group(3)) / image.getWidth(),
                    Double.parseDouble(content.group(4)) / image.getHeight()));
            final int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            final int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            final BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            scaled.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "jpg", out);
            send(exchange, 200, "image/jpeg", out.toByteArray());
        }
    }
}
