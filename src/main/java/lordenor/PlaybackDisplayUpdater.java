/*
 * Copies the player's play tick and timing values while holding the player's lock, turns the tick
 * into a bar position through the position cursor, and writes each changed part to its text field.
 * nowCursor keeps the values last shown, so a field is rewritten only when its part differs. The
 * score view is then scrolled with the copied reference tick, elapsed micros and tempo.
 */
package lordenor;

/**
 * Task that synchronizes display with playback
 */
final class PlaybackDisplayUpdater implements Runnable
{
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  PlaybackDisplayUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Run task
   */
  public final void run()
  {
    // These locals hold one consistent snapshot taken inside the lock, so the slower display work
    // below runs without holding the player.
    final long refTick;
    final long refPosition;
    final long tempo;
    synchronized(lordeNor.player)
    {
      lordeNor.positionCursor.absoluteTick = lordeNor.player.playTick;
      refTick = lordeNor.player.refTick;
      refPosition = lordeNor.player.elapsedMicros;
      tempo = lordeNor.player.tempo;
    }
    // At or past endTick only a drawn score is finished; the fields are not refreshed.
    if (lordeNor.positionCursor.absoluteTick >= lordeNor.endTick)
    {
      if (lordeNor.scoreDrawn)
        lordeNor.scoreCanvas.refresh();
    }
    else if (lordeNor.positionCursor.fromTick(false))
    {
      // Shown numbers are one-based: a cursor bar of 0 appears as "1", and the same holds for
      // running bar, beat and 96th.
      if (lordeNor.positionCursor.barNumber != lordeNor.nowCursor.barNumber)
      {
        lordeNor.nowBarField.setText(String.valueOf(1 + lordeNor.positionCursor.barNumber));
        lordeNor.nowCursor.barNumber = lordeNor.positionCursor.barNumber;
      }
      if (lordeNor.positionCursor.turn != lordeNor.nowCursor.turn)
      {
        // Turn 0 is shown as empty text.
        lordeNor.nowTurnField.setText((lordeNor.positionCursor.turn == 0) ? "" : String.valueOf(1 + lordeNor.positionCursor.turn));
        lordeNor.nowCursor.turn = lordeNor.positionCursor.turn;
      }
      if (lordeNor.positionCursor.runningBar != lordeNor.nowCursor.runningBar)
      {
        lordeNor.nowRunningField.setText(String.valueOf(1 + lordeNor.positionCursor.runningBar));
        lordeNor.nowCursor.runningBar = lordeNor.positionCursor.runningBar;
      }
      if (lordeNor.positionCursor.step != lordeNor.nowCursor.step)
      {
        lordeNor.nowBeatField.setText(String.valueOf(1 + lordeNor.positionCursor.step));
        lordeNor.nowCursor.step = lordeNor.positionCursor.step;
      }
      if (lordeNor.positionCursor.subStep != lordeNor.nowCursor.subStep)
      {
        lordeNor.now96thField.setText(String.valueOf(1 + lordeNor.positionCursor.subStep));
        lordeNor.nowCursor.subStep = lordeNor.positionCursor.subStep;
      }
      // Scrolling happens only when the tick was below endTick, fromTick succeeded and the score
      // has been drawn.
      if (lordeNor.scoreDrawn)
        lordeNor.scoreCanvas.updateScroll(lordeNor.positionCursor.absoluteTick, refTick, refPosition, tempo);
    }
  }
}
