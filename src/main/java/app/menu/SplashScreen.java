/*
 * Shows one splash image stretched over the whole window on a black clear each frame. The texture
 * and batch are created in the constructor and released in dispose, and the other lifecycle
 * methods do nothing.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SplashScreen implements Screen {
    private final Texture splashTexture;
    private final SpriteBatch splashBatch;

    public SplashScreen() {
        splashTexture = new Texture("splash-screen.png");
        splashBatch = new SpriteBatch();
    }

    @Override public void dispose() {
        splashTexture.dispose();
        splashBatch.dispose();
    }

    @Override public void resize(int width, int height) {
    }

    @Override public void hide() {
    }

    @Override public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // 16384 = GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);

        splashBatch.begin();
        // Drawn at the window's current size each frame, so resize needs no handling.
        splashBatch.draw(splashTexture, 0, 0,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight()
        );
        splashBatch.end();
    }

    @Override public void pause() {
    }

    @Override public void resume() {
    }

    @Override public void show() {
    }
}
