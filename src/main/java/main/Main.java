package main;

import gui.DialogsManager;
import gui.GuiManager;
import gui.tray.TrayActions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import messages.IsALAResponse;

import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.um.dali.util.ClienteDaliUpdateObserver;

import ixbedor.OSUtil;

import printer.PrinterStatusNotifier;
import printer.PrintersManager;

import tasks.TaskManager;

import threads.ThreadManager;

import util.eventbus.EventBusFactory;
import util.events.UserAuthenticationEvent;
import util.initialization.Initializer;

import work.WorksManager;

/**
 * Main de la ejecución del Cliente más su instalación si es preciso
 *
 */
public final class Main {
    public static final Logger logger = Logger.getLogger(Main.class);
    
    /**
     * Shared mutable state. runProgram sets it once before the GUI is built, and later steps read
     * it to choose between ALA and normal behaviour.
     */
    public static boolean isAla = false; // Modo ALA
    /**
     * The tray wait loop in runProgram polls this flag.
     */
    public static boolean trayOK = false; // paso libre al menú
    public static boolean runInitializers = true;
    private static String messageNewVersion = ""; // Mensaje de nueva Versión de Cliente
    /**
     * This is in seconds. The delaystart wait sleeps retraso * 1000, so 30 gives 30000 ms.
     */
    private static int retraso = 30; // Delay de despliegue

    private static final String CREATE_LINKS = "create_links"; // Para ejecución de creación de enlaces de Escritorio
    private static final String RUN_AT_INIT = "run_at_init"; // Para ejecución de creación de enlace de inicio
    private static final String REMOVE_RUN_AT_INIT = "remove_run_at_init"; // Para ejecución de eliminación de enlace de inicio
    private static final String INSTALL = "install"; // Para ejecución de instalación desde menú del Sistema Operativo
    private static final String PROPERTIES="properties"; // Para ejecución de propiedades del sistema
    private static final String VERSION = "version"; // Para ejecución de imprimir versión en consola
    
    /**
     * Main
     *
     * @param args
     */
    public static void main(String[] args) {
        // Se obtiene id_seguimiento
        String id = RandomStringUtils.randomAlphanumeric(5);
        
        // Se establece en el Registro de Windows
        try {
            logger.info("Estableciendo Dali en el registro");
            // This runs on every launch, before argument handling and whether or not the client is
            // installed. A failure is only logged and startup continues.
            OSUtil.setRunAtInit(OSUtil.getInstallPath());
        }
        catch (Exception ex) {
            logger.error("Error estableciendo DALI en el registro de Windows.");
        }
        
        // The five-character random id tags every later log line of this process through the log4j
        // MDC key "id". Lines logged before this point, including the registry step, carry no id.
        MDC.put("id", id);
        
        boolean run = true;
        
        // Arguments are honoured only on an installed client. Otherwise they are ignored and the
        // full program starts.
        if (OSUtil.isInstalled()) {
            
            // Every argument is checked against every option, so several can be combined in one
            // call. create_links, run_at_init, remove_run_at_init and version suppress the normal
            // start. install and properties do not, so the client still starts after them.
            for (String arg : args) {
                arg = arg.toLowerCase();
                if (arg.equalsIgnoreCase(CREATE_LINKS)) {
                    if (logger.isDebugEnabled())
                        logger.debug("En CREATE_LINKS");
                    OSUtil.createDesktopLink();
                    run = false;
                }
                if (arg.equalsIgnoreCase(RUN_AT_INIT)) {
                    if (logger.isDebugEnabled())
                        logger.debug("En RUN_AT_INIT");
                    OSUtil.setRunAtInit(OSUtil.getInstallPath());
                    run = false;
                }
                if (arg.equalsIgnoreCase(REMOVE_RUN_AT_INIT)) {
                    if (logger.isDebugEnabled())
                        logger.debug("En REMOVE_RUN_AT_INIT");
                    OSUtil.removeRunAtInit();
                    run = false;
                }
                if (arg.equalsIgnoreCase(VERSION)) {
                    System.out.println(Main.getVersion());
                    run = false;
                }
                if (arg.equalsIgnoreCase(INSTALL)) {
                    if (logger.isDebugEnabled())
                        logger.debug("En INSTALL");
                    // The JAR name is appended to the install path with no separator, so the
                    // install path must already end in one. If the JAR does not exist, install
                    // does nothing.
                    File jar = new File(OSUtil.getInstallPath() + PropertiesManager.getInstall_JAR());
                    if (jar.exists()) {
                        OSUtil.deleteDesktopLink();
                        OSUtil.createDesktopLink();
                        OSUtil.setRunAtInit(OSUtil.getInstallPath() + PropertiesManager.getInstall_JAR());
                    }
                }
                if(arg.equalsIgnoreCase(PROPERTIES)){
                    printProperties();
                }
            }
        }
        
        // The single-instance socket thread is started before the initializers and the main flow,
        // so a running client is asked to close early.
        if (run) {
            manageClientDali();
            runInitializers();
            runProgram(args);
        }
    }
    
    /**
     * Comprueba que la versión de JAVA es Correcta
     *
     * @return
     */
    protected static boolean isValidVersion() {
        
        // Java 8 or later counts as valid.
        return SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8);
    }
    
    /**
     * Continúa con la ejecución del programa Dali tras ejecución de los
     * argumentos
     *
     * @param args
     */
    protected static void runProgram(String[] args) {
        // The lock file is resolved against the working directory. lock() blocks while another
        // process holds it, and the try-with-resources releases it at once. So this only waits for
        // a process that still holds it, such as one inside restart().
        File file = new File("lock.lock");
        logger.info("checking lock");
        try {
            try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
                try (FileLock lock = channel.lock()) {
                    
                    logger.info("no lock - can start");
                }
            }
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        
        // Set before GuiManager builds the interface so its windows use the system look and feel.
        setLookAndFeel();

        // Registramos ClienteDaliUpdateObserver en el bus de eventos
        EventBusFactory.getInstance().getEventBus().register(new ClienteDaliUpdateObserver());
        WorksManager.getInstance();
        
        Util.getInstance().checkConnection(10, 10000);

        StringBuilder info = null;
        clientInfo();
        
        // Versión Java
        String version = System.getProperty("java.version");
        info = new StringBuilder("[Java version: ").append(version).append("]");
        logger.info(info);
        logger.info("JRE 64 bits: " + OSUtil.is64());
        // An old Java only triggers a message; startup continues.
        if (!isValidVersion()) {
            UserMessages.oldJavaVersionMessage(version);
        }
        
        // Se actualiza o instala
        logger.info("[Main] Install/Update...");
        if (TaskManager.getInstance().installOrUpdate()) {
            logger.debug("ha actualizado");
            // restart() returns if OSUtil.restart() reports failure, and execution then continues
            // in this process.
            restart();
        }
        logger.info("[Main] Install/Update Done");
        UserMessages.alreadyStart();

        
        // Si en lanzamiento nos mandan esperar
        if (args.length > 0 && "delaystart".equalsIgnoreCase(args[0])) {
            try {
                Thread.sleep(retraso * 1000);
            }
            catch (InterruptedException ignore) {
            }
        }
        
        PrintersManager printersManager = PrintersManager.getInstance();
        // ALA Mode?
        IsALAResponse response = ServerCommunicator.getInstance().checkALA(printersManager.getSilenceMode());
        // isAla stays false when the server gives no response. Manual printer mode below forces it
        // to true whatever the server said.
        isAla = false;
        if (logger.isDebugEnabled() && response != null)
            logger.debug("isALAResponse: " + response.isALA);
        
        if (response != null) {
            isAla = response.isALA;
            
            // A token in the ALA answer is posted on the event bus as a successful authentication.
            if (response.token != null) {
                logger.info("[Token received when checking ALA -> Muted Dal\u00ed]");
                EventBusFactory.getInstance().getEventBus().post(new UserAuthenticationEvent(true, response.token));
            }
        }
        
        if (printersManager.getPrintersManualMode()) {
            isAla = true;
            logger.info("[Printers Manual Mode: ON]");
        }
        
        // Now create GuiManager
        new GuiManager(isAla);
        
        // Se espera a que la bandeja del sistema esté lista
        logger.info("[Main] Waiting for tray...");
        // This busy-wait runs only on 32-bit Linux. The counter caps it at 500,000,000 iterations,
        // so startup goes on even if trayOK is never set.
        int i = 0;
        if (OSUtil.isLinux() && !OSUtil.is64()) {
            while (!trayOK && i < 500000000) {
                i++;
            }
        }
        logger.info("[Main]  ...ok");
        
        // Se limpia temp
        try {
            // If the works folder cannot be cleaned, the user is told and the process exits with
            // status 0.
            Util.getInstance().cleanTemp(OSUtil.getWorksPath());
        }
        catch (Exception e) {
            info = new StringBuilder("No se pudo acceder a la carpeta temporal: ").append(OSUtil.getWorksPath());
            UserMessages.errorDaliMessage(info.toString());
            logger.error("[Main] " + info.toString(), e);
            System.exit(0);
        }
        
        // Se actualiza o instala
        logger.info("[Main] Install/Update...");
        // An update at this second check also clears old logs and recreates the desktop link
        // before restarting.
        if (TaskManager.getInstance().installOrUpdate()) {
            logger.debug("a actualizado");
            Util.getInstance().cleanOldLogs(OSUtil.getInstallPath());
            OSUtil.createDesktopLink();
            restart();
        }
        logger.info("[Main] Install/Update Done");
        
        String executionPath = System.getProperty("user.dir") + OSUtil.getFileSeparator();
        // A client started from any folder other than the install path triggers a restart. The
        // comparison ignores case. user.dir gets a separator appended so it can match an install
        // path ending in one, e.g. "C:\Dali" becomes "C:\Dali\".
        boolean restart = executionPath != null && !executionPath.equalsIgnoreCase(OSUtil.getInstallPath());
        if (logger.isDebugEnabled()) {
            logger.debug("restart = " + restart + ", executionPath = " + executionPath + ", installPath = "
                    + OSUtil.getInstallPath());
        }
        if (restart) {
            try {
                if (!isAla) {
                    // A failure to clean logs is only logged; the restart still happens.
                    Util.getInstance().cleanLogs(executionPath);
                }
            }
            catch (Exception e) {
                info = new StringBuilder("[Main] Error cleaning logs: ").append(executionPath);
                logger.error(info.toString(), e);
            }
            restart();
        }
        
        // In ALA mode the version check, the driver folder cleanup and printer checking are all
        // skipped.
        if (!isAla) {
            // Se chequea la version
            if (printersManager.checkClientVersion(Main.getVersion())) {
                // Necesita actualizarse
                if (!messageNewVersion.equals("")) {
                    DialogsManager.info_noBalloon(messageNewVersion);
                }
            }
            
            // Borramos lo que pueda haber en driver
            Util.getInstance().deleteFolder(OSUtil.getInstallPath() + "driver");
            
            // Chequeo de impresoras
            printersChecking();
        }
        
        // Se lanzan las impresoras
        TaskManager.getInstance().launchPrinters();
        
        // With printers configured but no thread alive after launch, no printer socket could be
        // bound. This is treated as another client running, and the process exits.
        if (ThreadManager.getInstance().aliveThreads() <= 0 && printersManager.count() > 0) {
            UserMessages.alreadyRunning();
            try {
                Thread.sleep(1000);
            }
            catch (Exception ignore) {
            }
            logger.error("[Main] No printer socket could be bound. Probably other client is running.");
            exit();
        }
        
        EventBusFactory.getInstance().getEventBus().register(new PrinterStatusNotifier());
        
        // Aviso de inicio correcto de ejecucion
        UserMessages.daliExecutionOKDialog();
        
        new ClientExecution().run();
    }
    
    /**
     * Escribe en log la versión del Dali y datos del sistema donde se ejecuta
     */
    protected static void clientInfo() {
        StringBuilder info = new StringBuilder("\n\n[Dali v").append(Main.getVersion()).append("]");
        logger.info(info);
        info = new StringBuilder("[Launching from ").append(System.getProperty("user.dir"));
        info.append(". OS: ").append(System.getProperty("os.name"));
        info.append("-").append(System.getProperty("sun.arch.data.model"));// OS bits
        info.append("-").append(System.getProperty("os.arch"));
        // On systems without this environment variable, the text "null" is logged in its place.
        info.append("-").append(System.getenv("ProgramFiles(x86)")).append("]");
        logger.info(info);
        // Se pregunta si esta instalado cliente
        if (!OSUtil.isInstalled()) {
            logger.debug("no instalada");
            // Se pregunta si se puede instalar cliente
            if (!OSUtil.canBeInstalled()) {
                UserMessages.installErrorMessage(createInstallMessage());
                logger.error("No puede instalarse: intente ejecutar la aplicacion con un usuario privilegiado");
                System.out.println("No tiene permisos para instalar Dali. ");
                System.exit(0);
            }
            else {// si se puede instalar
                if (logger.isDebugEnabled())
                    logger.debug("no instalada y puede intalarse");
                // se pregunta si ruta de ejecucion es = o distinta a la de instalacion
                final boolean differentPaths = !OSUtil.getInstallPath().equals(OSUtil.getOldInstallPath());
                // When both paths are equal, nothing is created or migrated here.
                if (differentPaths) {
                    // Creamos carpeta y Migramos
                    Util.getInstance().createInstallDirectory(OSUtil.getInstallPath());
                    Util.getInstance().migrate(OSUtil.getInstallPath(), OSUtil.getOldInstallPath());
                }
            }
        }
        
        // The network check only adds a log line.
        if (Util.getInstance().inNet(PropertiesManager.getIpATICA(), PropertiesManager.getIpATICA_other())) {
            logger.info("[Versi\u00f3n ATICA]");
        }
    }
    
    /**
     * Ejecuta mediante ServiceLoader los inicializadores disponibles
     */
    protected static void runInitializers() {
        logger.debug("Ejecutando Initializers: " + runInitializers);
        if (runInitializers) {
            
            // Initializers are found through META-INF/services entries for Initializer and run in
            // the order ServiceLoader yields them. An exception from one stops the rest and
            // propagates out of main.
            ServiceLoader<Initializer> serviceLoader = ServiceLoader.load(Initializer.class);
            
            Initializer instance = null;
            
            Iterator<Initializer> initializers = serviceLoader.iterator();
            while (initializers.hasNext()) {
                instance = initializers.next();
                logger.debug("llamamos a: " + instance);
                instance.initialize();
            }
        }
    }
    
    /**
     * @return the version
     */
    public static String getVersion() {
        
        return PropertiesManager.getVersion();
    }
    
    /**
     * Establece el mensaje de error ofrecido en caso de intentar instalar con un usuario no válido
     *
     * @return mensaje a mostrar por el cliente
     */
    public static String createInstallMessage() {
        
        StringBuilder message = new StringBuilder();
        message.append("La aplicación ha de instalarse con un usuario con permisos administrativos.\n");
        // Only Linux and macOS get the command to run; other systems get the first line alone.
        if (OSUtil.isLinux() || OSUtil.isMac()) {
            message.append("Abra un terminal y ejecute:\n\n\t cd ").append(OSUtil.getOldInstallPath());
            message.append("\n\n\tsudo java -jar ClienteDali.jar");
        }
        return message.toString();
    }
    
    /**
     * Establecer el tipo de interfaz en función del sistema operativo
     */
    protected static void setLookAndFeel() {
        
        try {
            // Any failure is printed and Swing keeps its default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Comprobación de clientes dali ya iniciados
     */
    public static void manageClientDali() {
        
        try {
            // comprueba si ya hay un ClienteDali ejecutado
            // The check runs on its own thread so startup is not blocked. Exceptions thrown inside
            // that thread are not caught here. The thread later ends the whole process through
            // Main.exit once its listener is told to close.
            new Thread(new ManageClientDali()).start();
        }
        catch (Exception ex) {
            logger.error("Error al gestionar los clientes dali abiertos: " + ex.getMessage());
        }
    }
    
    /**
     * Salida ordenada del programa
     */
    public static void exit() {
        logger.info("[Main] Closing SocketListener Threads");
        // Socket listener threads are removed before the JVM stops. The exit status is always 0.
        ThreadManager.getInstance().removeThreads();
        logger.info("EXIT");
        logger.info("------------------------------------");
        System.exit(0);
    }
    
    /**
     * Realiza el chequeo de las impresoras
     */
    private static void printersChecking() {
        
        // Local, revoked and default printers are checked only when some printers are registered.
        if (PrintersManager.getInstance().count() != 0) {
            
            logger.info("[ClientExecution] 1. Checking local printers");
            PrintersManager.getInstance().checkPrinters();
            
            logger.info("[ClientExecution] 2. Checking revoked printers");
            TaskManager.getInstance().checkRevokedPrinters();
            
            logger.info("[ClientExecution] 3. Checking default printer");
            if (OSUtil.getDefaultPrinter() == null) {
                // Si no hay impresora predeterminada se pone una
                PrintersManager.getInstance().setDefaultPrinter();
            }
        }
        
        // count() is read again, so if the checks above removed every printer the user is asked to
        // authenticate. Cancelling returns without refreshing the tray menu.
        if (PrintersManager.getInstance().count() == 0) {
            // Si no esta autenticado se pide autenticación de usuario
            if (!TaskManager.getInstance().authentication()) {
                logger.info("[ClientExecution] Authentication cancelled by user");
                return;
            }
            logger.info("[ClientExecution] 4. Printers count was 0, checking user printers");
            // revisa impresoras de usuario
            TaskManager.getInstance().checkPrinters(false);
        }
        
        TrayActions.refreshPrinters();
    }
    
    /**
     * Reinicia el programa Dali
     */
    public static void restart() {
        try {
            logger.info("[Main] > Restarting");

            // The channel is never closed, so the lock lasts until this process exits, and a new
            // instance blocks in runProgram until then. A second call in the same JVM throws
            // OverlappingFileLockException and ends the process through the catch below.
            File file = new File("lock.lock");
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            channel.lock();
            
            if (OSUtil.restart()) {
                exit();
            }
            // If OSUtil.restart() reports failure, the method returns with the lock still held and
            // this process carries on.
            logger.info("[Main] > No Restarted");
        }
        catch (Exception e) {
            logger.error("[Main] Exception restarting: ", e);
            // Any Exception or Error while restarting exits with status 0.
            System.exit(0);
        }
        catch (Error e) {
            System.exit(0);
        }
    }
    
    /**
     * Imprime las propiedades del sistema PC y JVM
     */
    public static void printProperties(){
        
        Properties p = System.getProperties();
        Enumeration<Object> keys = p.keys();
        while(keys.hasMoreElements()){
            // Keys and values are cast to String, so every system property is expected to be a
            // String pair.
            String key = (String) keys.nextElement();
            String value = (String)p.get(key);
            System.out.println(key+": "+value);
        }
    }

}
