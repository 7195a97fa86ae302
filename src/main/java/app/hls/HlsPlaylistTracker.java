package app.hls;

import android.net.Uri;

import androidx.annotation.Nullable;

import upstream.LoadErrorHandlingPolicy;

import media.Loader;

import datasource.HlsDataSourceFactory;

import java.io.IOException;

/**
 * Tracks HLS playlists: loading starts from an initial uri, and changes and load errors are
 * reported to listeners.
 */
public interface HlsPlaylistTracker {
  interface TrackerFactory {

    /**
     * The tracker gets its data source factory, error policy and loader factory from this call.
     */
    HlsPlaylistTracker create(HlsDataSourceFactory hlsDataSourceFactory,
        LoadErrorHandlingPolicy loadErrorHandlingPolicy, PlaylistLoaderFactory playlistParserFactory);
  }

  /**
   * Listener for primary playlist changes.
   */
  public interface PrimaryPlaylistListener {

    /**
     * Called when the primary playlist is refreshed.
     *
     * @param itemState The loaded playlist snapshot.
     */
    void onPrimaryPlaylistRefreshed(ItemState itemState);
  }

  /**
   * Listener for playlist events.
   */
  interface PlaylistListener {

    /**
     * Called when loading a playlist fails.
     *
     * @param loadErrorInfo The load error info.
     */
    boolean onLoadError(
        Uri uri, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo, boolean excluded);

    /**
     * Called when a playlist changes.
     */
    void onPlaylistChanged();
  }

  /**
   * Thrown when the playlist with the given uri is stuck.
   */
  final class PlaylistStuckException extends IOException {

    /**
     * The url of the stuck playlist.
     */
    public final Uri uri;

    /**
     * @param uri The url of the stuck playlist.
     */
    public PlaylistStuckException(Uri uri) {
      // No detail message is set, so the uri is the only context this exception carries.
      this.uri = uri;
    }
  }

  /**
   * Thrown when the playlist with the given uri is reset.
   */
  final class PlaylistResetException extends IOException {

    /**
     * The url of the playlist.
     */
    public final Uri uri;

    /**
     * @param uri The uri of the playlist.
     */
    public PlaylistResetException(Uri uri) {
      // As with PlaylistStuckException, the uri is the only context carried.
      this.uri = uri;
    }
  }

  /**
   * Starts to load the playlist.
   */
  void start(Uri initialPlaylistUri, Loader.Callback playlistParserCallBack, HlsPlaylistTracker.PrimaryPlaylistListener primaryPlaylistListener);

  /**
   * Stops the tracker.
   */
  void stop();

  /**
   * Adds a playlist listener.
   */
  void addListener(PlaylistListener listener);

  /**
   * Removes a playlist listener.
   */
  void removeListener(PlaylistListener listener);

  /**
   * Returns the multivariant playlist.
   */
  HlsMasterPlaylist getMultivariantPlaylist();

  /**
   * Returns the snapshot of the playlist referenced by the given {@code url}, or {@code null}.
   */
  @Nullable
  ItemState getPlaylistSnapshot(Uri url, boolean isForPlayback);

  /**
   * Returns the start time of the first loaded primary playlist, in microseconds.
   */
  long getInitialStartTimeUs();

  /**
   * Returns whether the playlists are live.
   */
  boolean isLive();

  /**
   * Returns whether the playlist with the given url is excluded.
   */
  boolean isPlaylistExcluded(Uri url);

  /**
   * Throws if there was any error loading the primary playlist.
   */
  void maybeThrowPrimaryPlaylistRefreshError() throws IOException;

  /**
   * Throws if there was any error for the specified {@code url}.
   *
   * @param url The url for which to throw an associated error.
   */
  void maybeThrowPlaylistRefreshError(Uri url) throws IOException;

  /**
   * Notifies the tracker that the playlist referenced by the given {@code url} is of interest and
   * should be refreshed if necessary.
   */
  void refreshPlaylist(Uri url);

  /**
   * Notifies the tracker to exclude the playlist referenced by the given {@code url} for the
   * specified duration of time.
   */
  boolean excludePlaylist(Uri url, long exclusionDurationMs);
}
