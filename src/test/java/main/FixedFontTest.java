/*
 * Tests the bitmap text renderer, which draws glyphs into a texture atlas and writes one quad per
 * character into a shared static float buffer. A hidden GLFW window is made once for the class and
 * its OpenGL context is made current before the font is built, so the font's texture exists for
 * every test. The render tests read the buffer back as groups of x, y, s, t, with 16 floats to a
 * quad. The texture test reads the atlas pixels back. The buffer's cursor is shared static state,
 * so each test sets it before rendering.
 */
package main;

import static org.junit.Assert.*;
import static org.lwjgl.glfw.GLFW.*;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public class FixedFontTest
{
    private static FixedFont font;

    @BeforeClass
    public static void createFontInHiddenWindow()
    {
        assertTrue(glfwInit());
        // The window is only needed for its GL context, so it stays hidden.
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        long window = glfwCreateWindow(64, 64, "FixedFontTest", 0L, 0L);
        assertNotEquals(0L, window);
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        font = new FixedFont(Font.SANS_SERIF, Font.PLAIN);
    }

    /**
     * Gives the expected horizontal step for a glyph at size d: its AWT width times d times 3/800
     * times 4. For example, a 10 pixel width at d = 10 gives 10 * 10 * 0.00375 * 4 = 1.5.
     */
    private static float advance(char c, float d)
    {
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font.font);
        return metrics.charWidth(c) * d * (3f / 800f) * 4f;
    }

    // the quad's top left corner: vertex x, y and texture s, t
    private static float[] corner(int quad)
    {
        FloatBuffer data = FixedFont.VERTEX_TEXCOORD_DATA.buffer;
        // Each quad takes 16 floats, and the first four belong to its top left corner.
        int i = quad * 16;
        return new float[] { data.get(i), data.get(i + 1), data.get(i + 2), data.get(i + 3) };
    }

    @Test
    public void renderLaysOutLinesOfQuadsOverTheGlyphAtlas()
    {
        float d = 10f;
        FixedFont.VERTEX_TEXCOORD_DATA.cursor = 0; // as a host does before each frame's text
        font.render("ab\ncd", d);
        // The cursor counts floats, so four characters give 64; the newline writes no quad of its
        // own.
        assertEquals(4 * 16, FixedFont.VERTEX_TEXCOORD_DATA.cursor);

        float[] a = corner(0), b = corner(1), c = corner(2), dd = corner(3);
        // Texture coordinates pick a cell in a 16 by 16 grid by character code: column c % 16 and
        // row c / 16, each 1/16 wide. For 'a' (97) that is column 1 and row 6, so s = 1/16 and t =
        // 6/16.
        assertArrayEquals(new float[] { 0f, 0f, 'a' % 16 / 16f, 'a' / 16 / 16f }, a, 1e-5f);
        assertArrayEquals(new float[] { advance('a', d), 0f, 'b' % 16 / 16f, 'b' / 16 / 16f }, b, 1e-5f);
        // After the newline, x goes back to 0 and y moves down by d.
        assertArrayEquals(new float[] { 0f, d, 'c' % 16 / 16f, 'c' / 16 / 16f }, c, 1e-5f);
        assertArrayEquals(new float[] { advance('c', d), d, 'd' % 16 / 16f, 'd' / 16 / 16f }, dd, 1e-5f);
        FloatBuffer data = FixedFont.VERTEX_TEXCOORD_DATA.buffer;
        int i = 8; // the bottom right corner of 'a'
        // The quad spans a full d by d square even though its advance is narrower. Its texture
        // corner lies one cell right and one cell down, at 2/16 and 7/16.
        assertArrayEquals(new float[] { d, d, 2 / 16f, 7 / 16f }, new float[] { data.get(i), data.get(i + 1), data.get(i + 2), data.get(i + 3) }, 1e-5f);

        // a line wraps after 80 characters, and the next line goes below the wrapped part
        font.render("x".repeat(81) + "\nS", d);
        // The cursor was not reset, so these quads follow the first render's. The last quad is 'S'
        // and the one before it is the 81st 'x'.
        int last = FixedFont.VERTEX_TEXCOORD_DATA.cursor / 16 - 1;
        assertEquals(d, corner(last - 1)[1], 0f);
        assertEquals(2 * d, corner(last)[1], 0f);
    }

    /**
     * Scans the 64 by 64 cell of c in a 1024 by 1024 RGBA readback. Alpha is byte 3 of each pixel,
     * and & 0xFF turns the signed byte into 0 to 255.
     */
    private static int maxAlphaInCell(ByteBuffer pixels, char c)
    {
        int max = 0;
        for (int y = c / 16 * 64; y < (c / 16 + 1) * 64; y++)
            for (int x = c % 16 * 64; x < (c % 16 + 1) * 64; x++)
                max = Math.max(max, pixels.get((y * 1024 + x) * 4 + 3) & 0xFF);
        return max;
    }

    @Test
    public void textureHoldsTheGlyphsAsAlpha()
    {
        // The buffer is sized for a 1024 by 1024 RGBA atlas, because glGetTexImage writes the
        // whole of level 0 into it.
        ByteBuffer pixels = BufferUtils.createByteBuffer(1024 * 1024 * 4);
        font.tex.bind();
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
        assertEquals(255, maxAlphaInCell(pixels, 'W'));
        assertEquals(0, maxAlphaInCell(pixels, ' '));
        assertEquals((byte) 0xFF, pixels.get(0)); // white
    }

    @Test(expected = BufferOverflowException.class)
    public void renderingPastTheEndOfTheDataFails()
    {
        // One quad needs 16 floats, but only 8 are left, so rendering a single character must
        // throw.
        FixedFont.VERTEX_TEXCOORD_DATA.cursor = FixedFont.VERTEX_TEXCOORD_DATA.buffer.capacity() - 8;
        font.render("a", 1f);
    }
}
