package app.help;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.UiStyles;
import ui.GameCallback;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Overlay displayed while cards are loading.
 * Hosts a semi-transparent backdrop and a centered text label that communicates
 * the card-load wait to the user.
 */
public class LoadingCardsOverlay extends Group {

	/**
	 * Child group that gates the overlay contents, allowing all children to
	 * fade in/out as a unit via {@link app.core2.CardAnimations}.
	 */
	private final Group contentGroup;

	/**
	 * Full-screen semi-transparent backdrop that dims the cards behind the overlay.
	 */
	private final RegionWidget spinner;

	/**
	 * White background panel behind the loading message label.
	 */
	private final Image background;

	/**
	 * Label displaying the loading message from the bundle.
	 */
	private final Label messageLabel;

	/**
	 * spinner lives inside contentGroup, so fading contentGroup also fades it. showOverlay and
	 * hideOverlay additionally fade it directly.
	 */
	public LoadingCardsOverlay() {
		this.contentGroup = new Group();
		this.addActor(contentGroup);
		this.spinner = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
		// Draw order inside contentGroup comes from the addActor order: spinner, then background,
		// then messageLabel.
		this.spinner.setZIndex(100);
		this.contentGroup.addActor(spinner);
		this.background = new Image(RendererHolder.getInstance().getBackWhite());
		this.background.setZIndex(100);
		this.contentGroup.addActor(background);
		this.messageLabel = new Label(GameHub.getString("LOADING_CARDS"), UiStyles.labelPlainStyle());
		this.messageLabel.setZIndex(100);
		this.contentGroup.addActor(messageLabel);
		this.setTransform(false);
	}

	/** Hides the spinner and message instantly, then fades them in. */
	private void showOverlay(GameCallback callback) {
		// Both start at zero alpha so the fade-in begins fully hidden. The callback fires when
		// contentGroup's fade-in completes.
		CardAnimations.fadeOutInstant(contentGroup);
		CardAnimations.fadeOutInstant(spinner);
		CardAnimations.fadeInThen(contentGroup, callback);
		CardAnimations.fadeIn(spinner);
	}

	public void hideOverlay(GameCallback callback) {
		CardAnimations.fadeOutThen(contentGroup, callback);
		CardAnimations.fadeOut(spinner);
	}

	/**
	 * Sizes the overlay and backdrop to the screen and centers the message label
	 * on its background panel.
	 */
	public void layoutOverlay() {
		this.setSize(GameHub.screenWidth, GameHub.screenHeight);
		this.setPosition(0, 0);
		this.setZIndex(1000);

		// size the content group to the full screen so actors it manages fill it correctly.
		this.contentGroup.setWidth(GameHub.screenWidth);
		this.contentGroup.setHeight(GameHub.screenHeight);
		this.contentGroup.setPosition(0, 0);

		this.spinner.setWidth(contentGroup.getWidth());
		this.spinner.setHeight(contentGroup.getHeight());
		this.spinner.setPosition(0, 0);
		// Wrap is cleared first so getPrefWidth reports the single-line width.
		this.messageLabel.setWrap(false);
		// The message stays on one line unless it is wider than two thirds of the screen. On a
		// 900-wide screen, anything over 600 wraps at 600.
		if (messageLabel.getPrefWidth() > GameHub.screenWidth * 2f / 3f) {
			this.messageLabel.setWrap(true);
			this.messageLabel.setWidth(GameHub.screenWidth * 2f / 3f);
		} else {
			this.messageLabel.setWidth(messageLabel.getPrefWidth());
		}
		this.messageLabel.setHeight(messageLabel.getPrefHeight());
		// The panel pads the label by one unit on every side.
		this.background.setSize(messageLabel.getWidth() + GameHub.sizeMultiplier * 2 , 
			messageLabel.getHeight() + GameHub.sizeMultiplier * 2);
		this.background.setPosition(
			(int)((contentGroup.getWidth() - background.getWidth())/2), 
			(int)((contentGroup.getHeight() - background.getHeight())/2));
		this.messageLabel.setPosition(
			(int)(background.getX() + GameHub.sizeMultiplier), 
			(int)(background.getY() + GameHub.sizeMultiplier));
	}

	/**
	 * Lays out and fades in the overlay.
	 * Sets the Z-index high so the overlay draws above other actors.
	 */
	public void showWithLayout(GameCallback callback) {
		layoutOverlay();
		showOverlay(callback);
		// This runs after layoutOverlay set 1000. scene2d clamps both values to the sibling count,
		// so either one moves the overlay last among its siblings.
		this.setZIndex(10000);	 // ensure overlay draws above all other actors
	}
}
