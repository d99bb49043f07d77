/*
 * Declares no fields or methods; Song.tracks holds an array of it.
 */
package lordenor;

final class SongTrack {
}
