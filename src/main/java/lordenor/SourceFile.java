/*
 * Describes a readable input that is either a plain file or an entry inside a zip archive, written
 * as a path where '?' separates archive from entry. Constructors fill name, path and parentPath
 * and set valid. openStream opens and caches one stream, reopening the archive for entries, and
 * closeStream releases it. A failed open clears valid, so later calls return null.
 */
package lordenor;

public final class SourceFile {

private String name, path, parentPath;

private boolean isZipEntry;
private boolean valid = false; // Nothing yet worked on.

private java.io.File file = null;
private java.util.zip.ZipEntry entry = null;

private java.util.zip.ZipFile zipFile = null;
private java.io.InputStream stream = null;



/**
 * Without '?' the path is a plain file; otherwise the text before the first '?' is the archive and
 * the rest the entry, e.g. "a.zip?dir/x.mid".
 */
public SourceFile(String path) {
	// Try to open a file without first knowing which type it may be.
	int mark;
	if ((mark = path.indexOf("?")) < 0) {
		valid = initFromFile(new java.io.File(path));
		return; // Done!
	}
	java.util.zip.ZipFile zip = null;
	try {
		// Has to be a zip entry, e.g. some "*.zip?file".
		java.io.File zipPath = new java.io.File(path.substring(0, mark));
		valid = initFromZipEntry(
			zipPath,
			(zip = new java.util.zip.ZipFile(zipPath))
				.getEntry(path.substring(mark + 1))
		);
	} catch (Exception ex) {
	}
	// The archive is only probed here; openStream reopens it.
	if (zip != null) try { zip.close(); } catch (Exception ex) { }
	
	// Even when not valid, notice the path.
	if (!valid) {
		this.path = path;
		int slash;
		// The name never starts before the '?': for "/m/a.zip?x.mid", name is "x.mid" and
		// parentPath "/m/a.zip".
		if ((slash = this.path.lastIndexOf('/')) < mark)
			slash = mark;
		name = this.path.substring(slash + 1);
		parentPath = this.path.substring(0, slash);
	}
}

public SourceFile(java.io.File f) {
	valid = initFromFile(f);
}

public SourceFile(java.io.File zipFile, java.util.zip.ZipEntry e) {
	valid = initFromZipEntry(zipFile, e);
}

public final boolean isValid() {
	return valid;
}

private boolean initFromFile(java.io.File f) {
	isZipEntry = false;
	
	// Cache some file information.
	path = f.getAbsolutePath();
	name = f.getName();
	parentPath = f.getParent();
	// The path fields are set before the check, so an invalid file still reports its names.
	if (!checkFile(f)) return false;
	
	f.length();
	f.lastModified();

	return true;
}

private boolean initFromZipEntry(java.io.File zipFile, java.util.zip.ZipEntry e) {
	isZipEntry = true;
	
	if (!checkFile(zipFile) || e == null) return false;
	entry = e;
	
	int mark;
	// For entry "dir/x.mid" in /m/a.zip: path "/m/a.zip?dir/x.mid", parentPath "/m/a.zip?dir",
	// name "x.mid"; an entry ending in '/' yields an empty name and fails.
	path = zipFile.getAbsolutePath() + "?" + (name = entry.getName());
	if ((mark = name.lastIndexOf('/')) >= 0) {
		parentPath = zipFile.getAbsolutePath() + "?" + name.substring(0, mark);
		name = name.substring(mark + 1);
		if (name.length() == 0) return false;
	} else
		parentPath = zipFile.getAbsolutePath();
	
	e.getSize();
	e.getTime();

	return true;
}

private boolean checkFile(java.io.File x) {
	// Stores the file even when the check fails; for zip entries this is the archive.
	file = x;
	return file != null && file.exists()
		&& !(file.isDirectory()) && file.canRead();
}

public final java.io.File getFile() {
	return file;
}

public final java.io.InputStream openStream() {
	if (valid == false) return null;

	// A cached stream is returned again until closeStream.
	if (stream == null) try {
		if (isZipEntry) {
			stream = (zipFile = new java.util.zip.ZipFile(file))
				.getInputStream(entry);
		} else
			stream = new java.io.FileInputStream(file);
	} catch (Throwable t) {
		valid = false;
		stream = null;
		if (zipFile != null) try { zipFile.close(); } catch (Throwable ex) { }
		zipFile = null;
		return null;
	}

	return stream;
}

/**
 * Opens and keeps the stream, so a later openStream returns that same stream.
 */
public final boolean canOpen() {
	return (openStream() != null);
}

public final void closeStream() {
	if (stream == null) return;
	try { stream.close(); } catch (Throwable t) { }
	if (zipFile != null) try { zipFile.close(); } catch (Throwable t) { }
	stream = null;
	zipFile = null;
}

public final String getPath() {
	return path;
}

public final String getName() {
	return name;
}

public final String getParentPath() {
	return parentPath;
}

} // class.
