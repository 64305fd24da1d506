package com.dortedex.acc;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    
    public static final String APPLICATION_ID = "com.dortedex.acc";

    
    public static final String BUILD_TYPE = "release";

    
    public static final int VERSION_CODE = 50035;

    
    public static final String VERSION_NAME = "5.0.35";

    
    public static final boolean LOGS_ON = BuildConfig.DEBUG;
    public static final boolean DEV_FEATURES_ON = BuildConfig.DEBUG;
}
