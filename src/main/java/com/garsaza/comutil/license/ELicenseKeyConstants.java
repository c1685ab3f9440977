package com.garsaza.comutil.license;

/**
 * Static constants used for license keys.
 */
public class ELicenseKeyConstants {
    
    // UUID for platforms
    public static final String PORTALplatformNTUuid          = "PL56";
    public static final String PORTALplatformAIXUuid         = "PL33";
    public static final String PORTALplatformSolarisUuid     = "PL55";
    public static final String PORTALplatformHP_UXUuid       = "PL11";
    public static final String PORTALplatformLinuxUuid       = "PL73";
    
    // UUID for NT platform in "NT" style keys
    public static final String PORTALxxplatformNTUuid       = "NT";

    public static final String PORTALsqrPlatformAIXUuid     = "IBMAIX";
    public static final String PORTALsqrPlatformSolarisUuid = "Solaris";
    public static final String PORTALsqrPlatformHP_UXUuid   = "HPUX";
    public static final String PORTALsqrPlatformLinuxUuid   = "Linux";
    
    // UUID for hosts that are associated with platforms.
    public static final String PORTALhostNTUuid             = PORTALplatformNTUuid;       // we use short style always
    public static final String PORTALhostAIXUuid            = PORTALplatformAIXUuid;
    public static final String PORTALhostSolarisUuid        = PORTALplatformSolarisUuid;
    public static final String PORTALhostHP_UXUuid          = PORTALplatformHP_UXUuid;
    public static final String PORTALhostLinuxUuid          = PORTALplatformLinuxUuid;
    
    
    // UUID for databases
    public static final String PORTALdbOracleUuid           = "DB06";
    public static final String PORTALdbDB2Uuid              = "DB02";
    public static final String PORTALdbInformixUuid         = "DB04";
    public static final String PORTALdbSybaseUuid           = "DB10";
    public static final String PORTALdbMSSQLServerUuid      = "DB09";
    
    
    // Letter codes for valid platform and product expiration
    public static String validPlatformExpiration = "FNV";
    public static String validProductExpiration = "CKS";
    
    // Codes for valid expiration period (HCKVZALTGWBYJS)
    public static String validExpirationPeriod = "HCKVZALTGWBYJS";
    
    // For each letter code of expiration period, corresponding days of expiration period
    public static int[] expirationPeriod   = { 30, 35, 5, 10, 15, 20, 25, 40, 45, 50, 60, 90, 120, 180 };
    
    
    // This defines the number of segments in the PORTAL keys
    public static final int PLATFORM_SEGMENT               = 0;   // The first segment (index == 0) indentifies platform
    public static final int PRODUCT_SEGMENT                = 1;   // The second segment (index == 1) identifies license/access type
    public static final int DATABASE_SEGMENT               = 2;   // The third segment (index == 2) identifies database encoding
    
    // Here we define the number of symbols in each segment for the PORTAL keys
    public static final int PLATFORM_SEGMENT_LENGTH        = 4;   // Number of chars in the FIRST segment
    public static final int PRODUCT_SEGMENT_LENGTH         = 5;   // Number of chars in the second segment
    public static final int DATABASE_SEGMENT_LENGTH        = 5;   // Number of chars in the third segment
    public static final int BRIO_CHECKSUM_SEGMENT_LENGTH   = 6;   // Number of chars in the key checksum segments for portal keys
    public static final int SQR_CHECKSUM_SEGMENT_LENGTH   = 7;   // Number of chars in the key checksum segments for sqr keys
    public static final int MINIMUM_BRIO_SEGMENTS_NUMBER   = 4;   // Minimum number of segments in legal brioLicense key
    public static final int SQR_SEGMENTS_NUMBER            = 5;   // Number of segments in sqrLicense key
    public static final int SQR_SEGMENTS_NUMBER_ENTERED    = 3;   // Number of segments in entered sqrLicense key
    
    
    public static final String UNLIMITED_EXPIRATION_DATE   = "DEC 31 2079";  // setting UNEXPIRING license to expire on that date.
    public static final int UNEXPIRING     = 0;     // indicates that a key does not expire
    public static final int EXPIRED        = -1;
    public static final int ERROR          = -2;
    
    public static final String BRIO_KEY_NODE    = "KEY";
    public static final String SQR_KEY_NODE    = "SQRKEY";
    
    public static final String InstallHistory                = "InstallHistory.xml";
    
    public static final String BrioLicense    = "BrioLicense.xml";

    
    public static final String BrioPlatform = "BrioPlatform";

    public static final String SUITE_NODE  = "SUITE";
    public static final String KEYS_NODE   = "KEYS";
    public static final String suite_jar   = "suite.jar";

    // installation type
    public static final String it_NEW       = "NEW";
    public static final String it_ADD       = "ADD";
    public static final String it_REINSTALL = "REINSTALL";
    public static final String it_UPGRADE   = "UPGRADE";
    public static final String it_PATCH     = "PATCH";

    //Compare constants
    public static final int current_less_installing    = 1;
    public static final int current_equal_installing   = 0;
    public static final int current_greater_installing = -1;
    
    // return value
    public static final int undefined         = -2;
    
    // number of version segments
    public static final int version_segments_number = 4;

    ///////////////////////////////////////////////////////////
    // Configuration keys
    ///////////////////////////////////////////////////////////

    public static final String SUITEplatformUuid             = "SUITEplatformUuid";
    public static final String SUITEinstallType              = "SUITEinstallType";

}
