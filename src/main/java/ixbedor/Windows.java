/*
 * Drives Windows printer setup and client housekeeping by running Windows tools (cscript with
 * prnport.vbs, rundll32 printui, reg, regedit, net, netsh) and judging each run by its exit value
 * and, in some places, by the error text that Util.logProcessError returns. Several operations try
 * one tool first and, on failure, write a temporary .reg, .vbs or .bat file under getInstallPath,
 * run it, then delete it. Every TCP/IP port is named "Dali_" plus its number, and that name links
 * createPort, checkPort, deletePort and the /r argument of createPrinter. File names are appended
 * straight onto getInstallPath, so that path has to end in a backslash. Startup registration uses
 * a value named Dali in the per-user or machine Run key, and setRunAtInit, isRunAtInit and
 * removeRunAtInit all depend on that shared naming.
 */
package ixbedor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import main.PropertiesManager;
import main.Util;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import printer.Printer;

public class Windows extends OS {
    /**
     * Returned unchanged by getOperatingSystem.
     */
    private static final String OPERATION_SYSTEM = "WIN";

    /**
     * Registry key that holds one subkey per Standard TCP/IP port; createPort_registry writes the
     * subkey Dali_<port> under it and deletePort_registry removes that subkey.
     */
    private static final String registry_ports =
        "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Print\\Monitors"
            + "\\Standard TCP/IP Port\\Ports";

    /**
     * Per-user Run key. setRunAtInit writes its value here, and isRunAtInit and removeRunAtInit
     * look here first.
     */
    private static final String registry_runAtInit =
        "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";

    /**
     * Machine-wide Run key. It is only checked as a second place and cleared by removeRunAtInit;
     * setRunAtInit never writes to it.
     */
    private static final String registry_runAtInit_local =
        "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";

    /**
     * Shell Folders key; desktopPath reads its Desktop value to locate the shortcut.
     */
    private static final String registry_desktop = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";

    private static final Logger logger = Logger.getLogger(Windows.class);

    @Override
    public void createDesktopLink() {
        // Declared outside the try so that the finally block can still close the stream when an
        // exception is thrown between opening it and the explicit close.
        FileOutputStream stream = null;
        try {
            logger.info("[Windows] Creating desktop link...");

            String deskPath = desktopPath();
            // When no desktop path can be found the method returns before writing anything. The
            // generated script resolves the folder on its own, so deskPath serves only as this
            // precondition.
            if (deskPath == null) {
                return;
            }

            // The VBScript puts the shortcut in the folder that WshShell.SpecialFolders reports.
            // Its target is the install path directly followed by the jar name, so with an install
            // path of C:\Dali\ and a jar called X.jar the target becomes C:\Dali\X.jar.
            StringBuilder code = new StringBuilder();
            code.append("Set WshShell = WScript.CreateObject(\"WScript.Shell\")\n");
            code.append("pathToDesktop = WshShell.SpecialFolders(\"Desktop\")\n");
            code.append(
                "Set desktopShortcut = WshShell.CreateShortcut(pathToDesktop & \"\\Dali.lnk\")\n ");
            code.append("desktopShortcut.TargetPath = \"")
                .append(getInstallPath())
                .append(PropertiesManager.getInstall_JAR())
                .append("\" \n");
            code.append("desktopShortcut.IconLocation = \"")
                .append(getInstallPath())
                .append("iconoDali.ico")
                .append("\"\n");
            code.append("desktopShortcut.WorkingDirectory = \"").append(getInstallPath()).append("\"\n");
            code.append("desktopShortcut.Description=\"Cliente Dali\" \n");
            code.append("desktopShortcut.Save");

            logger.debug(code);

            // The script sits in the install directory. It is deleted only on the success path, so
            // a nonzero exit or an exception leaves it behind.
            File script = new File(getInstallPath() + "script.vbs");
            stream = new FileOutputStream(script);

            IOUtils.write(code, stream);
            // Closed before cscript reads it and before it is deleted.
            stream.close();

            // The icon is copied before cscript runs because the shortcut's IconLocation points to
            // this copied file.
            Util.getInstance().copyFile(getClass().getResourceAsStream("/images/iconoDali.ico"),
                new File(getInstallPath() + "iconoDali.ico"));

            String command = "cscript " + getInstallPath() + "/script.vbs";
            logger.debug(command);
            Process p = Runtime.getRuntime().exec(command);
            // waitFor blocks until cscript has finished, which makes exitValue safe to read on the
            // next line.
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error creating desktop link. Wrong exit value.");
                Util.getInstance().logProcessError(p);
                return;
            }

            logger.info("[Windows]   ...ok");

            // Reached only after a zero exit value, so failed runs keep script.vbs for inspection.
            script.delete();
        } catch (Exception e) {
            logger.error("[Windows] Exception creating desktop link.", e);
        } finally {
            // On the normal path the stream is already closed, and a second close is harmless; any
            // error from it is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Tries prnport.vbs first and writes the registry only if that reports failure (script
     * missing, nonzero exit or exception). The registry result is ignored: whichever path ran,
     * checkPort alone decides the return value. A port with fewer than four digits makes checkPort
     * throw, and the catch here turns that into false.
     */
    @Override
    public boolean createPort(int port, String localIP) {
        try {
            logger.info(new StringBuilder("[Windows] Creating port: Dali_").append(port));

            if (!createPort_prnport(port, localIP)) {
                createPort_registry(port, localIP);
            }

            boolean created = checkPort(port);
            logger.info("[Windows] check created port " + port + ": " + created);
            return created;

        } catch (Exception e) {
            logger.error("[Windows] Error creating port.", e);
            return false;
        }
    }

    /**
     * Queries the port through prnport.vbs and compares the output with a loopback address derived
     * from the port number. The address is computed before the try block, so a port with fewer
     * than four digits throws StringIndexOutOfBoundsException to the caller instead of returning
     * false.
     */
    @Override
    public boolean checkPort(int port) {

        // The third and fourth digits of the port give the last octet of the expected loopback address
        String portString = Integer.toString(port);
        // Example: port 9101 gives "9101".substring(2, 4) = "01", and parseInt turns that into 1.
        // For port 9215 the same steps give 15.
        int lastOctet = Integer.parseInt(portString.substring(2, 4));

        String finalIp = "127.0.0." + lastOctet;

        logger.debug("Ip a comprobar: " + finalIp);
        Runtime application = Runtime.getRuntime();

        try {

            // Script lookup shared with createPort_prnport and deletePort_prnport: first
            // system32\prnport.vbs, then prnport.vbs inside the first entry of
            // system32\Printing_Admin_Scripts. File.listFiles guarantees no order, so "first" is
            // whatever the listing returns.
            File script = new File(System.getenv("windir") + "\\system32\\prnport.vbs");

            if (!script.exists()) {
                File dir =
                    new File(System.getenv("windir") + "\\system32\\Printing_Admin_Scripts");

                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0 && files[0].isDirectory()) {
                        script = new File(files[0].getPath() + "\\prnport.vbs");
                    }
                }
            }

            if (!script.exists()) {
                logger.error("[Windows] Error check port by prnport.vbs. Script not found.");
                return false;
            }

            StringBuilder code = new StringBuilder();

            // cmd /K would leave the shell running. The trailing "& exit" ends it after cscript so
            // that waitFor can return. The -g and -r switches query the named port.
            code.append("cmd.exe /K cscript ");
            code.append(script.getAbsolutePath());
            code.append(" -g -r ");
            code.append("\"Dali_" + port);
            code.append("\" & exit");

            logger.info(code.toString());

            Process p = application.exec(code.toString());
            // Standard output is read only after the process has ended, so the whole report is
            // collected at once.
            p.waitFor();

            String salidaProcess = null;
            InputStream is = p.getInputStream();
            if (is != null) {
                // Copies the process output, decoded as UTF-8, into a string 1024 characters at a
                // time.
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader =
                        new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    is.close();
                }
                salidaProcess = writer.toString();
                logger.debug("Analizamos: " + salidaProcess);
            } else {
                logger.debug("input steam nulo");
            }

            // This branch is taken only when getInputStream returned null; a process that printed
            // nothing yields an empty string and continues to the checks below.
            if (salidaProcess == null) {
                logger.error("[Windows] Error creating port by prnport.vbs.");
                return false;
            }

            // Three outcomes. If the output contains the expected address, the result is true. If
            // the output lacks the specific error code, the result is still true, including for
            // empty output. Only output that contains that code returns false.
            if (salidaProcess.contains(finalIp)) {
                logger.info("[Windows] Port created by prnport.vbs.");
            } else if (!salidaProcess.contains("0x80041002")) {
                logger.info("[Windows] No sabemos si se ha creado el puerto correctamente, aunque informamos que si.");
                return true;
            } else {
                logger.info("[Windows] No se ha creado el puerto correctamente");
                return false;
            }

            return true;

        } catch (Exception e) {
            logger.error("[Windows] Exception creating port by prnport.vbs. Catch Exception", e);
            return false;
        }
    }

    /**
     * Adds a raw port named Dali_<port> that points at localIP and uses the same number as its
     * port number, then judges success by exit value alone. A missing script returns false instead
     * of throwing, which lets createPort fall back to the registry.
     */
    private boolean createPort_prnport(int port, String localIP) {

        Runtime application = Runtime.getRuntime();

        try {

            File script = new File(System.getenv("windir") + "\\system32\\prnport.vbs");

            if (!script.exists()) {
                File dir = new File(System.getenv("windir") + "\\system32\\Printing_Admin_Scripts");

                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0 && files[0].isDirectory()) {
                        script = new File(files[0].getPath() + "\\prnport.vbs");
                    }
                }
            }

            if (!script.exists()) {
                logger.error("[Windows] Error creating port by prnport.vbs. Script not found.");
                return false;
            }

            StringBuilder code = new StringBuilder();

            code.append("cmd.exe /K cscript ");
            code.append(script.getAbsolutePath());
            code.append(" -a -r \"Dali_");
            code.append(port);
            code.append("\" -h ");
            code.append(localIP);
            code.append(" -o raw -n ");
            code.append(port);
            code.append(" & exit");

            logger.info(code.toString());

            Process p = application.exec(code.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error creating port by prnport.vbs. Wrong exit value.");
                return false;
            }

            return true;

        } catch (Exception e) {
            logger.error("[Windows] Exception creating port by prnport.vbs.", e);
            return false;
        }
    }

    /**
     * Fallback port creation. Writes the port's values into a .reg file, imports it silently with
     * regedit, then restarts the print spooler. Returns true only if the import, the stop and the
     * start all exit with 0.
     */
    private boolean createPort_registry(int port, String localIP) {

        Runtime application = Runtime.getRuntime();

        try {

            logger.info("[Windows] \tError with prnport.vbs -> editing registry");
            logger.info("[Windows] \tCreating REG file");
            StringBuilder code = new StringBuilder();
            code.append("Windows Registry Editor Version 5.00\n\n[");
            code.append(registry_ports);
            code.append("\\Dali_");
            code.append(port);
            code.append("]\n\"Protocol\"=dword:00000001\n");
            code.append("\"Version\"=dword:00000001\n");
            code.append("\"HostName\"=\"\"\n");
            code.append("\"IPAddress\"=\"");
            code.append(localIP);
            code.append("\"\n");
            code.append("\"HWAddress\"=\"\"\n");
            code.append("\"PortNumber\"=dword:");
            // dword values are written in hex without padding; for example port 9100 is 0x238C and
            // is written as "238c".
            code.append(Integer.toHexString(port));
            code.append("\n\"SNMP Community\"=\"\"\n");
            code.append("\"SNMP Enabled\"=dword:00000000\n");
            code.append("\"SNMP Index\"=dword:00000001\n");

            logger.debug(code);

            // Lives in the install directory because the regedit command below is built from the
            // same path.
            File file = new File(getInstallPath() + "createPort.reg");

            BufferedWriter reg =
                new BufferedWriter(new FileWriter(file));
            reg.write(code.toString());
            reg.close();

            logger.info("[Windows] \tImporting REG file...");
            code = new StringBuilder("cmd /K regedit /s ")
                .append(getInstallPath())
                .append("createPort.reg")
                .append(" & exit");

            Process p = application.exec(code.toString());
            logger.debug(code);
            p.waitFor();

            // Deleted right after regedit exits, whether or not the import succeeded.
            file.delete();
            if (p.exitValue() == 0) {
                logger.info("[Windows] \t  ...ok");

                // The spooler is stopped and started only after a successful import. A failure at
                // either step is logged and falls through to the false return.
                p = application.exec("cmd.exe /K %SystemRoot%\\system32\\net.exe STOP SPOOLER & exit");
                p.waitFor();
                if (p.exitValue() == 0) {
                    logger.info("[Windows]\tSpooler stopped");
                    p = application.exec("cmd.exe /K %SystemRoot%\\system32\\net.exe START SPOOLER & exit");
                    p.waitFor();
                    if (p.exitValue() == 0) {
                        logger.info("[Windows]\tSpooler started");
                        return true;
                    } else {
                        logger.info("[Windows] \t Spooler not started");
                    }
                } else {
                    logger.info("[Windows] \t Spooler not stopped");
                }
            } else {
                logger.error("[Windows] Error importing REG file. Wrong exit value.");
            }

            // p refers to whichever process ran last (the import, the stop or the start), so its
            // error output is the one logged.
            Util.getInstance().logProcessError(p);

        } catch (Exception e) {
            logger.error("[Windows] Exception creating port by REG file.", e);
        }

        return false;
    }

    /**
     * Installs a printer from a driver package in the following order: unzip driver.zip in path,
     * move into the w64 or w32 subfolder if present, load the driver properties file, locate the
     * INF, run printui /if to install, then set the comment. Failures in loading the properties
     * file or finding the INF are also reported through sendDriverError.
     */
    @Override
    public boolean createPrinter(String path, Printer printer) {

        FileInputStream stream = null;
        Properties propPrinter = new Properties();

        Runtime application = Runtime.getRuntime();

        // The trailing backslash lets file names and the w64/w32 folder names be appended
        // directly.
        path += "\\";

        logger.info("[Windows] Creating printer " + printer.getName());

        try {
            logger.info("[Windows] \t 1. Extracting drivers from driver.zip, path " + path);
            if (!Util.getInstance().unzip(path, "driver.zip")) {
                logger.error("[Windows] Error extracting drivers from zip");
                return false;
            }
            // Runs after unzipping, so the properties file and the INF are looked up inside the
            // architecture folder whenever the package provides one.
            path = normalizePath(is64bitOs(), path);

            try {
                logger.info("[Windows] \t 2. Getting driver properties file from path " + path);
                stream = new FileInputStream(path + PropertiesManager.getDriverProperties());
                propPrinter.load(stream);
            } catch (Exception e) {
                // path is extended only so that the log and error message show the full file name;
                // the method returns immediately afterwards.
                path += PropertiesManager.getDriverProperties();
                logger.error(
                    new StringBuilder("[Windows] Error reading driver install properties ").append(path), e);
                sendDriverError(
                    "No se pudo cargar el fichero de propiedades de instalación (" + path
                        + "). Excepción producida: " + e.getMessage(), printer);
                return false;
            }

            logger.info("[Windows] \t 3. Searching INF file in path");
            // The "inf" property is taken relative to path. If it is missing, or names a file that
            // does not exist, searchInfFile scans path instead, and that scan can still come back
            // null.
            String infPath = propPrinter.getProperty("inf");
            if (infPath != null) {
                infPath = path + infPath;
                File infFile = new File(infPath);
                if (!infFile.exists()) {
                    infPath = Util.getInstance().searchInfFile(path);
                } else {
                    logger.info(
                        new StringBuilder("[Windows] \tINF property found: ").append(infPath));
                }
            } else {
                infPath = Util.getInstance().searchInfFile(path);
            }
            if (infPath == null) {
                logger.error("[Windows] Error searching INF file.");
                sendDriverError("No se encontró ningún fichero INF", printer);
                return false;
            }

            logger.info("[Windows] \t 4. Creating printer");

            // The array form of exec passes each element as one argument, so names with spaces
            // stay intact. String.valueOf turns a null name or driver into the text "null". The /r
            // port name has to match the one createPort made for printer.getPort().
            String[] command = {
                "rundll32", "printui.dll,PrintUIEntry", "/if", "/b", String.valueOf(printer.getName()),
                "/f", infPath, "/r", "Dali_" + printer.getPort(),
                "/m", String.valueOf(propPrinter.getProperty("driver")), "/l", path
            };

            logger.info(String.join(" ", command));

            Process p = application.exec(command);
            p.waitFor();

            logger.debug("valor de salida del process " + p.exitValue());

            // A zero exit value is not enough: any error text returned by logProcessError also
            // counts as failure.
            if (p.exitValue() != 0 || (!Util.getInstance().logProcessError(p).equals(""))) {
                logger.error("[Windows] Error creating printer.");
                Util.getInstance().logProcessError(p);
                return false;
            }

            // Sets the printer's comment to its description. This second call's exit value is
            // never checked, so a failure here still ends in true.
            command = new String[] {
                "rundll32", "printui.dll,PrintUIEntry", "/if", "/Xs", "/n", String.valueOf(printer.getName()),
                "comment", String.valueOf(printer.getDescription())
            };

            logger.debug(String.join(" ", command));

            p = application.exec(command);
            p.waitFor();

            // Closed here on success; the finally block closes it again for every other exit path.
            stream.close();
            logger.info("[Windows] > Printer OK");
            return true;
        } catch (Exception e) {
            logger.error("[Windows] Exception creating printer.", e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * printui /y makes the named printer the default and /q suppresses its dialogs. The method
     * returns true only for exit value 0 and logs the error output otherwise.
     */
    @Override
    public boolean defaultPrinter(String printer) {
        try {
            logger.info(
                new StringBuilder("[Windows] Setting printer ").append(printer).append(" as default..."));
            String[] command = {
                "rundll32", "printui.dll,PrintUIEntry", "/y", "/n", String.valueOf(printer), "/q"
            };
            Process p = Runtime.getRuntime().exec(command);
            p.waitFor();
            if (p.exitValue() == 0) {
                logger.info("[Windows]   ...ok");
                return true;
            }

            logger.error("[Windows] Error setting default printer. Wrong exit value.");
            Util.getInstance().logProcessError(p);
        } catch (Exception e) {
            logger.error(
                new StringBuilder("[Windows] Exception setting default printer: ").append(printer), e);
        }
        return false;
    }

    /**
     * Removes the shortcut from the folder that desktopPath reads from the registry. A missing
     * shortcut counts as success. False comes only from a missing desktop path, a failed delete or
     * an exception.
     */
    @Override
    public boolean deleteDesktopLink() {
        try {
            logger.info("[Windows] Deleting desktop link...");

            String line = desktopPath();
            if (line == null) {
                return false;
            }

            File link = new File(line + "\\Dali.lnk");
            if (link.exists()) {
                if (!link.delete()) {
                    logger.info("[Windows]   ...error");
                    return false;
                }
            } else {
                logger.info("[Windows] ...did not exist");
            }

            logger.info("[Windows]   ...ok");
            return true;

        } catch (Exception e) {
            logger.error("[Windows] Exception deleting desktop link.", e);
            return false;
        }
    }

    @Override
    public boolean deletePort(int port) {
        // Port 0 means there is no port to remove, so true is returned without running any tool.
        if (port == 0) {
            return true;
        }

        try {
            logger.info("[Windows] Deleting port: Dali_" + port);

            // The registry fallback runs only after prnport.vbs fails, whether through a missing
            // script, a nonzero exit or an exception.
            if (deletePort_prnport(port)) {
                return true;
            }

            return deletePort_registry(port);

        } catch (Exception e) {
            logger.error("[Windows] Exception deleting port.", e);
            return false;
        }
    }

    /**
     * Deletes the port with prnport.vbs -d. Unlike the other two lookups, this one returns false
     * as soon as the admin-scripts folder or its first entry is not usable, so deletePort falls
     * back to the registry.
     */
    private boolean deletePort_prnport(int port) {
        Runtime application = Runtime.getRuntime();

        try {
            File script = new File(System.getenv("windir") + "\\system32\\prnport.vbs");

            if (!script.exists()) {
                File dir = new File(System.getenv("windir") + "\\system32\\Printing_Admin_Scripts");
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files == null || files.length <= 0 || !files[0].isDirectory()) {
                        return false;
                    }
                    script = new File(files[0].getPath() + "\\prnport.vbs");
                } else {
                    return false;
                }
            }

            if (!script.exists()) {
                logger.error("[Windows] Error deleting port by prnport.vbs. Script not found.");
                return false;
            }

            StringBuilder command = new StringBuilder("cmd.exe /K cscript ");
            command.append(script.getAbsolutePath());
            command.append(" -d -r \"Dali_");
            command.append(port);
            command.append("\" & exit");

            logger.info(command.toString());

            Process p = application.exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error deleting port by prnport.vbs. Wrong exit value.");
                return false;
            }

            logger.info("[Windows] ...ok");
            return true;
        } catch (Exception e) {
            logger.error("[Windows] Exception deleting port by prnport.vbs.", e);
            return false;
        }
    }

    /**
     * First tries reg delete /f on the port's subkey. A nonzero exit is turned into an exception
     * so that the same catch handles both failed runs and exec errors by retrying with a .reg
     * file.
     */
    private boolean deletePort_registry(int port) {

        logger.info("[Windows] Error with prnport.vbs -> editing registry");

        Runtime application = Runtime.getRuntime();

        try {
            StringBuilder command = new StringBuilder("reg delete \"");
            command.append(registry_ports).append("\\Dali_");
            command.append(port).append("\" /f");

            logger.debug(command);

            Process p = application.exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                throw new Exception();
            }

            logger.info("[Windows] ...ok");
            return true;
        } catch (Exception e) {
            try {
                logger.info("[Windows] Trying by reg file");

                // The .reg file removes the port's key Dali_<port> under the Ports key, as
                // createPort_registry makes it, with "[-...]".
                StringBuilder code = new StringBuilder("Windows Registry Editor Version 5.00\n\n[-");
                code.append(registry_ports);
                code.append("\\Dali_");
                code.append(port);
                code.append("]");
                logger.debug(code);

                File file = new File(getInstallPath() + "runPort.reg");
                BufferedWriter reg =
                    new BufferedWriter(new FileWriter(file));
                reg.write(code.toString());
                reg.close();
                logger.info("[Windows] \tReg file created");
                // Uses cmd /C, which ends by itself after the command, so no "& exit" is needed
                // here.
                code = new StringBuilder("cmd /C regedit /s ");
                code.append(getInstallPath()).append("runPort.reg");
                logger.debug(code);
                Process p =
                    Runtime.getRuntime().exec(code.toString());
                p.waitFor();
                // The .reg file is removed before the exit value is checked, so it never survives
                // a run.
                file.delete();
                logger.info("[Windows] \tReg file deleted");
                if (p.exitValue() != 0) {
                    logger.error("[Windows] Error editing windows registry. Wrong exit value.");
                    Util.getInstance().logProcessError(p);
                    return false;
                }

                logger.info("[Windows] ...ok");
                return true;
            } catch (Exception ex) {
                logger.error("[Windows] Exception deleting port by REG file.", ex);
                return false;
            }
        }
    }

    @Override
    public boolean deletePrinter(String name) {
        Runtime application = Runtime.getRuntime();

        try {

            logger.info("[Windows] Deleting printer " + name + "...");
            String[] command = {
                "rundll32", "printui.dll,PrintUIEntry", "/dl", "/n", String.valueOf(name)
            };

            logger.debug(String.join(" ", command));

            Process p = application.exec(command);
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error deleting printer. Wrong exit value.");
                Util.getInstance().logProcessError(p);
                return false;
            }

            logger.info("[Windows] ...ok");
            return true;
        } catch (Exception e) {
            logger.error("[Windows] Exception deleting printer.", e);
            return false;
        }
    }

    /**
     * Returns the Desktop folder from the Shell Folders key, or null. reg query is tried first. If
     * it fails, a VBScript that echoes the value is tried, and any exception in that fallback also
     * yields null.
     */
    private String desktopPath() {
        String line = null;

        logger.info("[Windows] \t> Searching desktop path");

        try {
            StringBuilder command = new StringBuilder("reg query \"").append(registry_desktop).append("\" /v Desktop");
            logger.debug(command);
            Process p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();
            // A nonzero exit is turned into an exception to reach the VBScript fallback in the
            // catch.
            if (p.exitValue() != 0) {
                throw new Exception();
            }

            // searchLineInFile returns the output line containing REG_SZ, or null, and a null
            // result falls through to the error at the end.
            line = Util.getInstance()
                .searchLineInFile(p.getInputStream(), "REG_SZ");
            if (line != null) {
                // Drops "REG_SZ " and the blanks reg query puts before the value, which is the path.
                line = line.substring("REG_SZ ".length()).trim();
            }
        } catch (Exception e) {
            try {
                logger.error("[Windows] \t> Trying with vbs script");
                StringBuilder command = new StringBuilder("Set WshShell = WScript.CreateObject(\"WScript.Shell\")\n");
                command.append("WScript.Echo WshShell.RegRead(\"").append(registry_desktop).append("\\Desktop\")");
                logger.debug(command);

                // A relative File, so the script is written to and run from the process's working
                // directory, not the install path.
                File script = new File("script.vbs");
                FileOutputStream stream = new FileOutputStream(script);
                IOUtils.write(command, stream);
                stream.close();

                Process p = Runtime.getRuntime().exec("cmd.exe /K cscript script.vbs & exit");
                p.waitFor();
                // The script is deleted before the exit value is checked, so it is removed even on
                // failure.
                script.delete();

                if (p.exitValue() != 0) {
                    logger.error("[Windows] Error creating desktop link. Wrong exit value.");
                    Util.getInstance().logProcessError(p);
                    return null;
                }

                // The echoed path is expected on the fourth output line (index 3); output with
                // fewer lines leaves line null.
                List<String> lines = IOUtils.readLines(p.getInputStream());
                if (lines.size() > 3) {
                    line = lines.get(3);
                }
            } catch (Exception ex) {
                logger.error("[Windows] Exception creating desktop link.", ex);
                return null;
            }
        }

        // Both lookups end here, and a null result from either one is logged once and returned.
        if (line == null) {
            logger.error("[Windows] Error getting desktop path");
            return null;
        }

        logger.info("[Windows] Desktop path in " + line);
        return line;
    }

    /**
     * Adds a netsh allowed-program entry twice: once for javaw.exe under the running JVM's
     * java.home, and once under the JAVA_HOME environment variable. A failure of the first is only
     * logged. A failure of the second returns before "ok" is logged. Exceptions are logged and
     * swallowed.
     */
    public void firewall() {
        String firewallCommand =
            "cmd.exe /K netsh firewall add allowedprogram \"";
        String firewallJava =
            "\\bin\\javaw.exe\" \"Java(TM) 2 Platform Standard Edition binary\" ENABLE & exit";

        try {
            logger.info("[Windows] Adding firewall exception...");

            StringBuilder command = new StringBuilder();
            command.append(firewallCommand);
            command.append(System.getProperty("java.home"));
            command.append(firewallJava);

            logger.debug(command);

            Process p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error adding firewall exception");
                Util.getInstance().logProcessError(p);
            }

            command = new StringBuilder(firewallCommand);
            // If JAVA_HOME is unset, getenv returns null, and StringBuilder appends the text
            // "null" into the path.
            command.append(System.getenv("JAVA_HOME")).append(firewallJava);

            logger.debug(command);

            p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                logger.error("[Windows] Error adding firewall exception");
                Util.getInstance().logProcessError(p);
                return;
            }

            logger.info("[Windows]   ...ok");
        } catch (Exception e) {
            logger.error("[Windows] Exception configuring firewall.", e);
        }
    }

    @Override
    public List<String> getAllSystemPrinters() {
        PrintService[] printServices =
            PrintServiceLookup.lookupPrintServices(null, null);
        List<String> list = new ArrayList<>();
        for (PrintService printer : printServices) {
            if (printer != null && printer.getName() != null) {
                list.add(printer.getName());
            }
        }

        return list;
    }

    @Override
    public String getDefaultPrinter() {
        PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
        if (printer != null) {
            return printer.getName();
        }

        return null;
    }

    @Override
    public String getFileSeparator() {
        return "\\";
    }

    @Override
    public String getInstallPath() {

        String defaultPath = "C:\\Dali\\";

        String path = PropertiesManager.getInstallPath_WINDOWS();
        if (path != null) {

            return getSystemDrive().concat(path);
        }

        return defaultPath;

    }

    @Override
    public String getOldInstallPath() {

        return getInstallPath();
    }

    @Override
    public String getWorksPath() {
        if (System.getenv("TEMP") != null) {
            return System.getenv("TEMP");
        }

        return getSystemDrive().concat("\\Windows\\TEMP");
    }

    public String getSystemDrive() {

        if (System.getenv("SystemDrive") != null) {
            return System.getenv("SystemDrive");
        }

        return "C:";
    }

    /**
     * Checks the per-user Run key first and the machine key second, treating a zero exit value
     * from reg query as "the value Dali exists". Any exception counts as not registered.
     */
    public boolean isRunAtInit() {
        try {
            StringBuilder query = new StringBuilder("reg query ");
            query.append(registry_runAtInit).append(" /v Dali");
            logger.debug(query);

            Process p = Runtime.getRuntime().exec(query.toString());
            p.waitFor();

            if (p.exitValue() == 0) {
                return true;
            }

            query = new StringBuilder("reg query ");
            query.append(registry_runAtInit_local).append(" /v Dali");
            logger.debug(query);

            p = Runtime.getRuntime().exec(query.toString());
            p.waitFor();
            if (p.exitValue() == 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            logger.error("[Windows] Exception querying run at init.", e);
            return false;
        }
    }

    /**
     * Writes the profile bytes to profile.bin in the install path, then has printui /Sr restore
     * the printer settings from that file. The file is deleted after printui runs, and true comes
     * only from exit value 0.
     */
    @Override
    public boolean printerProfile(byte[] profile, Printer printer) {

        logger.info(new StringBuilder("[Windows] Setting profile to printer ").append(printer.getName())
            .append("..."));

        File file = null;
        BufferedOutputStream buffer = null;
        try {
            logger.info("[Windows] \tCreating bin file");

            FileOutputStream fileOut =
                new FileOutputStream(getInstallPath() + "profile.bin");
            buffer = new BufferedOutputStream(fileOut);
            buffer.write(profile);
            buffer.flush();
            buffer.close();

            // file is set only after the write has succeeded, so the delete in the catch above
            // runs only if a later line throws.
            file = new File(getInstallPath() + "profile.bin");
        } catch (Exception ex) {
            logger.error("[Windows] Exception creating reg file.", ex);
            if (file != null && file.exists()) {
                file.delete();
            }

            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }

            return false;
        }

        logger.info("[Windows] \tBin file created. Importing it... ");

        try {
            String[] code = {
                "rundll32", "printui.dll,PrintUIEntry", "/Sr", "/n", String.valueOf(printer.getName()),
                "/a", getInstallPath() + "profile.bin", "d", "u", "g", "7", "r"
            };

            logger.debug(String.join(" ", code));

            // Runs synchronously; the profile file is deleted as soon as printui exits, whatever
            // the outcome.
            Process p = Runtime.getRuntime().exec(code);
            p.waitFor();
            file.delete();
            if (p.exitValue() == 0) {
                logger.info("[Windows] \t...ok");
                return true;
            }

            logger.error("[Windows] Error importing profile. Wrong exit code.");
            Util.getInstance().logProcessError(p);
        } catch (Exception e) {
            logger.error("[Windows] Exception importing bin file.", e);
            if (file != null && file.exists()) {
                file.delete();
            }
        }

        return false;
    }

    /**
     * Finds which Run key holds the value, checking the per-user key first; if neither does, there
     * is nothing to remove and the result is true. After reg delete, isRunAtInit checks both keys,
     * so if both held the value, only one gets deleted and the .reg fallback then clears both.
     */
    @Override
    public boolean removeRunAtInit() {
        try {
            logger.info("[Windows] Removing run at init...");

            String entry = registry_runAtInit;

            StringBuilder command = new StringBuilder("reg query ").append(registry_runAtInit).append(" /v Dali");
            logger.debug(command);
            Process p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                command = new StringBuilder("reg query ").append(registry_runAtInit_local).append(" /v Dali");
                logger.debug(command);
                p = Runtime.getRuntime().exec(command.toString());
                p.waitFor();
                if (p.exitValue() != 0) {
                    return true;
                } else {
                    entry = registry_runAtInit_local;
                }
            }

            logger.info(new StringBuilder("[Windows]   Delete found entry in ").append(entry));

            command = new StringBuilder("reg delete ").append(entry).append(" /v Dali /f");

            logger.info(command);
            p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();
            if (p.exitValue() != 0) {
                throw new Exception("Wrong exit value.");
            }

            // Error output counts as failure even when the exit value is 0.
            if (!Util.getInstance().logProcessError(p).equals("")) {
                throw new Exception("Error stream not empty.");
            }

            // Throws to the .reg fallback if either Run key still holds the value.
            if (isRunAtInit()) {
                throw new Exception("Found entry in registry.");
            }
            logger.info("[Windows]   ...ok");
            return true;
        } catch (Exception e) {
            try {
                logger.info("[Windows] Trying by reg file", e);

                File file = new File(getInstallPath() + "removeRunInit.reg");
                BufferedWriter reg =
                    new BufferedWriter(new FileWriter(file));
                // In .reg syntax, "Dali"=- deletes that value; the file targets both Run keys in
                // one import.
                StringBuilder command = new StringBuilder("Windows Registry Editor Version 5.00\n\n[");
                command.append(registry_runAtInit).append("]\n\"Dali\"=-\n\n[");
                command.append(registry_runAtInit_local).append("]\n\"Dali\"=-");
                reg.write(command.toString());
                reg.close();

                logger.info("[Windows] \tReg file created:");
                logger.info(command);

                // regedit is launched directly rather than through cmd.
                command = new StringBuilder("regedit /s ").append(getInstallPath()).append("removeRunInit.reg");

                logger.debug(command);

                Process p = Runtime.getRuntime().exec(command.toString());
                p.waitFor();
                // The .reg file is deleted before the result is checked, so it never remains after
                // the attempt.
                file.delete();
                logger.info("[Windows] \tReg file deleted");

                if (p.exitValue() != 0) {
                    logger.error("[Windows] Error editing windows registry. Wrong exit value.");
                    Util.getInstance().logProcessError(p);
                    return false;
                }

                if (!Util.getInstance().logProcessError(p).equals("")) {
                    logger.error("[Windows] Error editing windows registry. Error stream not empty.");
                    return false;
                }

                logger.info("[Windows]   ...ok");
                return true;
            } catch (Exception ex) {
                logger.error("[Windows] Exception deleting Running at init.", e);
                return false;
            }
        }
    }

    @Override
    public boolean restart() {
        // The single task runs on a pool thread while the calling thread waits on get() until exec
        // has returned, which happens once the process is launched rather than when it finishes.
        // The method returns true in every case and only logs errors.
        ScheduledExecutorService schedulerExecutor =
            Executors.newScheduledThreadPool(2);

        String command = restartCommand();
        try {
            schedulerExecutor
                .submit(
                    new FutureTask(
                        () -> {
                            logger.debug("call to reestart: " + command);
                            return Runtime.getRuntime().exec(command);
                        }
                    )
                )
                .get();
        } catch (InterruptedException | ExecutionException e) {
            logger.error("se ha producido un error al reiniciar", e);
        }
        // shutdown lets the submitted task complete and then releases the pool's threads.
        schedulerExecutor.shutdown();

        return true;
    }

    @Override
    public String restartCommand() {
        System.setProperty("user.dir", getInstallPath());
        String installPath = getInstallPath();

        StringBuilder command = new StringBuilder();
        command.append("cmd.exe /K \"cd /D ").append(installPath);
        command.append(" & javaw -jar ").append(installPath);
        command.append(PropertiesManager.getInstall_JAR()).append(" & exit \"");
        return command.toString();
    }

    @Override
    public boolean selfDelete() {
        BufferedWriter reg = null;
        try {
            File file = new File(getInstallPath() + "delete.bat");
            FileWriter writer = new FileWriter(file);
            reg = new BufferedWriter(writer);
            StringBuilder command = new StringBuilder("ping 127.0.0.1 -n 2 -w 2000 > nul & del /Q /F ");
            command.append(getInstallPath());
            reg.write(command.toString());
            reg.close();
            logger.info("[Windows] Bat file created");

            logger.debug(command);
            command = new StringBuilder("cmd.exe /K ");
            command.append(file.getAbsolutePath()).append(" & exit");
            Process p = Runtime.getRuntime().exec(command.toString());

            // Only the error output is logged; waitFor is never called, so exitValue is not read.
            Util.getInstance().logProcessError(p);
            logger.info(command);
            return true;
        } catch (Exception e) {
            logger.error("[Windows] Error creating BAT.", e);
            if (reg != null) {
                try {
                    reg.close();
                } catch (IOException e1) {
                }
            }

            return false;
        }
    }

    /**
     * Calls firewall first, then adds the value Dali to the per-user Run key with the command "cmd
     * /c start /d <installPath> javaw -jar ClienteDali.jar delaystart". Success needs a zero exit,
     * empty error output and isRunAtInit finding the value in either Run key; otherwise a .reg
     * file is tried.
     */
    @Override
    public boolean setRunAtInit(String installPath) {
        logger.info("Setting run at init...");
        try {
            firewall();

            StringBuilder command = new StringBuilder("reg add ");

            command.append(registry_runAtInit);
            command.append(" /v Dali /t reg_sz /d \"cmd /c start /d ")
                .append(installPath)
                .append(" javaw -jar ");
            command.append("ClienteDali.jar delaystart");
            command.append("\" /f");

            logger.info("[Windows] \tEditing windows registry...");
            logger.info(command);

            Process p = Runtime.getRuntime().exec(command.toString());
            p.waitFor();

            if (p.exitValue() != 0) {
                throw new Exception("Wrong exit value.");
            }

            if (!Util.getInstance().logProcessError(p).equals("")) {
                throw new Exception("Error stream not empty.");
            }

            if (!isRunAtInit()) {
                throw new Exception("Not found entry in registry.");
            }

            logger.info("[Windows]   ...ok");
            return true;
        } catch (Exception e) {
            try {
                logger.info("[Windows] \tError. Trying by reg file", e);

                File file = new File(getInstallPath() + "runInit.reg");
                BufferedWriter reg = new BufferedWriter(new FileWriter(file));
                StringBuilder content = new StringBuilder("Windows Registry Editor Version 5.00\n\n[");
                // The fallback writes a different command: javaw started directly with the jar's
                // full path, without cmd or start.
                content.append(registry_runAtInit).append("]\n\"Dali\"=\"javaw -jar ");

                // .reg string values need every backslash doubled; for example, C:\Dali\ is
                // written as C:\\Dali\\.
                content.append(installPath.replace("\\", "\\\\")).append("ClienteDali.jar delaystart");
                content.append("\"");

                reg.write(content.toString());
                reg.close();
                logger.info("[Windows] \tReg file created. Content: ");
                logger.info(content);

                content = new StringBuilder("regedit /s ");
                // The .reg file is placed under getInstallPath, not under the installPath argument
                // written into the value.
                content.append(getInstallPath());
                content.append("runInit.reg");

                logger.debug(content);

                Process p = Runtime.getRuntime().exec(content.toString());
                p.waitFor();
                file.delete();
                logger.info("[Windows] \tReg file deleted");

                if (p.exitValue() != 0) {
                    logger.error("[Windows] Error editing windows registry. Wrong exit value.");
                    Util.getInstance().logProcessError(p);
                    return false;
                }

                if (!Util.getInstance().logProcessError(p).equals("")) {
                    logger.error("[Windows] Error editing windows registry. Error stream not empty.");
                    return false;
                }

                logger.info("[Windows]   ...ok");
                return true;
            } catch (Exception ex) {
                logger.error("[Windows] Exception setting run at init.", ex);
                return false;
            }
        }
    }

    /**
     * Remembers the current default printer, deletes the printer, recreates it from path, and
     * makes the remembered printer the default again if the default changed. A failed delete stops
     * before anything is created. The return value of defaultPrinter is ignored.
     */
    @Override
    public boolean updatePrinter(String path, Printer printer) {
        try {
            logger.info(new StringBuilder("[Windows] Updating printer ").append(printer.getName()));

            String defaultPrinter = getDefaultPrinter();

            if (!deletePrinter(printer.getName())) {
                return false;
            }

            if (!createPrinter(path, printer)) {
                return false;
            }

            if (defaultPrinter != null) {
                String currentDefault = getDefaultPrinter();
                // Resetting happens only when both a previous and a current default exist and they
                // differ by name.
                if (currentDefault != null && !defaultPrinter.equals(currentDefault)) {
                    defaultPrinter(defaultPrinter);
                }
            }

            logger.info("[Windows]   ...ok");
            return true;
        } catch (Exception e) {
            logger.error("[Windows] Exception updating printer.", e);
            return false;
        }
    }

    @Override
    public boolean removeOldRunAtInit() {
        return false;
    }

    @Override
    public String getOperatingSystem() {
        return OPERATION_SYSTEM;
    }

    @Override
    public String normalizePath(boolean is64BitOS, String path) {
        if (is64BitOS && new File(path + "w64").exists()) {
            path += "w64\\";
        }
        if (!is64BitOS && new File(path + "w32").exists()) {
            path += "w32\\";
        }
        return path;
    }

    @Override
    public Map<String, Object> retrieveCurrentDocumentDetails(Printer printer) {

        logger.debug("Solicitando información de impresión");
        Socket socket = new Socket();
        SocketAddress addr = new InetSocketAddress("127.0.0.200", 9200);
        StringBuilder result = new StringBuilder();
        Map<String, Object> details = Collections.emptyMap();

        try {

            socket.connect(addr, 3000);

            if (socket.isConnected()) {
                logger.debug("socket conectado");
                // OutputStreamWriter without a charset uses the platform default. The name is sent
                // with no terminator and the output side is not shut down, so the other side must
                // tell where the name ends.
                OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream());
                writer.write(printer.getName());

                writer.flush();

                InputStreamReader reader = new InputStreamReader(socket.getInputStream());

                // Read until end of stream or a form feed character
                boolean cont = true;
                int c = 0;
                while (cont) {
                    c = reader.read();
                    if (c == -1 || c == 12) {
                        cont = false;
                    } else {
                        result.append((char) c);
                    }
                }

                logger.debug("fin del proceso");
                socket.close();
                Gson gson = new Gson();
                // Parsing into a raw Map gives Gson's default types, so numbers come back as
                // Double and nested objects as maps.
                details = gson.fromJson(result.toString(), Map.class);
                if (details == null) {
                    details = Collections.emptyMap();
                }
            }
        } catch (IOException e) {
            logger.error(e);
        } catch (JsonSyntaxException e) {
            logger.error(e);
        }

        return details;
    }
}
