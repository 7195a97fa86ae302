/*
 * Decides whether an audio format can be played with offload, given its audio attributes. It
 * returns the shared unsupported result early when the platform is below API 29, when the sample
 * rate is -1, when the encoding is invalid or needs a newer API, when the channel count has no
 * mask, or when the platform AudioFormat cannot be built. Otherwise it passes the built format to
 * an API 31 or API 29 helper, which asks AudioManager. Variable-rate support is read once from
 * AudioManager parameters, cached in a field, and reused by later queries.
 */
package audio.offload;

import media.AudioAttributesInfo;
import media.Format;
import media.MimeTypes;

import util.Preconditions;
import util.Util;

/**
 * Reports whether the platform can play a given audio format with offload.
 */
public final class OffloadSupportProvider implements AudioSink.OffloadQuery {

    private final android.content.Context context;

    /**
     * Null means not yet queried; once set to true or false it is never queried again for this
     * provider.
     */
    private Boolean isVariableRateSupported;

    public OffloadSupportProvider(android.content.Context context) {
        this.context = context;
    }

    /**
     * Only the exact reply "offloadVariableRateSupported=1" gives true; a null reply, any other
     * value such as "...=0", a missing AudioManager or a null context all cache false for good.
     */
    private boolean isVariableRateSupported(android.content.Context context) {
        if (isVariableRateSupported != null) {
            return isVariableRateSupported;
        }
        if (context != null) {
            android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
            if (audioManager != null) {
                String val = audioManager.getParameters("offloadVariableRateSupported");
                isVariableRateSupported = val != null && val.equals("offloadVariableRateSupported=1");
            } else {
                isVariableRateSupported = false;
            }
        } else {
            isVariableRateSupported = false;
        }
        return isVariableRateSupported;
    }

    @Override
    public OffloadSupport getOffloadSupport(Format format, AudioAttributesInfo audioAttributes) {
        Preconditions.checkNotNull(format);
        Preconditions.checkNotNull(audioAttributes);
        // These cheap checks come before any platform call, so an old platform or a -1 sample rate
        // never touches AudioManager.
        if (Util.SDK_INT < 29 || format.sampleRate == -1) {
            return OffloadSupport.DEFAULT_UNSUPPORTED;
        }
        // This is read before the encoding checks, so the cache is filled on the first query that
        // passes the SDK and sample-rate checks, even if that format is then rejected.
        boolean isVariableRateSupported = isVariableRateSupported(context);
        // The MIME type must not be null here; checkNotNull guards it before the encoding lookup.
        int channelEncoding =
                MimeTypes.getEncoding(Preconditions.checkNotNull(format.sampleMimeType), format.codecs);
        // An encoding that is only defined on a newer API level than the running one is treated as
        // unsupported.
        if (channelEncoding == android.media.AudioFormat.ENCODING_INVALID
                || Util.SDK_INT < Util.getApiLevelForEncoding(channelEncoding)) {
            return OffloadSupport.DEFAULT_UNSUPPORTED;
        }
        int channelMask = Util.getChannelMaskForCount(format.channelCount);
        if (channelMask == android.media.AudioFormat.CHANNEL_INVALID) {
            return OffloadSupport.DEFAULT_UNSUPPORTED;
        }
        android.media.AudioFormat audioFormat;
        // The platform builder rejects some rate, mask and encoding mixes with
        // IllegalArgumentException; those mixes are reported as unsupported rather than thrown.
        try {
            audioFormat = Util.buildAudioFormat(format.sampleRate, channelMask, channelEncoding);
        } catch (IllegalArgumentException iae) {
            return OffloadSupport.DEFAULT_UNSUPPORTED;
        }
        // API 31 can report how well offload is supported, including gapless playback; API 29 and
        // 30 only get a yes or no.
        if (Util.SDK_INT >= 31) {
            return Api31Support.query(audioFormat, audioAttributes.getPlatformAttributes().audioAttributes, isVariableRateSupported);
        } else {
            return Api29Support.query(audioFormat, audioAttributes.getPlatformAttributes().audioAttributes, isVariableRateSupported);
        }
    }

    /**
     * Answers with a yes or no only, so the result never marks gapless as supported.
     */
    private static final class Api29Support {
        public static OffloadSupport query(
                android.media.AudioFormat audioFormat, android.media.AudioAttributes audioAttributes, boolean isVariableRateSupported) {
            boolean offloadedPlayback = android.media.AudioManager.isOffloadedPlaybackSupported(audioFormat, audioAttributes);
            if (offloadedPlayback) {
                return new OffloadSupport.Builder().setFormatSupported(true).setSpeedChangeSupported(isVariableRateSupported).build();
            }
            return OffloadSupport.DEFAULT_UNSUPPORTED;
        }
    }

    private static final class Api31Support {

        public static OffloadSupport query(
                android.media.AudioFormat audioFormat, android.media.AudioAttributes audioAttributes, boolean isVariableRateSupported) {
            int playbackOffloadSupport = android.media.AudioManager.getPlaybackOffloadSupport(audioFormat, audioAttributes);
            if (playbackOffloadSupport == android.media.AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED) {
                return OffloadSupport.DEFAULT_UNSUPPORTED;
            }
            OffloadSupport.Builder builder =
                    new OffloadSupport.Builder()
                            .setFormatSupported(true)
                            .setGaplessSupported(Util.SDK_INT > 32 && playbackOffloadSupport == android.media.AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED)
                            .setSpeedChangeSupported(isVariableRateSupported);
            return builder.build();
        }
    }
}
