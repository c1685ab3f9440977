/*
 * Static helpers that check a hyphen-separated license key piece by piece and read license keys
 * and the installed version from XML configuration files. A key is split with getLicenseSegments,
 * and each piece is then checked by its own validator: platform, product or database. Each
 * validator looks the piece's code up in parallel symbol, multiplier and ID tables, then tests a
 * check digit built from the other characters. calculateChecksum and the expiration helpers work
 * on the same split segment list. Diagnostic output is printed only when the trace system
 * property, and for detail also the debug property, is set to true.
 */
package com.garsaza.comutil.license;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ELicenseKeyUtils {

	/**
	 * A fixed locale and zone make the formatted expiration date the same on every machine,
	 * whatever its default settings.
	 */
	private static final java.util.Locale keyLocale = Locale.ENGLISH;

	private static final java.util.TimeZone keyTimeZone = TimeZone.getTimeZone("GMT+00:00");

	/**
	 * Formats dates as an English month abbreviation, a two-digit day and a four-digit year;
	 * calculateExpirationDate uppercases the result.
	 */
	public static final SimpleDateFormat formater = new SimpleDateFormat(
			"MMM dd yyyy", keyLocale);

	static {
		// The pattern constructor uses the default zone, so the calendar is swapped for a GMT one
		// here, before any format call.
		formater.setCalendar(Calendar.getInstance(keyTimeZone, keyLocale));
	}

	/**
	 * Holds the same value as the literal "N" that validateProductSegment tests to choose its
	 * computed-checksum path.
	 */
	public static final String fAllProductsSegmentIdentifier = "N";

	public static final String sAlpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static final String sDigit = "0123456789";

	/**
	 * Uppercase letters and digits only, so every lookup against it is done after the input has
	 * been uppercased.
	 */
	private static final String sAlphaNumeric = sAlpha + sDigit;

	/**
	 * Indexed in step with validPlatformsNew and validPlatformNewIDs: entry i of each table
	 * describes the same platform symbol, so all three must keep the same length and order.
	 */
	public static int[] multiplierPlatformNew = { 4, 5, 6, 7, 3, 20, 21, 22, 23,
			24, 25 };

	/**
	 * Parallel to validPlatformsSqr and validPlatformSqrIDs; each has 23 entries, and the order
	 * must match across all three.
	 */
	private static int[] multiplierPlatformSqr = { 4, 5, 6, 7, 8, 9, 10, 11,
			12, 13, 14, 15, 16, 17, 18, 19, 20, 3, 21, 22, 23, 24, 25 };

	public static String[] validPlatformsNew = { "L", "X", "B", "U", "M", "C",
			"R", "R", "R", "R", "R" };

	/**
	 * Symbols may repeat, for example "K" and "R". validatePlatformSegment tries each matching
	 * entry in order until one passes the checksum.
	 */
	public static String[] validPlatformsSqr = { "L", "X", "B", "U", "J", "G",
			"K", "Q", "P", "V",
			"D",
			"Y",
			"Z",
			"K",
			"N",
			"F",
			"C",
			"11",
			"R", "R", "R", "R", "R" };

	/**
	 * Each entry is two characters. The first is matched against the product code character of a
	 * segment, and the last is compared with one of its check characters.
	 */
	public static String[] validProductsNew = { "PE",
			"J5",
			"G4",
			"TK",
			"7W",
			"WL",
			"2T",
			"6Y",
			"DV",
			"XF",
			"3S"

	};

	public static String[] validProductsSqr = { "5Q",
			"KR",
			"F9"
	};

	private static String[] validDatabasesNew = { "V", "X", "R", "K" };

	private static String[] validDatabasesSqr = { "V", "5", "X", "R", "9", "W",
			"L", "7", "M", "2", "K" };

	/**
	 * Parallel to validPlatformsNew. The platform check skips the ID comparison when an entry's ID
	 * is 0, so such a platform fits any current platform.
	 */
	public static int[] validPlatformNewIDs = { 38 + 18, 38 + 17, 15 + 18, 11,
			0, 36 + 37, 80, 81, 82, 83, 84 };

	public static int[] validPlatformSqrIDs = { 38 + 18, 38 + 17, 15 + 18, 11,
			74,
			19, 75, 37, 45, 53, 54, 62, 65,
			67,
			69, 72, 36 + 37, 0,

			80,
			81,
			82,
			83,
			84

	};

	/**
	 * Parallel to validProductsNew by index; the matching entry's value becomes the product ID
	 * tested against the designer and explorer codes.
	 */
	public static int[] validProductNewIDs = { 1, 2, 3, 4, 5, 7, 8, 30, 31, 40,
			41 };

	public static int[] validProductSqrIDs = { 6, 22, 23 };

	private static int[] validDatabaseNewIDs = { 1, 3, 4, 0 };

	private static int[] validDatabaseSqrIDs = { 1, 2, 3, 4, 5, 6, 8, 12, 18,
			70, 0 };

	/**
	 * Factor that the platform and the N-product checksums multiply their sum by before the last
	 * digit is taken.
	 */
	public static final int fMultiplier = 7;

	/**
	 * Compared with the product ID that validateProductSegment finds in its tables.
	 */
	public static final int fValidDesignerCode = 7;

	public static final int fValidExplorerCode = 8;

	public ELicenseKeyUtils() {
	}

	/**
	 * Splits the key on any character in the delimiter string and trims each piece. For example,
	 * "ab1 - CD2-3" with "-" gives ["ab1", "CD2", "3"]. Returns null for a null key or when no
	 * tokens are found, never an empty list.
	 */
	public static ArrayList getLicenseSegments(String licenseKey,
			String delimiter) {

		ArrayList licenses = null;

		if (licenseKey != null) {
			StringTokenizer st = new StringTokenizer(licenseKey, delimiter);

			if (st.hasMoreTokens()) {
				licenses = new ArrayList(st.countTokens());
			}

			int index = 0;
			while (st.hasMoreTokens()) {
				String s = st.nextToken().trim();
				licenses.add(index++, s);
			}
		}
		return licenses;
	}

	public static ArrayList getLicenseSegments(String licenseKey) {
		// Uses the hyphen, the separator the rest of this class expects between segments.
		return (getLicenseSegments(licenseKey, "-"));
	}

	/**
	 * True when the platform and the product segment agree on being expiring or not expiring,
	 * whether both are expiring or both are not. A mismatch is reported only under trace.
	 */
	public static boolean isExpirationDefined(String platformKey,
			String productKey) {
		boolean result = isPlatformExpiring(platformKey) == isProductExpiring(productKey);
		if (!result && isTraceEnabled()) {
			System.out
					.println("ERROR: Platform and product expiration indicators are point on different types of expiration (trial or perpetual).");
		}
		return result;
	}

	/**
	 * The expiration indicator is the third character (index 2), so the segment must have at least
	 * three characters. It is looked up in the constants' platform expiration string.
	 */
	public static boolean isPlatformExpiring(String platformSegement) {
		String indicator = platformSegement.substring(2, 3);

		return ELicenseKeyConstants.validPlatformExpiration.indexOf(indicator) >= 0;
	}

	/**
	 * The indicator is the first character, looked up in the constants' product expiration string;
	 * a match means the product expires.
	 */
	public static boolean isProductExpiring(String productSegment) {
		int result = -1;

		String indicator = productSegment.substring(0, 1);
		result = ELicenseKeyConstants.validProductExpiration.indexOf(indicator);

		if (ELicenseKeyConstants.validProductExpiration.indexOf(indicator) >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Builds the expected checksum from a split key whose last element is the stored checksum.
	 * Example with ["AB","CD","EF","12"] and no product segment: the odd positions of "ABCDEF12"
	 * sum to 65+67+69+49=250, giving 0; the even positions sum to 254, giving 4; the header "AB"
	 * sums to 131, giving 1; the key segments "CDEF" sum to 274, giving 74 mod 100; the checksum
	 * chars sum to 99, giving 9. The result is "041749".
	 */
	public static String calculateChecksum(ArrayList licenseSegments,
			boolean needProductSegment) {
		int sizeMinusOne = licenseSegments.size() - 1;
		// The stored checksum is swapped for a copy with its spaces removed while the digits are
		// computed. The original object is put back before returning, so the caller's list looks
		// unchanged afterwards.
		String oldChecksum = (String) licenseSegments.remove(sizeMinusOne);

		StringBuffer updatedChecksum = new StringBuffer(oldChecksum);
		// Removes every space, including inner ones, so "12 34" becomes "1234" before it is
		// included in the sums.
		while (updatedChecksum.toString().indexOf(" ") >= 0) {
			int index = updatedChecksum.toString().indexOf(" ");
			updatedChecksum.delete(index, index + 1);
		}
		licenseSegments.add(sizeMinusOne, updatedChecksum.toString());

		StringBuffer allLicenseSegmentsBuffer = new StringBuffer();
		for (int i = 0; i < licenseSegments.size(); i++) {
			allLicenseSegmentsBuffer.append((String) licenseSegments.get(i));
		}
		char[] allLicenseSegmentsAsChars = allLicenseSegmentsBuffer.toString()
				.toCharArray();

		int sumOdd = 0;
		int sumEven = 0;
		// Positions are counted from 1: index 0 counts as odd, index 1 as even, and so on. The
		// sums are of UTF-16 character codes.
		for (int j = 0; j < allLicenseSegmentsAsChars.length; j++) {
			if ((j + 1) % 2 == 0) {
				sumEven += allLicenseSegmentsAsChars[j];
			} else {
				sumOdd += allLicenseSegmentsAsChars[j];
			}
		}

		int checksumOdd = sumOdd % 10;
		int checksumEven = sumEven % 10;

		char[] headerCharacters = ((String) licenseSegments.get(0))
				.toCharArray();
		int summarizedHeaderCode = 0;
		for (int k = 0; k < headerCharacters.length; k++) {
			summarizedHeaderCode += headerCharacters[k];
		}

		int checksumPart1 = summarizedHeaderCode % 10;

		int keySegmentStart = 1;
		// With a product segment the key range stops one element earlier; the range always starts
		// after the header at index 0.
		int keySegmentEnd = needProductSegment ? sizeMinusOne - 2
				: sizeMinusOne - 1;

		StringBuffer keySegmentCharacters = new StringBuffer();
		for (int l = keySegmentStart; l <= keySegmentEnd; l++) {
			keySegmentCharacters.append((String) licenseSegments.get(l));
		}
		char[] keySegmentCharactersTogether = keySegmentCharacters.toString()
				.toCharArray();
		int summarizedKeySegments = 0;
		for (int m = 0; m < keySegmentCharactersTogether.length; m++) {
			summarizedKeySegments += keySegmentCharactersTogether[m];
		}

		int checksumPart2 = summarizedKeySegments % 100;

		char[] checkSumCharacters = ((String) licenseSegments
				.get(sizeMinusOne)).toCharArray();
		int summarizedCheckSumSegment = 0;
		for (int n = 0; n < checkSumCharacters.length; n++) {
			summarizedCheckSumSegment += checkSumCharacters[n];
		}

		int checkSumPart3 = summarizedCheckSumSegment % 10;

		StringBuffer calculatedChecksum = new StringBuffer();
		calculatedChecksum.append(checksumOdd).append(checksumEven).append(
				checksumPart1);
		// Pads to two digits, so a part of 7 gives "07" and the output length stays fixed: six
		// digits, or seven with the product digit.
		if (checksumPart2 < 10) {
			calculatedChecksum.append('0');
		}
		calculatedChecksum.append(checksumPart2).append(checkSumPart3);

		// Adds a seventh digit from the character-code sum of element 2, mod 10.
		if (needProductSegment) {
			char[] productCharacters = ((String) licenseSegments.get(2))
					.toCharArray();

			int summarizedProductSegment = 0;
			for (int i1 = 0; i1 < productCharacters.length; i1++) {
				summarizedProductSegment += productCharacters[i1];
			}
			calculatedChecksum.append(summarizedProductSegment % 10);
		}
		// Puts back the original, space-containing checksum in the last slot.
		licenseSegments.remove(sizeMinusOne);
		licenseSegments.add(sizeMinusOne, oldChecksum);

		return calculatedChecksum.toString();
	}

	/**
	 * Reads the first character as the product expiration code and the third as the period code.
	 * For an expiring code it returns today plus the period's day count, or plus 1 day if the
	 * period code is not listed, formatted in GMT and uppercased. Any other code gets the fixed
	 * far-future string.
	 */
	public static String calculateExpirationDate(String key) {
		boolean trace = isTraceEnabled();
		boolean debug = isDebugEnabled();
		String productExpCode = key.substring(0, 1).toUpperCase();
		String customerInstance = key.substring(2, 3).toUpperCase();
		int index = ELicenseKeyConstants.validProductExpiration
				.indexOf(productExpCode);
		int indexNext = ELicenseKeyConstants.validExpirationPeriod
				.indexOf(customerInstance);

		int expPeriodDays = 1;
		if (index >= 0) {
			if (indexNext >= 0) {
				expPeriodDays = ELicenseKeyConstants.expirationPeriod[indexNext];
			}
			if (trace && debug) {
				System.out.println("DEBUG: expiration_period = "
						+ expPeriodDays);
			}

			// Integer division truncates to whole days since the epoch. So 10.5 days plus a 30-day
			// period gives day 40, and the date is midnight GMT of that day, with no time of day.
			long now = (new Date()).getTime() / 1000L / 60L / 60L / 24L;
			long expDate = now + expPeriodDays;
			Date trialExpirationDate = new Date(expDate * 1000L * 60L * 60L
					* 24L);
			if (debug && trace) {
				System.out.println("DEBUG: Calculated expiration date = "
						+ trialExpirationDate);
			}
			return formater.format(trialExpirationDate).toUpperCase();
		}
		if (debug && trace) {
			System.out.println("DEBUG: Calculated expiration date = DEC 31 2079");
		}
		// The same literal text is returned for any non-expiring product code, with no formatting
		// done.
		return "DEC 31 2079";
	}

	/**
	 * Returns -1 when the first segment (the platform) is not expiring. Otherwise it returns the
	 * largest value that ELicenseKeyChecker.isExpiringKey gives for the uppercased remaining
	 * segments, and 0 when none is above 0.
	 */
	public static int calculateExpirationPeriod(ArrayList fLicenses) {
		int period = 0;

		if (!isPlatformExpiring((String) fLicenses.get(0)))
			return -1;

		for (int i = 1; i < fLicenses.size(); i++) {
			int currentPeriod = ELicenseKeyChecker
					.isExpiringKey(((String) fLicenses.get(i)).toUpperCase());
			if (currentPeriod > period) {
				period = currentPeriod;
			}
		}
		return period;
	}

	public static boolean validatePlatformSegment(String platformKey) {
		return validatePlatformSegment(platformKey, false, 0);
	}

	/**
	 * A segment must be four alphanumeric characters: a digit, a platform symbol, any character,
	 * and a check digit. currentPlatformID 0 means no platform restriction; the one-argument
	 * overload uses the New tables and 0.
	 */
	public static boolean validatePlatformSegment(String platformKey,
			boolean isSqr, int currentPlatformID) {
		boolean trace = isTraceEnabled();
		boolean debug = isDebugEnabled();
		int keyLength = 4;
		if (!isAppropriateSegmentLength(platformKey, keyLength)) {
			if (trace)
				System.out.println("ERROR: Platofrm segment " + platformKey
						+ " should be " + keyLength + "-symbol length.");

			return false;
		}

		int[] multiplieres = null;

		String[] platformsSymbols = null;

		int[] platformsID = null;

		if (isSqr) {
			multiplieres = multiplierPlatformSqr;

			platformsSymbols = validPlatformsSqr;

			platformsID = validPlatformSqrIDs;
		} else {
			multiplieres = multiplierPlatformNew;

			platformsSymbols = validPlatformsNew;

			platformsID = validPlatformNewIDs;
		}

		// Uppercasing first lets lowercase keys pass both the character check and the symbol
		// lookup.
		platformKey = platformKey.toUpperCase();
		if (!containsAlphaNumericOnly(platformKey)) {
			if (trace)
				System.out.println("ERROR: Platform segment " + platformKey
						+ " contains non-alphanumeric symbols.");

			return false;
		}

		char[] platformKeyChars = platformKey.toCharArray();

		String platformID = platformKey.substring(1, 2);

		String checksum = platformKey.substring(3, 4);

		// The first character must be a digit, so in the checksum below it always contributes its
		// numeric value.
		if (sDigit.indexOf(platformKeyChars[0]) < 0) {
			if (trace)
				System.out
						.println("ERROR: The first character of platform code should be digit.");

			return false;
		}

		boolean validPlatformKey = false;

		int validPlatformID = 0;
		// Once an entry passes, the flag stops further matching, so validPlatformID holds the ID
		// of the entry that passed. A repeated symbol such as "R" gets each of its multipliers
		// tried in turn.
		for (int i = 0; i < platformsSymbols.length; i++) {
			if (!validPlatformKey) {
				if (platformsSymbols[i].equalsIgnoreCase(platformID)) {
					validPlatformID = platformsID[i];

					int multiplier = multiplieres[i];

					// Check value = (first digit × 3 + third char value + multiplier) × 7, where a
					// digit counts as its value and a letter as its character code. Example
					// "3L56": L takes multiplier 4, 3×3+5+4=18, and 18×7=126 ends in "6".
					int fkhValue = isDigit(platformKeyChars[0]) ? toNumeric(platformKeyChars[0])
							: toAsciiCode(platformKeyChars[0]);

					int fkhSqrProductType = fkhValue * 3;

					int fkhPlatform = isDigit(platformKeyChars[2]) ? toNumeric(platformKeyChars[2])
							: toAsciiCode(platformKeyChars[2]);

					int fkhSqrProductVersion = fkhSqrProductType
							+ fkhPlatform + multiplier;

					String preparedChecksumStored = new Integer(
							fkhSqrProductVersion * fMultiplier).toString();

					if (debug && trace) {
						System.out.println("DEBUG: Platform checksum = "
										+ preparedChecksumStored);
					}

					// The check character is one character, so only the last digit of the product
					// has to match.
					if (preparedChecksumStored.endsWith(checksum))
						validPlatformKey = true;
				}
			}
		}
		if (!validPlatformKey) {
			if (trace)
				System.out
						.println("ERROR: Checksum for platform segment is not satisfied.");

			return false;
		}

		// Fails only when both IDs are nonzero and differ; a 0 on either side accepts the segment.
		if ((validPlatformID != currentPlatformID)
				&& (validPlatformID != 0) && (currentPlatformID != 0)) {
			if (trace)
				System.out
						.println("ERROR: Current key is not valid for current platform.");

			return false;
		}

		return true;
	}

	public static boolean validateProductSegment(String productKey) {
		return validateProductSegment(productKey, false);
	}

	/**
	 * A segment must be five alphanumeric characters with the product code at index 1. For a
	 * letter code the character at index 3 must equal the table entry's last character, and for a
	 * digit code the character at index 4 must. When no table entry matches and the code is "N", a
	 * computed check digit is used instead.
	 */
	public static boolean validateProductSegment(String productKey,
			boolean isSqr) {
		boolean trace = isTraceEnabled();
		boolean debug = isDebugEnabled();
		int keyLength = 5;
		if (!isAppropriateSegmentLength(productKey, keyLength)) {
			if (trace)
				System.out.println("ERROR: Product segment " + productKey
						+ " should be " + keyLength + "-symbol length.");

			return false;
		}

		String[] productSymbols = null;

		int[] productsID = null;
		if (isSqr) {
			productSymbols = validProductsSqr;

			productsID = validProductSqrIDs;
		} else {
			productSymbols = validProductsNew;

			productsID = validProductNewIDs;
		}

		productKey = productKey.toUpperCase();

		if (!containsAlphaNumericOnly(productKey)) {
			if (trace)
				System.out.println("ERROR: Product segment " + productKey
						+ " contains non-alphanumeric symbols.");

			return false;
		}

		char[] productKeyChars = productKey.toCharArray();

		String productID = productKey.substring(1, 2);

		String productCheckSumFirstPart = productKey.substring(3, 4);

		String productCheckSumSecondPart = productKey.substring(4, 5);

		boolean validProductKey = false;

		int validProductID = 0;
		// Entries are matched by their first character. The first entry whose check character also
		// matches wins, and its ID is kept.
		for (int i = 0; i < productSymbols.length; i++) {
			if ((!validProductKey)
					&& (productSymbols[i].startsWith(productID))) {
				validProductID = productsID[i];

				// Example with "PE": the code P is a letter, so a segment like "1P2E5" passes
				// because its index-3 character is E. With "7W" the code is a digit, so index 4
				// must be W.
				if (isAlpha(productID)) {
					if (productSymbols[i].endsWith(productCheckSumFirstPart))
						validProductKey = true;
				} else {
					if (productSymbols[i].endsWith(productCheckSumSecondPart))
						validProductKey = true;
				}
			}
		}
		// Check digit = last digit of (value of char 0 + value of char 2 + 3) × 7, compared with
		// the last character. Example "2NA?0": 2 + 65 + 3 = 70, and 70×7 = 490 ends in 0.
		if ((!validProductKey) && (productID.equals("N"))) {
			int fkhValue = isDigit(productKeyChars[0]) ? toNumeric(productKeyChars[0])
					: toAsciiCode(productKeyChars[0]);

			int fkhProductVersion = fkhValue;

			int fkhPlatform = isDigit(productKeyChars[2]) ? toNumeric(productKeyChars[2])
					: toAsciiCode(productKeyChars[2]);

			int fkhDesignerCode = fkhProductVersion + fkhPlatform + 3;

			String preparedFkhCodeStored = new Integer(fkhDesignerCode
					* fMultiplier).toString();

			if (preparedFkhCodeStored.endsWith(productCheckSumSecondPart))
				validProductKey = true;

			if (debug && trace) {
				System.out.println("DEBUG: Product checksum = "
								+ preparedFkhCodeStored);
			}
		}

		if (!validProductKey) {
			return false;
		}

		int currentProductID = 0;
		if ((validProductID != currentProductID)
				&& (validProductID != 0) && (currentProductID != 0)) {
			return false;
		}

		boolean ID8 = false;

		boolean ID7 = false;

		if (validProductID == fValidExplorerCode) {
			ID8 = true;
		}

		if (validProductID == fValidDesignerCode) {
			ID7 = true;
		}

		if ((ID8) && (ID7)) {
			return false;
		}

		return true;
	}

	/**
	 * Always uses the Sqr database tables. It needs five alphanumeric characters, and the
	 * character at index 3 must be one of the listed database symbols; the other positions only
	 * have to be alphanumeric.
	 */
	public static boolean validateDatabaseSegment(String databaseKey) {
		boolean trace = isTraceEnabled();

		String[] databaseSymbols = validDatabasesSqr;

		int[] databaseID = validDatabaseSqrIDs;

		int keyLength = 5;
		if (!isAppropriateSegmentLength(databaseKey, keyLength)) {
			if (trace)
				System.out.println("ERROR: Database segment " + databaseKey
						+ " should be " + keyLength + "-symbol length.");

			return false;
		}

		databaseKey = databaseKey.toUpperCase();
		if (!containsAlphaNumericOnly(databaseKey)) {
			if (trace)
				System.out.println("ERROR: Database segment " + databaseKey
						+ " contains non-alphanumeric symbols.");

			return false;
		}

		String fWR1 = databaseKey.substring(0, 1);

		String fWM1 = databaseKey.substring(1, 2);

		String fNK1 = databaseKey.substring(2, 3);

		String fHpAix1 = databaseKey.substring(3, 4);

		String fPV1 = databaseKey.substring(4, 5);

		if ((sAlphaNumeric.indexOf(fWR1) < 0) || (sAlphaNumeric.indexOf(fNK1) < 0) ||
				(sAlphaNumeric.indexOf(fPV1) < 0)) {
			return false;
		}

		boolean validDatabaseKey = false;

		int validDatabaseID = 0;
		for (int i = 0; i < databaseSymbols.length; i++) {
			// The first match sets the ID, and the flag keeps later entries from replacing it.
			if ((!validDatabaseKey) && (databaseSymbols[i].equals(fHpAix1))) {
				validDatabaseKey = true;
				validDatabaseID = databaseID[i];
			}

		}

		if (!validDatabaseKey) {
			return false;
		}

		int currentDatabaseID = 0;
		if ((validDatabaseID != currentDatabaseID)
				&& (validDatabaseID != 0) && (currentDatabaseID != 0)) {
			return false;
		}
		return true;
	}

	/**
	 * A substring test on the uppercase alphabet, meant for single characters; lowercase letters
	 * are not matched.
	 */
	public static boolean isAlpha(String symbol) {
		if (sAlpha.indexOf(symbol) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Null counts as wrong length instead of throwing, so callers can pass an unchecked segment.
	 */
	public static boolean isAppropriateSegmentLength(String segment, int length) {
		if (segment == null)
			return false;

		return segment.length() == length;
	}

	/**
	 * Compares a proposed dotted version with the installed one read from <home>/etc/ under the
	 * home-directory system property. Returns 1 if the proposed version is newer, -1 if it is
	 * older and 0 if equal. It returns -2 when the installed version cannot be found or either
	 * version is not exactly four dot-separated parts. A non-numeric part makes Integer.parseInt
	 * throw.
	 */
	public static int compareVersions(String proposedVersion) {
		String currentVersion = null;
		boolean debug = isDebugEnabled();
		boolean trace = isTraceEnabled();

		StringBuffer configFileName = new StringBuffer(System
				.getProperty("SUITEbrioHome"));
		String fileSeparator = System.getProperty("file.separator");

		// Builds the path from the home system property plus the platform file separator, so it
		// works on any OS.
		configFileName.append(fileSeparator).append("etc").append(fileSeparator)
				.append("brio.rc");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		Document document = null;
		try {
			// Configured before the builder is created, since a factory's features only affect
			// builders made after they are set.
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new File(configFileName.toString()));
			Element root = document.getDocumentElement();
			NodeList entries = root.getChildNodes();

			for (int i = 0; i < entries.getLength(); i++) {
				Node entry = entries.item(i);
				// Node type 1 is Node.ELEMENT_NODE, so whitespace text between entries is skipped.
				if (entry.getNodeType() == 1) {
					NodeList tags = entry.getChildNodes();

					for (int j = 0; j < tags.getLength(); j++) {
						Node tag = tags.item(j);

						if ((tag.getNodeType() == 1)
								&& (tag.getNodeName().equalsIgnoreCase("version"))) {
							currentVersion = tag.getFirstChild().getNodeValue().trim();
							// Leaves only the inner loop. Later entries are still scanned, so the
							// last entry holding a version element sets the result.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			if (trace)
				System.out.println(e.getMessage());

			e.printStackTrace();

			// Any parse or I/O failure falls back to a line-by-line text scan of the same file for
			// a version tag.
			currentVersion = getCurrentVersionFromBrokenConfiguration(configFileName
							.toString());
		}

		if (debug && trace) {
			System.out.println("DEBUG: current version = " + currentVersion);

			System.out.println("DEBUG: installing version = " + proposedVersion);
		}

		// Reached when the XML had no version element at all.
		if (currentVersion == null) {
			return -2;
		}

		ArrayList proposedVersionSegments = null;
		StringTokenizer st = new StringTokenizer(proposedVersion, ".");

		if (st.hasMoreTokens()) {
			proposedVersionSegments = new ArrayList(st.countTokens());
		}
		int index = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			proposedVersionSegments.add(index++, s);
		}

		ArrayList currentVersionSegments = null;
		st = new StringTokenizer(currentVersion, ".");

		if (st.hasMoreTokens()) {
			currentVersionSegments = new ArrayList(st.countTokens());
		}
		index = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			currentVersionSegments.add(index++, s);
		}
		if ((proposedVersionSegments == null)
				|| (currentVersionSegments == null)) {
			return -2;
		}

		if ((proposedVersionSegments.size() != 4)
				|| (currentVersionSegments.size() != 4)) {
			return -2;
		}
		for (int i = 0; i < 4; i++) {
			int proposedVer = Integer.parseInt((String) proposedVersionSegments
					.get(i));

			int currentVer = Integer.parseInt((String) currentVersionSegments.get(i));

			if (debug && trace) {
				System.out.println("DEBUG: i: " + i + "current = "
						+ currentVer + "; install = " + proposedVer);
			}

			if (proposedVer < currentVer) {
				if (debug && trace)
					System.out.println("DEBUG: current version > installing version");

				return -1;
			}

			if (proposedVer > currentVer) {
				if (debug && trace)
					System.out.println("DEBUG: current version < installing version");

				return 1;
			}
		}

		if (debug && trace) {
			System.out.println("DEBUG: current version = installing version");
		}

		return 0;
	}

	/**
	 * Returns the text of the first KEY element directly under the root. It returns an empty
	 * string when there is no such element, when the element has no child, or when parsing fails,
	 * so callers never receive null for those cases.
	 */
	public static String getBrioKey(String brioConfigFile) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String hyperionSuiteLicenseKey = "";

		Document document = null;
		try {
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(new File(brioConfigFile));

			if (document != null) {
				Element root = document.getDocumentElement();
				NodeList entries = root.getChildNodes();

				for (int i = 0; i < entries.getLength(); i++) {
					Node entry = entries.item(i);
					if ((entry.getNodeType() == 1)
							&& ("KEY".equals(entry.getNodeName()))) {
						if (entry.getFirstChild() == null) {
							return "";
						}
						hyperionSuiteLicenseKey = entry.getFirstChild()
								.getNodeValue();

						return hyperionSuiteLicenseKey;
					}

				}

			}

		} catch (Exception e) {
			if (isTraceEnabled()) {
				System.out
						.println("FATAL: During initialization of Hyperion Performance Suite or Hyperion Intelligence Designer license validator: "
								+ e.getMessage());
			}

			e.printStackTrace();
			return "";
		}

		return "";
	}

	/**
	 * Collects the non-empty text of every root child element named SQRKEY, in any letter case, in
	 * document order. It returns null both when none are found and when parsing fails.
	 */
	public static List getSQRKeys(String xmlFilePath) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String key = "";
		Document document = null;
		try {
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.parse(new File(xmlFilePath));

			if (document == null) {
				return null;
			}
			Element root = document.getDocumentElement();
			NodeList keyReferences = root.getChildNodes();

			List result = new ArrayList();

			for (int j = 0; j < keyReferences.getLength(); j++) {
				Node entry = keyReferences.item(j);
				if ((entry.getNodeType() == 1) && ("SQRKEY".equalsIgnoreCase(entry.getNodeName()))) {

					Node value = entry.getFirstChild();
					if ((value != null) && (!value.getNodeValue().equals(""))) {
						key = value.getNodeValue();

						result.add(key);
					}
				}
			}

			// An empty result becomes null, so callers test for null, not for an empty list.
			return result.size() == 0 ? null : result;

		} catch (Exception e) {
			if (isTraceEnabled()) {
				System.out
						.println("FATAL: During initialization of Hyperion Performance Suite or Hyperion Intelligence Designer license validator: "
								+ e.getMessage());
			}

			e.printStackTrace();
		}
		return null;
	}

	// Keeps the parser from resolving external entities and external DTDs
	private static void disableExternalEntities(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * Read on every call, so setting the property at run time takes effect at once.
	 * Boolean.valueOf is true only for "true" in any letter case, and any other value means off.
	 */
	public static boolean isTraceEnabled() {
		String trace = System.getProperty("BP_LICENSETRACE");
		if (trace != null) {
			boolean result = Boolean.valueOf(trace).booleanValue();
			if (result) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rule as trace; callers print debug detail only when both flags are on.
	 */
	public static boolean isDebugEnabled() {
		String debug = System.getProperty("BP_LICENSEDEBUG");
		if (debug != null) {
			boolean result = Boolean.valueOf(debug).booleanValue();
			if (result) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts the char to a one-character string so the digit-table substring test can be used.
	 */
	public static boolean isDigit(char c) {
		String symbol = String.valueOf(c);
		return isDigit(symbol);
	}

	public static boolean isDigit(String symbol) {
		return sDigit.indexOf(symbol) >= 0;
	}

	/**
	 * Returns the UTF-16 code of the character, for example 65 for 'A', which the checksums use
	 * for letters.
	 */
	public static int toAsciiCode(char symbol) {
		return 0 + symbol;
	}

	public static int toNumeric(char symbol) {
		String evaluatedSymbol = String.valueOf(symbol);
		return toNumeric(evaluatedSymbol);
	}

	/**
	 * A digit gives its value, and any string not found in the digit table gives -1.
	 */
	public static int toNumeric(String evaluatedSymbol) {
		if (sDigit.indexOf(evaluatedSymbol) >= 0) {
			return Integer.parseInt(evaluatedSymbol);
		}
		return -1;
	}

	/**
	 * Uppercases before testing, so lowercase letters count as alphanumeric; spaces or punctuation
	 * fail. A null argument throws IllegalArgumentException.
	 */
	public static boolean containsAlphaNumericOnly(String licenseSegment) {
		if (licenseSegment == null) {
			throw new IllegalArgumentException(
					"String parameter should be defined.");
		}
		char[] symbols = licenseSegment.toUpperCase().toCharArray();
		for (char symbol : symbols) {
			if (sAlphaNumeric.indexOf(symbol) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first failing segment. A null element reaches the single-string version and
	 * throws IllegalArgumentException there.
	 */
	public static boolean containsAlphaNumericOnly(List licenseSegments) {
		if (licenseSegments == null) {
			throw new IllegalArgumentException(
					"List of strings parameter should be defined.");
		}
		int size = licenseSegments.size();

		for (int i = 0; i < size; i++) {
			String segment = (String) licenseSegments.get(i);
			if (!containsAlphaNumericOnly(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fallback for a configuration that the XML parser rejects. It scans each raw line for every
	 * tag listed in the storage map and returns the first version found, or an empty string when
	 * there is none. A tag is found only when its opening and closing tags are on the same line.
	 */
	protected static String getCurrentVersionFromBrokenConfiguration(String fileName){
		List lines = getLinesFromFile(fileName);
		Map informationStorage = prepareInformationStorageToRepair();
		List informationTags = new ArrayList();
		// The tag names are copied into a list once, so the line loop can index them.
		for (Iterator i = informationStorage.keySet().iterator(); i.hasNext();){
			informationTags.add(i.next());
		}
		if (lines == null || lines.isEmpty()){
			return getRepairedCurrentVersion(informationStorage);
		}
		String currentLine = null;
		String currentTag = null;
		String currentInformation = null;
		List information = null;
		for (int i = 0, size = lines.size(); i < size; i++){
			currentLine = (String)lines.get(i);

			// Collect the contents of every known tag found on this line
			for (int j = 0, jSize = informationTags.size(); j < jSize; j++){
				currentTag = (String)informationTags.get(j);
				currentInformation = extractElementInformationToRepair(currentLine, currentTag);
				if (currentInformation != null && currentInformation.length() > 0){
					information = (List)informationStorage.get(currentTag);
					information.add(currentInformation);
				}
			}
		}
		return getRepairedCurrentVersion(informationStorage);
	}

	/**
	 * Returns an empty list instead of null both when the file is missing and on a read error, so
	 * callers only need to test for empty.
	 */
	protected static List getLinesFromFile(String fileName){
		List result = new ArrayList();
		File file = new File(fileName);
		if (!file.exists()){
			if (isTraceEnabled()){
				System.out.println("INFO: File "+fileName+" was not found.");
			}
			return result;
		}
		LineNumberReader reader = null;
		try{
			reader = new LineNumberReader(new FileReader(fileName));
			String currentLine = null;
			while( (currentLine = reader.readLine() ) != null){
				result.add(currentLine);
			}
		}
		catch (IOException e) {
			if (isTraceEnabled()){
				System.out.println("ERROR: Failed to read file "+fileName+": "+e.getMessage());
				e.printStackTrace();
			}
			// Lines read before the error are dropped, so a partly read file counts as empty.
			return new ArrayList();
		}
		finally{
			if (reader != null){
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Maps each tag name to the list of values found for it; only "version" is registered, and
	 * adding a key here adds it to the scan.
	 */
	private static Map prepareInformationStorageToRepair(){
		Map result = new HashMap();
		List versions = new ArrayList();
		result.put("version", versions);
		return result;
	}

	private static String extractElementInformationToRepair(String notChangedLine, String informationTag){
		if (notChangedLine == null || notChangedLine.trim().length() == 0 || informationTag == null || informationTag.trim().length() == 0){
			return null;
		}
		String currentLine = notChangedLine;
		String openedTag = '<'+informationTag+'>';
		String closedTag = "</"+informationTag+'>';
		int indexOfStartOfOpenedTag = currentLine.indexOf(openedTag);
		if (indexOfStartOfOpenedTag < 0){
			return null;
		}
		String currentLineStartedWithOpenedTag = currentLine.substring(indexOfStartOfOpenedTag+openedTag.length());
		int indexOfStartOfClosedTag = currentLineStartedWithOpenedTag.indexOf(closedTag);
		if (indexOfStartOfClosedTag < 0){
			return null;
		}
		String currentVersion = currentLineStartedWithOpenedTag.substring(0, indexOfStartOfClosedTag);
		return currentVersion;
	}

	/**
	 * The tag must be a key of the map. The first value found wins, and an empty list gives an
	 * empty string.
	 */
	private static String extractFirstInformationItemToRepair(Map informationStorage, String informationTag){
		List listOfInformation = (List)informationStorage.get(informationTag);
		return listOfInformation.isEmpty() ? "" : (String)listOfInformation.get(0);
	}

	private static String getRepairedCurrentVersion(Map informationStorage){
		return extractFirstInformationItemToRepair(informationStorage, "version");
	}

	public static void main(String[] args) {
	}
}
