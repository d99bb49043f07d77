package lordenor;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Passes key events to the first key handler that is set.
 * If all are null false will be returned for the key event.
 */
public final class KeyDispatcher implements KeyEventDispatcher{
  public static LordeNor lordeNor = null;
  public static KeyCaptureDialog keyDialog = null;
  public static KeyHandler keyHandler = null;
  public static FileOptionsDialog fileOptionsDialog = null;

  @Override
  public final boolean dispatchKeyEvent(final KeyEvent e){
    // Only the first non-null handler sees the event, so a set lordeNor hides all the others even
    // when it returns false.
    if(lordeNor != null)
      return lordeNor.handleKeyEvent(e);
    else if(keyHandler != null)
      return keyHandler.onKeyEvent(e);
    else if(keyDialog != null)
      return keyDialog.handleKeyEvent(e);
    else if(fileOptionsDialog != null)
      return fileOptionsDialog.handleEditKey(e);
    // Returning false lets the focus manager deliver the event normally.
    return false;
  }
}
