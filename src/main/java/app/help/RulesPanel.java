package app.help;

import app.cards.PromptId;

import app.core2.ActionCounter;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import ui.RunnableClickListener;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;

/**
 * Rules text for one game. populate stacks the labels top to bottom from cursorY, then
 * getContentHeight shifts them so the first sits at the top of the panel.
 */
public class RulesPanel extends Group {

	private ActionCounter rulesData;
	private float lineSpacing;
	private float gap;

	private float cursorY; // tracks current y position as labels are placed top to bottom
	private boolean linkPending = false; // true once the video link has been set, to avoid repeated requests
	private int linkRequest = 0; // id of the latest video link request; only its answer is applied

	private final ArrayList<Label> labels = new ArrayList<>();

	private final Label ruleLine1 = new Label("", UiStyles.labelFontStyle()); // heading from bundle key <prefix>1
	private final Label ruleDiff = new Label("", UiStyles.labelFontStyle());
	private final Label ruleDeck = new Label("", UiStyles.labelFontStyle());
	private final Label ruleGoals = new Label("", UiStyles.labelFontStyle());
	private final Label rulesTitle = new Label("", UiStyles.labelFontStyle());
	private final Label ruleHint = new Label("", UiStyles.labelFontStyle());

	private final Label videoLinkLabel = new Label(" ", UiStyles.labelGoldStyle());

	private final Label text2 = new Label("", UiStyles.labelPlainStyle()); // body text from key <prefix>2
	private final Label text3 = new Label("", UiStyles.labelPlainStyle());
	private final Label text4 = new Label("", UiStyles.labelPlainStyle());
	private final Label text5 = new Label("", UiStyles.labelPlainStyle());
	private final Label text6 = new Label("", UiStyles.labelPlainStyle());
	private final Label text7 = new Label("", UiStyles.labelPlainStyle()); 

	public RulesPanel() {
		addLabel(ruleLine1); // index 0 — used for scroll offset
		addLabel(ruleDiff);
		addLabel(ruleDeck);
		addLabel(ruleGoals);
		addLabel(rulesTitle);
		addLabel(ruleHint);
		addLabel(videoLinkLabel);
		addLabel(text2);
		addLabel(text3);
		addLabel(text4);
		addLabel(text5);
		addLabel(text6);
		addLabel(text7);
	}

	/**
	 * Places a rule heading label.
	 */
	private void placeRuleLabel(Label label, String text) {
		label.setText(text);
		// Headings are two units narrower than body text. With boardLeftX 300 and sizeMultiplier
		// 10, a heading is 220 wide and body text is 240.
		label.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier * 4 - (int) (GameHub.sizeMultiplier) - (int) (GameHub.sizeMultiplier) * 3);
		label.setHeight(label.getPrefHeight());
		// cursorY moves down by height plus gap before placing and by lineSpacing after, so each
		// label's y is its bottom edge.
		cursorY -= label.getHeight() + gap;
		label.setPosition(GameHub.sizeMultiplier * 3, (int) cursorY);
		cursorY -= lineSpacing;
	}

	/**
	 * Places the label that's reserved a spot for the video link.
	 */
	private void placeBlankLabel(Label label) {
		// Clearing listeners and linkPending makes the following fetchVideoLink send a new
		// request.
		label.clearListeners();
		linkPending = false;
		fetchVideoLink();
		label.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier * 4 - (int) (GameHub.sizeMultiplier) - (int) (GameHub.sizeMultiplier));
		label.setHeight(label.getPrefHeight());
		cursorY -= label.getHeight() + gap;
		label.setPosition(GameHub.sizeMultiplier * 3, (int) cursorY);
		cursorY -= lineSpacing;
	}

	/**
	 * Requests the game's video link, if it hasn't already been set.
	 */
	private void fetchVideoLink() {
		// linkPending is set only when setVideoLink succeeds, so an unanswered or failed request
		// lets a later call ask again.
		if (!linkPending) {
			videoLinkLabel.setText("");
			final RulesPanel panel = this;
			final int request = ++linkRequest;
			SolitaireHelper.loadVideoUrlAsync(
				rulesData.listener.toString(), url -> {
					if (request == panel.linkRequest) {
						panel.setVideoLink(url);
					}
				});
		}
	}

	/**
	 * Places a body text label.
	 */
	private void placeTextLabel(Label label, String text) {
		label.setText(text);
		label.setWidth(GameHub.boardLeftX - GameHub.sizeMultiplier * 4 - (int) (GameHub.sizeMultiplier) - (int) (GameHub.sizeMultiplier));
		label.setHeight(label.getPrefHeight());
		cursorY -= label.getHeight() + gap;
		label.setPosition(GameHub.sizeMultiplier * 3, (int) cursorY);
		cursorY -= lineSpacing;
	}

	private String localeKeyPrefix() {
		return rulesData.listener.toString() + "_";
	}

	private void addLabel(Label label) {
		label.setWrap(true);
		label.setZIndex(100);
		this.addActor(label);
		labels.add(label);
	}

	private static void openUrl(String url) {
		GameHub.setPlatformValue(url);
	}

	/**
	 * Sets content for the video link label with the provided URL.
	 * @param url	Current URL for this game's tutorial videos
	 */
	private void setVideoLink(String url) {
		try {
			// An empty url leaves the text blank but still adds the click listener. A null url
			// throws here; it is reported, no listener is added, and linkPending stays false.
			if (!url.equals("")) {
				videoLinkLabel.setText(GameHub.getString("VIDEO_LINK"));
			}
			videoLinkLabel.addListener(new RunnableClickListener(() -> openUrl(url)));
			linkPending = true;
		} catch (Exception e) {
			GameHub.report(PromptId.add_link, e.getMessage());
		}
	}

	/**
	 * Total rendered height of all labels for scroll clamping, adjusted to align the first label at the top of the panel.
	 *
	 * @return total content height in pixels
	 */
	public float getContentHeight() {
		float total = 0;
		for (int i = 0; i < labels.size(); i++) { // add each label's height plus spacing and gap
			total += labels.get(i).getHeight() + lineSpacing + gap;
		}
		// Example: total 1000, first label y 400, panelHeight 500 and gap 10 give an offset of
		// 150, so every label moves up 150. Each call shifts the labels again from their current
		// positions.
		float offset = total - labels.get(0).getY() - GameHub.panelHeight + gap * 5;
		for (int i = 0; i < labels.size(); i++) { // shift so first label is at top of panel
			labels.get(i).setY((int) ( labels.get(i).getY() + offset));
		}
		// The five gaps of bottom space match the gap * 5 in the offset above.
		return total + gap * 5; // add some blank space at the bottom
	}

	/**
	 * Sets the rules data for the current game and requests its video link.
	 *
	 * @param rulesData	current actionCounter for this game with all solitaire-specific rules
	 */
	public void setRulesData(ActionCounter rulesData) {
		this.rulesData = rulesData;
		fetchVideoLink();
	}

	/**
	 * Lays out the rules text for the current game from top to bottom.
	 */
	public void populate() {
		// Spacing scales with screen height. On an 800-high screen, lineSpacing is 16 and gap is
		// 10.
		lineSpacing = GameHub.screenHeight / 50f;
		gap = GameHub.screenHeight / 80f;
		// Placement starts below a top margin of one fifteenth of the screen height plus two
		// units.
		cursorY = getHeight() - (GameHub.screenHeight / 15f) - GameHub.sizeMultiplier * 2;

		placeRuleLabel(ruleLine1, GameHub.getString(localeKeyPrefix() + "1"));
		placeBlankLabel(videoLinkLabel);
		placeTextLabel(text2, SolitaireHelper.translateMarkup(localeKeyPrefix()+ "2"));
		placeRuleLabel(ruleDiff, GameHub.getString("RULES_DIFF"));
		placeTextLabel(text3, rulesData.getLabel());
		placeRuleLabel(ruleDeck, GameHub.getString("RULES_DECK"));
		placeTextLabel(text4, SolitaireHelper.translateMarkup(localeKeyPrefix()+ "4"));
		placeRuleLabel(ruleGoals, GameHub.getString("RULES_GOALS"));
		// Bundle suffixes are not in section order: goals read suffix 3 and deck reads suffix 4.
		// text3 comes from rulesData.getLabel, not from a bundle key.
		placeTextLabel(text5, SolitaireHelper.translateMarkup(localeKeyPrefix()+ "3"));
		placeRuleLabel(rulesTitle, GameHub.getString("RULES"));
		placeTextLabel(text6, SolitaireHelper.translateMarkup(localeKeyPrefix()+ "5"));
		// The hint heading is blank when the <prefix>6 string is empty, but both labels are still
		// placed and still use gap and lineSpacing.
		placeRuleLabel(ruleHint, !GameHub.getString(localeKeyPrefix()+ "6").equals("") ? GameHub.getString("RULES_HINT") : "");
		placeTextLabel(text7, SolitaireHelper.translateMarkup(localeKeyPrefix()+ "6"));
	}
}
