package app.hls;

import androidx.annotation.Nullable;

import common.Format;
import common.MediaType;
import common.StreamKey;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Represents an HLS multivariant playlist. */
public final class HlsMasterPlaylist extends Playlist {

  /**
   * Wraps a single url as a one-variant playlist with an empty base uri and no renditions or
   * session data, so uris holds just that url.
   */
  public static HlsMasterPlaylist fromUrl(String url) {
    Variant variant = Variant.forUri(Uri.parse(url));
    return new HlsMasterPlaylist(
        /* baseUri= */ "", /* tags= */ Collections.emptyList(),
        Collections.singletonList(variant),
        Collections.emptyList(),
        Collections.emptyList(),
        Collections.emptyList(),
        Collections.emptyList(),
        /* muxedAudioFormat= */ null,
        /* muxedCaptionFormats= */ null,
        /* hasIndependentSegments= */ false,
        Collections.emptyMap(),
        Collections.emptyList());
  }

  /** Represents a variant in the multivariant playlist. */
  public static final class Variant {

    /**
     * Returns a {@link Variant} for the given uri, with a format of id "0" and the HLS playlist
     * mime type.
     */
    public static Variant forUri(Uri url) {
      Format format =
          new Format.Builder()
              .setId("0")
              .N("application/x-mpegURL")
              .build();
      // All group ids are null, so this variant references no rendition groups.
      return new Variant(url, format, /* videoGroupId= */ null, /* audioGroupId= */ null,
          /* subtitleGroupId= */ null, /* closedCaptionGroupId= */ null);
    }

    /** The variant's url. */
    public final Uri uri;

    /** Format information associated with the variant. */
    public final Format format;

    /** The video rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String videoGroupId;

    /** The audio rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String audioGroupId;

    /** The subtitle rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String subtitleGroupId;

    /** The closed caption rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String captionGroupId;

    public Variant(
        Uri uri,
        Format format,
        @Nullable String videoGroupId,
        @Nullable String audioGroupId,
        @Nullable String subtitleGroupId,
        @Nullable String captionGroupId) {
      this.uri = uri;
      this.format = format;
      this.videoGroupId = videoGroupId;
      this.audioGroupId = audioGroupId;
      this.subtitleGroupId = subtitleGroupId;
      this.captionGroupId = captionGroupId;
    }

    /**
     * Returns a new Variant with the same uri and group ids; this instance is left unchanged.
     */
    public Variant withFormat(Format format) {
      return new Variant(
          this.uri, format, videoGroupId, audioGroupId, subtitleGroupId, captionGroupId);
    }
  }

  /** Represents an audio, video, subtitle or caption rendition. */
  public static final class Rendition {

    /** The rendition's uri, or {@code null}. */
    @Nullable public final Uri uri;

    /** {@link Format} information associated with the rendition. */
    public final Format format;

    /** The group to which this rendition belongs. */
    public final String groupId;

    /** The name of the rendition. */
    public final String name;

    /** Creates a new Rendition. */
    public Rendition(@Nullable Uri uri, Format format, String groupId, String name) {
      this.uri = uri;
      this.format = format;
      this.groupId = groupId;
      this.name = name;
    }
  }

  /**
   * Unlike fromUrl, muxedCaptionFormats here is an empty list rather than null.
   */
  public static final HlsMasterPlaylist EMPTY = new HlsMasterPlaylist("",
      Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
      Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
      /* muxedAudioFormat= */ null, Collections.emptyList(),
      /* hasIndependentSegments= */ false,  Collections.emptyMap(), Collections.emptyList());

  /** An immutable list of the distinct uris of the variants and renditions. */
  public final List<Uri> uris;

  /** An immutable list of variants. */
  public final List<Variant> variants;

  /** An immutable list of audio renditions. */
  public final List<Rendition> audios;

  /** An immutable list of subtitle renditions. */
  public final List<Rendition> subtitles;

  /** An immutable list of closed caption renditions. */
  public final List<Rendition> closedCaptions;

  /** An immutable list of video renditions. */
  public final List<Rendition> videoRenditions;

  /** The format, or {@code null}. */
  @Nullable public final Format format;

  /** An immutable list of formats, or {@code null}. */
  @Nullable public final List<Format> muxedCaptionFormats;

  /** An immutable map of (key, value) pairs. */
  public final Map<String, String> sessionData;

  /** An immutable list of {@link MediaType}s. */
  public final List<MediaType> mediaTypes;

  /**
   * The lists and map are wrapped in unmodifiable views, not copied, so later changes to the
   * passed collections show through. A null muxedCaptionFormats stays null.
   */
  public HlsMasterPlaylist(
      String baseUri,
      List<String> tags,
      List<Variant> variants,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,
      List<Rendition> videoRenditions,
      @Nullable Format format,
      @Nullable List<Format> muxedCaptionFormats,
      boolean hasIndependentSegments,
      Map<String, String> sessionData,
      List<MediaType> mediaTypes) {
    super(baseUri, tags, hasIndependentSegments);
    // Built from the constructor arguments, so it reflects exactly the variants and renditions
    // given here.
    this.uris = Collections.unmodifiableList(collectUris(variants, audios, subtitles, closedCaptions, videoRenditions));
    this.variants = Collections.unmodifiableList(variants);
    this.audios = Collections.unmodifiableList(audios);
    this.subtitles = Collections.unmodifiableList(subtitles);
    this.closedCaptions = Collections.unmodifiableList(closedCaptions);
    this.videoRenditions = Collections.unmodifiableList(videoRenditions);
    this.format = format;
    this.muxedCaptionFormats = muxedCaptionFormats != null
            ? Collections.unmodifiableList(muxedCaptionFormats) : null;
    this.sessionData = Collections.unmodifiableMap(sessionData);
    this.mediaTypes = Collections.unmodifiableList(mediaTypes);
  }

  /**
   * Collects uris in order: variants, then audio, subtitle, closed caption and video renditions,
   * keeping only the first occurrence of each. For example, variants a, b, a and audios b, c give
   * [a, b, c]. Variant uris are not checked for null; rendition uris are.
   */
  private static List<Uri> collectUris(
      List<Variant> variants,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,
      List<Rendition> videoRenditions) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (int i = 0; i < variants.size(); i++) {
      Uri uri = variants.get(i).uri;
      if (!uris.contains(uri)) {
        uris.add(uri);
      }
    }
    addUniqueUris(audios, uris);
    addUniqueUris(subtitles, uris);
    addUniqueUris(closedCaptions, uris);
    addUniqueUris(videoRenditions, uris);
    return uris;
  }

  /**
   * Renditions may have no uri, so null uris are skipped. Membership uses equals on the list, so
   * the cost grows with the square of the uri count.
   */
  private static void addUniqueUris(List<Rendition> renditions, List<Uri> uris) {
    for (int i = 0; i < renditions.size(); i++) {
      Uri uri = renditions.get(i).uri;
      if (uri != null && !uris.contains(uri)) {
        uris.add(uri);
      }
    }
  }

  /**
   * Group index 0 selects variants, 1 audio renditions, and 2 subtitles and closed captions. Video
   * renditions are always left empty in the copy; every other field is carried over.
   */
  @Override
  public HlsMasterPlaylist copyWithStreamKeys(List<StreamKey> streamKeys) {
    return new HlsMasterPlaylist(baseUri, tags,
        selectTracks(variants, 0, streamKeys),
        selectTracks(audios, 1, streamKeys),
        selectTracks(subtitles, 2, streamKeys),
        selectTracks(closedCaptions, 2, streamKeys),
        Collections.emptyList(),
        format,
        muxedCaptionFormats,
        independentSegments,
        sessionData, mediaTypes);
  }

  /**
   * Keeps each track whose position matches a key with the given group index, in the order of
   * tracks, not of keys. The break stops duplicate keys from adding a track twice: tracks [a, b,
   * c] with keys (0,2), (0,0), (0,2) give [a, c]. An empty key list gives an empty result.
   */
  private static <T> List<T> selectTracks(List<T> tracks, int groupIndex, List<StreamKey> streamKeys) {
    List<T> newVariants = new ArrayList<>(streamKeys.size());
    for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
      T track = tracks.get(trackIndex);
      for (int keyIndex = 0; keyIndex < streamKeys.size(); keyIndex++) {
        StreamKey key = streamKeys.get(keyIndex);
        if (key.groupIndex == groupIndex && key.trackIndex == trackIndex) {
          newVariants.add(track);
          break;
        }
      }
    }
    return newVariants;
  }

}
