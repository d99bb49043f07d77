/*
 * A text label at a time position; Song keeps them in entries and looks them up through labelAt.
 */
package lordenor;

final class Marker {
  long position;
  String text;
}
