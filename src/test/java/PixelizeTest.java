/*
 * Checks Pixelize by example: each test builds a square ARGB cover in memory and passes it to run,
 * which saves it to the shared COVER path and returns whatever Pixelize left there. Every test
 * reuses that one file and overwrites the previous output. The last test captures System.out and
 * checks that unreadable or too-small input keeps its exact bytes while a message is printed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Each test writes a cover where Pixelize looks for it, runs Pixelize as main does and reads the file back. */
public class PixelizeTest {

    /**
     * The path is relative, so it resolves against the working directory the tests run from.
     */
    static final File COVER = new File("../images/current_song.png");

    static BufferedImage cover(int size, int argb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                image.setRGB(x, y, argb);
        return image;
    }

    static BufferedImage run(BufferedImage image) throws Exception {
        // Creates the images directory on a fresh checkout so the write has somewhere to go.
        COVER.getParentFile().mkdirs();
        ImageIO.write(image, "png", COVER);
        // Constructing Pixelize does all the work; the instance is never used.
        new Pixelize();
        return ImageIO.read(COVER);
    }

    @Test
    public void cleansTopLeftBlockOfCover() throws Exception {
        // The 70-pixel, half-transparent cover must come back 64 by 64 and opaque, so 0x80336699
        // reads as 0xFF336699 at (50,50).
        BufferedImage image = cover(70, 0x80336699);
        for (int x = 10; x <= 12; x++)
            for (int y = 10; y <= 12; y++)
                image.setRGB(x, y, 0xFF050505);
        // A lone 0x10 grey pixel is expected to survive unchanged, while a lone 0xFA pixel becomes
        // pure white.
        image.setRGB(30, 30, 0xFF101010);
        image.setRGB(40, 40, 0xFFFAFAFA);

        BufferedImage out = run(image);

        assertEquals(64, out.getWidth());
        assertEquals(64, out.getHeight());
        assertEquals(0xFF000000, out.getRGB(11, 11));
        assertEquals(0xFF101010, out.getRGB(30, 30));
        assertEquals(0xFFFFFFFF, out.getRGB(40, 40));
        assertEquals(0xFF336699, out.getRGB(50, 50));
    }

    @Test
    public void interiorAndCornerThresholds() throws Exception {
        BufferedImage image = cover(64, 0xFF808080);
        for (int x = 9; x <= 11; x++)
            for (int y = 9; y <= 11; y++) {
                image.setRGB(x, y, 0xFF0F0000);
                image.setRGB(x + 10, y + 10, 0xFF0F0000);
            }
        // Only this block's centre drops to 0x0E; it must turn black, while the untouched block
        // centred at (20,20) keeps 0x0F0000.
        image.setRGB(10, 10, 0xFF0E0000);
        // Each entry holds a corner x,y and a step dx,dy toward the interior, so every neighbour
        // painted below lies inside the image.
        int[][] corners = {{0, 0, 1, 1}, {63, 0, -1, 1}, {63, 63, -1, -1}, {0, 63, 1, -1}};
        for (int[] c : corners) {
            image.setRGB(c[0], c[1], 0xFF180000);
            image.setRGB(c[0] + c[2], c[1], 0xFF0E0000);
            image.setRGB(c[0], c[1] + c[3], 0xFF0F0000);
            image.setRGB(c[0] + c[2], c[1] + c[3], 0xFF0F0000);
        }

        BufferedImage out = run(image);

        assertEquals(0xFF000000, out.getRGB(10, 10));
        assertEquals(0xFF0F0000, out.getRGB(20, 20));
        for (int[] c : corners)
            assertEquals(0xFF000000, out.getRGB(c[0], c[1]));
    }

    @Test
    public void leftEdgeAveragesItsTwoByThreeBlock() throws Exception {
        BufferedImage image = cover(70, 0xFF808080);
        int[][] dark = {{0, 9}, {0, 10}, {0, 11}, {1, 10}, {1, 11}};
        for (int[] p : dark)
            image.setRGB(p[0], p[1], 0xFF050505);
        // The lighter pixel at (1,9) sits inside the two-column, three-row block around (0,10),
        // yet (0,10) is expected to stay 0x050505.
        image.setRGB(1, 9, 0xFF505050);

        assertEquals(0xFF050505, run(image).getRGB(0, 10));
    }

    @Test
    public void leavesUnreadableOrSmallCoverUntouchedAndSaysWhy() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so printed lines reach the buffer before its size is checked.
        System.setOut(new PrintStream(printed, true));
        try {
            COVER.getParentFile().mkdirs();
            byte[] text = "not an image".getBytes();
            Files.write(COVER.toPath(), text);
            new Pixelize();
            assertArrayEquals(text, Files.readAllBytes(COVER.toPath()));
            assertTrue(printed.size() > 0);

            printed.reset();
            ImageIO.write(cover(32, 0xFF050505), "png", COVER);
            byte[] small = Files.readAllBytes(COVER.toPath());
            new Pixelize();
            assertArrayEquals(small, Files.readAllBytes(COVER.toPath()));
            assertTrue(printed.size() > 0);
        } finally {
            // Runs even when an assertion fails, so later tests never inherit the redirected
            // stream.
            System.setOut(out);
        }
    }
}
