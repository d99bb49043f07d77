/*
 * Builds a modal dialog with a prompt, a read-only text area holding the program title and build
 * version, and Copy and OK buttons, laid out with GridBagLayout in two columns. The dialog is the
 * listener for both buttons: Copy puts the text area's contents on the system clipboard and leaves
 * the dialog open, while OK hides it. The clearClipboard flag carries the result of the copy out
 * to the caller once the modal dialog has returned.
 */
package lordenor;

import static lordenor.LordeNor.messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Modal Order/update dialog: shows the program's title and build, the data an order or update
 * needs, and can copy them to the clipboard for pasting into the order. clearClipboard is set once
 * they were copied, so the caller empties the clipboard after the dialog has closed.
 */
public final class ClipboardDialog extends JDialog implements ActionListener {
  private JLabel promptLabel = new JLabel();
  private JTextArea dataArea = new JTextArea();
  private JButton copyButton = new JButton();
  private JButton okButton = new JButton();

  /**
   * Starts false and only Copy sets it; nothing in this class resets it, so it stays true for the
   * rest of this instance's life.
   */
  public boolean clearClipboard;

  public ClipboardDialog(LordeNor owner) {
    super(owner, true);
    this.getContentPane().setLayout(new GridBagLayout());
    // Closing the window only hides it, the same as OK, so the instance and its flag are still
    // there for the caller to read.
    this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    this.setTitle("LordeNor - " + AppUtil.localize("Order/update"));
    promptLabel.setText(AppUtil.localize("Please_state_these_data_in_your_order"));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.insets = new Insets(20, 20, 5, 20);
    this.getContentPane().add(promptLabel, gridBagConstraints1);
    // Title and build go on separate lines, and this exact text is what Copy puts on the
    // clipboard.
    dataArea.setText(AppUtil.getTitle() + "\n" + AppUtil.getBuildVersion());
    dataArea.setEditable(false);
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.gridwidth = 2;
    gridBagConstraints2.insets = new Insets(5, 20, 5, 20);
    this.getContentPane().add(dataArea, gridBagConstraints2);
    copyButton.setText(AppUtil.localize("Copy"));
    copyButton.addActionListener(this);
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.insets = new Insets(15, 20, 20, 5);
    this.getContentPane().add(copyButton, gridBagConstraints3);
    okButton.setText(messages.getString("OK"));
    okButton.addActionListener(this);
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 1;
    gridBagConstraints4.gridy = 2;
    gridBagConstraints4.insets = new Insets(15, 5, 20, 20);
    this.getContentPane().add(okButton, gridBagConstraints4);
    // pack sizes the dialog to its components before placeWindow positions it against the owner's
    // bounds, with no size given.
    this.pack();
    AppUtil.placeWindow(this, null, owner.getBounds());
  }

  public final void actionPerformed(ActionEvent event) {
    if (event.getSource() == copyButton) {
      StringSelection selection = new StringSelection(dataArea.getText());
      // The selection is also passed as the clipboard owner.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
      clearClipboard = true;
      // Returning here keeps the dialog open after copying, so only OK or the close box ends it.
      return;
    }
    setVisible(false);
  }
}
