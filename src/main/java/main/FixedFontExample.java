/*
 * Opens an 800x600 GLFW window, makes its OpenGL context current and creates the GL capabilities
 * before the font is built or anything is drawn. It then has the font write its vertex data once
 * and redraws that data every frame, in immediate mode, until the window is asked to close.
 */
package main;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Font;
import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL;

// The host's part for FixedFont: an OpenGL window from LWJGL's GLFW, one font, two lines of text drawn as its quads.
public class FixedFontExample
{
    public static void main(String[] args)
    {
        if (!glfwInit())
            throw new IllegalStateException("GLFW could not start");
        long window = glfwCreateWindow(800, 600, "FixedFont", 0L, 0L);
        glfwMakeContextCurrent(window);
        GL.createCapabilities();

        FixedFont font = new FixedFont(Font.SANS_SERIF, Font.PLAIN);
        font.render("Hello from FixedFont,\ndrawn in OpenGL.", 48f);
        // Only the first cursor floats were written, so the draw loop stops there rather than at
        // the buffer's capacity.
        FloatBuffer data = FixedFont.VERTEX_TEXCOORD_DATA.buffer;
        int floats = FixedFont.VERTEX_TEXCOORD_DATA.cursor;

        glMatrixMode(GL_PROJECTION);
        glOrtho(0, 800, 600, 0, -1, 1); // y grows downwards, as the lines do
        glMatrixMode(GL_MODELVIEW);
        // Moves all text 32 pixels in from the top-left corner.
        glTranslatef(32f, 32f, 0f);
        glEnable(GL_TEXTURE_2D);
        // Blending by source alpha lets transparent texels show the clear colour behind the
        // glyphs.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glClearColor(0.1f, 0.2f, 0.4f, 1f);

        while (!glfwWindowShouldClose(window))
        {
            glClear(GL_COLOR_BUFFER_BIT);
            font.tex.bind();
            glBegin(GL_QUADS);
            // Each vertex is four floats: x and y at i and i+1, then texture coordinates at i+2
            // and i+3. The coordinate must be set before glVertex2f, which emits the vertex with
            // the current coordinate.
            for (int i = 0; i < floats; i += 4)
            {
                glTexCoord2f(data.get(i + 2), data.get(i + 3));
                glVertex2f(data.get(i), data.get(i + 1));
            }
            glEnd();
            glfwSwapBuffers(window);
            glfwPollEvents();
        }
        glfwTerminate();
    }
}
