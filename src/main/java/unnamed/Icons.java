package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The interface's images: blank placeholders made in code (a transparent PNG, and an icon holding it). */
public final class Icons {

	/** A transparent 16x16 PNG. */
	public static final byte[] blank = png();
	/** An ICO file with the blank PNG as its one 16x16 image. */
	public static byte[] favicon = ico(blank);

	private static byte[] png() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A new ARGB image starts fully transparent.
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
		} catch (final IOException e) {
			// A failure here stops the class from loading.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] ico(final byte[] png) {
		final int n = png.length;
		final byte[] ico = new byte[22 + n];
		// The length is stored low byte first in 4 bytes: 300 gives 44, 1, 0, 0. The PNG starts at
		// byte 22.
		final byte[] head = { 0, 0, 1, 0, 1, 0, 16, 16, 0, 0, 1, 0, 32, 0, (byte) n, (byte) (n >> 8), (byte) (n >> 16),
				(byte) (n >> 24), 22, 0, 0, 0 };
		System.arraycopy(head, 0, ico, 0, 22);
		System.arraycopy(png, 0, ico, 22, n);
		return ico;
	}

	private Icons() { }
}
