/*
 * Opens a resizable Swing window around a panel of the requested size and hands each repaint of
 * that panel to a caller's callback. The two nested handler classes register themselves as
 * listeners on a given panel when they are built: one for mouse and mouse-motion events, the other
 * for key events.
 */
package main;

import quarovan.func.Callback;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DebugUI
{
    public static JPanel createPanel(int w, int h, final Callback<Graphics> callback)
    {
        JPanel canvas = new JPanel()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                // The default paint clears the background first, so the callback draws onto a
                // fresh panel each time.
                super.paintComponent(g);
                callback.callback(g);
            }
        };
        canvas.setPreferredSize(new Dimension(w, h));
        JFrame frame = new JFrame("DebugCanvas");
        frame.getContentPane().add(canvas);
        frame.setResizable(true);
        frame.setLocation(128, 256);
        frame.pack();
        frame.setVisible(true);
        // Under a security manager, asking for exit-on-close can throw SecurityException, so
        // closing then only hides the window.
        try {
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        catch (SecurityException exc) {
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }
        return canvas;
    }

    public static class MouseHandler extends MouseAdapter implements MouseMotionListener
    {
        public MouseHandler(JPanel panel)
        {
            panel.addMouseListener(this);
            panel.addMouseMotionListener(this);
        }
    }

    public static class KeyHandler extends KeyAdapter
    {
        public KeyHandler(JPanel panel)
        {
            // listen on the panel and every ancestor
            Component comp = panel;
            // Uses do-while so the panel itself is registered before walking up; once the frame is
            // shown the chain reaches the frame, so keys reach the listener whichever of these
            // holds focus.
            do {
                comp.addKeyListener(this);
            }
            while ((comp = comp.getParent()) != null);
        }
    }
}
