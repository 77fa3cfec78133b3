/*
 * Drives the graph editor through its panel's own mouse listeners with hand-built events. A double
 * click adds a node, a drag from one node to another adds a one-way edge, a ctrl click sets the
 * start and later steps the search, and a shift click sets the goal. Both tests work on the same
 * running editor, so each uses its own area of the canvas. nearestNode with 0 finds the node just
 * added at a point.
 */
package main.busrouting.ui;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Ui;
import main.pathfinding.Edge;
import main.pathfinding.Node;

// Runs the editor itself, PathFinderUI.main, and drives it through its window's own mouse handler.
public class PathFinderUITest
{
    private static JPanel panel;

    @BeforeClass
    public static void startEditor() throws Exception
    {
        Ui.start(() -> PathFinderUI.main(new String[0]));
        panel = Ui.debugPanel();
    }

    private static MouseEvent event(int id, int x, int y, int modifiers, int clicks)
    {
        // The click count lets the handler tell a double click from a single one.
        return new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, clicks, false);
    }

    private static void doubleClick(int x, int y)
    {
        for (MouseListener listener : panel.getMouseListeners())
            listener.mouseClicked(event(MouseEvent.MOUSE_CLICKED, x, y, 0, 2));
    }

    private static void drag(int x1, int y1, int x2, int y2)
    {
        for (MouseListener listener : panel.getMouseListeners())
            listener.mousePressed(event(MouseEvent.MOUSE_PRESSED, x1, y1, 0, 1));
        for (MouseMotionListener listener : panel.getMouseMotionListeners())
            listener.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, 1));
        // A non-null dragging shows that the press hit a node.
        assertNotNull(PathFinderUI.dragging);
        for (MouseListener listener : panel.getMouseListeners())
            listener.mouseReleased(event(MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1));
    }

    private static void click(int x, int y, int modifiers)
    {
        for (MouseListener listener : panel.getMouseListeners())
        {
            // Each listener gets the press and then the click.
            listener.mousePressed(event(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1));
            listener.mouseClicked(event(MouseEvent.MOUSE_CLICKED, x, y, modifiers, 1));
        }
    }

    @Test
    public void doubleClicksAddNodesAndADragAddsAnEdge()
    {
        doubleClick(100, 50);
        doubleClick(400, 50);
        Node a = PathFinderUI.nearestNode(100, 50, 0), b = PathFinderUI.nearestNode(400, 50, 0);
        // The drag starts and ends a few pixels off the nodes. The weight of 300 is the distance
        // between the nodes' centres (100,50) and (400,50), not between the mouse points.
        drag(102, 52, 398, 48);

        assertEquals(1, a.edges.size());
        Edge edge = a.edges.get(0);
        assertSame(b, edge.dst);
        assertEquals(300F, edge.weight, 0.001F);
        // The edge goes one way only.
        assertTrue(b.edges.isEmpty());
    }

    @Test
    public void ctrlClicksStepTheSearchToTheCheapestPath()
    {
        doubleClick(100, 300);
        doubleClick(400, 300);
        doubleClick(400, 550);
        doubleClick(150, 500);
        doubleClick(700, 550);
        Node a = PathFinderUI.nearestNode(100, 300, 0), c = PathFinderUI.nearestNode(400, 550, 0);
        Node d = PathFinderUI.nearestNode(150, 500, 0), unreachable = PathFinderUI.nearestNode(700, 550, 0);
        // a to b to c costs 300 + 250 = 550, while a to d to c costs about 206.2 + 255.0 = 461.2,
        // so the path through d is cheaper.
        drag(100, 300, 400, 300);
        drag(400, 300, 400, 550);
        drag(100, 300, 150, 500);
        drag(150, 500, 400, 550);

        click(100, 300, InputEvent.CTRL_DOWN_MASK);
        click(400, 550, InputEvent.SHIFT_DOWN_MASK);
        // path2 is worked out as soon as the goal is set.
        assertEquals(Arrays.asList(a, d, c), PathFinderUI.path2);
        int steps = 0;
        // Ctrl clicks at (700,100) step the search; the loop stops once a path appears or after 10
        // tries.
        while (PathFinderUI.path == null && steps++ < 10)
            click(700, 100, InputEvent.CTRL_DOWN_MASK);
        assertEquals(3, steps);
        assertEquals(Arrays.asList(a, d, c), PathFinderUI.path);
        // Visited marks are cleared once the search ends.
        for (Node node : PathFinderUI.nodes)
            assertFalse(node.isVisited());

        // a goal that no edge reaches: no grey path, and the steps run dry without a new path
        click(700, 550, InputEvent.SHIFT_DOWN_MASK);
        assertSame(unreachable, PathFinderUI.goal);
        // No edge reaches the new goal, so there is no grey path.
        assertNull(PathFinderUI.path2);
        for (int i = 0; i < 10; i++)
            click(700, 100, InputEvent.CTRL_DOWN_MASK);
        assertTrue(PathFinderUI.pathFinder.hasFailed());
    }
}
