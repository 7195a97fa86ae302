/*
 * Full-screen modal for one game entry: a translucent layer dims the screen, and a centered white
 * panel shows the entry's title above five buttons for select, rules, statistics, favorite
 * toggling and close. setItem stores the entry, sets the favorite caption and title, lays
 * everything out and starts a fade-in of both layers. Every button handler does nothing unless the
 * active flag is set. That flag is cleared while a fade runs and set again by the fade's end
 * callback. layout stacks the buttons in one column, or switches to a three-row grid with two
 * columns when the column would be taller than the screen.
 */
package app.help;

import ui.GameCallback;
import ui.Modal;

import app.core2.ActionCounter;
import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.GameHub;
import app.core2.GameRegistry;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public abstract class DetailDialog extends Group implements Modal {

    /**
     * Entry currently shown, stored by setItem. The favorite handler reads its flag directly, so
     * an item must be set before the dialog becomes active.
     */
    private ActionCounter item;
    /**
     * Spacing unit, refreshed from GameHub.getScaledSize() at the start of every layout. The two
     * width helpers read it, so they only give meaningful results once layout has set it.
     */
    private float pad;

    /**
     * Gate checked by every click handler. It stays false while a fade is running, so taps during
     * the animation are ignored.
     */
    private boolean active = false;

    /**
     * Screen-sized translucent layer behind the panel. layout sizes it and it fades together with
     * the content group.
     */
    private final RegionWidget dim;
    /**
     * Panel group that holds the background, title and buttons. It is positioned and sized as one
     * unit by layout.
     */
    private final Group content;
    private final Image background;
    private final Label description;
    private final TextButton selectButton;
    private final TextButton rulesButton;
    private final TextButton statsButton;
    private final TextButton favoriteButton;
    private final TextButton closeButton;

    /**
     * Builds the actor tree once. Sizes and positions stay at zero until layout runs, and setItem
     * calls layout.
     */
    protected DetailDialog() {

        dim = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
        this.addActor(dim);
        content = new Group();
        this.addActor(content);
        background = new Image(RendererHolder.getInstance().getBackWhite());
        background.setZIndex(100);
        content.addActor(background);
        description = new Label("", UiStyles.labelFontStyle());
        description.setWrap(true);
        description.setAlignment(Align.center);
        content.addActor(description);

        // Select
        selectButton = new TextButton(GameHub.getString("BTN_MODAL_SELECT"), UiStyles.textButtonStyle());
        selectButton.setTransform(true);
        selectButton.setZIndex(1000);
        selectButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (active) {
                    onSelect(item);
                }
            }
        });
        content.addActor(selectButton);

        // Rules
        rulesButton = new TextButton(GameHub.getString("RULES")
                + (GameHub.getString("FULL_RULES").isEmpty()
                ? "" : " (" + GameHub.getString("FULL_RULES") + ")"),
                UiStyles.textButtonStyle());
        rulesButton.setTransform(true);
        rulesButton.setZIndex(1000);
        rulesButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (active) {
                    onRules(item);
                }
            }
        });
        content.addActor(rulesButton);

        // Statistics
        statsButton = new TextButton(GameHub.getString("STATS"), UiStyles.textButtonStyle());
        statsButton.setTransform(true);
        statsButton.setZIndex(1000);
        statsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (active) {
                    onStats(item);
                }
            }
        });
        content.addActor(statsButton);

        // Favorite
        favoriteButton = new TextButton(GameHub.getString("BTN_MODAL_ADD_TO_FAVORITE"), UiStyles.textButtonStyle());
        favoriteButton.setTransform(true);
        favoriteButton.setZIndex(1000);
        favoriteButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (active) {
                    // Reads the entry's current flag, flips it through GameHub, and then swaps the
                    // caption so it names the opposite action. Last, it calls the hook that
                    // matches the new state.
                    if (item.isFlagSet()) {
                        GameHub.unmarkFavorite(item);
                        favoriteButton.setText(GameHub.getString("BTN_MODAL_ADD_TO_FAVORITE"));
                        onUnfavorite(item);
                    } else {
                        GameHub.markFavorite(item);
                        favoriteButton.setText(GameHub.getString("BTN_MODAL_REMOVE_FROM_FAVORITE"));
                        onFavorite(item);
                    }
                }
            }
        });
        content.addActor(favoriteButton);

        // Close
        closeButton = new TextButton(GameHub.getString("BTN_CLOSE"), UiStyles.textButtonStyle());
        closeButton.setTransform(true);
        closeButton.setZIndex(1000);
        closeButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (active) {
                    onClose();
                }
            }
        });
        content.addActor(closeButton);
        // The dialog group itself draws without its own transform matrix. The buttons keep
        // transform enabled so they can be scaled or rotated individually.
        setTransform(false);
    }

    /**
     * Width for the single-column layout: the wider of the two favorite captions, measured with
     * the label font, plus four pads. For example, captions of 180 and 220 px with a pad of 10
     * give 260.
     */
    private float getPrefWidth() {

        float width;
        Actor label = new Label(GameHub.getString("BTN_MODAL_ADD_TO_FAVORITE"), UiStyles.labelFontStyle());
        width = label.getWidth();
        label = new Label(GameHub.getString("BTN_MODAL_REMOVE_FROM_FAVORITE"), UiStyles.labelFontStyle());
        width = (width < label.getWidth()) ? label.getWidth() : width;
        return width + 4 *pad;
    }

    /**
     * Width for the two-column grid: two of the widest favorite caption side by side, plus six
     * pads. With a caption of 220 and a pad of 10 this gives 500.
     */
    private float measureMinWidth() {
        float width;
        Actor label = new Label(GameHub.getString("BTN_MODAL_ADD_TO_FAVORITE"), UiStyles.labelFontStyle());
        width = label.getWidth();
        label = new Label(GameHub.getString("BTN_MODAL_REMOVE_FROM_FAVORITE"), UiStyles.labelFontStyle());
        width = (width < label.getWidth()) ? label.getWidth() : width;
        return 2 * width + 6 * pad;
    }

    /**
     * End callback of show's fade: it turns the handlers on first, then runs the caller's
     * completion.
     */
    private void activate(GameCallback completion) {
        active = true;
        completion.run();
    }

    private void enable() {
        active = true;
    }

    /**
     * Clears the active flag, snaps content and dim to fully transparent, and then fades both in.
     * The content fade's end callback re-enables the buttons, so clicks only work once the panel
     * is fully visible.
     */
    private void disable() {

        active = false;
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeOutInstant(dim);
        CardAnimations.fadeIn(dim);
        CardAnimations.fadeInThen(content, this::enable);
    }

    /**
     * Clears the active flag and fades the content out. The caller's completion runs only after
     * that fade ends, and only then is the active flag set. The dim fade has no callback, so the
     * timing follows the content fade alone.
     */
    public void show(GameCallback completion) {

        active = false;
        CardAnimations.fadeOutThen(content, () -> activate(completion));
        CardAnimations.fadeOut(dim);
    }

    /**
     * Reads the screen size and GameHub metrics, so it must run again after any of those change.
     * The favorite caption is not refreshed here, because setItem and the click handler own it.
     */
    public void layout() {

        pad = GameHub.getScaledSize();

        setSize(GameHub.screenWidth, GameHub.screenHeight);
        setPosition(0, 0);
        this.setZIndex(1000);

        // Refresh button captions
        selectButton.setText(GameHub.getString("BTN_MODAL_SELECT"));
        rulesButton.setText(GameHub.getString("RULES")
                + (GameHub.getString("FULL_RULES").isEmpty()
                ? "" : " (" + GameHub.getString("FULL_RULES") + ")"));
        statsButton.setText(GameHub.getString("STATS"));
        closeButton.setText(GameHub.getString("BTN_CLOSE"));

        float dialogWidth;
        if (SolitaireHelper.isPortrait()) {
            // Portrait mode uses five sixths of the screen width and landscape uses half. Either
            // width can still grow to fit the button captions.
            dialogWidth = GameHub.screenWidth * 5f/6f;
        } else {
            dialogWidth =  GameHub.screenWidth / 2f;
        }

        dim.setWidth(GameHub.screenWidth);
        dim.setHeight(GameHub.screenHeight);
        dim.setPosition(0, 0);

        // Height estimate for one column: ten pads, five button heights and forty density units.
        // For example, pad 10, button 60 and density 2 give 100 + 300 + 80 = 480.
        float dialogHeight = pad * 10 + GameHub.gridScaleLarge * 5 + GameHub.getDensity() * 40f;
        // A single column does not fit the screen height: use a two-column button grid
        if (dialogHeight > GameHub.screenHeight) {
            // The grid has only three rows, so the estimate shrinks to six pads and three button
            // heights.
            dialogHeight = pad * 6 + GameHub.gridScaleLarge * 3 + GameHub.getDensity() * 40f;
            float minWidth = measureMinWidth();
            dialogWidth = (dialogWidth < minWidth) ? minWidth : dialogWidth;

            // When the width is below the board's left x, it is replaced by boardLeftX minus two
            // pads. For example, a width of 300 with boardLeftX 400 and pad 10 becomes 380.
            dialogWidth = (dialogWidth < GameHub.boardLeftX) ? GameHub.boardLeftX - 2 * pad : dialogWidth;
            content.setWidth(dialogWidth);

            float button1Height = GameHub.gridScaleLarge;
            float button1Width = content.getWidth() - 2 * pad;
            // Two equal buttons share a row with a pad at the left, in the middle and at the
            // right. For example, a width of 500 with pad 10 gives (500 - 30) / 2 = 235 each.
            float button2Width = (content.getWidth() - 3  * pad) / 2f;

            description.setWidth(content.getWidth() - 2 * pad);
            // The wrapped label reports its preferred height only after its width is set, so the
            // width must be assigned first.
            description.setHeight(description.getPrefHeight());
            content.setHeight(dialogHeight);
            // Centered on screen and cast to whole pixels so text and edges render crisply.
            content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2f), (int)((GameHub.screenHeight - content.getHeight()) / 2f));
            content.setOrigin(content.getWidth()/2f, content.getHeight()/2f);
            background.setSize(content.getWidth(), content.getHeight());
            background.setPosition(0, 0);
            description.setPosition((int) pad, (int) (content.getHeight()- pad - description.getHeight()));

            // Grid order from the bottom: close and stats in the first row, favorite and rules in
            // the second, and a full-width select button on top. Rows are one pad apart.
            closeButton.setSize(button2Width, button1Height);
            closeButton.setPosition((int) pad, (int) pad);
            closeButton.setZIndex(100);
            // Adding an actor that content already holds moves it to the end of the child list, so
            // each button is drawn over the background.
            content.addActor(closeButton);

            statsButton.setSize(button2Width, button1Height);
            statsButton.setPosition((int) (content.getWidth() - pad - button2Width), (int) pad);
            statsButton.setZIndex(100);
            content.addActor(statsButton);

            favoriteButton.setSize(button2Width, button1Height);
            favoriteButton.setPosition((int) pad, (int)(2 * pad + button1Height));
            favoriteButton.setZIndex(100);
            content.addActor(favoriteButton);

            rulesButton.setSize(button2Width, button1Height);
            rulesButton.setPosition((int) (content.getWidth() - pad - button2Width), (int)(2 * pad + button1Height));
            rulesButton.setZIndex(100);
            content.addActor(rulesButton);

            selectButton.setSize(button1Width, button1Height);
            selectButton.setPosition((int) pad, (int)(3 * pad + 2 * button1Height));
            selectButton.setZIndex(100);
            content.addActor(selectButton);
        } else {
            // Setup
            float minWidth = getPrefWidth();
            // Widens the panel so the longer favorite caption still fits inside a full-width
            // button.
            dialogWidth = (dialogWidth < minWidth) ? minWidth : dialogWidth;
            content.setWidth(dialogWidth);

            float buttonHeight = GameHub.gridScaleLarge;
            float buttonWidth = content.getWidth() - 2 * pad;
            description.setWidth(content.getWidth() - 2 * pad);
            description.setHeight(description.getPrefHeight());
            content.setHeight(dialogHeight);
            content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2f), (int)((GameHub.screenHeight - content.getHeight()) / 2f));
            content.setOrigin(content.getWidth()/2f, content.getHeight()/2f);
            background.setSize(content.getWidth(), content.getHeight());
            background.setPosition(0, 0);

            // Layout
            this.description.setPosition((int) pad, (int) (this.content.getHeight()- pad - this.description.getHeight()));

            // The column is built bottom-up from close. Each later button is placed a pad above
            // the previous button's getTop, so these blocks must keep this order.
            closeButton.setSize(buttonWidth, buttonHeight);
            closeButton.setPosition((int) ((content.getWidth() - buttonWidth) / 2f), (int)pad);
            closeButton.setZIndex(100);
            content.addActor(closeButton);

            statsButton.setSize(buttonWidth, buttonHeight);
            statsButton.setPosition((int) ((content.getWidth() - buttonWidth) / 2f), (int)(closeButton.getTop() + pad));
            statsButton.setZIndex(100);
            content.addActor(statsButton);

            favoriteButton.setSize(buttonWidth, buttonHeight);
            favoriteButton.setPosition((int) ((content.getWidth() - buttonWidth) / 2f), (int)( statsButton.getTop() + pad));
            favoriteButton.setZIndex(100);
            content.addActor(favoriteButton);

            rulesButton.setSize(buttonWidth, buttonHeight);
            rulesButton.setPosition((int) ((content.getWidth() - buttonWidth) / 2f), (int)( favoriteButton.getTop() + pad));
            rulesButton.setZIndex(100);
            content.addActor(rulesButton);

            selectButton.setSize(buttonWidth, buttonHeight);
            selectButton.setPosition((int) ((content.getWidth() - buttonWidth) / 2f), (int)( rulesButton.getTop() + pad));
            selectButton.setZIndex(100);
            content.addActor(selectButton);
        }
    }

    /**
     * Entry point before showing. It sets the caption from the entry's current flag, refreshes the
     * title and layout, and then starts the fade-in.
     */
    public void setItem(ActionCounter item) {

        this.item = item;

        if (item.isFlagSet()) {
            favoriteButton.setText(GameHub.getString("BTN_MODAL_REMOVE_FROM_FAVORITE"));
        } else {
            favoriteButton.setText(GameHub.getString("BTN_MODAL_ADD_TO_FAVORITE"));
        }

        // The title shown is looked up from the registry by the entry's listener field.
        description.setText(GameRegistry.getInstance().getTitle(item.listener));
        layout();

        disable();
    }
}
