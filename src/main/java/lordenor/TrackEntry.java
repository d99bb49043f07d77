package lordenor;

final class TrackEntry {
  String name;
  Cursor2 position;

  /**
   * The cursor starts at tick and steps back via retreat(true).
   */
  TrackEntry(String text, long tick, LordeNor app, TickOrder[] regions) {
    name = text;
    position = new Cursor2(app.timeline, regions);
    position.absoluteTick = tick;
    position.retreat(true);
  }
}
