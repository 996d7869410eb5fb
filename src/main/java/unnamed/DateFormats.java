package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The licence record ({@link LicenseManager#license}) and the date helpers of the licence and update files.
 */
public final class DateFormats {

	/** The date format of the licence and update files, in the zone of the build's fixed instants (Central European). */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
	static {
		// Dates parse to Berlin midnight, so the same text gives the same instant on every
		// machine.
		dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
	}

	public String company, firstName, lastName, email, licenseText, message, coupon, comment, serial, key;
	public int addressMissing, language, editionCode, activeEdition;
	public long registerDate, updateDate;
	/** The licence kind (-1 time-limited; 0 and 10 customer kinds) and feature bits; set by no field the sources read. */
	private int kind, features;
	private long customerType;

	/** Clears the record: no licence, the Private edition. */
	public void reset() {
		company = firstName = lastName = email = licenseText = message = coupon = comment = serial = key = null;
		addressMissing = language = features = 0;
		// Kind -2 matches neither -1 nor the customer kinds 0 and 10, so hasFlag is false for each
		// of them.
		kind = -2;
		customerType = 0;
		// Code 1 is the Private edition; only 4 is Professional.
		editionCode = 1;
		registerDate = updateDate = 0;
	}

	public DateFormats() {
		reset();
	}

	/** The time in ms of a date text, 0 when there is none. */
	public static long parseDate(final String text) {
		try {
			// SimpleDateFormat keeps state while parsing and formatting, so every use locks the
			// shared instance.
			synchronized (dateFormat) {
				return dateFormat.parse(text.trim()).getTime();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** The trimmed text, "" for null. */
	public static String cleanString(final String text) {
		return text == null ? "" : text.trim();
	}

	/** The edition name of an edition code: 4 Professional, else Private. */
	public static String productNameFor(final int editionCode) {
		return editionCode == 4 ? "Professional" : "Private";
	}

	private static String value(final String text) {
		final String s = cleanString(text);
		// Blank input is stored as null, so the has-tests and line() treat it as absent.
		return s.isEmpty() ? null : s;
	}

	public void setCompany(final String s) { company = value(s); }
	public void setFirstName(final String s) { firstName = value(s); }
	public void setLastName(final String s) { lastName = value(s); }
	public void setEmail(final String s) { email = value(s); }
	public void setRegisterDate(final String s) { registerDate = parseDate(s); }

	/** The licence text; a text naming the Professional edition gives edition code 4. */
	public void setLicenseText(final String s) {
		licenseText = value(s);
		// This only raises the edition: a text without the word leaves editionCode as it was.
		if (licenseText != null && licenseText.contains("Professional")) editionCode = 4;
	}

	/** The key: "key [encrypted key]"; it is also the serial number. */
	public void setKey(final String s) {
		// Key and serial share one value. The first word is the key text and the rest is the
		// encrypted key.
		key = serial = value(s);
	}

	/** The licence file has no salutation and no address text: the form gets none. */
	public boolean isMale() { return false; }
	public String address() { return ""; }
	/** Days granted for an upgrade; set by no field of the licence file. */
	public int upgradeDays;

	/** The upgrade text "edition:days" sent with a registration; a negative width leaves the days unpadded. */
	public static String format(final int edition, final int days, final int width) {
		// For example, format(4, 7, 3) is "4:007"; a width of 0 or less gives "4:7".
		return edition + ":" + (width > 0 ? String.format("%0" + width + "d", days) : Integer.toString(days));
	}

	public boolean hasFirstName() { return firstName != null; }
	public boolean hasLastName() { return lastName != null; }
	public boolean hasNames() { return firstName != null || lastName != null; }
	public boolean hasCompany() { return company != null; }
	public boolean hasEmail() { return email != null; }
	public boolean hasMessage() { return message != null && !message.isEmpty(); }
	public boolean hasCoupon() { return coupon != null && !coupon.isEmpty(); }
	public boolean hasFlag(final int k) { return kind == k; }
	/** Feature bits: 1 no update limit, 4 HTTPS. */
	public boolean isEnabled(final int bit) { return (features & bit) != 0; }
	public long getCustomerType() { return customerType; }
	/**
	 * registerDate is 0 when the date was missing or unreadable.
	 */
	public boolean isRegistered() { return registerDate > 0; }

	public String getKeyText() {
		// Split limit 2: everything after the first space belongs to the encrypted key.
		return key == null ? null : key.split(" ", 2)[0];
	}

	public boolean hasEncryptedKey() { return getEncryptedKey() != null; }

	public String getEncryptedKey() {
		// A key without a space has no encrypted part.
		final String[] parts = key == null ? new String[0] : key.split(" ", 2);
		return parts.length > 1 ? parts[1] : null;
	}

	/** The signed parts. */
	public String productPart() { return productName(); }
	public String languagePart() { return languageName(); }
	public String addressPart() { return Integer.toString(addressMissing); }
	public String nameLabel() { return "name"; }

	public String productName() { return "MM3-WebAssistant " + productNameFor(editionCode); }
	/**
	 * Language 1 is de; any other value, 0 included, gives en.
	 */
	public String languageName() { return language == 1 ? "de" : "en"; }

	public boolean hasNotice() { return company != null; }
	public String getNotice() { return company; }
	public boolean hasHolder() { return company != null || hasNames(); }
	public boolean isOrganization() { return company != null; }
	public boolean hasContact() { return email != null; }
	public String getContact() { return email; }
	public String getLicenseNumber() { return cleanString(licenseText); }
	public boolean hasRemark() { return hasMessage(); }
	public String getRemark() { return message; }
	public boolean hasComment() { return comment != null; }

	/** The licence file text: the header, then a key=value line for each field set. */
	public String toLicenseText(final StringBuilder header) {
		// Lines end in CRLF. A null field, or an empty message or coupon, writes no line.
		header.append("\r\n");
		line(header, "company", company);
		line(header, "firstName", firstName);
		line(header, "lastName", lastName);
		line(header, "email", email);
		// Language always gets a line, since languageName never gives null.
		line(header, "language", languageName());
		line(header, "license", licenseText);
		// A date of 0 or less means none and is not written.
		synchronized (dateFormat) {
			if (registerDate > 0) line(header, "registerDate", dateFormat.format(registerDate));
			if (updateDate > 0) line(header, "updateDate", dateFormat.format(updateDate));
		}
		line(header, "message", hasMessage() ? message : null);
		line(header, "coupon", hasCoupon() ? coupon : null);
		line(header, "key", key);
		return header.toString();
	}

	private static void line(final StringBuilder sb, final String name, final String value) {
		if (value != null) sb.append(name).append('=').append(StringCodec.encodeValue(value)).append("\r\n");
	}
}
