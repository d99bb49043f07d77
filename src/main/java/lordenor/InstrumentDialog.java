package lordenor;

import static lordenor.LordeNor.messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog for the notation options: the instrument group of every program (and of
 * percussion) and the colour of every group, as MidiConfig keeps them. Edits are made on copies and
 * stored only by OK, which sets accepted.
 */
public final class InstrumentDialog extends JDialog implements ActionListener {
  private JScrollPane tableScroll = new JScrollPane();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();

  /**
   * Columns: program number, instrument, group, colour of the group.
   */
  JTable table;
  boolean accepted = false;

  /**
   * Copies of MidiConfig.programToGroup and groupColors. Row r stands for program r, the last row for
   * percussion (index 129).
   */
  private int[] groups = LordeNor.settings.programToGroup.clone();
  private int[] colors = LordeNor.settings.groupColors.clone();

  public InstrumentDialog(LordeNor owner) {
    super(owner, true);
    this.getContentPane().setLayout(new GridBagLayout());
    // Hidden rather than disposed, so accepted and the table stay readable after it closes.
    // Closing acts like Cancel.
    this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    this.setTitle("LordeNor - " + AppUtil.localize("Notation_options"));
    table = new JTable(new InstrumentTableModel());
    table.setDefaultRenderer(Color.class, new ColorCellRenderer());
    table.setDefaultEditor(Color.class, new ColorCellEditor());
    // The editor offers only named groups, so an unnamed group can be shown but not chosen.
    table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(LordeNor.settings.groupNames)));
    // A stored width of zero or less keeps the table's default width for that column.
    for (int column = 0; column < 4; column++)
      if (LordeNor.settings.instrumentColumnWidths[column] > 0)
        table.getColumnModel().getColumn(column).setPreferredWidth(LordeNor.settings.instrumentColumnWidths[column]);
    tableScroll.setViewportView(table);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(10, 10, 5, 10);
    this.getContentPane().add(tableScroll, gridBagConstraints1);
    okButton.setText(messages.getString("OK"));
    okButton.addActionListener(this);
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.insets = new Insets(5, 10, 10, 5);
    this.getContentPane().add(okButton, gridBagConstraints2);
    cancelButton.setText(messages.getString("Cancel"));
    cancelButton.addActionListener(this);
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.insets = new Insets(5, 5, 10, 10);
    this.getContentPane().add(cancelButton, gridBagConstraints3);
    this.pack();
    // A stored size that is not positive packs the dialog instead.
    AppUtil.placeWindow(this, LordeNor.settings.instrumentDialogSize, owner.getBounds());
  }

  public final void actionPerformed(ActionEvent event) {
    if (event.getSource() == okButton) {
      // Stops an open editor first, so a value still being edited reaches groups or colors before
      // they are stored.
      if (table.isEditing())
        table.getCellEditor().stopCellEditing();
      // The arrays are handed over as they are, so after OK the settings and this dialog share
      // them.
      LordeNor.settings.programToGroup = groups;
      LordeNor.settings.groupColors = colors;
      accepted = true;
    }
    // Both buttons hide the dialog; only OK sets accepted.
    setVisible(false);
  }

  /**
   * One row per program and one for percussion; group and colour are editable. A colour belongs
   * to the group, so changing it changes every row of that group.
   */
  private final class InstrumentTableModel extends AbstractTableModel {
    private String[] columnNames = { "Program", "Instrument", "Group", "Color" };
    private Class[] columnClasses = { String.class, String.class, String.class, Color.class };

    public final int getRowCount() {
      // 128 programs plus one percussion row at row 128.
      return 129;
    }

    public final int getColumnCount() {
      return columnNames.length;
    }

    public final String getColumnName(int column) {
      return AppUtil.localize(columnNames[column]);
    }

    public final Class getColumnClass(int column) {
      return columnClasses[column];
    }

    public final boolean isCellEditable(int row, int column) {
      // Program number and instrument name are read-only.
      return column >= 2;
    }

    public final Object getValueAt(int row, int column) {
      // The percussion row uses index 129 of the group table.
      int index = row < 128 ? row : 129;
      switch (column) {
      case 0:
        return row < 128 ? String.valueOf(row + 1) : "";
      case 1:
        return row < 128 ? ChannelInfo.PROGRAM_NAMES[row] : AppUtil.localize("Percussion");
      case 2:
        // Groups 17 to 20 give single programs their own colour and have no name of their own.
        return groups[index] < LordeNor.settings.groupNames.length ? LordeNor.settings.groupNames[groups[index]] : "";
      case 3:
        // The colour is looked up through the group, so every row of a group shows the same
        // colour.
        return new Color(colors[groups[index]]);
      }
      return null;
    }

    public final void setValueAt(Object value, int row, int column) {
      int index = row < 128 ? row : 129;
      if (column == 2) {
        // The value is matched by name. A name that matches no group leaves the row unchanged, and
        // with duplicate names the last match wins.
        for (int group = 0; group < LordeNor.settings.groupNames.length; group++)
          if (LordeNor.settings.groupNames[group].equals(value))
            groups[index] = group;
      } else if (column == 3 && value != null) {
        colors[groups[index]] = ((Color)value).getRGB();
      }
      // Refreshes the whole table, because a colour change can alter any row of the same group.
      fireTableDataChanged();
    }
  }
}
