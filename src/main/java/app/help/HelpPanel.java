/*
 * Builds a four-page help overlay in scene2d: a full-screen dim layer and a panel with a backdrop,
 * close, next and previous buttons, and four indicator dots. The current page is held in step. The
 * next and previous handlers change step, update the dots and call layout. layout builds that
 * page's actors on first use, detaches the other pages' actors and starts the page's looping
 * animation. Each animation round checks step again, so a page change ends the old loop. The show
 * methods and hideThen fade the overlay, and the buttons ignore clicks until a fade finishes.
 */
package app.help;

import app.cards.DialogId;
import app.cards.PromptId;

import ui.GameCallback;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ui.Page;

import com.badlogic.gdx.Gdx;

/**
 * Help overlay with four pages (controls and three swipe gestures),
 * paged with the next and previous buttons and closed with the close button.
 */
public abstract class HelpPanel extends Group implements Page {
  /**
   * Inner group holding everything except the dim layer; layout makes it GameHub.boardLeftX wide,
   * places it at x = GameHub.boardWidth, and the fades run on it.
   */
  private final Group panel;
  private final Image backdrop;
  private final TextButton closeButton;
  private final TextButton nextButton;
  private final TextButton prevButton;
  /**
   * Full-screen translucent layer behind the panel; it fades with the panel but has no listener of
   * its own here.
   */
  private final RegionWidget dimBackground;
  /**
   * Page indicators for steps 0 to 3; updateDots gives the selected region to the one whose index
   * equals step.
   */
  private final RegionWidget dot0;
  private final RegionWidget dot1;
  private final RegionWidget dot2;
  private final RegionWidget dot3;
  /**
   * Current page, kept in 0..3 by nextStep and prevStep; layout and every animation round read it
   * to decide what to show and whether to keep looping.
   */
  private int step = 0;
  /**
   * The page actors below stay null until their page is first laid out, when the matching ensure
   * method creates them; after that they are reused and only attached or detached.
   */
  private Label controlsTitle = null;
  private Label controlsText = null;
  private RegionWidget leftIcon = null;
  private RegionWidget dragIcon = null;
  private RegionWidget undoIcon = null;
  private RegionWidget rightIcon = null;
  private RegionWidget pulseIcon = null;
  private Label mode1Title = null;
  private Label mode1Hint = null;
  private RegionWidget mode1Icon = null;
  private Label mode2Title = null;
  private Label mode2Hint = null;
  private RegionWidget mode2Icon = null;
  private Label mode3Title = null;
  private Label mode3Hint = null;
  private RegionWidget mode3Icon = null;
  /**
   * False while a fade runs; all three button listeners do nothing until a fade callback sets it
   * back to true.
   */
  private boolean canDismiss = false;
  /**
   * Set by showCompact and cleared by showFull; when true, layout raises the panel's bottom edge
   * by GameHub.topPadding while its top edge stays where it was.
   */
  private boolean compact = false;

  /**
   * Creates the permanent actors once. prevButton is built but not attached because the overlay
   * starts on step 0, and nextStep attaches it when leaving that page.
   */
  protected HelpPanel() {
    dimBackground = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
    addActor(dimBackground);
    panel = new Group();
    addActor(panel);
    backdrop = new Image(RendererHolder.getInstance().getBackWhite());
    backdrop.setZIndex(100);
    panel.addActor(backdrop);
    closeButton = new TextButton(GameHub.getString("BTN_CLOSE"), UiStyles.textButtonStyle());
    closeButton.setTransform(true);
    closeButton.setZIndex(1000);
    // Close hands control to the subclass through onClose, but only once the current fade has
    // finished.
    closeButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (canDismiss) {
          onClose();
        }
      }
    });
    panel.addActor(closeButton);
    nextButton = new TextButton(GameHub.getString("BTN_NEXT"), UiStyles.textButtonStyle());
    nextButton.setTransform(true);
    nextButton.setZIndex(1000);
    // Next and previous share the canDismiss gate, so a page change cannot start in the middle of
    // a fade.
    nextButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (canDismiss) {
          nextStep();
        }
      }
    });
    panel.addActor(nextButton);
    prevButton = new TextButton(GameHub.getString("BTN_PREV"), UiStyles.textButtonStyle());
    prevButton.setTransform(true);
    prevButton.setZIndex(1000);
    prevButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (canDismiss) {
          prevStep();
        }
      }
    });
    // dot0 starts selected to match step = 0, so the indicators are right before updateDots first
    // runs.
    dot0 = new RegionWidget(RendererHolder.getInstance().getIndicatorSelected());
    panel.addActor(dot0);
    dot1 = new RegionWidget(RendererHolder.getInstance().getIndicatorNotSelected());
    panel.addActor(dot1);
    dot2 = new RegionWidget(RendererHolder.getInstance().getIndicatorNotSelected());
    panel.addActor(dot2);
    dot3 = new RegionWidget(RendererHolder.getInstance().getIndicatorNotSelected());
    panel.addActor(dot3);
    setTransform(false);
  }

  /**
   * Moves one page forward and keeps the edge buttons in step: leaving page 0 attaches prevButton,
   * and reaching page 3 detaches nextButton. On page 3 no branch matches, so step stays 3, but the
   * dots and layout are still refreshed. Exceptions go to GameHub.reportError with next_help
   * rather than escaping the click handler.
   */
  private void nextStep() {
    try {
      if (step == 0) {
        step++;
        panel.addActor(prevButton);
      }
      else if (step == 1) {
        step++;
      }
      else if (step == 2) {
        step++;
        panel.removeActor(nextButton);
      }
      updateDots();
      layout();
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.next_help, ex);
    }
  }

  /**
   * Mirror of nextStep: leaving page 3 attaches nextButton again, and reaching page 0 detaches
   * prevButton. On page 0 only the refresh happens.
   */
  private void prevStep() {
    try {
      if (step == 3) {
        step--;
        panel.addActor(nextButton);
      }
      else if (step == 2) {
        step--;
      }
      else if (step == 1) {
        step--;
        panel.removeActor(prevButton);
      }
      updateDots();
      layout();
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.prev_help, ex);
    }
  }

  /**
   * Creates the controls page actors on first use; leftIcon and rightIcon share the empty-card
   * region, and dragIcon and undoIcon are the two card states swapped during the loop.
   */
  private void ensureMode0Actors() {
    if (controlsTitle == null) {
      controlsTitle = new Label(GameHub.getString("CONTROLS"), UiStyles.labelFontStyle());
      controlsTitle.setWrap(true);
      controlsTitle.setAlignment(Align.center);
    }
    if (controlsText == null) {
      controlsText = new Label(GameHub.getString("HELP_MODE0_DEF"), UiStyles.labelPlainStyle());
      controlsText.setWrap(true);
      controlsText.setAlignment(Align.center);
    }
    if (dragIcon == null)
      dragIcon = new RegionWidget(RendererHolder.getInstance().getCardPack1());
    if (undoIcon == null)
      undoIcon = new RegionWidget(RendererHolder.getInstance().getCardPressed());
    if (leftIcon == null)
      leftIcon = new RegionWidget(RendererHolder.getInstance().getCardEmpty());
    if (rightIcon == null)
      rightIcon = new RegionWidget(RendererHolder.getInstance().getCardEmpty());
    if (pulseIcon == null) {
      pulseIcon = new RegionWidget(RendererHolder.getInstance().getTouch());
      // Origin at the centre, so the scaleBy pulses in playBounce and playPulseThen grow the touch
      // icon around its middle instead of its lower-left corner.
      pulseIcon.setOrigin(pulseIcon.getWidth() / 2, pulseIcon.getHeight() / 2);
    }
  }

  /**
   * Pages 1 to 3 each get a font-style title, a plain hint and their own touch icon, all wrapped
   * and centred so they fit the panel width set in layout.
   */
  private void ensureMode1Actors() {
    if (mode1Title == null) {
      mode1Title = new Label(GameHub.getString("HELP_MODE1_CAPTION"), UiStyles.labelFontStyle());
      mode1Title.setWrap(true);
      mode1Title.setAlignment(Align.center);
    }
    if (mode1Hint == null) {
      mode1Hint = new Label(GameHub.getString("SWIPE_TO_HINT"), UiStyles.labelPlainStyle());
      mode1Hint.setWrap(true);
      mode1Hint.setAlignment(Align.center);
    }
    if (mode1Icon == null)
      mode1Icon = new RegionWidget(RendererHolder.getInstance().getTouch());
  }

  private void ensureMode2Actors() {
    if (mode2Title == null) {
      mode2Title = new Label(GameHub.getString("HELP_MODE2_CAPTION"), UiStyles.labelFontStyle());
      mode2Title.setWrap(true);
      mode2Title.setAlignment(Align.center);
    }
    if (mode2Hint == null) {
      mode2Hint = new Label(GameHub.getString("SWIPE_TO_UNDO"), UiStyles.labelPlainStyle());
      mode2Hint.setWrap(true);
      mode2Hint.setAlignment(Align.center);
    }
    if (mode2Icon == null)
      mode2Icon = new RegionWidget(RendererHolder.getInstance().getTouch());
  }

  private void ensureMode3Actors() {
    if (mode3Title == null) {
      mode3Title = new Label(GameHub.getString("HELP_MODE3_CAPTION"), UiStyles.labelFontStyle());
      mode3Title.setWrap(true);
      mode3Title.setAlignment(Align.center);
    }
    if (mode3Hint == null) {
      mode3Hint = new Label(GameHub.getString("HELP_MODE3_DEF"), UiStyles.labelPlainStyle());
      mode3Hint.setWrap(true);
      mode3Hint.setAlignment(Align.center);
    }
    if (mode3Icon == null)
      mode3Icon = new RegionWidget(RendererHolder.getInstance().getTouch());
  }

  /**
   * Completion of the hideThen fade: buttons come back on, then the caller's callback runs. The
   * callback is called directly, so null fails here.
   */
  private void onShowFinished(GameCallback callback) {
    canDismiss = true;
    callback.run();
  }

  private void onFadeInFinished(GameCallback callback) {
    canDismiss = true;
    callback.run();
  }

  /**
   * Restarts the intro animation loop of step 0 on the next frame (Gdx.app.postRunnable).
   */
  private void scheduleIntro(float earlyDelay) {
    final HelpPanel self = this;
    // The restart comes from inside dragIcon's delay action in playFade, and playIntro clears
    // dragIcon's actions, so the new round is deferred to the next frame rather than run inside
    // that action.
    Gdx.app.postRunnable(() -> self.runIntro(earlyDelay));
  }

  private void runIntro(float earlyDelay) {
    playIntro(earlyDelay);
  }

  /**
   * Intro loop: shows the drag icon on the left again, then restarts the loop.
   */
  private void scheduleBounce(float earlyDelay) {
    final HelpPanel self = this;
    playFade(new GameCallback() {
      @Override
      public void run() {
        self.scheduleIntro(earlyDelay);
      }
    });
  }

  /**
   * Intro loop: slides the undo icon to the left.
   */
  private void scheduleSlide(float earlyDelay) {
    final HelpPanel self = this;
    playSlide(new GameCallback() {
      @Override
      public void run() {
        self.scheduleBounce(earlyDelay);
      }
    });
  }

  /**
   * Intro loop: pulses the touch icon over the left icon.
   */
  private void schedulePulse(float earlyDelay) {
    final HelpPanel self = this;
    playPulseThen(new GameCallback() {
      @Override
      public void run() {
        self.scheduleSlide(earlyDelay);
      }
    });
  }

  /**
   * Intro loop: swaps the drag icon for the undo icon.
   */
  private void scheduleIconFade(float earlyDelay) {
    final HelpPanel self = this;
    playPulse(new GameCallback() {
      @Override
      public void run() {
        self.schedulePulse(earlyDelay);
      }
    });
  }

  private void moveMode1Hand(RegionWidget icon, final float iconX, final float iconY) {
    animateMode1Hand(icon, iconX, iconY);
  }

  /**
   * Puts the icon back at its start position and queues the next round of the animation.
   */
  private void moveMode1HandTo(final RegionWidget icon, float iconX, final float iconY) {
    // Snaps back to the recorded start so every round slides the same distance from the same
    // place, then posts the next slide to the next frame, outside the completion callback of the
    // slide that just ended.
    icon.setPosition(iconX, iconY);
    final HelpPanel self = this;
    Gdx.app.postRunnable(() -> self.moveMode1Hand(icon, iconX, iconY));
  }

  private void moveMode2Hand(RegionWidget icon, final float iconX, final float iconY) {
    animateMode2Hand(icon, iconX, iconY);
  }

  /**
   * Puts the icon back at its start position and queues the next round of the animation.
   */
  private void moveMode2HandTo(final RegionWidget icon, float iconX, final float iconY) {
    // Same reset and re-queue for page 2.
    icon.setPosition(iconX, iconY);
    final HelpPanel self = this;
    Gdx.app.postRunnable(() -> self.moveMode2Hand(icon, iconX, iconY));
  }

  private void moveMode3Hand(RegionWidget icon, final float iconX, final float iconY, final float middle) {
    animateMode3Hand(icon, iconX, iconY, middle);
  }

  /**
   * Puts the icon back at its start position and queues the next round of the animation.
   */
  private void moveMode3HandTo(final RegionWidget icon, final float iconX, final float iconY, final float middle) {
    // Same reset and re-queue for page 3, carrying the slide distance middle along.
    icon.setPosition(iconX, iconY);
    final HelpPanel self = this;
    Gdx.app.postRunnable(() -> self.moveMode3Hand(icon, iconX, iconY, middle));
  }

  /**
   * Detaches every page actor that does not belong to activeStep. Case 0 leaves the controls
   * actors alone, because playIntro, which runs right after, attaches them itself and takes
   * undoIcon off.
   */
  private void removeModeActors(int activeStep) {
    switch (activeStep) {
      case 0:
        panel.removeActor(mode1Title);
        panel.removeActor(mode1Hint);
        panel.removeActor(mode1Icon);
        panel.removeActor(mode2Title);
        panel.removeActor(mode2Hint);
        panel.removeActor(mode2Icon);
        panel.removeActor(mode3Title);
        panel.removeActor(mode3Hint);
        panel.removeActor(mode3Icon);
        break;
      case 3:
        panel.removeActor(controlsTitle);
        panel.removeActor(controlsText);
        panel.removeActor(dragIcon);
        panel.removeActor(leftIcon);
        panel.removeActor(rightIcon);
        panel.removeActor(undoIcon);
        panel.removeActor(pulseIcon);
        panel.removeActor(mode1Title);
        panel.removeActor(mode1Hint);
        panel.removeActor(mode1Icon);
        panel.removeActor(mode2Title);
        panel.removeActor(mode2Hint);
        panel.removeActor(mode2Icon);
        break;
      case 2:
        panel.removeActor(controlsTitle);
        panel.removeActor(controlsText);
        panel.removeActor(dragIcon);
        panel.removeActor(leftIcon);
        panel.removeActor(rightIcon);
        panel.removeActor(undoIcon);
        panel.removeActor(pulseIcon);
        panel.removeActor(mode1Title);
        panel.removeActor(mode1Hint);
        panel.removeActor(mode1Icon);
        panel.removeActor(mode3Title);
        panel.removeActor(mode3Hint);
        panel.removeActor(mode3Icon);
        break;
      case 1:
        panel.removeActor(controlsTitle);
        panel.removeActor(controlsText);
        panel.removeActor(dragIcon);
        panel.removeActor(leftIcon);
        panel.removeActor(rightIcon);
        panel.removeActor(undoIcon);
        panel.removeActor(pulseIcon);
        panel.removeActor(mode2Title);
        panel.removeActor(mode2Hint);
        panel.removeActor(mode2Icon);
        panel.removeActor(mode3Title);
        panel.removeActor(mode3Hint);
        panel.removeActor(mode3Icon);
    }
  }

  /**
   * Places the controls page cards. earlyDelay is a height, not a time: it is the gap above the
   * dot row. leftIcon is centred on the left quarter and rightIcon on the right quarter; dragIcon
   * and undoIcon sit exactly on rightIcon. The touch icon is centred on rightIcon horizontally,
   * with its top at rightIcon's vertical middle. With panel width 400 and card width 60, leftIcon
   * lands at x 70 and rightIcon at x 270.
   */
  private void layoutIntroIcons(float earlyDelay) {
    leftIcon.setX(panel.getWidth() / 4 - leftIcon.getWidth() / 2);
    leftIcon.setY(dot0.getTop() + earlyDelay);
    rightIcon.setX(panel.getWidth() * 3 / 4 - rightIcon.getWidth() / 2);
    rightIcon.setY(dot0.getTop() + earlyDelay);
    rightIcon.setZIndex(1000);
    dragIcon.setX(rightIcon.getX());
    dragIcon.setY(rightIcon.getY());
    dragIcon.setZIndex(1000);
    undoIcon.setX(rightIcon.getX());
    undoIcon.setY(rightIcon.getY());
    undoIcon.setZIndex(1000);
    pulseIcon.setX(rightIcon.getX() + (rightIcon.getWidth() - pulseIcon.getWidth()) / 2);
    pulseIcon.setY(rightIcon.getY() + rightIcon.getHeight() / 2 - pulseIcon.getHeight());
    pulseIcon.setZIndex(1000);
  }

  /**
   * Hides both layers at once and fades them back in, so every show starts from transparent even
   * if the overlay was already visible. Only the panel fade carries the callback; the dim layer
   * fades in alongside with none.
   */
  private void fadeInThen(GameCallback callback) {
    canDismiss = false;
    CardAnimations.fadeOutInstant(panel);
    CardAnimations.fadeOutInstant(dimBackground);
    final HelpPanel self = this;
    CardAnimations.fadeInThen(panel, () -> self.onFadeInFinished(callback));
    CardAnimations.fadeIn(dimBackground);
  }

  /**
   * Entry to the step 0 loop, called by layout and by each restart; it returns at once when the
   * page is no longer 0, which is what ends the loop after a page change.
   */
  private void playIntro(float earlyDelay) {
    try {
      if (this.step != 0)
        return;
      panel.addActor(this.controlsTitle);
      panel.addActor(this.controlsText);
      panel.addActor(dragIcon);
      panel.addActor(leftIcon);
      panel.addActor(rightIcon);
      panel.addActor(pulseIcon);
      panel.removeActor(undoIcon);

      layoutIntroIcons(earlyDelay);

      // Drops pending actions on the touch and drag icons so a restart triggered by layout does
      // not leave an older round running alongside the new one.
      pulseIcon.clearActions();
      dragIcon.clearActions();
      // One round runs playBounce, playPulse, playPulseThen, playSlide and playFade in that order,
      // each scheduling the next from its final action, and playFade's callback restarts the round
      // through scheduleIntro.
      final HelpPanel self = this;
      playBounce(new GameCallback() {
        @Override
        public void run() {
          self.scheduleIconFade(earlyDelay);
        }
      });
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.anim_0_help, ex);
    }
  }

  /**
   * One round of the page 1 loop: the touch icon starts on the right quarter and slides left by
   * half the panel width, ending on the left quarter, then moveMode1HandTo resets it and queues
   * the next round. The step check ends the loop after a page change.
   */
  private void animateMode1Hand(RegionWidget icon, final float iconX, final float iconY) {
    if (this.step != 1)
      return;
    final HelpPanel self = this;
    CardAnimations.slideLeftDelayed(icon, panel.getWidth() / 2, () -> self.moveMode1HandTo(icon, iconX, iconY));
  }

  /**
   * Page 2 runs the reverse path: the icon starts on the left quarter and slides right by half the
   * panel width to the right quarter.
   */
  private void animateMode2Hand(RegionWidget icon, final float iconX, final float iconY) {
    if (this.step != 2) {
      return;
    }
    final HelpPanel self = this;
    CardAnimations.slideRightDelayed(icon, panel.getWidth() / 2, () -> self.moveMode2HandTo(icon, iconX, iconY));
  }

  /**
   * Page 3 slides the icon down by middle, which layout sets to half of the free height it calls
   * up.
   */
  private void animateMode3Hand(RegionWidget icon, final float iconX, final float iconY, final float middle) {
    if (this.step != 3) {
      return;
    }
    final HelpPanel self = this;
    CardAnimations.slideDownDelayed(icon, middle, () -> self.moveMode3HandTo(icon, iconX, iconY, middle));
  }

  /**
   * Recolours all four dots from step; for any step outside 0..3 none would be selected.
   */
  private void updateDots() {
    dot0.setRegion(step == 0 ? RendererHolder.getInstance().getIndicatorSelected() : RendererHolder.getInstance().getIndicatorNotSelected());
    dot1.setRegion(step == 1 ? RendererHolder.getInstance().getIndicatorSelected() : RendererHolder.getInstance().getIndicatorNotSelected());
    dot2.setRegion(step == 2 ? RendererHolder.getInstance().getIndicatorSelected() : RendererHolder.getInstance().getIndicatorNotSelected());
    dot3.setRegion(step == 3 ? RendererHolder.getInstance().getIndicatorSelected() : RendererHolder.getInstance().getIndicatorNotSelected());
  }

  /**
   * Plays a bounce animation and then notifies the callback.
   */
  private void playBounce(final GameCallback callback) {
    // Waits six slow units, then scales the touch icon up and down by 0.1 twice. The steps cancel
    // out, so the icon ends at its starting scale. The last action runs the callback once and
    // returns true, so the sequence completes.
    pulseIcon.addAction(
        Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 6),
            Actions.scaleBy(0.1f, 0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(-0.1f, -0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(0.1f, 0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(-0.1f, -0.1f, GameHub.animSpeedSlow),
            new Action() {
              @Override
              public boolean act(float delta) {
                callback.run();
                return true;
              }
            }));
  }

  /**
   * Swaps the drag icon for the undo icon and notifies the callback after a delay.
   */
  private void playPulse(final GameCallback callback) {
    try {
      panel.removeActor(dragIcon);
      panel.addActor(undoIcon);
      // undoIcon was just attached and so sits above the other children; this moves the touch icon
      // back on top of the card.
      pulseIcon.setZIndex(1000);
      pulseIcon.addAction(
          Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 4),
              new Action() {
                @Override
                public boolean act(float delta) {
                  callback.run();
                  return true;
                }
              }));
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.anim_2_help, ex);
    }
  }

  /**
   * Positions the pulse icon over the left icon, then plays
   * the scale pulse animation.  Notifies the callback when done.
   */
  private void playPulseThen(final GameCallback callback) {
    // Only x changes: the icon keeps the y that layoutIntroIcons gave it, which also fits leftIcon
    // because both cards share one row.
    float centerX = leftIcon.getX() + leftIcon.getWidth() / 2;
    pulseIcon.setX(centerX - pulseIcon.getWidth() / 2);
    pulseIcon.addAction(
        Actions.sequence(
            Actions.scaleBy(0.1f, 0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(-0.1f, -0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(0.1f, 0.1f, GameHub.animSpeedSlow),
            Actions.scaleBy(-0.1f, -0.1f, GameHub.animSpeedSlow),
            new Action() {
              @Override
              public boolean act(float delta) {
                callback.run();
                return true;
              }
            }));
  }

  /**
   * Slides the undo icon from the right icon over to the left icon,
   * then notifies the callback.
   */
  private void playSlide(final GameCallback callback) {
    // offset is the distance between the card centres, which layoutIntroIcons fixes at half the
    // panel width. With width 400 it is 200, so undoIcon moves 20, 160 and then 20 pixels left in
    // equal times, slow at both ends, and stops on leftIcon. Its start on rightIcon is restored
    // only by the next playIntro.
    float startX = leftIcon.getX() + leftIcon.getWidth() / 2;
    float endX = rightIcon.getX() + rightIcon.getWidth() / 2;
    float offset = endX - startX;
    undoIcon.addAction(
        Actions.sequence(
            Actions.moveBy(-offset / 10f, 0, GameHub.animSpeedSlow),
            Actions.moveBy(-offset * 8 / 10f, 0, GameHub.animSpeedSlow),
            Actions.moveBy(-offset / 10f, 0, GameHub.animSpeedSlow),
            new Action() {
              @Override
              public boolean act(float delta) {
                callback.run();
                return true;
              }
            }));
  }

  /**
   * Swaps the undo and pulse icons for the drag icon on the left icon
   * and notifies the callback after a delay.
   */
  private void playFade(final GameCallback callback) {
    // Ends the round with dragIcon resting on leftIcon for ten slow units before the callback
    // restarts the loop; playIntro then puts it back on rightIcon.
    try {
      panel.removeActor(undoIcon);
      panel.removeActor(pulseIcon);
      panel.addActor(dragIcon);
      dragIcon.setZIndex(1000);
      dragIcon.setX(leftIcon.getX());
      dragIcon.setY(leftIcon.getY());
      dragIcon.addAction(
          Actions.sequence(Actions.delay(GameHub.animSpeedSlow * 10),
              new Action() {
                @Override
                public boolean act(float delta) {
                  callback.run();
                  return true;
                }
              }));
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.anim_1_help, ex);
    }
  }

  /**
   * Fades the panel and dim layer out with the buttons off. When the panel fade ends,
   * onShowFinished turns them back on and runs callback. Nothing is detached here; only alpha
   * changes.
   */
  public void hideThen(GameCallback callback) {
    canDismiss = false;
    final HelpPanel self = this;
    CardAnimations.fadeOutThen(panel, () -> self.onShowFinished(callback));
    CardAnimations.fadeOut(dimBackground);
  }

  /**
   * Sizes the overlay to the screen and rebuilds the current page from GameHub metrics. It runs on
   * every show and page change, and each call starts that page's animation again. Exceptions go to
   * GameHub.reportError with resize_help.
   */
  public void layout() {
    try {
      float topPad = compact ? GameHub.topPadding : 0;
      setSize(GameHub.screenWidth, GameHub.screenHeight);
      setPosition(0, 0);
      setZIndex(1000);
      dimBackground.setWidth(GameHub.screenWidth);
      dimBackground.setHeight(GameHub.screenHeight);
      dimBackground.setPosition(0, 0);

      panel.setWidth(GameHub.boardLeftX);
      panel.setHeight(GameHub.screenHeight - GameHub.getScreenPadding().getTotalVertical() - topPad);
      panel.setPosition(GameHub.boardWidth, topPad + GameHub.getScreenPadding().getBottom());

      backdrop.setSize(panel.getWidth(), panel.getHeight());
      backdrop.setPosition(0, 0);

      float height = GameHub.gridScaleLarge;
      float twoColumns = GameHub.gridScaleDouble;
      // Buttons take the double grid width, but never more than a third of the row left after four
      // margins, so all three fit with one margin between and beside them. With panel width 300
      // and multiplier 10, a third is about 86.7; after the int casts truncate, close lands at x
      // 203, next at 106 and prev at 9.
      float halfGap = (panel.getWidth() - GameHub.sizeMultiplier * 4) / 3;
      float width = (float) Math.min(twoColumns, halfGap);
      closeButton.setSize(width, height);
      closeButton.setPosition(
          (int) (panel.getWidth() - width - GameHub.sizeMultiplier),
          GameHub.sizeMultiplier);
      closeButton.setZIndex(1502);
      nextButton.setSize(width, height);
      nextButton.setPosition(
          (int) (closeButton.getX() - width - GameHub.sizeMultiplier),
          GameHub.sizeMultiplier);
      nextButton.setZIndex(1502);
      prevButton.setSize(width, height);
      prevButton.setPosition(
          (int) (nextButton.getX() - width - GameHub.sizeMultiplier),
          GameHub.sizeMultiplier);
      prevButton.setZIndex(1502);

      // Four dots placed symmetrically about the panel centre, two multipliers apart, all spaced
      // using dot0's width, in a row two multipliers above the buttons.
      dot0.setPosition(
          panel.getWidth() / 2 - dot0.getWidth() * 2 - GameHub.sizeMultiplier * 3,
          closeButton.getTop() + GameHub.sizeMultiplier * 2);
      dot1.setPosition(
          panel.getWidth() / 2 - dot0.getWidth() - GameHub.sizeMultiplier,
          dot0.getY());
      dot2.setPosition(
          panel.getWidth() / 2 + GameHub.sizeMultiplier,
          dot0.getY());
      dot3.setPosition(
          panel.getWidth() / 2 + dot0.getWidth() + GameHub.sizeMultiplier * 3,
          dot0.getY());

      switch (step) {
        case 0:
          ensureMode0Actors();
          removeModeActors(0);
          controlsTitle.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          controlsTitle.setHeight(controlsTitle.getPrefHeight());
          controlsText.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          controlsText.setHeight(controlsText.getPrefHeight());
          // Free height left after buttons, margins, dots, one card and both labels, split over
          // four gaps. verticalMargin caps it at three multipliers for label spacing, while the
          // uncapped value goes to playIntro as the cards' height above the dots. With multiplier
          // 10, spare heights of 100 and 200 give baseMargin 25 and 50, and verticalMargin 25 and
          // 30.
          float baseMargin = (panel.getHeight() - closeButton.getHeight() - GameHub.sizeMultiplier - GameHub.sizeMultiplier * 2 - dot0.getHeight() - (dragIcon.getHeight() + controlsTitle.getHeight() + controlsText.getHeight())) / 4;
          float verticalMargin = baseMargin > GameHub.sizeMultiplier * 3 ? GameHub.sizeMultiplier * 3 : baseMargin;
          controlsTitle.setX(GameHub.sizeMultiplier);
          controlsTitle.setY(panel.getHeight() - verticalMargin - controlsTitle.getHeight());
          controlsText.setX(GameHub.sizeMultiplier);
          controlsText.setY(controlsTitle.getY() - verticalMargin - controlsText.getHeight());
          playIntro(baseMargin);
          break;
        case 1:
          ensureMode1Actors();
          removeModeActors(1);
          panel.addActor(mode1Title);
          panel.addActor(mode1Hint);
          panel.addActor(mode1Icon);
          mode1Title.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          mode1Title.setHeight(mode1Title.getPrefHeight());
          mode1Title.setX(GameHub.sizeMultiplier);
          mode1Title.setY(panel.getHeight() - GameHub.sizeMultiplier * 4 - mode1Title.getHeight());
          mode1Hint.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          mode1Hint.setHeight(mode1Hint.getPrefHeight());
          mode1Hint.setX(GameHub.sizeMultiplier);
          mode1Hint.setY(mode1Title.getY() - GameHub.sizeMultiplier * 2 - mode1Hint.getHeight());
          // Half the height left after buttons, nine multipliers, title, hint, dots and icon; it
          // lifts the icon above the dot row.
          float middle = (panel.getHeight() - closeButton.getHeight() - GameHub.sizeMultiplier * 9 - mode1Title.getHeight() - mode1Hint.getHeight() - dot0.getHeight() - mode1Icon.getHeight()) / 2;
          mode1Icon.setX(panel.getWidth() * 3 / 4 - mode1Icon.getWidth() / 2);
          mode1Icon.setY(dot0.getTop() + middle);
          // The start position is captured once and passed along, so every round of the loop
          // resets to the same spot.
          float recordX = mode1Icon.getX();
          float recordY = mode1Icon.getY();
          animateMode1Hand(mode1Icon, recordX, recordY);
          break;
        case 2:
          ensureMode2Actors();
          removeModeActors(2);
          panel.addActor(mode2Title);
          panel.addActor(mode2Hint);
          panel.addActor(mode2Icon);
          mode2Title.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 6);
          mode2Title.setHeight(mode2Title.getPrefHeight());
          mode2Title.setX(GameHub.sizeMultiplier);
          mode2Title.setY(panel.getHeight() - GameHub.sizeMultiplier * 4 - mode2Title.getHeight());
          mode2Hint.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          mode2Hint.setHeight(mode2Hint.getPrefHeight());
          mode2Hint.setX(GameHub.sizeMultiplier);
          mode2Hint.setY(mode2Title.getY() - GameHub.sizeMultiplier * 2 - mode2Hint.getHeight());
          // Same spacing as page 1, measured from dot1, which shares dot0's row.
          float pageInset = (panel.getHeight() - closeButton.getHeight() - GameHub.sizeMultiplier * 9 - mode2Title.getHeight() - mode2Hint.getHeight() - dot1.getHeight() - mode2Icon.getHeight()) / 2;
          mode2Icon.setX(panel.getWidth() / 4 - mode2Icon.getWidth() / 2);
          mode2Icon.setY(dot1.getTop() + pageInset);
          float entryX = mode2Icon.getX();
          float entryY = mode2Icon.getY();
          animateMode2Hand(mode2Icon, entryX, entryY);
          break;
        case 3:
          ensureMode3Actors();
          removeModeActors(3);
          panel.addActor(mode3Title);
          panel.addActor(mode3Hint);
          panel.addActor(mode3Icon);
          mode3Title.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 6);
          mode3Title.setHeight(mode3Title.getPrefHeight());
          mode3Title.setX(GameHub.sizeMultiplier);
          mode3Title.setY(panel.getHeight() - GameHub.sizeMultiplier * 4 - mode3Title.getHeight());
          mode3Hint.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
          mode3Hint.setHeight(mode3Hint.getPrefHeight());
          mode3Hint.setX(GameHub.sizeMultiplier);
          mode3Hint.setY(mode3Title.getY() - GameHub.sizeMultiplier * 2 - mode3Hint.getHeight());
          // up is the free height below page 3's labels; the icon starts just under the hint and
          // the loop slides it down by half of up.
          float up = panel.getHeight() - closeButton.getHeight() - GameHub.sizeMultiplier * 10 - mode3Title.getHeight() - mode3Hint.getHeight() - dot2.getHeight();
          mode3Icon.setX(panel.getWidth() / 2 - mode1Icon.getWidth() / 2);
          mode3Icon.setY(mode3Hint.getY() - GameHub.sizeMultiplier - mode3Icon.getHeight());
          float mixedX = mode3Icon.getX();
          float mixedY = mode3Icon.getY();
          animateMode3Hand(mode3Icon, mixedX, mixedY, up / 2);
          // Only page 3 reports HELP_LAST, and it does so every time that page is laid out.
          GameHub.trackDialog(DialogId.HELP_LAST);
      }
    }
    catch (Exception ex) {
      GameHub.reportError(PromptId.resize_help, ex);
    }
  }

  /**
   * Lays out before fading so the page exists when the fade starts; the setZIndex after layout
   * replaces the lower value layout sets. HELP_SHOW is reported on every show.
   */
  public void showFull(GameCallback callback) {
    compact = false;
    layout();
    fadeInThen(callback);
    setZIndex(10000);
    GameHub.trackDialog(DialogId.HELP_SHOW);
  }

  /**
   * Same sequence as showFull, but with compact set first, so the panel's bottom edge sits
   * GameHub.topPadding higher.
   */
  public void showCompact(GameCallback callback) {
    compact = true;
    layout();
    fadeInThen(callback);
    setZIndex(10000);
    GameHub.trackDialog(DialogId.HELP_SHOW);
  }
}
