/*
 * Hands a dropped file to AppUtil.openFile and, when that yields a SourceFile, opens it as a song
 * through the owner.
 */
package lordenor;

final class FileOpener implements Runnable {

private DropHandler handler;
private java.io.File file;



public FileOpener(DropHandler handler, java.io.File file) {
	this.handler = handler;
	this.file    = file;
}

public final void run() {
	SourceFile sf = AppUtil.openFile(handler.owner, null, "Open_a_MIDI_file_inside", "Open", this.file);
	if (sf != null) handler.owner.openSong(sf, false);
}

} // class.
