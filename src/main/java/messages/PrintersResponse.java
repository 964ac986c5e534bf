/*
 * Reply that lists impresoras as a Printer array, with code and message. Besides OK (0) and ERROR
 * (1), code may be ERROR_NO_IMPRESORAS (-1) or ERROR_NO_SESION (-2).
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintersResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public static int ERROR_NO_IMPRESORAS = -1;
	public static int ERROR_NO_SESION = -2;
	public Integer code; 
	public String message;
	public Printer[] impresoras;
	public PrintersResponse() {}
	public PrintersResponse(Integer code, String message, Printer[] impresoras) {this.code=code; this.message=message; this.impresoras=impresoras;}

}
