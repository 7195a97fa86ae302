/*
 * Runs a two-deck pairing solitaire on four columns and sixteen row piles, driven from outside
 * through layoutTable and the card press and release callbacks. Until restored is set, each
 * layoutTable call deals one step through dealNextCard. After that, each call collects at most one
 * finished row pile into tileList and then checks for the end of the game. A player moves a column
 * top onto a same-rank row card, or onto an exposed empty row slot, by selecting it and then
 * clicking a target, or by double-clicking it. The selection lives in selectedCard and is cleared
 * by refreshView, which moveCard and selectCard call before they change it.
 */
package game.screen;

import app.core2.ActionCounter;
import app.core2.Card;
import app.core2.CardHelper;
import app.core2.CardPile;
import app.core2.CardSpacing;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.LevelData;
import app.core2.SolitaireHelper;
import ui.GameCallback;
import ui.GameListener2;

import java.util.Date;

public abstract class PairsSolitaire extends app.core2.SolitaireBase implements GameListener2 {
     /**
      * The column top the player last selected, shown dimmed, or null when nothing is selected.
      * Only refreshView undims it and sets it back to null, so code that replaces or moves the
      * selection calls refreshView first.
      */
     private Card selectedCard = null;

     public PairsSolitaire( ActionCounter counter, CardSpacing spacing, GameCallback callback ) {
          super( counter, spacing, callback );
     }

     // A column's top card may be dropped on the empty top of a row pile
     private boolean canDropOn( Card card, Card target ) {
          if ( card == null ) return false;
          if ( target == null ) return false;
          if ( target.equals(card) ) return false;

          CardPile targetPile = findOwnerPile( target );
          CardPile cardPile = findOwnerPile( card );
          // Either owner lookup coming back null rejects the drop.
          if ( cardPile == null ) return false;
          if ( targetPile == null ) return false;
          // The target must be the current top of its pile and report isEmpty, so a row pile whose
          // top is a real card is never a drop target here; isValidMove covers that case instead.
          if ( !target.equals(targetPile.getTop()) ) return false;
          if ( !layout.columnList.contains(cardPile) ) return false;
          if ( !layout.rowList.contains(targetPile) ) return false;
          return target.isEmpty();
     }

     // A column's card may go onto a row pile card of the same rank
     private boolean isValidMove( Card card, Card target ) {
          boolean f = false;
          if ( card == null ) return f;
          if ( target == null ) return f;
          if ( card.equals(target) ) return f;
          if ( card.isEmpty() ) return f;
          if ( target.isEmpty() ) return f;

          CardPile cardPile = findOwnerPile( card );
          CardPile targetPile = findOwnerPile( target );
          // The rank match sets the result, and the pile checks can only clear it: a card outside
          // the columns, or a target outside the row piles, gives false. Empty cards are already
          // rejected above, so empty slots are handled only by canDropOn.
          f = CardHelper.hasSameRank( card, target );
          if ( !layout.columnList.contains(cardPile) ) f = false;
          if ( !layout.rowList.contains(targetPile) ) f = false;

          return f;
     }

     /**
      * Returns the first row pile in rowList order whose top passes canDropOn, or null when no row
      * pile shows an empty slot. For example, if piles 0 and 1 hold cards and pile 2 is bare, pile
      * 2 is returned.
      */
     private CardPile findDropTarget( Card card ) {
          for ( CardPile pile : layout.rowList ) {
               if ( canDropOn(card,pile.getTop()) ) return pile;
          }

          return null;
     }

     private void moveCard( Card card, Card target ) {
          if ( card == null ) return;
          if ( target == null ) return;

          CardPile cardPile = findOwnerPile( card );
          CardPile targetPile = findOwnerPile( target );
          if ( cardPile == null ) return;
          if ( targetPile == null ) return;

          // completeTurn runs before the piles change, and refreshView drops the selection so the
          // moved card is undimmed before it leaves its column. The card goes onto the target's
          // owner pile, so target only serves to pick that pile.
          completeTurn();
          refreshView();
          cardPile.removeCard( card );
          targetPile.addCard( card );
          GameHub.playSlideSound();

          playMoveSound();
     }

     private void collectCompleted() {
          if ( isAnimating() ) return;
          // Does nothing while animating, and clears at most one pile per call: the first in
          // rowList order that holds exactly three cards. Later layoutTable calls pick up any
          // others.
          for ( int i = 0;i < layout.rowList.size();i++ ) {
               CardPile pile = layout.rowList.get(i);
               if ( pile.size() == 3 ) {
                    refreshView();
                    // The top two cards always go to tileList, and the third follows only when
                    // those two fail isValidPair. For example, with A, B, C from bottom to top, C
                    // and then B move; A moves as well only if B and C are not a valid pair.
                    Card first = pile.removeLast();
                    Card second = pile.removeLast();
                    layout.tileList.addCard( first );
                    layout.tileList.addCard( second );

                    if ( !app.core2.SolitaireBase.isValidPair(first,second) ) {
                         Card third = pile.removeLast();
                         layout.tileList.addCard( third );
                    }

                    playPutSound();
                    break;
               }
          }
     }

     /**
      * Only a non-empty card on top of a column pile can be selected, and any other card is
      * ignored with the current selection left in place. refreshView clears the old selection
      * before the new card is stored and dimmed.
      */
     private void selectCard( Card card ) {
          CardPile pile = findOwnerPile( card );
          if ( pile == null ) return;

          if ( card.isEmpty() ) return;

          if ( !card.equals(pile.getTop()) ) return;
          if ( !layout.columnList.contains(pile) ) return;

          refreshView();
          selectedCard = card;
          CardHelper.dimCard( card );
     }

     // Deals one step per call: the four columns first, then one card to each row pile
     private void dealNextCard () {
          // hintIndex counts deal steps. Steps 1 to 4 give 22 cards to each column (88 in all),
          // and steps 5 to 20 give one card each to row piles 0 to 15, for 104 cards in total,
          // matching the two dealCards(52) calls in setupPiles. Calls made while animating deal
          // nothing, and calls past step 20 match no branch and only play the sound.
          if ( isAnimating() ) return;
          hintIndex++;
          if ( hintIndex == 1 ) {
               layout.columnList.get(0).addAll(board2.takeCards(22));
          } else if ( hintIndex == 2 ) {
               layout.columnList.get(1).addAll(board2.takeCards(22));
          } else if ( hintIndex == 3 ) {
               layout.columnList.get(2).addAll(board2.takeCards(22));
          } else if ( hintIndex == 4 ) {
               layout.columnList.get(3).addAll(board2.takeCards(22));
          } else if ( hintIndex == 5 ) {
               layout.rowList.get(0).addCard(board2.dealNext());
          } else if ( hintIndex == 6 ) {
               layout.rowList.get(1).addCard(board2.dealNext());
          } else if ( hintIndex == 7 ) {
               layout.rowList.get(2).addCard(board2.dealNext());
          } else if ( hintIndex == 8 ) {
               layout.rowList.get(3).addCard(board2.dealNext());
          } else if ( hintIndex == 9 ) {
               layout.rowList.get(4).addCard(board2.dealNext());
          } else if ( hintIndex == 10 ) {
               layout.rowList.get(5).addCard(board2.dealNext());
          } else if ( hintIndex == 11 ) {
               layout.rowList.get(6).addCard(board2.dealNext());
          } else if ( hintIndex == 12 ) {
               layout.rowList.get(7).addCard(board2.dealNext());
          } else if ( hintIndex == 13 ) {
               layout.rowList.get(8).addCard(board2.dealNext());
          } else if ( hintIndex == 14 ) {
               layout.rowList.get(9).addCard(board2.dealNext());
          } else if ( hintIndex == 15 ) {
               layout.rowList.get(10).addCard(board2.dealNext());
          } else if ( hintIndex == 16 ) {
               layout.rowList.get(11).addCard(board2.dealNext());
          } else if ( hintIndex == 17 ) {
               layout.rowList.get(12).addCard(board2.dealNext());
          } else if ( hintIndex == 18 ) {
               layout.rowList.get(13).addCard(board2.dealNext());
          } else if ( hintIndex == 19 ) {
               layout.rowList.get(14).addCard(board2.dealNext());
          } else if ( hintIndex == 20 ) {
               layout.rowList.get(15).addCard(board2.dealNext());
               // Marks the deal finished, so the next layoutTable call switches to the play phase.
               restored = true;
          }

          playPutSound();
     }

     @Override
     public void onMoveMade( ) { 
          if ( isAnimating() ) return;

          initPasses();

          // Resumes after passIndex and stores each visited pass there, so the next call continues
          // past the pass that last suggested a move. Passes 0 to 3 look for a row top of equal
          // rank that also forms a valid pair, passes 4 to 7 use findSingleTopCard, and passes 8
          // to 11 accept equal rank without a pair. For example, pass 9 inspects column 9 - 8 = 1.
          for ( int index = this.passIndex+1;index < this.passLimit;index++ ) {
               this.passIndex = index;

               // Column to pairs
               if ( index > -1 && index < 4 && layout.columnList.get(index).size() > 0 ) {
                    Card card = layout.columnList.get(index).getTop();
                    Card target = null;

                    for ( CardPile pile : layout.rowList ) {
                         // A row pile is skipped unless its top both matches in rank and forms a
                         // valid pair; the first such pile in rowList order becomes the target.
                         if ( !isValidMove(card,pile.getTop()) || !app.core2.SolitaireBase.isValidPair(card,pile.getTop()) ) continue;
                         target = pile.getTop();
                         break;
                    }

                    if ( target != null ) {
                         alignCardTo( card, target );
                         return;
                    }
               }

               if ( index > 3 && index < 8 ) {
                    int column = index-4;
                    if ( layout.columnList.get(column).size() > 0 ) {
                         Card card = layout.columnList.get(column).getTop();
                         // Whatever findSingleTopCard returns is taken as the target, with no rank
                         // or pair test here.
                         Card target = SolitaireHelper.findSingleTopCard(layout.rowList);

                         if ( target != null ) {
                              alignCardTo( card, target );
                              return;
                         }
                    }
               }

               // Column to a same-rank card that is not a pair
               if ( index > 7 && index < 12 ) {
                    int column = index-8;
                    if ( layout.columnList.get(column).size() > 0 ) {
                         Card card = layout.columnList.get(column).getTop();
                         Card target = null;

                         for ( CardPile pile : layout.rowList ) {
                              if ( !isValidMove(card,pile.getTop()) ) continue;
                              if ( app.core2.SolitaireBase.isValidPair(card,pile.getTop()) ) continue;
                              target = pile.getTop();
                              break;
                         }
                         if ( target != null ) {
                              alignCardTo( card, target );
                              return;
                         }
                    }
               }

               // adjustPassIndex may move the loop counter, and the loop then resumes at the
               // returned value plus one.
               index = adjustPassIndex( index );
          }
     }

     @Override
     public boolean isDealComplete( CardPile deck ) {
          // A deck of a single card is accepted without further checks.
          if ( deck.size() == 1 ) {
               return true;
          }

          // Checks the 16 cards from position 88, after the four 22-card column blocks: any rank
          // found more than four times among them rejects the deal.
          CardPile dealt = deck.subPile(88,16);
          for ( int i = 0;i < dealt.size();i++ ) {
               Card card = dealt.cardAt(i);
               if ( card == null ) continue;
               if ( dealt.countMatching(card.getRank()) > 4 ) {
                    DebugFlags.log( "Should restart + " + new Date() );
                    return false;
               }
          }

          // Positions 21, 43, 65 and 87 are the last cards of the four 22-card blocks, for example
          // 2 * 22 - 1 = 43. The deal is accepted only if one of them shares a rank with one of
          // the 16 cards. f ends true only after a match, because both loops break as soon as it
          // is set.
          CardPile columnTops = new CardPile();
          columnTops.addCard( deck.cardAt(21) );
          columnTops.addCard( deck.cardAt(43) );
          columnTops.addCard( deck.cardAt(65) );
          columnTops.addCard( deck.cardAt(87) );

          boolean f = false;
          for ( int i = 0;i < columnTops.size();i++ ) {
               Card card = columnTops.cardAt(i);
               for ( int j = 0;j < dealt.size();j++ ) {
                    f = CardHelper.hasSameRank( card, dealt.cardAt(j) );
                    if ( f ) break;
               }

               if ( f ) break;
          }

          if ( !f ) {
               DebugFlags.log( "Should restart because there are no moves + " + (new Date()) );
               return false;
          }

          return true;
     }

     @Override
     protected void setupPiles() {
          // Two 52-card deals supply the 104 cards that dealNextCard hands out.
          dealCards(52);
          dealCards(52);
     }

     @Override
     public int getPassCount() { 
          // Matches the three groups of four passes in onMoveMade, one pass per column in each
          // group.
          return 12;
     }

     @Override
     public boolean isLost() {
          // Lost only when no column top can go anywhere, neither onto a same-rank row top nor
          // onto an exposed empty slot. Both checks return false for a null card.
          for ( CardPile column : layout.columnList ) {
               Card card = column.getTop();

               for ( CardPile pile : layout.rowList ) {
                    if ( isValidMove(card, pile.getTop()) ) return false;
                    
                    if ( canDropOn(card, pile.getTop()) ) return false;
               }
          }

          return true;
     }

     @Override
     public boolean canRestart() { 
          // Restart is offered only once tileList holds more than 70 cards: 71 allows it and 70
          // does not.
          return layout.tileList.size() > 70; 
     }

     @Override
     public boolean isWon() { 
          // Won when every column is empty and no row pile holds more than one card.
          if ( isAnimating() ) return false;
          if ( !SolitaireHelper.totalCardsEquals(layout.columnList,0) ) return false;

          for ( CardPile pile : layout.rowList ) {
               if ( pile.size() > 1 ) return false;
          }

          return true; 
     }

     @Override
     public void layoutTable() {
          // Before restored is set, every layout call deals one more step. After that, each call
          // runs the play-phase checks, collecting at most one finished row pile and then testing
          // for the end of the game.
          if ( !restored ) {
               dealNextCard();
          } else {
               onBoardReady();
               pauseAudio();
               checkAutoRestart();

               collectCompleted();
               checkGameEnd();
          }
     }

     @Override
     public void onCardReleased( Card action ) {
          // Handles a two-step move. With no selection, the released card is selected. With a
          // selection, a same-rank row card or an empty row slot receives the selected card, and
          // any other card becomes the new selection. Releases while animating, or on a card
          // outside every pile, are ignored.
          if ( isAnimating() ) return;
          CardPile pile = findOwnerPile( action );
          if ( pile == null ) return;

          Card selected = selectedCard;

          if ( selected == null ) { 
               selectCard( action );
               return; 
          }

          if ( isValidMove(selected, action) || canDropOn(selectedCard, action) ) {
               moveCard( selectedCard, action);
          } else {
               selectCard( action );
               return; 
          }
     }

     @Override
     public void onCardPressed( Card action ) { 
          // The double-click path sends a column top straight to the first empty row slot, or
          // selects it when no slot is free; playMoveSound is called after either outcome.
          if ( isAnimating() ) return;
          if ( SolitaireHelper.isDoubleClickOff() ) return;

          CardPile pile = findOwnerPile( action );
          if ( pile == null ) return;
          if ( !layout.columnList.contains(pile) ) return;
          if ( !action.equals(pile.getTop()) ) return;

          CardPile target = findDropTarget( action );
          if ( target != null ) { 
               moveCard( action, target.getTop() );
          } else { selectCard( action ); }

          playMoveSound();
     }

     @Override
     public void refreshView() {
          // While animating, the selection is kept as it is, so a card can stay dimmed until a
          // later call.
          if ( isAnimating() ) return;
          Card selected = selectedCard;
          if ( selected != null ) {
               CardHelper.undimCard( selected );
               selectedCard = null;
          }
     }

     @Override
     protected void createPiles() {
          // Rebuilds the piles on a fresh LevelData: four columns, sixteen row piles each given an
          // empty slot through addEmptySlot, and tileList, which also gets one.
          layout = new LevelData();

          for ( int i = 0;i < 4;i++ ) {
               layout.columnList.add( new CardPile() );
          }

          for ( int i = 0;i < 16;i++ ) {
               layout.rowList.add( new CardPile() );

               addEmptySlot( layout.rowList.get(i) );
          }

          addEmptySlot( layout.tileList );
     }
}
