package app.hls;

import manifest.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Represents an HLS playlist.
 */
public abstract class Playlist implements Parser<Playlist> {

  /**
   * The base uri.
   */
  public final String baseUri;

  /**
   * The list of tags in the playlist.
   */
  public final List<String> tags;

  /**
   * Whether the playlist has independent segments.
   */
  public final boolean independentSegments;

  /**
   * Tags are wrapped in an unmodifiable view, not copied. baseUri is stored as given and may be
   * empty.
   */
  protected Playlist(String baseUri, List<String> tags, boolean independentSegments) {
    this.baseUri = baseUri;
    this.tags = Collections.unmodifiableList(tags);
    this.independentSegments = independentSegments;
  }
}
