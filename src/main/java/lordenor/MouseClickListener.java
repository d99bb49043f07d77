package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickListener extends MouseAdapter
{
  private LordeNor hive;

  MouseClickListener(LordeNor hive)
  {
    this.hive = hive;
  }

  @Override
  public final void mouseClicked(MouseEvent e)
  {
    // Clicks are ignored unless a file, a mixer and a selection are all present and
    // click-to-select is on.
    if ((LordeNor.currentFile != null) && (hive.midiPlayer != null) && (hive.scoreCanvas != null) && LordeNor.settings.active)
      hive.scoreCanvas.handleClick(e.getX(), hive.midiPlayer, e);
  }
}
