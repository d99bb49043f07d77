/*
 * Builds a modal About dialog with two labels, the program title and the build version, above a
 * single OK button, stacked in one column with GridBagLayout. The dialog is the listener for its
 * own button, and both OK and the close box dispose it, so every showing needs a new instance.
 */
package lordenor;

import static lordenor.LordeNor.messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal About box: the program title and its build.
 */
public final class InfoDialog extends JDialog implements ActionListener {
  private JLabel titleLabel = new JLabel();
  private JLabel buildLabel = new JLabel();
  private JButton okButton = new JButton();

  public InfoDialog(LordeNor owner) {
    super(owner, true);
    this.getContentPane().setLayout(new GridBagLayout());
    // Closing the window disposes the dialog, the same as OK does.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle("LordeNor - " + AppUtil.localize("About"));
    titleLabel.setText(AppUtil.getTitle());
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(20, 20, 5, 20);
    this.getContentPane().add(titleLabel, gridBagConstraints1);
    buildLabel.setText(AppUtil.getBuildVersion());
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.insets = new Insets(5, 20, 5, 20);
    this.getContentPane().add(buildLabel, gridBagConstraints2);
    okButton.setText(messages.getString("OK"));
    okButton.addActionListener(this);
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.insets = new Insets(15, 20, 20, 20);
    this.getContentPane().add(okButton, gridBagConstraints3);
    // pack sizes the dialog to its labels before placeWindow positions it against the owner's
    // bounds, with no size given.
    this.pack();
    AppUtil.placeWindow(this, null, owner.getBounds());
  }

  /**
   * The caller does not dispose the dialog, so OK does.
   */
  public final void actionPerformed(ActionEvent event) {
    // OK is the only registered source, so every action event closes the dialog.
    dispose();
  }
}
