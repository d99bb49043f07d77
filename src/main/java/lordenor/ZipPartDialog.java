/*
 * Lets the user pick one file from a Zip archive in a modal dialog with a sortable table.
 * Construction reads each non-directory entry into items. It then stops early, choosing the entry
 * at once when there is exactly one and building nothing when there are none; otherwise it builds
 * the table, sort box and buttons. The table model, comparators and listeners all read this
 * dialog's items and fields. sortBy reorders items in place and keeps the selection, sort box and
 * saved sort column in step, and acceptSelection sets the result and hides the dialog.
 */
package lordenor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ZipPartDialog extends JDialog implements ActionListener {

    /**
     * chosen and selectedEntry hold the result; both stay unset on cancel or for an empty archive.
     */
    public boolean chosen = false;
    public ZipEntry selectedEntry = null;
    /**
     * Holds the ZipItem rows in display order. Each sort rewrites this order, and the table model
     * reads rows from it by index.
     */
    Vector items = new Vector();
    public JTable table;
    private ZipTableModel tableModel = new ZipTableModel(this);
    Comparator defaultComparator = new DefaultEntryComparator(this);
    private Comparator pathComparator = new PathComparator(this);
    private Comparator extensionComparator = new ExtensionComparator(this);
    private Comparator sizeComparator = new SizeComparator(this);
    private Comparator timeComparator = new TimeComparator(this);
    /**
     * Non-zero while the code itself changes sortBox, so the action events this causes do not
     * start another sort.
     */
    private int updating = 0;
    private JButton cancelButton;
    private JScrollPane scrollPane;
    private JLabel sortLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JComboBox sortBox;

    public ZipPartDialog(Frame mainWindow, File zipFile, String title, String buttonText) throws IOException {
        super(mainWindow, true);
        populate(mainWindow, zipFile, title, buttonText);
    }

    public ZipPartDialog(Dialog mainWindow, File zipFile, String title, String buttonText) throws IOException {
        super(mainWindow, true);
        populate(mainWindow, zipFile, title, buttonText);
    }

    /**
     * Throws IOException if the archive cannot be opened or read. The archive is closed in finally
     * before any UI is built, so only the fields copied from each entry remain.
     */
    private void populate(Window mainWindow, File zipFile, String title, String buttonText) throws IOException {
        ZipItem item;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration enumeration = zip.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry e = (ZipEntry) enumeration.nextElement();
                if (!e.isDirectory()) {
                    item = new ZipItem(this);
                    item.entry = e;
                    item.name = e.getName();
                    int i;
                    // Splits at the last slash: a/b/c.MID gives path a/b and name c.MID, and a
                    // name without a slash gets an empty path.
                    if ((i = e.getName().lastIndexOf('/')) < 0) {
                        item.path = "";
                    } else {
                        item.path = item.name.substring(0, i);
                        item.name = item.name.substring(i + 1);
                    }
                    // The extension is the lower-cased text after the last dot of the bare name,
                    // so c.MID gives mid, dots in folder names are ignored, and a name without a
                    // dot gets an empty extension.
                    i = item.name.lastIndexOf('.');
                    item.extension =
                            i < 0 ? "" : item.name.substring(i + 1).toLowerCase();
                    // ZipEntry reports -1 for a size or time that is not known.
                    item.size = e.getSize();
                    item.time = e.getTime();
                    items.add(item);
                }
            }
        } finally {
            zip.close();
        }
        // With no parts nothing is built and chosen stays false. With exactly one, that part is
        // chosen at once and no table, sort box or buttons exist.
        if (items.size() == 0) {
            return;
        }
        if (items.size() == 1) {
            chosen = true;
            selectedEntry = ((ZipItem) items.get(0)).entry;
            return;
        }

        scrollPane = new JScrollPane();
        sortLabel = new JLabel();
        sortBox = new JComboBox();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints;

        // The table area prefers 600 by 400 pixels, and its weights let it take any extra space
        // when the dialog grows.
        scrollPane.setPreferredSize(new Dimension(600, 400));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(scrollPane, gridBagConstraints);

        sortLabel.setText(LordeNor.messages.getString("Parts_of_this_Zip_file,_sorted_by"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        // The gridy values 5, 10 and 20 only order the rows: sort controls first, then the table,
        // then the buttons.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(sortLabel, gridBagConstraints);

        sortBox.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 16;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        getContentPane().add(sortBox, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridBagLayout());
        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        buttonPanel.add(okButton, gridBagConstraints);
        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.addActionListener(this);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack runs before the table is placed in the scroll pane, so sizing rests on the scroll
        // pane's preferred size.
        pack();

        // The caller's title and button text replace the localized OK label set above.
        setTitle(title);
        okButton.setText(buttonText);
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFocusable(false);
        // settings.zipColumnWidths needs an entry for each of the model's four columns.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(LordeNor.settings.zipColumnWidths[i]);
        }
        table.getTableHeader().addMouseListener(new ZipHeaderSortListener(this));
        table.addMouseListener(new RowDoubleClickListener(this));
        // Adding the first item selects it and fires an action event, and setSelectedIndex does
        // the same. updating stops these events from sorting before the explicit sortBy call
        // below.
        updating++;
        sortBox.addItem(AppUtil.localize("File_name"));
        sortBox.addItem(AppUtil.localize("Extention"));
        sortBox.addItem(AppUtil.localize("Path"));
        sortBox.addItem(AppUtil.localize("File_size"));
        sortBox.addItem(AppUtil.localize("Time_of_creation"));
        // zipSortColumn must be 0 to 4, or setSelectedIndex throws.
        sortBox.setSelectedIndex(LordeNor.settings.zipSortColumn);
        updating--;
        // The first sortBy call also puts the table into the scroll pane.
        sortBy(LordeNor.settings.zipSortColumn);
        // Selects the first part with extension mid in sorted order, or row 0 if there is none.
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            if (((ZipItem) items.get(j)).extension.equals("mid")) {
                i = j;
                break;
            }
        }
        table.addRowSelectionInterval(i, i);
        if (i != 0) {
            // Scrolls the selected row into view; e.g. row 7 with 16-pixel rows gives a rectangle
            // at y 112.
            table.scrollRectToVisible(new Rectangle(0,
                    i * table.getRowHeight(), 1, table.getRowHeight()));
        }
        AppUtil.placeWindow(this, LordeNor.settings.zipDialogSize, mainWindow.getBounds());

    }

    /**
     * Does nothing when no row is selected. Hiding the modal dialog returns control to the code
     * that showed it.
     */
    final void acceptSelection() {
        int i;
        if ((i = table.getSelectedRow()) < 0) {
            return;
        }
        selectedEntry = ((ZipItem) items.get(i)).entry;
        chosen = true;
        setVisible(false);
    }

    /**
     * column is a sort-box index: 0 name, 1 extension, 2 path, 3 size, and any other value time.
     * The selected item is looked up before sorting and found again afterwards, so the same part
     * stays selected at its new row. indexOf matches by identity because ZipItem has no equals.
     */
    final void sortBy(int column) {
        ZipItem item = null;
        int i;
        if ((i = table.getSelectedRow()) >= 0) {
            item = (ZipItem) items.get(i);
        }
        switch (column) {
            case 0:
                Collections.sort(items, defaultComparator);
                break;

            case 1:
                Collections.sort(items, extensionComparator);
                break;

            case 2:
                Collections.sort(items, pathComparator);
                break;

            case 3:
                Collections.sort(items, sizeComparator);
                break;

            default:
                Collections.sort(items, timeComparator);
                break;
        }
        // Saves the column to settings, which the constructor reads to restore the sort next time.
        LordeNor.settings.zipSortColumn = column;
        scrollPane.setViewportView(table);
        if (item != null) {
            i = items.indexOf(item);
            table.setRowSelectionInterval(i, i);
        }
        // updating guards the sort box's action event so this method is not re-entered.
        updating++;
        sortBox.setSelectedIndex(column);
        updating--;
    }

    /**
     * Sort box changes trigger a sort only when updating is 0, meaning the user made them. Cancel
     * hides the dialog and leaves chosen unchanged.
     */
    public final void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == sortBox) {
            if (updating == 0) {
                updating++;
                sortBy(sortBox.getSelectedIndex());
                updating--;
            }
        } else if (evt.getSource() == okButton) {
            acceptSelection();
        } else if (evt.getSource() == cancelButton) {
            setVisible(false);
        }
    }

}
