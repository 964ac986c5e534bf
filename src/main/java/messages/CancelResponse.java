/*
 * Status reply made of an integer code, compared with OK (0) or ERROR (1), and a message text,
 * bound to XML or JSON.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public CancelResponse() {}
	public CancelResponse(Integer code, String message) {this.code=code; this.message=message;}
}
