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
    final int last = hive.transposeNow;
    // The previous value is kept in last so a refresh runs only on a real change.
    hive.transposeNow = hive.player.requestedTranspose;
    // Zero shift clears every field and restores the accent colour.
    if (hive.transposeNow == 0)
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
      final Color fg = AppUtil.getColor((hive.transposeNow > 0) ? 6 : 7);
      hive.semitonesValueLabel.setText(String.valueOf(hive.transposeNow));
      hive.semitonesPanel.setBackground(fg);
      // Octaves and the interval come from the absolute value: -14 gives octave 1 and index 2.
      final int absolute = (hive.transposeNow >= 0) ? hive.transposeNow : -hive.transposeNow;
      hive.octavesValueLabel.setText(String.valueOf(absolute / 12));
      hive.octavesPanel.setBackground(fg);
      hive.intervalLabel.setText(hive.intervalLabels[absolute % 12]);
      hive.intervalPanel.setBackground(fg);
      hive.directionLabel.setIcon(LordeNor.icons[(hive.transposeNow > 0) ? 22 : 6]);
      hive.directionPanel.setBackground(fg);
    }
    // Both buttons are enabled only when the shift differs from transposeThen.
    hive.nowButton.setEnabled(hive.transposeNow != hive.transposeThen);
    hive.soonButton.setEnabled(hive.transposeNow != hive.transposeThen);
    hive.autoScroll = true;
    if (LordeNor.settings.dirty && (last != hive.transposeNow))
      hive.refreshView(false);
  }
}
