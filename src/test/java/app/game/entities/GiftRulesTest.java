/*
 * Tests the rules for gifts (Obstacle) and houses (Pillar). A scored, shaking gift explodes into
 * particles and resets once they all die. A gift crossing its house's chimney respawns at
 * GROUND_Y, and it scores only when active with the bird not out. A house that moves past the
 * right edge comes back at the left.
 */
package app.game.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.engine.Screen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftRulesTest {

    private static Obstacle giftOn(Pillar house) {
        // A gift falling at 113 units per second, linked both ways to its house and given a flash.
        Obstacle gift = new Obstacle(0f, -128f, 1f, 2f, -113f, 10f, true, 0);
        gift.attachColumn(house);
        gift.attachFlash(new Flash(0f, 0f, 64f, 48f, 70f), 0f);
        house.obstacle = gift;
        return gift;
    }

    @Test
    public void aShakingScoredGiftExplodesIntoParticlesAndIsResetWhenAllHaveDied() {
        Obstacle gift = giftOn(new Pillar(0f, 190f, 128f, 64f, 70f));
        gift.position.set(300f, 1000f);
        gift.shaking = true;
        // The shake timer is shorter than one 0.1 s step, so the next scored step explodes the
        // gift.
        gift.shakeTimer = 0.05f;

        // not scored: the timer does not run and nothing explodes
        gift.advance(0.1f, false, false);
        assertFalse(gift.exploded);
        assertEquals(0.05f, gift.shakeTimer, 0f);

        gift.scored = true;
        gift.advance(0.1f, false, false);
        assertTrue(gift.exploded);
        for (Particle p : gift.particles) {
            assertTrue(p.alive);
            assertEquals(300f, p.position.x, 0f);
            assertEquals(gift.position.y, p.position.y, 0f);
            assertEquals(p.size.x, p.drawWidth, 0f);
        }

        int steps = 0;
        // Steps 0.1 s at a time until the gift is unscored, capped at 200 steps so a gift that
        // never resets fails the test instead of looping.
        while (gift.scored && steps < 200) {
            boolean anyAlive = false;
            for (Particle p : gift.particles) anyAlive |= p.alive;
            assertTrue("exploded while a particle lives", gift.exploded && anyAlive);
            gift.advance(0.1f, false, false);
            steps++;
        }
        assertFalse(gift.scored);
        assertTrue("particles shrink and die over time, not at once", steps > 10 && steps < 200);
    }

    @Test
    public void aGiftReachingTheChimneyRespawnsAtTheTopAndScoresOnlyWhenActiveAndBusy() {
        Obstacle gift = giftOn(new Pillar(0f, 190f, 128f, 64f, 70f));
        Flash flash = new Flash(0f, 0f, 64f, 48f, 70f);
        gift.attachFlash(flash, 0f);
        // Chimney top is the house y of 190 plus half its height of 64, which gives 222. A gift at
        // 223 crosses it in one 0.1 s fall of 11.3.
        float chimney = 190f + 64f / 2f;

        gift.position.y = chimney + 1f;
        // Crossing returns true, puts the gift back at GROUND_Y and marks it scored.
        assertTrue(gift.advance(0.1f, true, false));
        assertEquals(Screen.GROUND_Y, gift.position.y, 0f);
        assertTrue(gift.scored);

        gift.position.y = chimney + 1f;
        gift.advance(0.1f, true, true);
        assertFalse("bird out", gift.scored);
        // the scored gift flashes at its chimney
        assertTrue(flash.visible);
        // The flash sits a sixth of the house height above the chimney: 222 + 10.67.
        assertEquals(chimney + 64f / 6f, flash.position.y, 0.001f);

        gift.setActive(false);
        gift.position.y = chimney + 1f;
        gift.advance(0.1f, true, false);
        assertFalse("inactive", gift.scored);

        // above the chimney it only falls
        assertFalse(gift.advance(0.5f, true, false));
        // From 1152, 0.5 s at 113 per second lands at 1095.5, still above the chimney, so no
        // crossing is reported.
        assertEquals(Screen.GROUND_Y - 113f * 0.5f, gift.position.y, 0.01f);
    }

    @Test
    public void aHouseWrappingPastTheRightEdgeComesBackAtTheLeft() {
        Pillar house = new Pillar(Screen.WIDTH - 1f, 190f, 128f, 64f, 70f);
        giftOn(house);

        // Moving at 70 per second, a 0.001 s step adds 0.07, to WIDTH - 0.93, which is not yet
        // past the edge.
        assertFalse(house.update(0.001f, true, false));
        assertEquals(Screen.WIDTH - 0.93f, house.position.x, 0.001f);

        // past the edge: back by the scene width plus its own width, shown while the bird is busy
        assertTrue(house.update(0.1f, true, false));
        // 0.1 s adds 7, reaching WIDTH + 6.07. Subtracting WIDTH + 128 gives -121.93.
        assertEquals(-121.93f, house.position.x, 0.01f);

        house.position.x = Screen.WIDTH;
        assertFalse("bird out: not shown", house.update(0.1f, true, true));
        // From exactly WIDTH: 1836 + 7 - 1964 = -121. The house wraps even though it is not shown.
        assertEquals(-121f, house.position.x, 0.01f);
    }
}
