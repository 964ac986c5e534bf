/*
 * Reply carrying a code, compared with OK (0) or ERROR (1), a message, and codigos, an Integer
 * array whose entries may be null.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintersRevocationResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public Integer[] codigos;
	public PrintersRevocationResponse() {}
	public PrintersRevocationResponse(Integer code, String message, Integer[] codigos) {this.code=code; this.message=message; this.codigos=codigos;}	
}
