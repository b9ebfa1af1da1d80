/*
 * Presents a live Swing component hierarchy as a JTree model whose nodes are the components
 * themselves. Children are read directly from each Container on every call, except that a
 * DOOCSDynamicList shows the children of the layered pane inside its viewport. getChildCount and
 * isLeaf treat the same set of widget types as leaves so their inner parts stay hidden. Listener
 * registration and edits are ignored, so no change events are ever sent to the tree.
 */
package editor;

import JalveZo.DOOCSDeviceTree;
import JalveZo.DOOCSDial;
import JalveZo.DOOCSDynamicList;
import JalveZo.DOOCSIncludeComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSPlugin;
import JalveZo.DOOCSPropertiesTable;
import JalveZo.DOOCSSlider;
import JalveZo.DOOCSTextArea;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Class for inspector tree model
 */

public class InspectorTreeModel implements TreeModel {
    /**
     * The tree's root; getPathForNode only finds paths that reach this container.
     */
    Container m_Root = null;

    public InspectorTreeModel() {
    }

    public InspectorTreeModel(Container root) {
        m_Root = root;
    }

    /**
     * Listeners are not stored, so a view must be refreshed by other means after the hierarchy
     * changes.
     */
    public void addTreeModelListener(TreeModelListener l) {
    }

    /**
     * The index must match the child order given by getChildCount and getIndexOfChild.
     */
    public Object getChild(Object parent, int index) {
        if (parent instanceof DOOCSDynamicList)
            return ((DOOCSLayeredPane) ((DOOCSDynamicList) parent).getViewport().getComponent(0)).getComponent(index);
        else
            return ((Container) parent).getComponent(index);
    }

    /**
     * Keep this type list identical to the one in isLeaf.
     */
    public int getChildCount(Object parent) {
        if ((parent instanceof DOOCSPlugin) ||
                (parent instanceof DOOCSDial) ||
                (parent instanceof DOOCSIncludeComponent) ||
                (parent instanceof DOOCSSlider) ||
                (parent instanceof DOOCSTextArea) ||
                (parent instanceof DOOCSDeviceTree) ||
                (parent instanceof DOOCSPropertiesTable) ||
                (parent instanceof JComboBox)
                )
            return 0;
        if (parent instanceof DOOCSDynamicList)
            return ((DOOCSLayeredPane) ((DOOCSDynamicList) parent).getViewport().getComponent(0)).getComponentCount();
        else
            return ((Container) parent).getComponentCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        // The children of a dynamic list are those of its inner layered pane, as in getChild.
        Container parentContainer = parent instanceof DOOCSDynamicList
                ? (Container) ((DOOCSDynamicList) parent).getViewport().getComponent(0) : (Container) parent;
        // Matches by identity, not equals.
        for (int count = 0; count < parentContainer.getComponentCount(); count++)
            if (parentContainer.getComponent(count) == (Component) child)
                return count;
        return -1;
    }

    /**
     * Walks from the node up through its parents, adding each at the front: for root R, panel P
     * and button B, the path becomes [B], then [P, B], then [R, P, B].
     */
    public TreePath getPathForNode(Container node) {
        Vector<Container> components = new Vector<Container>();
        components.insertElementAt(node, 0);
        for (; node != m_Root && node != null; node = node.getParent())
            components.insertElementAt(node.getParent(), 0);
        // the node is not below the root
        if (node == null) {
            return null;
        }
        return new TreePath(components.toArray());
    }

    public Object getRoot() {
        return m_Root;
    }

    public void setRoot(Container root) {
        m_Root = root;
    }

    /**
     * Uses the same type list as getChildCount, so listed widgets show no children.
     */
    public boolean isLeaf(Object node) {
        if ((node instanceof DOOCSPlugin) ||
                (node instanceof DOOCSDial) ||
                (node instanceof DOOCSIncludeComponent) ||
                (node instanceof DOOCSSlider) ||
                (node instanceof DOOCSTextArea) ||
                (node instanceof DOOCSDeviceTree) ||
                (node instanceof DOOCSPropertiesTable) ||
                (node instanceof JComboBox)
                )
            return true;
        if (node instanceof DOOCSDynamicList)
            return (((DOOCSLayeredPane) ((DOOCSDynamicList) node).getViewport().getComponent(0)).getComponentCount() == 0);
        else return (((Container) node).getComponentCount() == 0);
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    /**
     * Edits from the tree are ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
}
