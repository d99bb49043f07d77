/*
 * A modal Swing dialog for editing which keys, MIDI notes or line-switch inputs trigger which
 * effect, working on the Assignments object returned by source.copy(). refresh() rebuilds one list
 * of Task entries from that object and shows it in two tables, one sorted by binding and one by
 * handler order. Each Task stores its row in both tables, so a selection in one table is mirrored
 * into the other. The current effect is picked with the type combo plus a spinner value or a key
 * table cell; selectValue and selectFromKeyTable convert between the two. Assign, Update and
 * Delete change the assignments, record steps in UndoHistory and then call refresh(). The
 * suppressEvents counter and the static syncing flag keep changes made by the code itself from
 * re-entering the event handlers, and the caller reads confirmed and assignments after the dialog
 * closes.
 */
package lordenor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own buttons, combos and spinner; each handler tells the sources
 * apart by comparing e.getSource() with the component fields.
 */
public final class ConductOptionsDialog extends JDialog implements ActionListener, ChangeListener {

    /**
     * Both constructors make the dialog modal to its owner and differ only in the owner type; all
     * setup happens in build().
     */
    public ConductOptionsDialog(JDialog parent, Assignments source, int scope, String name) {
        super(parent, true);
        build(parent, source, scope, name);
    }

    public ConductOptionsDialog(Frame parent, Assignments source, int scope, String name) {
        super(parent, true);
        build(parent, source, scope, name);
    }

    /**
     * All edits go to the object returned by source.copy(), kept in assignments; source is not
     * used again after this line. Components are created first, then laid out with GridBagLayout,
     * and only then are the models, listeners and stored settings attached.
     */
    private void build(Window parent, Assignments source, int scope, String name) {
        this.assignments = source.copy();

        new JPanel();
        mainPanel = new JPanel();
        rangePanel = new JPanel();
        rangeLabel = new JLabel();
        scopeField = new JTextField();
        nameField = new JTextField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        helpButton = new JButton();
        cancelButton = new JButton();
        leftSpacerPanel = new JPanel();
        middleSpacerPanel = new JPanel();
        rightSpacerPanel = new JPanel();
        undoToolBar = new JToolBar();
        undoButton = new JButton();
        redoButton = new JButton();
        tablesPanel = new JPanel();
        assignedScroll = new JScrollPane();
        effectScroll = new JScrollPane();
        editPanel = new JPanel();
        editButtonsPanel = new JPanel();
        deleteButton = new JButton();
        updateButton = new JButton();
        extractButton = new JButton();
        selectionLabel = new JLabel();
        effectPanel = new JPanel();
        effectTablePanel = new JPanel();
        keyTable = new JTable();
        valueLabel = new JLabel();
        typeCombo = new JComboBox();
        typeLabel = new JLabel();
        valueField = new JTextField();
        valueSpinner = new JSpinner();
        keyPanel = new JPanel();
        keyTypeLabel = new JLabel();
        keyTypeCombo = new JComboBox();
        keyButtonsPanel = new JPanel();
        findButton = new JButton();
        assignButton = new JButton();
        messageLabel = new JLabel();
        separator = new JSeparator();

        getContentPane().setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 3, 5));
        mainPanel.setLayout(new GridBagLayout());
        rangePanel.setLayout(new GridBagLayout());
        rangeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        rangeLabel.setText(LordeNor.messages.getString("Range"));
        rangeLabel.setFocusable(false);
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 0, 0, 5);
        rangePanel.add(rangeLabel, gc);
        scopeField.setColumns(8);
        scopeField.setEditable(false);
        scopeField.setAutoscrolls(false);
        scopeField.setOpaque(false);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, 0, 0, 5);
        rangePanel.add(scopeField, gc);
        nameField.setColumns(37);
        nameField.setEditable(false);
        nameField.setAutoscrolls(false);
        gc = new GridBagConstraints();
        gc.gridx = 3;
        gc.gridy = 0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        rangePanel.add(nameField, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 0, 5, 0);
        mainPanel.add(rangePanel, gc);
        buttonPanel.setLayout(new GridBagLayout());
        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.setFocusable(false);
        okButton.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        buttonPanel.add(okButton, gc);
        helpButton.setText(LordeNor.messages.getString("Help"));
        helpButton.setFocusable(false);
        helpButton.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 10;
        gc.gridy = 1;
        gc.insets = new Insets(0, 5, 0, 0);
        buttonPanel.add(helpButton, gc);
        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 20;
        gc.gridy = 1;
        buttonPanel.add(cancelButton, gc);
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 1;
        gc.weightx = 1.0D;
        buttonPanel.add(leftSpacerPanel, gc);
        gc = new GridBagConstraints();
        gc.gridx = 11;
        gc.gridy = 1;
        gc.weightx = 1.0D;
        buttonPanel.add(middleSpacerPanel, gc);
        gc = new GridBagConstraints();
        gc.gridx = 17;
        gc.gridy = 1;
        gc.weightx = 1.0D;
        buttonPanel.add(rightSpacerPanel, gc);
        undoToolBar.setFloatable(false);
        gc = new GridBagConstraints();
        gc.gridx = 15;
        gc.gridy = 1;
        buttonPanel.add(undoToolBar, gc);
        undoButton.setText(LordeNor.messages.getString("Undo"));
        undoButton.setFocusable(false);
        undoButton.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 15;
        gc.gridy = 1;
        buttonPanel.add(undoButton, gc);
        redoButton.setText(LordeNor.messages.getString("Redo"));
        redoButton.setFocusable(false);
        redoButton.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 16;
        gc.gridy = 1;
        buttonPanel.add(redoButton, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 10;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(2, 0, 0, 0);
        mainPanel.add(buttonPanel, gc);
        tablesPanel.setPreferredSize(new Dimension(200, 200));
        tablesPanel.setLayout(new GridBagLayout());
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        gc.insets = new Insets(0, 0, 0, 2);
        tablesPanel.add(assignedScroll, gc);
        effectScroll.setMinimumSize(new Dimension(24, 200));
        gc = new GridBagConstraints();
        gc.gridx = 2;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        gc.insets = new Insets(0, 2, 0, 0);
        tablesPanel.add(effectScroll, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        gc.insets = new Insets(5, 0, 5, 0);
        mainPanel.add(tablesPanel, gc);
        editPanel.setLayout(new GridBagLayout());
        editButtonsPanel.setLayout(new GridBagLayout());
        deleteButton.setText(LordeNor.messages.getString("Delete"));
        deleteButton.setFocusable(false);
        deleteButton.addActionListener(this);
        editButtonsPanel.add(deleteButton, new GridBagConstraints());
        updateButton.setText(LordeNor.messages.getString("Update_effect"));
        updateButton.setFocusable(false);
        updateButton.addActionListener(this);
        editButtonsPanel.add(updateButton, new GridBagConstraints());
        extractButton.setText(LordeNor.messages.getString("Extract_effect"));
        extractButton.setFocusable(false);
        extractButton.addActionListener(this);
        editButtonsPanel.add(extractButton, new GridBagConstraints());
        gc = new GridBagConstraints();
        gc.gridx = 10;
        gc.gridy = 0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        editPanel.add(editButtonsPanel, gc);
        selectionLabel.setText(LordeNor.messages.getString("Selection"));
        gc = new GridBagConstraints();
        gc.gridx = 9;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.EAST;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 0, 0, 5);
        editPanel.add(selectionLabel, gc);
        effectPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Effect")));
        effectPanel.setLayout(new GridBagLayout());
        effectTablePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        effectTablePanel.setLayout(new GridBagLayout());
        keyTable.setFocusable(false);
        gc = new GridBagConstraints();
        gc.gridx = 8;
        gc.gridy = 5;
        effectTablePanel.add(keyTable, gc);
        gc = new GridBagConstraints();
        gc.gridx = 20;
        gc.gridy = 1;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.insets = new Insets(0, 5, 5, 5);
        effectPanel.add(effectTablePanel, gc);
        valueLabel.setText(LordeNor.messages.getString("Value"));
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 5;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 3, 0, 5);
        effectPanel.add(valueLabel, gc);
        typeCombo.setFocusable(false);
        typeCombo.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 5;
        gc.gridy = 1;
        gc.gridwidth = 6;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 0, 5, 5);
        effectPanel.add(typeCombo, gc);
        typeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        typeLabel.setText(LordeNor.messages.getString("Type"));
        typeLabel.setFocusable(false);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 3, 5, 5);
        effectPanel.add(typeLabel, gc);
        valueField.setColumns(6);
        valueField.setEditable(false);
        gc = new GridBagConstraints();
        gc.gridx = 10;
        gc.gridy = 5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 5, 0, 5);
        effectPanel.add(valueField, gc);
        valueSpinner.addChangeListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 5;
        gc.gridy = 5;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        effectPanel.add(valueSpinner, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        editPanel.add(effectPanel, gc);
        keyPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Key")));
        keyPanel.setLayout(new GridBagLayout());
        keyTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        keyTypeLabel.setText(LordeNor.messages.getString("Type"));
        keyTypeLabel.setFocusable(false);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 3;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 3, 0, 5);
        keyPanel.add(keyTypeLabel, gc);
        keyTypeCombo.setFocusable(false);
        keyTypeCombo.addActionListener(this);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = 3;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 0, 0, 3);
        keyPanel.add(keyTypeCombo, gc);
        keyButtonsPanel.setLayout(new GridBagLayout());
        findButton.setText(LordeNor.messages.getString("Find"));
        findButton.setFocusable(false);
        findButton.addActionListener(this);
        keyButtonsPanel.add(findButton, new GridBagConstraints());
        assignButton.setText(LordeNor.messages.getString("Assign"));
        assignButton.setFocusable(false);
        assignButton.addActionListener(this);
        keyButtonsPanel.add(assignButton, new GridBagConstraints());
        gc = new GridBagConstraints();
        gc.gridx = 5;
        gc.gridy = 3;
        gc.insets = new Insets(0, 0, 0, 3);
        keyPanel.add(keyButtonsPanel, gc);
        gc = new GridBagConstraints();
        gc.gridx = 9;
        gc.gridy = 1;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        editPanel.add(keyPanel, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 4;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0D;
        gc.insets = new Insets(0, 0, 7, 0);
        mainPanel.add(editPanel, gc);
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        getContentPane().add(mainPanel, gc);
        // The message label sits at gridy 255, below the separator at 254, so both stay under
        // mainPanel however many rows it uses. Its text starts as a single space, the same
        // placeholder setMessage uses when it clears a message.
        messageLabel.setForeground(new Color(204, 0, 0));
        messageLabel.setText(" ");
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 255;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(1, 5, 1, 0);
        getContentPane().add(messageLabel, gc);
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 254;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(separator, gc);
        pack();
        // Scope -2 means file-specific options, any value of 0 or more means named options with
        // the name quoted in the title, and every other value, for example -1, means the defaults
        // with an empty name field.
        if (scope == -2) {
            setTitle("LordeNor - " + AppUtil.localize("File_Specific_Conducting_Options"));
            scopeField.setText(AppUtil.localize("File"));
            nameField.setText(name);
        } else if (scope >= 0) {
            setTitle("LordeNor - " + AppUtil.localize("Conducting_Options") + " " + "\"" + name + "\"");
            scopeField.setText(AppUtil.localize("Named"));
            nameField.setText(name);
        } else {
            setTitle("LordeNor - " + AppUtil.localize("Default_Conducting_Options"));
            scopeField.setText(AppUtil.localize("Default"));
            nameField.setText("");
        }
        // The row lists must exist before refresh(), which clears and refills them; both tables
        // are created here on the models held in the fields.
        assignedRows = new Vector();
        effectRows = new Vector();
        effectTable = new JTable(effectModel);
        effectTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        effectTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        effectScroll.setViewportView(effectTable);
        assignedTable = new JTable(assignedModel);
        assignedTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        assignedTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        assignedScroll.setViewportView(assignedTable);
        // Each table's selection listener calls back into syncSelection; the static syncing flag
        // stops the selection change made in the other table from being mirrored back again.
        ListSelectionForward forwardSync = new ListSelectionForward(this);
        assignedTable.getSelectionModel().addListSelectionListener(forwardSync);
        ListSelectionReverse reverseSync = new ListSelectionReverse(this);
        effectTable.getSelectionModel().addListSelectionListener(reverseSync);
        DoubleClickListener doubleClick = new DoubleClickListener(this);
        effectTable.addMouseListener(doubleClick);
        assignedTable.addMouseListener(doubleClick);
        effectTable.setDefaultRenderer(ItemInfo.class, new ItemCellRenderer());
        assignedTable.setDefaultRenderer(ItemInfo.class, new ItemCellRenderer());
        // This runs before typeCombo is filled. With an empty update array no row gets selected,
        // so updateButtons() returns before currentEffect() reads the still-empty combo.
        refresh(new Task[0]);
        keyTable.setModel(new AssignTableModelView(this));
        // The first five key table columns are fixed at 15 pixels wide: the cells hold icons, and
        // selectValue maps values onto columns 0 to 4.
        for (int i = 0; i < 5; i++) {
            keyTable.getColumnModel().getColumn(i).setPreferredWidth(15);
            keyTable.getColumnModel().getColumn(i).setMaxWidth(15);
        }

        keyTable.setCellSelectionEnabled(true);
        keyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyTable.setSelectionBackground(AppUtil.getColor(33));
        keyTable.setBackground(Color.WHITE);
        keyTable.setGridColor(AppUtil.getColor(34));
        MouseHoldListener mouseListener = new MouseHoldListener(this);
        keyTable.addMouseListener(mouseListener);
        KeyHoldListener keyListener = new KeyHoldListener(this);
        keyTable.addKeyListener(keyListener);
        // Adding the first item to an empty JComboBox selects it and fires an action event; the
        // raised counter makes actionPerformed ignore those events while the combos are filled.
        suppressEvents++;
        typeCombo.setRenderer(new ItemCellRenderer());
        // Combo index i holds effect getEffectOrder(i). currentEffect and the typeCombo handler
        // read it back the same way, and setEffectType goes the other way with
        // getEffectOrderIndex.
        for (int row = 0; row < Assignments.getEffectCount(); row++) {
            ItemInfo item = new ItemInfo();
            Assignments.updateActionItem(item, null, Assignments.getEffectOrder(row));
            typeCombo.addItem(item);
        }

        keyTypeCombo.setRenderer(new ItemCellRenderer());
        for (int row = 0; row < Assignments.getKeyTypeCount(); row++) {
            ItemInfo item = new ItemInfo();
            Assignments.updateKeyItem(item, Assignments.getKeyTypeOrder(row), null, 0, true);
            keyTypeCombo.addItem(item);
        }

        suppressEvents--;

        // The stored effect type is restored only after typeCombo is filled, because setEffectType
        // selects a combo index; its own suppression keeps the typeCombo handler from running
        // again.
        setEffectType(LordeNor.settings.effectType, true);

        // This runs with suppressEvents back at zero, so any action event it fires goes through
        // actionPerformed and writes the same key type back to settings.
        keyTypeCombo.setSelectedIndex(Assignments.getKeyTypeOrderIndex(LordeNor.settings.keyType));

        undoButton.setIcon(new ImageIcon(getClass().getResource("Icons/Undo.png")));
        redoButton.setIcon(new ImageIcon(getClass().getResource("Icons/Redo.png")));
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        ((JSpinner.NumberEditor)valueSpinner.getEditor()).getTextField().setColumns(5);
        // Placement uses the stored dialog size and the parent's bounds, after pack() has given
        // the dialog its preferred size.
        AppUtil.placeWindow(this, LordeNor.settings.conductDialogSize, parent.getBounds());
    }

    /**
     * Mirrors the selection of src onto dst. Each Task holds its row in both tables, set by
     * refresh(): assignedRow is its index in assignedRows and effectRow its index in effectRows.
     * A source row is looked up in the source list, and the index for the other table is taken
     * from it.
     */
    private void syncSelection(JTable dst, JTable src, boolean doScroll) {
        // shared guard: selecting rows in one table fires the listener of the other
        if(syncing)
            return;
        syncing = true;
        // Worked example: if assignedTable rows 0 and 2 are selected and their Tasks have
        // effectRow 3 and 1, then effectTable ends up with rows 3 and 1 selected.
        int rows[] = src.getSelectedRows();
        dst.clearSelection();
        int row = 0;
        for(int i = 0; i < rows.length; i++)
        {
            row = rows[i];
            if(src == assignedTable)
                row = ((Task)assignedRows.get(row)).effectRow;
            else
                row = ((Task)effectRows.get(row)).assignedRow;
            dst.addRowSelectionInterval(row, row);
        }

        if(rows.length > 0)
        {
            // After the loop, row holds the mapped index of the last source row, so dst is
            // scrolled to that row; in the example above that is effect row 1.
            dst.scrollRectToVisible(new Rectangle(0, dst.getRowHeight() * row, 0, dst.getRowHeight()));
            // The source table is scrolled to its own last selected row, using dst's row height
            // for the offset. refresh() and addOrSelect() ask for this; listener-driven calls do
            // not.
            if(doScroll)
                src.scrollRectToVisible(new Rectangle(0, dst.getRowHeight() * rows[rows.length - 1], 0, dst.getRowHeight()));
        }
        // Every mirrored selection change also recomputes which edit buttons are enabled.
        updateButtons();
        syncing = false;
    }

    /**
     * Copies the effect of the single selected assignment into the type combo and, for conduct
     * types, into the value.
     */
    public final void extractEffect() {
        // The error is shown only when the selection count is not one and the button is also
        // disabled. With several rows selected that share one action the button is enabled, and
        // the code goes on with getSelectedRow(), the lowest selected row.
        if(assignedTable.getSelectedRowCount() != 1 && !extractButton.isEnabled())
        {
            ErrorDialog.showError(this, new Exception("wrong #sel"), "cond. opt.");
            return;
        }
        int row;
        if((row = assignedTable.getSelectedRow()) >= 0)
        {
            Task task = (Task)assignedRows.get(row);
            // Only conduct effects carry a value. Other types keep the last stored
            // settings.effectValue.
            if(Assignments.isConductAction(task.action.type))
                LordeNor.settings.effectValue = task.action.value;
            // The combo is moved to the extracted type. For conduct types setEffectType then shows
            // the value that was just stored in settings.
            setEffectType(task.action.type, true);
            updateButtons();
        }
    }

    /**
     * Makes type the current effect type and stores it in settings. For the conduct type it also
     * reselects the stored value. For other types the value controls are disabled and the key
     * table is cleared.
     */
    final void setEffectType(int type, boolean updateCombo) {
        // The spinner is enabled only for conduct types, and the type goes to settings so the next
        // dialog opens with it.
        boolean isConduct = Assignments.isConductAction(type);
        valueSpinner.setEnabled(isConduct);
        LordeNor.settings.effectType = type;
        // Raised so that moving typeCombo, and the spinner change inside selectValue, do not call
        // back into actionPerformed or stateChanged.
        suppressEvents++;
        if(updateCombo)
            typeCombo.setSelectedIndex(Assignments.getEffectOrderIndex(type));
        // Conduct types get their stored value shown in the spinner, text field and key table. For
        // other types the key table selection is cleared.
        if(isConduct)
            selectValue(LordeNor.settings.effectValue);
        else
            keyTable.clearSelection();
        suppressEvents--;
        updateButtons();
    }

    private void selectValue(int value) {
        // Values of zero or less become 1. Base 1 with power 0 maps to column 6, so the key table
        // selection ends up cleared.
        if(value <= 0)
            value = 1;
        setMessage(null);
        // Setting the spinner fires stateChanged, which would call selectValue again; the raised
        // counter makes that call return at once.
        suppressEvents++;
        valueSpinner.setValue(value);
        valueField.setText(Assignments.formatFraction(value));
        LordeNor.settings.effectValue = value;
        // split the value into an odd base (1, 3 or 9) and a power of two:
        // the base picks the key table row, the power the column
        int power = 0;
        // Worked example: 96 halves five times to 3, giving row 0 and column 5-5=0; 6 gives row 0,
        // column 4; 144 halves four times to 9, giving row 1, column 0; 4 halves twice to 1,
        // giving row 2, column 4.
        while(value % 2 == 0)
        {
            value /= 2;
            power++;
        }

        int col = -1;
        int row = -1;
        switch(value)
        {
        default:
            break;

        case 9:
            row = 1;
            col = 4 - power;
            break;

        case 3:
            row = 0;
            col = 5 - power;
            break;

        case 1:
            row = 2;
            col = 6 - power;
            break;
        }
        // Values with no cell clear the selection: 3 gives column 5, 2 gives column 5, 128 gives
        // column -1, and a base such as 5 matches no case and keeps column -1.
        if(col < 0 || col >= 5)
            keyTable.clearSelection();
        else
        {
            // This selection happens while suppressEvents is raised, so selectFromKeyTable ignores
            // it and does not write the value back.
            keyTable.setColumnSelectionInterval(col, col);
            keyTable.setRowSelectionInterval(row, row);
        }
        suppressEvents--;
        updateButtons();
    }

    /**
     * Rebuilds both row lists from assignments, then selects the entries matching the Tasks in
     * update and mirrors that selection into effectTable.
     */
    public final void refresh(Task[] update) {
        assignedRows.clear();
        assignments.collectEntries(assignedRows);
        // Each assignedRow number must equal the Task's position in this sorted list, because
        // syncSelection indexes assignedRows with it. The binarySearch below needs the list sorted
        // with the same comparator.
        Collections.sort(assignedRows, new BindingComparator());
        int row = 0;
        Iterator it = assignedRows.iterator();
        while(it.hasNext())
        {
            Task t = (Task)it.next();
            t.assignedRow = row++;
        }
        // effectRows holds the same Task objects in handler order, so after both loops every Task
        // carries its index in both tables.
        effectRows.clear();
        effectRows.addAll(assignedRows);
        Collections.sort(effectRows, new HandlerOrderComparator());
        row = 0;
        it = effectRows.iterator();
        while(it.hasNext())
        {
            Task t = (Task)it.next();
            t.effectRow = row++;
        }
        assignedTable.clearSelection();
        assignedTable.setModel(assignedModel);
        assignedScroll.setViewportView(assignedTable);
        // A Task whose binding is no longer present, for example a deleted one, gets a negative
        // search result and selects nothing.
        for(int i = 0; i < update.length; i++)
        {
            Task t = update[i];
            row = Collections.binarySearch(assignedRows, t, new BindingComparator());
            if(row >= 0)
                assignedTable.addRowSelectionInterval(row, row);
        }

        effectTable.setModel(effectModel);
        effectScroll.setViewportView(effectTable);
        // The final assigned selection is mirrored into effectTable once, with both tables
        // scrolled to it, which also updates the buttons.
        syncSelection(effectTable, assignedTable, true);
    }

    /**
     * The static cache is filled lazily on the first call with 15 icons: three chains that double
     * from 4, 6 and 9 up to 64, 96 and 144, the same values the key table cells map to. Any value
     * not in the cache, including one whose image was not found, returns null.
     */
    public static Icon getIcon(int value) {
        if(iconCache == null)
        {
            iconCache = new TreeMap();
            loadIcon(4);
            loadIcon(8);
            loadIcon(16);
            loadIcon(32);
            loadIcon(64);
            loadIcon(6);
            loadIcon(12);
            loadIcon(24);
            loadIcon(48);
            loadIcon(96);
            loadIcon(9);
            loadIcon(18);
            loadIcon(36);
            loadIcon(72);
            loadIcon(144);
            new ImageIcon(LordeNor.class.getResource("Icons/0.png"));
        }
        return (Icon)iconCache.get(value);
    }

    /**
     * A missing resource gives a null URL, and then nothing is stored for that value. Found icons
     * are passed through padIcon with 4 before they are cached.
     */
    private static void loadIcon(int value) {
        URL url = LordeNor.class.getResource("Icons/" + value + ".png");
        if(url != null)
        {
            ImageIcon icon = new ImageIcon(url);
            iconCache.put(value, Assignments.padIcon(icon, 4));
        }
    }

    /**
     * Delete needs only a selection. Update is enabled unless every selected row already has the
     * current effect. Extract is enabled only when all selected rows share one action that differs
     * from the current effect.
     */
    private void updateButtons() {
        int rows[] = assignedTable.getSelectedRows();
        if(rows.length == 0)
        {
            deleteButton.setEnabled(false);
            updateButton.setEnabled(false);
            extractButton.setEnabled(false);
            return;
        }
        Action cur = currentEffect();
        boolean canExtract = true;
        boolean isFresh = true;
        // Example: two rows with action A while the current effect is B give canExtract true and
        // isFresh false, so both buttons are enabled. Rows with A and C stop the loop with both
        // flags false, so only Update is enabled.
        Action first = ((Task)assignedRows.get(rows[0])).action;
        isFresh = first.sameAs(cur);
        for(int i = 1; i < rows.length; i++)
        {
            Action other = ((Task)assignedRows.get(rows[i])).action;
            if(!other.sameAs(first))
            {
                canExtract = false;
                isFresh = false;
                break;
            }
            if(isFresh && !other.sameAs(cur))
                isFresh = false;
        }

        deleteButton.setEnabled(true);
        updateButton.setEnabled(!isFresh);
        extractButton.setEnabled(canExtract && !isFresh);
    }

    /**
     * Builds a Task for the binding with the current effect. Its refresh() code picks the message
     * and the history entry: 0 means unchanged and records nothing, 1 means a changed key recorded
     * as a paired step, 2 means a new key recorded as a single step.
     */
    private void assign(int type, KeyBinding binding, int midiNote) {
        Action effect = currentEffect();
        Task t = new Task(type, binding, midiNote, effect, assignments);
        switch(t.refresh())
        {
        case 0:
            setMessage(AppUtil.localize("Same_assignment_was_made_before"));
            break;

        case 1:
            setMessage(AppUtil.localize("Changed_the_assignment_of_key"));
            history.beginPaired(1);
            history.append(t);
            break;

        case 2:
            setMessage(AppUtil.localize("Assigned_new_key"));
            history.addSingle(t);
            break;

        default:
            break;
        }
        // The list is rebuilt even when nothing changed, so the row for this binding is selected
        // and scrolled into view in both tables.
        refresh(new Task[] {
            t
        });
    }

    private Action currentEffect() {
        // The combo index maps to a type through the effect order, the same order used when
        // typeCombo was filled in build().
        int type = Assignments.getEffectOrder(typeCombo.getSelectedIndex());
        boolean isConduct = Assignments.isConductAction(type);
        // Non-conduct effects always carry value 0, so they compare equal regardless of the
        // spinner.
        int value = isConduct ? (Integer)valueSpinner.getValue() : 0;
        return new Action(type, value);
    }

    /**
     * The Task is built without an effect and is used only as a search key for BindingComparator.
     * assignedRows must still be in the order refresh() sorted it.
     */
    private void addOrSelect(int type, KeyBinding binding, int midiNote) {
        Task t = new Task(type, binding, midiNote, assignments);
        int row;
        if((row = Collections.binarySearch(assignedRows, t, new BindingComparator())) < 0)
        {
            // When the binding is not found, both tables lose their selection and the message says
            // what is unassigned.
            assignedTable.clearSelection();
            syncSelection(effectTable, assignedTable, true);
            setMessage(Assignments.describeUnassigned(type, binding, midiNote));
        } else
        {
            assignedTable.setRowSelectionInterval(row, row);
            syncSelection(effectTable, assignedTable, true);
            setMessage(null);
        }
    }

    public final void actionPerformed(ActionEvent e) {
        if(e.getSource() == okButton)
        {
            // confirmed is set before hiding, so the caller, once setVisible returns, can tell OK
            // from Cancel; Cancel and closing the window leave it false.
            confirmed = true;
            setVisible(false);
        } else
        if(e.getSource() == helpButton)
            HelpBrowser.showHelp(null, this, "MOConduct");
        else
        if(e.getSource() == cancelButton)
            setVisible(false);
        else
        if(e.getSource() == undoButton)
        {
            setMessage(null);
            history.undo();
        } else
        if(e.getSource() == redoButton)
        {
            setMessage(null);
            history.redo();
        } else
        if(e.getSource() == deleteButton)
        {
            setMessage(null);
            int rows[] = assignedTable.getSelectedRows();
            // The history is told how many tasks follow, and exactly that many are appended. Each
            // Task is disposed before it is recorded.
            history.beginPlain(rows.length);
            for(int i = 0; i < rows.length; i++)
            {
                int row = rows[i];
                Task t = (Task)assignedRows.get(row);
                t.dispose();
                history.append(t);
            }

            refresh(new Task[0]);
        } else
        if(e.getSource() == updateButton)
        {
            setMessage(null);
            int rows[] = assignedTable.getSelectedRows();
            // A single row goes through assign(), which gives it that method's messages and
            // history codes.
            if(rows.length == 1)
            {
                Task t = (Task)assignedRows.get(rows[0]);
                assign(t.type, t.key, t.note);
            } else
            {
                // With several rows, every selected binding gets the current effect, and the
                // refresh() codes of the new Tasks are summed.
                Action cur = currentEffect();
                int changed = 0;
                Task updatedTasks[] = new Task[rows.length];
                for(int i = 0; i < rows.length; i++)
                {
                    Task t = (Task)assignedRows.get(rows[i]);
                    Task updated = new Task(t.type, t.key, t.note, cur, assignments);
                    updatedTasks[i] = updated;
                    changed += updated.refresh();
                }

                // A sum of zero is reported as no change and returns before anything is added to
                // the history.
                if(changed == 0)
                {
                    setMessage(AppUtil.localize("Same_as_before"));
                    return;
                }
                // All updated Tasks go into one paired entry, including those whose refresh()
                // returned 0, and refresh() then reselects all of them.
                history.beginPaired(rows.length);
                for(int i = 0; i < updatedTasks.length; i++)
                {
                    Task t = updatedTasks[i];
                    history.append(t);
                }

                refresh(updatedTasks);
                setMessage(AppUtil.localize("Changed_the_assignments_of_those_keys"));
            }
        } else
        if(e.getSource() == extractButton)
            extractEffect();
        else
        if(e.getSource() == typeCombo)
        {
            // Events fired while suppressEvents is raised come from code in this class and are
            // ignored. updateCombo is false because the combo already shows the chosen type.
            if(suppressEvents == 0)
            {
                valueField.requestFocusInWindow();
                setMessage(null);
                setEffectType(Assignments.getEffectOrder(typeCombo.getSelectedIndex()), false);
            }
        } else
        if(e.getSource() == keyTypeCombo)
        {
            if(suppressEvents == 0)
            {
                valueField.requestFocusInWindow();
                setMessage(null);
                // The key type is stored in settings; build() reads it back to preselect
                // keyTypeCombo next time.
                LordeNor.settings.keyType = Assignments.getKeyTypeOrder(keyTypeCombo.getSelectedIndex());
            }
        } else
        if(e.getSource() == findButton)
        {
            setMessage(null);
            int keyType = Assignments.getKeyTypeOrder(keyTypeCombo.getSelectedIndex());
            // Line-switch types need no captured key and are looked up with a null binding and
            // note 0.
            if(Assignments.isLineSwitchType(keyType))
            {
                addOrSelect(keyType, null, 0);
            } else
            {
                // The static KeyDispatcher.keyDialog points at the capture dialog while setVisible
                // runs and is reset to null afterwards. Its done, key and midiNote fields are read
                // only after that.
                assignDialog = new KeyCaptureDialog(this);
                assignDialog.setKeyType(keyType);
                KeyDispatcher.keyDialog = assignDialog;
                assignDialog.setVisible(true);
                KeyDispatcher.keyDialog = null;
                if(assignDialog.done)
                    addOrSelect(keyType, assignDialog.key, assignDialog.midiNote);
                else
                    setMessage(AppUtil.localize("Cancelled"));
            }
        } else
        if(e.getSource() == assignButton)
        {
            setMessage(null);
            int keyType = Assignments.getKeyTypeOrder(keyTypeCombo.getSelectedIndex());
            // Same capture flow as Find, but the captured key is assigned instead of looked up,
            // and a cancelled capture gives a different message.
            if(Assignments.isLineSwitchType(keyType))
                assign(keyType, null, 0);
            else
            {
                assignDialog = new KeyCaptureDialog(this);
                assignDialog.setKeyType(keyType);
                KeyDispatcher.keyDialog = assignDialog;
                assignDialog.setVisible(true);
                KeyDispatcher.keyDialog = null;
                if(assignDialog.done)
                    assign(keyType, assignDialog.key, assignDialog.midiNote);
                else
                    setMessage(AppUtil.localize("Nothing_assigned"));
            }
        }
    }

    /**
     * Spinner edits by the user go through selectValue, which updates the text field, settings and
     * key table. Changes made inside selectValue are filtered out by suppressEvents.
     */
    public final void stateChanged(ChangeEvent e) {
        if(e.getSource() == valueSpinner && suppressEvents == 0)
            selectValue((Integer)valueSpinner.getValue());
    }

    /**
     * messageShown records whether the label holds a message. Clearing when nothing is shown
     * leaves the label alone; clearing a shown message puts back the single-space placeholder.
     */
    private void setMessage(String text) {
        if(messageShown)
        {
            messageLabel.setText(text != null ? text : " ");
        } else
        if(text != null)
            messageLabel.setText(text);
        messageShown = text != null;
    }

    /**
     * Entry point for the table selection listeners. It always passes false for doScroll, so
     * selection mirrored from a listener scrolls only dst.
     */
    static void syncFromListener(ConductOptionsDialog dialog, JTable dst, JTable src, boolean doScroll) {
        dialog.syncSelection(dst, src, false);
    }

    // turns the selected key table cell back into a value: row 0 is 6, row 1 is 9,
    // row 2 is 4, doubled once for every column left of the last one
    static void selectFromKeyTable(ConductOptionsDialog dialog, boolean held) {
        // Worked example: row 1, column 2 starts at 9 and is shifted twice, giving 36; row 0,
        // column 4 stays 6. The value is stored first because setEffectType reads
        // settings.effectValue back for conduct types.
        if(dialog.suppressEvents == 0)
        {
            int col = dialog.keyTable.getSelectedColumn();
            int row = dialog.keyTable.getSelectedRow();
            if(col < 0 || row < 0)
                return;
            int value = row == 0 ? 6 : row == 1 ? 9 : 4;
            for(; col < 4; col++)
                value <<= 1;
            LordeNor.settings.effectValue = value;
            dialog.setEffectType(0, true);
        }
    }

    /**
     * The working copy that every edit changes; the caller reads it after the dialog closes.
     */
    public Assignments assignments;
    public boolean confirmed = false;
    /**
     * A counter rather than a flag, because suppressing calls nest: setEffectType raises it and
     * then calls selectValue, which raises it again.
     */
    int suppressEvents = 0;
    private KeyCaptureDialog assignDialog;
    /**
     * Receives every assign, update and delete step, and performs undo and redo.
     */
    private UndoHistory history = new UndoHistory(this);
    private boolean messageShown = false;
    /**
     * Tasks in BindingComparator order, shown by assignedTable. Row i is the Task whose
     * assignedRow is i.
     */
    List assignedRows;
    JTable assignedTable;
    private AssignTableModel assignedModel = new AssignTableModel(this, true);
    /**
     * The same Task objects in HandlerOrderComparator order, shown by effectTable and indexed by
     * effectRow.
     */
    List effectRows;
    JTable effectTable;
    private AssignTableModel effectModel = new AssignTableModel(this, false);
    /**
     * Static, so one mirroring pass in progress blocks syncSelection in every instance of this
     * dialog.
     */
    private static boolean syncing = false;
    /**
     * Shared by all instances and filled on the first getIcon call.
     */
    private static Map iconCache = null;
    private JScrollPane effectScroll;
    private JScrollPane assignedScroll;
    private JPanel mainPanel;
    private JTextField nameField;
    private JPanel tablesPanel;
    private JTextField scopeField;
    private JPanel editPanel;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton updateButton;
    private JButton extractButton;
    private JComboBox typeCombo;
    private JLabel typeLabel;
    private JLabel valueLabel;
    private JTextField valueField;
    private JSpinner valueSpinner;
    private JPanel effectTablePanel;
    private JPanel buttonPanel;
    private JLabel rangeLabel;
    private JPanel rangePanel;
    private JButton helpButton;
    private JLabel selectionLabel;
    private JPanel leftSpacerPanel;
    private JPanel middleSpacerPanel;
    private JPanel rightSpacerPanel;
    private JPanel editButtonsPanel;
    private JPanel effectPanel;
    private JPanel keyPanel;
    private JPanel keyButtonsPanel;
    private JSeparator separator;
    private JToolBar undoToolBar;
    private JButton assignButton;
    private JButton findButton;
    private JComboBox keyTypeCombo;
    private JLabel keyTypeLabel;
    /**
     * Package-visible so selectFromKeyTable and the key table listeners can read its selected
     * cell.
     */
    JTable keyTable;
    private JButton okButton;
    /**
     * Package-visible, as is undoButton; both start disabled in build().
     */
    JButton redoButton;
    private JLabel messageLabel;
    JButton undoButton;
}
