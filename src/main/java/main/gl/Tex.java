/*
 * Wraps one OpenGL 2D texture name. Every setter binds it first, so each call changes this texture
 * and leaves it bound on GL_TEXTURE_2D. A context must be current when one is constructed, since
 * the constructor already calls glGenTextures.
 */
package main.gl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Tex
{
    public static enum FilterMode
    {
        /**
         * The min filter blends between mipmap levels, while magnification can only use plain
         * linear filtering.
         */
        LINEAR_MIPMAP(GL11.GL_LINEAR_MIPMAP_LINEAR, GL11.GL_LINEAR);

        final int min, mag;

        FilterMode(int min, int mag)
        {
            this.min = min;
            this.mag = mag;
        }
    }

    public static enum WrapMode
    {
        REPEAT(GL11.GL_REPEAT);

        final int wrap;

        WrapMode(int wrap)
        {
            this.wrap = wrap;
        }
    }

    private final int handle;

    public Tex()
    {
        this.handle = GL11.glGenTextures();
    }

    public void bind()
    {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.handle);
    }

    public void setFilter(FilterMode mode)
    {
        this.bind();
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode.min);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode.mag);
    }

    public void setWrapMode(WrapMode mode)
    {
        this.bind();
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, mode.wrap);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, mode.wrap);
    }

    /**
     * pixels holds w*h*3 bytes for RGB or w*h*4 for RGBA, row after row; e.g. 10x2 RGB needs 60
     * bytes.
     */
    public void setData(ByteBuffer pixels, int w, int h, boolean alpha, boolean mipmap)
    {
        int format = alpha ? GL11.GL_RGBA : GL11.GL_RGB;
        this.bind();
        // Alignment 1 reads rows whose byte length is not a multiple of 4 without padding, e.g. a
        // 5-pixel RGB row of 15 bytes.
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, w, h, 0, format, GL11.GL_UNSIGNED_BYTE, pixels);
        // LINEAR_MIPMAP reads these levels; with only level 0 uploaded, GL treats the texture as
        // incomplete.
        if (mipmap)
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    }
}
