/*
 * Lazily builds and caches eight bitmap fonts: the medium face at 8, 10, 14, 16 and 18 and the
 * regular face at 14, 16 and 18. Each getter asks one of two FreeType generators, each made on
 * first use from a bundled TTF file, to render its size through createParameter. All state is
 * static, so every caller shares the same font objects. disposeAll frees the generators and fonts
 * and clears the fields, so the next getter call rebuilds from scratch. Callers must not use a
 * font they held across disposeAll, because that object has been disposed.
 */
package app.core2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

public class FontCache {

    /**
     * Each font field stays null until its getter first runs, and becomes null again after
     * disposeAll.
     */
    private static BitmapFont medium8Font;
    private static BitmapFont medium10Font;
    private static BitmapFont medium14Font;
    private static BitmapFont medium16Font;
    private static BitmapFont medium18Font;
    private static BitmapFont regular14Font;
    private static BitmapFont regular16Font;
    private static BitmapFont regular18Font;
    /**
     * Both generators are opened only when a font of that face is first requested.
     */
    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator regularGenerator;
    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator mediumGenerator;
    /**
     * One parameter object is reused for every generateFont call, and each createParameter call
     * overwrites its size.
     */
    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;

    /**
     * Generators go first, then fonts. Calling this twice is harmless, because the fields are null
     * after the first call and both null checks and disposeFont skip them.
     */
    public static void disposeAll() {
        if (regularGenerator != null) regularGenerator.dispose();
        if (mediumGenerator != null) mediumGenerator.dispose();
        disposeFont(regular18Font);
        disposeFont(regular16Font);
        disposeFont(regular14Font);
        disposeFont(medium18Font);
        disposeFont(medium16Font);
        disposeFont(medium14Font);
        disposeFont(medium10Font);
        disposeFont(medium8Font);
        // Clearing the fields makes later getters create new objects instead of returning ones
        // already disposed.
        regularGenerator = mediumGenerator = null;
        regular18Font = regular16Font = regular14Font = medium18Font = medium16Font = medium14Font = medium10Font = medium8Font = null;
    }

    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator getMediumGenerator() {
        // The file is read only here, on first use; later calls return the open generator.
        if (mediumGenerator == null) {
            mediumGenerator = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator(
                    Gdx.files.internal("fonts/Roboto-Medium.ttf"));
        }
        return mediumGenerator;
    }
    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator getRegularGenerator() {
        if (regularGenerator == null) {
            FileHandle fontFile = Gdx.files.internal("fonts/Roboto-Regular.ttf");
            regularGenerator = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator(
                    fontFile);
        }
        return regularGenerator;
    }

    /**
     * Skips null so disposeAll works when only some sizes were ever generated.
     */
    private static void disposeFont(BitmapFont font) {
        if (font != null) {
            font.dispose();
        }
    }

    /**
     * On the first call this generates the font at 10 times the screen density. Later calls return
     * that same instance until disposeAll runs.
     */
    public static BitmapFont getMedium10Font() {
        if (medium10Font == null) {
            medium10Font = getMediumGenerator().generateFont(createParameter(10));
        }
        return medium10Font;
    }

    public static BitmapFont getMedium14Font() {
        if (medium14Font == null) {
            medium14Font = getMediumGenerator().generateFont(createParameter(14));
        }
        return medium14Font;
    }

    /**
     * This getter and the regular-face getters are package-private, unlike the other medium
     * getters.
     */
    static BitmapFont getMedium16Font() {
        if (medium16Font == null) {
            medium16Font = getMediumGenerator().generateFont(createParameter(16));
        }
        return medium16Font;
    }

    public static BitmapFont getMedium18Font() {
        if (medium18Font == null) {
            medium18Font = getMediumGenerator().generateFont(createParameter(18));
        }
        return medium18Font;
    }

    public static BitmapFont getMedium8Font() {
        if (medium8Font == null) {
            medium8Font = getMediumGenerator().generateFont(createParameter(8));
        }
        return medium8Font;
    }

    static BitmapFont getRegular14Font() {
        if (regular14Font == null) {
            regular14Font = getRegularGenerator().generateFont(createParameter(14));
        }
        return regular14Font;
    }

    static BitmapFont getRegular16Font() {
        if (regular16Font == null) {
            regular16Font = getRegularGenerator().generateFont(createParameter(16));
        }
        return regular16Font;
    }

    static BitmapFont getRegular18Font() {
        if (regular18Font == null) {
            regular18Font = getRegularGenerator().generateFont(createParameter(18));
        }
        return regular18Font;
    }

    // The parameter object is shared; each call rescales it for the screen density.
    private static com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter createParameter(Integer size) {
        // The cast truncates the scaled size. For example, 14 at density 1.5 gives 21, and at
        // density 1.3 it gives 18.2, which becomes 18.
        size = (int) (size * GameHub.getDensity());
        // Created once and then kept even through disposeAll, since it holds no native resources.
        if (fontParameter == null) {
            fontParameter = new com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter();
        }
        // Because generateFont builds the font before returning, rewriting the size for the next
        // call does not affect fonts already made.
        fontParameter.size = size;
        // The generated fonts contain glyphs only for the characters in this set. Text with other
        // characters has no glyphs for them.
        fontParameter.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
                + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,!'()<>/?-:\\"
                 + "\"%+\u00bf\u00a1\u00d4\u00f4\u00c2\u00e2\u00c1\u00e1\u00d3\u00f3\u00da\u00fa\u00c9\u00e9\u00cd\u00ed\u00dc\u00fc\u00d1\u00f1\u00c3\u00e3\u00ca\u00ea\u00c7\u00e7\u00d5\u00f5\u00e0\u00c0\u00df\u00c4\u00e4\u00d6\u00f6\u00c8\u00e8\u00cb\u00eb\u00cf\u00ef\u00ce\u00ee\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00d2\u00f2\u00cc\u00ec\u017b\u017c\u0179\u017a\u015a\u015b\u0143\u0144\u0141\u0142\u0104\u0105\u0118\u0119\u0106\u0107\u00c5\u00e5\u00dd\u00fd\u017d\u017e\u0160\u0161\u010c\u010d\u011a\u011b\u0158\u0159\u016e\u016f\u0147\u0148\u0164\u0165\u015e\u015f\u1ee8\u1ee9\u1eb6\u1eb7\u1eda\u1edb\u1ec6\u1ec7\u1ef0\u1ef1\u1eba\u1ebb\u0102\u0103\u01a0\u01a1\u1ed0\u1ed1\u1ea0\u1ea1\u1ee2\u1ee3\u1ec2\u1ec3\u1ee6\u1ee7\u01af\u01b0\u1ef6\u1ef7\u1ed8\u1ed9\u0168\u0169\u1eec\u1eed\u0110\u0111\u1ede\u1edf\u1eac\u1ead\u1ea6\u1ea7\u1ed2\u1ed3\u1ebe\u1ebf\u1ea2\u1ea3\u1ece\u1ecf\u1edc\u1edd\u1ee4\u1ee5\u1ec4\u1ec5\u1eae\u1eaf\u1ea4\u1ea5\u1eea\u1eeb\u1ec8\u1ec9\u1ed4\u1ed5\u1ec0\u1ec1\u1ebc\u1ebd\u1eca\u1ecb\u1ecc\u1ecd\u1eee\u1eef\u0218\u0219\u0162\u0163\u0408\u0458\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u040f\u045f\u00d8\u00f8\u0130\u0131\u011e\u011f@&\u00c6\u00e6\u010f\u013e\u010e\u013d\u00de\u00fe\u00d0\u00f0\u00b7\u0100\u0101\u0112\u0113\u012a\u012b\u0145\u0146\u013b\u013c\u016a\u016b\u0136\u0137\u0122\u0123\u0172\u0173\u0116\u0117\u012e\u012f\u0404\u0454\u0407\u0457\u045c\u04ae\u04af\u04e8\u04e9\u0401\u0451\u0152\u0153\u2019\u0150\u0151\u0170\u0171\u0403\u0453\u0406\u0456\u1ef2\u1ef3\u1ef2\u1ef3\u1eb0\u1eb1\u1ea8\u1ea9\u1eb4\u1eb5\u1eb0\u1eb1\u00c2\u0323\u00e2\u0323\u1ee0\u1ee1";
        return fontParameter;
    }

}
