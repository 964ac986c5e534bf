/*
 * Loads the classpath resource /conf.properties once, on first use, into a static Properties
 * object that all the static getters share, and hands out its values as strings, a port number or
 * a flag. Each getter first checks whether the properties are loaded and calls configure if not,
 * so no setup call is needed before use. If loading fails, the getters return null, false or a
 * default port. A few keys, such as the server base, its services path, the jar addresses and the
 * request-debug flag, can be overridden by a JVM system property of the same name.
 */
package main;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesManager {

    private static final String SERVER_BASE_SERVICES_PATH = "server.baseServicesPath";
    private static final String SERVER_BASE_URI = "server.baseURI";
    private static final String SERVER_BASE_SERVER = "server.baseServer";
    private static final Logger logger = Logger.getLogger(PropertiesManager.class);
    /**
     * Stays null until a load succeeds and is set back to null when a load fails, so the next
     * getter call tries to load again.
     */
    private static Properties properties;
    private static PropertiesManager instance;

    /**
     * Creates the single instance lazily under the class lock; the getters below are static and
     * read only static fields, so they work without this instance.
     */
    public synchronized static final PropertiesManager getInstance() {

        if (instance == null) {
            instance = new PropertiesManager();
        }
        return instance;
    }

    /**
     * If the resource is absent, getResourceAsStream yields null and load throws, which lands in
     * the catch: an error dialog is shown, the failure is logged and false is returned. Because
     * properties is reset, each later getter call retries and shows the dialog again.
     */
    private static boolean configure() {

        try {
            properties = new Properties();
            // Try-with-resources closes the stream after loading, also when load throws.
            try (InputStream in = Main.class.getResourceAsStream("/conf.properties")) {
                properties.load(in);
            }
            return true;
        } catch (Exception e) {
            UserMessages.errorDaliMessage("Error al cargar el fichero de configuración. ");
            logger.error("[Properties] Error loading configuration file: ", e);
            PropertiesManager.properties = null;
            return false;
        }
    }

    public static String getDriverProperties() {

        // Same guard in each plain getter: load on first use, return null if loading fails,
        // otherwise return the raw value, which is null when the key is absent.
        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("driver.properties");
    }

    public static String getInstall_JAR() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("install.jar");
    }

    public static String getInstallPath_LINUX() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("install.pathUNIX");
    }

    public static String getInstallPathLinuxAlt() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("install.pathUNIX_alt");
    }

    public static String getOldInstallPathLinux() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        // Falls back to the current install path key when no old key is set, so with only
        // install.pathUNIX present both Linux getters return the same string.
        return (PropertiesManager.properties.getProperty("old.install.pathUNIX") == null ? PropertiesManager.properties.getProperty("install.pathUNIX") : PropertiesManager.properties.getProperty("old.install.pathUNIX"));
    }

    public static String getInstallPath_WINDOWS() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("install.pathWINDOWS");
    }

    public static String getOldInstallPathWindows() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        // Same fallback as the Linux variant: without old.install.pathWINDOWS this equals
        // getInstallPath_WINDOWS.
        return (PropertiesManager.properties.getProperty("old.install.pathWINDOWS") == null ? PropertiesManager.properties.getProperty("install.pathWINDOWS") : PropertiesManager.properties.getProperty("old.install.pathWINDOWS"));
    }

    public static String getIpATICA() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("ip.ATICA");
    }

    public static String getIpATICA_other() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("ip.ATICA2");
    }

    public static String getPathALA() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.ALA");
    }

    public static String getPathAuth() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.auth");
    }

    public static String getPathCancel() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.cancel");
    }

    public static String getPathConfirm() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.confirm");
    }

    public static String getPathDriverError() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.driverError");
    }

    public static String getPathJobs() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.jobs");
    }

    public static String getPathJobState() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.jobState");
    }

    public static String getPathPrinterIP() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.printerIP");
    }

    public static String getPathPrinterProfile() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.printerProfile");
    }

    public static String getPathPrinters() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.printers");
    }

    public static String getPathRevoked() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.revoked");
    }

    public static String getPathUnit() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.unit");
    }

    public static String getPathValidate() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("path.validate");
    }

    /**
     * separated in 2 options
     *
     * @return server base uri to connect
     */
    public static String getServerBaseURI() {

        // A JVM system property server.baseURI wins outright and the file is not read at all, so
        // this value is available even when conf.properties cannot be loaded.
        String result = System.getProperty(SERVER_BASE_URI);

        if (result == null) {
            // 2nd option
            result = PropertiesManager.getBaseServer() + PropertiesManager.getBaseServicePath();
        }

        return result;
    }

    /**
     * Obtiene el servidor base al que conectar desde el cliente Dali
     *
     * @return servidor al que se conecta
     */
    public static String getBaseServer() {

        return PropertiesManager.retrievePropertyWithSystemCheck(SERVER_BASE_SERVER);
    }

    /**
     * Obtiene la ruta de los servicios del servidor al que se conecta Dali
     *
     * @return
     */
    public static String getBaseServicePath() {

        return PropertiesManager.retrievePropertyWithSystemCheck(SERVER_BASE_SERVICES_PATH);
    }

    /**
     * Obtiene una propiedad, dando prioridad a la propiedad de sistema del mismo nombre
     *
     * @param property
     * @return
     */
    private static String retrievePropertyWithSystemCheck(String property) {

        String result = null;

        // The system-property override applies only after the file has loaded; if loading fails,
        // null is returned even when a system property with that name is set.
        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            result = null;
        } else {

            // For example, running with -Durl.jar=X makes getURL_JAR return X, whatever
            // conf.properties holds.
            if (System.getProperty(property) != null) {
                result = System.getProperty(property);
            } else {
                result = PropertiesManager.properties.getProperty(property);
            }
        }

        return result;
    }

    public static int getSocketStartPort() {
        
        // 9101 is returned on each fallback path: configuration not loadable, key missing, or
        // value not a number.
        int result = 9101;
        
        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            result = 9101;
        } else {
            
            try {
                String startPort = PropertiesManager.properties.getProperty("socket.startPort");
                if (startPort == null) {
                    return 9101;
                } else {
                    // parseInt accepts only a plain decimal int; a value like "abc" or one above
                    // Integer.MAX_VALUE throws NumberFormatException, which the catch logs before
                    // returning 9101.
                    return Integer.parseInt(startPort);
                }
            } catch (Exception e) {
                logger.error("[Properties] Error getting starting port ", e);
                return 9101;
            }
        }
        
        return result;
    }

    public static String getURL_JAR() {

        return PropertiesManager.retrievePropertyWithSystemCheck("url.jar");
    }

    public static String getURL_JARTest() {

        return PropertiesManager.retrievePropertyWithSystemCheck("url.jarTest");
    }

    public static boolean getDebugRequest() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return false;
        } else {

            // Boolean.valueOf gives true only for "true" in any letter case; "yes", "1" or an
            // absent key all give false. The system property is read only once the file has
            // loaded, so a failed load returns false regardless of it.
            if (System.getProperty("debug.request") != null) {
                return Boolean.valueOf(System.getProperty("debug.request"));
            }

            return Boolean.valueOf(PropertiesManager.properties.getProperty("debug.request"));
        }
    }

    /**
     * Main.getVersion delegates here; the value is logged at startup, printed for the version
     * argument and compared by the printers manager, and it is null when the configuration cannot
     * be loaded.
     */
    public static String getVersion() {

        if (PropertiesManager.properties == null && !PropertiesManager.configure()) {
            return null;
        }

        return PropertiesManager.properties.getProperty("version");
    }

}
