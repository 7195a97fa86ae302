/*
 * Wraps a particle effect as a scene2d actor. Each stage act pass advances the effect by the frame
 * delta, each draw pass renders it, and start() restarts it.
 */
package app.help;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimatedActor extends Actor {

    private final ParticleEffect animation;

    AnimatedActor(ParticleEffect animation) {

        this.animation = animation;
    }

    @Override
    public void act(float delta) {

        super.act(delta);
        animation.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        animation.draw(batch);
    }

    public void start() {

        animation.start();
    }
}
