/*
 * Loads, checks and stores a registration record, and publishes the outcome in static fields.
 * loadLicense picks the first existing candidate file and readLicenseText normalizes its text.
 * applyRegistration parses the key=value lines into the shared license object and checks a
 * signature over its fields, falling back to a key check with a short grace period. It then
 * rebuilds the status bit set and derives the edition and mode flags. saveLicense writes the
 * record back, and importLicense lets a user choose a file, decrypt it with a password if needed,
 * and apply it.
 */
package unnamed;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class LicenseManager
{
	public static final Settings defaultLanguage = Settings.DEFAULT_LANGUAGE;
	public static final DateFormats license = new DateFormats();

	/**
	 * Copy of license.editionCode, refreshed by each applyRegistration.
	 */
	public static int licenseType;
	/**
	 * Together with the other mode flags below, recomputed only at the end of applyRegistration.
	 */
	public static boolean trialMode;
	public static boolean proMode;
	public static boolean businessMode;
	public static boolean suiteMode;
	public static boolean enterpriseMode;
	public static boolean ultimateMode;

	public static String edition = "professional";
	public static String productName;
	public static String productLabel;
	/**
	 * Bit set rebuilt by each applyRegistration: 1 = no language entry, 2 = key check passed, 4 =
	 * active, 8 = flagged license or grace period, 16 = expired.
	 */
	private static int status = 0;

	/**
	 * Directory the import dialog opens in; it starts at the config directory.
	 */
	private File lastDirectory = null;

	private LicenseManager()
	{
		loadLicense();
		// Records the edition of the license loaded during construction as the active one.
		license.activeEdition = license.editionCode;
	}

	public static void loadLicense()
	{
		File file = new File(defaultLanguage.configDir, "config/license/MM3-WebAssistant.license");
		// Candidates are tried in order: .license, fallback.license, then the .key file under
		// license/. The last path under config/ is used even when it does not exist, since
		// readLicenseText absorbs the read failure.
		if(!file.isFile() && !(file = new File(defaultLanguage.configDir,
				"config/license/fallback.license")).isFile()
			&& !(file = new File(defaultLanguage.configDir, "config/license/MM3-WebAssistant.key"))
					.isFile())
		{
			file = new File(defaultLanguage.configDir, "config/MM3-WebAssistant.key");
		}
		applyRegistration(readLicenseText(file), false);
	}

	public static boolean hasFlag(int mask)
	{
		// True when any bit of mask is set, e.g. hasFlag(16) after an expired check.
		return (status & mask) > 0;
	}

	public static boolean isFullyActive()
	{
		// Needs both bit 1 and bit 4: status 13 (1|4|8) gives true, status 4 alone gives false.
		return (status & 5) == 5;
	}

	/**
	 * Any exception, including a bad key or bad base64, leaves the result false.
	 */
	private static boolean verifySignature()
	{
		boolean isValid = false;
		try
		{
			Signature sig = Signature.getInstance("");
			sig.initVerify(KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes)));

			DateFormats dc = license;
			StringBuilder payload = new StringBuilder(500).append(dc.productPart()).append(dc.languagePart());
			// Only the first four characters of licenseText are signed data; the characters after
			// them are decoded as the signature, so "ABCDxyz" signs "ABCD" and checks against
			// "xyz".
			if(dc.licenseText != null && dc.licenseText.length() >= 4)
			{
				payload.append(dc.licenseText.substring(0, 4));
			}
			payload.append(dc.addressPart());
			if(dc.hasEmail())
			{
				payload.append(dc.email);
			}
			if(dc.serial != null)
			{
				payload.append(StringCodec.hashValue(dc.serial));
			}
			if(dc.hasNames())
			{
				payload.append(dc.nameLabel());
				if(dc.firstName != null)
				{
					payload.append(StringCodec.encodeValue(dc.firstName));
				}
				if(dc.lastName != null)
				{
					payload.append(StringCodec.encodeValue(dc.lastName));
				}
			}
			if(dc.hasMessage())
			{
				payload.append(StringCodec.encodeValue(dc.message));
			}
			if(dc.hasCoupon())
			{
				payload.append(StringCodec.encodeValue(dc.coupon));
			}

			// The payload must be built in exactly this field order and charset, or signatures on
			// existing records stop verifying.
			sig.update((payload.toString()).getBytes("ISO-8859-1"));
			dc = license;
			isValid = sig.verify(ByteCodec.toBytes(ByteCodec.fromBase64(
					(dc.licenseText != null && dc.licenseText.length() > 4)
						? dc.licenseText.substring(4) : "")));
		}
		catch(Exception ignored) {}
		return isValid;
	}

	/**
	 * Returns whether the new status carries bit 4 (active).
	 */
	private static boolean applyRegistration(String registerText, boolean fromFile)
	{
		// Reset first so that fields missing from the new text don't carry over from the previous
		// record.
		license.reset();
		Preferences prefs = new ArgParser();
		int registerVersion = parseLicenseFields(registerText, prefs);

		license.setCompany(prefs.get("company", null));
		// Set to 1 when the cleaned address is empty, 0 otherwise.
		license.addressMissing = "".equals(DateFormats.cleanString(prefs.get("address", null))) ? 1 : 0;
		license.setFirstName(prefs.get("firstName", null));
		license.setLastName(prefs.get("lastName", null));
		// The snake_case keys are read only when the camelCase key gave no name.
		if(!license.hasFirstName())
		{
			license.setFirstName(prefs.get("first_name", null));
		}
		if(!license.hasLastName())
		{
			license.setLastName(prefs.get("last_name", null));
		}
		license.setEmail(prefs.get("email", null));
		license.language = Settings.parseLanguage(prefs.get("language", null));
		license.setLicenseText(prefs.get("license", null));
		license.setRegisterDate(prefs.get("registerDate", null));
		DateFormats dc = license;
		dc.updateDate = DateFormats.parseDate(prefs.get("updateDate", null));
		if(dc.updateDate > 0)
		{
			// Moves the update date to the last millisecond of that day
			try
			{
				Calendar cal = Calendar.getInstance(DateFormats.dateFormat.getTimeZone(), Locale.ENGLISH);
				cal.setLenient(true);
				cal.setTimeInMillis(dc.updateDate);
				// Calendar fields 14, 13, 12 and 11 are MILLISECOND, SECOND, MINUTE and
				// HOUR_OF_DAY, which gives 23:59:59.999 in the date format's time zone.
				cal.set(14, 999);
				cal.set(13, 59);
				cal.set(12, 59);
				cal.set(11, 23);
				dc.updateDate = cal.getTimeInMillis();
			}
			catch(Exception ignored) {}
		}
		license.message = DateFormats.cleanString(prefs.get("message", null));
		license.coupon = DateFormats.cleanString(prefs.get("coupon", null));
		license.setKey(prefs.get("key", null));
		// Status restarts here, so bits from an earlier record never survive.
		status = (prefs.has("language") ? 0 : 1);

		if(verifySignature())
		{
			// The record is rewritten in the current format when it was imported or is older than
			// version 5. Only after a successful save is the legacy key file deleted: the config/
			// one for versions up to 3, the config/license/ one for version 4.
			if((fromFile || registerVersion < 5) && saveLicense())
			{
				try
				{
					if(registerVersion <= 3) new File(defaultLanguage.configDir, "config/MM3-WebAssistant.key").delete();
					else if(registerVersion <= 4) new File(defaultLanguage.configDir, "config/license/MM3-WebAssistant.key").delete();
				}
				catch(Exception ignored) {}
			}
			long expiry = license.updateDate;
			if(license.hasFlag(-1))
			{
				long now = System.currentTimeMillis();
				status |= 8;
				// For flagged licenses, bit 4 is set only while now lies between a fixed lower
				// bound and the expiry; otherwise bit 16 is set.
				status |= (1506204000797L <= now && now <= expiry) ? 4 : 16;
			}
			else
			{
				// A license with option 4 and a matching flag/tier pair is relabelled "Private"
				// and made active. Any other license is active when option 1 is enabled or its
				// expiry reaches a fixed cutoff.
				boolean isPrivate = false;
				if(license.isEnabled(4))
				{
					long tier = license.getCustomerType();
					if((license.hasFlag(10) && tier == 168L) || (license.hasFlag(0) && tier == 193L))
					{
						isPrivate = true;
					}
				}
				if(isPrivate)
				{
					license.setLicenseText("Private");
					status |= 4;
				}
				else
				{
					status |= (license.isEnabled(1) || 1508796000797L <= expiry) ? 4 : 16;
				}
			}
		}
		else if(isCryptoValid())
		{
			// Valid for four days after the registration date
			long now = System.currentTimeMillis();
			// 345,600,000 ms is 4 × 24 × 3,600,000. Bits 12 are 4|8, and updateDate is moved to
			// the end of the grace period.
			long banner = license.registerDate + 345600000L;
			if(now < banner)
			{
				status |= 12;
				license.updateDate = banner;
			}
		}

		licenseType = license.editionCode;
		productName = DateFormats.productNameFor(license.editionCode);
		edition = productName.toLowerCase();
		// Example: fully active with licenseType 3 gives trial false, pro false, business true,
		// ultimate false, enterprise true and suite true. When inactive, trial, pro and business
		// are true and the other three are false, and productLabel becomes "Private".
		boolean fullyActive = (status & 4) == 4;
		productLabel = fullyActive ? productName : "Private";
		trialMode = !fullyActive || licenseType == 1;
		proMode = trialMode || (fullyActive && licenseType == 2);
		businessMode = proMode || (fullyActive && licenseType == 3);
		ultimateMode = fullyActive && licenseType == 4;
		enterpriseMode = ultimateMode || (fullyActive && licenseType == 3);
		suiteMode = enterpriseMode || (fullyActive && licenseType == 2);
		return fullyActive;
	}

	/**
	 * Sets bit 2 whenever KeyChecker accepts the key text. It returns true only if the license
	 * also meets the four conditions and decrypting licenseText matches the encrypted key value;
	 * any exception gives false.
	 */
	private static boolean isCryptoValid()
	{
		new KeyChecker();
		if(KeyChecker.isValid(license.getKeyText()))
		{
			status |= 2;
			if(license.isEnabled(4) && license.hasFlag(-1)
				&& license.isRegistered() && license.hasEncryptedKey())
			{
				try
				{
					String plain = license.getEncryptedKey();
					String pass = "";
					Cipher cipher = Cipher.getInstance("DES");
					cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
							new DESKeySpec(pass.getBytes("ISO-8859-1"))));
					return new String(cipher.doFinal(ByteCodec.toBytes(
								(license.licenseText != null) ? license.licenseText : "")),
								"ISO-8859-1").equals(plain);
				}
				catch(Exception ignored) {}
			}
		}
		return false;
	}

	/**
	 * Returns the version from a header line carrying the expected prefix, or 0 when that line is
	 * absent or its number fails to parse. Each trimmed line longer than two characters that
	 * doesn't start with # becomes an entry: "email = a@b" stores key "email" with the decoded
	 * "a@b", and a line without '=' stores a null value. An exception stops parsing but keeps the
	 * entries already stored.
	 */
	private static int parseLicenseFields(String text, Preferences table)
	{
		int version = 0;
		try
		{
			StringTokenizer lines = new StringTokenizer(text, "\n");
			if(lines.hasMoreTokens())
			{
				String header = lines.nextToken();
				if(header.startsWith("MM3-WebAssistant Register "))
				{
					// 26 is the length of the prefix checked above, and trim also removes a
					// trailing \r such as the one in the built-in fallback text.
					version = Integer.parseInt(header.substring(26).trim());
					while(lines.hasMoreTokens())
					{
						String line = lines.nextToken().trim();
						if(line.length() > 2 && line.charAt(0) != '#')
						{
							int eq = line.indexOf('=');
							if(eq == -1)
							{
								table.put(line, null);
							}
							else
							{
								table.put(line.substring(0, eq).trim(),
									StringCodec.decodeValue(line.substring(eq + 1).trim()));
							}
						}
					}
				}
			}
		}
		catch(Exception ignored) {}
		return version;
	}

	/**
	 * Drops empty and # lines and joins the rest with \n, returning the text only when it starts
	 * with the expected prefix. On any other outcome it returns "", except that detectEdition() ==
	 * 4 gets a built-in evaluation record.
	 */
	private static String readLicenseText(File file)
	{
		try
		{
			StringBuilder body = new StringBuilder(1000);
			StringTokenizer lines = new StringTokenizer(readFileText(file), "\n\r");
			while(lines.hasMoreTokens())
			{
				String line = lines.nextToken();
				if(line.length() > 0 && line.charAt(0) != '#')
				{
					body.append(line).append('\n');
				}
			}
			String data = body.toString();
			if(data.startsWith("MM3-WebAssistant "))
			{
				return data;
			}
		}
		catch(Exception ignored) {}

		if(WebAssistantHandler2.detectEdition() != 4)
		{
			return "";
		}
		return "MM3-WebAssistant Register 5\r\nlicense=MM3-WebAssistant Professional (Evaluation)";
	}

	/**
	 * The array is sized from file.length(); if the file is shorter than reported, the read loop
	 * stops at end of stream and leaves trailing zero bytes. A missing file throws to the caller.
	 */
	private static String readFileText(File file) throws IOException
	{
		int size = (int)file.length();
		InputStream in = new FileInputStream(file);
		byte[] bytes = new byte[size];
		int offset = 0;
		while(size > 0)
		{
			int n = in.read(bytes, offset, size);
			if(n == -1)
			{
				break;
			}
			size -= n;
			offset += n;
		}
		in.close();

		try
		{
			String candidate = new String(bytes, "ISO-8859-1");
			// Requiring the bytes to round-trip rejects a charset that would have replaced
			// unmappable bytes. The first charset that round-trips and yields the prefix wins;
			// otherwise the platform default is used.
			if(Arrays.equals(bytes, candidate.getBytes("ISO-8859-1")))
			{
				candidate = candidate.trim();
				if(candidate.startsWith("MM3-WebAssistant "))
				{
					return candidate;
				}
			}
		}
		catch(Exception ignored) {}

		try
		{
			String candidate = new String(bytes, "US-ASCII");
			if(Arrays.equals(bytes, candidate.getBytes("US-ASCII")))
			{
				candidate = candidate.trim();
				if(candidate.startsWith("MM3-WebAssistant "))
				{
					return candidate;
				}
			}
		}
		catch(Exception ignored) {}

		try
		{
			String candidate = new String(bytes, "ISO-8859-15");
			if(Arrays.equals(bytes, candidate.getBytes("ISO-8859-15")))
			{
				candidate = candidate.trim();
				if(candidate.startsWith("MM3-WebAssistant "))
				{
					return candidate;
				}
			}
		}
		catch(Exception ignored) {}

		try
		{
			String candidate = new String(bytes, "UTF-8");
			if(Arrays.equals(bytes, candidate.getBytes("UTF-8")))
			{
				candidate = candidate.trim();
				if(candidate.startsWith("MM3-WebAssistant "))
				{
					return candidate;
				}
			}
		}
		catch(Exception ignored) {}

		try
		{
			String candidate = new String(bytes, "UTF-16");
			if(Arrays.equals(bytes, candidate.getBytes("UTF-16")))
			{
				candidate = candidate.trim();
				if(candidate.startsWith("MM3-WebAssistant "))
				{
					return candidate;
				}
			}
		}
		catch(Exception ignored) {}

		return new String(bytes);
	}

	/**
	 * Writes a version 5 header plus the record in ISO-8859-1. A failed backup is ignored, but a
	 * failed main write returns false.
	 */
	public static boolean saveLicense()
	{
		StringBuilder header = createHeader("MM3-WebAssistant Register ", 5);
		String text = license.toLicenseText(header);
		try
		{
			File baseDir = new File(defaultLanguage.configDir, "config/license/");
			baseDir.mkdirs();
			try
			{
				// Only records with neither option 1 nor flag -1 get a time-stamped copy under
				// BackUp.
				if(!license.isEnabled(1) && !license.hasFlag(-1))
				{
					File backupDir = baseDir;
					try
					{
						backupDir = new File(backupDir, "/BackUp/");
						backupDir.mkdirs();
					}
					catch(Exception ignored) {}

					Writer w2 = new OutputStreamWriter(new FileOutputStream(new File(backupDir,
						new StringBuilder(100).append(DateFormats.productNameFor(license.editionCode))
							.append(' ')
							.append(new SimpleDateFormat("yyyy.MM.dd-HH.mm", Locale.ENGLISH)
								.format(new Date()))
							.toString())), "ISO-8859-1");
					w2.write(text);
					w2.flush();
					w2.close();
				}
			}
			catch(Exception ignored) {}

			Writer w = new OutputStreamWriter(new FileOutputStream(new File(baseDir,
				"MM3-WebAssistant.license")), "ISO-8859-1");
			w.write(text);
			w.flush();
			w.close();
			return true;
		}
		catch(Exception ignored) {}
		return false;
	}

	/**
	 * The parent directory of whatever file is selected is remembered even when the dialog is
	 * cancelled. Returns true only when the applied record is active and no expiry warning was
	 * shown.
	 */
	public final boolean importLicense(Component parent)
	{
		String text;
		if(lastDirectory == null)
		{
			lastDirectory = defaultLanguage.configDir;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(Messages.get(523));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(false);
		chooser.setCurrentDirectory(lastDirectory);
		chooser.setSelectedFile(new File(lastDirectory, "MM3-WebAssistantRegister.txt"));
		chooser.addChoosableFileFilter(new LicenseFileFilter());

		int returnVal = chooser.showOpenDialog(parent);
		File parentDir = chooser.getSelectedFile();
		if(parentDir != null && (parentDir = parentDir.getParentFile()) != null)
		{
			lastDirectory = parentDir;
		}
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			if((text = readLicenseText(chooser.getSelectedFile())).length() > 0)
			{
				boolean accepted = true;
				int newline = text.indexOf('\n');
				if(newline != -1 && text.substring(0, newline).startsWith(
						"MM3-WebAssistant Register Crypto "))
				{
					accepted = false;
					JTextField passwordField = Dialogs.INSTANCE.createField(new CryptoTextField(),
						null, 10);
					String[] options = new String[] {Messages.get(1005), Messages.get(996)};
					// The password prompt repeats until decryption succeeds or the user declines,
					// which leaves accepted false.
					do
					{
						try
						{
							if(!Dialogs.INSTANCE.confirm(parent, 522, new Object[] {
								Messages.get(521), passwordField}, options))
							{
								break;
							}
							// Everything from the first newline onward is treated as the encrypted
							// body.
							String encrypted = text.substring(newline);
							String password = Dialogs.INSTANCE.readField(passwordField);
							Cipher cipher = Cipher.getInstance("DES");
							String plain = new CryptoTextField().decrypt(password);
							if(plain == null)
							{
								plain = "";
							}
							cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
									new DESKeySpec((plain + "").getBytes("ISO-8859-1"))));
							text = new String(cipher.doFinal(ByteCodec.toBytes(
								ByteCodec.fromBase64(encrypted))), "ISO-8859-1");
							accepted = true;
						}
						catch(Exception ignored) {}
					}
					while(!accepted);
				}

				if(accepted && applyRegistration(text, true))
				{
					return !showExpiryWarning(parent);
				}
			}
			// Reached for an empty file, a cancelled password or an inactive result. The generic
			// error appears only if no expiry warning was shown.
			if(!showExpiryWarning(parent))
			{
				JOptionPane.showMessageDialog(parent, Messages.get(519), Messages.get(520),
					JOptionPane.ERROR_MESSAGE);
			}
		}
		return false;
	}

	/**
	 * Shows a warning only when bit 16 is set, using the 566/565 message pair when bit 8 is set
	 * and 564/563 otherwise, and returns whether it showed one.
	 */
	public static boolean showExpiryWarning(Component parent)
	{
		if(hasFlag(16))
		{
			int titleKey;
			int messageKey;
			if(hasFlag(8))
			{
				titleKey = 566;
				messageKey = 565;
			}
			else
			{
				titleKey = 564;
				messageKey = 563;
			}
			JOptionPane.showMessageDialog(parent, Messages.get(messageKey), Messages.get(titleKey),
				JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	public static String getLanguageName()
	{
		// Language 1 selects message 709; every other value selects 708.
		return Messages.get((license.language == 1) ? 709 : 708);
	}

	/**
	 * The header is base, version and CRLF, followed by a # line with the current time and the
	 * product name, plus the label in parentheses when it differs, e.g. "Name (Private)".
	 * readLicenseText skips that # line.
	 */
	public static StringBuilder createHeader(String base, int version)
	{
		StringBuilder header = new StringBuilder(1000).append(base).append(version)
				.append("\r\n#").append(new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.ENGLISH)
					.format(new Date())).append(" - ");
		if(productName != null)
		{
			header.append(productName);
			if(!productName.equals(productLabel))
			{
				header.append(" (").append(productLabel).append(')');
			}
		}
		header.append("");
		return header;
	}

	@Override
	public final String toString()
	{
		return ("");
	}

	public static final byte[] publicKeyBytes = ByteCodec.toBytes(
			"");
	/**
	 * Declared after publicKeyBytes, so every static the constructor's loadLicense uses is
	 * initialized by then.
	 */
	public static final LicenseManager INSTANCE = new LicenseManager();
}
