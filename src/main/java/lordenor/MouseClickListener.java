/*
 * Passes mouse clicks to the score canvas with the click's x position and the MIDI player, but
 * only while a file is open, the player and canvas exist and the score is switched on.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickListener extends MouseAdapter
{
  private LordeNor lordeNor;

  MouseClickListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  @Override
  public final void mouseClicked(MouseEvent e)
  {
    if ((LordeNor.currentFile != null) && (lordeNor.midiPlayer != null) && (lordeNor.scoreCanvas != null) && LordeNor.settings.scoreOn)
      lordeNor.scoreCanvas.handleClick(e.getX(), lordeNor.midiPlayer, e);
  }
}
