package lordenor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class HelpTopic implements HelpEntry {

    String          htmlFile;      // HTML file name under Help directory (no file extension)
    String          title;         // human-readable title, as navigation link
    int             depth;         // depth in hierarchy (1=top level)
    String          shortTitle;    // short title, for use in breadcrumb list
    String          body;          // section body, as HTML text without <html> or <body> tags
    HelpTopic       parent;        // pointer up the hierarchy
    HelpTopic       firstChild;    // first sub-topic, or null if none
    HelpTopic       nextSibling;   // next sibling topic
    HelpTopic       seeAlso;       // topic linked as "see also" ("next topic"), or null if none
    DefaultMutableTreeNode treeNode;   // the corresponding node in the tree view

    private HelpBrowser owner;  // the help page controller

    public HelpTopic(HelpBrowser owner) {
        this.owner = owner;
    }

    /**
     * The leading html tag makes the tree render the title as HTML.
     */
    public final String toString() {   // shown as the tree node label
        return "<html><body>" + title;
    }

    /**
     * Built from the root down, so every ancestor must already have its treeNode set.
     */
    public final TreePath getTreePath() {
        if (parent == null)
            return new TreePath(treeNode);
        else
            return parent.getTreePath().pathByAddingChild(treeNode);
    }

    private String titleLink(boolean absoluteUrls) {
        return "<A HREF=\"" + (absoluteUrls ? (htmlFile + ".html") : htmlFile)
                + "\">" + title + "</A>";
    }

    private String shortLink(boolean absoluteUrls) {
        return "<A HREF=\"" + (absoluteUrls ? (htmlFile + ".html") : htmlFile)
                + "\">" + shortTitle + "</A>";
    }

    /**
     * Recurses up to the first topic whose parent is owner.rootNode; calling this on the root
     * itself would dereference a null parent.
     */
    private String breadcrumb(boolean absoluteUrls) {
        if (parent != owner.rootNode)
            return parent.breadcrumb(absoluteUrls) + " > " + titleLink(absoluteUrls);
        else
            return titleLink(absoluteUrls);
    }

    // Get breadcrumbs using arrow symbol
    private String arrowBreadcrumb(boolean absoluteUrls) {
        HelpTopic page = this;
        do {
            // The topic whose parent has an empty shortTitle ends the walk, so the root's empty
            // shortTitle stops the recursion.
            if (page.parent.shortTitle.length() == 0)   // end-of-recursion sentinel?
                return page.shortLink(absoluteUrls);
            else if (page.shortTitle.equals(".")) {     // omitted page?
                page = page.parent;
            }
            else 
            return page.parent.arrowBreadcrumb(absoluteUrls)
                    + "&#8594;" + page.shortLink(absoluteUrls);
        } while (true);
    }

    // HelpEntry interface methods

    public final String getTitle() {
        // Returns the file key, not the display title; the browser looks pages up by it.
        return htmlFile;
    }

    public final String getHtml(boolean absoluteUrls) {

        String html = HelpBrowser.pageHeader(title, false);
        boolean navigationShown = false;
        if (parent != owner.rootNode) {
            html += owner.breadcrumbLabel + " &nbsp;" + parent.breadcrumb(absoluteUrls);
            navigationShown = true;
        }
        // An empty shortTitle skips the footer line; a "." shortTitle prints the parent chain
        // without its own name.
        if (shortTitle.length() > 0) {
            if (parent != owner.rootNode) {
                html += "<br>";
            }
            html += owner.pathLabel + " ";

            if (parent != owner.rootNode) {
                html += parent.arrowBreadcrumb(absoluteUrls);
                if (!shortTitle.equals(".")) {
                    html += "&#8594;" + shortTitle;
                }
            }
            else {
                html += shortTitle;
            }
            navigationShown = true;
        }
        // The rule is drawn only when a breadcrumb or footer line was written above it.
        if (navigationShown) {
            html += "<br><br><hr width=100% noshade size=1></p><p>";
        }

        // Image sources in the body are prefixed with the icon base URL so relative names resolve.
        String resolvedBody = body.replace(" src=\"", " src=\"" + HelpBrowser.iconBaseUrl);
        int start = 0;    // end of previous copy
        int found;        // start of placeholder
        // Each placeholder runs from pageRefStart to the next pageRefEnd; the text between is a page
        // key. With no closing pageRefEnd, indexOf returns -1 and substring throws.
        while ((found = resolvedBody.indexOf(owner.pageRefStart, start)) >= 0) {
            html += resolvedBody.substring(start, found);
            int end = resolvedBody.indexOf(owner.pageRefEnd, found + 1);   // end of placeholder
            String refPage = resolvedBody.substring(found + owner.pageRefStart.length(), end);
            HelpTopic page;
            // A known key becomes a link with that page's title; an unknown key is copied through
            // as plain text.
            if ((page = (HelpTopic) owner.pages.get(refPage)) != null)
                html += page.titleLink(absoluteUrls);
            else
                html += refPage;
            start = end + owner.pageRefEnd.length();
        }
        html += resolvedBody.substring(start, resolvedBody.length())
                + "</p>";

        if (firstChild != null) {
            html += "<P><hr width=100% noshade size=1></p>";
            html += "<P><B>" + owner.subtopicsLabel + "</B></P><UL>";
            HelpTopic page = firstChild;
            while (page != null) {
                html += "<LI>" + page.titleLink(absoluteUrls) + "</LI>\n";
                page = page.nextSibling;
            }
            html += "</UL>";
        }

        if (seeAlso != null) {
            if (firstChild != null) {
                html += "<br><hr width=100% noshade size=1>";
            }
            else
                html += "<P><hr width=100% noshade size=1></p>";
            html += "<P><B>" + owner.nextLabel + "</B> " + seeAlso.titleLink(absoluteUrls) + "</P>";
        }

        html += "</BODY></HTML>";
        return html;
    }

    // Link for the table of contents; absolute URLs point into the Html directory
    static String tocLink(HelpTopic page, boolean absoluteUrls) {
        return "<A HREF=\""
                + (absoluteUrls ? ("Html/" + page.htmlFile + ".html") : page.htmlFile)
                + "\">" + page.title + "</A>";
    }
}
