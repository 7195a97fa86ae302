package app.help;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;
import ui.GameCallback;
import ui.Page;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A generic modal message dialog with a title, body text, and an OK button.
 */
public abstract class MessageDialog extends Group implements Page {

	/** Title text shown at the top of the dialog panel. */
	private String title;

	/** Body text shown in the message area of the dialog panel. */
	private String body;

	/**
	 * Translucent gray wash drawn behind everything else to dim the underlying
	 * cards. Fades in/out with the dialog.
	 */
	private final RegionWidget backdrop;

	/**
	 * Wrapper group that gates the dialog's contents. All dialog text and
	 * elements are children of this group. Separate from the backdrop so the backdrop can fade independently of
	 * the text, creating a staged animation.
	 */
	private final Group panel;

	/**
	 * Pale dialog card that the title, body and OK button sit
	 * on top of.
	 */
	private final Image background;

	/**
	 * OK button that closes the dialog.
	 */
	private final TextButton okButton;

	/** Label displaying the dialog title, centered at the top of the panel. */
	private final Label titleLabel;

	/** Label displaying the dialog body text, centered below the title. */
	private final Label bodyLabel;

	/**
	 * Becomes true after the panel finishes fading in, so player
	 * input isn't accepted until the dialog is fully visible.
	 */
	private boolean accepted = false;

	protected MessageDialog(String title, String body) {
		this.title = title;
		this.body = body;
		this.backdrop = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
		this.addActor(backdrop);
		this.panel = new Group();
		this.addActor(panel);
		this.background = new Image(RendererHolder.getInstance().getBackWhite());
		// Draw order inside panel comes from the addActor order, not from these z-index calls made
		// before the actors have a parent.
		this.background.setZIndex(100);
		this.panel.addActor(background);
		this.okButton = new TextButton(GameHub.getString("BTN_OK"), UiStyles.textButtonStyle());
		this.okButton.setTransform(true);
		this.okButton.setZIndex(1000);
		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored until accepted is set.
				if (accepted) {
					onClose();
				}
			}
		});
		this.panel.addActor(okButton);
		this.titleLabel = new Label(this.title, UiStyles.labelFontStyle());
		this.titleLabel.setAlignment(Align.center);
		this.titleLabel.setWrap(true);
		this.panel.addActor(titleLabel);
		this.bodyLabel = new Label(this.body, UiStyles.labelPlainStyle());
		this.bodyLabel.setAlignment(Align.center);
		this.bodyLabel.setWrap(true);
		this.panel.addActor(bodyLabel);
		this.setTransform(false);
	}

	public void showWithAction(GameCallback callback) {
		this.accepted = false;
		final MessageDialog self = this;
		// accepted is cleared during the fade-out and set again once panel has faded, just before
		// the callback runs.
		CardAnimations.fadeOutThen(panel, () -> self.dismiss(callback));
		CardAnimations.fadeOut(backdrop);
	}

	private void dismiss(GameCallback callback) {
		accepted = true;
		// A null callback throws NullPointerException here.
		callback.run();
	}

	/** Hides the dialog instantly, then fades the backdrop and panel back in. */
	private void resetInput() {
		this.accepted = false;
		CardAnimations.fadeOutInstant(panel);
		CardAnimations.fadeOutInstant(backdrop);
		final MessageDialog self = this;
		CardAnimations.fadeInThen(panel, () -> self.enableClose());
		CardAnimations.fadeIn(backdrop);
	}

	private void enableClose() {
		accepted = true;
	}

	/** Sizes the panel to 5/6 of the screen width in portrait or 3/5 otherwise,
	 * fills it with white, vertically and horizontally centers it, and positions the OK 
	 * button at the bottom and the title and description above it.
	 */
	public void layoutDialog() {
		this.okButton.setText(GameHub.getString("BTN_OK"));
		this.titleLabel.setText(title);
		this.bodyLabel.setText(body);
		this.setSize(GameHub.screenWidth, GameHub.screenHeight);
		this.setPosition(0, 0);
		this.setZIndex(1000);
		this.backdrop.setWidth(GameHub.screenWidth);
		this.backdrop.setHeight(GameHub.screenHeight);
		this.backdrop.setPosition(0, 0);

		if (SolitaireHelper.isPortrait()) {
			// On a 1080-wide portrait screen the panel is 900 wide; on a 1920-wide landscape
			// screen it is 1152.
			this.panel.setWidth((float) GameHub.screenWidth * 5 / 6);
		}
		else {
			this.panel.setWidth((float) GameHub.screenWidth * 3 / 5);
		}
		float ltH = (GameHub.gridScaleLarge); // button size
		float ltW = ltH * 2; 
		// size title and message labels
		this.titleLabel.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 4);
		this.titleLabel.setHeight(titleLabel.getPrefHeight());
		this.bodyLabel.setWidth(panel.getWidth() - GameHub.sizeMultiplier * 4);
		this.bodyLabel.setHeight(bodyLabel.getPrefHeight());
		// Ten units of spacing plus button, title and body. With sizeMultiplier 10, button 80,
		// title 40 and body 120, the panel is 340 high.
		this.panel.setHeight(GameHub.sizeMultiplier * 10 + ltH + this.titleLabel.getHeight() + 
			this.bodyLabel.getHeight());
		this.panel.setPosition((int)((GameHub.screenWidth - this.panel.getWidth())/2), 
			(int)((GameHub.screenHeight - this.panel.getHeight())/2));
		// The centered origin makes any scale or rotation on the panel act around its middle.
		this.panel.setOrigin(panel.getWidth()/2, panel.getHeight()/2);
			this.background.setSize(panel.getWidth(), panel.getHeight());
		this.background.setPosition(0, 0);
		this.okButton.setSize(ltW, ltH);
		this.okButton.setPosition((int)((panel.getWidth() - ltW)/2), GameHub.sizeMultiplier);
		this.okButton.setZIndex(100);
		// Adding okButton again removes it and appends it last, so it draws above the labels.
		this.panel.addActor(okButton);
		// The title sits two units below the top of the panel, and the body two units below the
		// title.
		this.titleLabel.setPosition(GameHub.sizeMultiplier, (int)(panel.getHeight() - 
			GameHub.sizeMultiplier * 2 - this.titleLabel.getHeight()));
		this.bodyLabel.setPosition(GameHub.sizeMultiplier, 
			(int)(this.titleLabel.getY() - GameHub.sizeMultiplier * 2 - this.bodyLabel.getHeight()));
	}

	/**
	 * Updates the title and body text without laying out the dialog again.
	 */
	public void setMessage(String title, String body) {
		// Only stores the text. The labels pick it up at the next layoutDialog or refreshDialog.
		this.title = title;
		this.body = body;
	}

	public void refreshDialog() {
		// Layout runs first so the labels hold the current text and size before the fade-in
		// starts.
		this.layoutDialog();
		this.resetInput();
	}
	/**
	 * Updates the title and body text and refreshes the dialog.
	 */
	public void showMessage(String title, String body) {
		this.title = title;
		this.body = body;
		this.layoutDialog();
		this.resetInput();
	}
}
