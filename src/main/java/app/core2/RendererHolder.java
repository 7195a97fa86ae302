/*
 * Keeps the game's texture regions, nine-patches and card images behind one shared holder that
 * getInstance returns. The first getInstance call builds the holder through ListenerFactory and
 * loads two general atlases: one picked by screen density from GameHub.getDensity() and one with a
 * fixed path. Each plain getter then looks up its named region in one of those atlases on first
 * use and caches it in a field. Card images come from a face atlas and a back atlas per card size,
 * loaded on demand by getCardSet and loadCardSet and wrapped in CardSprites; findCardRegion then
 * picks a field from that set by suit and rank. dispose releases only the card atlases and sets,
 * so the next card lookup reloads them with the card pack GameHub reports at that moment.
 */
package app.core2;

import app.cards.CardPack;
import app.cards.ColorTheme;
import app.cards.Rank;
import app.cards.Suit;
import app.help.RegionWidget;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * There is no explicit constructor here; getInstance obtains the instance from
 * ListenerFactory.createRendererHolder and then loads its atlases, so every getter depends on that
 * path having run.
 */
public class RendererHolder {
    /**
     * The one shared holder. It is null until the first getInstance call, and after that
     * getInstance returns this same object; nothing in the class resets it, dispose included.
     */
    private static RendererHolder instance;

    /**
     * Region caches for the general atlases. Each starts null and is filled by its getter on the
     * first call, then reused, so read them through the getters rather than directly.
     */
    private TextureRegion settings;
    private TextureRegion settingsPressed;
    private TextureRegion settingsControls;
    private TextureRegion settingsCustomization;
    private TextureRegion settingsLanguage;
    private TextureRegion settingsConsent;
    private TextureRegion settingsAbout;
    private TextureRegion filterBackground;
    private TextureRegion filterBackgroundSelected;
    private TextureRegion icon;
    private TextureRegion arrowDown;
    private TextureRegion checkboxChecked;
    private TextureRegion checkboxUnchecked;
    private TextureRegion radioChecked;
    private TextureRegion radioUnchecked;
    private TextureRegion cardPack1;
    private TextureRegion cardMypack;
    private TextureRegion cardEmpty;
    private TextureRegion cardPressed;
    /**
     * Theme preview regions, filled from the density-scaled atlas by the getExampleBackground
     * getters.
     */
    private TextureRegion exampleBackgroundGreen;
    private TextureRegion exampleBackgroundGreen2;
    private TextureRegion exampleBackgroundBlue;
    private TextureRegion exampleBackgroundRed;
    private TextureRegion exampleBackgroundOld;
    /**
     * Card-back preview regions numbered 1 to 16, each filled from the scaled atlas by the getter
     * with the same number.
     */
    private TextureRegion exampleBack1;
    private TextureRegion exampleBack2;
    private TextureRegion backWhite;
    private TextureRegion exampleBack3;
    private TextureRegion search;
    private TextureRegion exampleBack4;
    private TextureRegion searchPressed;
    private TextureRegion exampleBack5;
    private TextureRegion star;
    private TextureRegion exampleBack6;
    private TextureRegion transparent;
    private TextureRegion exampleBack7;
    private TextureRegion topPanel;
    private TextureRegion exampleBack8;
    private TextureRegion topRestartPressed;
    private TextureRegion exampleBack9;
    private TextureRegion topRestart;
    private TextureRegion exampleBack10;
    private TextureRegion topUndoPressed;
    private TextureRegion exampleBack11;
    private TextureRegion topUndo;
    private TextureRegion exampleBack12;
    private TextureRegion topHintPressed;
    private TextureRegion exampleBack13;
    private TextureRegion topHint;
    private TextureRegion exampleBack14;
    private TextureRegion topRulesPressed;
    private TextureRegion exampleBack15;
    private TextureRegion topRules;
    private TextureRegion exampleBack16;
    private TextureRegion topReturn;
    private TextureRegion indicatorSelected;
    private TextureRegion topReturnPressed;
    private TextureRegion indicatorNotSelected;
    private TextureRegion topControls;
    private TextureRegion grayTransparent;
    private TextureRegion topControlsPressed;
    private TextureRegion touch;
    /**
     * Region named background in the fixed-resolution atlas, separate from the themed panels that
     * backgroundFor chooses between.
     */
    private TextureRegion background;
    /**
     * Nine-patch from the scaled atlas, built by createPatch in getButtonNormal. A NinePatch
     * stretches its middle while keeping its borders, which a plain TextureRegion cannot do.
     */
    private NinePatch buttonNormal;
    /**
     * Full-size theme panels from the fixed-resolution atlas, chosen by backgroundFor according to
     * the ColorTheme value.
     */
    private TextureRegion panelGreen;
    private NinePatch buttonDown;
    private TextureRegion panelGreen2;
    private TextureRegion panelBlue;
    private TextureRegion panelRed;
    private TextureRegion panelOld;
    private TextureRegion lineMainMenu;
    private TextureRegion cursor;
    /**
     * Density-matched atlas chosen in loadScaledAtlas. loadAtlases sets it once during the first
     * getInstance call, and dispose never releases it.
     */
    private TextureAtlas scaledAtlas = null;
    /**
     * Atlas whose path does not depend on density or card pack. It supplies the panels, cursor,
     * overlays, filter backgrounds and other regions looked up from it below.
     */
    private TextureAtlas noscalableAtlas = null;
    /**
     * Card face atlases, one per card size. The number in each name is both the size passed to
     * loadCardSet and the suffix of the atlas folder. Each stays null until that size is first
     * requested and goes back to null in dispose.
     */
    private TextureAtlas cardAtlas28 = null;
    private TextureAtlas cardAtlas36 = null;
    private TextureAtlas cardAtlas42 = null;
    private TextureAtlas cardAtlas47 = null;
    private TextureAtlas cardAtlas51 = null;
    private TextureAtlas cardAtlas55 = null;
    private TextureAtlas cardAtlas59 = null;
    private TextureAtlas cardAtlas63 = null;
    private TextureAtlas cardAtlas70 = null;
    private TextureAtlas cardAtlas74 = null;
    private TextureAtlas cardAtlas80 = null;
    private TextureAtlas cardAtlas88 = null;
    private TextureAtlas cardAtlas102 = null;
    private TextureAtlas cardAtlas108 = null;
    private TextureAtlas cardAtlas114 = null;
    private TextureAtlas cardAtlas119 = null;
    private TextureAtlas cardAtlas125 = null;
    private TextureAtlas cardAtlas133 = null;
    private TextureAtlas cardAtlas144 = null;
    private TextureAtlas cardAtlas150 = null;
    private TextureAtlas cardAtlas158 = null;
    private TextureAtlas cardAtlas167 = null;
    private TextureAtlas cardAtlas180 = null;
    private TextureAtlas cardAtlas204 = null;
    private TextureAtlas cardAtlas230 = null;
    /**
     * Card back atlases for the same sizes. Each is loaded next to the matching face atlas and
     * released in the same dispose pass.
     */
    private TextureAtlas cardBackAtlas28 = null;
    private TextureAtlas cardBackAtlas36 = null;
    private TextureAtlas cardBackAtlas42 = null;
    private TextureAtlas cardBackAtlas47 = null;
    private TextureAtlas cardBackAtlas51 = null;
    private TextureAtlas cardBackAtlas55 = null;
    private TextureAtlas cardBackAtlas59 = null;
    private TextureAtlas cardBackAtlas63 = null;
    private TextureAtlas cardBackAtlas70 = null;
    private TextureAtlas cardBackAtlas74 = null;
    private TextureAtlas cardBackAtlas80 = null;
    private TextureAtlas cardBackAtlas88 = null;
    private TextureAtlas cardBackAtlas102 = null;
    private TextureAtlas cardBackAtlas108 = null;
    private TextureAtlas cardBackAtlas114 = null;
    private TextureAtlas cardBackAtlas119 = null;
    private TextureAtlas cardBackAtlas125 = null;
    private TextureAtlas cardBackAtlas133 = null;
    private TextureAtlas cardBackAtlas144 = null;
    private TextureAtlas cardBackAtlas150 = null;
    private TextureAtlas cardBackAtlas158 = null;
    private TextureAtlas cardBackAtlas167 = null;
    private TextureAtlas cardBackAtlas180 = null;
    private TextureAtlas cardBackAtlas204 = null;
    private TextureAtlas cardBackAtlas230 = null;
    /**
     * Per-size CardSprites built from that size's face and back atlases. getCardSet returns these
     * and treats null as not yet loaded.
     */
    private CardSprites cardSet28 = null;
    private CardSprites cardSet36 = null;
    private CardSprites cardSet42 = null;
    private CardSprites cardSet47 = null;
    private CardSprites cardSet51 = null;
    private CardSprites cardSet55 = null;
    private CardSprites cardSet59 = null;
    private CardSprites cardSet63 = null;
    private CardSprites cardSet70 = null;
    private CardSprites cardSet74 = null;
    private CardSprites cardSet80 = null;
    private CardSprites cardSet88 = null;
    private CardSprites cardSet102 = null;
    private CardSprites cardSet108 = null;
    private CardSprites cardSet114 = null;
    private CardSprites cardSet119 = null;
    private CardSprites cardSet125 = null;
    private CardSprites cardSet133 = null;
    private CardSprites cardSet144 = null;
    private CardSprites cardSet150 = null;
    private CardSprites cardSet158 = null;
    private CardSprites cardSet167 = null;
    private CardSprites cardSet180 = null;
    private CardSprites cardSet204 = null;
    private CardSprites cardSet230 = null;

    /**
     * Widget that shows the table background. getBackgroundView creates it lazily, and after that
     * applyBackground only updates it in place.
     */
    private RegionWidget backgroundView = null;

    /**
     * Called only from getInstance, right after the holder is created. Every region getter
     * dereferences scaledAtlas or noscalableAtlas directly, so both must be set by this call
     * before any getter runs.
     */
    private void loadAtlases() {
        scaledAtlas = loadScaledAtlas();
        noscalableAtlas = loadNoscalableAtlas();
    }

    /**
     * Loads the face atlas, back atlas and CardSprites for one card size, filling only the pieces
     * that are still null, so a repeat call for a loaded size does nothing. A size without a case
     * falls through the switch and loads nothing. The parameter is an Integer, so a null argument
     * throws NullPointerException when the switch unboxes it.
     */
    private void loadCardSet(Integer noCard) {
        switch (noCard) {
            // Every case uses the same order: face atlas, then back atlas, then CardSprites. The
            // CardSprites constructor is handed both atlases, so building it first would pass it
            // nulls. The path suffix equals the case label; for example, size 28 loads from
            // folders ending in _28.
            case 28: {
                if (cardAtlas28 == null) {
                    cardAtlas28 = loadCardAtlas("28");
                }
                if (cardBackAtlas28 == null) {
                    cardBackAtlas28 = loadCardBackAtlas("28");
                }
                // The set is built only when null. dispose clears it together with the atlases, so
                // a later call rebuilds it from freshly loaded atlases instead of keeping the
                // object built from the released ones.
                if (cardSet28 == null) {
                    cardSet28 = new CardSprites("28", cardAtlas28, cardBackAtlas28);
                }
                break;
            }
            case 36: {
                if (cardAtlas36 == null) {
                    cardAtlas36 = loadCardAtlas("36");
                }
                if (cardBackAtlas36 == null) {
                    cardBackAtlas36 = loadCardBackAtlas("36");
                }
                if (cardSet36 == null) {
                    cardSet36 = new CardSprites("36", cardAtlas36, cardBackAtlas36);
                }
                break;
            }
            case 42: {
                if (cardAtlas42 == null) {
                    cardAtlas42 = loadCardAtlas("42");
                }
                if (cardBackAtlas42 == null) {
                    cardBackAtlas42 = loadCardBackAtlas("42");
                }
                if (cardSet42 == null) {
                    cardSet42 = new CardSprites("42", cardAtlas42, cardBackAtlas42);
                }
                break;
            }
            case 47: {
                if (cardAtlas47 == null) {
                    cardAtlas47 = loadCardAtlas("47");
                }
                if (cardBackAtlas47 == null) {
                    cardBackAtlas47 = loadCardBackAtlas("47");
                }
                if (cardSet47 == null) {
                    cardSet47 = new CardSprites("47", cardAtlas47, cardBackAtlas47);
                }
                break;
            }
            case 51: {
                if (cardAtlas51 == null) {
                    cardAtlas51 = loadCardAtlas("51");
                }
                if (cardBackAtlas51 == null) {
                    cardBackAtlas51 = loadCardBackAtlas("51");
                }
                if (cardSet51 == null) {
                    cardSet51 = new CardSprites("51", cardAtlas51, cardBackAtlas51);
                }
                break;
            }
            case 55: {
                if (cardAtlas55 == null) {
                    cardAtlas55 = loadCardAtlas("55");
                }
                if (cardBackAtlas55 == null) {
                    cardBackAtlas55 = loadCardBackAtlas("55");
                }
                if (cardSet55 == null) {
                    cardSet55 = new CardSprites("55", cardAtlas55, cardBackAtlas55);
                }
                break;
            }
            case 59: {
                if (cardAtlas59 == null) {
                    cardAtlas59 = loadCardAtlas("59");
                }
                if (cardBackAtlas59 == null) {
                    cardBackAtlas59 = loadCardBackAtlas("59");
                }
                if (cardSet59 == null) {
                    cardSet59 = new CardSprites("59", cardAtlas59, cardBackAtlas59);
                }
                break;
            }
            case 63: {
                if (cardAtlas63 == null) {
                    cardAtlas63 = loadCardAtlas("63");
                }
                if (cardBackAtlas63 == null) {
                    cardBackAtlas63 = loadCardBackAtlas("63");
                }
                if (cardSet63 == null) {
                    cardSet63 = new CardSprites("63", cardAtlas63, cardBackAtlas63);
                }
                break;
            }
            case 70: {
                if (cardAtlas70 == null) {
                    cardAtlas70 = loadCardAtlas("70");
                }
                if (cardBackAtlas70 == null) {
                    cardBackAtlas70 = loadCardBackAtlas("70");
                }
                if (cardSet70 == null) {
                    cardSet70 = new CardSprites("70", cardAtlas70, cardBackAtlas70);
                }
                break;
            }
            case 74: {
                if (cardAtlas74 == null) {
                    cardAtlas74 = loadCardAtlas("74");
                }
                if (cardBackAtlas74 == null) {
                    cardBackAtlas74 = loadCardBackAtlas("74");
                }
                if (cardSet74 == null) {
                    cardSet74 = new CardSprites("74", cardAtlas74, cardBackAtlas74);
                }
                break;
            }
            case 80: {
                if (cardAtlas80 == null) {
                    cardAtlas80 = loadCardAtlas("80");
                }
                if (cardBackAtlas80 == null) {
                    cardBackAtlas80 = loadCardBackAtlas("80");
                }
                if (cardSet80 == null) {
                    cardSet80 = new CardSprites("80", cardAtlas80, cardBackAtlas80);
                }
                break;
            }
            case 88: {
                if (cardAtlas88 == null) {
                    cardAtlas88 = loadCardAtlas("88");
                }
                if (cardBackAtlas88 == null) {
                    cardBackAtlas88 = loadCardBackAtlas("88");
                }
                if (cardSet88 == null) {
                    cardSet88 = new CardSprites("88", cardAtlas88, cardBackAtlas88);
                }
                break;
            }
            // From this size upward the labels are three-digit, and the same number still becomes
            // the path suffix, here _102.
            case 102: {
                if (cardAtlas102 == null) {
                    cardAtlas102 = loadCardAtlas("102");
                }
                if (cardBackAtlas102 == null) {
                    cardBackAtlas102 = loadCardBackAtlas("102");
                }
                if (cardSet102 == null) {
                    cardSet102 = new CardSprites("102", cardAtlas102, cardBackAtlas102);
                }
                break;
            }
            case 108: {
                if (cardAtlas108 == null) {
                    cardAtlas108 = loadCardAtlas("108");
                }
                if (cardBackAtlas108 == null) {
                    cardBackAtlas108 = loadCardBackAtlas("108");
                }
                if (cardSet108 == null) {
                    cardSet108 = new CardSprites("108", cardAtlas108, cardBackAtlas108);
                }
                break;
            }
            case 114: {
                if (cardAtlas114 == null) {
                    cardAtlas114 = loadCardAtlas("114");
                }
                if (cardBackAtlas114 == null) {
                    cardBackAtlas114 = loadCardBackAtlas("114");
                }
                if (cardSet114 == null) {
                    cardSet114 = new CardSprites("114", cardAtlas114, cardBackAtlas114);
                }
                break;
            }
            case 119: {
                if (cardAtlas119 == null) {
                    cardAtlas119 = loadCardAtlas("119");
                }
                if (cardBackAtlas119 == null) {
                    cardBackAtlas119 = loadCardBackAtlas("119");
                }
                if (cardSet119 == null) {
                    cardSet119 = new CardSprites("119", cardAtlas119, cardBackAtlas119);
                }
                break;
            }
            case 125: {
                if (cardAtlas125 == null) {
                    cardAtlas125 = loadCardAtlas("125");
                }
                if (cardBackAtlas125 == null) {
                    cardBackAtlas125 = loadCardBackAtlas("125");
                }
                if (cardSet125 == null) {
                    cardSet125 = new CardSprites("125", cardAtlas125, cardBackAtlas125);
                }
                break;
            }
            case 133: {
                if (cardAtlas133 == null) {
                    cardAtlas133 = loadCardAtlas("133");
                }
                if (cardBackAtlas133 == null) {
                    cardBackAtlas133 = loadCardBackAtlas("133");
                }
                if (cardSet133 == null) {
                    cardSet133 = new CardSprites("133", cardAtlas133, cardBackAtlas133);
                }
                break;
            }
            case 144: {
                if (cardAtlas144 == null) {
                    cardAtlas144 = loadCardAtlas("144");
                }
                if (cardBackAtlas144 == null) {
                    cardBackAtlas144 = loadCardBackAtlas("144");
                }
                if (cardSet144 == null) {
                    cardSet144 = new CardSprites("144", cardAtlas144, cardBackAtlas144);
                }
                break;
            }
            case 150: {
                if (cardAtlas150 == null) {
                    cardAtlas150 = loadCardAtlas("150");
                }
                if (cardBackAtlas150 == null) {
                    cardBackAtlas150 = loadCardBackAtlas("150");
                }
                if (cardSet150 == null) {
                    cardSet150 = new CardSprites("150", cardAtlas150, cardBackAtlas150);
                }
                break;
            }
            case 158: {
                if (cardAtlas158 == null) {
                    cardAtlas158 = loadCardAtlas("158");
                }
                if (cardBackAtlas158 == null) {
                    cardBackAtlas158 = loadCardBackAtlas("158");
                }
                if (cardSet158 == null) {
                    cardSet158 = new CardSprites("158", cardAtlas158, cardBackAtlas158);
                }
                break;
            }
            case 167: {
                if (cardAtlas167 == null) {
                    cardAtlas167 = loadCardAtlas("167");
                }
                if (cardBackAtlas167 == null) {
                    cardBackAtlas167 = loadCardBackAtlas("167");
                }
                if (cardSet167 == null) {
                    cardSet167 = new CardSprites("167", cardAtlas167, cardBackAtlas167);
                }
                break;
            }
            case 180: {
                if (cardAtlas180 == null) {
                    cardAtlas180 = loadCardAtlas("180");
                }
                if (cardBackAtlas180 == null) {
                    cardBackAtlas180 = loadCardBackAtlas("180");
                }
                if (cardSet180 == null) {
                    cardSet180 = new CardSprites("180", cardAtlas180, cardBackAtlas180);
                }
                break;
            }
            case 204: {
                if (cardAtlas204 == null) {
                    cardAtlas204 = loadCardAtlas("204");
                }
                if (cardBackAtlas204 == null) {
                    cardBackAtlas204 = loadCardBackAtlas("204");
                }
                if (cardSet204 == null) {
                    cardSet204 = new CardSprites("204", cardAtlas204, cardBackAtlas204);
                }
                break;
            }
            // The largest listed size. getCardSet also sends every unlisted size here through its
            // default branch.
            case 230:{
                if (cardAtlas230 == null) {
                    cardAtlas230 = loadCardAtlas("230");
                }
                if (cardBackAtlas230 == null) {
                    cardBackAtlas230 = loadCardBackAtlas("230");
                }
                if (cardSet230 == null) {
                    cardSet230 = new CardSprites("230", cardAtlas230, cardBackAtlas230);
                }
                break;
            }

        }
    }

    // Card size currently maps one to one onto the atlas size.
    private int toCardValue(int fullValue) {
        return fullValue;
    }

    /**
     * Returns the shared holder. On the first call it creates the holder through ListenerFactory
     * and immediately loads the two general atlases; later calls return the cached object without
     * touching any atlas. Card atlases are not loaded here and wait until a card of some size is
     * requested.
     */
    public static RendererHolder getInstance() {
        if (instance == null) {
            instance = ListenerFactory.getInstance().createRendererHolder();
            // This must come after the assignment because loadAtlases is an instance method on the
            // new holder, and the region getters rely on the atlases it sets.
            instance.loadAtlases();
        }
        return instance;
    }

    // Picks the atlas variant that matches the screen density.
    private TextureAtlas loadScaledAtlas() {
        String modelName;

        // GameHub supplies the density factor; the bands below split it into six atlas folders.
        float density = GameHub.getDensity();

        // The thresholds are upper bounds checked in order, so each density lands in the first
        // band it does not exceed. Examples: 1.0 gives out_1_0, 1.2 gives out_1_33, 1.4 gives
        // out_1_5, 1.8 gives out_2_0, 2.5 gives out_3_0 and 4.0 gives out_3_5.
        if (density <= 1f) {
            modelName = "out_1_0/packName.atlas";
        } else if (density <= 1.34) {
            modelName = "out_1_33/packName.atlas";
        } else if (density <= 1.5) {
            modelName = "out_1_5/packName.atlas";
        } else if (density <= 2) {
            modelName = "out_2_0/packName.atlas";
        } else if (density <= 3) {
            modelName = "out_3_0/packName.atlas";
        } else {
            modelName = "out_3_5/packName.atlas";
        }
        // Prints the chosen path to standard output. This runs once per holder, because only
        // loadAtlases calls this method.
        System.out.println("Atlas = " + modelName);
        // ListenerFactory creates the atlas object from the path, so how the path is resolved to
        // files depends on that factory.
        return ListenerFactory.getInstance().newAtlas(modelName);
    }

    /**
     * Builds the face-atlas path for one card size from the current card pack. When
     * GameHub.getCardPack() is PACK1 the folder is out_cards2_<size>; for any other value,
     * including null, it is out_cards_<size>. For example, size 74 with PACK1 gives
     * out_cards2_74/packName.atlas.
     */
    private TextureAtlas loadCardAtlas(String name) {
        String modelName;
        // The pack is read only at load time. A size that is already cached keeps the pack it was
        // loaded with until dispose clears it. Calling equals on the enum constant makes a null
        // pack take the else branch.
        if (CardPack.PACK1.equals(GameHub.getCardPack())) {
            modelName = "out_cards2_" + name + "/packName.atlas";
        } else {
            modelName = "out_cards_" + name + "/packName.atlas";
        }
        return ListenerFactory.getInstance().newAtlas(modelName);
    }

    /**
     * The path has no density or pack in it, so every device loads the same atlas from it.
     */
    private TextureAtlas loadNoscalableAtlas() {
        return ListenerFactory.getInstance().newAtlas("out_noscalable/packName.atlas");
    }

    /**
     * Works like loadCardAtlas but for back images: cards2_back_<size> for PACK1 and
     * cards_back_<size> otherwise. For example, size 102 without PACK1 gives
     * cards_back_102/packName.atlas.
     */
    private TextureAtlas loadCardBackAtlas(String name) {
        String modelName;
        if (CardPack.PACK1.equals(GameHub.getCardPack())) {
            modelName = "cards2_back_" + name + "/packName.atlas";
        } else {
            modelName = "cards_back_" + name + "/packName.atlas";
        }
        return ListenerFactory.getInstance().newAtlas(modelName);
    }

    /**
     * Lazily creates the single background widget, and every later call returns that same widget.
     * This is why applyBackground can change the widget in place instead of replacing it.
     */
    private RegionWidget getBackgroundView() {
        if (backgroundView == null) {
            // The first region comes from the current value of GameHub.getColorTheme() at
            // creation time.
            backgroundView = new RegionWidget(backgroundFor(GameHub.getColorTheme()));
        }
        return backgroundView;
    }

    /**
     * Maps a card size to its CardSprites and loads that size on first request. Each listed size
     * returns its own field after loadCardSet fills it. Any other value, such as 100 or 0, goes to
     * the default branch and gets the 230 set.
     */
    private CardSprites getCardSet(int fullValue) {
       switch (fullValue) {
            // Each case loads only when its field is null, so after the first request a size costs
            // a single field read.
            case 28:
                if (cardSet28 == null) {
                    loadCardSet(28);
                }
                return cardSet28;
            case 36:
                if (cardSet36 == null) {
                    loadCardSet(36);
                }
                return cardSet36;
            case 42:
                if (cardSet42 == null) {
                    loadCardSet(42);
                }
                return cardSet42;
            case 47:
                if (cardSet47 == null) {
                    loadCardSet(47);
                }
                return cardSet47;
            case 51:
                if (cardSet51 == null) {
                    loadCardSet(51);
                }
                return cardSet51;
            case 55:
                if (cardSet55 == null) {
                    loadCardSet(55);
                }
                return cardSet55;
            case 59:
                if (cardSet59 == null) {
                    loadCardSet(59);
                }
                return cardSet59;
            case 63:
                if (cardSet63 == null) {
                    loadCardSet(63);
                }
                return cardSet63;
            case 70:
                if (cardSet70 == null) {
                    loadCardSet(70);
                }
                return cardSet70;
            case 74:
                if (cardSet74 == null) {
                    loadCardSet(74);
                }
                return cardSet74;
            case 80:
                if (cardSet80 == null) {
                    loadCardSet(80);
                }
                return cardSet80;
            case 88:
                if (cardSet88 == null) {
                    loadCardSet(88);
                }
                return cardSet88;
            case 102:
                if (cardSet102 == null) {
                    loadCardSet(102);
                }
                return cardSet102;
            case 108:
                if (cardSet108 == null) {
                    loadCardSet(108);
                }
                return cardSet108;
            case 114:
                if (cardSet114 == null) {
                    loadCardSet(114);
                }
                return cardSet114;
            case 119:
                if (cardSet119 == null) {
                    loadCardSet(119);
                }
                return cardSet119;
            case 125:
                if (cardSet125 == null) {
                    loadCardSet(125);
                }
                return cardSet125;
            case 133:
                if (cardSet133 == null) {
                    loadCardSet(133);
                }
                return cardSet133;
            case 144:
                if (cardSet144 == null) {
                    loadCardSet(144);
                }
                return cardSet144;
            case 150:
                if (cardSet150 == null) {
                    loadCardSet(150);
                }
                return cardSet150;
            case 158:
                if (cardSet158 == null) {
                    loadCardSet(158);
                }
                return cardSet158;
            case 167:
                if (cardSet167 == null) {
                    loadCardSet(167);
                }
                return cardSet167;
            case 180:
                if (cardSet180 == null) {
                    loadCardSet(180);
                }
                return cardSet180;
            case 204:
                if (cardSet204 == null) {
                    loadCardSet(204);
                }
                return cardSet204;
              // The default branch covers 230 and every size without its own case, so an
              // unexpected size still gets cards from the largest set.
              default:
                  if (cardSet230 == null) {
                      loadCardSet(230);
                  }
                  return cardSet230;
        }
    }

    /**
     * Like the other example backs, this region is looked up by name in the scaled atlas on the
     * first call and cached. If the atlas has no region with that name, findRegion returns null,
     * the field stays null and the lookup runs again on each later call.
     */
    public TextureRegion getExampleBack12() {
        if (exampleBack12 == null) {
            exampleBack12 = scaledAtlas.findRegion("example_back12");
        }
        return exampleBack12;
    }

    public TextureRegion getSettings() {
        if (topRules == null) {
            topRules = scaledAtlas.findRegion("top_rules");
        }
        return topRules;
    }

    public TextureRegion getExampleBack13() {
        if (exampleBack13 == null) {
            exampleBack13 = scaledAtlas.findRegion("example_back13");
        }
        return exampleBack13;
    }

    public TextureRegion getSettingsPressed() {
        if (topRulesPressed == null) {
            topRulesPressed = scaledAtlas.findRegion("top_rules_pressed");
        }
        return topRulesPressed;
    }

    public TextureRegion getExampleBack14() {
        if (exampleBack14 == null) {
            exampleBack14 = scaledAtlas.findRegion("example_back14");
        }
        return exampleBack14;
    }

    /**
     * Region top_undo from the scaled atlas. getTopUndoPressed supplies top_undo_pressed from the
     * same atlas as its pressed counterpart.
     */
    public TextureRegion getTopUndo() {
        if (topUndo == null) {
            topUndo = scaledAtlas.findRegion("top_undo");
        }
        return topUndo;
    }

    public TextureRegion getExampleBack15() {
        if (exampleBack15 == null) {
            exampleBack15 = scaledAtlas.findRegion("example_back15");
        }
        return exampleBack15;
    }

    public TextureRegion getTopUndoPressed() {
        if (topUndoPressed == null) {
            topUndoPressed = scaledAtlas.findRegion("top_undo_pressed");
        }
        return topUndoPressed;
    }

    public TextureRegion getExampleBack16() {
        if (exampleBack16 == null) {
            exampleBack16 = scaledAtlas.findRegion("example_back16");
        }
        return exampleBack16;
    }

    /**
     * Region touch from the scaled atlas, cached on first use like the other scaled regions.
     */
    public TextureRegion getTouch() {
        if (touch == null) {
            touch = scaledAtlas.findRegion("touch");
        }
        return touch;
    }

    /**
     * Example back 2, cached the same way as the rest of the numbered series.
     */
    public TextureRegion getExampleBack2() {
        if (exampleBack2 == null) {
            exampleBack2 = scaledAtlas.findRegion("example_back2");
        }
        return exampleBack2;
    }

    /**
     * Taken from the fixed-resolution atlas, not the scaled one, so its pixel size does not change
     * with screen density.
     */
    public TextureRegion getTransparent() {
        if (transparent == null) {
            transparent = noscalableAtlas.findRegion("transparent");
        }
        return transparent;
    }

    public TextureRegion getExampleBack3() {
        if (exampleBack3 == null) {
            exampleBack3 = scaledAtlas.findRegion("example_back3");
        }
        return exampleBack3;
    }

    public TextureRegion getExampleBack4() {
        if (exampleBack4 == null) {
            exampleBack4 = scaledAtlas.findRegion("example_back4");
        }
        return exampleBack4;
    }

    public TextureRegion getExampleBack5() {
        if (exampleBack5 == null) {
            exampleBack5 = scaledAtlas.findRegion("example_back5");
        }
        return exampleBack5;
    }

    /**
     * Re-reads GameHub.getColorTheme() and swaps the region on the existing widget, creating the
     * widget first if needed.
     */
    void applyBackground() {
        // If the widget does not exist yet, getBackgroundView creates it with the current theme's
        // region and setRegion then applies that same region again; on later calls only setRegion
        // changes anything.
        getBackgroundView().setRegion(backgroundFor(GameHub.getColorTheme()));
    }

    public TextureRegion getExampleBack6() {
        if (exampleBack6 == null) {
            exampleBack6 = scaledAtlas.findRegion("example_back6");
        }
        return exampleBack6;
    }

    public TextureRegion getExampleBack7() {
        if (exampleBack7 == null) {
            exampleBack7 = scaledAtlas.findRegion("example_back7");
        }
        return exampleBack7;
    }

    public TextureRegion getExampleBack8() {
        if (exampleBack8 == null) {
            exampleBack8 = scaledAtlas.findRegion("example_back8");
        }
        return exampleBack8;
    }

    public TextureRegion getExampleBack9() {
        if (exampleBack9 == null) {
            exampleBack9 = scaledAtlas.findRegion("example_back9");
        }
        return exampleBack9;
    }

    /**
     * Theme preview images, all from the scaled atlas. They are separate from the full-size panels
     * that backgroundFor returns from the fixed-resolution atlas.
     */
    public TextureRegion getExampleBackgroundBlue() {
        if (exampleBackgroundBlue == null) {
            exampleBackgroundBlue = scaledAtlas.findRegion("example_background_blue");
        }
        return exampleBackgroundBlue;
    }

    public TextureRegion getExampleBackgroundGreen() {
        if (exampleBackgroundGreen == null) {
            exampleBackgroundGreen = scaledAtlas.findRegion("example_background_green");
        }
        return exampleBackgroundGreen;
    }

    public TextureRegion getExampleBackgroundGreen2() {
        if (exampleBackgroundGreen2 == null) {
            exampleBackgroundGreen2 = scaledAtlas.findRegion("example_background_green2");
        }
        return exampleBackgroundGreen2;
    }

    public TextureRegion getExampleBackgroundOld() {
        if (exampleBackgroundOld == null) {
            exampleBackgroundOld = scaledAtlas.findRegion("example_background_old");
        }
        return exampleBackgroundOld;
    }

    public TextureRegion getExampleBackgroundRed() {
        if (exampleBackgroundRed == null) {
            exampleBackgroundRed = scaledAtlas.findRegion("example_background_red");
        }
        return exampleBackgroundRed;
    }

    /**
     * The field name is not the region name: cardEmpty holds example_card_empty. cardMypack,
     * cardPack1 and cardPressed below likewise map to regions with the example_card_ prefix.
     */
    public TextureRegion getCardEmpty() {
        if (cardEmpty == null) {
            cardEmpty = scaledAtlas.findRegion("example_card_empty");
        }
        return cardEmpty;
    }

    public TextureRegion getCardMypack() {
        if (cardMypack == null) {
            cardMypack = scaledAtlas.findRegion("example_card_mypack");
        }
        return cardMypack;
    }

    public TextureRegion getCardPack1() {
        if (cardPack1 == null) {
            cardPack1 = scaledAtlas.findRegion("example_card_pack1");
        }
        return cardPack1;
    }

    public TextureRegion getCardPressed() {
        if (cardPressed == null) {
            cardPressed = scaledAtlas.findRegion("example_card_pressed");
        }
        return cardPressed;
    }

    /**
     * Both filter backgrounds come from the fixed-resolution atlas, and the selected variant is
     * cached in its own field.
     */
    public TextureRegion getFilterBackground() {
        if (filterBackground == null) {
            filterBackground = noscalableAtlas.findRegion("filter_background");
        }
        return filterBackground;
    }

    public TextureRegion getFilterBackgroundSelected() {
        if (filterBackgroundSelected == null) {
            filterBackgroundSelected = noscalableAtlas.findRegion("filter_background_selected");
        }
        return filterBackgroundSelected;
    }

    /**
     * Overlay region from the fixed-resolution atlas, cached in grayTransparent.
     */
    public TextureRegion getGrayTransparent() {
        if (grayTransparent == null) {
            grayTransparent = noscalableAtlas.findRegion("gray_transparent");
        }
        return grayTransparent;
    }

    /**
     * Region icon from the scaled atlas, so its resolution follows the density band chosen at
     * startup.
     */
    public TextureRegion getIcon() {
        if (icon == null) {
            icon = scaledAtlas.findRegion("icon");
        }
        return icon;
    }

    /**
     * Releases every loaded card face and back atlas and forgets every card set, so cards reload
     * on demand afterwards. The two general atlases, the regions cached from them and the
     * background widget are left as they are, so the other getters keep working. Each atlas is
     * checked for null first, so sizes that were never loaded are skipped and a second call
     * disposes nothing.
     */
    public void dispose() {
        // Each atlas is set to null right after disposal, so loadCardSet sees it as missing and
        // loads a fresh one the next time that size is requested.
        if (cardAtlas28 != null) {
            cardAtlas28.dispose();
            cardAtlas28 = null;
        }
        if (cardAtlas36 != null) {
            cardAtlas36.dispose();
            cardAtlas36 = null;
        }
        if (cardAtlas42 != null) {
            cardAtlas42.dispose();
            cardAtlas42 = null;
        }
        if (cardAtlas47 != null) {
            cardAtlas47.dispose();
            cardAtlas47 = null;
        }
        if (cardAtlas51 != null) {
            cardAtlas51.dispose();
            cardAtlas51 = null;
        }
        if (cardAtlas55 != null) {
            cardAtlas55.dispose();
            cardAtlas55 = null;
        }
        if (cardAtlas59 != null) {
            cardAtlas59.dispose();
            cardAtlas59 = null;
        }
        if (cardAtlas63 != null) {
            cardAtlas63.dispose();
            cardAtlas63 = null;
        }
        if (cardAtlas70 != null) {
            cardAtlas70.dispose();
            cardAtlas70 = null;
        }
        if (cardAtlas74 != null) {
            cardAtlas74.dispose();
            cardAtlas74 = null;
        }
        if (cardAtlas80 != null) {
            cardAtlas80.dispose();
            cardAtlas80 = null;
        }
        if (cardAtlas88 != null) {
            cardAtlas88.dispose();
            cardAtlas88 = null;
        }
        if (cardAtlas102 != null) {
            cardAtlas102.dispose();
            cardAtlas102 = null;
        }
        if (cardAtlas108 != null) {
            cardAtlas108.dispose();
            cardAtlas108 = null;
        }
        if (cardAtlas114 != null) {
            cardAtlas114.dispose();
            cardAtlas114 = null;
        }
        if (cardAtlas119 != null) {
            cardAtlas119.dispose();
            cardAtlas119 = null;
        }
        if (cardAtlas125 != null) {
            cardAtlas125.dispose();
            cardAtlas125 = null;
        }
        if (cardAtlas133 != null) {
            cardAtlas133.dispose();
            cardAtlas133 = null;
        }
        if (cardAtlas144 != null) {
            cardAtlas144.dispose();
            cardAtlas144 = null;
        }
        if (cardAtlas150 != null) {
            cardAtlas150.dispose();
            cardAtlas150 = null;
        }
        if (cardAtlas158 != null) {
            cardAtlas158.dispose();
            cardAtlas158 = null;
        }
        if (cardAtlas167 != null) {
            cardAtlas167.dispose();
            cardAtlas167 = null;
        }
        if (cardAtlas180 != null) {
            cardAtlas180.dispose();
            cardAtlas180 = null;
        }
        if (cardAtlas204 != null) {
            cardAtlas204.dispose();
            cardAtlas204 = null;
        }
        if (cardAtlas230 != null) {
            cardAtlas230.dispose();
            cardAtlas230 = null;
        }
        // Back atlases are released the same way, size by size, with the same null checks.
        if (cardBackAtlas28 != null) {
            cardBackAtlas28.dispose();
            cardBackAtlas28 = null;
        }
        if (cardBackAtlas36 != null) {
            cardBackAtlas36.dispose();
            cardBackAtlas36 = null;
        }
        if (cardBackAtlas42 != null) {
            cardBackAtlas42.dispose();
            cardBackAtlas42 = null;
        }
        if (cardBackAtlas47 != null) {
            cardBackAtlas47.dispose();
            cardBackAtlas47 = null;
        }
        if (cardBackAtlas51 != null) {
            cardBackAtlas51.dispose();
            cardBackAtlas51 = null;
        }
        if (cardBackAtlas55 != null) {
            cardBackAtlas55.dispose();
            cardBackAtlas55 = null;
        }
        if (cardBackAtlas59 != null) {
            cardBackAtlas59.dispose();
            cardBackAtlas59 = null;
        }
        if (cardBackAtlas63 != null) {
            cardBackAtlas63.dispose();
            cardBackAtlas63 = null;
        }
        if (cardBackAtlas70 != null) {
            cardBackAtlas70.dispose();
            cardBackAtlas70 = null;
        }
        if (cardBackAtlas74 != null) {
            cardBackAtlas74.dispose();
            cardBackAtlas74 = null;
        }
        if (cardBackAtlas80 != null) {
            cardBackAtlas80.dispose();
            cardBackAtlas80 = null;
        }
        if (cardBackAtlas88 != null) {
            cardBackAtlas88.dispose();
            cardBackAtlas88 = null;
        }
        if (cardBackAtlas102 != null) {
            cardBackAtlas102.dispose();
            cardBackAtlas102 = null;
        }
        if (cardBackAtlas108 != null) {
            cardBackAtlas108.dispose();
            cardBackAtlas108 = null;
        }
        if (cardBackAtlas114 != null) {
            cardBackAtlas114.dispose();
            cardBackAtlas114 = null;
        }
        if (cardBackAtlas119 != null) {
            cardBackAtlas119.dispose();
            cardBackAtlas119 = null;
        }
        if (cardBackAtlas125 != null) {
            cardBackAtlas125.dispose();
            cardBackAtlas125 = null;
        }
        if (cardBackAtlas133 != null) {
            cardBackAtlas133.dispose();
            cardBackAtlas133 = null;
        }
        if (cardBackAtlas144 != null) {
            cardBackAtlas144.dispose();
            cardBackAtlas144 = null;
        }
        if (cardBackAtlas150 != null) {
            cardBackAtlas150.dispose();
            cardBackAtlas150 = null;
        }
        if (cardBackAtlas158 != null) {
            cardBackAtlas158.dispose();
            cardBackAtlas158 = null;
        }
        if (cardBackAtlas167 != null) {
            cardBackAtlas167.dispose();
            cardBackAtlas167 = null;
        }
        if (cardBackAtlas180 != null) {
            cardBackAtlas180.dispose();
            cardBackAtlas180 = null;
        }
        if (cardBackAtlas204 != null) {
            cardBackAtlas204.dispose();
            cardBackAtlas204 = null;
        }
        if (cardBackAtlas230 != null) {
            cardBackAtlas230.dispose();
            cardBackAtlas230 = null;
        }
        // Card sets are only dropped, not disposed. They were built from the atlases just
        // released, and clearing them makes loadCardSet rebuild each set from new atlases, using
        // whatever card pack GameHub reports then.
        cardSet28 = null;
        cardSet36 = null;
        cardSet42 = null;
        cardSet47 = null;
        cardSet51 = null;
        cardSet55 = null;
        cardSet59 = null;
        cardSet63 = null;
        cardSet70 = null;
        cardSet74 = null;
        cardSet80 = null;
        cardSet88 = null;
        cardSet102 = null;
        cardSet108 = null;
        cardSet114 = null;
        cardSet119 = null;
        cardSet125 = null;
        cardSet133 = null;
        cardSet144 = null;
        cardSet150 = null;
        cardSet158 = null;
        cardSet167 = null;
        cardSet180 = null;
        cardSet204 = null;
        cardSet230 = null;
    }

    /**
     * Both indicator states come from the scaled atlas and are cached in separate fields, so the
     * selected and unselected images can be swapped without any further lookup.
     */
    public TextureRegion getIndicatorNotSelected() {
        if (indicatorNotSelected == null) {
            indicatorNotSelected = scaledAtlas.findRegion("indicator_not_selected");
        }
        return indicatorNotSelected;
    }

    public TextureRegion getIndicatorSelected() {
        if (indicatorSelected == null) {
            indicatorSelected = scaledAtlas.findRegion("indicator_selected");
        }
        return indicatorSelected;
    }

    /**
     * Region arrow_down from the scaled atlas, cached on first use.
     */
    public TextureRegion getArrowDown() {
        if (arrowDown == null) {
            arrowDown = scaledAtlas.findRegion("arrow_down");
        }
        return arrowDown;
    }

    /**
     * Region line_main_menu, looked up in the fixed-resolution atlas rather than the scaled one.
     */
    public TextureRegion getLineMainMenu() {
        if (lineMainMenu == null) {
            lineMainMenu = noscalableAtlas.findRegion("line_main_menu");
        }
        return lineMainMenu;
    }

    /**
     * Shares the backWhite field with getBackWhiteTexture, so whichever of the two runs first does
     * the lookup and both return the same cached region.
     */
    public TextureRegion getBackWhite() {
        if (backWhite == null) {
            backWhite = noscalableAtlas.findRegion("back_white");
        }
        return backWhite;
    }

    /**
     * The radio and checkbox regions all come from the scaled atlas, each state with its own
     * field.
     */
    public TextureRegion getRadioChecked() {
        if (radioChecked == null) {
            radioChecked = scaledAtlas.findRegion("radio_checked");
        }
        return radioChecked;
    }

    public TextureRegion getRadioUnchecked() {
        if (radioUnchecked == null) {
            radioUnchecked = scaledAtlas.findRegion("radio_unchecked");
        }
        return radioUnchecked;
    }

    /**
     * Same lookup and same field as getBackWhite, so the two methods return the same object.
     */
    public TextureRegion getBackWhiteTexture() {
        if (backWhite == null) {
            backWhite = noscalableAtlas.findRegion("back_white");
        }
        return backWhite;
    }

    /**
     * Region search from the scaled atlas; getSearchPressed supplies search_pressed from the same
     * atlas.
     */
    public TextureRegion getSearch() {
        if (search == null) {
            search = scaledAtlas.findRegion("search");
        }
        return search;
    }

    /**
     * Region background from the fixed-resolution atlas, distinct from the themed panels returned
     * by backgroundFor.
     */
    public TextureRegion getBackground() {
        if (background == null) {
            background = noscalableAtlas.findRegion("background");
        }
        return background;
    }

    public TextureRegion getSearchPressed() {
        if (searchPressed == null) {
            searchPressed = scaledAtlas.findRegion("search_pressed");
        }
        return searchPressed;
    }

    /**
     * Region settings from the scaled atlas, cached in the settings field.
     */
    public TextureRegion getSettingsTexture() {
        if (settings == null) {
            settings = scaledAtlas.findRegion("settings");
        }
        return settings;
    }

    /**
     * One of the panels backgroundFor can return. The fixed-resolution atlas names these with
     * hyphens, such as background-blue, while the scaled atlas uses underscores.
     */
    public TextureRegion getPanelBlue() {
        if (panelBlue == null) {
            panelBlue = noscalableAtlas.findRegion("background-blue");
        }
        return panelBlue;
    }
    /**
     * The settings_ regions below come from the scaled atlas, each cached in the field named after
     * its suffix.
     */
    public TextureRegion getSettingsAbout() {
        if (settingsAbout == null) {
            settingsAbout = scaledAtlas.findRegion("settings_about");
        }
        return settingsAbout;
    }

    public TextureRegion getPanelGreen() {
        if (panelGreen == null) {
            panelGreen = noscalableAtlas.findRegion("background-green");
        }
        return panelGreen;
    }
    public TextureRegion getSettingsConsent() {
        if (settingsConsent == null) {
            settingsConsent = scaledAtlas.findRegion("settings_consent");
        }
        return settingsConsent;
    }

    public TextureRegion getPanelGreen2() {
        if (panelGreen2 == null) {
            panelGreen2 = noscalableAtlas.findRegion("background-green2");
        }
        return panelGreen2;
    }
    public TextureRegion getSettingsControls() {
        if (settingsControls == null) {
            settingsControls = scaledAtlas.findRegion("settings_controls");
        }
        return settingsControls;
    }

    public TextureRegion getPanelOld() {
        if (panelOld == null) {
            panelOld = noscalableAtlas.findRegion("background-old");
        }
        return panelOld;
    }
    public TextureRegion getSettingsCustomization() {
        if (settingsCustomization == null) {
            settingsCustomization = scaledAtlas.findRegion("settings_customization");
        }
        return settingsCustomization;
    }

    public TextureRegion getPanelRed() {
        if (panelRed == null) {
            panelRed = noscalableAtlas.findRegion("background-red");
        }
        return panelRed;
    }
    public TextureRegion getSettingsLanguage() {
        if (settingsLanguage == null) {
            settingsLanguage = scaledAtlas.findRegion("settings_language");
        }
        return settingsLanguage;
    }

    /**
     * Chooses the full-size panel for a theme. GREEN, GREEN2, RED and BLUE each map to their own
     * panel, and any other constant falls out of the switch to the old-style panel. A null theme
     * throws NullPointerException at the switch. Every branch goes through a caching getter, so
     * repeated calls return the same region objects.
     */
    public TextureRegion backgroundFor(ColorTheme ColorTheme) {
        switch (ColorTheme) {
            case GREEN:
                return getPanelGreen();
            case GREEN2:
                return getPanelGreen2();
            case RED:
                return getPanelRed();
            case BLUE:
                return getPanelBlue();
        }
        // Reached for any theme constant that has no case of its own above.
        return getPanelOld();
    }

    /**
     * Region settings_pressed from the scaled atlas, cached in settingsPressed.
     */
    public TextureRegion getSettingsPressedTexture() {
        if (settingsPressed == null) {
            settingsPressed = scaledAtlas.findRegion("settings_pressed");
        }
        return settingsPressed;
    }

    /**
     * Looked up with createPatch() instead of findRegion() and typed NinePatch, unlike the
     * TextureRegion regions elsewhere. It is cached the same way as the other regions.
     */
    public NinePatch getButtonDown() {
        if (buttonDown == null) {
            buttonDown = scaledAtlas.createPatch("btn_down");
        }
        return buttonDown;
    }

    /**
     * Region star from the scaled atlas, cached in star on first use.
     */
    public TextureRegion getStar() {
        if (star == null) {
            star = scaledAtlas.findRegion("star");
        }
        return star;
    }

    /**
     * Uses the same createPatch() lookup and NinePatch type as getButtonDown.
     */
    public NinePatch getButtonNormal() {
        if (buttonNormal == null) {
            buttonNormal = scaledAtlas.createPatch("btn_normal");
        }
        return buttonNormal;
    }

    /**
     * Region top_controls, and top_controls_pressed below, both from the scaled atlas.
     */
    public TextureRegion getTopControls() {
        if (topControls == null) {
            topControls = scaledAtlas.findRegion("top_controls");
        }
        return topControls;
    }

    public TextureRegion getTopControlsPressed() {
        if (topControlsPressed == null) {
            topControlsPressed = scaledAtlas.findRegion("top_controls_pressed");
        }
        return topControlsPressed;
    }

    /**
     * Resolves the image for one card. The size picks the CardSprites, loading it if needed, and
     * then backCard, suit and rank pick a field. For example, SUIT_2 with RANK_Q and 63 cards
     * returns queenSuit2 from the 63 set; with backCard true the same call returns that set's
     * backRegion whatever the suit and rank.
     */
    TextureRegion findCardRegion(Suit suit, Rank rank, int noCards, boolean backCard) {

        // toCardValue returns the size unchanged, so noCards itself selects the set, and an
        // unlisted size lands on the 230 set.
        CardSprites cardSet = getCardSet(toCardValue(noCards));
        // This check comes before the suit switch, so a back is returned even when the suit or
        // rank is null.
        if (backCard) {
            return cardSet.backRegion;
        }
        // Switching on a null suit throws NullPointerException. For the four regular suits, a null
        // rank throws in the inner switch.
        switch (suit) {
            case SUIT_1:
                switch (rank) {
                    case RANK_2:
                        return cardSet.twoSuit1;
                    case RANK_3:
                        return cardSet.threeSuit1;
                    case RANK_4:
                        return cardSet.fourSuit1;
                    case RANK_5:
                        return cardSet.fiveSuit1;
                    case RANK_6:
                        return cardSet.sixSuit1;
                    case RANK_7:
                        return cardSet.sevenSuit1;
                    case RANK_8:
                        return cardSet.eightSuit1;
                    case RANK_9:
                        return cardSet.nineSuit1;
                    case RANK_10:
                        return cardSet.tenSuit1;
                    case RANK_J:
                        return cardSet.jackSuit1;
                    case RANK_Q:
                        return cardSet.queenSuit1;
                    case RANK_K:
                        return cardSet.kingSuit1;
                    case RANK_A:
                        return cardSet.aceSuit1;
                }
                // A rank without a case here, such as RANK_JOKER, leaves the inner switch and
                // reaches the emptyRegion return at the end.
                break;
            case SUIT_2:
                switch (rank) {
                    case RANK_2:
                        return cardSet.twoSuit2;
                    case RANK_3:
                        return cardSet.threeSuit2;
                    case RANK_4:
                        return cardSet.fourSuit2;
                    case RANK_5:
                        return cardSet.fiveSuit2;
                    case RANK_6:
                        return cardSet.sixSuit2;
                    case RANK_7:
                        return cardSet.sevenSuit2;
                    case RANK_8:
                        return cardSet.eightSuit2;
                    case RANK_9:
                        return cardSet.nineSuit2;
                    case RANK_10:
                        return cardSet.tenSuit2;
                    case RANK_J:
                        return cardSet.jackSuit2;
                    case RANK_Q:
                        return cardSet.queenSuit2;
                    case RANK_K:
                        return cardSet.kingSuit2;
                    case RANK_A:
                        return cardSet.aceSuit2;
                }
                break;
            case SUIT_3:
                switch (rank) {
                    case RANK_2:
                        return cardSet.twoSuit3;
                    case RANK_3:
                        return cardSet.threeSuit3;
                    case RANK_4:
                        return cardSet.fourSuit3;
                    case RANK_5:
                        return cardSet.fiveSuit3;
                    case RANK_6:
                        return cardSet.sixSuit3;
                    case RANK_7:
                        return cardSet.sevenSuit3;
                    case RANK_8:
                        return cardSet.eightSuit3;
                    case RANK_9:
                        return cardSet.nineSuit3;
                    case RANK_10:
                        return cardSet.tenSuit3;
                    case RANK_J:
                        return cardSet.jackSuit3;
                    case RANK_Q:
                        return cardSet.queenSuit3;
                    case RANK_K:
                        return cardSet.kingSuit3;
                    case RANK_A:
                        return cardSet.aceSuit3;
                }
                break;
            case SUIT_4:
                switch (rank) {
                    case RANK_2:
                        return cardSet.twoSuit4;
                    case RANK_3:
                        return cardSet.threeSuit4;
                    case RANK_4:
                        return cardSet.fourSuit4;
                    case RANK_5:
                        return cardSet.fiveSuit4;
                    case RANK_6:
                        return cardSet.sixSuit4;
                    case RANK_7:
                        return cardSet.sevenSuit4;
                    case RANK_8:
                        return cardSet.eightSuit4;
                    case RANK_9:
                        return cardSet.nineSuit4;
                    case RANK_10:
                        return cardSet.tenSuit4;
                    case RANK_J:
                        return cardSet.jackSuit4;
                    case RANK_Q:
                        return cardSet.queenSuit4;
                    case RANK_K:
                        return cardSet.kingSuit4;
                    case RANK_A:
                        return cardSet.aceSuit4;
                }
                break;
            // The special suit ignores rank except for the joker: RANK_JOKER gives jokerRegion,
            // and any other rank, null included, gives specialRegion.
            case SUIT_SPECIAL:
                if (Rank.RANK_JOKER.equals(rank)) {
                    return cardSet.jokerRegion;
                }
                return cardSet.specialRegion;
            // An empty slot gets the set's emptyRegion directly, without looking at the rank.
            case SUIT_EMPTY:
                return cardSet.emptyRegion;
        }
        // Fallback for ranks that have no case in the regular-suit switches above.
        return cardSet.emptyRegion;
    }

    /**
     * Region top_hint; getTopHintPressed supplies top_hint_pressed from the same scaled atlas.
     */
    public TextureRegion getTopHint() {
        if (topHint == null) {
            topHint = scaledAtlas.findRegion("top_hint");
        }
        return topHint;
    }

    /**
     * Checked and unchecked boxes are separate regions in the scaled atlas, each cached in its own
     * field.
     */
    public TextureRegion getCheckboxChecked() {
        if (checkboxChecked == null) {
            checkboxChecked = scaledAtlas.findRegion("checkbox_checked");
        }
        return checkboxChecked;
    }

    public TextureRegion getTopHintPressed() {
        if (topHintPressed == null) {
            topHintPressed = scaledAtlas.findRegion("top_hint_pressed");
        }
        return topHintPressed;
    }

    public TextureRegion getCheckboxUnchecked() {
        if (checkboxUnchecked == null) {
            checkboxUnchecked = scaledAtlas.findRegion("checkbox_unchecked");
        }
        return checkboxUnchecked;
    }


    /**
     * Region top-panel, hyphenated like the other fixed-resolution names, taken from the
     * fixed-resolution atlas.
     */
    public TextureRegion getTopPanel() {
        if (topPanel == null) {
            topPanel = noscalableAtlas.findRegion("top-panel");
        }
        return topPanel;
    }

    /**
     * Region cursor from the fixed-resolution atlas, so it keeps one size on every density.
     */
    public TextureRegion getCursor() {
        if (cursor == null) {
            cursor = noscalableAtlas.findRegion("cursor");
        }
        return cursor;
    }

    /**
     * Region top_restart from the scaled atlas, paired with top_restart_pressed below.
     */
    public TextureRegion getTopRestart() {
        if (topRestart == null) {
            topRestart = scaledAtlas.findRegion("top_restart");
        }
        return topRestart;
    }

    /**
     * First of the numbered example backs, cached like the others in its own field.
     */
    public TextureRegion getExampleBack1() {
        if (exampleBack1 == null) {
            exampleBack1 = scaledAtlas.findRegion("example_back1");
        }
        return exampleBack1;
    }

    /**
     * Pressed-state counterpart of getTopRestart, from the same atlas.
     */
    public TextureRegion getTopRestartPressed() {
        if (topRestartPressed == null) {
            topRestartPressed = scaledAtlas.findRegion("top_restart_pressed");
        }
        return topRestartPressed;
    }

    /**
     * Example back 10, from the scaled atlas.
     */
    public TextureRegion getExampleBack10() {
        if (exampleBack10 == null) {
            exampleBack10 = scaledAtlas.findRegion("example_back10");
        }
        return exampleBack10;
    }

    /**
     * Region top_return, paired with getTopReturnPressed below.
     */
    public TextureRegion getTopReturn() {
        if (topReturn == null) {
            topReturn = scaledAtlas.findRegion("top_return");
        }
        return topReturn;
    }

    /**
     * Example back 11, cached on first call like the rest of the series.
     */
    public TextureRegion getExampleBack11() {
        if (exampleBack11 == null) {
            exampleBack11 = scaledAtlas.findRegion("example_back11");
        }
        return exampleBack11;
    }

    /**
     * Pressed-state counterpart of getTopReturn, looked up in the scaled atlas and cached in
     * topReturnPressed.
     */
    public TextureRegion getTopReturnPressed() {
        if (topReturnPressed == null) {
            topReturnPressed = scaledAtlas.findRegion("top_return_pressed");
        }
        return topReturnPressed;
    }


}
