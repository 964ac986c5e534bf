package org.um.dali.initializers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import main.Main;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import ixbedor.OSUtil;

import util.initialization.Initializer;

public class PageCounterInstaller implements Initializer {

	public static final Logger logger = Logger.getLogger(Main.class);
	private static final String TEMP_DIRECTORY = "pageCounter"; 

	/**
	 * Comprobar si está instalado el PageCounter.
	 * Si está instalado no debe hacer nada.
	 * Si no está instalado, se debe descargar la aplicación y lanzar el instalador.
	 * La descarga y la instalación se hacen en un hilo aparte.
	 * 
	 * Una vez finalizada la instalación, se deben borrar todos los archivos temporales de la instalación.
	 * */
	public void initialize() {
		logger.info("Iniciando initializere");
		if (OSUtil.isWin()) {
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (!isInstalled()) {
						try {
							downloadInstaller();
							execInstaller();
							deleteTempFiles();
						} catch (IOException e) {
							logger.error(e);
						}
					}
				}
			});
	
			t.start();
		}
	}

	/**
	 * Borrar los archivos temporales descargados en caso de que existan.
	 * */
	protected void deleteTempFiles() {
		File f = new File(OSUtil.getInstallPath() + TEMP_DIRECTORY);
		FileUtils.deleteQuietly(f);
	}

	/**
	 * Ejecutar el instalador descargado.
	 * */
	protected void execInstaller() throws IOException {
		StringBuilder sb = new StringBuilder();
		// /wait: start returns when the installer ends, so its folder is deleted only afterwards.
		sb.append("start \"").append(TEMP_DIRECTORY).append("\" /wait ")
		.append("msiexec /i ")
		.append(OSUtil.getInstallPath()).append(TEMP_DIRECTORY).append("\\")
		.append("DaliPageCounter.msi")
		.append(" /qbfa");
		ProcessBuilder pb = new ProcessBuilder();
		try {
			pb.command("cmd", "/C", sb.toString());
			logger.debug(pb.command());
			int result = pb.start().waitFor();
			logger.debug("resultado: " + result);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comprobar si el PageCounter está instalado
	 * */
	protected boolean isInstalled() {
		ProcessBuilder pb = new ProcessBuilder("sc", "query", "dalipagecounter").redirectErrorStream(true);
		try {
			Process p = pb.start();
			p.waitFor();
			if (logger.isDebugEnabled()) {
				logger.debug("Resultado de la comprobación de instalación del proceso: " + p.exitValue());
			}
			return p.exitValue() == 0;
		} catch (IOException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		}
		return false;
	}

	/**
	 * Descargar la aplicación.
	 * */
	protected void downloadInstaller() throws IOException {
		URL website = null;
		ReadableByteChannel rbc = null;
		FileOutputStream fos = null;
		try {
			website = new URL(
					"https://downloads.example/documents/DaliPageCounter.msi");
			rbc = Channels.newChannel(website.openStream());
			File f = new File(OSUtil.getInstallPath() + TEMP_DIRECTORY);
			if (f.exists()) {
				File installer = new File(f, "DaliPageCounter.msi");
				if (installer.exists()) {
					FileUtils.deleteQuietly(installer);
				}
			} else {
				f.mkdirs();
			}
			
			
			fos = new FileOutputStream(OSUtil.getInstallPath() + TEMP_DIRECTORY + "/" + "DaliPageCounter.msi");
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		}
		finally{
			IOUtils.closeQuietly(rbc);
			IOUtils.closeQuietly(fos);
		}
	}

}
