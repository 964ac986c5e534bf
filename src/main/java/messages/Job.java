/*
 * Serializable record of one job as listed in JobStateResponse. It holds codigo, estado, paginas,
 * coste, nombre, mensaje, the alert and balloon types, and the printer state code and description.
 */
package messages;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class Job implements Serializable {

	/**
	 * Fixed so that Java serialization stays compatible; changing it makes previously serialized
	 * Job objects unreadable.
	 */
	private static final long serialVersionUID = 276446173171505131L;
	public String codigo;
	public String estado;
	/**
	 * An Integer, so it can be null, whereas codEstadoImpresora is a primitive int that defaults
	 * to 0.
	 */
	public Integer paginas;
	public String coste;
	public String nombre;
	public String mensaje;
	public String tipoAlerta;
	public String tipoBalloon;
	public int codEstadoImpresora;
	public String descEstadoImpresora;
	/**
	 * No constructor sets this field, so it stays null unless it is assigned directly or read from
	 * XML or JSON.
	 */
	public String descEstado;
	
	public Job() {}
	/**
	 * Delegates to the full constructor with codEstadoImpresora set to 0 and descEstadoImpresora
	 * set to null.
	 */
	public Job(String codigo, String estado, Integer paginas, String coste, String nombre, String mensaje, String tipoAlerta, String tipoBalloon) {
		this(codigo, estado, paginas, coste, nombre, mensaje, tipoAlerta, tipoBalloon, 0, null);
	}
	public Job(String codigo, String estado, Integer paginas, String coste, String nombre, String mensaje, String tipoAlerta, String tipoBalloon, int codEstadoImpresora, String descEstadoImpresora) {
		this.codigo=codigo;
		this.estado=estado;
		this.paginas=paginas;
		this.coste=coste;
		this.nombre=nombre;
		this.mensaje=mensaje;
		this.tipoAlerta = tipoAlerta;
		this.tipoBalloon = tipoBalloon;
		this.codEstadoImpresora = codEstadoImpresora;
		this.descEstadoImpresora = descEstadoImpresora;
	}
}
