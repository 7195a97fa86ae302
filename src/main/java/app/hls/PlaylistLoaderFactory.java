/*
 * Supplies playlist loaders, one for the initial playlist and one for media playlists built from
 * earlier state.
 */
package app.hls;

import upstream.Loadable;

/**
 * Creates loaders for {@link Playlist}s.
 */
public interface PlaylistLoaderFactory {

  Loadable.ActionType<Playlist> createPlaylistLoader();

  Loadable.ActionType<Playlist> createMediaPlaylistLoader(
      HlsMasterPlaylist previousPlaylist,
      ItemState itemState);
}
