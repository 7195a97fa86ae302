/*
 * Looks up every card image once from texture atlases and keeps them as final regions for drawing.
 * Face images come from one atlas under names built from a section prefix, a rank and a suit
 * number. The back image comes from a second atlas, chosen by the card back read from GameHub at
 * construction time. Since the regions are final, a new CardSprites must be built to show a
 * different back or section. TextureAtlas.findRegion returns null for a name not present in the
 * atlas, so any field can be null.
 */
package app.core2;

import app.cards.CardBack;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

class CardSprites {

    /**
     * Four suits of thirteen ranks each, plus back, joker, empty-slot and special images.
     */
    final TextureRegion backRegion, jokerRegion, emptyRegion,
            specialRegion, twoSuit1, threeSuit1, fourSuit1, fiveSuit1, sixSuit1, sevenSuit1, eightSuit1, nineSuit1,
            tenSuit1, jackSuit1, queenSuit1, kingSuit1, aceSuit1, twoSuit2, threeSuit2, fourSuit2, fiveSuit2, sixSuit2,
            sevenSuit2, eightSuit2, nineSuit2, tenSuit2, jackSuit2, queenSuit2, kingSuit2, aceSuit2, twoSuit3, threeSuit3,
            fourSuit3, fiveSuit3, sixSuit3, sevenSuit3, eightSuit3, nineSuit3, tenSuit3, jackSuit3, queenSuit3, kingSuit3,
            aceSuit3, twoSuit4, threeSuit4, fourSuit4, fiveSuit4, sixSuit4, sevenSuit4, eightSuit4, nineSuit4, tenSuit4,
            jackSuit4, queenSuit4, kingSuit4, aceSuit4;

    /**
     * section selects one set of images in both atlases, and back supplies only the card back.
     */
    CardSprites(String section, TextureAtlas atlas, TextureAtlas back) {
        // Only this lookup uses the back atlas; every other region comes from atlas.
        backRegion = back.findRegion(section + backSuffix());
        jokerRegion = atlas.findRegion(section + "_joker");
        emptyRegion = atlas.findRegion(section + "_card_empty");
        specialRegion = atlas.findRegion(section + "_card_special");
        // Names follow section + "_" + rank + "_" + suit number + "_", with J, Q, K and A for the
        // court ranks and the ace.
        twoSuit1 = atlas.findRegion(section + "_2_1_");
        threeSuit1 = atlas.findRegion(section + "_3_1_");
        fourSuit1 = atlas.findRegion(section + "_4_1_");
        fiveSuit1 = atlas.findRegion(section + "_5_1_");
        sixSuit1 = atlas.findRegion(section + "_6_1_");
        sevenSuit1 = atlas.findRegion(section + "_7_1_");
        eightSuit1 = atlas.findRegion(section + "_8_1_");
        nineSuit1 = atlas.findRegion(section + "_9_1_");
        tenSuit1 = atlas.findRegion(section + "_10_1_");
        jackSuit1 = atlas.findRegion(section + "_J_1_");
        queenSuit1 = atlas.findRegion(section + "_Q_1_");
        kingSuit1 = atlas.findRegion(section + "_K_1_");
        aceSuit1 = atlas.findRegion(section + "_A_1_");
        twoSuit2 = atlas.findRegion(section + "_2_2_");
        threeSuit2 = atlas.findRegion(section + "_3_2_");
        fourSuit2 = atlas.findRegion(section + "_4_2_");
        fiveSuit2 = atlas.findRegion(section + "_5_2_");
        sixSuit2 = atlas.findRegion(section + "_6_2_");
        sevenSuit2 = atlas.findRegion(section + "_7_2_");
        eightSuit2 = atlas.findRegion(section + "_8_2_");
        nineSuit2 = atlas.findRegion(section + "_9_2_");
        tenSuit2 = atlas.findRegion(section + "_10_2_");
        jackSuit2 = atlas.findRegion(section + "_J_2_");
        queenSuit2 = atlas.findRegion(section + "_Q_2_");
        kingSuit2 = atlas.findRegion(section + "_K_2_");
        aceSuit2 = atlas.findRegion(section + "_A_2_");
        twoSuit3 = atlas.findRegion(section + "_2_3_");
        threeSuit3 = atlas.findRegion(section + "_3_3_");
        fourSuit3 = atlas.findRegion(section + "_4_3_");
        fiveSuit3 = atlas.findRegion(section + "_5_3_");
        sixSuit3 = atlas.findRegion(section + "_6_3_");
        sevenSuit3 = atlas.findRegion(section + "_7_3_");
        eightSuit3 = atlas.findRegion(section + "_8_3_");
        nineSuit3 = atlas.findRegion(section + "_9_3_");
        tenSuit3 = atlas.findRegion(section + "_10_3_");
        jackSuit3 = atlas.findRegion(section + "_J_3_");
        queenSuit3 = atlas.findRegion(section + "_Q_3_");
        kingSuit3 = atlas.findRegion(section + "_K_3_");
        aceSuit3 = atlas.findRegion(section + "_A_3_");
        twoSuit4 = atlas.findRegion(section + "_2_4_");
        threeSuit4 = atlas.findRegion(section + "_3_4_");
        fourSuit4 = atlas.findRegion(section + "_4_4_");
        fiveSuit4 = atlas.findRegion(section + "_5_4_");
        sixSuit4 = atlas.findRegion(section + "_6_4_");
        sevenSuit4 = atlas.findRegion(section + "_7_4_");
        eightSuit4 = atlas.findRegion(section + "_8_4_");
        nineSuit4 = atlas.findRegion(section + "_9_4_");
        tenSuit4 = atlas.findRegion(section + "_10_4_");
        jackSuit4 = atlas.findRegion(section + "_J_4_");
        queenSuit4 = atlas.findRegion(section + "_Q_4_");
        kingSuit4 = atlas.findRegion(section + "_K_4_");
        aceSuit4 = atlas.findRegion(section + "_A_4_");
    }

    /**
     * Each listed back maps to its own numbered suffix; any other value falls to the default.
     */
    private String backSuffix() {
        CardBack q = GameHub.getCardBack();
        switch (q) {
            case BACK1:
                return "_back1_";
            case BACK2:
                return "_back2_";
            case BACK3:
                return "_back3_";
            case BACK4:
                return "_back4_";
            case BACK5:
                return "_back5_";
            case BACK6:
                return "_back6_";
            case BACK7:
                return "_back7_";
            case BACK8:
                return "_back8_";
            case BACK9:
                return "_back9_";
            case BACK10:
                return "_back10_";
            case BACK11:
                return "_back11_";
            case BACK12:
                return "_back12_";
            case BACK13:
                return "_back13_";
            case BACK14:
                return "_back14_";
            case BACK15:
                return "_back15_";
            default:
                return "_back16_";
        }
    }
}
