/*
 * Describes one printer: its numeric codigo, descripcion, modelo, driver with versionDriver and
 * versionPerfil, direccion and clienteRedirigeSnmp. PrintersResponse returns an array of these,
 * and DriverErrorMessage embeds one.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class Printer {
	/**
	 * An Integer, so a body that omits codigo leaves it null rather than 0.
	 */
	public Integer codigo;
	public String descripcion;
	public String modelo;
	public String driver;
	public String versionDriver;
	public String versionPerfil;
	public String direccion;
	public String clienteRedirigeSnmp;
	public Printer() {}
	public Printer(Integer codigo, String descripcion, String modelo, String driver, String versionDriver, String versionPerfil, String direccion, String clienteRedirigeSnmp) {
		this.codigo=codigo;
		this.descripcion=descripcion;
		this.modelo=modelo;
		this.driver=driver;
		this.versionDriver=versionDriver;
		this.versionPerfil=versionPerfil;
		this.direccion=direccion;
		this.clienteRedirigeSnmp=clienteRedirigeSnmp;
	}
}
