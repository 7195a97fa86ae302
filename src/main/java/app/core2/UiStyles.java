/*
 * Builds scene2d widget styles lazily and caches each one in a static field, so all callers of a
 * given getter share one style object and a change made to it shows everywhere. Each getter builds
 * its style on the first call from RendererHolder textures and FontCache fonts, so those must be
 * loaded before any getter runs. Later calls return the cached instance untouched. The color
 * constants are packed RGBA ints shared across several styles, and some are public for use outside
 * this class.
 */
package app.core2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class UiStyles {

    private static TextButton.TextButtonStyle textButton;
    private static Label.LabelStyle labelPlain;
    private static Label.LabelStyle labelFont;
    private static Label.LabelStyle labelAlt;
    private static Label.LabelStyle labelAccent;
    private static Label.LabelStyle labelDim;
    private static Label.LabelStyle labelGold;
    private static Label.LabelStyle labelWhite;
    private static CheckBox.CheckBoxStyle checkBox;
    private static CheckBox.CheckBoxStyle checkBoxAlt;
    private static ScrollPane.ScrollPaneStyle scrollPane;
    private static ScrollPane.ScrollPaneStyle scrollPaneBack;
    private static TextField.TextFieldStyle textField;

    /**
     * libGDX reads these ints as RGBA8888 with alpha in the low byte, so a value ending in bf is
     * drawn at 191/255, about 75% opacity.
     */
    private static final Color textColor = new Color(0x000000bf);
    private static final Color goldColor = new Color(0x6c338bff);
    public static final Color creamColor = new Color(0xffffffdc);
    public static final Color accentColor = new Color(0x7f7f7fbf);
    public static final Color shadowColor = new Color(0x2f173dff);
    private static final Color mutedColor = new Color(0x43a047bf);
    private static final Color buttonTextColor = new Color(0xffffffbf);

    /**
     * The first call creates both nine-patch drawables; every later call skips this block and
     * returns the same style.
     */
    public static TextButton.TextButtonStyle textButtonStyle() {
        if (textButton == null) {
            final NinePatchDrawable backgroundNormal = new NinePatchDrawable(RendererHolder.getInstance().getButtonNormal());
            final NinePatchDrawable backgroundDown = new NinePatchDrawable(RendererHolder.getInstance().getButtonDown());
            textButton = new TextButton.TextButtonStyle();
            textButton.down = backgroundDown;
            textButton.up = backgroundNormal;
            // Hover reuses the normal background, so the button changes look only while it is
            // pressed.
            textButton.over = backgroundNormal;
            textButton.font = FontCache.getMedium18Font();
            textButton.fontColor = buttonTextColor;
        }
        return textButton;
    }

    public static CheckBox.CheckBoxStyle checkBoxStyle() {
        if (checkBox == null) {
            // CheckBoxStyle takes the off drawable, then the on drawable, then the font and color,
            // so the unchecked texture shows when the box is clear.
            checkBox = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(RendererHolder.getInstance().getCheckboxUnchecked()),
                    new TextureRegionDrawable(RendererHolder.getInstance().getCheckboxChecked()), FontCache.getRegular16Font(), textColor);
        }
        return checkBox;
    }

    public static Label.LabelStyle labelPlainStyle() {
        if (labelPlain == null) {
            labelPlain = new Label.LabelStyle(FontCache.getRegular16Font(), textColor);
        }
        return labelPlain;
    }

    public static Label.LabelStyle labelAltStyle() {
        if (labelAlt == null) {
            labelAlt = new Label.LabelStyle(FontCache.getRegular14Font(), textColor);
        }
        return labelAlt;
    }

    public static Label.LabelStyle labelFontStyle() {
        if (labelFont == null) {
            labelFont = new Label.LabelStyle(FontCache.getMedium18Font(), textColor);
        }
        return labelFont;
    }

    public static Label.LabelStyle labelGoldStyle() {
        if (labelGold == null) {
            labelGold = new Label.LabelStyle(FontCache.getMedium16Font(), goldColor);
        }
        return labelGold;
    }

    public static Label.LabelStyle labelWhiteStyle() {
        if (labelWhite == null) {
            labelWhite = new Label.LabelStyle(FontCache.getMedium18Font(), creamColor);
        }
        return labelWhite;
    }

    public static Label.LabelStyle labelAccentStyle() {
        if (labelAccent == null) {
            labelAccent = new Label.LabelStyle(FontCache.getMedium16Font(), accentColor);
        }
        return labelAccent;
    }

    public static Label.LabelStyle labelDimStyle() {
        if (labelDim == null) {
            labelDim = new Label.LabelStyle(FontCache.getRegular18Font(), mutedColor);
        }
        return labelDim;
    }

    public static CheckBox.CheckBoxStyle checkBoxAltStyle() {
        if (checkBoxAlt == null) {
            // Same layout as checkBoxStyle, but the off and on images come from the radio
            // textures.
            checkBoxAlt = new CheckBox.CheckBoxStyle(new TextureRegionDrawable(RendererHolder.getInstance().getRadioUnchecked()),
                    new TextureRegionDrawable(RendererHolder.getInstance().getRadioChecked()), FontCache.getRegular16Font(), textColor);
        }
        return checkBoxAlt;
    }

    public static ScrollPane.ScrollPaneStyle scrollPaneStyle() {
        if (scrollPane == null) {
            // The texture is loaded once, on the first call, and the cached style keeps drawing
            // from it afterwards.
            Texture tex = new Texture(Gdx.files.internal("Scroll9.png"));
            // The region starts at the texture origin and is GameHub.halfGap wide and ten
            // sizeMultiplier units high. For example, a sizeMultiplier of 2 gives a region 20
            // pixels tall.
            TextureRegion textureRegion = new TextureRegion(tex, GameHub.halfGap, GameHub.sizeMultiplier * 10);
            // A 2-pixel fixed border on every side keeps the knob's edges unscaled while its
            // middle stretches to the knob length.
            NinePatch patch = new NinePatch(textureRegion, 2, 2, 2, 2);

            scrollPane = new ScrollPane.ScrollPaneStyle();
            scrollPane.vScrollKnob = new NinePatchDrawable(patch);
            scrollPane.background = new TextureRegionDrawable(RendererHolder.getInstance().getBackWhiteTexture());
        }
        return scrollPane;
    }

    /**
     * Same white background as scrollPaneStyle but with no scroll knob set.
     */
    public static ScrollPane.ScrollPaneStyle scrollPaneBackStyle() {
        if (scrollPaneBack == null) {
            scrollPaneBack = new ScrollPane.ScrollPaneStyle();
            scrollPaneBack.background = new TextureRegionDrawable(RendererHolder.getInstance().getBackWhiteTexture());
        }
        return scrollPaneBack;
    }

    public static TextField.TextFieldStyle textFieldStyle() {
        if (textField == null) {
            textField = new TextField.TextFieldStyle();
            textField.font = FontCache.getMedium18Font();
            textField.fontColor = textColor;
            textField.background = new TextureRegionDrawable(RendererHolder.getInstance().getFilterBackground());
            textField.cursor = new TextureRegionDrawable(RendererHolder.getInstance().getCursor());
            // TextField draws its caret at the drawable's minimum width, so this fixes the caret
            // at 2 pixels whatever the cursor texture's own width.
            textField.cursor.setMinWidth(2);
            textField.selection = new TextureRegionDrawable(RendererHolder.getInstance().getFilterBackgroundSelected());
        }
        return textField;
    }
}
