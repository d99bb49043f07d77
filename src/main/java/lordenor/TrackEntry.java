package lordenor;

final class TrackEntry {
  String name;
  BarBeatCursor model;

  /**
   * The cursor starts at tick t and steps back via fromTick(true).
   */
  TrackEntry(String s, long t, LordeNor app, TickOrder[] so) {
    name = s;
    model = new BarBeatCursor(app.timeline, so);
    model.absoluteTick = t;
    model.fromTick(true);
  }
}
