/*
 * Groups the piles of one layout. Several single CardPile fields and three lists of piles are
 * final and created empty, while stateArray starts null and can be assigned later.
 */
package app.core2;

import java.util.ArrayList;

public class LevelData {

    public final CardPile gridCells = new CardPile();

    public final CardPile cellList = new CardPile();

    public final ArrayList<CardPile> rowList = new ArrayList<>();

    public final CardPile tileList = new CardPile();

    public final CardPile chipList = new CardPile();

    public final ArrayList<CardPile> columnList = new ArrayList<>();

    public Card[] stateArray = null;

    public final CardPile markList = new CardPile();

    public final ArrayList<CardPile> rowSlots = new ArrayList<>();
}
