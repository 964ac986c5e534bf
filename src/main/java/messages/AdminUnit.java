package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Administrative unit the user may charge the jobs to; element of AuthResponse.unidadAdm.
 */
@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdminUnit {
	public int code;
	public String name;
	public AdminUnit() {}
	public AdminUnit(int code, String name) {this.code=code; this.name=name;}

	@Override
	public String toString() {
		return name;
	}
}
