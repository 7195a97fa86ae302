/*
 * Hands out a new PooledItem as the loader for each request; the media-playlist variant passes the
 * master playlist and item state to its constructor.
 */
package app.hls;

import app.loading.LoadableTask;

/**
 * A {@link PlaylistLoaderFactory} for creating {@link PooledItem}s.
 */
public final class PooledItemFactory implements PlaylistLoaderFactory {

  @Override
  public LoadableTask.ActionType<Playlist> createPlaylistLoader() {
    return new PooledItem();
  }

  @Override
  public LoadableTask.ActionType<Playlist> createMediaPlaylistLoader(
          HlsMasterPlaylist masterPlaylist, ItemState playlistSnapshot) {
    return new PooledItem(masterPlaylist, playlistSnapshot);
  }
}
