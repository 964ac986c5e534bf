/*
 * Carries a numeroVersion string, an info text and the bloqueante flag. Because bloqueante is a
 * primitive boolean, it reads false when absent from JSON.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResponse {
	public String numeroVersion;
	public String info;
	public boolean bloqueante;
	public VersionResponse() {}
	public VersionResponse(String numeroVersion, String info, boolean bloqueante) {this.numeroVersion=numeroVersion; this.info=info; this.bloqueante=bloqueante;}
}
