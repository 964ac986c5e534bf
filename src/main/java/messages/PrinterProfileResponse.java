/*
 * Reply with a code compared against OK (0) or ERROR (1), a message and contenido as raw bytes.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrinterProfileResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	/**
	 * JAXB and Jackson both write a byte array as base64 text.
	 */
	public byte[] contenido;
	public PrinterProfileResponse() {}
	public PrinterProfileResponse(Integer code, String message, byte[] contenido) {this.code=code; this.message=message; this.contenido=contenido;}	
}
