package lordenor;

import java.awt.Color;

/**
 * Task that updates transpose display
 */
final class TransposeDisplayUpdater implements Runnable
{

  /**
   * Owner
   */
  private LordeNor hive;

  /**
   * Constructor
   */
  TransposeDisplayUpdater(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Update the display
   */
  public final void run()
  {
    final int last = hive.bandCount;
    // The previous value is kept in last so a refresh runs only on a real change.
    hive.bandCount = hive.player.selectedSlot;
    // Zero shift clears every field and restores the accent colour.
    if (hive.bandCount == 0)
    {
      hive.semitonesValueLabel.setText("");
      hive.semitonesPanel.setBackground(LordeNor.accentColor);
      hive.octavesValueLabel.setText("");
      hive.octavesPanel.setBackground(LordeNor.accentColor);
      hive.intervalLabel.setText("");
      hive.intervalPanel.setBackground(LordeNor.accentColor);
      hive.directionLabel.setIcon(LordeNor.icons[0]);
      hive.directionPanel.setBackground(LordeNor.accentColor);
    }
    else
    {
      final Color fg = AppUtil.getColor((hive.bandCount > 0) ? 6 : 7);
      hive.semitonesValueLabel.setText(String.valueOf(hive.bandCount));
      hive.semitonesPanel.setBackground(fg);
      // Octaves and the interval come from the absolute value: -14 gives octave 1 and index 2.
      final int absolute = (hive.bandCount >= 0) ? hive.bandCount : -hive.bandCount;
      hive.octavesValueLabel.setText(String.valueOf(absolute / 12));
      hive.octavesPanel.setBackground(fg);
      hive.intervalLabel.setText(hive.intervalLabels[absolute % 12]);
      hive.intervalPanel.setBackground(fg);
      hive.directionLabel.setIcon(LordeNor.icons[(hive.bandCount > 0) ? 22 : 6]);
      hive.directionPanel.setBackground(fg);
    }
    // Both buttons are enabled only when the shift differs from the default pitch.
    hive.nowButton.setEnabled(hive.bandCount != hive.defaultPitch);
    hive.soonButton.setEnabled(hive.bandCount != hive.defaultPitch);
    hive.autoScroll2 = true;
    if (LordeNor.settings.dirty && (last != hive.bandCount))
      hive.refreshView(false);
  }
}
