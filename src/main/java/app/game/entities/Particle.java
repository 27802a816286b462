package app.game.entities;

import app.game.engine.sprite.Sprite;

public class Particle extends Sprite {

    float life;
    public float startX, startY;
    public boolean alive;

    public Particle(float x, float y, float w, float h){
        super(x, y, w, h);
        position.set(x, y);
        motion.set(-480f, -170.5f);
        life = 1f;
        float width = size.x;
        float height = size.y;
    }

    public void spawn(float x, float y){
        float angle = (float)(Math.random() * 6.28f);
        float magnitude = (float)(Math.random() * 100 + 150);
        motion.set((float)Math.cos(angle) * magnitude, (float)Math.sin(angle) * magnitude);
        position.set(x, y);
        alive = true;
        life = 1f;
        startX = size.x * life;
        startY = size.y * life;
    }

    public void advance(float dt){
        if(!alive){
            return;
        }
        position.add(motion.x * dt, motion.y * dt);
        motion.subtract(motion.x * dt, motion.y * dt);

        if(motion.length() < 90) {;

            life -= dt;
            if (life <= 0) {
                alive = false;
                life = 0f;
            }
            startX = size.x * life;
            startY = size.y * life;
        }
    }
}
