/*
 * Reply with code, message and jobId. Besides OK (0) and ERROR (1), code may be checked against
 * ERROR_NO_SESION (-1), ERROR_NO_DERECHO (-2) and ERROR_NO_IMPRESORA (-3).
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewJobResponse  {
	public static int OK = 0;
	public static int ERROR = 1;
	/**
	 * These negative values differ from those in PrintersResponse, where -1 and -2 name other
	 * conditions, so compare codes only against this class's constants.
	 */
	public static int ERROR_NO_SESION = -1;
	public static int ERROR_NO_DERECHO = -2;
	public static int ERROR_NO_IMPRESORA = -3;
	public Integer code; 
	public String message;
	public String jobId;
	public NewJobResponse() {}
	public NewJobResponse(Integer code, String message, String jobId) {this.code=code; this.message=message; this.jobId=jobId;}		
	
	@Override
	public String toString() {
		return String.format("NewJobResponse [code=%s, message=%s, jobId=%s]", code, message, jobId);
	}
}
