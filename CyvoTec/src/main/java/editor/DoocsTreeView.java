package editor;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * A tree of the DOOCS name space: facilities, their devices, locations and properties, each level
 * read through EqCall.names when its node is opened.
 */
public class DoocsTreeView extends JTree {
  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("DOOCS");
  private final EqCall eq = new EqCall();
  private final TreeWillExpandListener loader = new TreeWillExpandListener() {
    public void treeWillExpand(TreeExpansionEvent e) {
      load((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
    }

    public void treeWillCollapse(TreeExpansionEvent e) {
    }
  };

  public DoocsTreeView() {
    root.add(new DefaultMutableTreeNode("..."));
    setModel(new DefaultTreeModel(root));
    setShowsRootHandles(true);
    collapseRow(0);
  }

  /**
   * fills a node that is not filled yet with the names one level below it
   */
  private void load(DefaultMutableTreeNode node) {
    int level = node.getLevel();
    if (level > 3 || node.getChildCount() != 1 || !"...".equals(node.getFirstLeaf().getUserObject()))
      return;
    String[] adr = { "*", "*", "*", "*" };
    Object[] path = node.getUserObjectPath();
    for (int i = 1; i < path.length; i++)
      adr[i - 1] = path[i].toString();
    EqData names = eq.names(new EqAdr(String.join("/", adr)));
    node.removeAllChildren();
    for (int i = 0; names.error() == 0 && i < names.length(); i++) {
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(names.get_string_arg(i).trim());
      if (level < 3)
        child.add(new DefaultMutableTreeNode("..."));
      node.add(child);
    }
    ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
  }

  /**
   * opens the tree down to the address "FACILITY/DEVICE/LOCATION/PROPERTY" and selects the
   * deepest name found
   */
  public void setDoocsAddr(String address) {
    DefaultMutableTreeNode node = root;
    for (String name : address.split("/")) {
      load(node);
      DefaultMutableTreeNode next = null;
      for (int i = 0; i < node.getChildCount(); i++)
        if (name.equals(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()))
          next = (DefaultMutableTreeNode) node.getChildAt(i);
      if (next == null)
        break;
      node = next;
    }
    TreePath path = new TreePath(node.getPath());
    expandPath(path.getParentPath() == null ? path : path.getParentPath());
    setSelectionPath(path);
    scrollPathToVisible(path);
  }

  /**
   * @return the address of the selected node, its names joined by "/", or null
   */
  public String getDoocsAddr() {
    TreePath path = getSelectionPath();
    if (path == null || path.getPathCount() < 2)
      return null;
    StringBuilder adr = new StringBuilder();
    for (int i = 1; i < path.getPathCount(); i++)
      adr.append(i > 1 ? "/" : "").append(path.getPathComponent(i));
    return adr.toString();
  }

  /**
   * run mode: opening a node reads its names
   */
  public void addML() {
    addTreeWillExpandListener(loader);
  }

  public void removeML() {
    removeTreeWillExpandListener(loader);
  }
}
