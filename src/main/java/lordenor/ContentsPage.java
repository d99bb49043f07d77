/*
 * Builds the table-of-contents page: a header with the program icon and the controller's header
 * text, then one link per topic in the controller's page list, indented by depth, with top-level
 * topics in bold. Its tree path is the controller's root node, so showing it selects the tree
 * root.
 */
package lordenor;

import java.util.Iterator;

import javax.swing.tree.TreePath;

// Dummy HelpEntry object for the Table of Contents

final class ContentsPage implements HelpEntry {

    private HelpBrowser owner;  // the help page controller

    ContentsPage(HelpBrowser owner) {
        this.owner = owner;
    }

    public final String getTitle() {
        return "";
    }

    public final TreePath getTreePath() {
        return owner.rootNode.getTreePath();
    }

    public final String getHtml(boolean absoluteUrls) {
        String html = HelpBrowser.pageHeader("<img width=16 height=16 src=\""
                + HelpBrowser.iconBaseUrl + "LordeNor16.png\"> &nbsp;" + owner.headerText, false);
        HelpTopic page;
        for (Iterator<HelpTopic> i = owner.pageList.iterator(); i.hasNext(); ) {
            page = i.next();
            // A topic at depth d gets d-1 indent runs, so depth 3 is indented twice and depth 1
            // not at all.
            for (int iDepth = 1; iDepth < page.depth; iDepth++) {
                html += "&nbsp; &nbsp; &nbsp;&nbsp;";
            }
            if (page.depth == 1) {
                html += "<b>" + HelpTopic.tocLink(page, absoluteUrls) + "</b><BR>";
            }
            else
                html += HelpTopic.tocLink(page, absoluteUrls) + "<BR>";
        }
        html += "<br><hr width=100% noshade size=1><br>";

        html += "</BODY></HTML>";
        return html;
    }
}
