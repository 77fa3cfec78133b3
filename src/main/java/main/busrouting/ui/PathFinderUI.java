/*
 * Interactive Swing editor for a graph of nodes and directed edges, built to watch a stepwise
 * shortest-path search. All state sits in static fields shared by the paint callback and the mouse
 * handler. Double-click adds a node, dragging from one node to another adds an edge, and
 * ctrl-press and shift-press pick the start and the goal. Once both are chosen, a reference path
 * is computed in one call and a PathFinder is seeded with the start. Each ctrl-click then advances
 * the search one step until it accepts the goal, and every event ends with a repaint from these
 * fields.
 */
package main.busrouting.ui;

import quarovan.func.Callback;
import quarovan.func.Filter;
import quarovan.math.EasyMath;
import quarovan.text.TextValues;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import main.DebugUI;
import main.pathfinding.Edge;
import main.pathfinding.Node;
import main.pathfinding.PathFinder;
import main.pathfinding.PathFinderTask;

public class PathFinderUI
{
    /**
     * Nodes within 16 pixels of the last press and release, or null when none was that close; a
     * press and release on two distinct nodes creates an edge.
     */
    public static Node pressed, released;
    public static Node start, goal;
    /**
     * Nodes of the path found by the stepwise search, in order from start to goal; set only when a
     * ctrl-click step reaches the goal.
     */
    public static List<Node> path;
    /**
     * Node list of the reference path computed when the search is set up, or null when getPath
     * found none; drawn in light gray beneath the stepwise result.
     */
    public static List<Node> path2;
    /**
     * Last cursor position, used for hover highlighting, and the drag position for the rubber-band
     * line, which is cleared on release.
     */
    public static Point moving, dragging;
    /**
     * Search in progress. It is null until start and goal are both set and null again after the
     * goal is reached, which lets the next press begin a new search.
     */
    public static PathFinder pathFinder;
    public static final Set<Node> nodes = new HashSet<>();
    
    public static void main(String[] args)
    { 
        JPanel canvas = DebugUI.createPanel(800, 600, new Callback<Graphics>()
        {
            public void callback(Graphics g)
            {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 800, 600);
                
                for (Node node : nodes)
                {
                    // Path nodes are green. The half-size d gives squares of 8, 12 and 16 pixels
                    // for plain, start and goal nodes, and if start and goal are the same node the
                    // start size wins.
                    Color c = (path != null && path.contains(node)) ? Color.GREEN : Color.BLACK;
                    int d = 4;
                    if (node == start)
                        d = 6;
                    else if (node == goal)
                        d = 8;                    
                    drawNode(g, node, d, c);
                }
                
                // Red marks the node a press here would pick, using the same 16-pixel radius as
                // the mouse handler.
                if (moving != null)
                {
                    Node hovering = nearestNode(moving.x, moving.y, 16);
                    if (hovering != null)
                        drawNode(g, hovering, 4, Color.RED);
                }
                
                // Layers are drawn in this order so later colours overwrite earlier ones: every
                // edge red, then reference-path edges light gray, then found-path edges green,
                // then the edge the search is examining blue.
                for (Node node : nodes)
                {
                    for (Edge edge : node.edges)
                    {
                        drawEdge(g, edge, Color.RED);
                    }
                }
                
                for (Node node : nodes)
                {
                    for (Edge edge : node.edges)
                    {
                        boolean isInPath = false;
                        if (path2 != null)
                        {
                            // An edge belongs to a path only if its dst directly follows its src
                            // in the list. For path [A, B, C], edge B→C gives indices 1 and 2 and
                            // matches, while C→B gives 2 and 1 and does not.
                            int io = path2.indexOf(edge.src);
                            if (io != -1)
                            {
                                int io2 = path2.indexOf(edge.dst);
                                if (io + 1 == io2)
                                    isInPath = true;
                            }
                        }
                        if (isInPath)
                            drawEdge(g, edge, Color.LIGHT_GRAY);
                    }
                }
                
                for (Node node : nodes)
                {
                    for (Edge edge : node.edges)
                    {
                        boolean isInPath = false;
                        if (path2 != null)
                        {
                            int io = path2.indexOf(edge.src);
                            if (io != -1)
                            {
                                int io2 = path2.indexOf(edge.dst);
                                if (io + 1 == io2)
                                    isInPath = true;
                            }
                        }
                        if (isInPath)
                            drawEdge(g, edge, Color.LIGHT_GRAY);
                    }
                }
                
                for (Node node : nodes)
                {
                    for (Edge edge : node.edges)
                    {
                        boolean isInPath = false;
                        if (path != null)
                        {
                            int io = path.indexOf(edge.src);
                            if (io != -1)
                            {
                                int io2 = path.indexOf(edge.dst);
                                if (io + 1 == io2)
                                    isInPath = true;
                            }
                        }
                        if (isInPath)
                            drawEdge(g, edge, Color.GREEN);
                    }
                }
                
                for (Node node : nodes)
                {
                    for (Edge edge : node.edges)
                    {
                        // Identity comparison picks out the single edge object the running search
                        // holds as current.
                        boolean isCurrentEdge = pathFinder != null && edge == pathFinder.currentEdge;
                        if (isCurrentEdge)
                            drawEdge(g, edge, Color.BLUE);
                    }
                }
                
                if (pressed != null && dragging != null)
                {
                    g.setColor(Color.BLUE);
                    g.drawLine(pressed.x, pressed.y, dragging.x, dragging.y);
                }
            }
            
            private void drawNode(Graphics g, Node node, int d, Color color)
            {
                g.setColor(color);
                g.fillRect(node.x - d, node.y - d, d*2, d*2);
                // Each node is labelled with its cost to one decimal place.
                g.drawString(TextValues.formatNumber(node.cost, 1), node.x + 10, node.y - 5);
            }
            
            private void drawEdge(Graphics g, Edge edge, Color color)
            {
                g.setColor(color);
                g.drawLine(edge.src.x, edge.src.y, edge.dst.x, edge.dst.y);
                // The small circle sits a quarter of the way from src to dst, so it shows the
                // edge's direction; for src (0,0) and dst (100,40) it is centred near (25,10).
                int x = (int) EasyMath.lerp(0.25F, edge.src.x, edge.dst.x);
                int y = (int) EasyMath.lerp(0.25F, edge.src.y, edge.dst.y);
                g.drawOval(x - 3, y - 3, 7, 7);
                // The label shows the edge weight and the cost of reaching dst through this edge,
                // src.cost plus weight.
                g.drawString(TextValues.formatNumber(edge.weight, 1) + " => " + TextValues.formatNumber(edge.src.cost + edge.weight, 1), x + 10, y - 5);
            }
        });
        
        
        new DebugUI.MouseHandler(canvas)
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Swing delivers press, release and then click, so a ctrl-click near a node
                // reassigns start here before mouseClicked steps the search.
                pressed = nearestNode(e.getX(), e.getY(), 16);
                
                // ctrl selects the start node, shift selects the goal node
                if (e.isControlDown())
                {
                    if (pressed != null)
                        start = pressed;
                }
                else if (e.isShiftDown())
                {
                    if (pressed != null)
                        goal = pressed;
                }
                
                // Setup runs only while no search exists, so presses during a running search don't
                // restart it; the reference path is computed before the stepwise finder is
                // created.
                if (start != null && goal != null && pathFinder == null)
                {
                    List<Edge> edges = PathFinderTask.getPath(start, goal);
                    path2 = edges == null ? null : PathFinderTask.fromEdgesToNodes(edges);
                    pathFinder = new PathFinder();
                    pathFinder.addStart(start);
                }
                
                canvas.repaint();
            }
            
            @Override
            public void mouseReleased(MouseEvent e)
            {
                released = nearestNode(e.getX(), e.getY(), 16);
                // Clearing dragging removes the rubber-band line on the next paint.
                dragging = null;
                
                // Edges are one-way from the pressed node to the released node. They are added
                // only when the two nodes differ and pressed does not already report a connection
                // to released. The Edge constructor links itself into both nodes, so the new
                // object needs no stored reference.
                if (pressed != null && released != null && pressed != released)
                {
                    if (!pressed.isConnectedTo(released))
                    {
                        new Edge(pressed, released);
                    }
                }
                
                canvas.repaint();
            }
            
            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Moving is updated too, so the hover highlight follows the cursor during a drag.
                dragging = moving = e.getPoint();
                canvas.repaint();
            }
            
            @Override
            public void mouseMoved(MouseEvent e)
            {
                moving = e.getPoint();
                canvas.repaint();
            }
            
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // ctrl-click advances the search by one step, double-click adds a node
                if (e.isControlDown())
                {
                    if (pathFinder != null)
                    {
                        // The filter accepts only the goal node, and a non-null result from step
                        // is treated as having reached it.
                        Node success = pathFinder.step(new Filter<Node>()
                        {
                            @Override
                            public boolean accept(Node item)
                            {
                                if (item == goal)
                                    return true;
                                else
                                    return false;
                            }
                        });
                        
                        if (success != null)
                        {
                            // Backtracking from the reached node gives an edge list, which is
                            // converted to nodes for drawing. Start is then restored and the
                            // finder dropped, so the next press with start and goal set begins a
                            // fresh search.
                            path = PathFinderTask.fromEdgesToNodes(PathFinderTask.backtrack(pathFinder, success));
                            start.restore();
                            pathFinder = null;
                        }
                    }
                }
                else if (e.getClickCount() == 2)
                {
                    // A double-click without ctrl adds a node at the cursor; it has no edges until
                    // one is dragged to or from it.
                    nodes.add(new Node(e.getX(), e.getY(), null));
                }
                
                canvas.repaint();
            }
        };
    }
    
    /**
     * Linear scan over squared distances, so no square root is needed; on equal distances the
     * first node the set yields wins. With maxDistance 16 the limit is 256, so a node 10 right and
     * 12 down (244) is returned and one 12 right and 12 down (288) gives null. With no nodes the
     * distance stays at Integer.MAX_VALUE and the result is null.
     */
    final static Node nearestNode(int x, int y, int maxDistance)
    {
        Node nearest = null;
        int currDistance2 = Integer.MAX_VALUE;
        
        for (Node node : nodes)
        {
            int dx = node.x - x;
            int dy = node.y - y;
            int dd = dx*dx + dy*dy;
            if (dd < currDistance2)
            {
                nearest = node;
                currDistance2 = dd;
            }
        }
        
        if (currDistance2 > maxDistance*maxDistance)
            return null;
        
        return nearest;
    }
}
