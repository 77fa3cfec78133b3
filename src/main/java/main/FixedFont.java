/*
 * Draws the first 256 characters of a 50-point font into a 16 by 16 grid on a 1024 by 1024 texture
 * and records each glyph's pixel width. render then writes one textured quad per character into a
 * static float buffer that all instances share. Each quad moves the pen right by the glyph's
 * width, and a new row starts after 80 characters or at each line break. The constructor builds
 * the texture and fills the width map at once, and putChar reads that map.
 */
package main;

import quarovan.bytes.FloatData;
import quarovan.misc.ImageUtil;
import quarovan.text.Text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import main.gl.Tex;

import org.lwjgl.BufferUtils;

public class FixedFont
{
    public final Font font;
    public final int tw;
    public final int th;
    public final Tex tex;
    private final int scale = 1;

    public FixedFont(String fontName, int fontStyle)
    {
        this.font = new Font(fontName, fontStyle, 50);

        this.tw = 1024;
        this.th = 1024;
        this.tex = this.createTextureData();
    }

    public void render(String s, float d)
    {
        float xOffset = 0f;
        float yOffset = 0f;

        if (s.contains("\r") || s.contains("\n")) {
            for (String line : Text.splitOnLines(s)) {
                // Each line starts one d below where the last one ended, wrapped rows included;
                // e.g. with d=0.1, a 100-char line wraps once and returns 0.1, so the next line
                // starts at 0.2. xOffset is passed by value, so every line starts at x 0.
                yOffset = this.putString(line, xOffset, yOffset, d) + d;
            }
        }
        else {
            this.putString(s, xOffset, yOffset, d);
        }
    }

    private float putString(String s, float xOffset, float yOffset, float d)
    {
        int w = 0;
        for (char c : s.toCharArray()) {
            // The factor is 0.015, so a 30-pixel glyph with d=1 moves the pen 30 × 1 × 0.015 =
            // 0.45 units.
            xOffset += this.putChar(c, xOffset, yOffset, d) * (3f / 800f) * 4f;

            // After 80 characters the pen goes back to x 0 and down one row of height d.
            if (++w == 80) {
                w = 0;
                xOffset = 0f;
                yOffset += d;
            }
        }
        return yOffset;
    }

    private float putChar(char c, float xOffset, float yOffset, float d)
    {
        // Characters above 255 have no cell in the grid, so they add no quad and no advance.
        if (c < 0 || c >= 256)
            return 0;

        // The cell follows the grid built in createImage; e.g. 'A' (65) gives column 1 and row 4,
        // so u runs from 1/16 to 2/16 and v from 4/16 to 5/16.
        int x = c % 16;
        int y = c / 16;

        float x0 = (x + 0) / 16f;
        float x1 = (x + 1) / 16f;
        float y0 = (y + 0) / 16f;
        float y1 = (y + 1) / 16f;

        VERTEX_TEXCOORD_DATA.checkRange(4 * 4);

        // The four vertices are stored as (x, y, u, v), with corners at (0,0), (1,0), (1,1) and
        // (0,1) scaled by d.
        VERTEX_TEXCOORD_DATA.put(0, xOffset + (0f * d));
        VERTEX_TEXCOORD_DATA.put(1, yOffset + (0f * d));
        VERTEX_TEXCOORD_DATA.put(2, x0);
        VERTEX_TEXCOORD_DATA.put(3, y0);

        VERTEX_TEXCOORD_DATA.put(4, xOffset + (1f * d));
        VERTEX_TEXCOORD_DATA.put(5, yOffset + (0f * d));
        VERTEX_TEXCOORD_DATA.put(6, x1);
        VERTEX_TEXCOORD_DATA.put(7, y0);

        VERTEX_TEXCOORD_DATA.put(8, xOffset + (1f * d));
        VERTEX_TEXCOORD_DATA.put(9, yOffset + (1f * d));
        VERTEX_TEXCOORD_DATA.put(10, x1);
        VERTEX_TEXCOORD_DATA.put(11, y1);

        VERTEX_TEXCOORD_DATA.put(12, xOffset + (0f * d));
        VERTEX_TEXCOORD_DATA.put(13, yOffset + (1f * d));
        VERTEX_TEXCOORD_DATA.put(14, x0);
        VERTEX_TEXCOORD_DATA.put(15, y1);

        VERTEX_TEXCOORD_DATA.advance(4 * 4);

        // createImage fills the width map for every code from 0 to 255, so an in-range char always
        // has a width here.
        return this.charToWidth.get(c) * d;
    }

    public static FloatData VERTEX_TEXCOORD_DATA;
    static {
        // Room for 2,097,152 floats, which is 131,072 quads of 16 floats each.
        FloatBuffer fb = BufferUtils.createFloatBuffer(16 * 1024 * 128);
        FixedFont.VERTEX_TEXCOORD_DATA = new FloatData(fb);
    }

    private Tex createTextureData()
    {
        ByteBuffer pixels = BufferUtils.createByteBuffer(tw * th * 4);

        long t0 = System.nanoTime();

        BufferedImage img = this.createImage();

        int[] rgb = ImageUtil.accessRasterIntArray(img);
        // Glyphs are white on black, so each texel becomes white, with its alpha taken from the
        // low (blue) byte of the pixel.
        for (int color : rgb)
            pixels.put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put((byte) (color & 0xFF));
        // Resets the position to 0 so the texture data is read from the first byte.
        pixels.flip();

        long t1 = System.nanoTime();

        System.out.println("FixedFont.createImage() took: " + (t1 - t0) / (1000 * 1000) + "ms");

        Tex tex = new Tex();
        tex.bind();
        tex.setFilter(Tex.FilterMode.LINEAR_MIPMAP);
        tex.setWrapMode(Tex.WrapMode.REPEAT);
        tex.setData(pixels, tw, th, true, true);
        return tex;
    }

    private final Map<Character, Integer> charToWidth = new HashMap<Character, Integer>();

    private BufferedImage createImage()
    {
        // Each cell is 64 by 64 pixels.
        int cw = tw / 16;
        int ch = th / 16;

        BufferedImage img = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(this.font);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // The code is row × 16 + column, the same layout putChar reads with c / 16 and c %
                // 16.
                char c = (char) (y * 16 + x);
                int w = g.getFontMetrics().charWidth(c);

                this.charToWidth.put(c, w);

                // Draws each glyph a quarter-cell (16 px) in from the left, with its baseline
                // three quarters of the way down the cell.
                g.drawString(String.valueOf(c), x * cw + cw / 4, y * ch + ch * 3 / 4);
            }
        }
        g.dispose();

        return img;
    }
}
