/*
 * Reads the player's requested transpose into the owner and shows it as semitones, octaves,
 * interval name and direction icon, colouring the panels by the sign of the shift. It then enables
 * or disables the two transpose buttons, turns on auto scrolling, and refreshes the view when
 * transposed display is on and the shift has changed.
 */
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
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  TransposeDisplayUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Update the display
   */
  public final void run()
  {
    // The previous shift is kept so the refresh at the end runs only on a real change.
    final int last = lordeNor.transposeNow;
    lordeNor.transposeNow = lordeNor.player.requestedTranspose;
    if (lordeNor.transposeNow == 0)
    {
      lordeNor.semitonesValueLabel.setText("");
      lordeNor.semitonesPanel.setBackground(LordeNor.accentColor);
      lordeNor.octavesValueLabel.setText("");
      lordeNor.octavesPanel.setBackground(LordeNor.accentColor);
      lordeNor.intervalLabel.setText("");
      lordeNor.intervalPanel.setBackground(LordeNor.accentColor);
      lordeNor.directionLabel.setIcon(LordeNor.icons[0]);
      lordeNor.directionPanel.setBackground(LordeNor.accentColor);
    }
    else
    {
      // Colour index 6 is used for upward shifts and 7 for downward ones; a zero shift uses the
      // accent colour instead.
      final Color background = AppUtil.getColor((lordeNor.transposeNow > 0) ? 6 : 7);
      lordeNor.semitonesValueLabel.setText(String.valueOf(lordeNor.transposeNow));
      lordeNor.semitonesPanel.setBackground(background);
      // Example: -14 gives absolute 14, so octaves shows 14 / 12 = 1 and the interval label is
      // entry 14 % 12 = 2, while the sign stays in the semitone text.
      final int absolute = (lordeNor.transposeNow >= 0) ? lordeNor.transposeNow : -lordeNor.transposeNow;
      lordeNor.octavesValueLabel.setText(String.valueOf(absolute / 12));
      lordeNor.octavesPanel.setBackground(background);
      lordeNor.intervalLabel.setText(lordeNor.intervalLabels[absolute % 12]);
      lordeNor.intervalPanel.setBackground(background);
      lordeNor.directionLabel.setIcon(LordeNor.icons[(lordeNor.transposeNow > 0) ? 22 : 6]);
      lordeNor.directionPanel.setBackground(background);
    }
    // Both buttons are enabled only when the shift differs from transposeThen.
    lordeNor.nowButton.setEnabled(lordeNor.transposeNow != lordeNor.transposeThen);
    lordeNor.soonButton.setEnabled(lordeNor.transposeNow != lordeNor.transposeThen);
    // autoScroll is set on every run, whether or not the shift changed.
    lordeNor.autoScroll = true;
    if (LordeNor.settings.showTransposed && (last != lordeNor.transposeNow))
      lordeNor.refreshView(false);
  }
}
