/*
 * Common view of a help page: its title, HTML and tree path.
 */
package lordenor;

import javax.swing.tree.TreePath;

public interface HelpEntry {
    String getTitle();
    String getHtml(boolean absoluteUrls);
    TreePath getTreePath();
}
