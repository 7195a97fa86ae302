/*
 * Shows a modal promo-code prompt over a dimmed full-screen background and sends the entered code
 * to a server. showDialog sizes everything through layoutDialog and then fades the content in, and
 * OK clicks are ignored until that fade ends and sets ready. A click disables the button and
 * starts requestPromo, which fetches the reply on a new thread and passes it to handleResult,
 * which reports the outcome through onResult. animateOut fades the dialog away and then runs the
 * caller's callback.
 */
package app.help;

import app.cards.PromptId;

import com.badlogic.gdx.Gdx;

import app.core2.CardAnimations;
import app.core2.RendererHolder;
import app.core2.DebugFlags;
import app.core2.GameHub;
import app.core2.SolitaireHelper;
import app.core2.UiStyles;

import ui.GameCallback;
import ui.Overlay;
import ui.ResultCallback;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class PromoDialog extends Group implements Overlay {
    private final RegionWidget background;
    private final Group content;
    private final Image image;
    private final Label message;
    private final TextButton okButton;
    private final TextField codeField;

    /**
     * Gates OK clicks: false while a fade runs, true once the fade-in or the fade-out has
     * finished.
     */
    private boolean ready = false;

    protected PromoDialog() {
        background = new RegionWidget(RendererHolder.getInstance().getGrayTransparent());
        addActor(background);

        content = new Group();
        addActor(content);

        image = new Image(RendererHolder.getInstance().getBackWhite());
        image.setZIndex(100);
        content.addActor(image);

        message = new Label(GameHub.getString("PROMO") + ":", UiStyles.labelFontStyle());
        message.setAlignment(Align.center);
        message.setWrap(true);
        content.addActor(message);

        okButton = new TextButton(GameHub.getString("BTN_OK"), UiStyles.textButtonStyle());
        okButton.setTransform(true);
        okButton.setZIndex(1000);
        okButton.addListener(new ClickListener() {
            // After a network failure the code is empty, so this takes the failure branch with the
            // exception's text as the message.
            private void handleResult(String code, String message) {
                // The server answers "1" when the promo code was accepted
                if (code.equals("1")) {
                    DebugFlags.setPromo(true);
                    onResult(true, "");
                } else {
                    onResult(false, message);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (ready) {
                    // Disabling the button first stops repeat requests, and only layoutDialog
                    // makes it touchable again.
                    okButton.setTouchable(Touchable.disabled);
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    requestPromo(codeField.getText(), (code, msg) -> handleResult(code, msg));
                }
            }
        });
        content.addActor(okButton);

        codeField = new TextField("", UiStyles.textFieldStyle());
        codeField.setZIndex(1000);
        content.addActor(codeField);

        setTransform(false);
    }

    private void enableAndFinish(GameCallback finalizeCallback) {
        ready = true;
        finalizeCallback.run();
    }

    private void enable() {
        ready = true;
    }

    /**
     * The response body is read in full, with lines joined and no separator, and passed as the
     * code with an empty message. An IOException from opening or reading is reported under
     * use_promo and becomes an empty code plus the localized message.
     */
    private static void fetchPromo(String promoCode, ResultCallback resultCallback) {
        try {
            String urlStr = GameHub.getPromoUrl(promoCode);
            URLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            StringBuilder response = new StringBuilder();
            try (InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                 BufferedReader rd = new BufferedReader(inputStreamReader)) {
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
            }
            resultCallback.accept(response.toString(), "");
        } catch (IOException e) {
            GameHub.report(PromptId.use_promo, e.getMessage());
            resultCallback.accept("", e.getLocalizedMessage());
        }
    }

    /**
     * Snaps both parts to invisible and then fades them in; only the content fade's completion
     * sets ready again.
     */
    private void layoutDialogFade() {
        ready = false;
        CardAnimations.fadeOutInstant(content);
        CardAnimations.fadeOutInstant(background);
        CardAnimations.fadeInThen(content, this::enable);
        CardAnimations.fadeIn(background);
    }

    /**
     * The content fade's completion restores ready before running finalizeCallback, so the
     * callback runs only after the dialog has faded out.
     */
    public void animateOut(GameCallback finalizeCallback) {
        ready = false;
        CardAnimations.fadeOutThen(content, () -> enableAndFinish(finalizeCallback));
        CardAnimations.fadeOut(background);
    }

    public void layoutDialog() {
        this.setSize(GameHub.screenWidth, GameHub.screenHeight);
        this.setPosition(0, 0);
        this.setZIndex(1000);

        background.setWidth(GameHub.screenWidth);
        background.setHeight(GameHub.screenHeight);
        background.setPosition(0, 0);

        float gap = GameHub.gridScaleLarge;
        // Five sixths of the screen in portrait, half in landscape, and never below six size units
        // plus four gaps; e.g. sizeMultiplier 10 and gap 40 give a floor of 220.
        float contentWidth = SolitaireHelper.isPortrait() ? 5f * GameHub.screenWidth / 6f : GameHub.screenWidth / 2f;
        if (contentWidth < GameHub.sizeMultiplier * 6 + 4 * gap) {
            contentWidth = GameHub.sizeMultiplier * 6 + 4 * gap;
        }
        content.setWidth(contentWidth);
        message.setWidth(contentWidth);
        message.setHeight(message.getPrefHeight());

        // Natural height is raised to at least a third of the screen in portrait or half in
        // landscape.
        float contentHeight = GameHub.sizeMultiplier * 6 + 2 * gap + message.getHeight();
        if (SolitaireHelper.isPortrait()) {
            if (contentHeight < GameHub.screenHeight / 3.0f) {
                contentHeight = GameHub.screenHeight / 3.0f;
            }
        } else {
            if (contentHeight < GameHub.screenHeight / 2.0f) {
                contentHeight = GameHub.screenHeight / 2.0f;
            }
        }

        content.setHeight(contentHeight);
        content.setPosition((int) ((GameHub.screenWidth - content.getWidth()) / 2),
                (int) ((GameHub.screenHeight - content.getHeight()) / 2));
        content.setOrigin(content.getWidth() / 2f, content.getHeight() / 2f);

        message.setX(0);
        message.setY(contentHeight - GameHub.sizeMultiplier * 3 - message.getHeight());

        image.setSize(content.getWidth(), content.getHeight());
        image.setPosition(0, 0);

        // Half of the height the minimum added lifts the code field toward the middle; e.g.
        // natural 60 + 80 + 50 = 190 against a 300 minimum gives 55, so the field's y is 10 + 40 +
        // 55 = 105.
        float offset = (contentHeight - GameHub.sizeMultiplier * 6 - 2 * gap - message.getHeight()) / 2;
        codeField.setSize(content.getWidth() - GameHub.sizeMultiplier * 4, gap);
        codeField.setX(GameHub.sizeMultiplier * 2);
        codeField.setText("");
        codeField.setY(GameHub.sizeMultiplier + gap + offset);

        okButton.setSize(GameHub.gridScaleLarge * 2, GameHub.gridScaleLarge);

        // Centred horizontally, one size unit above the content's bottom edge and just below the
        // code field.
        okButton.setPosition(
                (int) ((content.getWidth() - okButton.getWidth()) / 2),
                GameHub.sizeMultiplier
        );
        okButton.setZIndex(1502);
        okButton.setTouchable(Touchable.enabled);
        content.addActor(okButton);
    }

    public void showDialog() {
        layoutDialog();
        layoutDialogFade();
    }

    /**
     * Starts a new thread for every call, and the callback runs on that thread, not on the
     * caller's.
     */
    public void requestPromo(String promoCode, ResultCallback resultCallback) {
        new Thread(() -> fetchPromo(promoCode, resultCallback)).start();
    }
}
