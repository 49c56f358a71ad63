/*
 * Renders its body once per node of the source tree in preorder, exposing each node through the
 * currentNode parameter. setup copies the preorder list, and each BeginRender moves the prefetched
 * nextNode into currentNode and fetches the following node, using source itself as an end marker.
 * AfterRender returns false to loop back for another node and true once the marker is reached.
 * When levelElement is set, an element opens before each level's first node and closes after the
 * body when the next node sits higher.
 */
package org.misatro.wui.tapestry.components;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.tapestry.ComponentResources;
import org.apache.tapestry.MarkupWriter;
import org.apache.tapestry.annotations.AfterRender;
import org.apache.tapestry.annotations.AfterRenderBody;
import org.apache.tapestry.annotations.BeforeRenderBody;
import org.apache.tapestry.annotations.BeginRender;
import org.apache.tapestry.annotations.Environmental;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.SetupRender;
import org.apache.tapestry.annotations.SupportsInformalParameters;
import org.apache.tapestry.services.Heartbeat;

@SupportsInformalParameters
public class Tree
{
    @Parameter(required = true)
    private DefaultMutableTreeNode source;

    /**
     * Name of the element opened at the start of each tree level and closed at its end.
     */
    @Parameter(value = "prop:componentResources.levelElement", defaultPrefix = "literal")
    private String levelElement;

    @Parameter
    private DefaultMutableTreeNode currentNode;

    @Environmental
    private Heartbeat heartbeat;

    @Inject
    private ComponentResources resources;

    private Iterator<DefaultMutableTreeNode> iterator;
    /**
     * Node for the next pass; after the last node it holds source, which after() and
     * closeLevelElement() treat as the end.
     */
    private DefaultMutableTreeNode nextNode;

    private boolean openLevelElement()
    {
        boolean isFirstNode = false;

        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) this.currentNode.getParent();

        if (null == parent)
        {
            isFirstNode = true;
        }
        else
        {
            isFirstNode = this.currentNode.equals(parent.getFirstChild());
        }

        // A parentless node or the first child of its parent starts a level, so the element opens
        // before its body.
        return null != levelElement && isFirstNode;
    }

    /**
     * Counts the elements to close after the current body as the level drop to the next node:
     * current at level 3 and next at level 1 closes 2. At the end, next is source at level 0, so
     * one is added: a last leaf at level 2 closes 3, matching the elements opened at levels 0, 1
     * and 2.
     */
    private int closeLevelElement()
    {
        int levelToClose = 0;

        // Tree structure has currentNode and nextNode into differents levels

        int diffLevelWithNext = this.currentNode.getLevel() - this.nextNode.getLevel();
        // If root node is next node and if root node has a lower depth than its child
        if (this.source == this.nextNode)
        {
            // We must add 1 to looks like it's a sub node
            diffLevelWithNext++;
        }

        if (null != levelElement && diffLevelWithNext > 0)
        {
            levelToClose = diffLevelWithNext;
        }

        return levelToClose;
    }

    @SetupRender
    boolean setup()
    {
        if (this.source == null)
        {
            return false;
        }

        // Collections.list copies the enumeration, so the node order is fixed for this render.
        this.iterator = Collections.list(this.source.preorderEnumeration()).iterator();

        if (this.iterator.hasNext())
        {
            this.nextNode = this.iterator.next();
        }

        // Returning false skips the whole render when no node was found.
        return null != nextNode;
    }

    @BeginRender
    void begin()
    {
        this.currentNode = this.nextNode;

        if (this.iterator.hasNext())
        {
            this.nextNode = this.iterator.next();
        }
        else
        {
            this.nextNode = this.source;
        }

        this.heartbeat.begin();
    }

    @BeforeRenderBody
    void beforeRenderBody(MarkupWriter writer)
    {
        if (openLevelElement())
        {
            writer.element(levelElement);
        }

        resources.renderInformalParameters(writer);
    }

    @AfterRenderBody
    void afterRenderBody(MarkupWriter writer)
    {
        // The count is recomputed on each pass but stays the same, since neither node changes
        // here.
        for (int i = 0; i < closeLevelElement(); i++)
        {
            writer.end();
        }
    }

    @AfterRender
    boolean after()
    {
        this.heartbeat.end();

        // Loop again if we have a nextNode
        return this.nextNode == this.source;
    }

    public DefaultMutableTreeNode getCurrentNode()
    {
        return currentNode;
    }

    void setSource(DefaultMutableTreeNode source)
    {
        this.source = source;
    }

    void setHeartbeat(Heartbeat heartbeat)
    {
        this.heartbeat = heartbeat;
    }
}
