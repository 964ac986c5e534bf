/*
 * Groups file, process, network and archive helpers behind one lazily created shared instance. The
 * log and temp cleaners delete entries in a folder by name prefix and create the folder when it is
 * missing. The copy, unzip and gzip helpers report failure by returning false or null after
 * logging, rather than throwing. The network checks read the local host's addresses or open an
 * HTTPS connection to the configured base server, and the timed checkConnection retries the
 * single-attempt one. Several methods join directory and file names by plain string concatenation,
 * so callers must pass directory paths that already end with a separator.
 */
package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import ixbedor.OSUtil;

/**
 * Clase de utilidades
 *
 */
public class Util
{
    /**
     * Connect timeout in milliseconds (50 seconds) applied in checkConnection() before connecting.
     */
    private static final int CONNECTION_TIMEOUT = 50000;
    private static final Logger logger = Logger.getLogger(Util.class);
    private static Util instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static final Util getInstance()
    {
        if (instance == null)
        {
            instance = new Util();
        }
        return instance;
    }

    /**
     * Eliminar logs, incluidos los rotativos
     *
     * @param path
     */
    public void cleanLogs(String path)
    {
        try
        {
            File folder = new File(path);
            // Only the last path level is created (mkdir, not mkdirs), so a missing parent leaves
            // the folder absent.
            if (!folder.exists())
            {
                folder.mkdir();
            }
            // The prefix matches both the current log and its rotated copies, for example
            // "cliente.log" and "cliente.log.1". If path is not a directory, list() returns null
            // and the resulting exception is caught and logged below.
            List<String> list = Arrays.stream(folder.list())
                                      .filter(file -> file.startsWith("cliente"))
                                      .collect(Collectors.toList());
            for (String file : list)
            {
                // The boolean from delete() is ignored, so files that cannot be removed stay in
                // place without any log entry.
                new File(path + OSUtil.getFileSeparator() + file).delete();
            }
        } catch (Exception e)
        {
            logger.error("[Util] Exception cleaning logs. Path: " + path, e);
        }
    }

    /**
     * Eliminar logs rotativos
     *
     * @param path
     */
    public void cleanOldLogs(String path)
    {
        try
        {
            File folder = new File(path);
            if (!folder.exists())
            {
                folder.mkdir();
            }
            // The trailing dot keeps the current "cliente.log" and matches only rotated files such
            // as "cliente.log.3", unlike cleanLogs.
            List<String> list = Arrays.stream(folder.list())
                                      .filter(file -> file.startsWith("cliente.log."))
                                      .collect(Collectors.toList());
            for (String file : list)
            {
                new File(path + OSUtil.getFileSeparator() + file).delete();
            }
        } catch (Exception e)
        {
            logger.error("[Util] Exception cleaning logs. Path: " + path, e);
        }
    }

    /**
     * Eliminar ficheros temporales
     *
     * @param path
     */
    public void cleanTemp(String path)
    {
        try
        {
            File folder = new File(path);
            if (!folder.exists())
            {
                folder.mkdir();
            }
            // Every entry whose name starts with "dali" is selected, whatever its extension.
            List<String> list = Arrays.stream(folder.list())
                                      .filter(file -> file.startsWith("dali"))
                                      .collect(Collectors.toList());
            for (String file : list)
            {
                new File(path + OSUtil.getFileSeparator() + file).delete();
            }
        } catch (Exception e)
        {
            logger.error("[Util] Exception cleaning temp files. Path: " + path, e);
        }
    }

    /**
     * Copiar un stream a un fichero
     *
     * @param is
     * @param to
     * @return
     */
    public boolean copyFile(InputStream is, File to)
    {
        boolean error = false;
        OutputStream os = null;

        try
        {
            os = new FileOutputStream(to);
            IOUtils.copy(is, os);
        } catch (Exception e)
        {
            logger.error("[Util] Exception copying stream to file " + to.getAbsolutePath(), e);
            error = true;
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                    logger.error("[Util] Error cerrando stream de entrada (URL del jar)", e);
                    // A failure while closing also counts as a failed copy, so the result is false
                    // even if every byte was written.
                    error = true;
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                } catch (Exception e)
                {
                    logger.error("[Util] Error cerrando stream de salida", e);
                    error = true;
                }
            }
        }

        return !error;
    }

    /**
     * Copiar un fichero a disco
     *
     * @param url
     * @param file
     * @return : Boolean indicando el éxito de la copia
     */
    public boolean copyFile(URL url, File file)
    {
        boolean error = false;
        InputStream is = null;
        OutputStream os = null;

        HttpsURLConnection connection = null;

        try
        {
            // The connection comes from ConnectionUtils; a failure there or while reading is
            // caught below and yields false.
            connection = ConnectionUtils.openConnection(url);
            is = connection.getInputStream();

            os = new FileOutputStream(file);
            IOUtils.copy(is, os);
        } catch (Exception e)
        {
            logger.error("[Util] Exception copying file " + url.getFile(), e);
            error = true;
        } finally
        {
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                    logger.error("[Util] Error closing In stream (URL).", e);
                    error = true;
                }
            }

            if (os != null)
            {
                try
                {
                    os.close();
                } catch (Exception e)
                {
                    logger.error("[Util] Error closing OUT stream.", e);
                    error = true;
                }
            }
        }

        return !error;
    }

    /**
     * Copiar un fichero a disco
     *
     * @param source
     * @param target
     * @return : Boolean indicando el exito de la copia
     */
    public boolean copyFile(File source, File target)
    {
        boolean error = false;

        try
        {
            // Commons IO copies the file contents; any IOException is logged and turned into a
            // false result.
            FileUtils.copyFile(source, target);
        } catch (IOException e)
        {
            logger.error("[Util] Exception copying file " + source, e);
            error = true;
        }

        return !error;
    }

    /**
     * Eliminar un directorio
     *
     * @param path
     */
    public void deleteFolder(String path)
    {
        try
        {
            File file = new File(path);
            String[] list = file.list();

            if (list != null)
            {
                for (int i = 0; i < list.length; i++)
                {
                    File f = new File(path + OSUtil.getFileSeparator() + list[i]);
                    if (f.isDirectory())
                    {
                        deleteFolder(f.getPath());
                    } else
                    {
                        f.delete();
                    }
                }
            }
            file.delete();
        } catch (Exception e)
        {
            logger.error("[Util] Exception deleting folder. Path: " + path, e);
        }
    }

    /**
     * Indicar si la máquina está en la red pedida
     *
     * @param net
     * @param net2
     * @return
     */
    public boolean inNet(String net, String net2)
    {
        // Si no especifica una red solicitada, devolver false
        if (net == null)
        {
            return false;
        }

        // Si no especifica una segunda red, usar la cadena vacía
        if (net2 == null)
        {
            // A replaced null net2 can never equal a dotted octet, so only net can produce a
            // match.
            net2 = "";
        }

        try
        {
            InetAddress[] address = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            for (InetAddress inetAddress : address)
            {
                // Comparar el tercer octeto de la dirección
                String[] splits = inetAddress.getHostAddress().split("\\.");
                if (splits.length > 2 && (splits[2].equals(net) || splits[2].equals(net2)))
                {
                    return true;
                }
            }

            return false;
        } catch (UnknownHostException e1)
        {
            logger.error("[Util] Exception cheking in nets " + net + " and " + net2, e1);
            return false;
        }
    }

    /**
     * Indicar si la máquina está en alguna de las redes configuradas
     *
     * @return
     */
    public boolean isAticaVersion()
    {
        // Returns true when any local address matches either of the two networks configured in
        // PropertiesManager.
        if (inNet(PropertiesManager.getIpATICA(), PropertiesManager.getIpATICA_other()))
        {
            return true;
        }

        return false;
    }

    /**
     * Registrar en el log el error devuelto por un proceso
     *
     * @param p
     * @return
     */
    public String logProcessError(Process p)
    {
        BufferedReader input = null;
        try
        {
            // Reads the process's stderr until the process closes it, so the call blocks until
            // then.
            input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            String line = "";
            String error = "";
            while ((line = input.readLine()) != null)
            {
                // Lines are joined without separators: "a" then "b" gives "ab".
                error += line;
            }
            input.close();
            if (!error.equals(""))
            {
                StringBuilder toLog = new StringBuilder("[Util] Error: '").append(error).append("'");
                logger.error(toLog);
            }
            // Returns "" when stderr was empty and null only when reading failed; the text is
            // logged only when it is non-empty.
            return error.trim();
        } catch (Exception e)
        {
            logger.error("[Util] Exception reading stream ", e);
            try
            {
                if (input != null)
                {
                    input.close();
                }
            } catch (Exception e1)
            {
            }
            return null;
        }
    }

    /**
     * Obtener la salida de un proceso
     *
     * @param p
     * @return
     */
    public String processResult(Process p)
    {
        BufferedReader input = null;
        try
        {
            // Same reading logic as logProcessError, but on stdout and without logging the result.
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            String result = "";
            while ((line = input.readLine()) != null)
            {
                result += line;
            }
            input.close();
            return result.trim();
        } catch (Exception e)
        {
            logger.error("[Util] Exception reading stream ", e);
            try
            {
                if (input != null)
                {
                    input.close();
                }
            } catch (Exception e1)
            {
            }
            return null;
        }
    }

    /**
     * Busca un fichero INF en el directorio especificado. Devuelve la ruta
     * completa del primer elemento encontrado
     *
     * @param path
     * @return
     */
    public String searchInfFile(String path)
    {
        try
        {
            File file = new File(path);
            // Matches names ending in ".inf" in any letter case. The order of File.list is
            // unspecified, so "first" means whichever match the listing happens to return first.
            String[] list = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name)
                {
                    if (name.toLowerCase().endsWith(".inf"))
                    {
                        return true;
                    }
                    return name.endsWith(".INF");
                }
            });
            // A path that is not a directory makes list() return null; the exception is caught
            // below and also yields null.
            if (list.length < 1)
            {
                return null;
            }
            // The file name is appended directly, so path must end with a separator.
            return path + list[0];
        } catch (Exception e)
        {
            logger.error("[Util] Exception searching INF file. Path: " + path, e);
            return null;
        }
    }

    /**
     * Busca una cadena en un fichero. Devuelve la cadena completa A PARTIR de
     * la cadena buscada.
     *
     * @param in
     * @param expr
     * @return
     */
    public String searchLineInFile(InputStream in, String expr)
    {
        try
        {
            // Reads every line before searching, using the platform default charset.
            List<String> lines = IOUtils.readLines(in);
            int pos;
            for (String line : lines)
            {
                if ((pos = line.indexOf(expr)) >= 0)
                {
                    in.close();
                    // Returns the rest of the first matching line starting at the match: the line
                    // "Model: ABC 2" with expr "ABC" gives "ABC 2". The input stream is closed on
                    // every path.
                    return line.substring(pos);
                }
            }
            in.close();
            return null;
        } catch (Exception e)
        {
            logger.error("[Util] Exception searching in file expression " + expr, e);
            try
            {
                in.close();
            } catch (IOException e1)
            {
            }
            return null;
        }
    }

    /**
     * Busca un fichero PPD en el directorio especificado. Devuelve la ruta
     * completa del primer elemento encontrado
     *
     * @param path
     * @return
     */
    public String searchPPDFile(String path)
    {
        try
        {
            File file = new File(path);
            // Case-insensitive ".ppd" match; the result is built the same way as in searchInfFile.
            String[] list = file.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name)
                {
                    if (name.toLowerCase().endsWith(".ppd"))
                    {
                        return true;
                    }

                    return false;
                }
            });
            if (list.length < 1)
            {
                return null;
            }
            return path + list[0];
        } catch (Exception e)
        {
            logger.error("[Util] Exception searching PPD file. Path: " + path, e);
            return null;
        }
    }

    /**
     * Transforma una ip virtual de Windows al puerto correspondiente
     *
     * @param ip
     * @return
     */
    public int transformIpToPort(String ip)
    {
        int port = -1;
        String[] parts = ip.split("\\.");
        if (parts.length >= 4)
        {
            int part = Integer.parseInt(parts[parts.length - 1]);
            port = part + 9100;
        }
        return port;
    }

    /**
     * Transforma un puerto a su correspondiente IP virtual.
     *
     * @param port
     * @return
     */
    public String transformPortToIp(int port)
    {
        // Fuera de Windows no se necesita ip virtual
        if (!OSUtil.isWin())
        {
            // Outside Windows every port maps to the loopback address.
            return "127.0.0.1";
        }
        if (port == 9100)
        {
            return "127.0.0.1";
        }
        port -= 9100;
        if (port > 0)
        {
            return "127.0.0." + port;
        } else
        {
            return "127.0.0.1";
        }
    }

    /**
     * Decomprimir un zip
     *
     * @param path
     * @param zip
     * @return
     */
    public boolean unzip(String path, String zip)
    {
        try
        {
            FileOutputStream dest = null;
            // The archive path is path + zip, and entries are written under path, so path must end
            // with a separator.
            ZipInputStream zis = new ZipInputStream(new FileInputStream(path + zip));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                int count;
                byte[] data = new byte[2048];

                // Saltar las entradas que quedan fuera del directorio de destino
                if (!isInsideFolder(path, new File(path + entry.getName())))
                {
                    continue;
                }

                // Comprobar si es una carpeta
                if (entry.isDirectory())
                {
                    File file = new File(path + entry.getName());
                    if (!file.exists())
                    {
                        if (!file.mkdirs())
                        {
                            continue;
                        }
                    }
                    continue;
                }
                // Crear el directorio padre si procede
                int index = entry.getName().lastIndexOf('/');
                if (index >= 0)
                {
                    // Every missing level is created, as archives may list no directory entries.
                    File file = new File(path + entry.getName().substring(0, index));
                    if (!file.exists())
                    {
                        if (!file.mkdirs())
                        {
                            // Saltar la entrada si no se pudo crear el directorio padre
                            continue;
                        }
                    }
                }
                // Abrir el fichero
                dest = new FileOutputStream(path + entry.getName());
                // Copies the current entry in 2048-byte chunks; read returns -1 at the end of the
                // entry, not the end of the archive.
                while ((count = zis.read(data, 0, 2048)) != -1)
                {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
            // True means every entry was either written or skipped; an exception at any point
            // returns false after logging.
            return true;
        } catch (Exception e)
        {
            logger.error("[Util] Exception extracting zip. Path: " + path + ". Zip: " + zip, e);
            return false;
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator-terminated prefix stops base "/data/out" from accepting "/data/outX", and the base
     * itself counts as inside.
     */
    private boolean isInsideFolder(String base, File file) throws IOException
    {
        String basePath = new File(base).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Comprimir un fichero
     *
     * @param path
     * @param newPath
     * @param fileAux
     * @return
     */
    public FileInputStream zipFile(String path, String newPath, FileOutputStream fileAux)
    {
        try
        {
            FileInputStream sIn = new FileInputStream(path);
            // The gzip output is written into fileAux, and closing sOut also closes fileAux. The
            // returned stream is opened on newPath, so fileAux is expected to write to that same
            // file.
            GZIPOutputStream sOut = new GZIPOutputStream(fileAux);
            byte[] buf = new byte[1024];
            int i;
            while ((i = sIn.read(buf)) >= 0)
            {
                sOut.write(buf, 0, i);
            }
            sIn.close();
            sOut.close();
            logger.debug("[Util] Fichero comprimido guardado temporalmente en : " + newPath);
            return new FileInputStream(newPath);
        } catch (IOException e)
        {
            // Only the message is logged here, not the stack trace; null tells the caller that
            // compression failed.
            logger.error("[Util] Error en la compresión del fichero: " + e.getMessage());
            return null;
        }
    }

    /**
     * Creamos el directorio de instalación para guardar el fichero de propiedades.
     *
     * @param installPath
     * @return
     */
    public boolean createInstallDirectory(String installPath)
    {
        boolean salida = true;
        File directorio = new File(installPath);
        // mkdirs() returns false when the directory already exists, so this gives false for an
        // existing directory. createInstallDirectoryIfNeeded checks existence first for that
        // reason.
        salida = salida && directorio.mkdirs();
        // The false second argument applies the permission to all users, not only the owner; each
        // step runs only while the previous ones succeeded.
        salida = salida && directorio.setReadable(true, false);
        salida = salida && directorio.setWritable(true, false);
        return salida;
    }

    /**
     * Comprobamos si existe el directorio, y si no es así lo creamos
     *
     * @param installPath
     * @return
     */
    public boolean createInstallDirectoryIfNeeded(String installPath)
    {
        boolean salida = true;
        File file = new File(installPath);

        // An existing path counts as success without checking that it is a directory or what its
        // permissions are.
        if (!file.exists())
        {
            salida = createInstallDirectory(installPath);
        }

        return salida;

    }

    /**
     * Copiamos el fichero de propiedades y le damos los permisos necesarios.
     *
     * @param newPath
     * @param oldPath
     */
    public void migrate(String newPath, String oldPath)
    {

        if (logger.isDebugEnabled())
        {
            logger.debug("migrate(" + newPath + "," + oldPath + ")");
        }

        // Both paths are directory prefixes joined to the file name, so they must end with a
        // separator.
        File printersFile = new File(oldPath + "installPrinters.properties");
        logger.debug(printersFile);
        boolean existe = printersFile.exists();

        logger.debug(existe);
        // Si existe el archivo properties de las impresoras y el nuevo
        // directorio existe o se ha creado
        if (existe && createInstallDirectoryIfNeeded(newPath))
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("se ha creado el nuevo directorio");
            }

            File target = new File(newPath + "installPrinters.properties");
            // The copy result is only logged; the permission changes below are attempted even if
            // the copy failed.
            boolean copied = copyFile(printersFile, target);

            if (logger.isDebugEnabled())
            {
                logger.debug("se ha copiado el archivo de propiedades: " + copied);
            }

            // permisos de escritura y lectura para todos los usuarios
            target.setWritable(true, false);

            target.setReadable(true, false);

        }
    }

    /**
     * Devuelve si hay conexión o no
     *
     * @return
     */
    public boolean checkConnection(int retries, int waitTime)
    {
        logger.info("checkConection: retries, waitTime");
        boolean result = false;
        int counter = 0;
        boolean continuar = true;

        while (continuar)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Retries: " + counter);
            }
            try
            {
                result = checkConnection();
            } catch (IOException | NullPointerException e1)
            {
                logger.error("error en la conexion",e1);
            }

            // Stops as soon as an attempt succeeds, or once counter has reached retries.
            if (!result && counter != retries)
            {
                counter++;
                try
                {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e)
                {
                    // Interrupted: no more attempts, and the thread keeps its interrupt status.
                    Thread.currentThread().interrupt();
                    continuar = false;
                }
            } else
            {
                continuar = false;
            }
        }
        return result;
    }

    /**
     * Devuelve si existe conexion o no
     *
     * @return
     */
    public boolean checkConnection() throws IOException
    {
        logger.info("Chequeamos la conexion");
        boolean connection = false;
        String urlServer = null;
        URL server = null;
        HttpsURLConnection conn = null;
        InputStream stream = null;
        try
        {
            urlServer = PropertiesManager.getBaseServer();
            server = new URL(urlServer);
            logger.info("Conectando con " + urlServer);
            conn = ConnectionUtils.openConnection(server);
            // Only the connect phase is bounded by the timeout; no read timeout is set here.
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.connect();
            stream = conn.getInputStream();
            connection = true;

        } finally
        {
            try{
                stream.close();
            }catch(IOException e)
            {
                                
            }
                
            if(conn != null)
            {
                conn.disconnect();
            }
        }
        logger.info("Hay conexion: " + connection);
        return connection;
    }
}
