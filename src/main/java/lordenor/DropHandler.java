package lordenor;

public final class DropHandler extends javax.swing.TransferHandler {

LordeNor owner;

public DropHandler(LordeNor owner) {
	this.owner = owner;
}

@Override
public final boolean importData(javax.swing.JComponent c, java.awt.datatransfer.Transferable t) {
	// Take the first dropped file, or a file name given as text. The file must exist.

	java.io.File file = null;
	try {
		// A list of files.
		file = (java.io.File) ((java.util.List)
			t.getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor)).get(0);
	} catch (java.awt.datatransfer.UnsupportedFlavorException ex) {
		try {
			// Otherwise, a file name given as text.
			java.awt.datatransfer.DataFlavor[] flavs = t.getTransferDataFlavors();
			for (java.awt.datatransfer.DataFlavor flav : flavs)
			if (flav.isRepresentationClassCharBuffer()) {
				java.nio.CharBuffer cbuff= (java.nio.CharBuffer) t.getTransferData(flav);
				
				// Reject overly long text.
				if (cbuff.length() > 2000) return false;
				StringBuffer sbu = new StringBuffer();
				try {
					char ch;
					// Reading stops at the first tab or line break, or at the end of the buffer,
					// which throws.
					for (;; sbu.append(ch))
					switch ((ch = cbuff.get())) {
					case '\t':
					case '\n':
					case '\r':
						throw new Exception("");
					}
				} catch (Throwable t1) { }
					
				// Take that string as a file name.
				String s = sbu.toString().trim();
				// Strips a file URL prefix; percent escapes are kept as is.
				if (s.startsWith("file://")) s = s.substring(7);
				file = new java.io.File(s);
			}
		} catch (Throwable t1) { return false; }
	} catch (Throwable ex) { return false; }
	
	if (file == null || !file.exists()) return false;
	
	// Open the file later on the event thread.
	javax.swing.SwingUtilities.invokeLater(new FileOpener(this, file));
	return true;
}

@Override
public final boolean canImport(javax.swing.JComponent c, java.awt.datatransfer.DataFlavor[] fl) {
	// Accept file lists and text (also "file://" URLs).
	for (java.awt.datatransfer.DataFlavor df : fl)
	if (df.equals(java.awt.datatransfer.DataFlavor.javaFileListFlavor)
	|| df.isRepresentationClassCharBuffer())
		return true;
	return false;
}

} // class.
