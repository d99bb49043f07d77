/*
 * Relays a user's table-of-contents selection to the controller, which opens the selected node's
 * topic by its HTML file name.
 */
package lordenor;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TopicSelectionListener implements TreeSelectionListener {

    private HelpDialog dialog;

    TopicSelectionListener(HelpDialog dialog) {
        this.dialog = dialog;
    }

    public final void valueChanged(TreeSelectionEvent event) {
        // showTopic raises updating while it sets the selection, so programmatic selections return
        // here instead of reloading the page.
        if (dialog.updating != 0)
            return;  // ignore automatic selection updates

        TreePath path = dialog.tree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode topicNode = (DefaultMutableTreeNode)path.getLastPathComponent();
            if (topicNode != null) {
                // Every tree node's user object is a HelpTopic, the root included.
                HelpTopic topic = (HelpTopic)topicNode.getUserObject();
                if (topic != null)
                    dialog.controller.showPage(topic.htmlFile, true);
            }
        }
    }
}
