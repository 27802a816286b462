/*
 * Runs a real GameScene under Robolectric for 2200 frames of 0.1 s, with a batch that records
 * every quad and sprite drawn. It checks the bird's state sequence, gifts falling and respawning,
 * snow returning to the top, and the reindeer and sleigh following the trail buffer. It then
 * checks that reindeer colour 3 tints six quads at the reindeer and sleigh positions, that each
 * active small gift is drawn once, and that a gift population of 0 deactivates and hides every
 * gift. Private fields are read and replaced with ReflectionHelpers.
 */
package app.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.content.Context;
import android.opengl.GLSurfaceView;
import app.engine.graphics.Animation;
import app.engine.graphics.Sprite;
import app.engine.graphics.SpriteBatch;
import app.engine.host.Surface;
import app.game.engine.Screen;
import app.game.entities.Bush;
import app.game.entities.Obstacle;
import app.game.entities.Ring;
import app.geometry.Vector2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import lib.core.engine.gl.android.AssetLoader;
import lib.core.engine.gl.android.SurfaceHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {

    /** The scene's own batch, also noting every quad it is asked to draw. */
    static class RecordingBatch extends SpriteBatch {
        /**
         * Parallel lists: the quad at index i was drawn with the sprite at index i.
         */
        final List<float[]> quads = new ArrayList<>();
        final List<Sprite> sprites = new ArrayList<>();

        RecordingBatch(Surface surface) {
            super(surface, 692);
        }

        @Override
        public void draw(float x, float y, float w, float h, float r, float g, float b, float a, Sprite sprite) {
            quads.add(new float[] {x, y, w, h, r, g, b, a});
            sprites.add(sprite);
            // Records the quad, then forwards it, so the scene's real drawing still runs.
            super.draw(x, y, w, h, r, g, b, a, sprite);
        }

        @Override
        public void drawFlipped(float x, float y, float w, float h, Sprite sprite, boolean flipped) {
            // Flipped draws take no colour, so white at full alpha is recorded for them.
            quads.add(new float[] {x, y, w, h, 1f, 1f, 1f, 1f});
            sprites.add(sprite);
            super.drawFlipped(x, y, w, h, sprite, flipped);
        }
    }

    /**
     * Only the gift population varies between calls; 0 turns every gift off.
     */
    private static void settings(GameScene scene, float gifts) {
        // DayDream's defaults, in its order
        scene.setSettings(0.35f, 0.65f, gifts, -1, 1f, 0, 4, 0.25f, true, false, 0.35f, 0.35f);
    }

    @Test
    public void framesMoveTheEntitiesAndSettingsChangeWhatIsDrawn() {
        Context context = RuntimeEnvironment.getApplication();
        SurfaceHelper surface = new SurfaceHelper(new GLSurfaceView(context));
        // A null GL is enough here. Until resize(1920, 1080), the surface reports the view's own
        // size.
        surface.setup(null);
        GameScene scene = new GameScene(surface, new AssetLoader(context.getAssets()), context);
        settings(scene, 1f);
        scene.requestRedraw();
        surface.resize(1920, 1080);
        scene.requestRedraw();
        RecordingBatch batch = new RecordingBatch(surface);
        // Swapping the field after construction sends every later render through the recording
        // batch.
        setField(scene, "spriteBatch", batch);

        Obstacle gift = ((Obstacle[]) getField(scene, "obstacles"))[1];
        Bush[] snow = getField(scene, "bushes");
        Ring[] reindeer = getField(scene, "rings");
        List<Integer> birdStates = new ArrayList<>(Collections.singletonList(scene.bird.state));
        int giftFalls = 0, giftRespawns = 0, snowReturns = 0;
        float[] snowY = new float[snow.length];
        for (int frame = 0; frame < 2200; frame++) {
            float giftY = gift.position.y;
            for (int i = 0; i < snow.length; i++) snowY[i] = snow[i].position.y;

            scene.update(0.1f);

            if (scene.bird.state != birdStates.get(birdStates.size() - 1)) birdStates.add(scene.bird.state);
            // A falling frame moves the gift down exactly 38 in 0.1 s.
            if (Math.abs(giftY - 38f - gift.position.y) < 0.01f) giftFalls++;
            // A respawn jumps from below 300 straight to GROUND_Y within one frame.
            if (gift.position.y == Screen.GROUND_Y && giftY < 300f) giftRespawns++;
            for (int i = 0; i < snow.length; i++) {
                // Snow that leaves from below 200 reappears at HEIGHT + 64 = 1216.
                if (snowY[i] < 200f && snow[i].position.y == Screen.HEIGHT + 64) snowReturns++;
            }
            // each reindeer follows the trail 15 points behind the one before it, the sleigh 75 behind
            Vector2[] trail = scene.trail.points;
            int head = scene.trail.index;
            for (int i = 0; i < 5; i++) {
                // x is the head point's x plus 552 + 136·i; for example, reindeer 2 sits 824 right
                // of it.
                assertEquals(136f * i + 416 + 136f + trail[head].x, reindeer[i].position.x, 0.001f);
                // Reindeer i reads the point 15·i after the head, wrapping over 90 points, offset
                // by 410.
                assertEquals(410f + trail[(i * 15 + head) % 90].y, reindeer[i].position.y, 0.001f);
            }
            // The sleigh reads the point 75 after the head, offset by 425.
            assertEquals(425f + trail[(head + 75) % 90].y, scene.tile.position.y, 0.001f);

            batch.quads.clear();
            batch.sprites.clear();
            scene.render(0.1f, 0f);
        }
        // Within the 2200 frames the bird runs through states 0 to 7 and back to 0.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 0), birdStates.subList(0, 9));
        assertTrue("gift falls: " + giftFalls, giftFalls > 500);
        assertTrue("gift comes back: " + giftRespawns, giftRespawns > 20);
        assertTrue("snow comes back: " + snowReturns, snowReturns > 50);
        // The first trail point has moved away from (108, -60) by the end.
        assertFalse(scene.trail.points[0].x == 108f && scene.trail.points[0].y == -60f);

        // reindeer colour 3 tints the five reindeer and the sleigh, where they are
        scene.setColorIndex(3);
        batch.quads.clear();
        scene.render(0.1f, 0f);
        List<float[]> tinted = new ArrayList<>();
        // An exact float compare picks out the tint of colour 3: r 0.73, g 0.22, b 1.
        for (float[] q : batch.quads) if (q[4] == 0.73f && q[5] == 0.22f && q[6] == 1f) tinted.add(q);
        assertEquals(6, tinted.size());
        for (int i = 0; i < 5; i++) {
            // Tinted quads come in drawing order, reindeer first, each drawn 40 left of its
            // position.
            assertEquals(reindeer[i].position.x - 40f, tinted.get(i)[0], 0.001f);
            assertEquals(reindeer[i].position.y, tinted.get(i)[1], 0.001f);
        }
        // The sixth tinted quad is the sleigh, also 40 to the left.
        assertEquals(scene.tile.position.x - 40f, tinted.get(5)[0], 0.001f);

        // gifts population 0: no gift is active or drawn
        Set<Sprite> giftSprites = new HashSet<>();
        for (String name : new String[] {"obstacleFramesSmall", "obstacleFramesLarge"}) {
            // Gathers every frame of every gift animation, so gift quads can be recognised by
            // sprite.
            for (Animation frames : (Animation[]) getField(scene, name)) {
                giftSprites.addAll(Arrays.asList((Sprite[]) getField(frames, "frames")));
            }
        }
        batch.quads.clear();
        batch.sprites.clear();
        scene.render(0.1f, 0f);
        assertTrue(batch.sprites.stream().anyMatch(giftSprites::contains));
        // each small gift over a house is drawn once, in its own layer
        Obstacle[] gifts = getField(scene, "obstacles");
        int falling = 0, drawn = 0;
        // Counts active, unexploded gifts from index 3 on.
        for (int i = 3; i < gifts.length; i++) if (gifts[i].active && !gifts[i].exploded) falling++;
        // Small gifts are drawn at 20 by 26.
        for (float[] q : batch.quads) if (q[2] == 20f && q[3] == 26f) drawn++;
        assertEquals(falling, drawn);
        settings(scene, 0f);
        // Applying population 0 clears active on every obstacle at once.
        for (Obstacle o : (Obstacle[]) getField(scene, "obstacles")) assertFalse(o.active);
        batch.sprites.clear();
        scene.render(0.1f, 0f);
        assertFalse(batch.sprites.stream().anyMatch(giftSprites::contains));
    }
}
