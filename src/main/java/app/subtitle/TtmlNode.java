/*
 * Models one node of a timed-text tree and turns the tree into cues for a given time. getCues runs
 * three passes in a fixed order. collectImages gathers active image divs with their regions.
 * buildText appends the text of active paragraphs to one SpannableStringBuilder per region, and
 * each container records the text lengths before and after its children. applySpanChanges then
 * styles the ranges between those recorded lengths. Region text cues are then
 * whitespace-normalized and positioned from their RegionStyle, and bitmap cues are decoded from
 * base64 data. getEventTimes walks the same tree to list the distinct start and end times of
 * paragraphs, their descendants and image divs.
 */
package app.subtitle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;

import cues.Cue;
import util.NullChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Package-internal representation of a timed-text node.
 */
final class TtmlNode {
    public final String tag;
    public final String text;
    /**
     * Set when the node was given non-null text; buildText uses it to tell text leaves apart from
     * containers.
     */
    public final boolean hasText;
    public final String imageUrl;
    public final TtmlNode parent;
    public final String regionId;
    public final ComputedStyle style;
    /**
     * Holds the styleIds given at construction. getStyleIds returns this array, and
     * applyStyleSpans resolves the node's style from it against the global styles.
     */
    private final String[] fontFamilies;
    /**
     * Keyed by region id, these hold each builder's text length before (start) and after (end)
     * this node's children during the last buildText. applySpanChanges styles the range between
     * the two.
     */
    private final HashMap<String, Integer> startLengths;
    private final HashMap<String, Integer> endLengths;

    /**
     * isActive treats -9223372036854775807L as an open bound, and collectTimestamps skips it.
     */
    public final long startTimeUs;
    public final long endTimeUs;

    /**
     * Stays null until the first addChild; getChildCount reports 0 while it is null.
     */
    private List<TtmlNode> children;

    private TtmlNode(
            String tag,
            String text,
            long startTimeUs,
            long endTimeUs,
            ComputedStyle style,
            String[] styleIds,
            String regionId,
            String imageUrl,
            TtmlNode parent) {
        this.tag = tag;
        this.text = text;
        this.imageUrl = imageUrl;
        this.style = style;
        this.fontFamilies = styleIds;
        this.hasText = text != null;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        // An empty regionId makes every traversal use the region inherited from the parent.
        this.regionId = NullChecks.checkNotNull(regionId);
        this.parent = parent;
        this.startLengths = new HashMap<>();
        this.endLengths = new HashMap<>();
    }

    private void applyStyleSpans(
            Map<String, ComputedStyle> globalStyles,
            Cue.CueBuilder cueBuilder,
            int start,
            int end,
            int spanPriority) {
        // The node's own style is merged with the global styles its ids refer to; a null result
        // means no spans are applied.
        ComputedStyle style =
                CueStyler.resolveStyle(this.style, this.fontFamilies, globalStyles);
        // Creates the builder's text if it is absent, so the spans below always have a target.
        SpannableStringBuilder spannableText = (SpannableStringBuilder) cueBuilder.getText();
        if (spannableText == null) {
            spannableText = new SpannableStringBuilder();
            cueBuilder.setText(spannableText);
        }
        if (style != null) {
            CueStyler.applyStyleToText(spannableText, start, end, style, this.parent, globalStyles, spanPriority);
            // Shear and alignment are cue-wide properties, so only a paragraph node sets them on
            // the builder.
            if ("p".equals(this.tag)) {
                // Shear is applied only when it is not Float.MAX_VALUE. A shear of 50 percent
                // becomes 50 * -90 / 100 = -45 degrees.
                if (style.getShearPercent() != Float.MAX_VALUE) {
                    cueBuilder.setShearDegrees(style.getShearPercent() * -90 / 100);
                }
                if (style.getTextAlign() != null) {
                    cueBuilder.setTextAlignment(style.getTextAlign());
                }
                if (style.getMultiRowAlign() != null) {
                    cueBuilder.setMultiRowAlignment(style.getMultiRowAlign());
                }
            }
        }
    }

    public static TtmlNode createContainer(
            String tag,
            long startTimeUs,
            long endTimeUs,
            ComputedStyle style,
            String[] styleIds,
            String regionId,
            String imageUrl,
            TtmlNode parent) {
        return new TtmlNode(
                tag, null, startTimeUs, endTimeUs, style, styleIds, regionId, imageUrl, parent);
    }

    /**
     * Text leaves carry no timing, style or region. With both times unset isActive is always true,
     * so a leaf follows its ancestors, and the empty region id makes it inherit the parent's
     * region.
     */
    public static TtmlNode createText(String text) {
        text = CueStyler.prepareText(text);
        return new TtmlNode(
                null,
                text,
                -9223372036854775807L,
                -9223372036854775807L,
                null,
                null,
                "",
                null,
                null);
    }

    /**
     * Collapses and trims the whitespace of the given text.
     */
    private static void normalizeWhitespace(SpannableStringBuilder text) {
        int length = text.length();

        // Remove text marked for deletion.
        for (RemovedTextSpan style : text.getSpans(0, length, RemovedTextSpan.class)) {
            text.replace(text.getSpanStart(style), text.getSpanEnd(style), "");
        }

        // Collapse runs of spaces.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                int j = i + 1;
                for (; j < text.length() && text.charAt(j) == ' '; j++) {
                }
                int spacesToDelete = j - (i + 1);
                if (spacesToDelete > 0) {
                    text.delete(i, i + spacesToDelete);
                }
            }
        }

        // Remove any space before first word
        if (text.length() > 0 && text.charAt(0) == ' ') {
            text.delete(0, 1);
        }

        // Remove a space that follows a line break.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '\n') {
                int j = i + 1;
                if (text.charAt(j) == ' ') {
                    text.delete(j, j + 1);
                }
            }
        }

        // Remove a trailing space.
        if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
            text.delete(text.length() - 1, text.length());
        }

        // Remove a space that precedes a line break.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == ' ') {
                int j = i + 1;
                if (text.charAt(j) == '\n') {
                    text.delete(i, j);
                }
            }
        }

        // Remove a trailing line break.
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
    }

    /**
     * Times count only for nodes inside a paragraph, for paragraphs themselves, and for divs with
     * an image. Other containers are still walked, so paragraphs nested below them are found.
     */
    private void collectTimestamps(TreeSet<Long> timestamps, boolean descendsPNode) {
        boolean isPNode = "p".equals(tag);
        boolean isDivNode = "div".equals(tag);
        if (descendsPNode || isPNode || (isDivNode && imageUrl != null)) {
            if (startTimeUs != -9223372036854775807L) {
                timestamps.add(startTimeUs);
            }
            if (endTimeUs != -9223372036854775807L) {
                timestamps.add(endTimeUs);
            }
        }

        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).collectTimestamps(timestamps, descendsPNode || isPNode);
        }
    }

    /**
     * Adds at most one builder per region, starting with empty text, so all text in a region
     * shares one builder.
     */
    private static SpannableStringBuilder getOrCreateBuilder(
            String regionId, Map<String, Cue.CueBuilder> regionTextBuilders) {
        if (!regionTextBuilders.containsKey(regionId)) {
            Cue.CueBuilder builder = new Cue.CueBuilder();
            builder.setText(new SpannableStringBuilder());
            regionTextBuilders.put(regionId, builder);
        }

        return (SpannableStringBuilder) NullChecks.checkNotNull(regionTextBuilders.get(regionId).getText());
    }

    /**
     * Descent stops at an active image div and records its (region, image) pair. Any other node,
     * active or not, is descended into.
     */
    private void collectImages(
            long timeUs, String inheritedRegion, List<Pair<String, String>> output) {
        String resolvedRegionId = "".equals(regionId) ? inheritedRegion : regionId;
        if (!isActive(timeUs) || !"div".equals(tag) || imageUrl == null) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).collectImages(timeUs, resolvedRegionId, output);
            }
            return;
        }

        output.add(new Pair<>(resolvedRegionId, imageUrl));
    }

    private void applySpanChanges(
            long timeUs,
            Map<String, ComputedStyle> globalStyles,
            Map<String, RegionStyle> globalRegionStyles,
            String inheritedRegion,
            Map<String, Cue.CueBuilder> regionTextBuilders) {
        // Skipping inactive subtrees matches buildText, which records no lengths for them.
        if (!isActive(timeUs)) {
            return;
        }
        String resolvedRegionId = "".equals(regionId) ? inheritedRegion : regionId;

        for (Map.Entry<String, Integer> entry : endLengths.entrySet()) {
            String cueId = entry.getKey();
            // A builder created after this node recorded its start lengths has no start entry, so
            // its range begins at 0. Equal start and end mean the node added no text to that
            // builder.
            int start = startLengths.containsKey(cueId) ? startLengths.get(cueId) : 0;
            int end = entry.getValue();
            if (start != end) {
                applyStyleSpans(
                        globalStyles,
                        NullChecks.checkNotNull(regionTextBuilders.get(cueId)),
                        start,
                        end,
                        NullChecks.checkNotNull(globalRegionStyles.get(resolvedRegionId)).verticalType);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChild(i)
                    .applySpanChanges(timeUs, globalStyles, globalRegionStyles, resolvedRegionId, regionTextBuilders);
        }
    }

    private void buildText(long timeUs,
                           boolean descendsPNode,
                           String inheritedRegion,
                           Map<String, Cue.CueBuilder> regionOutputs) {
        // Clearing first keeps applySpanChanges from using offsets recorded for an earlier time.
        startLengths.clear();
        endLengths.clear();
        if ("metadata".equals(tag)) {
            // Do not render cue for metadata node.
            return;
        }
        String resolvedRegionId = "".equals(regionId) ? inheritedRegion : regionId;

        // Text and line breaks are emitted only inside a paragraph; outside one they add nothing.
        // They have no active check of their own because their times are unset.
        if (hasText && descendsPNode) {
            getOrCreateBuilder(resolvedRegionId, regionOutputs)
                    .append(NullChecks.checkNotNull(text));
        } else if ("br".equals(tag) && descendsPNode) {
            getOrCreateBuilder(resolvedRegionId, regionOutputs).append('\n');
        } else if (isActive(timeUs)) {
            // Container node: record text lengths around its children.
            for (Map.Entry<String, Cue.CueBuilder> entry : regionOutputs.entrySet()) {
                startLengths.put(entry.getKey(), NullChecks.checkNotNull(entry.getValue().getText()).length());
            }

            boolean isPNode = "p".equals(tag);
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).buildText(timeUs, descendsPNode || isPNode, resolvedRegionId, regionOutputs);
            }

            // The paragraph is finished after its children so that it follows all of the
            // paragraph's content.
            if (isPNode) {
                // This node is a paragraph.
                CueStyler.finishParagraph(getOrCreateBuilder(resolvedRegionId, regionOutputs));
            }

            for (Map.Entry<String, Cue.CueBuilder> entry : regionOutputs.entrySet()) {
                endLengths.put(entry.getKey(), NullChecks.checkNotNull(entry.getValue().getText()).length());
            }
        }
    }

    public void addChild(TtmlNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public TtmlNode getChild(int index) {
        if (children == null) {
            throw new IndexOutOfBoundsException();
        }
        return children.get(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * buildText must run before applySpanChanges, with the same timeUs and the same map, because
     * the span ranges are the lengths it just recorded. The TreeMap emits region text cues in
     * region-id order, after all image cues.
     */
    public List<Cue> getCues(
            long timeUs,
            Map<String, ComputedStyle> globalStyles,
            Map<String, RegionStyle> globalRegionStyles,
            Map<String, String> bitmapStore) {
        List<Pair<String, String>> regionImagePairs = new ArrayList<>();
        collectImages(timeUs, regionId, regionImagePairs);
        TreeMap<String, Cue.CueBuilder> regionTextOutputs = new TreeMap<>();
        buildText(timeUs, false, regionId, regionTextOutputs);
        applySpanChanges(
                timeUs, globalStyles, globalRegionStyles, regionId, regionTextOutputs);
        List<Cue> cues = new ArrayList<>();
        for (Pair<String, String> regionImagePair : regionImagePairs) {
            // Images with no entry in bitmapStore are skipped; stored data is base64 text decoded
            // with default flags.
            String encodedBitmapData = bitmapStore.get(regionImagePair.second);
            if (encodedBitmapData == null) {
                // Skip images without stored data.
                continue;
            }
            byte[] bitmapData = Base64.decode(encodedBitmapData, 0);
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(
                            bitmapData, 0, bitmapData.length);
            RegionStyle region = NullChecks.checkNotNull(globalRegionStyles.get(regionImagePair.first));
            cues.add(
                    new Cue.CueBuilder()
                            .setBitmap(bitmap)
                            .setPosition(region.position)
                            .setPositionAnchor(0)
                            .setLine(region.line, 0)
                            .setLineAnchor(region.lineAnchor)
                            .setSize(region.width)
                            .setBitmapHeight(region.height)
                            .setVerticalType(region.verticalType)
                            .build());
        }

        for (Map.Entry<String, Cue.CueBuilder> entry : regionTextOutputs.entrySet()) {
            RegionStyle region = NullChecks.checkNotNull(globalRegionStyles.get(entry.getKey()));
            Cue.CueBuilder cueBuilder = entry.getValue();
            // Whitespace is normalized only after the spans are applied, since the recorded
            // offsets refer to the unnormalized text. SpannableStringBuilder moves the spans as
            // characters are deleted.
            normalizeWhitespace((SpannableStringBuilder) NullChecks.checkNotNull(cueBuilder.getText()));
            cueBuilder.setLine(region.line, region.lineType);
            cueBuilder.setLineAnchor(region.lineAnchor);
            cueBuilder.setPosition(region.position);
            cueBuilder.setSize(region.width);
            cueBuilder.setTextSize(region.textSize, region.textSizeType);
            cueBuilder.setVerticalType(region.verticalType);
            cues.add(cueBuilder.build());
        }
        return cues;
    }

    /**
     * Returns the node's sorted, distinct timestamps.
     *
     * @return The timestamps.
     */
    public long[] getEventTimes() {
        // The TreeSet both sorts the times and drops duplicates, so the returned array is strictly
        // increasing.
        TreeSet<Long> timeTreeSet = new TreeSet<>();
        collectTimestamps(timeTreeSet, /* descendsPNode= */ false);
        long[] timesUs = new long[timeTreeSet.size()];
        int i = 0;
        for (long timeUs : timeTreeSet) {
            timesUs[i++] = timeUs;
        }
        return timesUs;
    }

    public String[] getStyleIds() {
        return fontFamilies;
    }

    /**
     * An unset bound is open; the start is inclusive and the end exclusive. With start 1000 and
     * end 2000, the node is active at 1000 and at 1999 but not at 2000. With the start unset and
     * end 2000, it is active at any time below 2000.
     */
    public boolean isActive(long timeUs) {
        return (startTimeUs == -9223372036854775807L && endTimeUs == -9223372036854775807L)
                || (startTimeUs <= timeUs && endTimeUs == -9223372036854775807L)
                || (startTimeUs == -9223372036854775807L && timeUs < endTimeUs)
                || (startTimeUs <= timeUs && timeUs < endTimeUs);
    }
}
