/*
 * Modeless help window: a split pane with a table-of-contents tree on the left and an HTML page
 * pane on the right, under one toolbar for window placement and another for font size, font family
 * and page navigation. Button, combo, resize, selection and hyperlink events reach the static on*
 * handlers through small relay objects, and navigation requests are forwarded to the HelpBrowser
 * controller. The updating counter is raised around programmatic widget changes so that listeners
 * can tell them apart from user actions. viewMode, with the static savedBounds and besideBounds,
 * tracks normal, beside and maximized placement, while pendingSize and pendingDivider defer a
 * divider position until the window reaches its target size.
 */
package lordenor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

// Modeless dialog window for viewing hyperlinked help pages.

public final class HelpDialog extends JDialog {

	/**
	 * Source of the page list, root node and font sizing; the Back, Again, Contents and font
	 * actions are forwarded to it.
	 */
	HelpBrowser     controller;

    private JEditorPane    htmlPane = new JEditorPane();

    /**
     * Shared by every dialog and filled by the first initialize only. Its order matches the
     * fontCombo items, which lets onFontSelected map a combo index straight back to a family name.
     */
    static Vector fontFamilies = null;  // all displayable font families

    /**
     * A counter rather than a flag, so nested raises (initialize around buildTree, then showTopic
     * and setDividerLocation) balance out; listeners act only while it is zero.
     */
    int             updating = 0;           // non-zero while updating JTree components (like listener activated)
    Window          parentWindow;           // window the dialog belongs to
    /**
     * Static, so it is shared across dialogs; it is captured only when beside or maximized mode is
     * entered from normal mode, and it is cleared when normal mode returns.
     */
    static Rectangle savedBounds = null;  // to restore window when un-maximized
    /**
     * Holds -1 except while the dialog is in beside mode, where the tree is collapsed and this
     * position is restored on leaving.
     */
    int             dividerBeforeBeside = -1;     // to restore divider when beside mode is left
    /**
     * Records the bounds reached on entering beside or maximized mode; onSplitPaneResized compares
     * heights against it to detect a resize by the user.
     */
    static Rectangle besideBounds = null;  // bounds last set for beside or maximized mode
    int             viewMode = 0;    // 0 = normal, 1 = beside the parent window, 2 = maximized
    private String  maximizeTip;
    private String  besideTip;
    private String  restoreTip;

    // Icons shown on buttons:
    private static ImageIcon tocIcon = new ImageIcon(LordeNor.class.getResource("Icons/Toc.png"));
    private static ImageIcon undoIcon = new ImageIcon(LordeNor.class.getResource("Icons/Undo.png"));
    private static ImageIcon redoIcon = new ImageIcon(LordeNor.class.getResource("Icons/Redo.png"));
    private static ImageIcon plusIcon = new ImageIcon(LordeNor.class.getResource("Icons/Plus.png"));
    private static ImageIcon minusIcon = new ImageIcon(LordeNor.class.getResource("Icons/Minus.png"));
    private static ImageIcon besideIcon = new ImageIcon(LordeNor.class.getResource("Icons/Beside.png"));
    private static ImageIcon maximizeIcon = new ImageIcon(LordeNor.class.getResource("Icons/Max.png"));
    private static ImageIcon normalIcon = new ImageIcon(LordeNor.class.getResource("Icons/Normal.png"));
    private static ImageIcon cancelIcon = new ImageIcon(LordeNor.class.getResource("Icons/Cancel.png"));

    // Bullet icons:
    private static ImageIcon bulletIcon = new ImageIcon(LordeNor.class.getResource("Icons/Bullet.png"));
    private static ImageIcon openIcon = new ImageIcon(LordeNor.class.getResource("Icons/Open.png"));
    private static ImageIcon closedIcon = new ImageIcon(LordeNor.class.getResource("Icons/Closed.png"));

    JTree           tree;           // table of contents
    /**
     * A 1x1 rectangle at the origin; scrolling it into view after setText brings the top of a new
     * page into sight.
     */
    private Rectangle topRect = new Rectangle(0, 0, 1, 1);  // for scrolling htmlPane to top

    /**
     * While non-null, onDialogResized waits for the dialog to report this size and then applies
     * pendingDivider.
     */
    Dimension pendingSize = null;   // size at which pendingDivider is applied
    int pendingDivider = -1;        // pending divider location
    /**
     * Beside mode never makes the dialog narrower than this, even if it then overlaps the parent
     * window.
     */
    int besideMinWidth = 250;       // minimum width of the beside window

    /**
     * Creates new form HelpDialog
     */
    public HelpDialog(HelpBrowser controller,
                      Frame parentWindow, Dimension parentSize, int providedDivider,
                      HelpEntry activePage)
    {
        // The false argument makes the dialog modeless, so the parent window stays usable while
        // help is open.
        super(parentWindow, false);
        // Size-based placement: parentSize is handed to AppUtil.placeWindow and startBounds stays
        // null.
        initialize(controller, parentWindow, parentSize, null, providedDivider, activePage);
    }

    /** Creates new form HelpDialog */
    public HelpDialog(HelpBrowser controller,
                      Dialog parentWindow, Dimension parentSize, int providedDivider,
                      HelpEntry activePage)
    {
        super(parentWindow, false);
        initialize(controller, parentWindow, parentSize, null, providedDivider, activePage);
    }

    /** Creates new form HelpDialog */
    public HelpDialog(HelpBrowser controller,
                      Frame parentWindow, Rectangle startBounds, int providedDivider,
                      HelpEntry activePage)
    {
        super(parentWindow, false);
        // Bounds-based placement: startBounds is applied directly because parentSize is null.
        initialize(controller, parentWindow, null, startBounds, providedDivider, activePage);
    }

    private void initialize(HelpBrowser controller, Window parentWindow, Dimension parentSize,
                            Rectangle startBounds, int providedDivider, HelpEntry activePage)
    {
        this.controller = controller;
        this.parentWindow = parentWindow;

        // Create widgets:
        updating++;
        
        // The widget fields are declared after this method, so they must all be created here
        // before any listener or layout touches them.
        mainPanel = new JPanel();
        windowToolBar = new JToolBar();
        besideButton = new JButton();
        maximizeButton = new JButton();
        navToolBar = new JToolBar();
        largerButton = new JButton();
        smallerButton = new JButton();
        fontCombo = new JComboBox();
        backButton = new JButton();
        againButton = new JButton();
        contentsButton = new JButton();
        cancelButton = new JButton();
        splitPane = new JSplitPane();
        treeScroll = new JScrollPane();
        contentScroll = new JScrollPane();

        // Set widget attributes:
        setTitle(LordeNor.messages.getString("LordeNor_-_Help"));
        // Resize events let onDialogResized apply a divider position that was deferred until the
        // window reached its size.
        addComponentListener(new HelpDialogResizeRelay(this));

        mainPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mainPanel.setLayout(new GridBagLayout());

        windowToolBar.setFloatable(false);

        besideButton.addActionListener(new HelpBesideButtonRelay(this));
        windowToolBar.add(besideButton);

        maximizeButton.addActionListener(new HelpMaximizeButtonRelay(this));
        windowToolBar.add(maximizeButton);

        // Add components to layout:
        GridBagConstraints windowBarConstraints;
        windowBarConstraints = new GridBagConstraints();
        windowBarConstraints.gridx = 0;
        windowBarConstraints.gridy = 0;
        mainPanel.add(windowToolBar, windowBarConstraints);
        navToolBar.setFloatable(false);

        largerButton.setToolTipText(LordeNor.messages.getString("Larger_characters"));
        largerButton.addActionListener(new HelpLargerButtonRelay(this));
        navToolBar.add(largerButton);

        smallerButton.setToolTipText(LordeNor.messages.getString("Smaller_characters"));
        smallerButton.addActionListener(new HelpSmallerButtonRelay(this));
        navToolBar.add(smallerButton);

        fontCombo.setToolTipText(LordeNor.messages.getString("Font"));
        // An unlimited maximum width lets the combo stretch in the toolbar; the height is capped
        // at 20.
        fontCombo.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));  // so weight setting works
        fontCombo.setOpaque(false);
        fontCombo.addActionListener(new HelpFontComboRelay(this));
        navToolBar.add(fontCombo);

        backButton.setText(LordeNor.messages.getString("Back"));
        backButton.setToolTipText(LordeNor.messages.getString("Page_shown_before"));
        backButton.addActionListener(new HelpBackButtonRelay(this));
        navToolBar.add(backButton);

        againButton.setText(LordeNor.messages.getString("Again"));
        againButton.setToolTipText(LordeNor.messages.getString("Page_from_which_*back*_was_pressed"));
        againButton.addActionListener(new HelpAgainButtonRelay(this));
        navToolBar.add(againButton);

        contentsButton.setText(LordeNor.messages.getString("Contents"));
        contentsButton.setToolTipText(LordeNor.messages.getString("Table_of_contents"));
        contentsButton.addActionListener(new HelpContentsButtonRelay(this));
        navToolBar.add(contentsButton);

        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.setToolTipText(LordeNor.messages.getString("Dismiss_help_window"));
        cancelButton.addActionListener(new HelpCancelButtonRelay(this));
        navToolBar.add(cancelButton);

        // Add components to layout:
        GridBagConstraints navBarConstraints;
        navBarConstraints = new GridBagConstraints();
        // A column far to the right of windowToolBar's column 0, anchored EAST, places the
        // navigation bar at the right-hand edge.
        navBarConstraints.gridx = 100;
        navBarConstraints.gridy = 0;
        navBarConstraints.anchor = GridBagConstraints.EAST;
        mainPanel.add(navToolBar, navBarConstraints);

        // This fixed preferred size decides the content area that pack gives the window before it
        // is placed.
        splitPane.setPreferredSize(new Dimension(820, 600));
        splitPane.addComponentListener(new HelpSplitPaneResizeRelay(this));

        // A zero minimum lets the divider move fully left, down to the collapsed tree that beside
        // mode uses.
        treeScroll.setMinimumSize(new Dimension(0, 0));

        // Add components to splitPane then to layout:
        splitPane.setLeftComponent(treeScroll);
        // The page pane wraps to the viewport width, and a permanent vertical bar keeps that width
        // from shifting between short and long pages.
        contentScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        contentScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        contentScroll.setMinimumSize(new Dimension(0, 0));

        // Add components to splitPane then to layout:
        splitPane.setRightComponent(contentScroll);
        GridBagConstraints splitPaneConstraints;
        splitPaneConstraints = new GridBagConstraints();
        splitPaneConstraints.gridx = 0;
        splitPaneConstraints.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the split pane spans every column
        // of row 1 below both toolbars.
        splitPaneConstraints.gridwidth = 0;
        splitPaneConstraints.fill = GridBagConstraints.BOTH;
        splitPaneConstraints.weightx = 1.0;
        splitPaneConstraints.weighty = 1.0;
        mainPanel.add(splitPane, splitPaneConstraints);
        // Add layout to container:
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack runs while both scroll panes are still empty, so the window size comes from the
        // split pane's fixed preferred size.
        pack();

        // The tree is built and installed while updating is still raised from the start of
        // initialize.
        buildTree(controller);
        updating--;

        //----- Do post-pack() widget contruction and init: -----
        contentsButton.setIcon(tocIcon);
        backButton.setIcon(undoIcon);
        againButton.setIcon(redoIcon);
        largerButton.setIcon(plusIcon);
        smallerButton.setIcon(minusIcon);
        cancelButton.setIcon(cancelIcon);

        // Set content area icon and style:
        contentScroll.setViewportView(htmlPane);

        // The tooltips are localized before the update calls below read them; viewMode is still 0,
        // so both buttons show their enter icons.
        maximizeTip = AppUtil.localize("Maximize");
        besideTip = AppUtil.localize("Position_beside_the_window");
        restoreTip = AppUtil.localize("Previous_position");

        updateMaximizeButton(viewMode == 2);
        updateBesideButton(viewMode == 1);

        // Each family is tried as a 10-point plain font; canDisplayUpTo returns -1 only when every
        // character of "Zz" can be shown, and only those families are kept.
        if (fontFamilies == null) {
            fontFamilies = new Vector();
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            String fontNames[] = env.getAvailableFontFamilyNames();
            Font hFont;
            for (String name: fontNames) {
                hFont = new Font(name, Font.PLAIN, 10);
                if (hFont.canDisplayUpTo("Zz") < 0) {
                    fontFamilies.add(name);
                }
            }
        }
        // addItem on an empty combo and setSelectedIndex both fire action events, so updating is
        // raised to keep onFontSelected from overwriting the saved family.
        updating++;
        if (fontFamilies.size() != 0) {
            // iCur stays -1 when the saved family is not listed, and setSelectedIndex(-1) then
            // leaves the combo with no selection.
            int iCur = -1;
            int iFont = 0;
            for (String name: (Vector<String>)fontFamilies) {
                if (LordeNor.settings.helpFontFamily.equals(name)) {
                    iCur = iFont;
                }
                iFont++;

                // Each item is an HTML label that draws the family name in that family, falling
                // back to sans-serif, at 10px on one line; fontFamilies keeps the plain names.
                StringBuilder sb = new StringBuilder();
                sb.append("<html><head><style type=\"text/css\"> body { ")
                    .append("font-family: \"").append(name).append("\"")
					.append(", sans-serif; ")
                    .append("font-size: 10px; ")
                    .append("line-height: 12px; ")
                    .append("white-space: nowrap}</style></head><body>");

                sb.append(name);
                fontCombo.addItem(sb.toString());
            }
            fontCombo.setSelectedIndex(iCur);
        }
        else
            fontCombo.setEnabled(false);
        updating--;

        // Set help content editor pane style:

        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        htmlPane.setBackground(AppUtil.getColor(35));
        htmlPane.addHyperlinkListener(new HyperlinkRelay(this));
        htmlPane.setMinimumSize(new Dimension(0, 0));   // so splitter position maintained after restart

        // The first page is shown before placement, and showTopic raises updating so that
        // selecting its tree path does not trigger the selection listener.
        showTopic(activePage);

        // Make window the right size and fit inside owner's screen,
        // then apply the divider position:
        if (parentSize != null) {
            AppUtil.placeWindow(this, parentSize, parentWindow.getBounds());
        }
        else
            setBounds(startBounds);

        // The divider is set now and also recorded as pending: size.equals(null) is false, so
        // applyDividerWhenSized always defers here, and onDialogResized sets it again once the
        // placed size is reported.
        setDividerLocation(providedDivider);
        applyDividerWhenSized(null, providedDivider);

        setVisible(true);
    }

    private JToolBar windowToolBar;
    private JButton besideButton;
    private JButton maximizeButton;
    private JToolBar navToolBar;
    private JButton largerButton;
    private JButton smallerButton;
    JComboBox fontCombo;
    private JButton backButton;
    private JButton againButton;
    private JButton contentsButton;
    private JButton cancelButton;
    JSplitPane  splitPane;
    private JScrollPane treeScroll;
    private JScrollPane contentScroll;
    private JPanel mainPanel;

    // Accessors:

    // Return divider location.
    public final int getDividerLocation() {
        return splitPane.getDividerLocation();
    }

    //========= Methods for making the table of contents node tree ==========

    private void buildTree(HelpBrowser controller) {
        // node[d] holds the last node seen at depth d, and each topic is attached to node[d-1], so
        // topics must be listed in outline order, with each depth at most one deeper than the one
        // before it and below 10.
        DefaultMutableTreeNode[] node = new DefaultMutableTreeNode[10];
        // The root tree node is also stored on the controller's root entry so that its getTreePath
        // can find it.
        node[0] = controller.rootNode.treeNode = new DefaultMutableTreeNode(controller.rootNode);

        HelpTopic page;
        for (Iterator<HelpTopic> i = controller.pageList.iterator(); i.hasNext(); ) {
            page = i.next();
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(page);
            int iDepth = page.depth;        // save
            page.treeNode = child;
            node[iDepth] = child;
            if (page.depth > 0)
                node[page.depth - 1].add(child);
        }

        // node[0] is the root built from the controller's root entry, which ContentsPage uses as
        // its path.
        tree = new JTree(node[0]);  // root of the table of contents
        tree.setMinimumSize(new Dimension(0, 0));
        tree.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

        tree.setRootVisible(true);
        styleTree();

        // Single selection guarantees that TopicSelectionListener's getSelectionPath names exactly
        // one topic.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TopicSelectionListener(this));
        treeScroll.setViewportView(tree);
    }

    /**
     * A new renderer is made on each call, so colours come from the current look and feel and are
     * then adjusted so that tree text is always black on a light background.
     */
    public final void styleTree() {
        //--- Set bullet icons for leaf, closed and open nodes: ---
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(bulletIcon);
        renderer.setClosedIcon(closedIcon);
        renderer.setOpenIcon(openIcon);

        //--- Adjust selection colors for better contrast: ---
        if (!renderer.getTextSelectionColor().equals(Color.black)) {
            renderer.setTextSelectionColor(Color.black);
            float[] rgb = adjustColor(renderer.getBackgroundSelectionColor());
            if (rgb != null)
                renderer.setBackgroundSelectionColor(new Color(rgb[0], rgb[1], rgb[2]));
        }

        // Use light gray instead of white background:
        if (renderer.getBackgroundNonSelectionColor().equals(Color.white))
            renderer.setBackgroundNonSelectionColor(new Color(240, 240, 240));

        // Make unselected text black:
        if (!renderer.getTextNonSelectionColor().equals(Color.black)) {
            renderer.setTextNonSelectionColor(Color.black);
            float[] rgb = adjustColor(renderer.getBackgroundNonSelectionColor());
            if (rgb != null)
                renderer.setBackgroundNonSelectionColor(new Color(rgb[0], rgb[1], rgb[2]));
        }

        // The tree background matches the renderer's unselected background, so the gaps beside
        // cells share its colour.
        tree.setBackground(renderer.getBackgroundNonSelectionColor());
        tree.setCellRenderer(renderer);
    }

    /**
     * Returns null when R+G+B is already at least 2.1. A near-black colour (sum below 0.1) becomes
     * gray 0.7; otherwise each component is scaled by 2.1/sum and capped at 1. For example, (0.2,
     * 0.3, 0.4) has sum 0.9 and factor 2.333, giving about (0.467, 0.7, 0.933). The alpha in
     * rgb[3] is ignored by callers.
     */
    private static float[] adjustColor(Color color) {
        float[] rgb = color.getRGBComponents(null);
        float sum = rgb[0] + rgb[1] + rgb[2];
        if (sum < 2.1f) {
            if (sum < 0.1) { // nearly black?
                rgb[0] = rgb[1] = rgb[2] = 0.7f;   // make light gray
            }
            else {
                float factor = 2.1f / sum;
                // Capping can leave the sum below 2.1: (0.9, 0.1, 0.1) has factor 1.909 and
                // becomes (1.0, 0.19, 0.19).
                if ((rgb[0] *= factor) > 1.0)  // make brighter
                    rgb[0] = 1.0f;
                if ((rgb[1] *= factor) > 1.0)
                    rgb[1] = 1.0f;
                if ((rgb[2] *= factor) > 1.0)
                    rgb[2] = 1.0f;
            }
            return rgb;
        }
        return null;
    }

    //======================= Methods ==========================

    private void updateMaximizeButton(boolean isMaximized) {
        // The same button both enters and leaves the mode, so its icon and tip show which action a
        // click will take.
        maximizeButton.setIcon(isMaximized ? normalIcon : maximizeIcon);
        maximizeButton.setToolTipText(isMaximized ? restoreTip : maximizeTip);
    }

    final void updateBesideButton(boolean isBeside) {
        besideButton.setIcon(isBeside ? normalIcon : besideIcon);
        besideButton.setToolTipText(isBeside ? restoreTip : besideTip);
    }

    /**
     * Raising updating stops setSelectionPath from reaching the selection listener, which would
     * otherwise ask the controller to load this same page again.
     */
    public final void showTopic(HelpEntry page) {
        updating++;
        TreePath path = page.getTreePath();
        tree.setSelectionPath(path);
        // The tree is scrolled when it is at least as tall as its viewport, or when the row found
        // at the viewport's height lies at or above the selected row.
        if (tree.getHeight() >= treeScroll.getHeight()
                || tree.getClosestRowForLocation(0, treeScroll.getHeight()) <= tree.getMinSelectionRow())
        {
            tree.scrollPathToVisible(path);
        }
        // Relative links (false) are the bare file names that getHtml writes; resetting the caret
        // and scrolling to topRect shows the new page from its top.
        htmlPane.setText(page.getHtml(false));
        htmlPane.setSelectionStart(0);
        htmlPane.setSelectionEnd(0);
        htmlPane.scrollRectToVisible(topRect);
        updating--;
    }

    /**
     * Raising updating keeps onSplitPaneResized from treating a programmatic divider move as a
     * user resize.
     */
    private void setDividerLocation(int location) {
        updating++;
        splitPane.setDividerLocation(location);
        updating--;
    }

    public final void setNavigationEnabled(boolean isBackEnabled, boolean isAgainEnabled,
                                           boolean isContentsShown)
    {
        backButton.setEnabled(isBackEnabled);
        againButton.setEnabled(isAgainEnabled);
        // The Contents button is disabled while the table of contents itself is shown.
        contentsButton.setEnabled(!isContentsShown);
    }

    //========= Resize & position dialog, then apply divider pos ==========

    /** Apply the divider now if the window still has the given size;
    *   otherwise postpone it until the window has its final size.
    */
    final void applyDividerWhenSized(Dimension oldSize, int providedDivider) {
        // When the size is unchanged from oldSize no resize event will follow, so the divider is
        // applied at once; otherwise it waits for onDialogResized to see the new size.
        Dimension size = getSize();
        if (size.equals(oldSize)) {
            setDividerLocation(providedDivider);
            return;
        }
        pendingDivider = providedDivider;
        pendingSize = size;
    }

    final void updateFontButtons(boolean fontSelected) {
		// A positive status disables Larger and a negative one disables Smaller; zero leaves both
		// buttons enabled.
		int sizeStatus = controller.adjustFontSize(fontSelected);
        largerButton.setEnabled(sizeStatus <= 0);
        smallerButton.setEnabled(sizeStatus >= 0);
    }

    //========= Event handlers called by the listener classes ==========

    // Dialog resized: apply a pending divider location once the size is reached
    static void onDialogResized(HelpDialog dialog, ComponentEvent event) {
        // Only a resize that reaches exactly the recorded size applies the pending divider;
        // intermediate sizes are ignored.
        if (dialog.pendingSize != null && dialog.getSize().equals(dialog.pendingSize)) {
            dialog.pendingSize = null;
            if (dialog.splitPane.getDividerLocation() != dialog.pendingDivider)
                dialog.setDividerLocation(dialog.pendingDivider);
            // The divider is set only when it differs from the current position, and the pending
            // value is cleared either way.
            dialog.pendingDivider = -1;
        }
    }

    // Toggle placing the dialog beside the parent window
    static void onBesideButton(HelpDialog dialog, ActionEvent event) {
        // Leaving beside mode always returns to normal, using the bounds saved when beside or
        // maximized mode was entered from normal.
        if (dialog.viewMode == 1) {
            Dimension size = dialog.getSize();
            dialog.setBounds(savedBounds);
            // Passing the beside-mode size defers restoring the divider until the dialog has
            // actually resized back to savedBounds.
            dialog.applyDividerWhenSized(size, dialog.dividerBeforeBeside);
            savedBounds = null;
            dialog.dividerBeforeBeside = -1;
            dialog.viewMode = 0;
            dialog.updateBesideButton(false);
        }
        else {
            // When switching from maximized mode, savedBounds already holds the normal bounds and
            // is kept.
            if (dialog.viewMode == 0)
                savedBounds = dialog.getBounds();
            dialog.dividerBeforeBeside = dialog.splitPane.getDividerLocation();
            dialog.viewMode = 1;
            Rectangle parentBounds = dialog.parentWindow.getBounds();
            Rectangle screen = AppUtil.getUsableBounds(dialog);
            Rectangle bounds = AppUtil.getUsableBounds(dialog);
            // Free screen width on each side of the parent. Example: a screen at x=0 with width
            // 1920 and a parent at x=300 with width 1200 give rightSpace 420 and leftSpace 300, so
            // the dialog goes right at x=1500 with width 420.
            int rightSpace = screen.x + screen.width - parentBounds.x - parentBounds.width;
            int leftSpace = parentBounds.x - screen.x;
            // Takes the wider left side, widened to besideMinWidth if needed, which may overlap
            // the parent.
            if (leftSpace > rightSpace) {
                bounds.x = screen.x;
                bounds.width = leftSpace < dialog.besideMinWidth ? dialog.besideMinWidth : leftSpace;
            }
            else if (rightSpace > dialog.besideMinWidth) {
                bounds.x = parentBounds.x + parentBounds.width;
                bounds.width = rightSpace;
            }
            else {
                // Neither side fits, so the dialog is pinned to the screen's right edge at the
                // minimum width, overlapping the parent.
                bounds.x = screen.x + screen.width - dialog.besideMinWidth;
                bounds.width = dialog.besideMinWidth;
            }
            // A divider at 1 collapses the tree so that the narrow window shows only the page.
            dialog.setDividerLocation(1);
            dialog.setBounds(bounds);
            // The resulting bounds are recorded so that later resize events with the same height
            // are not taken as user resizes.
            besideBounds = dialog.getBounds();
            dialog.updateBesideButton(true);
            // Brings the parent window back in front of the help dialog after the move.
            dialog.parentWindow.toFront();
        }
        // Leaving maximized mode through this button means the maximize button must show its enter
        // state again.
        dialog.updateMaximizeButton(false);
    }

    // Toggle maximizing the dialog
    static void onMaximizeButton(HelpDialog dialog, ActionEvent event) {
        if (dialog.viewMode == 2) {
            dialog.setBounds(savedBounds);
            savedBounds = null;
            dialog.viewMode = 0;
            dialog.updateMaximizeButton(false);
        }
        else {
            if (dialog.viewMode == 0)
                savedBounds = dialog.getBounds();
            // The size is captured before maximizing so that the divider saved in beside mode can
            // be restored once the maximized size is reached.
            Dimension size = dialog.getSize();
            dialog.setBounds(AppUtil.getUsableBounds(dialog));
            if (dialog.viewMode == 1) {
                dialog.applyDividerWhenSized(size, dialog.dividerBeforeBeside);
                dialog.dividerBeforeBeside = -1;
            }
            dialog.viewMode = 2;
            besideBounds = dialog.getBounds();
            dialog.updateMaximizeButton(true);
        }
        // Beside mode is always left here, either to normal or to maximized, so the beside button
        // returns to its enter state.
        dialog.updateBesideButton(false);
    }

    static void onLargerButton(HelpDialog dialog, ActionEvent event) {
        dialog.updateFontButtons(true);
    }

    static void onSmallerButton(HelpDialog dialog, ActionEvent event) {
        dialog.updateFontButtons(false);
    }

    // Font chosen in the combo box by the user
    static void onFontSelected(HelpDialog dialog, ActionEvent event) {
        // Ignores the events fired while the combo is being filled, and index -1 (no selection).
        if (dialog.updating == 0 && dialog.fontCombo.getSelectedIndex() >= 0) {
            LordeNor.settings.helpFontFamily = (String) fontFamilies.get(dialog.fontCombo.getSelectedIndex());
            // The controller redraws with the newly saved family.
            dialog.controller.refresh();
        }
    }

    static void onBackButton(HelpDialog dialog, ActionEvent event) {
        dialog.controller.back();
    }

    static void onAgainButton(HelpDialog dialog, ActionEvent event) {
        dialog.controller.forward();
    }

    static void onContentsButton(HelpDialog dialog, ActionEvent event) {
        dialog.controller.showPage("", true);
    }

    static void onCancelButton(HelpDialog dialog, ActionEvent event) {
        // Hiding rather than disposing keeps the dialog and its state for reuse.
        dialog.setVisible(false);
    }

    // Split pane resized by the user: leave beside or maximized mode
    static void onSplitPaneResized(HelpDialog dialog, ComponentEvent event) {
        // The mode switches themselves cause resize events with the height recorded in
        // besideBounds, and those are ignored; any other height means the user resized the window,
        // which drops back to normal without restoring savedBounds.
        if (dialog.updating == 0 && dialog.viewMode != 0
                && besideBounds.height != dialog.getBounds().height) {
            savedBounds = null;
            if (dialog.viewMode == 1) {
                // Leaving beside mode this way still restores the tree width that was saved on
                // entering it.
                dialog.setDividerLocation(dialog.dividerBeforeBeside);
                dialog.dividerBeforeBeside = -1;
            }
            dialog.viewMode = 0;
            dialog.updateMaximizeButton(false);
            dialog.updateBesideButton(false);
        }
    }
}
