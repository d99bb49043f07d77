package lordenor;

final class TrackEntry {
  String name;
  Cursor2 model;

  /**
   * The cursor starts at tick t and steps back via retreat(true).
   */
  TrackEntry(String s, long t, LordeNor app, TickOrder[] so) {
    name = s;
    model = new Cursor2(app.timeline, so);
    model.absoluteTick = t;
    model.retreat(true);
  }
}
