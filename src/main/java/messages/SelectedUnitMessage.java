/*
 * Sends a token together with the chosen unidadAdm. Because unidadAdm is a primitive int, a body
 * that omits it reads as 0.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedUnitMessage {
	public String token;
	public int unidadAdm; // introducir UA para la sesión
	public SelectedUnitMessage() {}
	public SelectedUnitMessage(String token, int unidadAdm) {this.unidadAdm=unidadAdm; this.token=token;}
}
