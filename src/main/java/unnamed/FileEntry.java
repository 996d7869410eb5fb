package unnamed;

import java.io.File;

/** A cached file of a folder listing, with what its stored response headers tell. */
public final class FileEntry {
	public final File file;
	/** The decoded file name, and for a recursive listing the folder path below the listed one. */
	public final String name, path;
	/** 0 page, 2 document (both listed and paged), 1 embedded resource; -1 unknown. */
	public int kind = -1;
	/** The content category 1-12 (EntryReader.typeOf), 0 unknown. */
	public int type;
	/** The position of the content category in the type sort. */
	public int rank;
	public String contentType, url;
	public long size, date;

	/**
	 * Form for a flat listing, where the path is empty.
	 */
	public FileEntry(File file, String name) {
		this(file, "", name);
	}

	public FileEntry(File file, String path, String name) {
		this.file = file;
		this.path = path;
		this.name = name;
	}
}
