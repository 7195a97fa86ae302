package app.help;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;
import ui.GameCallback;
import ui.Refreshable;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Stop game dialog asks the user whether to start a new game, replay the current game or just cancel.
 * 
 * The layout adapts to the panel width: if all three buttons fit in one row they are placed side by side, otherwise the replay button
 * is placed above the new game button.
 */
abstract public class StopGameDialog extends Group implements Refreshable {
	private boolean inputEnabled = false;
	private final RegionWidget background;
	private final Group panel;
	private final Image panelBackground;
	private final TextButton newGameButton, replayButton, cancelButton;
	private final Label question1Label, question2Label, question3Label;

	/**
	 * Children are added in drawing order: panel background first, then the buttons, then the
	 * labels. The constructor leaves clicks ignored until prepareForShow's fade-in completes.
	 */
	protected StopGameDialog() {
		// initialize window background with transparent texture
		background = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
		addActor(background);
		panel = new Group();
		addActor(panel);
		panelBackground = new Image(RendererHolder.getInstance().getBackWhite());
		panelBackground.setZIndex(100);
		panel.addActor(panelBackground);
		// initialize buttons and add to scene group
		newGameButton = new TextButton(" " + GameHub.getString("BTN_NEW_GAME") + " ", UiStyles.textButtonStyle());
		newGameButton.setTransform(true);
		newGameButton.setZIndex(1000);
		newGameButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (inputEnabled) {
					onNewGame();
				}
			}
		});
		panel.addActor(newGameButton);
		replayButton = new TextButton(" " + GameHub.getString("BTN_REPLAY") + " ", UiStyles.textButtonStyle());
		replayButton.setTransform(true);
		replayButton.setZIndex(1000);
		replayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (inputEnabled) {
					onReplay();
				}
			}
		});
		panel.addActor(replayButton);
		cancelButton = new TextButton(" " + GameHub.getString("BTN_CANCEL") + " ", UiStyles.textButtonStyle());
		cancelButton.setTransform(true);
		cancelButton.setZIndex(1000);
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (inputEnabled) {
					onCancel();
				}
			}
		});
		panel.addActor(cancelButton);
		// initialize labels and add to scene group
		question1Label = new Label(GameHub.getString("STOP_GAME_QUESTION1"), UiStyles.labelFontStyle());
		question1Label.setWrap(true);
		question1Label.setAlignment(Align.center);
		panel.addActor(question1Label);
		question2Label = new Label(GameHub.getString("STOP_GAME_QUESTION2"), UiStyles.labelAccentStyle());
		question2Label.setWrap(true);
		panel.addActor(question2Label);
		question3Label = new Label(GameHub.getString("STOP_GAME_QUESTION3"), UiStyles.labelAccentStyle());
		question3Label.setWrap(true);
		panel.addActor(question3Label);
		// disable transform (this is by default enabled group component)
		setTransform(false);
	}

	/**
	 * Returns the widest of the three buttons, so all three can be given one common width.
	 */
	private float maxButtonWidth() {
		float width = newGameButton.getWidth();
		if (width < replayButton.getWidth())
			width = replayButton.getWidth();
		if (width < cancelButton.getWidth())
			width = cancelButton.getWidth();
		return width;
	}

	/**
	 * Clicks are enabled again before the callback runs.
	 */
	private void armWithCallback(GameCallback callback) {
		inputEnabled = true;
		callback.run();
	}

	private void enableClicks() {
		inputEnabled = true;
	}

	/**
	 * Snapping both parts to invisible first makes every fade-in start from zero. Clicks stay
	 * ignored until the panel fade-in finishes, so a tap during the animation does nothing.
	 */
	private void prepareForShow() {
		inputEnabled = false;
		CardAnimations.fadeOutInstant(panel);
		CardAnimations.fadeOutInstant(background);
		// fade the dialog in, clicks are enabled once the panel is visible
		StopGameDialog dialog = StopGameDialog.this;
		CardAnimations.fadeInThen(panel, () -> dialog.enableClicks());
		CardAnimations.fadeIn(background);
	}

	/**
	 * Fades the dialog out and calls the given callback once the panel has faded out. Input is disabled while the dialog fades out.
	 */
	public void showAnimated(GameCallback callback) {
		// Disable input while this dialog fades out
		inputEnabled = false;
		// Fade out panel, then arm with callback
		StopGameDialog dialog = StopGameDialog.this;
		// The callback runs only after the panel fade-out finishes, not when this method returns.
		CardAnimations.fadeOutThen(panel, () -> dialog.armWithCallback(callback));
		// Fade out background
		CardAnimations.fadeOut(background);
	}

	public void layoutComponents() {
		// set size and position
		setSize(GameHub.screenWidth, GameHub.screenHeight);
		setPosition(0, 0);
		setZIndex(1000);
		// - background image is full screen and
		// shows behind all visible elements
		background.setWidth(GameHub.screenWidth);
		background.setHeight(GameHub.screenHeight);
		background.setPosition(0, 0);
		// refresh texts of buttons and labels
		newGameButton.setText(" " + GameHub.getString("BTN_NEW_GAME") + " ");
		replayButton.setText(" " + GameHub.getString("BTN_REPLAY") + " ");
		cancelButton.setText(" " + GameHub.getString("BTN_CANCEL") + " ");
		question1Label.setText(GameHub.getString("STOP_GAME_QUESTION1"));
		question2Label.setText(GameHub.getString("STOP_GAME_QUESTION2"));
		question3Label.setText(GameHub.getString("STOP_GAME_QUESTION3"));
		// let buttons be of grid size height
		float h = GameHub.gridScaleLarge;
		newGameButton.setHeight(h);
		replayButton.setHeight(h);
		cancelButton.setHeight(h);
		// make buttons width equal
		float w = maxButtonWidth();
		newGameButton.setWidth(w);
		replayButton.setWidth(w);
		cancelButton.setWidth(w);
		// calculate the size and position of panel
		float panelWidth;
		if (SolitaireHelper.isPortrait())
			panelWidth = GameHub.screenWidth * 3f / 5f;
		else
			panelWidth = GameHub.screenWidth / 2f;
		// width needed for all buttons in one row
		float buttonsWidth = w * 3 + GameHub.sizeMultiplier * 4;
		if (panelWidth < GameHub.sizeMultiplier * 10 + buttonsWidth)
			panelWidth = GameHub.sizeMultiplier * 10 + buttonsWidth;
		// When the widened panel no longer fits the screen, it is shrunk to the screen minus two
		// margins. If that is narrower than buttonsWidth, the buttons drop to two rows below.
		if (panelWidth > GameHub.screenWidth)
			panelWidth = GameHub.screenWidth - GameHub.sizeMultiplier * 2;
		panel.setWidth(panelWidth);
		// - question1 label
		question1Label.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
		question1Label.setHeight(question1Label.getPrefHeight());
		// - question2 label
		question2Label.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
		question2Label.setHeight(question2Label.getPrefHeight());
		// - question3 label
		question3Label.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 2);
		question3Label.setHeight(question3Label.getPrefHeight());
		// calculate panel height
		float panelHeight;
		// This test must match the one used for button placement below, or the height and the
		// layout disagree.
		if (buttonsWidth > panel.getWidth())
			// buttons in two rows
			panelHeight = question1Label.getHeight() + question2Label.getHeight() + question3Label.getHeight()   + h * 2 + GameHub.sizeMultiplier * 10;
		else
			// buttons in one row
			panelHeight = question1Label.getHeight() + question2Label.getHeight() + question3Label.getHeight() + h + GameHub.sizeMultiplier * 9;
		// The panel is never shorter than a third of the screen in portrait or half of it in
		// landscape.
		if (SolitaireHelper.isPortrait()) {
			if (panelHeight < GameHub.screenHeight / 3f)
				panelHeight = GameHub.screenHeight / 3f;
		} else if (panelHeight < GameHub.screenHeight / 2f)
			panelHeight = GameHub.screenHeight / 2f;
		panel.setHeight(panelHeight);
		// Positions are truncated to whole pixels.
		panel.setPosition((int) ((GameHub.screenWidth - panel.getWidth()) / 2), (int) ((GameHub.screenHeight - panel.getHeight()) / 2));
		// The origin is centred so that any scale or rotation of the panel pivots around its
		// middle.
		panel.setOrigin(panel.getWidth() / 2, panel.getHeight() / 2);
		panelBackground.setSize(panel.getWidth(), panel.getHeight());
		panelBackground.setPosition(0, 0);

		// calculate the position of buttons
		if (buttonsWidth > panel.getWidth()) {
			// - new game button
			newGameButton.setPosition(GameHub.sizeMultiplier, GameHub.sizeMultiplier);
			newGameButton.setZIndex(100);
			// - replay button above the new game button
			replayButton.setPosition(GameHub.sizeMultiplier, (int) (GameHub.sizeMultiplier * 2 + h));
			replayButton.setZIndex(100);
		} else {
			// - new game button
			newGameButton.setPosition(GameHub.sizeMultiplier, GameHub.sizeMultiplier);
			newGameButton.setZIndex(100);
			// - replay button next to the new game button
			replayButton.setPosition((int) (this.newGameButton.getRight() + GameHub.sizeMultiplier), GameHub.sizeMultiplier);
			replayButton.setZIndex(100);
		}
		// - cancel button (always on first row)
		cancelButton.setPosition((int) (panel.getWidth() - GameHub.sizeMultiplier - cancelButton.getWidth()), GameHub.sizeMultiplier);
		// Each setZIndex(100) moves the actor to the end of the panel's children. The order of
		// these calls therefore sets drawing order, and the panel background stays underneath
		// everything.
		cancelButton.setZIndex(100);
		// position number 1. label
		question1Label.setPosition(GameHub.sizeMultiplier, (int) (panel.getHeight() - GameHub.sizeMultiplier - question1Label.getHeight()));
		question1Label.setZIndex(100);
		// position number 2. label
		question2Label.setPosition(GameHub.sizeMultiplier, (int) (question1Label.getY() - GameHub.sizeMultiplier * 3 - question2Label.getHeight()));
		question2Label.setZIndex(100);
		// position number 3. label
		question3Label.setPosition(GameHub.sizeMultiplier, (int) (question2Label.getY() - GameHub.sizeMultiplier - question3Label.getHeight()));
		question3Label.setZIndex(100);
	}

	public void refresh() {
		// Layout runs first so the dialog fades in with current texts and sizes.
		layoutComponents();
		prepareForShow();
	}
}
