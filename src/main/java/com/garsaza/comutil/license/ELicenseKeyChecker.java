/*
 * Checks and extends dash-separated license keys. A key has one four-character platform segment,
 * five-character product segments and, in the SQR form, one five-character database segment.
 * validateLicense splits a key, classifies each segment by its length and second character, counts
 * and checks the segments, and returns the product ids it finds. The extension paths
 * (extendLicenseKey and validateLicenseContinue) check the entered or install-history segments and
 * reject keys ELicenseKeyValidator already holds. They then work out an expiration date, have the
 * validator merge the segments, append the date and a checksum, and hand the joined key to the
 * validator to write. Runtime checks share the static last_checking_time, which each successful
 * validation sets to the current time.
 */
package com.garsaza.comutil.license;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has only static members. Each entry point builds its own ELicenseKeyValidator, bound either to a
 * given install directory or to the validator's default location.
 */
public class ELicenseKeyChecker
{

/**
 * Sentinel for a key with no expiration, from isExpiringKey or
 * ELicenseKeyUtils.calculateExpirationPeriod. When a path sees it, the fixed date DEC 31 2079 is
 * kept. validateLicenseContinue also tests isExpiringKey(...) >= 0 to mean the key expires.
 */
public static final int UNLIMITED_EXPIRATION_PERIOD =  -1;
/**
 * Period in days that isExpiringKey returns when a product is marked as expiring but its third
 * character is not a known period code. The extension path multiplies it by milliseconds per day,
 * so the key runs one day past today.
 */
public static final int OTHER_EXPIRATION_PERIOD     =   1;
/**
 * Type codes returned by getSegmentType and compared by countSegments and validateSegments.
 * fErrType marks a segment that fits none of the three rules.
 */
private static final int fErrType          = -1;
private static final int fPlatformType     =  1;
private static final int fProductType      =  2;
private static final int fDatabaseType     =  3;
/**
 * Allowed second characters. A four-character segment is a platform when its second character
 * occurs in fPlatformValidChars2. A five-character segment is a product when its second character
 * occurs in fProductValidChars2.
 */
private static final String fPlatformValidChars2 = "MLXBUJGKQPVDYZKNFCR";
private static final String fProductValidChars2 = "PJGT75W2KF6DNX3";
private static final String fDatabaseValidChars4 = "KVXR59WL7M2";
/**
 * A five-character segment whose second character equals this string is a database segment.
 * getSegmentType tests this before the product set.
 */
private static final String fDatabaseSegmentIdentifier = "H";
/**
 * Name of a system property. validateLicenseContinue runs its segment, reuse and install-type
 * checks only when the property is unset or "false". It sets the property to "true" when a trial
 * key is refused over a perpetual license.
 */
private static final String needNewBrioHome =
    "needNewBrioHome";
/**
 * Time of the last successful validation, shared by all callers in the JVM. It stays null until
 * the first success, so an early runtime check hands the validator null, as a startup check does.
 */
private static Date last_checking_time = null;

    /**
    * This method creates extended license key according to the entered
    * extension of it and writes it through the validator.
    * Returns false if the current license or the entered extension is not valid.
    */
    public static boolean extendLicenseKey(ArrayList segments, boolean sqrKey, String homeDir)  
    {
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
	ELicenseKeyValidator Validator;
        // With a null homeDir, the validator's no-argument constructor picks the location.
        if(homeDir == null)
      	  Validator = new ELicenseKeyValidator();
        else
          Validator = new ELicenseKeyValidator(homeDir);
	// The installed license must pass validation before any extension. A failure returns false and
	// nothing is written.
	boolean correctBrioLicenseFlag = Validator.validateBrioLicense();
        
        if(!correctBrioLicenseFlag) {
        	if(trace)
			System.out.println("ERROR: Validation of keys from BrioLicense.xml is not successful.");
        	return false;
        }

        String newLicenseKey = null;
        // sqrKey picks both the builder and the matching writer, so a key built in one form is
        // handed only to that form's writer.
        if (sqrKey)
        {
           newLicenseKey = (String) extendSQRLicenseKey(segments, Validator);

        if(newLicenseKey!=null)
            Validator.writeSQRLicenseKey(newLicenseKey);

        }
        else
        {
           newLicenseKey = (String) extendLicenseKey(segments, Validator);           
            
            if(newLicenseKey!=null)
               Validator.writeLicenseKey(newLicenseKey);

        }

        // A null key means the chosen builder rejected the entered segments. In that case the
        // validator was never asked to write.
        if(newLicenseKey == null) {
			if(trace)
				System.out.println("ERROR: Failed to construct new license key.");
            return false;
		}
	
	if(trace)
		System.out.println("INFO: New license key = " + newLicenseKey);
	
     	return true;
    }


    /** 
    * This method creates extended version of SQR license key and returns it.
    * In case of incorrect initial entered license key extension method returns null.
    */
    private static String extendSQRLicenseKey(ArrayList segments, ELicenseKeyValidator Validator)    
    {
        // Builds platform-product-database-date-checksum. The caller's segments list is extended
        // in place with the date and the checksum, so on entry it must hold only the three entered
        // segments.
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
        boolean debug = ELicenseKeyUtils.isDebugEnabled();

        // validate entered SQR key extension
        if(!isEnteredSQRKeyCorrect(segments)) {
			if(trace)
				System.out.println("ERROR: Entered key is incorrect.");
            return null;
		}

        // The three segments are joined with dashes (A, B, C give A-B-C), and that string is
        // searched for in the keys already stored.
        StringBuffer sqrKey = new StringBuffer();
        sqrKey.append((String) segments.get(0)).append("-").append((String) segments.get(1)).append("-").append((String) segments.get(2));

        // validate that current SQR key has not been previously used
        if(isSQRKeyPreviouslyUsed(sqrKey.toString(), Validator)) {
			if(trace)
				System.out.println("ERROR: Entered key was previously used.");
            return null;
		}

        // creating new SQR key
        String expiration_date = "DEC 31 2079";
        String license_key_redirect = "";
        // The expiration comes from the product segment alone. A product without expiration yields
        // UNLIMITED_EXPIRATION_PERIOD, and the default date stays.
        int expiration_period = isExpiringKey(((String) segments.get(1)));
        if (expiration_period != UNLIMITED_EXPIRATION_PERIOD)
        {
            // get existing expiration date
            Date expiration_date_existing = Validator.getExpirationDate(true);

			if(trace && debug)
				System.out.println("DEBUG: SQR expiration date = " + expiration_date_existing);

            Date today = new Date();

			if(trace && debug)
				System.out.println("DEBUG: Current date = " + today);

            // calculate new expiration date
            long dateInMillis = today.getTime() + expiration_period * 1000L * 60 * 60 * 24;
            // Adds the period in days as milliseconds. For example, 30 days adds 30 * 86,400,000 =
            // 2,592,000,000 ms. The 1000L operand keeps the product in long arithmetic, so it does
            // not overflow int.
            Date newExpirationDate = new Date(dateInMillis);

            // compare new and old expiration dates. Offered expiration date should be after (greater) old one
            Date sqr_expiration_date = null;
            // Keeping the later of the two dates means an extension never shortens the current
            // expiration. If the existing date is 60 days away and the period is 30 days, the
            // existing date is kept.
            if (newExpirationDate.after(expiration_date_existing))
            {
                sqr_expiration_date = newExpirationDate;
            } else
            {
                sqr_expiration_date = expiration_date_existing;
            }
            // The formatter's text is upper-cased and becomes the date segment in place of the
            // default literal.
            expiration_date = ELicenseKeyUtils.formater.format(sqr_expiration_date).toUpperCase();

			if(trace && debug)
				System.out.println("DEBUG: expiration_date = " + expiration_date);
        }
        
        // The date is appended before calculateChecksum runs, so the checksum covers the date.
        // This SQR path passes true to calculateChecksum; the full-key path passes false.
        segments.add(expiration_date);
        segments.add(ELicenseKeyUtils.calculateChecksum(segments, true));

        StringBuffer sbtmp = new StringBuffer();
        // Joins every segment with single dashes and leaves no trailing dash.
        for (int i = 0; i < segments.size(); i++)
        {
            sbtmp.append((String) segments.get(i));

            if (i != (segments.size() - 1))
                sbtmp.append("-");

        }
        return sbtmp.toString();
    }

    /** 
    * This method creates extended version of license key and returns it.
    * In case of incorrect initial entered license key extension method returns null.
    */
    private static String extendLicenseKey(ArrayList segments, ELicenseKeyValidator Validator)
    {
        // Full-key extension. It validates the entered segments, rejects a key already recorded,
        // and settles the trial or perpetual case. It then lets the validator merge the entered
        // segments into the current key before the date and checksum are added.
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
        boolean debug = ELicenseKeyUtils.isDebugEnabled();
	
	    // validate entered key extension
        if(!isEnteredKeyCorrect(segments)) {
			if(trace)
				System.out.println("ERROR: Entered key is incorrect.");
            return null;
		}

        // validate that current key has not been previously used
        if(isKeyPreviouslyUsed(segments, Validator)) {
			if(trace)
				System.out.println("ERROR: Entered key was previously used.");
            return null;
		}
	

        // creating new key
        String expiration_date = "DEC 31 2079";
        String license_key_redirect = "";

        // Unlike the SQR path, which reads only the product, the period here is derived from the
        // whole entered segment list.
        int expiration_period = ELicenseKeyUtils.calculateExpirationPeriod(segments);
	
		if(trace && debug)
			System.out.println("DEBUG: For entered key expiration_period = " + expiration_period);

        // Whether the installed license is perpetual picks the case. A trial key entered over a
        // perpetual license is refused. A perpetual key entered over a trial swaps in the entered
        // platform.
        boolean currentPerpetualFlag = Validator.isCurrentLicensePerpetual();

		if(trace && debug)
			System.out.println("DEBUG: Current license in BrioLicense.xml isPerpetual = " + currentPerpetualFlag);

        if(expiration_period!=UNLIMITED_EXPIRATION_PERIOD) {
            // case of extension by Trial
            if(currentPerpetualFlag) {
			  // This refusal is printed whatever the trace setting, unlike the other messages in
			  // this method.
			  String zipfile = "suite.jar";
              System.out.println("ERROR: This is a permanent license installation. A trial license cannot be used on this installation.");
              return null;
            }

            // get existing expiration date
            Date expiration_date_existsing;
            expiration_date_existsing = Validator.getExpirationDate();
					
			if(trace && debug)	
				System.out.println("DEBUG: Existing expiration date = " + expiration_date_existsing.toString());
	
            // calculating new expiration date
            Date today = new Date();
            // Same arithmetic as the SQR path: today plus the period in days, computed in long
            // milliseconds.
            long dateInMillis = today.getTime() + expiration_period * 1000L * 60 * 60 * 24;
            Date calcExpDate = new Date(dateInMillis);

		if(trace && debug)	
	        System.out.println("DEBUG: Calculated expiration date = " + calcExpDate);
            // Now compare new and old expiration dates. Offered expiration date should be after (greeter) old one
            Date new_expiration_date = null;
            // The later of the computed and existing dates wins, so a trial extension cannot pull
            // the expiration earlier.
            if (calcExpDate.after(expiration_date_existsing))
            {
                new_expiration_date = calcExpDate;
            } else
            {
                new_expiration_date = expiration_date_existsing;
            }
            expiration_date = ELicenseKeyUtils.formater.format(new_expiration_date).toUpperCase();

			if(trace && debug)	
				System.out.println("DEBUG: expiration_date = " + expiration_date);	


        } else
        { // case of extension by Perpetual

            // Need to replace platform segment on perpetual, that is on entered license key
            if(!currentPerpetualFlag)
			{
			if(trace && debug)		
				System.out.println("DEBUG: Need to replace platform segment on perpetual that is on entered license key (extension)");
				// The installed key's platform is replaced by the entered platform at index 0
				// before the merge, so the merged key carries the perpetual platform.
				Validator.replacePlatformSegment((String ) segments.get(0));
    		}
        }
    
	// Now attach expiration_date with checksum
    ArrayList newLicenseKeySegments = (ArrayList) Validator.attachEnteredLicenseKey(segments);
    // The date goes onto the merged list before the checksum is computed over that list. The false
    // argument selects the full-key form of the checksum.
    newLicenseKeySegments.add(expiration_date);
    newLicenseKeySegments.add(ELicenseKeyUtils.calculateChecksum (newLicenseKeySegments, false));

    StringBuffer sbtmp = new StringBuffer();
    for (int i = 0; i < newLicenseKeySegments.size(); i++)
    {
        sbtmp.append((String) newLicenseKeySegments.get(i));

        if (i != (newLicenseKeySegments.size() - 1))
            sbtmp.append("-");

    }

    return sbtmp.toString();
    }

    /** 
    * This method search in new structure of SQR key for validation of entered SQR extension.
    * In case of correct extension returns true.
    */
    private static boolean isEnteredSQRKeyCorrect(ArrayList segments)    
    {
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
        boolean debug = ELicenseKeyUtils.isDebugEnabled();

	if(trace)	
		System.out.println("INFO: Validation of entered license key extension for SQR..."); 

        // Exactly three segments, in the fixed order platform, product, database. Any other count
        // fails before any segment is read.
        int segmentsSizeSQR = 3;
        if (segments.size() != segmentsSizeSQR)
        {

	    if(trace)	
		System.out.println("ERROR: SQR key should consist of " + segmentsSizeSQR + " segments."); 


                return false;
        }

        boolean correctFlag = true;
        String platform = (String) segments.get(0);
        String product = (String) segments.get(1);
        String database = (String) segments.get(2);
			    
        // Mode 0 is passed for the platform check. Each check returns false at the first invalid
        // segment, so later segments are not examined.
        correctFlag = ELicenseKeyUtils.validatePlatformSegment(platform, true, 0);
	
        if (!correctFlag)
        {
		
		if(trace)	
			System.out.println("ERROR: Platform segment is not valid."); 

           return false;
        }
        correctFlag = ELicenseKeyUtils.validateProductSegment(product, true);
	
        if (!correctFlag)
        {
			
		if(trace)	
			System.out.println("ERROR: Product segment is not valid."); 

           return false;
        }
        correctFlag = ELicenseKeyUtils.validateDatabaseSegment(database);
	
        if (!correctFlag)
        {
		if(trace)	
			System.out.println("ERROR: Database key is not valid."); 

           return false;
        }
        
        boolean expirationDefFlag = false;
        // The platform-product pair must be accepted by isExpirationDefined, that is, recognised
        // as trial or perpetual according to the error text, or the key fails.
        expirationDefFlag = ELicenseKeyUtils.isExpirationDefined(platform, product);
        if(!expirationDefFlag) {
		if(trace)	
			System.out.println("ERROR: Expiration is undefined (neither trial nor perpetual key)."); 

            return false;
		}

	if(trace) 		
		System.out.println("INFO: Entered key is correct."); 

        return true;
    }

    /** 
    * This method search in new structure of key for validation of the entered extension.
    * In case of correct extension returns true.
    */
    public static boolean isEnteredKeyCorrect(ArrayList segments)
    {
        // Index 0 must be a platform and every later index a product; this form has no database
        // segment. The list needs at least one element, because get(0) is read first.
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
        boolean debug = ELicenseKeyUtils.isDebugEnabled();

	if(trace) 
	{		
		System.out.println("INFO: Validation of entered license key extension for Hyperion Performance Suite or Hyperion Intelligence Designer..."); 
	}

	boolean correctFlag = true;
        boolean perpExpirFlag = true;

        String platform = (String) segments.get(0);
        correctFlag = ELicenseKeyUtils.validatePlatformSegment(platform);

        if(!correctFlag) {
		
		if(trace)	
			System.out.println("ERROR: Platform segment is not valid."); 

            return false;
		}

        // If the platform expires, every product must expire too. A perpetual platform accepts
        // products of either kind.
        perpExpirFlag = ELicenseKeyUtils.isPlatformExpiring(platform);

        // Products are checked in order, and the first invalid or mismatched one returns false. A
        // list holding only a platform passes.
        for (int i = 1; i < segments.size(); i++)
        {
            String product = (String) segments.get(i);
            correctFlag = ELicenseKeyUtils.validateProductSegment(product);
            if (correctFlag)
            {
                if (perpExpirFlag)
                {
                    if (!ELicenseKeyUtils.isProductExpiring(product))
                    {
			if(trace)	
				System.out.println("ERROR: Cannot use expiring platform segment with perpetual product segment.");
			return false;
                    }
                }

            } else
            {        		
            	if(trace)	
            		System.out.println("ERROR: Product segment is not valid."); 

               return false;
            }
        }

		if(trace)
			System.out.println("INFO: Entered key is correct.");

                return true;
    }

    /** 
    * This method compares entered SQR key and existing ones to check uniqueness of entered key.
    * In case of unique returns false.
    */
    private static boolean isSQRKeyPreviouslyUsed(String sqrKey, ELicenseKeyValidator Validator)
    {
        // A substring match: the joined key counts as used if it occurs anywhere inside any stored
        // key, so a stored key that adds a date and checksum to it still matches. A null list
        // means nothing is used.
        ArrayList keyList = (ArrayList) Validator.getSQRKeys(); 
        if (keyList != null)
        {
            int szList = keyList.size();

            for (int i = 0; i < szList; i++)
            {
                if (((String) keyList.get(i)).indexOf(sqrKey) >= 0)
                    return true;    										

            }
        }


        return false;
    }

    /** 
    * This method compares entered key and existing ones to check uniqueness of entered key.
    * In case of unique returns false.
    */
    private static boolean isKeyPreviouslyUsed(ArrayList segments, ELicenseKeyValidator Validator)
    {
        boolean trace = ELicenseKeyUtils.isTraceEnabled();
	
	// The stored keys come back as one string. The entered key counts as used only when every
	// product segment from index 1 onward occurs in it; the platform at index 0 is not compared. A
	// null or empty stored string, or any absent product, gives false. For example, with P1 and P2
	// stored, X-P1-P2 is used and X-P1-P3 is not.
	String brioKeyList = Validator.getBRIOKey();
       
        if(brioKeyList!= null && !brioKeyList.equals("")) {
            for (int i=1; i<segments.size(); i++) {
                if(brioKeyList.indexOf((String) segments.get(i)) < 0) {
			if(trace)
				System.out.println("INFO: Key is not previously used.");
                    return false;
                }

            }
        }
	else {
			return false;
		}
	
	if(trace)
		System.out.println("INFO: Key is previously used.");

        return true;
    }

    /**
    * This method checks existence of expanding period inside license key.
    */
    public static int isExpiringKey(String key)
    {
        // Reads the first and third characters of a product segment, so the segment needs at least
        // three characters or substring throws. If the first character is listed in
        // validProductExpiration, the third character's position in validExpirationPeriod indexes
        // expirationPeriod; at position 2 the result is expirationPeriod[2]. An unlisted third
        // character gives OTHER_EXPIRATION_PERIOD, and an unlisted first character gives
        // UNLIMITED_EXPIRATION_PERIOD.
        String expiration_symbol =  key.substring(0, 1);
        String expiration_period_symbol =  key.substring(2, 3);

        int idx1 = ELicenseKeyConstants.validProductExpiration.indexOf(expiration_symbol);
        int idx2 = ELicenseKeyConstants.validExpirationPeriod.indexOf(expiration_period_symbol);
        if (idx1 >= 0)
        {
            if (idx2 >= 0)
                return ELicenseKeyConstants.expirationPeriod[idx2];

            else

                return OTHER_EXPIRATION_PERIOD;
        } else

            return UNLIMITED_EXPIRATION_PERIOD;

    }
    /**
     * The validateLicense overloads pass null as the check time, which the trace labels a startup
     * validation. The validateRuntimeLicense overloads pass the stored last_checking_time. A null
     * install_dir means the validator's default location.
     */
    public static boolean validateLicense() {
    	return validateRuntimeLicense(null, null);
    }
    public static boolean validateLicense(String install_dir) {
    	return validateRuntimeLicense(null, install_dir);
    }
    
    public static boolean validateRuntimeLicense() {
        return validateRuntimeLicense(last_checking_time, null);
    }
    public static boolean validateRuntimeLicense(String install_dir) {
        return validateRuntimeLicense(last_checking_time, install_dir);
    }
    /**
     * Only a successful check moves last_checking_time. After a failure, the next runtime check
     * passes the previous good time again.
     */
    private static boolean validateRuntimeLicense(Date check_time, String install_dir) {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
	boolean debug = ELicenseKeyUtils.isDebugEnabled();
	ELicenseKeyValidator Validator;
      if (install_dir==null) {
        Validator = new ELicenseKeyValidator(); 
        } else {
        Validator = new ELicenseKeyValidator(install_dir);
        }
        boolean result = Validator.validateBrioLicense(check_time);    
	
	if(!result) {
	    if(trace)
			System.out.println("ERROR: Validation of current Hyperion Performance Suite or Hyperion Intelligence Designer license (in BrioLicense.xml) failed.");
		return false;
	}
    
    last_checking_time = new Date();
    if(trace) {
        if(check_time!=null)
            System.out.println("INFO: Runtime validation is OK.");
        else
            System.out.println("INFO: Startup validation is OK.");
    }
    return true;  
    }
    /**
    * This method validates the license keys from the install history during a
    * continued installation and writes the resulting license key to BrioLicense.xml.
    */
    public static boolean validateLicenseContinue()
    {
	boolean trace = ELicenseKeyUtils.isTraceEnabled();
	boolean debug = ELicenseKeyUtils.isDebugEnabled();

        // Version, install directory and install type are read from system properties. Only a
        // missing install type stops the method here, and that check also keeps the later
        // equalsIgnoreCase calls on installType from seeing null.
        String version = System.getProperty("SUITEversionString");
	
	if(trace && debug)
		System.out.println("DEBUG: Version = " + version);

    String install_dir = System.getProperty("SUITEbrioHome");

    if(trace && debug)
		System.out.println("DEBUG: BRIO_HOME = " + install_dir);

    // check if install type specified
    String installType = System.getProperty("SUITEinstallType");

    if(trace && debug)
		System.out.println("DEBUG: InstallType = " + installType);
    
    if(installType == null)
    {
		if(trace)
			System.out.println("ERROR: Inappropriate usage of validateLicenseContinue. Property SUITEinstallType is not defined.");
	
        return false;
    }

    String install_history_key = null;
    ArrayList segments = null;
    boolean is_expire =  true;
    
								   
    // fetching INSTALL_HISTORY
    ELicenseKeyValidator validator = null;
    // The install history is one string of keys joined by underscores, upper-cased before it is
    // split.
    String install_history = ELicenseKeyValidator.getInstallHistory();

        if(install_history!=null) {

	    // creating license_segments container
    	ArrayList license_segments = ELicenseKeyUtils.getLicenseSegments(install_history.toUpperCase(), "_");
	   

         // Every key in the history must be valid, or the whole continuation fails. The first
         // valid key becomes the base list, and each later key appends its products from index 1
         // onward. When a later key with at least one product has a perpetual platform and the
         // base platform expires, that platform replaces index 0 once and is_expire becomes false.
         // For example, expiring E with P1, plus perpetual Q with P2, gives Q-P1-P2.
         for(int k = 0; k < license_segments.size(); k++) {
                   String tmpKey = (String ) license_segments.get(k);
                   boolean correct = isEnteredKeyCorrect(ELicenseKeyUtils.getLicenseSegments(tmpKey));
                    if(correct) {
                            if(install_history_key == null) {
                                install_history_key = tmpKey;
                                segments = ELicenseKeyUtils.getLicenseSegments(install_history_key);
                                is_expire =  ELicenseKeyUtils.isPlatformExpiring((String)segments.get(0));
                            } else {
                                ArrayList segments_to_add = ELicenseKeyUtils.getLicenseSegments(tmpKey);
                                
                                for(int j=1; j<segments_to_add.size();j++) {
                                    segments.add(segments.size(),(String) segments_to_add.get(j));
                                     String platform_seg_to_add = (String) segments_to_add.get(0);                            
                            
                                    if(!ELicenseKeyUtils.isPlatformExpiring(platform_seg_to_add) && is_expire) {
                                                            segments.remove(0);
                                        segments.add(0,platform_seg_to_add);
                                                    is_expire = false;
                            
                                    }
                                }
                                       
                            }
                    } else {
			if(trace)	
				System.out.println("ERROR: InstallHistory.xml contains incorrect license key " + tmpKey); 

                        return false;
                    }
                             
                }
        } else {
			if(trace)	
				System.out.println("ERROR: Unable to read install history."); 

            return false;
        }                     
	
        validator = new ELicenseKeyValidator(install_dir);
    
    // is_expire reflects the merged platform. A true result means an expiring key would land on a
    // perpetual installation, which is refused.
    boolean result_chk = validator.isExpiringOverPerpetual(is_expire);
	
    if(result_chk) {
		
		if(trace)	
			System.out.println("ERROR: Cannot use trial key with already existing perpetual installation."); 

        return false;    
	}

    // validate BrioLicense.xml
    boolean correctBrioLicenseFlag = validator.validateBrioLicense(version);

    if(!correctBrioLicenseFlag) {
		
		if(trace)	
			System.out.println("ERROR: Validation of current license (in BrioLicense.xml) failed."); 

        return false;
	}

    // check if needNewBrioHome
    if(System.getProperty(needNewBrioHome) == null ||
         "false".equalsIgnoreCase(System.getProperty(needNewBrioHome))) {    
         
        
         
         // validating segments
                String use_platform = (String) segments.get(0);
                // This block runs only when the needNewBrioHome property is unset or "false". Each
                // product-type segment must expire when the merged platform expires, and a
                // mismatch returns false without any trace message.
                for(int l=1;l<segments.size(); l++)
                {
            
                    String all_symbols = (String) segments.get(l);
            
                     if(getSegmentType(all_symbols)==fProductType) {
                         
                                if(ELicenseKeyUtils.isPlatformExpiring(use_platform) && (!ELicenseKeyUtils.isProductExpiring(all_symbols))) {
                                    
                            return false;
                                    
                                }
                            }
                }
            
        // end validationg segments
		
		
        // check is the currect segments have been proposed before or not
    boolean previouslyUsed = isKeyPreviouslyUsed(segments, validator);
	
	if(previouslyUsed) {
			// A reused key is refused if its product at index 1 carries an expiration and the
			// validator reports the date as over. Otherwise true is returned without rewriting
			// anything.
			if(isExpiringKey((String)segments.get(1))>=0 && validator.isExpirationDateOver()) {
		
				if(trace)	
					System.out.println("ERROR: Attempt to use expired key."); 

				return false;
			}
			else	{
				
				if(trace)	
					System.out.println("INFO: No updates in BrioLicense.xml and InstallHistory.xml"); 

			return true;
			}
    }

	// check, if downgrade was performed
    if("UPGRADE".equalsIgnoreCase(installType)){
        // An UPGRADE must move to a newer version: compareVersions must return exactly 1. Any
        // other value, including the same version, fails. REINSTALL and any other type only log
        // and go on.
        if(ELicenseKeyUtils.compareVersions(version)!=1) {

			if(trace)	
				System.out.println("ERROR: Attempt to downgrade the system or do upgrade for the same version. Installer should be fixed."); 

            return false;
        }
		
		if(trace)	
			System.out.println("INFO: UPGRADE with the new key."); 

    } else {
        if("REINSTALL".equalsIgnoreCase(installType)) {
			
			if(trace)	
				System.out.println("INFO: REINSTALL with the new key."); 

        } else {
            if(debug && trace)
                System.out.println("DEBUG: Neither UPGRADE case nor REINSTALL => goto calculationg of expiration date and checksum.");
        }
    }
     
    }
    // creating new key
        String expiration_date_new = "DEC 31 2079";
    String license_key_redirect_new = "";
    
    // The period comes from the merged segment list, so a platform swapped in from a later history
    // key is taken into account.
    int expiration_period = ELicenseKeyUtils.calculateExpirationPeriod(segments);
	
	if(debug && trace)
		System.out.println("DEBUG: expiration_period = " + expiration_period);

    if(expiration_period!=UNLIMITED_EXPIRATION_PERIOD) {

            // A trial over a perpetual license is refused only for UPGRADE and NEW. Setting the
            // property to "true" makes a later call in the same JVM skip the segment, reuse and
            // install-type checks.
            if(installType.equalsIgnoreCase("UPGRADE") ||
                installType.equalsIgnoreCase("NEW")) {
                if(validator.isCurrentLicensePerpetual()) {
						
						if(trace)	
							System.out.println("ERROR: Attempt to install trial version over perpetual."); 
                        if(trace && debug)
                            System.out.println("DEBUG: needBrioHome = true");
                        System.setProperty(needNewBrioHome,"true");
    
                        return false;
                }
            }
            
            // calculating new expiration date
            Date today_new = new Date();
        // Unlike the extension paths, the date is today's whole-day count since the epoch plus the
        // period, converted back to milliseconds. It falls on a UTC midnight and is not compared
        // with the existing date. For example, 19000 days plus 30 gives 19030 * 86,400,000 =
        // 1,644,192,000,000 ms; the long cast keeps that product from overflowing int.
        int days_new = (int) (today_new.getTime() / 1000 / 60 / 60 / 24);
        days_new = days_new + expiration_period;
        long dateInMillis = ((long) days_new) * 1000 * 60 * 60 * 24;
    

    
        Date new_expiration_date_new = new Date(dateInMillis);
			
		if(trace && debug)		
			System.out.println("DEBUG: Calculated expiration date = " + new_expiration_date_new);
        expiration_date_new = ELicenseKeyUtils.formater.format(new_expiration_date_new).toUpperCase();

	}
      
    // A perpetual key over a trial license swaps in the merged platform before the validator
    // merges the segments.
    if(expiration_period==UNLIMITED_EXPIRATION_PERIOD && (!validator.isCurrentLicensePerpetual())) {
        // if attempt to install perpetual over trial Need to change platform segment
            validator.replacePlatformSegment((String) segments.get(0));
    }

    // Now attach expiration_date with checksum
    ArrayList newLicenseKeySegments = (ArrayList) validator.attachEnteredLicenseKey(segments);
    // As in extendLicenseKey, the date is appended first, so the checksum (false form) covers it.
    newLicenseKeySegments.add(expiration_date_new);
    newLicenseKeySegments.add(ELicenseKeyUtils.calculateChecksum(newLicenseKeySegments, false));

    
    StringBuffer sb = new StringBuffer();
    // Puts a dash before each element after the first, giving the same joined form as the other
    // builders.
    for(int m=0;m<newLicenseKeySegments.size(); m++) {
        if(m>0)
            sb.append("-");
        
        sb.append((String) newLicenseKeySegments.get(m));
    }

    // and now change BrioLicense.xml
    validator.writeLicenseKey(sb.toString());

    return true;
    }

    /**
    * This method validates the given license key and returns the comma-separated
    * list of product ids found in it, or null if the key is not valid.
    * A negative decodeMode selects the new key format, any other value the SQR
    * format (which requires exactly one database segment).
    * @param licenseKey License key with segments separated by '-'
    * @param decodeMode Type of the key
    * @param segmentMode Mode passed to platform segment validation
    * @return comma-separated product ids or null
    */
    public static String validateLicense(String licenseKey, int decodeMode , int segmentMode )  
    {
	boolean trace = ELicenseKeyUtils.isTraceEnabled();
	boolean debug = ELicenseKeyUtils.isDebugEnabled();

	if(debug && trace)
		System.out.println("DEBUG: break license key into Segments");

	// break licenseKey into valid parts
	Vector segments = breakLicenseKeyIntoSegments(licenseKey);
	// Null from splitting means an empty or whitespace-only segment, a segment not four or five
	// characters long, a "--" in the key, or no tokens at all.
	if (segments == null)
	    return null;
	   
	if(debug && trace)	
		System.out.println("DEBUG: check segments for alphanumeric symbols");

	// weed out non alpnumeric symbols

	if(!ELicenseKeyUtils.containsAlphaNumericOnly(segments)) {

		if(debug && trace)		
			System.out.println("ERROR: Segments contain non-alphanumeric symbol.");

		return null;
		}

	if (debug && trace)
		System.out.println("DEBUG: count segments");    

	// count the # of platform, product and database symbols 
        int platCount = countSegments(fPlatformType,segments);
        // Each count re-derives the segment types. A segment of unknown type is counted by none of
        // the three and is rejected later in validateSegments.
        int prodCount = countSegments(fProductType,segments);
        int dbCount = countSegments(fDatabaseType,segments);

	if (debug && trace)
		System.out.println("DEBUG: validate number of segments");    

    	// validate # of segments
	if(!validateNumberOfSegments(platCount,
                        			 prodCount,
	                        		 dbCount,
					decodeMode))
	{
		return null;
	}

	if(debug && trace)
		System.out.println("DEBUG: validate segments");

	// validate segments
    String allProductList = validateSegments(segments,decodeMode, segmentMode);
	// On success the only thing returned is the comma-separated product id list, for example
	// "5,7".
	if(allProductList == null)
		return null;

    if(debug && trace)
        System.out.println("DEBUG: license key vas validated");

    return allProductList;
    }

    /**
     * breakLicenseKeyIntoSegments
     * method returns vector with segments from key, or null if the key
     * contains an empty segment or a segment of wrong length
     *
     * @param licenseKey
     * @return Vector of upper-case segments
     */
    private static Vector breakLicenseKeyIntoSegments(String licenseKey)
    {
    // StringTokenizer drops empty tokens between dashes, so the separate "--" test is what catches
    // them. Tokens are trimmed and upper-cased; "abcd-efghi" yields ABCD and EFGHI.
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();

	Vector segmentsVector = null;
	String curToken = "";
	
	StringTokenizer st = new StringTokenizer(licenseKey, "-", false);

    int countTokens = st.countTokens();
	
	if(debug && trace)	
		System.out.println("DEBUG: # of tokens is " + countTokens); 


    if(st.hasMoreTokens())
	{
        curToken = st.nextToken().trim();
	}

	// countTokens is fixed at the start and goes down once per accepted token, while the next
	// token is fetched ahead at the end of each pass. A key with no tokens skips the loop and
	// returns null.
	while(countTokens > 0)
	{
		if(debug && trace)
			System.out.println("DEBUG: token is " + curToken + " with len " + curToken.length());

        if(curToken.length() <= 0)
		{

			if(debug && trace)	
				System.out.println("DEBUG: Segment error in the license key - reason code mi"); 

            return null;
                }
        else if((curToken.length() != 4) && (curToken.length() != 5) &&
               (curToken.length() != 5))
       {

		if(debug && trace)	
			System.out.println("DEBUG: Segment error in the license key - reason code ln"); 

        return null;
        }
       else
               {
	
			if(debug && trace)		
				System.out.println("DEBUG: adding segment " + curToken + " to vector");

                if (segmentsVector == null)
			{
                    segmentsVector = new Vector();
			}

                segmentsVector.addElement(curToken.toUpperCase());

                if (st.hasMoreTokens())

                    curToken = st.nextToken().trim();

                countTokens--;

                // The whole key is scanned for "--" after each accepted token. A match returns
                // null even though earlier segments were accepted.
                if (licenseKey.indexOf("--") >= 0)
                {

					if(debug && trace)
						System.out.println("DEBUG: Segment error in the license key - reason code mi");

                    return null;
                }

        }
    }
	
	return segmentsVector;
    }

    /**
     * Count segments helper method meant  to count a particular type of segment given the vector.
     */
    private static int countSegments(int segmType, Vector segVector)
    {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();
	
	// Linear scan calling getSegmentType on each element. Every element must be at least four
	// characters long, because that method reads index 3.
	int count=0;
	for (Enumeration e = segVector.elements () ; e.hasMoreElements() ;)
        {
            int type = getSegmentType((String) e.nextElement());
            if( type == segmType )
                count++;
         }
	
	if(debug && trace)
		System.out.println("DEBUG: counting " + segmType + ", found #" + count);

	return count;
    }	

    /**
     * validate number of segments
     * returns false if some number is incorrect
     *
     * @param  int platCount
     * @param  int prodCount
     * @param  int dbCount
     * @return boolean
     */
    private static boolean validateNumberOfSegments(int platCount,
	                                        int prodCount,
						int dbCount,
						int decodeMode)
    {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();

   if(debug && trace)
	System.out.println("DEBUG: pl(" + platCount + "), pr(" + prodCount + "), db(" + dbCount + ")");
        // The rules: exactly one platform and at least one product. With decodeMode >= 0 (SQR),
        // exactly one database segment is required; otherwise none is allowed. Platform, two
        // products and one database pass with mode 0 but fail with mode -1.
        if(platCount <= 0 )
        {
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code plcl");

		return false;
        }
        else if(platCount > 1) 
        {
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code plch");
		
		return false;
        }
       	
	if(prodCount <= 0)
	{
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code prc");
		
		return false;
	}
	
	if(dbCount <= 0 && isSqrDecode(decodeMode))
	{
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code pbcl");
		
		return false;
	}
		
	if(dbCount > 1 && isSqrDecode(decodeMode))
	{
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code pbch");
		
		return false;
	}
	if(debug && trace)
		System.out.println("DEBUG: db cnt is " + dbCount + ", Sqr? is " + isSqrDecode(decodeMode));

	if(dbCount > 0 && (!isSqrDecode(decodeMode)))
	{
		
		if(debug && trace)
			System.out.println("DEBUG: Segment error in the license key - reason code pbch");
		
		return false;
	}
        
	return true;
    }

    /**
     * validate segments
     * returns comma-separated product ids, or null if some segment is incorrect
     */
    private static String validateSegments(Vector segmVector, int decodeMode, int segmentMode)
    {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();

    // Product ids build up across the product segments, because each call to
    // validateProductSegment returns the list extended by one id.
    String allProductIds = "";
	Enumeration e = segmVector.elements();
	boolean validSegm = false;

	if (isNewDecode(decodeMode))
	{
		// New mode accepts only platform and product segments; a database or unknown segment
		// returns null.
		boolean platfExpFlag = false;
		boolean platfPresent = false;
		boolean prodExpFlag = false;
		boolean prodPresent = false;
		while (e.hasMoreElements())
		{
			// proceed with next segment
			String key = (String) e.nextElement();
			int segType = getSegmentType(key);

			if (segType == fPlatformType)
			{
				// false selects the new form of platform validation, and the expiration flags are
				// updated before validity is tested.
				boolean validPlatf = ELicenseKeyUtils.validatePlatformSegment(key, false, segmentMode);
				if (!platfPresent)
				{
					platfExpFlag = ELicenseKeyUtils.isPlatformExpiring(key);
					platfPresent = true;
				}else{
					// platfExpFlag ends true only if every platform expires, and prodExpFlag only
					// if every product expires. The key is refused when all platforms expire but
					// at least one product does not.
					platfExpFlag = platfExpFlag && ELicenseKeyUtils.isPlatformExpiring(key);
				}

				if(debug && trace)
					System.out.println("DEBUG: platform validate: " + validPlatf);

				if (!validPlatf)
					return null;
			}
			else if (segType == fProductType)
			{
				allProductIds=validateProductSegment(key, false, allProductIds);
				if (!prodPresent)
				{
					prodExpFlag = ELicenseKeyUtils.isProductExpiring(key);
					prodPresent = true;
				} else
				{
					prodExpFlag = prodExpFlag && ELicenseKeyUtils.isProductExpiring(key);
				}

				if(debug && trace)
					System.out.println("DEBUG: product validate: " + allProductIds);

				if (allProductIds == null)
					return null;
			}
			else
			{
				if(trace)
					System.out.println("ERROR: Unknown type of segment " + key);

				return null;
			}
		}

		if (prodPresent && platfPresent && platfExpFlag && !prodExpFlag)
		{
			if(trace)
				System.out.println("ERROR: Cannot use expiring platform segment with perpetual product segment.");
			return null;
		}
	}
	else
	{
		// platform and product segments must agree in expiration
		boolean expFlag = false;
		// SQR mode: the first platform or product fixes expFlag, and any later platform or product
		// whose expiration differs fails. So every one must agree both ways, unlike new mode.
		boolean expPresent = false;
		while (e.hasMoreElements())
		{
			// proceed with next segment
			String key = (String) e.nextElement();
			int segType = getSegmentType(key);

			if (segType == fPlatformType)
			{
				validSegm = ELicenseKeyUtils.validatePlatformSegment(key, true, segmentMode);
				if (!expPresent)
				{
					expFlag = ELicenseKeyUtils.isPlatformExpiring(key);
					expPresent = true;
				}else if (expFlag != ELicenseKeyUtils.isPlatformExpiring(key)){
					validSegm = false;
				}

				if(debug && trace)
					System.out.println("DEBUG: platform validate: " + validSegm);

				if (!validSegm)
					return null;
			}
			else if (segType == fProductType)
			{
				allProductIds=validateProductSegment(key, true, allProductIds);
				if (!expPresent)
				{
					expFlag = ELicenseKeyUtils.isProductExpiring(key);
					expPresent = true;
				}else if (expFlag != ELicenseKeyUtils.isProductExpiring(key)){
					validSegm = false;
				}

				if(debug && trace)
					System.out.println("DEBUG: product validate: " + allProductIds);

				if (!validSegm || allProductIds == null)
					return null;
			}
			else if(segType == fDatabaseType)
			{
				// Database segments are validated but take no part in the expiration agreement or
				// the product list.
				validSegm = ELicenseKeyUtils.validateDatabaseSegment(key);

				if(debug && trace)
					System.out.println("DEBUG: database validate: " + validSegm);

				if (!validSegm)
					return null;
			}
			else
			{
				if(trace)
					System.out.println("ERROR: Unknown type of segment " + key);

				return null;
			}
		}
	}

    return allProductIds;
    }

    /**
     * Determines the type of the segment: platform segments have 4 characters,
     * product and database segments have 5 characters.
     *
     * @param  String segment
     * @return segment type, or fErrType if the type is unknown
     */
    private static int getSegmentType(String segment)
    {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();

    int errType = fErrType;

	// Index 1 and index 3 are read before the length is tested, so the segment must have at least
	// four characters. The database test comes before the product test.
	String segTwo = segment.substring(1,2);
	String segThree = segment.substring(3,4);

	if((segment.length() == 4) && 
		(fPlatformValidChars2.indexOf(segTwo)>=0))
	{
       	 	return fPlatformType;
	} else if((segment.length() == 5) && fDatabaseSegmentIdentifier.equals(segTwo))
    {    
		return fDatabaseType;        
	} else if((segment.length() == 5) && 
	(fProductValidChars2.indexOf(segTwo) >= 0))
      {  
    		return fProductType;    
      } 
	
	if(debug && trace)
		System.out.println("DEBUG: counted segment " + segment + " as none of the 3 types.");

    	return errType;
    }

    /**
     * validateProductSegment
     * this segment has 5 characters
     * if segment is not valid returns null
     *
     * @param String segment to validate
     * @param String in which all products ids should be added
     * @return String all products Ids
     */
    private static String validateProductSegment(String segment, boolean sqrMode, String allProductIds)
    {
    boolean trace = ELicenseKeyUtils.isTraceEnabled();
    boolean debug = ELicenseKeyUtils.isDebugEnabled();
	
        int segmLen = 5; 
	// Any length other than five returns null.
	if (!ELicenseKeyUtils.isAppropriateSegmentLength(segment,
                                           segmLen))
	{
		
		if(debug && trace)		
			System.out.println("DEBUG: ***Product segment "  + segment + " should be " + segmLen + "-symbol length."); 

		return null; 
	}

        int productId=0;
        boolean coreSegm = false;
        boolean segmSum = false;
        String [] validProducts;
        int [] productIds;
        // sqrMode selects a pair of parallel arrays, where productIds[i] is the id for
        // validProducts[i].
        if (sqrMode)
        {
          validProducts = ELicenseKeyUtils.validProductsSqr;
          productIds = ELicenseKeyUtils.validProductSqrIDs;
        }
        else
        {
          validProducts = ELicenseKeyUtils.validProductsNew;
          productIds = ELicenseKeyUtils.validProductNewIDs;
        }


        String segmToCheck;
        char [] segmAsChars = segment.toUpperCase().toCharArray();

        String segTwo = segment.substring(1,2);
        String segThree = segment.substring(3,4);
        String segFive = segment.substring(4,5);
        // For each entry starting with the second character, productId takes that entry's id. If
        // the second character is alphabetic, the entry must also end with the fourth character;
        // otherwise it must end with the fifth. The loop stops after the first full match. If none
        // matches fully, productId keeps the id of the last entry that started with the second
        // character, or 0.
        for (int i=0;i<validProducts.length && !coreSegm;i++)
        {
          if (validProducts[i].startsWith(segTwo))
          {
            productId = productIds[i];

            if (ELicenseKeyUtils.isAlpha(segTwo))  //  if numeric, should be the last one
            {
              segmToCheck = validProducts[i].endsWith(segThree)? "OK":"No";
              if (segmToCheck.equals("OK")) coreSegm=true;
            }
            else {
              segmToCheck = validProducts[i].endsWith(segFive)? "OK":"No";
              if (segmToCheck.equals("OK")) coreSegm=true;
            }
          }
        }
	
	// Fallback when the second character is "N": a checksum. If the third character is not a
	// digit, the character codes of the first and third characters are summed, 3 is added and the
	// result is multiplied by 7; A (65) and B (66) give (65+66+3)*7 = 938, so the fifth character
	// must be 8. If it is a digit, the toNumeric values of those two characters are used instead.
	if(!coreSegm && segTwo.equals("N"))
	{
            String segmCheckSum;
            if ("0123456789".indexOf((char) segmAsChars[2])<0)
            {
                int csValue=(segmAsChars[0]+segmAsChars[2]+3)*7;
                segmCheckSum=new Integer(csValue).toString();
            }
            else
            {
                segmCheckSum = segment.substring(0,1);
                String num = segment.substring(2,3);
                int csValue=(ELicenseKeyUtils.toNumeric(segmCheckSum)+ELicenseKeyUtils.toNumeric(num)+3)*7;
                segmCheckSum=new Integer(csValue).toString();
            }
		if(trace && debug)	
		    System.out.println("DEBUG: Product checksum = " + segmCheckSum);
		if (segmCheckSum.endsWith(segFive)) segmSum=true;
            
	}
	
        // Either the table match or the checksum route is enough to accept the segment.
        coreSegm = coreSegm  || segmSum;
        
        
       	if(trace && !coreSegm)
       		System.out.println("ERROR: Product segment " + segment + " is not valid.");

        if (!coreSegm)
	{
       		return null;
	}

    int prevProductId=0;
    if(productId!=prevProductId && productId!=0 && prevProductId!=0)
        return null;

    int flag8=0;
    int flag7=0;

    if(productId==8)
        flag8=1;
        
    if(productId==7)
        flag7=1;
        
    if(flag8!=0 && flag7!=0)
        return null;


	// Appends the id to the comma list, so "" becomes "5" and "5" becomes "5,7". After a
	// checksum-only match the id appended can be 0.
	if(allProductIds.length() > 0)
	{
        allProductIds = allProductIds + ",";
    }

    allProductIds = allProductIds + productId;

    return allProductIds;
    }	

    /**
     * Zero and positive modes are SQR and only negative modes are new, so isSqrDecode and
     * isNewDecode are exact complements.
     */
    private static boolean isSqrDecode(int decodeMode)
    {
        return (decodeMode >= 0 ? true : false);
    }

    private static boolean isNewDecode(int decodeMode)
    {
        return (decodeMode < 0 ? true : false);
    }




    
}
