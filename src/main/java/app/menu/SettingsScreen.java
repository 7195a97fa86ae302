/*
 * Builds and runs a scene2d settings screen that shows one of six sections, chosen by menu_state:
 * a main list of section entries, control toggles, card deck and back and background pickers, a
 * language list, a privacy-policy link and an about page. Moving between sections sets menu_state
 * and calls rebuildScreen, which clears the stage and recreates the background, the title panel
 * and a vertically scrolling table filled by the matching build method. It then re-adds any popup
 * whose visibility flag is set. Choices are written straight into GameHub settings or
 * SolitaireHelper, and the checkbox fields filled during a build are re-synced from the stored
 * value after each change. Card pack and card back changes run behind a loading overlay that calls
 * back to apply the value and then removes itself, while the language held on entry decides on
 * back presses whether texts reload.
 */
package app.menu;

import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.help.DebugSettingsDialog;
import app.help.FixedRegionWidget;
import app.help.LoadingCardsOverlay;
import app.help.MessageDialog;
import app.help.MessagePanel;
import app.help.PromoDialog;
import app.help.RegionWidget;

import app.cards.CardBack;
import app.cards.CardPack;
import app.cards.ColorTheme;
import app.cards.Language;
import app.cards.MenuSection;
import app.cards.PrefKey;

import ui.BooleanCallback;
import ui.GameCallback;

import ui.RunnableClickListener;

import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.RendererHolder;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import app.core.GameApp;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

/**
 * Settings menu screen.
 */
public class SettingsScreen implements Screen {
    /**
     * Holds the rows of the section currently shown and is replaced by a new Table on every
     * rebuildScreen. Every add and create helper below appends cells to it, so they only work
     * after rebuildScreen has created it, from inside the build methods.
     */
    private Table content_table;
    /**
     * Selects both the build method and the title in rebuildScreen and getTitle, and decides where
     * onBackPressed goes; it starts at the main list.
     */
    private MenuSection menu_state = MenuSection.smMain;
    /**
     * One counter shared by onPromoTap and onRatePopupTap, so taps on the about caption and on the
     * orientation caption add to the same count until it reaches 10 and is reset.
     */
    private int count_tap = 0;
    /**
     * The language boxes are created only by buildLanguageMenu and keep pointing at the last built
     * boxes afterwards; refreshLanguageChecks dereferences all of them, so it must not run before
     * that section has been built once.
     */
    private CheckBox language_system = null;
    private CheckBox language_de = null;
    private CheckBox language_en = null;
    private CheckBox language_es = null;
    private CheckBox language_pl = null;
    private CheckBox language_pt = null;
    private CheckBox language_ru = null;
    private CheckBox language_ca = null;
    private CheckBox language_cs = null;
    private CheckBox language_da = null;
    private CheckBox language_et = null;
    private CheckBox language_fil = null;
    private CheckBox language_fr = null;
    private CheckBox language_hr = null;
    private CheckBox language_in = null;
    private CheckBox language_it = null;
    private CheckBox language_lv = null;
    private CheckBox language_lt = null;
    private CheckBox language_hu = null;
    private CheckBox language_nl = null;
    private CheckBox language_nb = null;
    private CheckBox language_ro = null;
    private CheckBox language_sk = null;
    private CheckBox language_sl = null;
    private CheckBox language_fi = null;
    private CheckBox language_sv = null;
    private CheckBox language_vi = null;
    private CheckBox language_tr = null;
    private CheckBox language_bg = null;
    private CheckBox language_sr = null;
    private CheckBox language_uk = null;
    /**
     * Filled by buildControlsMenu; selectRightHand and selectLeftHand flip both so only one of the
     * pair is checked after a selection.
     */
    private CheckBox orientation_right = null;
    private CheckBox orientation_left = null;
    /**
     * Deck, card back and background boxes are created by buildCustomizationMenu and are
     * re-checked by applyPack, applyCardBack and applyCardColor, which dereference them, so those
     * apply methods expect that section to have been built.
     */
    private CheckBox cardpack_mypack = null;
    private CheckBox cardpack_pack1 = null;
    private CheckBox cardback_back1 = null;
    private CheckBox cardback_back2 = null;
    private CheckBox cardback_back3 = null;
    private CheckBox cardback_back4 = null;
    private CheckBox cardback_back5 = null;
    private CheckBox cardback_back6 = null;
    private CheckBox cardback_back7 = null;
    private CheckBox cardback_back8 = null;
    private CheckBox cardback_back9 = null;
    private CheckBox cardback_back10 = null;
    private CheckBox cardback_back11 = null;
    private CheckBox cardback_back12 = null;
    private CheckBox cardback_back13 = null;
    private CheckBox cardback_back14 = null;
    private CheckBox cardback_back15 = null;
    private CheckBox cardback_back16 = null;
    private CheckBox cardback_color_gren = null;
    private CheckBox cardback_color_gren2 = null;
    private CheckBox cardback_color_blue = null;
    private CheckBox cardback_color_red = null;
    private CheckBox cardback_color_old = null;
    /**
     * Language last accepted by a back press from the language section; compared with
     * start_language when leaving the main section to choose between showMainMenu and
     * showMenuReloadingTexts.
     */
    private String old_language = "";
    /**
     * Language stored when the screen was entered through enterMainMenuScreen or enterMenuScreen;
     * it is not changed while the screen is in use.
     */
    private String start_language = "";
    /**
     * Overlay shown while a deck or card back change is applied; created lazily by
     * ensurePickerPopup and reused for every later change.
     */
    private LoadingCardsOverlay confirm_change_view_card_pack = null;
    /**
     * The three dialogs are created lazily by their ensure methods and kept for reuse; each is
     * shown by adding it to the stage and setting its matching flag below.
     */
    private DebugSettingsDialog confim_exit_dialog = null;
    private PromoDialog confim_promo_dialog = null;
    private MessageDialog confim_dialog = null;
    /**
     * True while the card overlay is on the stage; rebuildScreen re-adds the overlay when it is
     * set, and the back key does nothing while it is set.
     */
    private boolean confirm_card_pack = false;
    /**
     * Each flag mirrors whether its dialog is on the stage, so rebuildScreen, which clears every
     * actor, can put the dialog back, and the back key can dismiss the topmost one.
     */
    private boolean confim_exit_dialog_visible = false;
    private boolean confim_promo_dialog_visible = false;
    private boolean confim_dialog_visible = false;
    /**
     * Single stage for the screen's lifetime; all actors are rebuilt into it, and show makes it
     * the input processor.
     */
    private final Stage stage;

    /**
     * Creates the stage on a screen-sized viewport that draws with the batch passed in, overriding
     * keyDown so the back key steps through popups and sections.
     */
    public SettingsScreen(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        stage = new Stage(new ScreenViewport(), batch) {
            @Override
            public boolean keyDown(int keyCode) {
                // 4 is the Android back key
                if (keyCode == 4) {
                    // Priority order for the back key: the debug dialog first, then the promo
                    // dialog, then the message dialog, and only when none is open does it navigate
                    // back.
                    if (confim_exit_dialog_visible) {
                        dismissRatePopup();
                    } else if (confim_promo_dialog_visible) {
                        dismissPromoPopup();
                    } else if (confim_dialog_visible) {
                        dismissMessagePopup();
                    } else if (!confirm_card_pack) {
                        onBackPressed();
                    }
                }
                // The key is always passed on to the stage as well, and the stage's own answer is
                // returned, so other keys keep their normal handling.
                return super.keyDown(keyCode);
            }
        };
        // Asks libGDX to catch the back key so the platform does not handle it itself and the
        // override above receives it.
        Gdx.input.setCatchKey(4, true);
    }

    /**
     * Adds a two-cell row of checkbox and wrapped label for a boolean setting and reports the new
     * state to action on each click.
     */
    private void addCheckBoxRow(String text, boolean value, BooleanCallback action) {
        Label label = new Label(text, UiStyles.labelPlainStyle());
        label.setWrap(true);
        CheckBox check = new CheckBox("", UiStyles.checkBoxStyle());
        check.setChecked(value);
        // The box cell is 2.5 times the label's preferred height, e.g. a 20-unit label gives a
        // 50-unit row, which also enlarges the touch target.
        content_table.add(check).fill().height(label.getPrefHeight() * 5 / 2).pad(0);
        // The label takes the column width boardLeftX minus the box width and a 4-unit margin, so
        // wrapped text stays inside the scroll column.
        content_table.add(label).left().fill().width(GameHub.boardLeftX - check.getWidth() - 4 * GameHub.sizeMultiplier).pad(0);
        content_table.row();
        // A click on the box passes its checked state straight through, while a click on the
        // label, which has no state of its own, first flips the box by hand and then passes the
        // flipped state.
        check.addListener(new RunnableClickListener(() -> applyEntryChoice(action, check)));
        label.addListener(new RunnableClickListener(() -> toggleEntryChoice(check, action)));
    }

    /**
     * Stores "1" or "0"; buildControlsMenu reads the value back as enabled unless it is exactly
     * "0".
     */
    private static void setHintsEnabled(boolean value) {
        GameHub.setSetting(PrefKey.HINTS, value ? "1" : "0");
    }

    private void chooseBulgarian() {
        setLanguage(Language.bg);
    }

    /**
     * Adds a single clickable gold-styled label in the left cell only, with 4 units of top padding
     * and 2 on the other sides.
     */
    private void addLinkRow(String text, GameCallback action) {
        Label label = new Label(text, UiStyles.labelGoldStyle());
        label.addListener(new RunnableClickListener(action::run));
        content_table.add(label).left().pad(4 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier);
        content_table.row();
    }

    private void selectMyPack() {
        switchPack(CardPack.MYPACK);
    }

    private void chooseSerbian() {
        setLanguage(Language.sr);
    }

    /**
     * Adds an icon and label row for one main-menu entry, with both the icon and the label running
     * the same action.
     */
    private void addMenuItem(TextureRegion icon, String text, GameCallback action) {
        // The width of the controls icon sizes the cells for every entry, so all rows line up
        // whatever their own icon size.
        int size_icon = RendererHolder.getInstance().getSettingsControls().getRegionWidth();
        float icon_width = size_icon + 4 * GameHub.sizeMultiplier;
        float icon_height = 8 * GameHub.sizeMultiplier + size_icon;
        Actor icon_logo = new FixedRegionWidget(icon);
        icon_logo.setSize(icon_width, icon_height);
        icon_logo.addListener(new RunnableClickListener(() -> runHelpAction(action)));
        Label label = new Label(text, UiStyles.labelPlainStyle());
        label.addListener(new RunnableClickListener(() -> runHintAction(action)));
        // Row height is the larger of 2.5 times the label height and the padded icon height, e.g.
        // label 20 and icon 64 with multiplier 2 give max(50, 80) = 80.
        content_table.add(icon_logo).height(Math.max(label.getPrefHeight() * 5 / 2, icon_height))
                .width(icon_width).pad(0).center();
        content_table.add(label).height(Math.max(label.getPrefHeight() * 5 / 2, icon_height)).left().fill().width(GameHub.boardLeftX - icon_width).pad(0);
        content_table.row();
    }

    private void selectPack1() {
        switchPack(CardPack.PACK1);
    }

    private void chooseUkrainian() {
        setLanguage(Language.uk);
    }

    /**
     * Adds a wrapped, non-clickable heading spanning both columns of the content table.
     */
    private void addHeader(String text) {
        Label label = new Label(text, UiStyles.labelPlainStyle());
        label.setWrap(true);
        content_table.add(label).colspan(2).left().width(GameHub.boardLeftX - 4 * GameHub.sizeMultiplier).pad(2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier);
        content_table.row();
    }

    private void selectCardBack1() {
        switchCardBack(CardBack.BACK1);
    }

    private void openControls() {
        openMenu(MenuSection.smControl);
    }

    /**
     * Adds a clickable wrapped text row with the standard 2-unit padding on top, left and right
     * and 1 unit below.
     */
    private void addWrappedText(String text, GameCallback action) {
        addLabelRow(text, action, 2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier);
    }

    private void selectCardBack2() {
        switchCardBack(CardBack.BACK2);
    }

    private void openCustomization() {
        openMenu(MenuSection.smCustomization);
    }

    /**
     * Same row as addWrappedText except that startX is added to the first padding value, which
     * addLabelRow passes as top padding.
     */
    private void addIndentedText(String text, GameCallback action, float startX) {
        addLabelRow(text, action, startX + 2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier);
    }

    private void selectCardBack3() {
        switchCardBack(CardBack.BACK3);
    }

    private void openLanguage() {
        openMenu(MenuSection.smLanguage);
    }

    /**
     * Arguments reach Cell.pad in its top, left, bottom, right order, so the parameter named right
     * pads the left side and the one named left pads the right side.
     */
    private void addLabelRow(String text, GameCallback action, float top, float right, float bottom, float left) {
        Label label = new Label(text, UiStyles.labelPlainStyle());
        label.addListener(new RunnableClickListener(action::run));
        label.setWrap(true);
        content_table.add(label).colspan(2).left().width(GameHub.boardLeftX - 4 * GameHub.sizeMultiplier).pad(top, right, bottom, left);
        content_table.row();
    }

    private void selectCardBack4() {
        switchCardBack(CardBack.BACK4);
    }

    private void openConsent() {
        openMenu(MenuSection.smConsent);
    }

    /**
     * Same as addHeader but uses the font label style, for the full and partial language group
     * headings.
     */
    private void addSubheader(String text) {
        Label label = new Label(text, UiStyles.labelFontStyle());
        label.setWrap(true);
        content_table.add(label).colspan(2).left().width(GameHub.boardLeftX - 4 * GameHub.sizeMultiplier).pad(2 * GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier, GameHub.sizeMultiplier, 2 * GameHub.sizeMultiplier);
        content_table.row();
    }

    private void selectCardBack5() {
        switchCardBack(CardBack.BACK5);
    }

    private void openAbout() {
        openMenu(MenuSection.smAbout);
    }

    /**
     * Starts a deck change behind the loading overlay; the stored deck changes only when the
     * overlay calls back into applyPack.
     */
    private void switchPack(CardPack newValue) {
        // Choosing the deck already in use does nothing, so no overlay appears and no resources
        // are released.
        if (newValue.equals(GameHub.getCardPack())) {
            return;
        }
        ensurePickerPopup();
        // Set before the overlay is added so that a rebuild or a back press during the change
        // already sees the overlay as active.
        confirm_card_pack = true;
        stage.addActor(confirm_change_view_card_pack);
        SettingsScreen screenSelf = this;
        confirm_change_view_card_pack.showWithLayout(() -> screenSelf.applyPack(newValue));
    }

    private void selectCardBack6() {
        switchCardBack(CardBack.BACK6);
    }

    /**
     * Ends a card back change by clearing the overlay flag and taking the overlay off the stage;
     * used as the overlay's completion callback in applyCardBack.
     */
    private void hideSelectionPopup() {
        confirm_card_pack = false;
        stage.getRoot().removeActor(confirm_change_view_card_pack);
    }

    /**
     * Stores the language at once and re-syncs the boxes, but bundle reloading waits until
     * onBackPressed leaves the language section.
     */
    private void setLanguage(Language newValue) {
        GameHub.setSetting(PrefKey.LANGUAGE, newValue.toString());
        refreshLanguageChecks();
    }

    private void selectCardBack7() {
        switchCardBack(CardBack.BACK7);
    }

    /**
     * Runs from the overlay callback: stores the back in both SolitaireHelper and GameHub, checks
     * only the matching box of the sixteen, releases the renderer holder's resources, then asks
     * the overlay to hide and remove itself.
     */
    private void applyCardBack(CardBack value) {
        SolitaireHelper.setCardBack(value);
        GameHub.setCardBack(value);
        cardback_back1.setChecked(CardBack.BACK1.equals(value));
        cardback_back2.setChecked(CardBack.BACK2.equals(value));
        cardback_back3.setChecked(CardBack.BACK3.equals(value));
        cardback_back4.setChecked(CardBack.BACK4.equals(value));
        cardback_back5.setChecked(CardBack.BACK5.equals(value));
        cardback_back6.setChecked(CardBack.BACK6.equals(value));
        cardback_back7.setChecked(CardBack.BACK7.equals(value));
        cardback_back8.setChecked(CardBack.BACK8.equals(value));
        cardback_back9.setChecked(CardBack.BACK9.equals(value));
        cardback_back10.setChecked(CardBack.BACK10.equals(value));
        cardback_back11.setChecked(CardBack.BACK11.equals(value));
        cardback_back12.setChecked(CardBack.BACK12.equals(value));
        cardback_back13.setChecked(CardBack.BACK13.equals(value));
        cardback_back14.setChecked(CardBack.BACK14.equals(value));
        cardback_back15.setChecked(CardBack.BACK15.equals(value));
        cardback_back16.setChecked(CardBack.BACK16.equals(value));
        // Release happens only after the new back has been stored in both places.
        RendererHolder.getInstance().dispose();
        SettingsScreen screenSelf = this;
        confirm_change_view_card_pack.hideOverlay(() -> screenSelf.hideSelectionPopup());
    }

    /**
     * Hands hideRatePopup to the debug dialog's playIntro as its completion callback, so the flag
     * and actor are cleared only when the dialog calls back.
     */
    private void dismissRatePopup() {
        SettingsScreen screenSelf = this;
        confim_exit_dialog.playIntro(() -> screenSelf.hideRatePopup());
    }

    private void selectCardBack8() {
        switchCardBack(CardBack.BACK8);
    }

    /**
     * Rebuilds the whole stage for the current menu_state; called on resize, on every section
     * change, and after the language section is left.
     */
    private void rebuildScreen() {
        // Clearing the root also removes any open dialog or overlay, which is why the visibility
        // flags are checked at the end to re-add them.
        stage.getRoot().clearChildren();
        Actor mainBack = new RegionWidget(RendererHolder.getInstance().getBackWhiteTexture());
        mainBack.setSize(GameHub.screenWidth, GameHub.screenHeight);
        mainBack.setPosition(0, 0);
        stage.addActor(mainBack);
        // The panel's own back control takes the same path as the hardware back key, minus the
        // popup checks.
        MessagePanel settingsTopPanel = new MessagePanel() {
            @Override
            public void onBack() {
                SettingsScreen.this.onBackPressed();
            }
        };
        settingsTopPanel.setMessage(getTitle());
        settingsTopPanel.layoutPanel();
        // Places the panel flush with the top edge; its height is also subtracted from the scroll
        // area below.
        settingsTopPanel.setPosition(0, (int) (GameHub.screenHeight - settingsTopPanel.getHeight()));
        stage.addActor(settingsTopPanel);
        content_table = new Table();
        // With DebugFlags.tableDebug on, table cell outlines are drawn to help check layout.
        if (DebugFlags.tableDebug) {
            content_table.debug();
        }
        ScrollPane scroll = new ScrollPane(content_table, UiStyles.scrollPaneStyle());
        // Horizontal scrolling is off and vertical is on, so long sections scroll while wide rows
        // are kept to the column width.
        scroll.setScrollingDisabled(true, false);
        // The build method fills content_table before it is wrapped in scroll_layer, and also sets
        // the checkbox fields that the apply methods use later.
        switch (menu_state) {
            case smMain:
                buildMainMenu();
                break;
            case smControl:
                buildControlsMenu();
                break;
            case smCustomization:
                buildCustomizationMenu();
                break;
            case smLanguage:
                buildLanguageMenu();
                break;
            case smConsent:
                buildConsentMenu();
                break;
            case smAbout:
                buildAboutMenu();
                break;
            default:
                break;
        }
        Table scroll_layer = new Table();
        if (DebugFlags.tableDebug) {
            scroll_layer.debug();
        }
        scroll_layer.add(scroll).top().expand();
        stage.addActor(scroll_layer);
        // The scroll area is boardLeftX wide and fills the height between the bottom screen
        // padding and the title panel.
        scroll_layer.setSize(GameHub.boardLeftX, GameHub.screenHeight - settingsTopPanel.getHeight() - GameHub.getScreenPadding().getBottom());
        // The content column starts at x = boardWidth and sits on top of the bottom padding.
        scroll_layer.setPosition(GameHub.boardWidth, GameHub.getScreenPadding().getBottom());
        // Popups are re-added after the content and in this order, so a message dialog ends up
        // drawn above the overlay and the other dialogs.
        if (confim_exit_dialog_visible) {
            stage.addActor(confim_exit_dialog);
            confim_exit_dialog.layoutDialog();
        }
        if (confim_promo_dialog_visible) {
            stage.addActor(confim_promo_dialog);
            confim_promo_dialog.layoutDialog();
        }
        if (confirm_card_pack) {
            stage.addActor(confirm_change_view_card_pack);
            confirm_change_view_card_pack.layoutOverlay();
        }
        if (confim_dialog_visible) {
            stage.addActor(confim_dialog);
            confim_dialog.layoutDialog();
        }
    }

    /**
     * Passes hidePromoPopup to the promo dialog's animateOut as its completion callback, so the
     * dialog is removed once that call finishes.
     */
    private void dismissPromoPopup() {
        SettingsScreen screenSelf = this;
        confim_promo_dialog.animateOut(() -> screenSelf.hidePromoPopup());
    }

    private void selectCardBack9() {
        switchCardBack(CardBack.BACK9);
    }

    /**
     * Background changes apply at once, with no overlay and no resource release: the theme is
     * stored in both SolitaireHelper and GameHub and exactly one of the five boxes is checked.
     */
    private void applyCardColor(ColorTheme value) {
        SolitaireHelper.setBackground(value);
        GameHub.setColorTheme(value);
        cardback_color_gren.setChecked(ColorTheme.GREEN.equals(value));
        cardback_color_gren2.setChecked(ColorTheme.GREEN2.equals(value));
        cardback_color_blue.setChecked(ColorTheme.BLUE.equals(value));
        cardback_color_red.setChecked(ColorTheme.RED.equals(value));
        cardback_color_old.setChecked(ColorTheme.OLD.equals(value));
    }

    /**
     * Passes hideMessagePopup to the message dialog as the callback of showWithAction, which
     * clears the flag and removes it.
     */
    private void dismissMessagePopup() {
        SettingsScreen screenSelf = this;
        confim_dialog.showWithAction(() -> screenSelf.hideMessagePopup());
    }

    private void selectCardBack10() {
        switchCardBack(CardBack.BACK10);
    }

    /**
     * Same flow as switchPack, for card backs: an unchanged choice returns early, otherwise the
     * overlay is shown and applyCardBack runs from its callback.
     */
    private void switchCardBack(CardBack newValue) {
        if (newValue.equals(GameHub.getCardBack())) {
            return;
        }
        ensurePickerPopup();
        confirm_card_pack = true;
        stage.addActor(confirm_change_view_card_pack);
        SettingsScreen screenSelf = this;
        confirm_change_view_card_pack.showWithLayout(() -> screenSelf.applyCardBack(newValue));
    }

    /**
     * Creates the debug dialog once; its debugger action pauses the platform through GameHub, and
     * closing it goes through dismissRatePopup like the back key.
     */
    private void ensureRatePopup() {
        if (confim_exit_dialog != null) {
            return;
        }
        confim_exit_dialog = new DebugSettingsDialog() {
            @Override
            public void onDebugger() {
                GameHub.pausePlatform();
            }

            @Override
            public void onClose() {
                SettingsScreen.this.dismissRatePopup();
            }
        };
    }

    private void selectCardBack11() {
        switchCardBack(CardBack.BACK11);
    }

    /**
     * Stores "true" or "false", which buildControlsMenu reads with Boolean.parseBoolean, then asks
     * GameHub to reapply the screen size so the layout follows the new panel setting.
     */
    private void setHideTopPanel(boolean value) {
        GameHub.setSetting(PrefKey.HIDE_TOP_PANEL, Boolean.valueOf(value).toString());
        GameHub.reapplyScreenSize();
    }

    /**
     * Creates the promo dialog once; its result callback closes it and reports the outcome in the
     * message dialog.
     */
    private void ensurePromoPopup() {
        if (confim_promo_dialog != null) {
            return;
        }
        confim_promo_dialog = new PromoDialog() {
            @Override
            public void onResult(boolean result, String value) {
                // The promo dialog is closed before the message dialog is added, so the result
                // message is not covered by it.
                SettingsScreen.this.dismissPromoPopup();
                String title = GameHub.getString("PROMO_ACCEPTED");
                String message = GameHub.getString("PROMO_ACCEPTED2");
                // On success both texts come from the bundle; on failure the bundle title is kept
                // but the message is the value the dialog returned.
                if (!result) {
                    title = GameHub.getString("PROMO_NOT_ACCEPTED");
                    message = value;
                }
                // The visible flag is set so that the back key and a rebuild treat the message
                // dialog as open.
                SettingsScreen.this.ensureMessagePopup();
                SettingsScreen.this.stage.addActor(SettingsScreen.this.confim_dialog);
                SettingsScreen.this.confim_dialog_visible = true;
                SettingsScreen.this.confim_dialog.showMessage(title, message);
            }
        };
    }

    private void selectCardBack12() {
        switchCardBack(CardBack.BACK12);
    }

    /**
     * Checks exactly the box whose language string equals the stored setting and unchecks all
     * others.
     */
    private void refreshLanguageChecks() {
        String value = GameHub.getSetting(PrefKey.LANGUAGE);
        // An empty stored value checks the system box, as does the system language string itself.
        language_system.setChecked(value.equals(Language.system.toString()) || value.isEmpty());
        language_de.setChecked(value.equals(Language.de.toString()));
        language_en.setChecked(value.equals(Language.en.toString()));
        language_es.setChecked(value.equals(Language.es.toString()));
        language_pl.setChecked(value.equals(Language.pl.toString()));
        language_pt.setChecked(value.equals(Language.pt.toString()));
        language_ru.setChecked(value.equals(Language.ru.toString()));
        language_ca.setChecked(value.equals(Language.ca.toString()));
        language_cs.setChecked(value.equals(Language.cs.toString()));
        language_da.setChecked(value.equals(Language.da.toString()));
        language_et.setChecked(value.equals(Language.et.toString()));
        language_fil.setChecked(value.equals(Language.fil.toString()));
        language_fr.setChecked(value.equals(Language.fr.toString()));
        language_hr.setChecked(value.equals(Language.hr.toString()));
        language_in.setChecked(value.equals(Language.in.toString()));
        language_it.setChecked(value.equals(Language.it.toString()));
        language_lv.setChecked(value.equals(Language.lv.toString()));
        language_lt.setChecked(value.equals(Language.lt.toString()));
        language_hu.setChecked(value.equals(Language.hu.toString()));
        language_nl.setChecked(value.equals(Language.nl.toString()));
        language_nb.setChecked(value.equals(Language.nb.toString()));
        language_ro.setChecked(value.equals(Language.ro.toString()));
        language_sk.setChecked(value.equals(Language.sk.toString()));
        language_sl.setChecked(value.equals(Language.sl.toString()));
        language_fi.setChecked(value.equals(Language.fi.toString()));
        language_sv.setChecked(value.equals(Language.sv.toString()));
        language_vi.setChecked(value.equals(Language.vi.toString()));
        language_tr.setChecked(value.equals(Language.tr.toString()));
        language_bg.setChecked(value.equals(Language.bg.toString()));
        language_sr.setChecked(value.equals(Language.sr.toString()));
        language_uk.setChecked(value.equals(Language.uk.toString()));
    }

    /**
     * Creates the loading overlay on first use only; both switch methods call this before touching
     * the field.
     */
    private void ensurePickerPopup() {
        if (confirm_change_view_card_pack != null) {
            return;
        }
        confirm_change_view_card_pack = new LoadingCardsOverlay();
    }

    private void selectCardBack13() {
        switchCardBack(CardBack.BACK13);
    }

    /**
     * Used by the main-menu entries; the new section's title and content come from the rebuild.
     */
    private void openMenu(MenuSection target) {
        menu_state = target;
        rebuildScreen();
    }

    /**
     * Creates the message dialog once with empty texts, which showMessage replaces each time it is
     * shown.
     */
    private void ensureMessagePopup() {
        if (confim_dialog != null) {
            return;
        }
        confim_dialog = new MessageDialog("", "") {
            @Override
            public void onClose() {
                SettingsScreen.this.dismissMessagePopup();
            }
        };
    }

    private void selectCardBack14() {
        switchCardBack(CardBack.BACK14);
    }

    /**
     * Every tenth tap on the about caption acts: with DebugFlags.promo set it fires a GameHub
     * event with the promo status text, otherwise it opens the promo dialog.
     */
    private void onPromoTap() {
        count_tap++;
        if (count_tap == 10) {
            if (DebugFlags.promo) {
                GameHub.enableEvent(GameHub.getString("PROMO") + ": " + GameHub.getString("PROMO_STATUS"));
            } else {
                ensurePromoPopup();
                stage.addActor(confim_promo_dialog);
                confim_promo_dialog_visible = true;
                confim_promo_dialog.showDialog();
            }
            // The counter is reset after the tenth tap, so the next action needs ten more taps on
            // either caption.
            count_tap = 0;
        }
    }

    private void selectCardBack15() {
        switchCardBack(CardBack.BACK15);
    }

    /**
     * Every tenth tap on the orientation caption opens the debug dialog and marks it visible; the
     * shared counter is then reset.
     */
    private void onRatePopupTap() {
        count_tap++;
        if (count_tap == 10) {
            ensureRatePopup();
            stage.addActor(confim_exit_dialog);
            confim_exit_dialog_visible = true;
            // On first open the dialog is laid out with relayout, while rebuildScreen uses
            // layoutDialog when it re-adds the dialog.
            confim_exit_dialog.relayout();
            count_tap = 0;
        }
    }

    private void selectCardBack16() {
        switchCardBack(CardBack.BACK16);
    }

    /**
     * Returns whether number is a multiple of divisor; the build code passes the per-row count as
     * divisor to decide where rows break, e.g. isDivisible(3, 6) is true and isDivisible(3, 4) is
     * false.
     */
    private boolean isDivisible(int divisor, int number) {
        return number % divisor == 0;
    }

    private void selectColorGreen() {
        applyCardColor(ColorTheme.GREEN);
    }

    /**
     * The caption joins the app name with the device id, and tapping it counts toward the promo
     * action.
     */
    private void buildAboutMenu() {
        SettingsScreen screenSelf = this;
        addWrappedText(GameHub.getString("APP_NAME") + " " + GameHub.getDeviceId(), () -> screenSelf.onPromoTap());
        addHeader(GameHub.getString("VOTE"));
        addActionButton(GameHub.getString("STORE"), GameHub::showRate);
        addHeader(GameHub.getString("EMAIL") + ":");
        addLinkRow(GameHub.getString("EMAIL_VALUE"), GameHub::sendEmail);
    }

    private void selectColorGreen2() {
        applyCardColor(ColorTheme.GREEN2);
    }

    /**
     * The consent section holds only the privacy policy link.
     */
    private void buildConsentMenu() {
        addLinkRow(GameHub.getString("PRIVACY_POLICY"), () -> openPrivacyPolicy());
    }

    private void selectColorBlue() {
        applyCardColor(ColorTheme.BLUE);
    }

    /**
     * Builds the control toggles, reading each current value from GameHub settings when the row is
     * created.
     */
    private void buildControlsMenu() {
        SettingsScreen screenSelf = this;
        // Stored as "true" or "false", so any other stored text shows as unchecked.
        addCheckBoxRow(GameHub.getString("HIDE_TOP_PANEL"), Boolean.parseBoolean(GameHub.getSetting(PrefKey.HIDE_TOP_PANEL)), value -> screenSelf.setHideTopPanel(value));
        addCheckBoxRow(GameHub.getString("SOUND"), Boolean.parseBoolean(GameHub.getSetting(PrefKey.SOUND)), SettingsScreen::setSoundEnabled);
        // The caption is indented by 2 units and doubles as the hidden tap target for the debug
        // dialog.
        addIndentedText(GameHub.getString("LEFT_RIGHT_ORIENTATION"), () -> screenSelf.onRatePopupTap(), 2 * GameHub.sizeMultiplier);
        // Right hand is checked for any orientation value other than "left", so an unset value
        // shows as right hand.
        orientation_right = createCheckBoxOption(GameHub.getString("RIGHT_HAND"), 0,
                !GameHub.getSetting(PrefKey.ORIENTATION).equals("left"),
                () -> screenSelf.selectRightHand());
        orientation_left = createCheckBoxOption(GameHub.getString("LEFT_HAND"), 4 * GameHub.sizeMultiplier,
                GameHub.getSetting(PrefKey.ORIENTATION).equals("left"),
                () -> screenSelf.selectLeftHand());
        // These four settings are stored as "1" or "0" and read as on unless exactly "0".
        addCheckBoxRow(GameHub.getString("SETTINGS_AUTO_PROCESS_CAPTION"), !GameHub.getSetting(PrefKey.AUTO_PROCESS).equals("0"), SettingsScreen::setAutoProcess);
        addCheckBoxRow(GameHub.getString("SETTINGS_HINTS_CAPTION"), !GameHub.getSetting(PrefKey.HINTS).equals("0"), SettingsScreen::setHintsEnabled);
        addCheckBoxRow(GameHub.getString("SETTINGS_CONTROLS_DOUBLE"), !GameHub.getSetting(PrefKey.DOUBLE_CLICK).equals("0"), SettingsScreen::setDoubleClickEnabled);
        addCheckBoxRow(GameHub.getString("SWIPE_TO_HINT"), !GameHub.getSetting(PrefKey.SWIPE_LEFT).equals("0"), SettingsScreen::setSwipeLeftEnabled);
        addCheckBoxRow(GameHub.getString("SWIPE_TO_UNDO"), !GameHub.getSetting(PrefKey.SWIPE_RIGHT).equals("0"), SettingsScreen::setSwipeRightEnabled);
    }

    private void selectColorRed() {
        applyCardColor(ColorTheme.RED);
    }

    /**
     * Lays the deck, card back and background choices out as a grid of box-and-image pairs,
     * countInRow pairs per row.
     */
    private void buildCustomizationMenu() {
        int countInRow = computeCardsPerRow();
        addWideHeader(GameHub.getString("CARD_DECK"), countInRow);
        SettingsScreen screenSelf = this;
        // The first deck option ends its row only when one pair fits per row, and the second deck
        // always ends the row, so the deck group never shares a row with the next header.
        cardpack_mypack = createCardOption(GameHub.getCardPack().equals(CardPack.MYPACK), RendererHolder.getInstance().getCardMypack(), isDivisible(countInRow, 1), () -> screenSelf.selectMyPack());
        cardpack_pack1 = createCardOption(GameHub.getCardPack().equals(CardPack.PACK1), RendererHolder.getInstance().getCardPack1(), true, () -> screenSelf.selectPack1());
        addWideHeader(GameHub.getString("CUSTOM_CARD_SHIRT"), countInRow);
        // Passing the option's position as number breaks the row after every countInRow-th back,
        // e.g. with 3 per row after backs 3, 6, 9, 12 and 15.
        cardback_back1 = createCardOption(CardBack.BACK1.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack1(), isDivisible(countInRow, 1), () -> screenSelf.selectCardBack1());
        cardback_back2 = createCardOption(CardBack.BACK2.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack2(), isDivisible(countInRow, 2), () -> screenSelf.selectCardBack2());
        cardback_back3 = createCardOption(CardBack.BACK3.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack3(), isDivisible(countInRow, 3), () -> screenSelf.selectCardBack3());
        cardback_back4 = createCardOption(CardBack.BACK4.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack4(), isDivisible(countInRow, 4), () -> screenSelf.selectCardBack4());
        cardback_back5 = createCardOption(CardBack.BACK5.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack5(), isDivisible(countInRow, 5), () -> screenSelf.selectCardBack5());
        cardback_back6 = createCardOption(CardBack.BACK6.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack6(), isDivisible(countInRow, 6), () -> screenSelf.selectCardBack6());
        cardback_back7 = createCardOption(CardBack.BACK7.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack7(), isDivisible(countInRow, 7), () -> screenSelf.selectCardBack7());
        cardback_back8 = createCardOption(CardBack.BACK8.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack8(), isDivisible(countInRow, 8), () -> screenSelf.selectCardBack8());
        cardback_back9 = createCardOption(CardBack.BACK9.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack9(), isDivisible(countInRow, 9), () -> screenSelf.selectCardBack9());
        cardback_back10 = createCardOption(CardBack.BACK10.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack10(), isDivisible(countInRow, 10), () -> screenSelf.selectCardBack10());
        cardback_back11 = createCardOption(CardBack.BACK11.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack11(), isDivisible(countInRow, 11), () -> screenSelf.selectCardBack11());
        cardback_back12 = createCardOption(CardBack.BACK12.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack12(), isDivisible(countInRow, 12), () -> screenSelf.selectCardBack12());
        cardback_back13 = createCardOption(CardBack.BACK13.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack13(), isDivisible(countInRow, 13), () -> screenSelf.selectCardBack13());
        cardback_back14 = createCardOption(CardBack.BACK14.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack14(), isDivisible(countInRow, 14), () -> screenSelf.selectCardBack14());
        cardback_back15 = createCardOption(CardBack.BACK15.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack15(), isDivisible(countInRow, 15), () -> screenSelf.selectCardBack15());
        // The last back always ends its row, so the next header starts on a fresh row whatever the
        // count.
        cardback_back16 = createCardOption(CardBack.BACK16.equals(SolitaireHelper.getCardBack()), RendererHolder.getInstance().getExampleBack16(), true, () -> screenSelf.selectCardBack16());
        addWideHeader(GameHub.getString("CUSTOM_CARD_BACK"), countInRow);
        cardback_color_gren = createCardOption(ColorTheme.GREEN.equals(SolitaireHelper.getBackground()), RendererHolder.getInstance().getExampleBackgroundGreen(), isDivisible(countInRow, 1), () -> screenSelf.selectColorGreen());
        cardback_color_gren2 = createCardOption(ColorTheme.GREEN2.equals(SolitaireHelper.getBackground()), RendererHolder.getInstance().getExampleBackgroundGreen2(), isDivisible(countInRow, 2), () -> screenSelf.selectColorGreen2());
        cardback_color_blue = createCardOption(ColorTheme.BLUE.equals(SolitaireHelper.getBackground()), RendererHolder.getInstance().getExampleBackgroundBlue(), isDivisible(countInRow, 3), () -> screenSelf.selectColorBlue());
        cardback_color_red = createCardOption(ColorTheme.RED.equals(SolitaireHelper.getBackground()), RendererHolder.getInstance().getExampleBackgroundRed(), isDivisible(countInRow, 4), () -> screenSelf.selectColorRed());
        // The last background closes the final row in the same way.
        cardback_color_old = createCardOption(ColorTheme.OLD.equals(SolitaireHelper.getBackground()), RendererHolder.getInstance().getExampleBackgroundOld(), true, () -> screenSelf.selectColorOld());
    }

    private void selectColorOld() {
        applyCardColor(ColorTheme.OLD);
    }

    /**
     * Builds every language row with its box unchecked, then calls refreshLanguageChecks at the
     * end to check the one that matches the stored setting.
     */
    private void buildLanguageMenu() {
        SettingsScreen screenSelf = this;
        // The system entry and the last entry of each group get 2 units of padding below to
        // separate them from the next heading.
        language_system =
                createCheckBoxOption(GameHub.getString("LANG_SYSTEM"), 2 * GameHub.sizeMultiplier, false, () -> screenSelf.chooseSystemLanguage());
        addSubheader(GameHub.getString("LANG_FULL") + ":");
        language_de =
                createCheckBoxOption(GameHub.getString("LANG_DE"), 0, false, () -> screenSelf.chooseGerman());
        language_en =
                createCheckBoxOption(GameHub.getString("LANG_EN"), 0, false, () -> screenSelf.chooseEnglish());
        language_es =
                createCheckBoxOption(GameHub.getString("LANG_ES"), 0, false, () -> screenSelf.chooseSpanish());
        language_fr =
                createCheckBoxOption(GameHub.getString("LANG_FR"), 0, false, () -> screenSelf.chooseFrench());
        language_it =
                createCheckBoxOption(GameHub.getString("LANG_IT"), 0, false, () -> screenSelf.chooseItalian());
        language_pl =
                createCheckBoxOption(GameHub.getString("LANG_PL"), 0, false, () -> screenSelf.choosePolish());
        language_pt =
                createCheckBoxOption(GameHub.getString("LANG_PT"), 0, false, () -> screenSelf.choosePortuguese());
        language_ru =
                createCheckBoxOption(GameHub.getString("LANG_RU"), 0, false, () -> screenSelf.chooseRussian());
        language_sv =
                createCheckBoxOption(GameHub.getString("LANG_SV"), 2 * GameHub.sizeMultiplier, false, () -> screenSelf.chooseSwedish());
        addSubheader(GameHub.getString("LANG_LITE") + ":");
        language_ca =
                createCheckBoxOption(GameHub.getString("LANG_CA"), 0, false, () -> screenSelf.chooseCatalan());
        language_cs =
                createCheckBoxOption(GameHub.getString("LANG_CS"), 0, false, () -> screenSelf.chooseCzech());
        language_da =
                createCheckBoxOption(GameHub.getString("LANG_DA"), 0, false, () -> screenSelf.chooseDanish());
        language_et =
                createCheckBoxOption(GameHub.getString("LANG_ET"), 0, false, () -> screenSelf.chooseEstonian());
        language_fil =
                createCheckBoxOption(GameHub.getString("LANG_FIL"), 0, false, () -> screenSelf.chooseFilipino());
        language_hr =
                createCheckBoxOption(GameHub.getString("LANG_HR"), 0, false, () -> screenSelf.chooseCroatian());
        language_in =
                createCheckBoxOption(GameHub.getString("LANG_ID"), 0, false, () -> screenSelf.chooseIndonesian());
        language_lv =
                createCheckBoxOption(GameHub.getString("LANG_LV"), 0, false, () -> screenSelf.chooseLatvian());
        language_lt =
                createCheckBoxOption(GameHub.getString("LANG_LT"), 0, false, () -> screenSelf.chooseLithuanian());
        language_hu =
                createCheckBoxOption(GameHub.getString("LANG_HU"), 0, false, () -> screenSelf.chooseHungarian());
        language_nl =
                createCheckBoxOption(GameHub.getString("LANG_NL"), 0, false, () -> screenSelf.chooseDutch());
        language_nb =
                createCheckBoxOption(GameHub.getString("LANG_NO"), 0, false, () -> screenSelf.chooseNorwegian());
        language_ro =
                createCheckBoxOption(GameHub.getString("LANG_RO"), 0, false, () -> screenSelf.chooseRomanian());
        language_sk =
                createCheckBoxOption(GameHub.getString("LANG_SK"), 0, false, () -> screenSelf.chooseSlovak());
        language_sl =
                createCheckBoxOption(GameHub.getString("LANG_SL"), 0, false, () -> screenSelf.chooseSlovenian());
        language_fi =
                createCheckBoxOption(GameHub.getString("LANG_FI"), 0, false, () -> screenSelf.chooseFinnish());
        language_vi =
                createCheckBoxOption(GameHub.getString("LANG_VI"), 0, false, () -> screenSelf.chooseVietnamese());
        language_tr =
                createCheckBoxOption(GameHub.getString("LANG_TR"), 0, false, () -> screenSelf.chooseTurkish());
        language_bg =
                createCheckBoxOption(GameHub.getString("LANG_BG"), 0, false, () -> screenSelf.chooseBulgarian());
        language_sr =
                createCheckBoxOption(GameHub.getString("LANG_SR"), 0, false, () -> screenSelf.chooseSerbian());
        language_uk =
                createCheckBoxOption(GameHub.getString("LANG_UK"), 2 * GameHub.sizeMultiplier, false, () -> screenSelf.chooseUkrainian());
        refreshLanguageChecks();
    }

    private void chooseSystemLanguage() {
        setLanguage(Language.system);
    }

    /**
     * Builds the five section entries; each opens its section through openMenu.
     */
    private void buildMainMenu() {
        SettingsScreen screenSelf = this;
        addMenuItem(RendererHolder.getInstance().getSettingsControls(), GameHub.getString("CONTROLS"), () -> screenSelf.openControls());
        addMenuItem(RendererHolder.getInstance().getSettingsCustomization(), GameHub.getString("SETTINGS_CUSTOMIZATION"), () -> screenSelf.openCustomization());
        addMenuItem(RendererHolder.getInstance().getSettingsLanguage(), GameHub.getString("SETTINGS_LANGUAGE"), () -> screenSelf.openLanguage());
        addMenuItem(RendererHolder.getInstance().getSettingsConsent(), GameHub.getString("SETTINGS_CONSENT"), () -> screenSelf.openConsent());
        addMenuItem(RendererHolder.getInstance().getSettingsAbout(), GameHub.getString("SETTINGS_ABOUT"), () -> screenSelf.openAbout());
    }

    private void chooseGerman() {
        setLanguage(Language.de);
    }

    /**
     * smAbout falls to the default branch, so any section not listed gets the about title.
     */
    private String getTitle() {
        switch (menu_state) {
            case smMain:
                return GameHub.getString("SETTINGS_CAPTION");
            case smControl:
                return GameHub.getString("CONTROLS");
            case smCustomization:
                return GameHub.getString("SETTINGS_CUSTOMIZATION");
            case smLanguage:
                return GameHub.getString("SETTINGS_LANGUAGE");
            case smConsent:
                return GameHub.getString("SETTINGS_CONSENT");
            default:
                return GameHub.getString("SETTINGS_ABOUT");
        }
    }

    private void chooseEnglish() {
        setLanguage(Language.en);
    }

    /**
     * Builds a throwaway checkbox only to read the preferred width of the checkbox style.
     */
    private float getCheckBoxWidth() {
        CheckBox sample = new CheckBox("", UiStyles.checkBoxStyle());
        return sample.getPrefWidth();
    }

    private void chooseSpanish() {
        setLanguage(Language.es);
    }

    /**
     * Finds the largest count from 2 to 5 of box-and-image pairs whose total width is under
     * boardLeftX, falling back to 1 when even two do not fit.
     */
    private int computeCardsPerRow() {
        // A pair's width is the first deck image's width plus a checkbox width; the same width is
        // assumed for every option.
        float cardWidth = RendererHolder.getInstance().getCardPack1().getRegionWidth() + getCheckBoxWidth();
        int countInRow = 1;
        // Each test adds 4 units plus 1.5 units per pair; e.g. pair width 100, multiplier 2 and
        // column 400 give 317 for three pairs (fits) and 420 for four (does not), so 3 is chosen.
        boolean row2_width_ok = 2 * cardWidth + 4 * GameHub.sizeMultiplier
                + 3f / 2 * GameHub.sizeMultiplier * 2
                < GameHub.boardLeftX;
        boolean row3_width_ok = 3 * cardWidth + 4 * GameHub.sizeMultiplier
                + 3f / 2 * GameHub.sizeMultiplier * 3
                < GameHub.boardLeftX;
        boolean row4_width_ok = 4 * cardWidth + 4 * GameHub.sizeMultiplier
                + 3f / 2 * GameHub.sizeMultiplier * 4
                < GameHub.boardLeftX;
        boolean row5_width_ok = 5 * cardWidth + 4 * GameHub.sizeMultiplier
                + 3f / 2 * GameHub.sizeMultiplier * 5
                < GameHub.boardLeftX;
        if (row5_width_ok) {
            countInRow = 5;
        } else if (row4_width_ok) {
            countInRow = 4;
        } else if (row3_width_ok) {
            countInRow = 3;
        } else if (row2_width_ok) {
            countInRow = 2;
        }
        return countInRow;
    }

    private void chooseFrench() {
        setLanguage(Language.fr);
    }

    private void chooseItalian() {
        setLanguage(Language.it);
    }

    private void choosePolish() {
        setLanguage(Language.pl);
    }

    /**
     * runSelectAction, runCardAction and runLanguageAction all play the slide sound and then run
     * the action; they differ only in which listener calls them.
     */
    private static void runSelectAction(GameCallback runnable) {
        GameHub.playSlideSound();
        runnable.run();
    }

    private void choosePortuguese() {
        setLanguage(Language.pt);
    }

    private static void runCardAction(GameCallback runnable) {
        GameHub.playSlideSound();
        runnable.run();
    }

    private void chooseRussian() {
        setLanguage(Language.ru);
    }

    /**
     * Used for label clicks in createCheckBoxOption: flips the box because the label has no state,
     * plays the sound, then runs the action.
     */
    private static void toggleBoxAndRun(CheckBox checkBox, GameCallback runnable) {
        GameHub.playSlideSound();
        checkBox.setChecked(!checkBox.isChecked());
        runnable.run();
    }

    private void chooseSwedish() {
        setLanguage(Language.sv);
    }

    private static void runLanguageAction(GameCallback runnable) {
        GameHub.playSlideSound();
        runnable.run();
    }

    private void chooseCatalan() {
        setLanguage(Language.ca);
    }

    /**
     * The action gets whatever checked state the box holds when this runs.
     */
    private static void applyEntryChoice(BooleanCallback action, CheckBox check) {
        GameHub.playSlideSound();
        action.accept(check.isChecked());
    }

    private void chooseCzech() {
        setLanguage(Language.cs);
    }

    /**
     * Flips the box and then reports the flipped state, so the stored setting matches what the box
     * shows.
     */
    private static void toggleEntryChoice(CheckBox check, BooleanCallback action) {
        GameHub.playSlideSound();
        check.setChecked(!check.isChecked());
        action.accept(check.isChecked());
    }

    private void chooseDanish() {
        setLanguage(Language.da);
    }

    /**
     * runHelpAction and runHintAction reload the sound setting before running the action instead
     * of playing the slide sound.
     */
    private static void runHelpAction(GameCallback runnable) {
        GameHub.loadSoundSetting();
        runnable.run();
    }

    private void chooseEstonian() {
        setLanguage(Language.et);
    }

    @Override
    public void render(float delta) {
        // 16384 clears the color buffer
        Gdx.gl.glClear(16384);
        stage.act(delta);
        stage.draw();
    }

    private static void runHintAction(GameCallback runnable) {
        GameHub.loadSoundSetting();
        runnable.run();
    }

    private void chooseFilipino() {
        setLanguage(Language.fil);
    }

    /**
     * Clears the overlay flag and removes the overlay, as hideSelectionPopup does; used as the
     * completion callback of a deck change.
     */
    private void hidePackPopup() {
        confirm_card_pack = false;
        stage.getRoot().removeActor(confirm_change_view_card_pack);
    }

    private void chooseCroatian() {
        setLanguage(Language.hr);
    }

    /**
     * Runs from the overlay callback for a deck change: stores the deck in both places, checks the
     * matching box, requests a frame, releases the renderer holder's resources and then hides the
     * overlay.
     */
    private void applyPack(CardPack value) {
        SolitaireHelper.setCardPack(value);
        GameHub.setCardPack(value);
        cardpack_mypack.setChecked(CardPack.MYPACK.equals(value));
        cardpack_pack1.setChecked(CardPack.PACK1.equals(value));
        // Asks libGDX for a redraw, which matters when continuous rendering is off.
        Gdx.graphics.requestRendering();
        RendererHolder.getInstance().dispose();
        SettingsScreen screenSelf = this;
        confirm_change_view_card_pack.hideOverlay(() -> screenSelf.hidePackPopup());
    }

    private void chooseIndonesian() {
        setLanguage(Language.in);
    }

    /**
     * The debug dialog's close path: clears its flag and removes it from the stage.
     */
    private void hideRatePopup() {
        confim_exit_dialog_visible = false;
        stage.getRoot().removeActor(confim_exit_dialog);
    }

    private void chooseLatvian() {
        setLanguage(Language.lv);
    }

    private void hidePromoPopup() {
        confim_promo_dialog_visible = false;
        stage.getRoot().removeActor(confim_promo_dialog);
    }

    private void chooseLithuanian() {
        setLanguage(Language.lt);
    }

    private void hideMessagePopup() {
        confim_dialog_visible = false;
        stage.getRoot().removeActor(confim_dialog);
    }

    private void chooseHungarian() {
        setLanguage(Language.hu);
    }

    /**
     * Passes the privacy URL from SolitaireHelper to GameHub.setPlatformValue.
     */
    private static void openPrivacyPolicy() {
        GameHub.setPlatformValue(SolitaireHelper.getPrivacyUrl());
    }

    private void chooseDutch() {
        setLanguage(Language.nl);
    }

    private static void setDoubleClickEnabled(boolean value) {
        GameHub.setSetting(PrefKey.DOUBLE_CLICK, value ? "1" : "0");
    }

    private void chooseNorwegian() {
        setLanguage(Language.nb);
    }

    private static void setSwipeLeftEnabled(boolean value) {
        GameHub.setSetting(PrefKey.SWIPE_LEFT, value ? "1" : "0");
    }

    private void chooseRomanian() {
        setLanguage(Language.ro);
    }

    /**
     * From main, leaves the screen; from language, may reload texts first; from any other section,
     * returns to main.
     */
    private void onBackPressed() {
        switch (menu_state) {
            case smMain:
                // start_language and old_language differ only after a language change was accepted
                // here, which is when the reloading route is taken.
                if (old_language.equals(start_language)) {
                    GameApp.getInstance().showMainMenu();
                } else {
                    GameApp.getInstance().showMenuReloadingTexts();
                }
                break;
            case smLanguage:
                DebugFlags.log("Language.");
                // Compares the stored language now with old_language to see whether a reload is
                // needed.
                String currentLanguage = GameHub.getSetting(PrefKey.LANGUAGE);
                DebugFlags.log("Language. newLanguage = " + currentLanguage);
                DebugFlags.log("Language. old_language = " + old_language);
                // Case of a known previous language: e.g. "en" to "de" or "en" to "system" counts
                // as a change, "en" to "en" does not.
                boolean notEmptyLanguageWasChanges = !old_language.isEmpty() && !old_language.equals(currentLanguage);
                DebugFlags.log("Language. notEmptyLanguageWasChanges = " + notEmptyLanguageWasChanges);
                // Case of an empty previous value: a change counts only when the new value is
                // neither empty nor the system string, e.g. "" to "de" counts and "" to "system"
                // does not.
                boolean emptyLanguageWasChanges = (old_language.isEmpty() && !currentLanguage.isEmpty() && !currentLanguage.equals(Language.system.toString()));
                DebugFlags.log("Language. emptyLanguageWasChanges = " + emptyLanguageWasChanges);
                if (notEmptyLanguageWasChanges || emptyLanguageWasChanges) {
                    DebugFlags.log("Language. Change localization");
                    // Storing the new value here makes old_language differ from start_language, so
                    // the next back press from the main section calls showMenuReloadingTexts instead of
                    // showMainMenu.
                    old_language = currentLanguage;
                    // Reloads the text bundle so the rebuilt main section below shows its labels
                    // in the new language.
                    GameHub.reloadBundle();
                }
                // After switching back to the start language a second time, old_language equals
                // start_language again and leaving the main section takes the plain showMainMenu
                // route.
                menu_state = MenuSection.smMain;
                rebuildScreen();
                break;
            default:
                menu_state = MenuSection.smMain;
                rebuildScreen();
                break;
        }
    }

    private static void setSwipeRightEnabled(boolean value) {
        GameHub.setSetting(PrefKey.SWIPE_RIGHT, value ? "1" : "0");
    }

    private void chooseSlovak() {
        setLanguage(Language.sk);
    }

    /**
     * Adds a checkbox cell and an image cell sized to the texture, optionally ends the row, and
     * returns the box for later re-checking.
     */
    private CheckBox createCardOption(boolean value, TextureRegion texture, boolean newRow, GameCallback action) {
        CheckBox chb = new CheckBox("", UiStyles.checkBoxStyle());
        chb.setChecked(value);
        Actor card_image = new RegionWidget(texture);
        card_image.setSize(texture.getRegionWidth(), texture.getRegionHeight());
        card_image.addListener(new RunnableClickListener(() -> runSelectAction(action)));
        // The box has 1 unit of padding with half a unit on the right, so the image sits close to
        // its own box.
        content_table.add(chb).width(chb.getWidth()).pad(GameHub.sizeMultiplier, GameHub.sizeMultiplier, GameHub.sizeMultiplier, GameHub.sizeMultiplier / 2f);
        content_table.add(card_image).height(texture.getRegionHeight()).width(texture.getRegionWidth()).pad(GameHub.sizeMultiplier, 0, GameHub.sizeMultiplier, GameHub.sizeMultiplier);
        // Row breaks are decided by the caller, which lets the customization grid place several
        // pairs in one row.
        if (newRow) {
            content_table.row();
        }
        // Clicks on the box and on the image run the same selection action with the slide sound.
        chb.addListener(new RunnableClickListener(() -> runCardAction(action)));
        return chb;
    }

    /**
     * Stores "true" or "false" and reloads the sound setting at once, so the new choice takes
     * effect before the next sound.
     */
    private static void setSoundEnabled(boolean value) {
        GameHub.setSetting(PrefKey.SOUND, Boolean.valueOf(value).toString());
        GameHub.loadSoundSetting();
    }

    private void chooseSlovenian() {
        setLanguage(Language.sl);
    }

    /**
     * Adds a radio-style row whose box and label both run action, and returns the box so the
     * caller can later set which one is checked.
     */
    private CheckBox createCheckBoxOption(String text, int top, boolean value, GameCallback action) {
        CheckBox c_box = new CheckBox("", UiStyles.checkBoxAltStyle());
        Label loc_name = new Label(text, UiStyles.labelPlainStyle());
        loc_name.setWrap(true);
        loc_name.addListener(new RunnableClickListener(() -> toggleBoxAndRun(c_box, action)));
        c_box.addListener(new RunnableClickListener(() -> runLanguageAction(action)));
        c_box.setChecked(value);
        // The value passed as top goes to the bottom slot of Cell.pad (top, left, bottom, right),
        // so it adds space below the row; each row is twice the label's preferred height.
        content_table.add(c_box).fill().height(loc_name.getPrefHeight() * 4 / 2).pad(0, 0, top, 0);
        content_table.add(loc_name).fill().left().width(GameHub.boardLeftX - c_box.getWidth() - 4 * GameHub.sizeMultiplier).pad(0, 0, top, 0);
        content_table.row();
        return c_box;
    }

    /**
     * Writes "right" and checks only the right-hand box; both boxes must already exist from
     * buildControlsMenu.
     */
    private void selectRightHand() {
        GameHub.setSetting(PrefKey.ORIENTATION, "right");
        orientation_left.setChecked(false);
        orientation_right.setChecked(true);
    }

    private void chooseFinnish() {
        setLanguage(Language.fi);
    }

    /**
     * Adds a centered button in its own row whose click runs action directly, without the slide
     * sound used by the other rows.
     */
    private void addActionButton(String text, GameCallback action) {
        TextButton btn = new TextButton(" " + text + " ", UiStyles.textButtonStyle());
        // Width is gridScaleDouble but at most half the column, e.g. a 300-unit column caps the
        // button at 150.
        btn.setWidth(Math.min(GameHub.gridScaleDouble, GameHub.boardLeftX / 2f));
        btn.setHeight(GameHub.gridScaleLarge);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        content_table.add(btn).pad(2 * GameHub.sizeMultiplier).expandX().center();
        content_table.row();
    }

    /**
     * Writes "left", which buildControlsMenu reads back as the only value that checks the
     * left-hand box.
     */
    private void selectLeftHand() {
        GameHub.setSetting(PrefKey.ORIENTATION, "left");
        orientation_left.setChecked(true);
        orientation_right.setChecked(false);
    }

    private void chooseVietnamese() {
        setLanguage(Language.vi);
    }

    /**
     * Spans countInRow * 2 columns because each grid option uses two cells, a box and an image, so
     * the header stretches over the whole grid row.
     */
    private void addWideHeader(String text, int countInRow) {
        Label label = new Label(text, UiStyles.labelPlainStyle());
        label.setWrap(true);
        content_table.add(label).colspan(countInRow * 2).left().width(GameHub.boardLeftX - 10 * GameHub.sizeMultiplier).pad(4 * GameHub.sizeMultiplier);
        content_table.row();
        content_table.row();
    }

    /**
     * Stores "1" or "0", read back as enabled unless exactly "0".
     */
    private static void setAutoProcess(boolean value) {
        GameHub.setSetting(PrefKey.AUTO_PROCESS, value ? "1" : "0");
    }

    private void chooseTurkish() {
        setLanguage(Language.tr);
    }

    /**
     * Prepares the screen to open on the main section and records the current language as both
     * start and last value; nothing is built here, since content appears only through
     * rebuildScreen.
     */
    public void enterMainMenuScreen() {
        menu_state = MenuSection.smMain;
        start_language = GameHub.getSetting(PrefKey.LANGUAGE);
        old_language = start_language;
    }

    @Override
    public void dispose() {
    }

    /**
     * Same as enterMainMenuScreen but opens on the given section.
     */
    public void enterMenuScreen(MenuSection target) {
        menu_state = target;
        start_language = GameHub.getSetting(PrefKey.LANGUAGE);
        old_language = start_language;
    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated first and GameHub sizes are applied before rebuildScreen, which
        // lays everything out from GameHub's screen and board sizes.
        stage.getViewport().update(width, height, true);
        GameHub.applyScreenSize(width, height);
        rebuildScreen();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Routes input to this screen's stage, which is what lets the keyDown override receive the
        // back key.
        Gdx.input.setInputProcessor(stage);
    }
}
