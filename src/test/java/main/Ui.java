package main;

import java.awt.Frame;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JPanel;

// Test helper: waits for the programs' state and finds the panel that DebugUI opened.
public class Ui
{
    // A test thread that makes the first MouseEvent sets its class up under the AWT lock, which the toolkit's own
    // thread holds while it waits for that class on the window's first mouse crossing: set up before a window opens.
    public static void start(Runnable program) throws Exception
    {
        Class.forName("java.awt.event.MouseEvent");
        Thread thread = new Thread(program);
        // Daemon, so the program's thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    public static void await(Callable<Boolean> condition, int seconds) throws Exception
    {
        // Polls every 50 ms. An exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not reached within " + seconds + "s");
            Thread.sleep(50);
        }
    }

    public static JPanel debugPanel() throws Exception
    {
        // An array, because a local captured by the lambda must be effectively final.
        final JPanel[] panel = new JPanel[1];
        await(() -> {
            for (Frame frame : Frame.getFrames())
                if (frame.isShowing() && "DebugCanvas".equals(frame.getTitle()))
                    panel[0] = (JPanel) ((JFrame) frame).getContentPane().getComponent(0);
            return panel[0] != null && panel[0].getMouseMotionListeners().length > 0; // the program's handler is on
        }, 30);
        return panel[0];
    }
}
