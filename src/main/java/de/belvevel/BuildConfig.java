package de.belvevel;

public final class BuildConfig {

    /**
     * switch to turn on/off debug
     */
    public static final boolean DEBUG = false;

    /**
     * application id of running app for intent usage
     */
    public static final String APPLICATION_ID = "com.belvevel";

    /**
     * application version name
     */
    public static final String VERSION_NAME = "2.1.5";

    /**
     * application version code
     */
    public static final int VERSION_CODE = 161421005;

    /**
     * type of build
     */
    public static final String BUILD_TYPE = "release";

    /**
     * name of currently compiled flavor
     */
    public static final String FLAVOR = "COM";
}
