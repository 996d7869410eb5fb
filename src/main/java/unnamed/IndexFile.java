package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * One file of the search index. A count is stored in 7-bit groups (low group first, high bit set
 * while more follow), a string as the count of its UTF-8 bytes and the bytes, a pointer and an id
 * as 4 bytes.
 */
public class IndexFile {
	public final RandomAccessFile file;

	/** Opens the file for reading. */
	public IndexFile(File f) throws IOException {
		this(f, "r");
	}

	/** Opens the file in a {@link RandomAccessFile} mode ("r" or "rw"). */
	public IndexFile(File f, String mode) throws IOException {
		file = new RandomAccessFile(f, mode);
	}

	public void seek(long position) throws IOException {
		file.seek(position);
	}

	public void skip(int n) throws IOException {
		// May move past the end of the file. A read there then fails.
		file.seek(file.getFilePointer() + n);
	}

	public int readCount() throws IOException {
		int value = 0, shift = 0, b;
		do {
			b = file.readUnsignedByte();
			// 300 is stored as 0xAC 0x02: the low 7 bits 44 with the high bit set, then 2.
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	public long readPointer() throws IOException {
		// Unsigned, so pointers up to 4 GiB read as non-negative.
		return file.readInt() & 0xFFFFFFFFL;
	}

	public int readId() throws IOException {
		return file.readInt();
	}

	public String readString() throws IOException {
		// The count is in UTF-8 bytes, not chars.
		byte[] b = new byte[readCount()];
		file.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	public void writeCount(int value) throws IOException {
		// Counts are meant to be non-negative. Each group takes 7 bits, low group first.
		for (; value >= 0x80; value >>>= 7) file.write(value & 0x7F | 0x80);
		file.write(value);
	}

	public void writePointer(long pointer) throws IOException {
		// Only the low 32 bits are written.
		file.writeInt((int) pointer);
	}

	public void writeId(int id) throws IOException {
		file.writeInt(id);
	}

	public void writeString(String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeCount(b.length);
		file.write(b);
	}
}
