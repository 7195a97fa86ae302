package app.help;

import app.cards.DialogId;
import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;
import ui.RunnableClickListener;
import ui.GameCallback;
import ui.UiComponent;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Consent and privacy-policy overlay.
 */
public abstract class PrivacyPolicyForm extends Group implements UiComponent {

	/**
	 * Becomes true after the dialog contents finish fading in, so player
	 * input isn't accepted until the dialog is fully visible.
	 */
	private boolean agreed = false;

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
	private final Group contentGroup;

	/**
	 * Pale dialog card that the icon, labels and button sit
	 * on top of.
	 */
	private final Image background;

	/**
	 * App icon shown beside the app title at the top of the dialog.
	 */
	private final RegionWidget logo;

	/**
	 * App title shown next to the icon at the top of the dialog.
	 */
	private final Label titleLabel;

	/**
	 * Introductory paragraph at the top of the consent text.
	 */
	private final Label introLabel;
	private final Label captionLabel;
	private final Label privacyLink;

	/**
	 * Button the user presses to agree to the privacy policy.
	 */
	private final TextButton agreeButton;

	/**
	 * Children draw in the order they are added: the backdrop goes first so it sits under
	 * contentGroup, and the background goes first inside contentGroup so the icon, labels and
	 * button draw on top of it.
	 */
	protected PrivacyPolicyForm() {
		this.backdrop = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
		this.addActor(backdrop);
		this.contentGroup = new Group();
		this.addActor(contentGroup);
		this.background = new Image(RendererHolder.getInstance().getBackWhite());
		this.contentGroup.addActor(background);
		this.logo = new RegionWidget(RendererHolder.getInstance().getIcon());
		this.contentGroup.addActor(logo);
		this.titleLabel = new Label(GameHub.getString("APP_NAME"), UiStyles.labelPlainStyle());
		this.titleLabel.setAlignment(Align.center);
		this.titleLabel.setWrap(true);
		this.contentGroup.addActor(titleLabel);
		this.introLabel = new Label(GameHub.getString("PRIVACY_TOP"), UiStyles.labelFontStyle());
		this.introLabel.setAlignment(Align.center);
		this.introLabel.setWrap(true);
		this.contentGroup.addActor(introLabel);
		this.captionLabel = new Label(GameHub.getString("PRIVACY_CAPTION"), UiStyles.labelPlainStyle());
		this.captionLabel.setAlignment(Align.center);
		this.captionLabel.setWrap(true);
		this.contentGroup.addActor(captionLabel);
		this.privacyLink = new Label(GameHub.getString("PRIVACY_PRIVACY"), UiStyles.labelGoldStyle());
		this.privacyLink.setAlignment(Align.center);
		this.privacyLink.setWrap(true);
		this.privacyLink.addListener(new RunnableClickListener(() -> openPrivacyPage()));
		this.contentGroup.addActor(privacyLink);
		// The three spaces on each side make the button's preferred width wider than its bare
		// text.
		this.agreeButton = new TextButton("   " + GameHub.getString("BTN_PRIVACY") + "   ", UiStyles.textButtonStyle());
		this.agreeButton.setTransform(true);
		agreeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored until the fade-in started by enableInput completes and sets
				// agreed.
				if (agreed) {
					GameHub.trackDialog(DialogId.PRIVACY_AGREE);
					GameHub.playSlideSound();
					onAccept();
				}
			}
		});
		agreeButton.getLabel().setWrap(true);
		contentGroup.addActor(agreeButton);
	}

	private static void openPrivacyPage() {
		GameHub.setPlatformValue(SolitaireHelper.getPrivacyUrl());
		GameHub.logAnalytics( DialogId.PRIVACY, GameHub.getString("ID") );
	}
	private void enableAgree() {
		this.agreed = true;
	}

	/**
	 * Both layers are set to zero alpha first, so the fade-in starts from fully hidden whatever
	 * alpha they had. Only contentGroup's fade-in has a completion callback, so agreed follows the
	 * content, not the backdrop.
	 */
	private void enableInput() {
		this.agreed = false;
		CardAnimations.fadeOutInstant(contentGroup);
		CardAnimations.fadeOutInstant(backdrop);
		final PrivacyPolicyForm policyForm = this;
		CardAnimations.fadeInThen(contentGroup, () -> policyForm.enableAgree());
		CardAnimations.fadeIn(backdrop);
	}

	/**
	 * agreed is cleared before the fade-out so clicks during it are ignored. The callback runs
	 * when contentGroup finishes fading; the backdrop fades alongside with no callback.
	 */
	public void showForm(GameCallback callback) {
		this.agreed = false;
		CardAnimations.fadeOutThen(contentGroup, callback);
		CardAnimations.fadeOut(backdrop);
	}

	/**
	 * Positions every element inside contentGroup based on current screen metrics.
	 */
	public void layoutForm() {
		DebugFlags.log("CONSENT - resize form");
		this.setSize(GameHub.screenWidth, GameHub.screenHeight);
		this.setPosition(0, 0);
		// If the form has a parent, scene2d clamps the z-index to the child count, so 1000 puts
		// the form last in draw order, above its siblings.
		this.setZIndex(1000);
		if (this.backdrop != null) {
			this.backdrop.setWidth(GameHub.screenWidth);
			this.backdrop.setHeight(GameHub.screenHeight);
			this.backdrop.setPosition(0, 0);
		}

		// The form width is the screen width minus a two-unit margin, capped at 450 density units.
		// At density 2 the cap is 900.
		float formWidth = GameHub.screenWidth - GameHub.sizeMultiplier * 2;
		float maxWidth = GameHub.getDensity() * 450;
		if (formWidth > maxWidth) {
			formWidth = maxWidth;
		}
		this.titleLabel.setHeight(titleLabel.getPrefHeight());
		this.introLabel.setWidth(formWidth - GameHub.sizeMultiplier * 4);
		this.introLabel.setHeight(introLabel.getPrefHeight());
		this.captionLabel.setWidth(introLabel.getWidth());
		this.captionLabel.setHeight(captionLabel.getPrefHeight());
		this.privacyLink.setWidth(introLabel.getWidth());
		this.privacyLink.setHeight(privacyLink.getPrefHeight());
		float buttonHeight = GameHub.gridScaleLarge;

		// Calculate the total height of all stacked elements including padding.
		float yPadUnit = GameHub.sizeMultiplier * 2;
		// The fixed spacing here totals 20 units of sizeMultiplier on top of the element heights.
		// With sizeMultiplier 10 that adds 200.
		float contentHeight = Math.max(titleLabel.getHeight(), logo.getHeight()) + GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier + yPadUnit +
			introLabel.getHeight() + GameHub.sizeMultiplier + yPadUnit + captionLabel.getHeight() + GameHub.sizeMultiplier + yPadUnit +
			privacyLink.getHeight() + GameHub.sizeMultiplier + yPadUnit * 3 + buttonHeight + GameHub.sizeMultiplier;
		// On screens shorter than the padded sum, yPadUnit drops to 0 and only two units come
		// before the button. With sizeMultiplier 10 the fixed spacing falls to 90.
		if (GameHub.screenHeight < contentHeight) { // for very short screens, cancel extra padding.
			yPadUnit = 0; 
			contentHeight = Math.max(titleLabel.getHeight(), logo.getHeight()) + GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier + yPadUnit +
			introLabel.getHeight() + GameHub.sizeMultiplier + yPadUnit + captionLabel.getHeight() + GameHub.sizeMultiplier + yPadUnit +
			privacyLink.getHeight() + GameHub.sizeMultiplier * 2 + yPadUnit + buttonHeight + GameHub.sizeMultiplier;
		}
		this.contentGroup.setWidth(formWidth);
		this.contentGroup.setHeight(contentHeight);
		// Center the content group on the screen.
		this.contentGroup.setPosition((int) ((GameHub.screenWidth - contentGroup.getWidth()) / 2),
				(int) ((GameHub.screenHeight - contentGroup.getHeight()) / 2));
		this.background.setSize(contentGroup.getWidth(), contentGroup.getHeight());
		this.background.setPosition(0, 0);

		// Icon and title sit side by side, centered as a unit.
		this.logo.setPosition((int) ((formWidth - titleLabel.getWidth() - GameHub.sizeMultiplier -
			this.logo.getWidth()) / 2), (int) (this.contentGroup.getHeight() - GameHub.sizeMultiplier * 3 -
			(this.logo.getHeight() > titleLabel.getHeight() ? this.logo.getHeight() :
					this.logo.getHeight() + (titleLabel.getHeight() - this.logo.getHeight()) / 2)));
		this.titleLabel.setPosition((int) (this.logo.getWidth() + GameHub.sizeMultiplier +
			(formWidth - titleLabel.getWidth() - GameHub.sizeMultiplier - this.logo.getWidth()) / 2),
			(int) (this.contentGroup.getHeight() - GameHub.sizeMultiplier * 3 -
			(titleLabel.getHeight() > logo.getHeight() ? titleLabel.getHeight() :
			titleLabel.getHeight() + (this.logo.getHeight() - titleLabel.getHeight()) / 2)));

		// Text labels below the title, reusing yPadUnit for consistent spacing.
		this.introLabel.setPosition(GameHub.sizeMultiplier * 2, (int) ((this.logo.getHeight() > titleLabel.getHeight() ?
			this.logo : titleLabel).getY() - GameHub.sizeMultiplier - yPadUnit - introLabel.getHeight()));
		this.captionLabel.setPosition((int)introLabel.getX(), (int)(introLabel.getY() -
			GameHub.sizeMultiplier - captionLabel.getHeight() - yPadUnit));
		// Unlike the labels above, the privacy link gets one unit of spacing and no yPadUnit.
		this.privacyLink.setPosition((int)introLabel.getX(), (int)(captionLabel.getY() -
			GameHub.sizeMultiplier - privacyLink.getHeight()));

		// Only the height is set; the button keeps its own width and sits two units above the
		// bottom of contentGroup.
		this.agreeButton.setHeight(buttonHeight);
		this.agreeButton.setPosition((int)((contentGroup.getWidth() - agreeButton.getWidth()) / 2),
			(int) GameHub.sizeMultiplier * 2);
	}

	public void refreshForm() {
		// Layout runs before enableInput, so the form is sized for the current screen before it
		// fades in and before agreed can become true.
		layoutForm();
		enableInput();
	}
}
