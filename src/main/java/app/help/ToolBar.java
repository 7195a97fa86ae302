/*
 * Runs a top action bar with a background, a return button, new game, rules and undo buttons and
 * an optional hint button, all wired to MenuHandler callbacks, plus a down-arrow handle whose
 * click starts collapse. relayout is the layout entry point: it remeasures the localized captions
 * in three fonts, sizes and places the bar, then tries six caption layouts in a fixed order and
 * falls back to icons only. collapse and expand slide the whole bar through CardAnimations. The
 * animating and collapsed flags block a second slide until the completion callback runs.
 */
package app.help;

import ui.MenuHandler;

import ui.RunnableClickListener;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.FontCache;
import app.core2.GameHub;
import app.core2.SolitaireHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Top action bar that collapses to a handle and expands back from it.
 */
public abstract class ToolBar extends Group implements MenuHandler {

    /**
     * Each width is the widest caption in the matching font times the number of shown buttons, and
     * each height is one caption line; measureButtons sets them all.
     */
    private float widthLarge;
    private float heightLarge;
    private float widthSmall;
    private float heightSmall;
    private float widthMedium;
    private float heightMedium;
    /**
     * The settings icon's region width, added once per button in the single-row checks and once in
     * the two-row checks.
     */
    private float spacing;
    private float buttonWidth;
    /**
     * True from the start of a slide until its completion callback runs; collapse and expand do
     * nothing while it is set.
     */
    private boolean animating = false;
    /**
     * Set by collapseFinished and cleared by expandFinished or tryExpandOnly; while it is true,
     * relayout places the bar at its full-height position.
     */
    private boolean collapsed = false;
    /**
     * Zero means centre the handle on the bar, so a requested centre of exactly 0 acts like
     * resetHandleCenter.
     */
    private float handleCenterX = 0f;
    private final RegionWidget background;
    private final RegionWidget handle;
    private final ToggleButton titleButton;
    private final ToggleButton newButton;
    private final ToggleButton rulesButton;
    private final ToggleButton undoButton;
    private final ToggleButton hintButton;
    /**
     * Assigned below from getMedium8Font, getMedium10Font and getMedium14Font; relayout tries
     * fontMedium first, then fontSmall, then fontLarge.
     */
    private final BitmapFont fontLarge;
    private final BitmapFont fontSmall;
    private final BitmapFont fontMedium;

    protected ToolBar() {
        background = new RegionWidget(RendererHolder.getInstance().getTopPanel());
        background.setZIndex(0);
        addActor(background);
        handle = new RegionWidget(RendererHolder.getInstance().getArrowDown());
        handle.setZIndex(1000);
        // Clicking the handle collapses the bar; collapse removes the handle and expandFinished
        // adds it back.
        handle.addListener(new RunnableClickListener(this::collapse));
        addActor(handle);

        titleButton = new ToggleButton();
        titleButton.setAutoWidth(false);
        titleButton.addListener(new RunnableClickListener(this::onBack));
        titleButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        addActor(titleButton);
        newButton = new ToggleButton();
        newButton.setAutoWidth(false);
        newButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        newButton.addListener(new RunnableClickListener(this::onNewGame));
        addActor(newButton);
        rulesButton = new ToggleButton();
        rulesButton.setAutoWidth(false);
        rulesButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        rulesButton.addListener(new RunnableClickListener(this::onRules));
        addActor(rulesButton);
        undoButton = new ToggleButton();
        undoButton.setAutoWidth(false);
        undoButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        undoButton.addListener(new RunnableClickListener(this::onUndo));
        addActor(undoButton);
        hintButton = new ToggleButton();
        hintButton.setAutoWidth(false);
        hintButton.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        hintButton.addListener(new RunnableClickListener(this::onHint));
        addActor(hintButton);

        fontLarge = FontCache.getMedium8Font();
        fontSmall = FontCache.getMedium10Font();
        fontMedium = FontCache.getMedium14Font();
        // Reads the three fonts, so it has to come after they are assigned.
        measureButtons();
        setTransform(false);
    }

    /**
     * Runs the same measure for each font: the widest of the NEW, UNDO and RULES labels times
     * four, or, with hints on, the widest of all four labels times five. E.g. widths 30, 42 and 36
     * give 168, and a hint label 50 wide raises the result to 250. The height is the RULES label's
     * preferred height.
     */
    private void measureButtons() {
        Label.LabelStyle labelStyle = new Label.LabelStyle(fontLarge, Color.BLACK);
        Actor labelNew = new Label(GameHub.getString("BTN_NEW"), labelStyle);
        float maxWidth = labelNew.getWidth();
        Label label = new Label(GameHub.getString("BTN_UNDO"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        label = new Label(GameHub.getString("RULES"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        widthLarge = maxWidth * 4;
        heightLarge = label.getPrefHeight();
        if (SolitaireHelper.isHintsEnabled()) {
            label = new Label(GameHub.getString("BTN_HINT"), labelStyle);
            if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
            widthLarge = maxWidth * 5;
        }
        labelStyle = new Label.LabelStyle(fontMedium, Color.BLACK);
        labelNew = new Label(GameHub.getString("BTN_NEW"), labelStyle);
        maxWidth = labelNew.getWidth();
        label = new Label(GameHub.getString("BTN_UNDO"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        label = new Label(GameHub.getString("RULES"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        widthMedium = maxWidth * 4;
        heightMedium = label.getPrefHeight();
        if (SolitaireHelper.isHintsEnabled()) {
            label = new Label(GameHub.getString("BTN_HINT"), labelStyle);
            if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
            widthMedium = maxWidth * 5;
        }
        labelStyle = new Label.LabelStyle(fontSmall, Color.BLACK);
        labelNew = new Label(GameHub.getString("BTN_NEW"), labelStyle);
        maxWidth = labelNew.getWidth();
        label = new Label(GameHub.getString("BTN_UNDO"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        label = new Label(GameHub.getString("RULES"), labelStyle);
        if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
        widthSmall = maxWidth * 4;
        heightSmall = label.getPrefHeight();
        if (SolitaireHelper.isHintsEnabled()) {
            label = new Label(GameHub.getString("BTN_HINT"), labelStyle);
            if (label.getWidth() > maxWidth) maxWidth = label.getWidth();
            widthSmall = maxWidth * 5;
        }
        spacing = RendererHolder.getInstance().getSettings().getRegionWidth();
        // buttonWidth shares the screen width among the shown buttons after one size multiplier
        // per gap, e.g. 1080 and 12 with hints give (1080 - 48) / 5 = 206.4.
        if (SolitaireHelper.isHintsEnabled())
            buttonWidth = (GameHub.screenWidth.intValue() - GameHub.sizeMultiplier * 4) / 5f;
        else
            buttonWidth = (GameHub.screenWidth.intValue() - GameHub.sizeMultiplier * 3) / 4f;
    }

    /**
     * A single row fits when one spacing per button, the caption width and eight size multipliers
     * (six without hints) stay under boardLeftX; e.g. 5 × 40 + 250 + 8 × 12 = 546 needs boardLeftX
     * above 546.
     */
    private boolean fitsMediumRow() {
        if (SolitaireHelper.isHintsEnabled())
            return (spacing * 5 + widthMedium + GameHub.sizeMultiplier * 4 + GameHub.sizeMultiplier * 4) < GameHub.boardLeftX;
        return (spacing * 4 + widthMedium + GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier * 3) < GameHub.boardLeftX;
    }

    /**
     * Stacked captions need only one spacing plus one multiplier per gap across, but one caption
     * line plus a spacing and three multipliers must also fit in availableHeight.
     */
    private boolean fitsMediumTwoRows() {
        float horizontalTotal;
        if (SolitaireHelper.isHintsEnabled()) {
            horizontalTotal = spacing + widthMedium + GameHub.sizeMultiplier * 4;
        } else {
            horizontalTotal = spacing + widthMedium + GameHub.sizeMultiplier * 3;
        }
        float verticalTotal = GameHub.sizeMultiplier * 3 + spacing + heightMedium;
        return horizontalTotal < GameHub.boardLeftX && verticalTotal < availableHeight();
    }

    /**
     * Same test as fitsMediumRow, using the fontSmall measures.
     */
    private boolean fitsSmallRow() {
        if (SolitaireHelper.isHintsEnabled())
            return (spacing * 5 + widthSmall + GameHub.sizeMultiplier * 4 + GameHub.sizeMultiplier * 4) < GameHub.boardLeftX;
        return (spacing * 4 + widthSmall + GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier * 3) < GameHub.boardLeftX;
    }

    /**
     * Same test as fitsMediumTwoRows, using the fontSmall measures.
     */
    private boolean fitsSmallTwoRows() {
        float horizontalTotal;
        if (SolitaireHelper.isHintsEnabled()) {
            horizontalTotal = spacing + widthSmall + GameHub.sizeMultiplier * 4;
        } else {
            horizontalTotal = spacing + widthSmall + GameHub.sizeMultiplier * 3;
        }
        float verticalTotal = GameHub.sizeMultiplier * 3 + spacing + heightSmall;
        return horizontalTotal < GameHub.boardLeftX && verticalTotal < availableHeight();
    }

    /**
     * Same test as fitsMediumTwoRows, using the fontLarge measures.
     */
    private boolean fitsLargeTwoRows() {
        float horizontalTotal;
        if (SolitaireHelper.isHintsEnabled()) {
            horizontalTotal = spacing + widthLarge + GameHub.sizeMultiplier * 4;
        } else {
            horizontalTotal = spacing + widthLarge + GameHub.sizeMultiplier * 3;
        }
        float verticalTotal = GameHub.sizeMultiplier * 3 + spacing + heightLarge;
        return horizontalTotal < GameHub.boardLeftX && verticalTotal < availableHeight();
    }

    /**
     * Same test as fitsMediumRow, using the fontLarge measures.
     */
    private boolean fitsLargeRow() {
        if (SolitaireHelper.isHintsEnabled())
            return (spacing * 5 + widthLarge + GameHub.sizeMultiplier * 4 + GameHub.sizeMultiplier * 4) < GameHub.boardLeftX;
        return (spacing * 4 + widthLarge + GameHub.sizeMultiplier * 3 + GameHub.sizeMultiplier * 3) < GameHub.boardLeftX;
    }

    /**
     * Reads the current height, so the fit checks must run after relayout's setHeight; the height
     * set there makes this equal to orientationMargin.
     */
    private float availableHeight() {
        return getHeight() - GameHub.topPanelHeight - GameHub.getScreenPadding().getTop() * 2;
    }

    /**
     * Completion callback of the slide that collapse starts.
     */
    private void collapseFinished() {
        animating = false;
        collapsed = true;
    }

    /**
     * Completion callback of expand; it puts back the handle that collapse removed.
     */
    private void expandFinished() {
        animating = false;
        collapsed = false;
        addActor(handle);
    }

    /**
     * Places the buttons from right to left, each one reading the previous button's x, so the
     * order of these steps matters. E.g. boardHeight 900, buttonWidth 190 and multiplier 12 put
     * undo at 710, hint at 508, rules at 306 and new at 104. When withText is false the captions
     * are cleared and the font is never read, so null is accepted.
     */
    private void layoutButtons(BitmapFont font, boolean stacked, boolean withText) {
        titleButton.setIcons(RendererHolder.getInstance().getTopReturn(), RendererHolder.getInstance().getTopReturnPressed());
        titleButton.setText("");
        titleButton.setWidth(buttonWidth);
        // The return button spans the height above the bottom strip of topPanelHeight and sits on
        // that strip plus the top padding.
        titleButton.setHeight(getHeight() - GameHub.topPanelHeight);
        titleButton.setMargins(GameHub.boardWidth + GameHub.sizeMultiplier, 0, (getHeight() - GameHub.topPanelHeight - GameHub.getScreenPadding().getTop() * 2 - RendererHolder.getInstance().getTopReturn().getRegionHeight()) / 2, 0);
        titleButton.layout();
        titleButton.setPosition(0, GameHub.topPanelHeight + GameHub.getScreenPadding().getTop());
        undoButton.setIcons(RendererHolder.getInstance().getTopUndo(), RendererHolder.getInstance().getTopUndoPressed());
        if (withText) {
            undoButton.setCaption(GameHub.getString("BTN_UNDO"), font);
            undoButton.setStackVertical(stacked);
        } else {
            undoButton.setText("");
        }
        undoButton.setWidth(buttonWidth);
        undoButton.setHeight(availableHeight());
        undoButton.layout();
        undoButton.setPosition((int) (GameHub.boardHeight - buttonWidth), GameHub.topPanelHeight + GameHub.getScreenPadding().getTop());
        if (SolitaireHelper.isHintsEnabled()) {
            hintButton.setIcons(RendererHolder.getInstance().getTopHint(), RendererHolder.getInstance().getTopHintPressed());
            if (withText) {
                hintButton.setCaption(GameHub.getString("BTN_HINT"), font);
                hintButton.setStackVertical(stacked);
            } else {
                hintButton.setText("");
            }
            hintButton.setWidth(buttonWidth);
            hintButton.setHeight(availableHeight());
            hintButton.layout();
            hintButton.setPosition((int) (undoButton.getX() - buttonWidth - GameHub.sizeMultiplier), undoButton.getY());
        }
        rulesButton.setIcons(RendererHolder.getInstance().getSettings(), RendererHolder.getInstance().getSettingsPressed());
        if (withText) {
            rulesButton.setCaption(GameHub.getString("RULES"), font);
            rulesButton.setStackVertical(stacked);
        } else {
            rulesButton.setText("");
        }
        rulesButton.setWidth(buttonWidth);
        rulesButton.setHeight(availableHeight());
        rulesButton.layout();
        // Without hints, rules takes the slot next to undo; every button shares undo's y.
        if (SolitaireHelper.isHintsEnabled())
            rulesButton.setPosition((int) (hintButton.getX() - buttonWidth - GameHub.sizeMultiplier), undoButton.getY());
        else
            rulesButton.setPosition((int) (undoButton.getX() - buttonWidth - GameHub.sizeMultiplier), undoButton.getY());
        newButton.setIcons(RendererHolder.getInstance().getTopRestart(), RendererHolder.getInstance().getTopRestartPressed());
        if (withText) {
            newButton.setCaption(GameHub.getString("BTN_NEW"), font);
            newButton.setStackVertical(stacked);
        } else {
            newButton.setText("");
        }
        newButton.setWidth(buttonWidth);
        newButton.setHeight(availableHeight());
        newButton.layout();
        newButton.setPosition((int) (rulesButton.getX() - buttonWidth - GameHub.sizeMultiplier), undoButton.getY());
    }

    public void showHandle() {
        addActor(handle);
    }

    public void hideHandleOnly() {
        removeActor(handle);
    }

    /**
     * Jumps straight to y = screenHeight - topPanelHeight - top padding, the spot relayout uses
     * when not collapsed in hidden mode, with no animation and without re-adding the handle.
     */
    public void tryExpandOnly() {
        if (!animating && collapsed) {
            if (!GameHub.isTopPanelHidden()) return;
            collapsed = false;
            setPosition(0, (int) (GameHub.screenHeight.intValue() - GameHub.topPanelHeight - GameHub.getScreenPadding().getTop()));
        }
    }

    /**
     * The high z-index keeps the bar above its siblings while it slides, and the handle stays
     * removed until expandFinished.
     */
    public void collapse() {
        if (!animating && !collapsed) {
            animating = true;
            setZIndex(10000);
            removeActor(handle);
            CardAnimations.slideDown(this, this::collapseFinished);
        }
    }

    public void expand() {
        if (!animating && collapsed) {
            // Expanding applies only while the top panel is in hidden mode; otherwise the call
            // returns with nothing changed.
            if (!GameHub.isTopPanelHidden()) return;
            animating = true;
            setZIndex(10000);
            CardAnimations.slideUp(this, this::expandFinished);
        }
    }

    /**
     * measureButtons runs first because it reads the current screen width and hint setting, and
     * the fit checks below depend on the height set here.
     */
    public void relayout() {
        measureButtons();
        setWidth(GameHub.screenWidth.intValue());
        setHeight(GameHub.orientationMargin + GameHub.topPanelHeight + GameHub.getScreenPadding().getTop() * 2);
        // When collapsed, or when the top panel is not hidden, the whole bar shows; otherwise only
        // a strip of topPanelHeight plus padding stays on screen. E.g. screen 1920, height 300 and
        // strip 120 give y 1620 versus 1800.
        if (collapsed || !GameHub.isTopPanelHidden()) {
            setPosition(0, (int) (GameHub.screenHeight.intValue() - getHeight()));
        } else {
            setPosition(0, (int) (GameHub.screenHeight.intValue() - GameHub.topPanelHeight - GameHub.getScreenPadding().getTop()));
        }
        // The background fills the part above that strip, from topPanelHeight plus padding up to
        // the bar's top edge.
        background.setPosition(0, GameHub.topPanelHeight + GameHub.getScreenPadding().getTop());
        background.setSize(getWidth(), GameHub.orientationMargin + GameHub.getScreenPadding().getTop());
        if (!SolitaireHelper.isHintsEnabled()) removeActor(hintButton);
        else addActor(hintButton);
        // The first check that passes wins, in order fontMedium, fontSmall, fontLarge, with
        // stacked captions tried before a single row for each font; if none passes, the buttons
        // show icons only.
        if (fitsMediumTwoRows()) {
            layoutButtons(fontMedium, true, true);
        } else if (fitsMediumRow()) {
            layoutButtons(fontMedium, false, true);
        } else if (fitsSmallTwoRows()) {
            layoutButtons(fontSmall, true, true);
        } else if (fitsSmallRow()) {
            layoutButtons(fontSmall, false, true);
        } else if (fitsLargeTwoRows()) {
            layoutButtons(fontLarge, true, true);
        } else if (fitsLargeRow()) {
            layoutButtons(fontLarge, false, true);
        } else {
            layoutButtons(null, false, false);
        }
        // The handle sits in the bottom strip; e.g. width 1080 and a handle 64 wide centre it at x
        // 508, while a stored centre of 200 puts it at 168.
        handle.setY(0);
        if (handleCenterX == 0)
            handle.setX((getWidth() - handle.getWidth()) / 2);
        else
            handle.setX(handleCenterX - handle.getWidth() / 2);
    }

    public void setHandleCenter(float x) {
        // x is the handle's centre, and storing it lets relayout keep that spot.
        handle.setX(x - handle.getWidth() / 2);
        handleCenterX = x;
    }

    public void resetHandleCenter() {
        handle.setX((getWidth() - handle.getWidth()) / 2);
        handleCenterX = 0f;
    }
}
