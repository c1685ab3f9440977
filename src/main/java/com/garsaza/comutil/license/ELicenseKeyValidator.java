package com.garsaza.comutil.license;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ELicenseKeyValidator {

	private String m_brio_key;
	private List m_sqr_keys;
	private Date m_brio_expiration_date = null;
	private Date m_sqr_expiration_date = null;
	private boolean m_validator_initialized = false;
	private boolean m_license_file_exists = false;
	private boolean m_correctness_checked = false;
	private boolean m_current_license_correct = false;
	private boolean isPerpetual;
	private boolean isSQRPerpetual;

	private Document m_document;
	private String m_path;

	private boolean trace;
	private boolean debug;

	public ELicenseKeyValidator() {
		trace = ELicenseKeyUtils.isTraceEnabled();
		debug = ELicenseKeyUtils.isDebugEnabled();
		StringBuffer buf = new StringBuffer(System.getProperty("BRIO_HOME"));
		String sep = System.getProperty("file.separator");
		buf.append(sep).append("etc").append(sep).append("BrioLicense.xml");
		m_path = buf.toString();
		if (debug && trace) {
			System.out.println("DEBUG: m_path = " + m_path);
		}
		initValidator();
	}

	public ELicenseKeyValidator(String brioHome) {
		trace = ELicenseKeyUtils.isTraceEnabled();
		debug = ELicenseKeyUtils.isDebugEnabled();
		String sep = System.getProperty("file.separator");
		StringBuffer buf = new StringBuffer(brioHome);
		buf.append(sep).append("etc").append(sep).append("BrioLicense.xml");
		m_path = buf.toString();
		if (debug && trace) {
			System.out.println("DEBUG: m_path = " + m_path);
		}
		initValidator();
	}

	/**
	 * Disables resolution of external entities and external DTDs for the given
	 * factory. Features not supported by the parser are skipped.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		setFeatureQuietly(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureQuietly(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureQuietly(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	private static void setFeatureQuietly(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature is not supported by this parser
		}
	}

	/**
	 * copies license key and license_file_exists from BrioLicense.xml to class
	 * members
	 */
	private void initValidator() {
		m_validator_initialized = true;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);
		try {
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			m_document = docBuilder.parse(new File(m_path));
			m_brio_key = getBRIOKey();
			m_sqr_keys = getSQRKeys();
			if (m_brio_key == null && m_sqr_keys == null) {
				if (trace) {
					System.out
							.println("ERROR: Both Hyperion Performance Suite or Hyperion Intelligence Designer license key and SQR keys are undefined.");
				}
				return;
			}
			if (m_brio_key != null) {
				isPerpetual = isCurrentLicensePerpetual(false);
			}
			if (m_sqr_keys != null) {
				isSQRPerpetual = isCurrentLicensePerpetual(true);
			}
			m_license_file_exists = true;
		} catch (Exception e) {
			if (trace) {
				System.out
						.println("ERROR: During initialization of Hyperion Performance Suite or Hyperion Intelligence Designer license validator: "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Returns true if BrioLicense.xml exists, validator is initialized using
	 * BrioLicence.xml, and BrioLicense.xml contains a BRIO key or SQR keys,
	 * false otherwise.
	 */
	private boolean licenseFileExists() {
		if (m_validator_initialized) {
			return m_license_file_exists;
		}
		if (trace) {
			System.out.println("ERROR: Validator is not initialized.");
		}
		return false;
	}

	/**
	 * Checks current license key (in BrioLicense.xml). Returns true if current
	 * key is correct, false otherwise
	 */
	private boolean isCurrentLicenseCorrect() {
		m_correctness_checked = true;
		if (!m_license_file_exists) {
			return false;
		}
		ArrayList lic_segments = null;
		if (m_brio_key != null) {
			if (debug && trace) {
				System.out.println("DEBUG: Validation of existing BRIO key...");
			}
			lic_segments = ELicenseKeyUtils.getLicenseSegments(m_brio_key);
			if (lic_segments.size() < 4) {
				if (trace) {
					System.out
							.println("ERROR: Hyperion Performance Suite or Hyperion Intelligence Designer key consists of less than 4 segments.");
				}
				return false;
			}
			// validate platform segment
			String platf_segment = (String) lic_segments.get(0);
			if (!ELicenseKeyUtils.validatePlatformSegment(platf_segment)) {
				if (trace) {
					System.out
							.println("ERROR: Platform segment of current Hyperion Performance Suite or Hyperion Intelligence Designer key in BrioLicense.xml is not valid.");
				}
				return false;
			}
			// validate product segments
			for (int i = 1; i < lic_segments.size() - 2; i++) {
				String product_segment = (String) lic_segments.get(i);
				if (!ELicenseKeyUtils.validateProductSegment(product_segment)) {
					if (trace) {
						System.out.println("ERROR: Product segment " + product_segment
								+ " in Hyperion Performance Suite or Hyperion Intelligence Designer license is not valid.");
					}
					return false;
				}
				boolean platfExpiring = ELicenseKeyUtils.isPlatformExpiring(platf_segment);
				if (!((ELicenseKeyUtils.isProductExpiring(product_segment)) || (!platfExpiring))) {
					if (trace) {
						System.out.println("ERROR: Platform segment is expiring but product segment " + i
								+ " is unexpiring.");
					}
					return false;
				}
			}
			// validate date segment
			try {
				m_brio_expiration_date = ELicenseKeyUtils.formater.parse((String) lic_segments.get(lic_segments
						.size() - 2));
			} catch (ParseException pe) {
				if (trace) {
					System.out
							.println("INFO: Date segment of current Hyperion Performance Suite or Hyperion Intelligence Designer key in BrioLicense.xml should be in format \"MMM dd yyyy\".");
					System.out.println("ERROR: " + pe.getMessage());
				}
				return false;
			}
			// validate check sum
			if (!ELicenseKeyUtils.isAppropriateSegmentLength((String) lic_segments.get(lic_segments.size() - 1), 6)) {
				if (trace) {
					System.out
							.println("ERROR: Checksum segment of current Hyperion Performance Suite or Hyperion Intelligence Designer key in BrioLicense.xml does not consist of 6 symbols.");
				}
				return false;
			}
		}

		if (m_sqr_keys != null) {
			if (debug && trace) {
				System.out.println("DEBUG: Validation of existing SQR keys...");
			}
			for (int i = 0; i < m_sqr_keys.size(); i++) {
				String sqr_key = (String) m_sqr_keys.get(i);
				lic_segments = (ArrayList) ELicenseKeyUtils.getLicenseSegments(sqr_key);
				if (lic_segments.size() != 5) {
					if (trace) {
						System.out.println("ERROR: SQR key " + sqr_key + " does not consist of "
								+ 5 + " segment number.");
					}
					return false;
				}
				// validate platform segment
				String platf_segment = (String) lic_segments.get(0);
				if (!ELicenseKeyUtils.validatePlatformSegment(platf_segment, true, 0)) {
					if (trace) {
						System.out.println("ERROR: Platform segment of SQR key " + sqr_key
								+ " in BrioLicense.xml is not valid.");
					}
					return false;
				}
				// validate product segments
				String product_segment = (String) lic_segments.get(1);
				if (!ELicenseKeyUtils.validateProductSegment(product_segment, true)) {
					if (trace) {
						System.out.println("ERROR: Product segment of SQR key is incorrect.");
					}
					return false;
				}
				if (!ELicenseKeyUtils.isExpirationDefined(platf_segment, product_segment)) {
					if (trace) {
						System.out.println("ERROR: Platform segment and product segment " + i
								+ " indicate on different type of expiration (truial/perpetual).");
					}
					return false;
				}
				// validate database segment
				if (!ELicenseKeyUtils.validateDatabaseSegment((String) lic_segments.get(2))) {
					if (trace) {
						System.out.println("ERROR: Database segment of SQR key "
								+ sqr_key
								+ " in BrioLicense.xml does not consist of "
								+ 5
								+ " symbols.");
					}
					return false;
				}
				// validate date segment
				m_sqr_expiration_date = null;
				try {
					m_sqr_expiration_date = ELicenseKeyUtils.formater.parse((String) lic_segments.get(3));
				} catch (ParseException pe) {
					if (trace) {
						System.out
								.println("INFO: Date segment of current SQR key "
										+ sqr_key
										+ " in BrioLicense.xml should be in format \"MMM dd yyyy\".");
						System.out.println("ERROR: " + pe.getMessage());
					}
					return false;
				}
				// validate check sum
				if (!ELicenseKeyUtils.isAppropriateSegmentLength((String) lic_segments.get(4), 7)) {
					if (trace) {
						System.out
								.println("ERROR: Checksum segment of current SQR key "
										+ sqr_key
										+ " in BrioLicense.xml does not consist of "
										+ 6
										+ " symbols.");
					}
					return false;
				}
			}
			if (debug && trace) {
				System.out.println("DEBUG: All existing SQR keys are valid.");
			}
		}

		// everything is correct
		m_current_license_correct = true;
		return true;
	}

	public boolean isCurrentLicensePerpetual() {
		return isCurrentLicensePerpetual(false);
	}

	private boolean isCurrentLicensePerpetual(boolean isSqr) {
		if (m_license_file_exists) {
			return isSqr ? isSQRPerpetual : isPerpetual;
		}
		String key;
		if (isSqr) {
			if (m_sqr_keys == null) {
				return false;
			}
			key = (String) m_sqr_keys.get(m_sqr_keys.size() - 1);
		} else {
			if (m_brio_key == null) {
				return false;
			}
			key = m_brio_key;
		}
		List lic_segments = ELicenseKeyUtils.getLicenseSegments(key);
		String platf_segment = (String) lic_segments.get(0);
		if (isSqr) {
			isSQRPerpetual = !ELicenseKeyUtils.isPlatformExpiring(platf_segment);
			return isSQRPerpetual;
		}
		isPerpetual = !ELicenseKeyUtils.isPlatformExpiring(platf_segment);
		return isPerpetual;
	}

	public boolean isExpirationDateOver() {
		return isExpirationDateOver(false);
	}

	/**
	 * Checks expiration date. Returns true if license file does not exist or
	 * current date is after expiration date. Otherwise, returns false
	 */
	public boolean isExpirationDateOver(boolean isSqr) {
		if (!m_license_file_exists) {
			return true;
		}
		Date exp_date = getExpirationDate(isSqr);

		if (trace && debug) {
			System.out.println("DEBUG: isExpirationDateOver - expiration_date = " + exp_date);
		}
		if ((new Date()).after(exp_date)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks license file and license key.
	 */
	public boolean validateBrioLicense() {
		// check if license file exists
		if (licenseFileExists()) {
			// check if current license key is correct
			if (isCurrentLicenseCorrect()) {
				if (trace) {
					System.out.println("INFO: Current license key (in BrioLicense.xml) is correct.");
				}
				return true;
			}
			if (trace) {
				System.out.println("ERROR: Current license (in BrioLicense.xml) is not correct.");
			}
			return false;
		} else {
			// license file does not exist
			if (trace) {
				System.out.println("FATAL: License file does not exist.");
			}
			return false;
		}
	}

	/**
	 * Performs following validation: checks for existence of license file (fatal if
	 * not exists) and of the BRIO key, checks if current license is correct,
	 * recalculates checksum and checks if correct, checks if expiration date is not
	 * over and not counterfeit, checks if last checking time is not in the future
	 */
	public boolean validateBrioLicense(Date valid_since_date) {
		// check if license file exits
		if (licenseFileExists()) {
			if (m_brio_key == null) {
				if (trace) {
					System.out.println("FATAL: BRIO key does not exist.");
				}
				return false;
			}
			// check if current key is correct
			boolean lic_is_correct = true;
			if (valid_since_date == null) {
				lic_is_correct = isCurrentLicenseCorrect();
			} else {
				m_current_license_correct = true;
			}
			if (lic_is_correct) {
				// check checksum
				if (isCheckSumCorrect()) {
					// check if expiration date has not passed
					if (!isExpirationDateOver()) {
						if (!isPerpetual) {
							// check if expiration date is correct -
							// (expirationDate - expiration period) > today
							Date expiration_date = getExpirationDate();
							Date today = new Date();
							long ed = expiration_date.getTime() / 1000 / 60 / 60 / 24;
							long td = today.getTime() / 1000 / 60 / 60 / 24;
							boolean expiration_date_ok = true;
							ArrayList lic_segments = ELicenseKeyUtils.getLicenseSegments(this.m_brio_key);
							for (int i = 1; i < lic_segments.size() - 2; i++) {
								String srtyp = ((String) lic_segments.get(i)).substring(2, 3);
								int expind = ELicenseKeyConstants.validExpirationPeriod.indexOf(srtyp.toUpperCase());
								int ep = 1;
								if (expind >= 0) {
									ep = ELicenseKeyConstants.expirationPeriod[expind];
								}
								if (((ed - ep) <= td)) {
									expiration_date_ok = false;
									break;
								}
							}
							if (expiration_date_ok) {
								if (trace) {
									System.out.println("ERROR: Expiration date is counterfeit.");
								}
								return false;
							}
						}
						// check if last run date is not after today
						if (valid_since_date != null && valid_since_date.after(new Date())) {
							if (trace) {
								System.out.println("ERROR: Last checking time is after current time.");
							}
							return false;
						}
						if (trace) {
							System.out.println("INFO: Runtime validation is successful.");
						}
						return true;
					} else {
						if (trace) {
							System.out.println("ERROR: Expiration date is over.");
						}
						return false;
					}
				} else {
					if (trace) {
						System.out.println("ERROR: Checksum of current license (in BrioLicense.xml) is not correct.");
					}
					return false;
				}
			} else {
				if (trace) {
					System.out.println("ERROR: Current license (in BrioLicense.xml) is not correct.");
				}
				return false;
			}
		} else {
			if (trace) {
				System.out.println("FATAL: License file does not exist.");
			}
			return false;
		}
	}

	/**
	 * 1. If BrioLicense.xml exists, validate it.
	 * 
	 * If validation fails, return false. Otherwise, return true.
	 * 
	 * 2. If BrioLicense.xml does not exist, validate according to the install type.
	 * 
	 * If validation fails, return false. Otherwise, generate BrioLicense.xml and
	 * return true.
	 */
	public boolean validateBrioLicense(String version) {
		// check if BrioLicense.xml exists
		if (licenseFileExists()) {
			// check if BrioLicense.xml contains correct key
			if (isCurrentLicenseCorrect()) {
				// check if license key for non-expiring license has correct expiration
				// date
				if (isPerpetual) {
					Date date = getExpirationDate();
					if (!"DEC 31 2079".equalsIgnoreCase(ELicenseKeyUtils.formater.format(date).toUpperCase())) {
						if (trace) {
							System.out
									.println("INFO: BrioLicense.xml contains perpetual license, but finite expiration date => update BrioLicense.xml with correct expiration date.");
						}
						ArrayList lic_segs = ELicenseKeyUtils.getLicenseSegments(m_brio_key);
						lic_segs.remove(lic_segs.size() - 1);
						lic_segs.remove(lic_segs.size() - 1);
						lic_segs.add("DEC 31 2079");
						lic_segs.add(ELicenseKeyUtils.calculateChecksum(lic_segs, false));
						StringBuffer keyBuf = new StringBuffer();
						for (int i = 0; i < lic_segs.size(); i++) {
							if (i > 0) {
								keyBuf.append("-");
							}
							keyBuf.append((String) lic_segs.get(i));
						}
						m_brio_key = keyBuf.toString();
						writeLicenseKey(m_brio_key);
					}
				}
				return true;
			}
			if (trace) {
				System.out.println("ERROR: Current license (in BrioLicense.xml) is not correct.");
			}
			return false;
		}
		// BrioLicense.xml does not exist
		if (trace) {
			System.out.println("INFO: License file does not exist.");
		}
		// further validation depends on the installation type
		String installType = System.getProperty("SUITEinstallType");
		// an undefined installation type is reported, not thrown
		if (installType == null) {
			if (trace) {
				System.out.println("ERROR: Inappropriate usage of validateBrioLicense(version)");
			}
			return false;
		}
		if ("UPGRADE".equalsIgnoreCase(installType)) {
			// Installation type is "UPGRADE":
			// New version in install release must be greater then current version
			if (ELicenseKeyUtils.compareVersions(version) == 1) {
				// Create BrioLicense.xml with perpetual license key
				generateBrioLicense(false);
				m_license_file_exists = true;
				if (trace) {
					System.out.println("INFO: Generation of BrioLicense.xml with perpetual license key.");
				}
				return true;
			}
			if (trace) {
				System.out.println("ERROR: Current version is equal to or greater than installing version.");
			}
			return false;
		} else if ("ADD".equalsIgnoreCase(installType) || "NEW".equalsIgnoreCase(installType)) {
			// For installation types NEW and ADD a new BrioLicense.xml
			// is generated that contains only an empty KEY element.
			if (trace && debug) {
				System.out.println("DEBUG: generateBrioLicense(true)");
			}
			generateBrioLicense(true);
			m_license_file_exists = true;
			return true;
		} else if ("REINSTALL".equalsIgnoreCase(installType)) {
			if (trace) {
				System.out.println("ERROR: REINSTALL requires the file BrioLicense.xml");
			}
			return false;
		}
		if (trace) {
			System.out.println("ERROR: Unknown install type " + installType);
		}
		// invalid install type
		return false;
	}

	/**
	 * Helper method Assumes m_current_license_correct was set Validates checksum of
	 * current license key Returns true if checksum is correct, false otherwise
	 */
	private boolean isCheckSumCorrect() {
		if (!m_current_license_correct) {
			return false;
		}
		if (m_brio_key == null && m_sqr_keys == null) {
			return false;
		}
		boolean firstPart = true;
		boolean secondPart = true;
		if (m_brio_key != null) {
			firstPart = isCheckSumCorrect(ELicenseKeyUtils.getLicenseSegments(m_brio_key), false);
		}
		if (m_sqr_keys != null && firstPart) {
			for (int i = 0; i < m_sqr_keys.size(); i++) {
				secondPart &= isCheckSumCorrect(ELicenseKeyUtils.getLicenseSegments((String) m_sqr_keys.get(i)), true);
			}
		}
		return (secondPart & firstPart);
	}

	/**
	 * Helper method for checking checksum. Receives list of license segments
	 * including checksum as last segment, which is removed from the list. Returns
	 * true if checksum of received key is correct, false otherwise
	 */
	private boolean isCheckSumCorrect(ArrayList product_segments, boolean isSQR) {
		String sum = "";
		String cs = (String) product_segments.get(product_segments.size() - 1);
		product_segments.remove(product_segments.size() - 1);
		String sum0 = ELicenseKeyUtils.calculateChecksum(product_segments, isSQR);
		if (debug && trace) {
			System.out.println("DEBUG: calculated checksum = " + sum0);
		}
		if (cs.equals(sum0)) {
			return true;
		} else {
			StringBuffer keyBuf = new StringBuffer();
			for (int i = 0; i < product_segments.size(); i++) {
				keyBuf.append((String) product_segments.get(i)).append("-");
			}
			keyBuf.append(cs);
			if (trace) {
				System.out.println("ERROR: Checksum for key " + keyBuf.toString() + " is not correct");
			}
			return false;
		}
	}

	/**
	 * Calculates number of days from now to expiration date.
	 * 
	 * @return Returns -1 if expiration date is over. Returns 0 for a perpetual
	 *         license. Returns integer greater then zero if expiration date is in
	 *         future. Returns -2 if license file does not exist or does not
	 *         contain any license key.
	 */
	public int getDaysToExpiration() {
		return getDaysToExpiration(false);
	}

	public int getDaysToExpiration(boolean isSqr) {
		if (!m_license_file_exists) {
			return -2;
		}
		if (isSqr) {
			if (isSQRPerpetual) {
				return 0;
			}
		} else {
			if (isPerpetual) {
				return 0;
			}
		}
		Date exp_date = getExpirationDate(isSqr);
		Date today = new Date();
		if (today.after(exp_date)) {
			return -1;
		}
		int time_to_exp = (int) ((exp_date.getTime() - today.getTime()) / 1000 / 60 / 60 / 24 + 1);
		return time_to_exp;
	}

	/**
	 * Returns expiration date calculated from license key. Returns null, if license
	 * file does not exists or it does not contain valid license key.
	 */
	public Date getExpirationDate() {
		return getExpirationDate(false);
	}

	public Date getExpirationDate(boolean isSqr) {
		if (!m_license_file_exists)
			return null;
		if (m_correctness_checked) {
			if (!m_current_license_correct) {
				return null;
			}
		} else if (!isCurrentLicenseCorrect()) {
			return null;
		}

		String key;
		Date date;
		if (isSqr) {
			if (m_sqr_keys == null) {
				return null;
			}
			key = (String) m_sqr_keys.get(m_sqr_keys.size() - 1);
			date = m_sqr_expiration_date;
		} else {
			key = m_brio_key;
			date = m_brio_expiration_date;
		}
		if (key == null) {
			return null;
		}
		if (date == null) {
			ArrayList segments = ELicenseKeyUtils.getLicenseSegments(key);
			try {
				date = ELicenseKeyUtils.formater.parse((String) segments.get(segments.size() - 2));
				if (isSqr) {
					m_sqr_expiration_date = date;
				} else {
					m_brio_expiration_date = date;
				}
			} catch (ParseException e) {
				if (trace) {
					System.out.println("ERROR: " + e.getMessage());
				}
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Returns Node containing license key e.g. node &lt;KEY&gt;...&lt;/KEY&gt;.
	 * Creates empty text node if needed. Returns null if no node KEY found.
	 */
	public Node getKeyNode() {
		if (m_document != null) {
			Node root = m_document.getDocumentElement();
			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node element = list.item(i);
				// find node KEY
				if (element.getNodeType() == Node.ELEMENT_NODE && "KEY".equals(element.getNodeName())) {
					// key text not found
					if (element.getFirstChild() == null) {
						Text text = m_document.createTextNode(" ");
						element.appendChild(text);
						return text;
					} else {
						// key found
						return element.getFirstChild();
					}
				}
			}
		}
		return null;
	}

	public List getSQRKeys() {
		if (m_document != null) {
			Node root = m_document.getDocumentElement();
			NodeList list = root.getChildNodes();
			ArrayList sqr_keys = new ArrayList();
			for (int i = 0; i < list.getLength(); i++) {
				Node element = list.item(i);
				// find node SQRKEY
				if (element.getNodeType() == Node.ELEMENT_NODE && "SQRKEY".equalsIgnoreCase(element.getNodeName())) {
					// key found
					Node sqr_key_node = element.getFirstChild();
					if (sqr_key_node != null && !sqr_key_node.getNodeValue().equals("")) {
						sqr_keys.add(sqr_key_node.getNodeValue());
					}
				}
			}
			return sqr_keys.size() == 0 ? null : sqr_keys;
		} else {
			return null;
		}
	}

	/**
	 * Returns license key for Hyperion Performance Suite or Hyperion Intelligence Designer product from
	 * BrioLicense.xml. Returns null if key is not set.
	 */
	public String getBRIOKey() {
		Node key_node = getKeyNode();
		if (key_node != null) {
			return key_node.getNodeValue();
		} else {
			return null;
		}
	}

	/**
	 * Adds to existing license key (without date and checksum) the entered
	 * segments, starting with the second one, that it does not contain yet.
	 */
	public List attachEnteredLicenseKey(List new_segments) {
		// if BrioLicense.xml does not exist, there is no key to attach to
		if (!m_license_file_exists) {
			return null;
		}
		if (!m_brio_key.equals("")) {
			ArrayList segments = ELicenseKeyUtils.getLicenseSegments(m_brio_key);
			segments.remove(segments.size() - 1);
			segments.remove(segments.size() - 1);
			for (int i = 1; i < new_segments.size(); i++) {
				String new_seg = (String) new_segments.get(i);
				if (m_brio_key.indexOf(new_seg) < 0) {
					segments.add(new_seg);
				}
			}
			return segments;
		}
		return new_segments;
	}

	/**
	 * Replaces platform segment with new one. Does not validate new segment.
	 */
	public void replacePlatformSegment(String platf_segment) {
		if (!m_license_file_exists) {
			return;
		}
		if (m_brio_key == null || "".equals(m_brio_key)) {
			return;
		}
		int index = m_brio_key.indexOf("-");
		StringBuffer buf = new StringBuffer(m_brio_key);
		buf.replace(0, index, platf_segment);
		m_brio_key = buf.toString();
	}

	/**
	 * Transforms document object to XML file
	 */
	private static void documentToXml(Node root, String file) throws IOException, TransformerConfigurationException,
			TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		FileWriter writer = new FileWriter(file);
		try {
			StreamResult result = new StreamResult(writer);
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(root);
			transformer.transform(source, result);
		} finally {
			writer.close();
		}
	}

	private static String getInstallHistoryPath() {
		boolean debug = ELicenseKeyUtils.isDebugEnabled();
		boolean trace = ELicenseKeyUtils.isTraceEnabled();
		String install_history_path = System.getProperty("user.home") + System.getProperty("file.separator")
				+ "InstallHistory.xml";
		if (debug && trace) {
			System.out.println("DEBUG: install_history_path = " + install_history_path);
		}
		return install_history_path;
	}

	/**
	 * Reads InstallHistory.xml document from user home directory and returns the
	 * value of the KEYS element inside the SUITE element, or null.
	 */
	public static String getInstallHistory() {
		boolean debug = ELicenseKeyUtils.isDebugEnabled();
		boolean trace = ELicenseKeyUtils.isTraceEnabled();
		String install_history_path = getInstallHistoryPath();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);

		try {
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document document = docBuilder.parse(new File(install_history_path));
			Node root = document.getDocumentElement();
			if (root == null) {
				return null;
			}
			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node suite = list.item(i);
				// suite node found
				if (suite.getNodeType() == Node.ELEMENT_NODE && "SUITE".equalsIgnoreCase(suite.getNodeName())) {
					NodeList installed_keys = suite.getChildNodes();
					// search element KEYS
					for (int j = 0; j < installed_keys.getLength(); j++) {
						Node element = installed_keys.item(j);
						// keys node found
						if (element.getNodeType() == Node.ELEMENT_NODE && "KEYS".equalsIgnoreCase(element.getNodeName())) {
							String ih_key = element.getFirstChild().getNodeValue();
							if (debug && trace) {
								System.out.println("DEBUG: install_history_key = " + ih_key);
							}
							return ih_key;
						}
					}
					// element KEYS is not found
					if (trace) {
						System.out.println("WARNING: Element KEYS is not found in " + install_history_path);
					}
				}
			}
			// element SUITE is not found
			if (trace) {
				System.out.println("WARNING: Element SUITE is not found in " + install_history_path);
			}
			return null;
		} catch (Exception e) {
			if (trace) {
				System.out.println("ERROR: " + e.getMessage());
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads InstallHistory.xml document from user home directory and adds newly
	 * installed key.
	 */
	public static void updateInstallHistory(String new_key) {
		boolean debug = ELicenseKeyUtils.isDebugEnabled();
		boolean trace = ELicenseKeyUtils.isTraceEnabled();
		updateInstallHistory(new_key, getInstallHistoryPath());
	}

	private static void updateInstallHistory(String new_key, String install_history_path) {
		boolean debug = ELicenseKeyUtils.isDebugEnabled();
		boolean trace = ELicenseKeyUtils.isTraceEnabled();
		Node root;
		Document document;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);

		try {
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(new File(install_history_path));
			root = document.getDocumentElement();
			if (root == null) {
				return;
			}
			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node suite = list.item(i);
				// suite node found
				if (suite.getNodeType() == Node.ELEMENT_NODE && "SUITE".equalsIgnoreCase(suite.getNodeName())) {
					NodeList installed_keys = suite.getChildNodes();
					// search element KEYS
					for (int j = 0; j < installed_keys.getLength(); j++) {
						Node element = installed_keys.item(j);
						// keys node found
						if (element.getNodeType() == Node.ELEMENT_NODE && "KEYS".equalsIgnoreCase(element.getNodeName())) {
							Node ih_key_value_node = element.getFirstChild();
							String ih_key = ih_key_value_node.getNodeValue();
							if (debug && trace) {
								System.out.println("DEBUG: install_history_key = " + ih_key);
							}
							if (ih_key != null) {
								if (ih_key.indexOf(new_key) < 0) {
									ih_key_value_node.setNodeValue(ih_key + "_" + new_key);
									documentToXml(root, install_history_path);
								}
							}
							return;
						}
					}
					// element KEYS is not found
					if (trace) {
						System.out.println("WARNING: Element KEYS is not found in " + install_history_path);
					}
				}
			}
			// element SUITE is not found
			if (trace) {
				System.out.println("WARNING: Element SUITE is not found in " + install_history_path);
			}
			return;
		} catch (Exception e) {
			if (trace) {
				System.out.println("ERROR: " + e.getMessage());
			}
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Writes license key to BrioLicense.xml file. Assumes that m_document is parsed
	 * object of BrioLicense.xml and m_path is path to this file
	 */
	public void writeLicenseKey(String key) {
		Node key_node = getKeyNode();
		if (key_node != null) {
			key_node.setNodeValue(key);
			try {
				documentToXml(m_document.getDocumentElement(), m_path);
			} catch (Exception e) {
				if (trace) {
					System.out.println("ERROR: Error while writing license key to BrioLicense.xml: " + e.getMessage());
				}
				e.printStackTrace();
			}
		} else if (trace) {
			System.out.println("ERROR: Key node is null");
		}
	}

	public void writeSQRLicenseKey(String key) {
		Document doc = m_document;
		Node rootNode = doc.getDocumentElement();
		Node sqrKeyNode = doc.createElement("SQRKEY");
		sqrKeyNode.appendChild(doc.createTextNode(key));
		rootNode.appendChild(sqrKeyNode);
		try {
			documentToXml(m_document.getDocumentElement(), m_path);
		} catch (Exception e) {
			if (trace) {
				System.out.println("ERROR: " + e.getMessage());
			}
			e.printStackTrace();
		}
	}

	/**
	 * Generates BrioLicense.xml in directory receiving in the constructor. Creates
	 * empty directory receiving in the constructor if it does not exist.
	 */
	public void generateBrioLicense(boolean isEmpty) {
		Element brio_tag;
		Element brio_key_tag;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

			m_document = documentBuilder.newDocument();

			// creating root (level 1 elements)
			brio_tag = m_document.createElement("BRIO");
			brio_key_tag = m_document.createElement("KEY");
			if (!isEmpty) {
				String license_key = System.getProperty("SUITElicenseKey");
				m_brio_key = license_key == null ? null : license_key.toUpperCase();
				if (m_brio_key == null) {
					if (trace) {
						System.out.println("INFO: Generate perpetual key.");
					}
					m_brio_key = generatePerpetualKey();
				} else {
					ArrayList segments = ELicenseKeyUtils.getLicenseSegments(m_brio_key);
					// find max date from segments in installing key
					String date_str = "";
					Date date = new Date();
					for (int i = 1; i < segments.size(); i++) {
						date_str = ELicenseKeyUtils.calculateExpirationDate((String) segments.get(i));
						try {
							Date date_new = ELicenseKeyUtils.formater.parse(date_str);
							if (date_new.after(date)) {
								date = date_new;
							}
						} catch (Exception e) {
							if (trace) {
								System.out.println("ERROR: " + e.getMessage());
							}
							e.printStackTrace();
						}
					}
					// calculate check sum and add to the end of key
					segments.add(ELicenseKeyUtils.formater.format(date).toUpperCase());
					segments.add(ELicenseKeyUtils.calculateChecksum(segments, false));
					StringBuffer keyBuf = new StringBuffer();
					for (int i = 0; i < segments.size() - 1; i++) {
						keyBuf.append((String) segments.get(i)).append("-");
					}
					keyBuf.append((String) segments.get(segments.size() - 1));
					m_brio_key = keyBuf.toString();
				}
				if (m_brio_key == null) {
					if (trace) {
						System.out.println("ERROR: Unable to create perpetual key.");
					}
				} else {
					brio_key_tag.appendChild(m_document.createTextNode(m_brio_key));
					isPerpetual = true;
				}
			} else {
				m_brio_key = "";
			}
			brio_tag.appendChild(brio_key_tag);
			m_document.appendChild(brio_tag);

			if (!new File(m_path).exists()) {
				// create new directory if it does not exist
				StringBuffer buf = new StringBuffer(m_path);
				String sep = System.getProperty("file.separator");
				buf.delete(m_path.lastIndexOf(sep), buf.length());
				new File(buf.toString()).mkdirs();
			}

			// save file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				documentToXml(m_document.getDocumentElement(), m_path);
				if (trace) {
					System.out.println("INFO: License key is written to BrioLicense.xml");
				}
			} catch (IOException e) {
				if (trace) {
					System.out.println("ERROR: " + e.getMessage());
				}
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				if (trace) {
					System.out.println("ERROR: " + e.getMessage());
				}
				e.printStackTrace();
			} catch (TransformerException e) {
				if (trace) {
					System.out.println("ERROR: " + e.getMessage());
				}
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			if (trace) {
				System.out.println("ERROR: " + e.getMessage());
			}
			e.printStackTrace();
		}
	}

	public boolean isExpiringOverPerpetual(boolean isSQR) {
		return isSQR && licenseFileExists() && isCurrentLicenseCorrect() && isCurrentLicensePerpetual();
	}

	/**
	 * Generates perpetual license key. Returns null if fails to generate key.
	 */
	private static String generatePerpetualKey() {
		// generate platform segment
		String platform_uuid = System.getProperty("SUITEplatformUuid");
		if (platform_uuid == null) {
			if (ELicenseKeyUtils.isTraceEnabled()) {
				System.out.println("ERROR: Unable to generate platform segment.");
			}
			return null;
		}
		int platform_id = Integer.parseInt(platform_uuid.substring(2));
		StringBuffer platform_segment = null;
		for (int i = 0; i < ELicenseKeyUtils.validPlatformNewIDs.length; i++) {
			if (platform_id == ELicenseKeyUtils.validPlatformNewIDs[i]) {
				String platf_type = ELicenseKeyUtils.validPlatformsNew[i];
				// create platform segment
				int char1 = (int) (Math.random() * 10);
				int char2 = (int) (Math.random() * 10);
				int char4 = (3 * char1 + char2 + ELicenseKeyUtils.multiplierPlatformNew[i]) * 7 % 10;
				platform_segment = new StringBuffer(4);
				platform_segment.append(char1).append(platf_type).append(char2).append(char4);
				break;
			}
		}

		// generate product segment:
		// find valid product containing a randomly selected letter
		int n = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
		int letter_index = (int) (n * Math.random());
		String second = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(letter_index, letter_index + 1);
		StringBuffer product_segment = null;
		for (int i = 0; i < ELicenseKeyUtils.validProductsNew.length; i++) {
			if (ELicenseKeyUtils.validProductsNew[i].startsWith(second)) {
				// case when product starts with the selected letter
				String first = new Integer((int) (Math.random() * 10)).toString();
				String third = new Integer((int) (Math.random() * 10)).toString();
				if (ELicenseKeyUtils.isAlpha(second)) {
					String forth = ELicenseKeyUtils.validProductsNew[i].substring(1);
					String fifth = new Integer((int) (Math.random() * 10)).toString();
					product_segment = new StringBuffer(5);
					product_segment.append(first).append(second).append(third).append(forth).append(fifth);
					break;
				}
			} else if (ELicenseKeyUtils.validProductsNew[i].endsWith(second)) {
				// case when product ends with the selected letter
				String first = new Integer((int) (Math.random() * 10)).toString();
				String third = new Integer((int) (Math.random() * 10)).toString();
				if (ELicenseKeyUtils.isAlpha(second)) {
					String fourth = new Integer((int) (Math.random() * 10)).toString();
					String fifth = ELicenseKeyUtils.validProductsNew[i].substring(1);
					product_segment = new StringBuffer(5);
					product_segment.append(first).append(second).append(third).append(fourth).append(fifth);
					break;
				}
			}
		}
		if (product_segment == null) {
			// no matching product: build segment with checksum digit
			product_segment = new StringBuffer(5);
			int first = (int) (Math.random() * 10);
			int third = (int) (Math.random() * 10);
			int fourth = (int) (Math.random() * 10);
			int fifth = (first + third + 3) * 7 % 10;
			product_segment.append(first).append(second).append(third).append(fourth).append(fifth);
		}

		ArrayList segments = new ArrayList(3);
		segments.add(platform_segment.toString());
		segments.add(product_segment.toString());
		segments.add("DEC 31 2079");
		// get corresponding check sum
		String check_sum = ELicenseKeyUtils.calculateChecksum(segments, false);
		platform_segment.append("-").append(product_segment).append("-").append("DEC 31 2079").append("-").append(
				check_sum);
		return platform_segment.toString();
	}
}
