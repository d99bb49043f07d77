/*
 * Shows a modal dialog with diagnostic text for a Throwable. The static showError methods build
 * one for a Frame or Dialog owner, and display formats the text, shows the dialog and disposes it
 * once it is hidden. OK hides the dialog, and Copy puts the same text on the system clipboard. The
 * static errorCode is added to every report while it is non-empty.
 */
package lordenor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ErrorDialog extends JDialog implements ActionListener {
  /**
   * Kept so that Copy puts exactly the displayed text on the clipboard.
   */
  private String errorText;
  private JLabel messageLabel;
  private JScrollPane scrollPane;
  private JTextArea textArea;
  private JPanel buttonPanel;
  private JButton okButton;
  private JButton copyButton;

  private ErrorDialog(Frame owner) {
    // The dialog is modal, so setVisible(true) in display blocks until the dialog is hidden.
    super(owner, true);
    initGUI(owner);
  }
  
  private ErrorDialog(Dialog owner) {
    super(owner, true);
    initGUI(owner);
  }
  
  private void initGUI(Window owner) {
    messageLabel = new JLabel();
    scrollPane = new JScrollPane();
    textArea = new JTextArea();
    buttonPanel = new JPanel();
    okButton = new JButton();
    copyButton = new JButton();
    getContentPane().setLayout(new GridBagLayout());
    setTitle(LordeNor.messages.getString("LordeNor_-_Error"));

    messageLabel.setText(LordeNor.messages.getString("An_error_occured._Diagnostic_data@"));
    { GridBagConstraints gridConstraints;
      gridConstraints = new GridBagConstraints();
      gridConstraints.gridx = 0;
      gridConstraints.gridy = 0;
      gridConstraints.anchor = GridBagConstraints.WEST;
      gridConstraints.insets = new Insets(10, 10, 0, 10);
      getContentPane().add(messageLabel, gridConstraints);
    }

    textArea.setColumns(40);
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setRows(10);
    scrollPane.setViewportView(textArea);

    { GridBagConstraints gridConstraints;
      gridConstraints = new GridBagConstraints();
      gridConstraints.gridx = 0;
      // The gridy values 0, 20 and 30 only set the row order; GridBagLayout gives the unused rows
      // between them no space.
      gridConstraints.gridy = 20;
      gridConstraints.fill = GridBagConstraints.BOTH;
      gridConstraints.weightx = 1.0;
      // The text area's scroll pane takes all extra space when the dialog is resized.
      gridConstraints.weighty = 1.0;
      gridConstraints.insets = new Insets(10, 10, 0, 10);
      getContentPane().add(scrollPane, gridConstraints);
    }

    buttonPanel.setLayout(new GridBagLayout());

    okButton.setText(LordeNor.messages.getString("OK"));
    okButton.addActionListener(this);
    { GridBagConstraints gridConstraints;
      gridConstraints = new GridBagConstraints();
      gridConstraints.gridx = 0;
      gridConstraints.gridy = 0;
      gridConstraints.anchor = GridBagConstraints.WEST;
      // Weight on OK, anchored west, pushes the Copy button to the right edge of the panel.
      gridConstraints.weightx = 1.0;
      buttonPanel.add(okButton, gridConstraints);
    }

    copyButton.setText(LordeNor.messages.getString("Copy_to_clipboard"));
    copyButton.addActionListener(this);
    { GridBagConstraints gridConstraints;
      gridConstraints = new GridBagConstraints();
      gridConstraints.gridx = 10;
      gridConstraints.gridy = 0;
      buttonPanel.add(copyButton, gridConstraints);
    }

    { GridBagConstraints gridConstraints;
      gridConstraints = new GridBagConstraints();
      gridConstraints.gridx = 0;
      gridConstraints.gridy = 30;
      gridConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridConstraints.weightx = 1.0;
      gridConstraints.insets = new Insets(10, 10, 10, 10);
      getContentPane().add(buttonPanel, gridConstraints);
    }

    // pack sizes the dialog from the text area's 40 columns and 10 rows.
    pack();
    textArea.setWrapStyleWord(true);
    // The dialog is placed using the owner's bounds, so a null owner throws here; showError
    // swallows that.
    AppUtil.placeWindow(this, null, owner.getBounds());
  }
  
  /**
   * Builds the text as trace.toString(), then one CRLF-separated line per stack frame, then " ||
   * context" and " || Error code: ..." when those are non-empty. context must not be null.
   */
  private void display(Throwable trace, String context) {
    errorText = trace.toString();
    StackTraceElement[] stack = trace.getStackTrace();
    for (StackTraceElement frame : stack) errorText += "\r\n" + frame.toString();
    if (!context.equals("")) errorText += " || " + context;
    if (!errorCode.equals("")) errorText += " || Error code: " + errorCode;
    textArea.setText(errorText);
    // Blocks until OK or the window close hides the dialog, then releases its resources.
    setVisible(true);
    dispose();
  }
  
  /**
   * Static and shared by every report. It must stay non-null, or display throws and showError
   * swallows it, so no dialog appears.
   */
  static String errorCode = "";
  
  /**
   * Every failure, including a null owner or a null context, is swallowed, so reporting an error can
   * never throw into the caller.
   */
  public static void showError(Frame owner, Throwable trace, String context) {
    try {
      ErrorDialog dialog = new ErrorDialog(owner);
      dialog.display(trace, context);
    } catch (Throwable t) {}
  }
  
  /**
   * Same as the Frame form, for errors raised while another dialog is open.
   */
  public static void showError(Dialog owner, Throwable trace, String context) {
    try {
      ErrorDialog dialog = new ErrorDialog(owner);
      dialog.display(trace, context);
    } catch (Throwable t) {}
  }
  
  public final void actionPerformed(ActionEvent e) {
    if (e.getSource() == copyButton) {
      StringSelection selection = new StringSelection(errorText);
      Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
      // The StringSelection serves as both the contents and their clipboard owner. The dialog
      // stays open after copying.
      clip.setContents(selection, selection);
      return;
    }
    // Hiding the dialog ends the blocking setVisible call in display, which then disposes it.
    if (e.getSource() == okButton) setVisible(false);
  }
}
