package lordenor;

final class TrackEntry {
  String name;
  BarBeatCursor position;

  /**
   * The cursor starts at tick and steps back via fromTick(true).
   */
  TrackEntry(String text, long tick, LordeNor app, TickOrder[] regions) {
    name = text;
    position = new BarBeatCursor(app.timeline, regions);
    position.absoluteTick = tick;
    position.fromTick(true);
  }
}
