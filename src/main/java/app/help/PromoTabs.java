/*
 * Draws a top panel with a return button, a settings button and a row of three tappable tab labels
 * (all, news, favorites) that follows the current NewsFilter. layoutTabsContent measures the
 * labels, lets layoutTabs decide whether the row fits the screen, and offsets the pages group so
 * that the current tab is in view. Tapping a label, or calling swipeNext or swipePrevious, moves
 * one step, or two through slideTo. When the row fits, the mode switches at once. Otherwise pages
 * slides by the distance between tab centres and the mode changes when the slide ends. The busy
 * flag blocks new moves until setMode or a shake callback clears it, and every mode change is
 * saved as a setting and restyles the labels.
 */
package app.help;

import app.cards.NewsFilter;
import app.cards.PrefKey;

import ui.PageHost;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.FontCache;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import ui.RunnableClickListener;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public abstract class PromoTabs extends Group implements PageHost {
    private final RegionWidget background;
    private final RegionWidget backdrop;
    /**
     * Holds the three labels, and sliding this group rather than each label scrolls the tab row.
     */
    private final Group pages;
    private final ToggleButton leftArrow;
    private final ToggleButton rightArrow;
    private final Label allLabel;
    private final Label favoritesLabel;
    private final Label newsLabel;
    /**
     * Set while a move runs so that further taps and swipes are dropped; cleared by setMode and by
     * the shake completion callbacks.
     */
    private boolean busy = false;
    /**
     * Starts from the stored show mode and is written back to settings on every setMode call.
     */
    private NewsFilter mode = SolitaireHelper.getShowMode();
    /**
     * Left padding before the all label: it centres the whole row when the row fits, and otherwise
     * centres the all label alone.
     */
    private float centerOffset;
    private float gap;
    /**
     * Width of the scrollable strip. It equals the screen width plus two grid gaps in the fitting
     * case, and the move methods test for that value to choose an instant switch over a slide.
     */
    private float contentWidth;

    protected PromoTabs() {
        background = new RegionWidget(RendererHolder.getInstance().getTopPanel());
        background.setZIndex(0);
        addActor(background);

        backdrop = new RegionWidget(RendererHolder.getInstance().getTopPanel());
        backdrop.setZIndex(0);
        addActor(backdrop);

        pages = new Group();
        pages.setZIndex(10);
        addActor(pages);

        leftArrow = new ToggleButton();
        leftArrow.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        leftArrow.setIcons(RendererHolder.getInstance().getTopReturn(), RendererHolder.getInstance().getTopReturnPressed());
        leftArrow.addListener(new RunnableClickListener(this::onReturnClicked));
        addActor(leftArrow);

        rightArrow = new ToggleButton();
        rightArrow.setBackgrounds(RendererHolder.getInstance().getTransparent(), RendererHolder.getInstance().getTransparent());
        rightArrow.setIcons(RendererHolder.getInstance().getSettingsTexture(), RendererHolder.getInstance().getSettingsPressedTexture());
        rightArrow.addListener(new RunnableClickListener(this::onSettingsClicked));
        addActor(rightArrow);

        allLabel = new Label(GameHub.getString("PAGE_ALL"), UiStyles.labelAccentStyle());
        allLabel.setAlignment(Align.center);
        allLabel.setZIndex(100);
        allLabel.addListener(new RunnableClickListener(this::onAllTapped));
        pages.addActor(allLabel);

        newsLabel = new Label(GameHub.getString("PAGE_NEWS"), UiStyles.labelAccentStyle());
        newsLabel.setAlignment(Align.center);
        newsLabel.setZIndex(100);
        newsLabel.addListener(new RunnableClickListener(this::onNewsTapped));
        pages.addActor(newsLabel);

        favoritesLabel = new Label(GameHub.getString("PAGE_FAVORITES"), UiStyles.labelAccentStyle());
        favoritesLabel.setAlignment(Align.center);
        favoritesLabel.setZIndex(100);
        favoritesLabel.addListener(new RunnableClickListener(this::onFavoritesTapped));
        pages.addActor(favoritesLabel);

        updateLabelStyles();
        setTransform(false);
    }

    private void showAllPage() {
        setMode(NewsFilter.smAll);
    }

    private void showNewsPage() {
        setMode(NewsFilter.smNews);
    }

    private void showNewsPageAfterSlide() {
        setMode(NewsFilter.smNews);
    }

    private void unlockAfterSlideIn() {
        busy = false;
    }

    private void unlockAfterSlideOut() {
        busy = false;
    }

    private void showFavoritesPage() {
        setMode(NewsFilter.smFavorites);
    }

    private void finishSlideForward(NewsFilter target) {
        setMode(target);
    }

    private void finishSlideBackward(NewsFilter target) {
        setMode(target);
    }

    protected boolean isMode(NewsFilter target) {
        return target.equals(mode);
    }

    /**
     * Maps the mode to the string stored under SHOW_MODE. Every value other than news and
     * favorites, smAll included, is saved as "search".
     */
    private String modeName() {
        if (mode.equals(NewsFilter.smNews)) return "news";
        if (mode.equals(NewsFilter.smFavorites)) return "favorites";
        return "search";
    }

    /**
     * Jumps two tabs at once, and the tap handlers call it only between all and favorites. The
     * slide runs from the centre of the all label to the centre of the favorites label; e.g.
     * labels 60, 70 and 90 wide with gap 12 give 30 + 12 + 70 + 12 + 45 = 169, the sum of the two
     * single-step slides.
     */
    private void slideTo(NewsFilter target) {
        if (mode.equals(target)) return;
        if (busy) return;
        busy = true;
        float offset = 0.0f;
        boolean forward = false;
        // All tabs fit on screen: switch without sliding
        if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
            prepareSlideTo(target);
            setMode(target);
        } else {
            prepareSlideTo(target);
            // getMode still returns the old mode here, because setMode runs only when the slide
            // completes.
            if (NewsFilter.smAll.equals(getMode())) {
                if (target.equals(NewsFilter.smFavorites)) {
                    offset = allLabel.getWidth() / 2 + gap + newsLabel.getWidth() + gap + favoritesLabel.getWidth() / 2;
                    forward = true;
                }
            } else if (NewsFilter.smFavorites.equals(getMode()) && target.equals(NewsFilter.smAll)) {
                offset = allLabel.getWidth() / 2 + gap + newsLabel.getWidth() + gap + favoritesLabel.getWidth() / 2;
                forward = false;
            }
            if (offset != 0f) {
                if (forward) {
                    CardAnimations.slideLeftThen(pages, (int) offset, () -> this.finishSlideForward(target));
                } else {
                    CardAnimations.slideRightThen(pages, (int) offset, () -> this.finishSlideBackward(target));
                }
            }
        }
    }

    /**
     * The current tab's label gets the white style and the other two get the accent style; any
     * mode other than news or favorites is treated as all.
     */
    private void updateLabelStyles() {
        if (mode.equals(NewsFilter.smNews)) {
            allLabel.setStyle(UiStyles.labelAccentStyle());
            newsLabel.setStyle(UiStyles.labelWhiteStyle());
            favoritesLabel.setStyle(UiStyles.labelAccentStyle());
        } else if (mode.equals(NewsFilter.smFavorites)) {
            allLabel.setStyle(UiStyles.labelAccentStyle());
            newsLabel.setStyle(UiStyles.labelAccentStyle());
            favoritesLabel.setStyle(UiStyles.labelWhiteStyle());
        } else {
            allLabel.setStyle(UiStyles.labelWhiteStyle());
            newsLabel.setStyle(UiStyles.labelAccentStyle());
            favoritesLabel.setStyle(UiStyles.labelAccentStyle());
        }
    }

    /**
     * Every completed move ends here, so clearing busy last is what frees the next move after
     * either an instant switch or a slide.
     */
    private void setMode(NewsFilter filter) {
        mode = filter;
        GameHub.setSetting(PrefKey.SHOW_MODE, modeName());
        updateLabelStyles();
        busy = false;
    }

    /**
     * Also writes the shared GameHub.gridGap, which the fit tests and positions in this class
     * read, so it must run before them. Example with sizeMultiplier 2 (grid gap 8, gap 12) and
     * labels 60, 70 and 90 wide: the row is 244. On a 400-wide screen centerOffset is 78 and
     * contentWidth is 416. On a 200-wide screen centerOffset is 70, the favorites offset is 55 and
     * contentWidth is 8 + 70 + 244 + 55 + 8 + 1 = 386.
     */
    private void layoutTabs() {
        GameHub.gridGap = GameHub.sizeMultiplier * 4;
        gap = GameHub.sizeMultiplier * 6;
        float width = allLabel.getWidth() + gap + newsLabel.getWidth() + gap + favoritesLabel.getWidth();
        if (width < GameHub.screenWidth) {
            centerOffset = (GameHub.screenWidth - width) / 2;
            contentWidth = GameHub.gridGap + GameHub.screenWidth + GameHub.gridGap;
        } else {
            // Tabs are wider than the screen: leave room to center the first and the last tab
            centerOffset = (GameHub.screenWidth - allLabel.getWidth()) / 2;
            float centerFavoritesOffset = (GameHub.screenWidth - favoritesLabel.getWidth()) / 2;
            contentWidth = GameHub.gridGap + centerOffset +
                    allLabel.getWidth() + gap +
                    newsLabel.getWidth() + gap +
                    favoritesLabel.getWidth() + centerFavoritesOffset +
                    GameHub.gridGap + 1;
        }
    }

    /**
     * Tapping the tab already shown does nothing. From news this steps back once, and from
     * favorites it jumps straight to all.
     */
    private void onAllTapped() {
        if (mode.equals(NewsFilter.smNews))
            swipePrevious();
        else if (mode.equals(NewsFilter.smFavorites))
            slideTo(NewsFilter.smAll);
    }

    /**
     * Moves one step toward news from either neighbour.
     */
    private void onNewsTapped() {
        if (mode.equals(NewsFilter.smFavorites))
            swipePrevious();
        else if (mode.equals(NewsFilter.smAll))
            swipeNext();
    }

    /**
     * From all it jumps two tabs; from news it steps forward once.
     */
    private void onFavoritesTapped() {
        if (mode.equals(NewsFilter.smAll))
            slideTo(NewsFilter.smFavorites);
        else if (mode.equals(NewsFilter.smNews))
            swipeNext();
    }

    /**
     * Texts are reloaded and each label is sized to its preferred width before layoutTabs, which
     * depends on those widths.
     */
    public void layoutTabsContent() {
        allLabel.setText(GameHub.getString("PAGE_ALL"));
        newsLabel.setText(GameHub.getString("PAGE_NEWS"));
        favoritesLabel.setText(GameHub.getString("PAGE_FAVORITES"));
        allLabel.setWidth(allLabel.getPrefWidth());
        newsLabel.setWidth(newsLabel.getPrefWidth());
        favoritesLabel.setWidth(favoritesLabel.getPrefWidth());
        layoutTabs();
        setWidth(GameHub.screenWidth);
        // The panel holds the tab row (the lower half of panelHeightAlt), the bar above it and the
        // top screen padding, and it is anchored to the top of the screen.
        setHeight(GameHub.panelHeightAlt + GameHub.getScreenPadding().getTop());
        setPosition(0, (int) (GameHub.screenHeight - getHeight()));
        background.setPosition(0, (int) (GameHub.panelHeightAlt / 2));
        background.setSize(getWidth() + 1, GameHub.panelHeightAlt / 2.0f + GameHub.getScreenPadding().getTop() + 1);

        backdrop.setPosition(-1, 0);
        backdrop.setSize(contentWidth, GameHub.panelHeightAlt / 2.0f);
        // The offset matches where the slides would have left the row: the fixed -gridGap shift
        // minus the distance from the all label's centre to the current tab's centre. With the
        // numbers above, news gives -8 - 30 - 12 - 35 = -85, which is -8 minus the 77 px slide
        // from all to news.
        if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
            pages.setPosition(- (int) GameHub.gridGap, 0);
        } else if (mode.equals(NewsFilter.smAll)) {
            pages.setPosition(-(int) GameHub.gridGap, 0);
        } else if (mode.equals(NewsFilter.smNews)) {
            pages.setPosition((int) (-GameHub.gridGap - allLabel.getWidth() / 2 - gap - newsLabel.getWidth() / 2), 0);
        } else {
            pages.setPosition((int) (-GameHub.gridGap - allLabel.getWidth() / 2 - gap - newsLabel.getWidth() - gap -
                    favoritesLabel.getWidth() / 2), 0);
        }
        pages.setSize(getWidth(), GameHub.panelHeightAlt / 2.0f);
        allLabel.setHeight(GameHub.panelHeightAlt / 2.0f);
        // Each label starts one gap after the previous label's right edge, and with pages at
        // -gridGap the all label lands centerOffset from the screen's left edge.
        allLabel.setPosition((int) (GameHub.gridGap + centerOffset), 0);
        newsLabel.setHeight(GameHub.panelHeightAlt / 2.0f);
        newsLabel.setPosition((int) (allLabel.getRight() + gap), 0);
        favoritesLabel.setHeight(GameHub.panelHeightAlt / 2.0f);
        favoritesLabel.setPosition((int) (newsLabel.getRight() + gap), 0);
        leftArrow.setCaption("", FontCache.getMedium18Font());
        // The return button spans about the left half of the screen. The margin built from the
        // size unit, board width and half the top padding is its first margin, and the settings
        // button mirrors it in its second margin.
        leftArrow.setWidth(GameHub.screenWidth / 2.0f - GameHub.sizeMultiplier);
        // Both buttons fill the bar above the row of tabs, where their icon margins centre the icons.
        leftArrow.setHeight(getHeight() - GameHub.panelHeightAlt / 2.0f);
        leftArrow.setMargins(GameHub.sizeMultiplier + GameHub.boardWidth + GameHub.getScreenPadding().getTop() / 2.0f,
                0,
                (GameHub.panelHeightAlt / 2.0f - RendererHolder.getInstance().getTopReturn().getRegionHeight()) / 2 + GameHub.getScreenPadding().getTop() / 2.0f,
                0);
        leftArrow.layout();
        leftArrow.setPosition(0, (int)(GameHub.panelHeightAlt / 2));
        rightArrow.setWidth(GameHub.screenWidth / 2.0f - GameHub.sizeMultiplier - GameHub.getScreenPadding().getTop() / 2.0f);
        rightArrow.setHeight(getHeight() - GameHub.panelHeightAlt / 2.0f);
        // Both buttons compute the vertical margin from the return icon's height, so their icons
        // sit at the same height.
        rightArrow.setMargins(
                0,
                GameHub.sizeMultiplier + GameHub.boardWidth + GameHub.getScreenPadding().getTop() / 2.0f,
                (GameHub.panelHeightAlt / 2.0f - RendererHolder.getInstance().getTopReturn().getRegionHeight()) / 2 + GameHub.getScreenPadding().getTop() / 2.0f,
                0);
        rightArrow.layout();
        // Placed the board width in from the right edge and at the same height as the return
        // button.
        rightArrow.setPosition((int)(GameHub.screenWidth - rightArrow.getWidth() - GameHub.boardWidth), (int)leftArrow.getY());
    }

    /**
     * Moves one tab to the right. When the row fits, the mode changes at once. Otherwise pages
     * slides left by half of each label plus the gap between them, e.g. 30 + 12 + 35 = 77 from all
     * to news, and the new mode is set when the slide completes.
     */
    public void swipeNext() {
        if (busy) return;
        busy = true;
        if (mode.equals(NewsFilter.smAll)) {
            if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
                prepareSwipeNext();
                setMode(NewsFilter.smNews);
            } else {
                prepareSwipeNext();
                CardAnimations.slideLeftThen(pages, (int) (allLabel.getWidth() / 2 + gap + newsLabel.getWidth() / 2), this::showNewsPage);
            }
        } else if (mode.equals(NewsFilter.smNews)) {
            if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
                prepareSwipeNext();
                setMode(NewsFilter.smFavorites);
            } else {
                prepareSwipeNext();
                CardAnimations.slideLeftThen(pages, (int) (newsLabel.getWidth() / 2 + gap + favoritesLabel.getWidth() / 2), this::showFavoritesPage);
            }
        } else if (mode.equals(NewsFilter.smFavorites)) {
            // Already on the last tab
            CardAnimations.shakeLeft(pages, this::unlockAfterSlideOut);
        }
    }

    /**
     * Mirrors swipeNext, sliding right by the same centre-to-centre distances. On the first tab it
     * only shakes, and the shake's callback clears busy.
     */
    public void swipePrevious() {
        if (busy) return;
        busy = true;
        if (mode.equals(NewsFilter.smAll)) {
            // Already on the first tab
            CardAnimations.shakeRight(pages, this::unlockAfterSlideIn);
        } else if (mode.equals(NewsFilter.smNews)) {
            if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
                prepareSwipePrevious();
                setMode(NewsFilter.smAll);
            } else {
                prepareSwipePrevious();
                CardAnimations.slideRightThen(pages, (int) (allLabel.getWidth() / 2 + gap + newsLabel.getWidth() / 2), this::showAllPage);
            }
        } else if (mode.equals(NewsFilter.smFavorites)) {
            if (contentWidth == GameHub.screenWidth + 2 * GameHub.gridGap) {
                prepareSwipePrevious();
                setMode(NewsFilter.smNews);
            } else {
                prepareSwipePrevious();
                CardAnimations.slideRightThen(pages, (int) (newsLabel.getWidth() / 2 + gap + favoritesLabel.getWidth() / 2), this::showNewsPageAfterSlide);
            }
        }
    }

    /**
     * During a slide this still returns the mode being left, since the mode changes only in the
     * completion callback.
     */
    public NewsFilter getMode() {
        return mode;
    }
}
