/*
 * Moves an obstacle along y each frame. When it passes above the attached pillar's center, it goes
 * back to Screen.GROUND_Y at an x linked to that pillar, or to a random x if it follows no column.
 * Pillar.update calls advance with flags showing whether the player was active and whether it is
 * out, and these set scored. A scored obstacle that is shaking counts down a fuse and then
 * explodes into PARTICLE_COUNT particles. scored and exploded clear once all the particles die.
 * Call attachColumn and attachFlash before advance reaches the column branch.
 */
package app.game.entities;

import app.game.engine.Screen;
import app.game.engine.sprite.Sprite;

public class Obstacle extends Sprite {

    public boolean scored;
    public boolean active;
    public boolean exploded;
    public boolean shaking;
    float shakeTimer;

    private boolean followColumn;
    public static int PARTICLE_COUNT = 20;
    public Particle particles[];
    private Pillar column;
    private float columnCenter;
    private float scrollOffset;
    private Flash flash;
    float flashOffset;
    public int type;
    boolean randomizeType;
    public boolean canExplode;

    public Obstacle(float x, float y, float w, float h, float mY, float elapsed, boolean follow, int type){
        super(x, y, w, h);
        position.set(x, y);
        motion.set(0f, mY);

        this.stateTime = elapsed;
        this.followColumn = follow;
        this.scored = false;


        if(type == -1){
            //Random;
            randomizeType = true;
            type = (int)(Math.random() * 6);
        }else{
            randomizeType = false;
        }

        this.type = type;
        active = true;

        // The particles are made once here and reused for every explosion.
        particles = new Particle[PARTICLE_COUNT];
        for(int i  = 0; i < PARTICLE_COUNT ; i++){
            particles[i] = new Particle(0f, 0f, 32f, 32f);
        }

        canExplode = true;
    }

    private void positionAtColumn(){
        shaking = false;
        exploded = false;
        // There is a half chance of shaking, with a fuse of 2 to 4 seconds, and only when
        // canExplode is set.
        if(Math.random() < 0.5 && canExplode){
            shaking = true;
            shakeTimer = (float)(Math.random() * 2 + 2);
        }
        if(followColumn){
            position.x = Screen.WIDTH * (float)(Math.random());
        } else {
            // scored still holds the last pass's value here, because advance updates it after this
            // call.
            if(scored && !exploded){
                // Centers the flash on the obstacle's x, a sixth of the pillar's height below its
                // center.
                flash.trigger(position.x - (flash.size.x / 2), columnCenter + column.size.y / 6);
            }

            // Leads the pillar by scrollOffset plus 1.5 pillar widths, wrapped to WIDTH plus one
            // width and shifted left by one width. For positive sums this lands in [-width,
            // WIDTH), plus flashOffset.
            position.x = (scrollOffset + 1.5f * column.size.x + column.position.x) % (Screen.WIDTH + column.size.x) - column.size.x + flashOffset;
            
        }
        
    }


    public void attachFlash(Flash flash, float offset){
        this.flash = flash;
        this.flashOffset = offset;
        
        
    }

    public void setType(int t){
        if(t == -1){
            //Random
            randomizeType = true;
            t = (int)(Math.random() * 6);
        }else{
            randomizeType = false;
        }

        type = t;
    }
    
    public void setActive(boolean state){
        active = state;
        if(!active){
            scored = false;
        }
    }

    public void attachColumn(Pillar col){
        this.column = col;
        this.columnCenter = col.position.y + (col.size.y / 2f);
        // scrollOffset is how far the pillar moves while the obstacle rises from the ground to the
        // center. Example: ground 200 below the center, motion.y -100, pillar speed 50 gives 2
        // seconds and 100 units. A motion.y of 0 makes it infinite or NaN.
        this.scrollOffset = -((Screen.GROUND_Y - this.columnCenter) / this.motion.y) * col.motion.x;
        this.followColumn = false;
    }
    
    public float stateTime;
    public boolean advance(float t, boolean wasActive, boolean out){

        boolean didReset = false;

        position.add(0f, motion.y* t);

        // A smaller y than the center means the obstacle has passed it going up.
        if(position.y < columnCenter){
            positionAtColumn();
            if(active){
                if(wasActive){
                    this.scored = true;
                }
                // out overrides wasActive, and an inactive obstacle never scores.
                if(out){
                    this.scored = false;
                }
            }else{
                this.scored = false;
            }




            position.y = Screen.GROUND_Y;

            if(randomizeType){
                this.type = (int)(Math.random() * 6);
            }
            didReset = true;




        }
        stateTime += t;


        // Only an obstacle that is both shaking and scored counts down or explodes.
        if(!shaking || !scored){
            return didReset;
        }

        shakeTimer -= t;

        if(exploded){
            boolean allDead = true;
            for(int i = 0; i < PARTICLE_COUNT; i++){
                particles[i].advance(t);
                allDead = allDead && !particles[i].alive;
            }
            if(allDead){
                exploded = false;
                scored = false;
            }
        }
        // Particles spawned here first move on the next call.
        if(shakeTimer < 0 && !exploded){
            exploded = true;
            for(int i = 0; i < PARTICLE_COUNT; i++){
                particles[i].spawn(position.x, position.y);
            }
        }
        return didReset;
    }

    @Override
    public void setScale(float t){
        if(column != null){
            attachColumn(column);
        }
    }
}
