/*
 * Parses a whitespace-separated text-emphasis value into three int codes: mark shape, mark fill
 * and position. parse trims and lowercases the input, then splits it into a set of tokens.
 * parseTokens matches that set against fixed keyword groups. It settles the position first, then
 * either auto/none or the fill and shape pair. Null or blank input yields null instead of an
 * object.
 */
package app.subtitle;

import android.text.TextUtils;

import collect.FixedSet;
import collect.IterableOps;
import collect.SetOps;
import strings.AsciiCase;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Parsed text-emphasis value.
 */
final class TextEmphasis {
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final FixedSet<String> AUTO_NONE_KEYWORDS = FixedSet.ofTwo("auto", "none");
    private static final FixedSet<String> MARK_SHAPE_KEYWORDS = FixedSet.ofThree("dot", "sesame", "circle");
    private static final FixedSet<String> MARK_FILL_KEYWORDS = FixedSet.ofTwo("filled", "open");
    private static final FixedSet<String> POSITION_KEYWORDS = FixedSet.ofThree("after", "before", "outside");

    /**
     * Mark shape: 1 circle, 2 dot, 3 sesame; -1 for auto, 0 for none.
     */
    public final int markShape;

    /**
     * Mark fill: 1 filled, 2 open; 0 when no shape or fill is given.
     */
    public final int markFill;

    /**
     * Position: 1 before, 2 after, -2 outside.
     */
    public final int position;

    private TextEmphasis(int markShape, int markFill, int position) {
        this.markShape = markShape;
        this.markFill = markFill;
        this.position = position;
    }

    public static TextEmphasis parse(String cue) {
        if (cue == null) {
            return null;
        }
        String normalizedCue = AsciiCase.toLowerCase(cue.trim());
        if (normalizedCue.isEmpty()) {
            return null;
        }
        // Making a set drops repeated tokens, so the matching below depends only on which keywords
        // are present.
        FixedSet<String> tokens = FixedSet.copyOf(TextUtils.split(normalizedCue, WHITESPACE_PATTERN));
        return parseTokens(tokens);
    }

    private static TextEmphasis parseTokens(FixedSet<String> tokens) {
        // With no position keyword the position is outside (-2); for example "filled dot" gives
        // -2. If several position keywords appear, the first one the intersection yields wins.
        String positionMode = IterableOps.firstOrDefault(SetOps.intersection(POSITION_KEYWORDS, tokens), "outside");
        int position;
        switch (positionMode) {
            case "after":
                position = 2;
                break;
            case "before":
                position = 1;
                break;
            case "outside":
                position = -2;
                break;
            default:
                position = 1;
                break;
        }
        Set<String> autoOrNone = SetOps.intersection(AUTO_NONE_KEYWORDS, tokens);
        // auto or none overrides any fill or shape words. For example, "none dot after" gives
        // shape 0, fill 0, position 2. If both auto and none appear, the first element of the
        // intersection decides.
        if (!autoOrNone.isEmpty()) {
            // auto or none shape.
            return new TextEmphasis(
                    autoOrNone.iterator().next().equals("none") ? 0 : -1, 0, position);
        }

        // Parsing {fill, shape}
        Set<String> markFill = SetOps.intersection(MARK_FILL_KEYWORDS, tokens);
        Set<String> markShape = SetOps.intersection(MARK_SHAPE_KEYWORDS, tokens);
        // Input with only position keywords or unknown words falls back to auto shape (-1) with
        // fill 0.
        if (markFill.isEmpty() && markShape.isEmpty()) {
            // No mark-shape nor a mark-fill.
            return new TextEmphasis(-1, 0, position);
        }
        int markFill1;
        // A missing fill defaults to filled and a missing shape to circle. So "open" alone gives
        // shape 1, fill 2, and "sesame" alone gives shape 3, fill 1.
        switch (IterableOps.firstOrDefault(markFill, "filled")) {
            case "filled":
                markFill1 = 1;
                break;
            case "open":
                markFill1 = 2;
                break;
            default:
                markFill1 = 1;
                break;
        }
        int markShapeRes;
        switch (IterableOps.firstOrDefault(markShape, "circle")) {
            case "circle":
                markShapeRes = 1;
                break;
            case "dot":
                markShapeRes = 2;
                break;
            case "sesame":
                markShapeRes = 3;
                break;
            default:
                markShapeRes = 1;
                break;
        }
        return new TextEmphasis(markShapeRes, markFill1, position);
    }
}
