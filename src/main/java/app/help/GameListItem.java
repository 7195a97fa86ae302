package app.help;

import app.core2.ActionCounter;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.UiStyles;
import ui.GameCallback;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Class represents single list item, displays game title and win progress.
 *
 */
public abstract class GameListItem extends Group implements GameCallback {
	private Boolean highlighted = false;
	private float touchDownX = 0f, touchDownY = 0f;
	private final ActionCounter progress;
	private final RegionWidget background, highlightBar, actionButton;
	private final Label titleLabel, percentLabel, countLabel;

	/**
	 * @param counter model providing the title and the progress values
	 */
	protected GameListItem(ActionCounter counter) {
		super();
		// save attributes
		progress = counter;
		background = new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
		background.setZIndex(0);
		addActor(background);
		highlightBar = new RegionWidget(RendererHolder.getInstance().getLineMainMenu());
		// create and add children components to the group
		titleLabel = new Label(GameRegistry.getInstance().getTitle(counter.listener), UiStyles.labelFontStyle());
		titleLabel.setAlignment(Align.left);
		addActor(titleLabel);
		percentLabel = new Label("100 %", UiStyles.labelAccentStyle());
		addActor(percentLabel);
		countLabel = new Label("(000 / 000)", UiStyles.labelAccentStyle());
		addActor(countLabel);
		actionButton = new RegionWidget(RendererHolder.getInstance().getStar());
		// add listeners
		addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				/** save coordinates where touch was clicked */
				touchDownX = x;
				touchDownY = y;
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				/**
				 * fire the callback only if button up coordinates are within 100 pixels of the touch down (same event location)
				 */
				final float MAX_CLICK_DIFF = 100;
				float progressX = Math.abs(touchDownX - x);
				float progressY = Math.abs(touchDownY - y);
				// The callback fires on release only when the finger moved less than 100 on both
				// axes. Larger moves are ignored.
				if (progressX < MAX_CLICK_DIFF && progressY < MAX_CLICK_DIFF) {
					run();
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		// disable transform (this is by default enabled group component)
		setTransform(false);
	}

	/**
	 * This is the larger of two stacks: title row plus the star row, or title row plus an
	 * 18-density text row, each with margins. For example, density 1, sizeMultiplier 10 and a
	 * 24-high star give max(94, 88) = 94.
	 */
	public static float getPreferredHeight() {
		float density = GameHub.getDensity();
		return Math.max(
			GameHub.sizeMultiplier + 20f * density + GameHub.sizeMultiplier + RendererHolder.getInstance().getStar().getRegionHeight() + GameHub.sizeMultiplier * 3,
			GameHub.sizeMultiplier + 20 * density + GameHub.sizeMultiplier + 18 * density + GameHub.sizeMultiplier * 3);
	}

	private void updateProgress() {
		int count = progress.getCount(), total = progress.getOtherCount();
		// A zero total hides the progress labels and also avoids dividing by zero.
		if (total == 0) {
			// no total, no progress shown
			removeActor(percentLabel);
			removeActor(countLabel);
		} else {
			// show progress information
			addActor(percentLabel);
			addActor(countLabel);
			// Integer division truncates, so 2 of 3 shows "66 %".
			String percentString = (count * 100 / total) + " %";
			percentLabel.setText(percentString);
			countLabel.setText("(" + count + " / " + total + ")");
		}

	}

	/**
	 * This takes effect only at the next refreshItem call.
	 */
	public void markHighlighted() {
		highlighted = true;
	}

	public GameRegistry.GameType getSource() {
		return progress.listener;
	}

	public void refreshItem() {
		// - background leaves a 1 pixel line at the bottom of the group
		background.setSize(getWidth(), getHeight() - 1);
		background.setPosition(0, 0);
		background.setZIndex(0);
		// Top line marks highlighted item only
		if (highlighted) {
			highlightBar.setSize(getWidth(), 2);
			highlightBar.setPosition(0, (int) (getHeight() - 2));
			highlightBar.setZIndex(100);
			addActor(highlightBar);
		} else
			removeActor(highlightBar);
		// position title label correct
		titleLabel.setHeight(titleLabel.getPrefHeight());
		titleLabel.setPosition(0, (int) (getHeight() - GameHub.sizeMultiplier - titleLabel.getHeight()));
		// With the flag set, the star is shown and the progress text shifts right of it. Otherwise
		// the text starts at a double margin.
		if (progress.isFlagSet()) {
			// Game have action flag
			actionButton.setPosition(GameHub.sizeMultiplier, (int) (titleLabel.getY() - GameHub.sizeMultiplier - actionButton.getHeight()));
			addActor(actionButton);
			percentLabel.setHeight(percentLabel.getPrefHeight());
			percentLabel.setPosition((int) (actionButton.getRight() + GameHub.sizeMultiplier * 2), (int) (titleLabel.getY() - GameHub.sizeMultiplier - percentLabel.getHeight()));
		} else {
			// Game does not have action flag
			removeActor(actionButton);
			percentLabel.setHeight(percentLabel.getPrefHeight());
			percentLabel.setPosition(GameHub.sizeMultiplier * 2, (int) (titleLabel.getY() - GameHub.sizeMultiplier - percentLabel.getHeight()));
		}
		countLabel.setHeight(countLabel.getPrefHeight());
		countLabel.setPosition((int) (percentLabel.getRight() + GameHub.sizeMultiplier), (int) percentLabel.getY());
		updateProgress();
	}

	/**
	 * The label is not re-laid out here, so its height is updated at the next refreshItem.
	 */
	public void updateTitle() {
		titleLabel.setText(GameRegistry.getInstance().getTitle(progress.listener));
	}

	public void clearHighlight() {
		highlighted = false;
	}
}
