/*
 * Tests the graphics helpers under Robolectric: Animation's frame choice in two modes,
 * SpriteBatch's vertex layout, flushing and flip, and TextureAtlas loading and reloading. Atlas
 * images are blank PNGs encoded in memory with ImageIO.
 */
package app.engine.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

    /**
     * Encodes a transparent size-by-size ARGB image as PNG and returns a new stream each call, so
     * every open reads from the start.
     */
    private static ByteArrayInputStream png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void animationLoopsHoldsAndStaysInBounds() {
        Sprite[] f = {null, null, null};
        Animation a = new Animation(0.1f, f);
        // Three frames at 0.1 s each. Mode 0 wraps: 0.25 s gives frame 2 and 0.35 s gives 0.
        // Negative times also wrap: -0.05 gives 0 and -0.15 gives 2.
        assertArrayEquals(new int[] {2, 0, 0, 2}, new int[] {a.getFrameIndex(0.25f, 0), a.getFrameIndex(0.35f, 0),
                a.getFrameIndex(-0.05f, 0), a.getFrameIndex(-0.15f, 0)});
        // Mode 1 clamps: 0.15 gives 1, a long 9 s holds the last frame (2), and a negative time
        // holds frame 0.
        assertArrayEquals(new int[] {1, 2, 0}, new int[] {a.getFrameIndex(0.15f, 1), a.getFrameIndex(9f, 1),
                a.getFrameIndex(-0.15f, 1)});
        a.setSpeed(0.2f);
        // After setSpeed(0.2), 0.25 s maps to frame 1, which fits 0.2 s per frame.
        assertEquals(1, a.getFrameIndex(0.25f, 0));
    }

    @Test
    public void batchFlushesWhenFullAndFlipSwapsU() throws IOException {
        TextureAtlas atlas = new TextureAtlas(null, name -> png(1024), "a.png", true);
        // In a 1024 atlas this region spans u from 0.875 (896/1024) to 1, and v from 0.90625
        // (928/1024) to 1.
        Sprite s = new Sprite(atlas, 896f, 928f, 128f, 96f);
        // With a capacity of 2, the third draw flushes the first two, leaving count at 1.
        SpriteBatch batch = new SpriteBatch(null, 2);
        batch.begin(atlas);
        batch.draw(0f, 0f, 1f, 1f, 1f, 1f, 1f, 1f, s);
        batch.draw(0f, 0f, 1f, 1f, 1f, 1f, 1f, 1f, s);
        batch.draw(10f, 20f, 30f, 40f, 0.5f, 0.25f, 1f, 0.75f, s);
        assertEquals(1, batch.count);
        float[] v = batch.vertices;
        // lower-left corner shows the bottom of the region (v2), top-right its top (v1)
        assertArrayEquals(new float[] {10f, 20f, 0.5f, 0.25f, 1f, 0.75f, 0.875f, 1f}, java.util.Arrays.copyOfRange(v, 0, 8), 1e-6f);
        // Offset 16 is the third vertex, the far corner x+w, y+h = 40, 60, with u2 = 1 and v1 =
        // 0.90625 at offsets 22 and 23.
        assertArrayEquals(new float[] {40f, 60f, 1f, 0.90625f}, new float[] {v[16], v[17], v[22], v[23]}, 1e-6f);
        batch.drawFlipped(0f, 0f, 1f, 1f, s, true);
        // The flipped quad is the second one after the flush, at offset 32. Its u values at
        // offsets 38, 46, 54 and 62 show u1 and u2 swapped, so its first corner now takes u2 = 1.
        assertArrayEquals(new float[] {1f, 0.875f, 0.875f, 1f}, new float[] {v[38], v[46], v[54], v[62]}, 1e-6f);
        batch.end();
        // end flushes the rest and leaves the batch empty.
        assertEquals(0, batch.count);
    }

    @Test
    public void atlasReloadsAndFailsWithoutFile() {
        int[] opened = {0};
        // The opener counts its calls: the first load gets a 1024 image and any later one a 512
        // image, which shows that reload opens the file again.
        TextureAtlas atlas = new TextureAtlas(null, name -> png(++opened[0] == 1 ? 1024 : 512), "a.png", false);
        assertEquals(1024, atlas.width);
        atlas.reload();
        assertEquals(512, atlas.height);
        assertEquals(2, opened[0]);
        // A failure in the opener comes out as a RuntimeException whose cause is the opener's
        // FileNotFoundException.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new TextureAtlas(null, name -> { throw new FileNotFoundException(name); }, "x.png", false));
        assertSame(FileNotFoundException.class, e.getCause().getClass());
    }
}
