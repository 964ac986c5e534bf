/*
 * Reply with code and message. No constructor sets printers or selectedPrtr, so they stay null
 * unless assigned directly or read from JSON or XML.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateTokenResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public String[] printers;
	public Integer selectedPrtr;
	public ValidateTokenResponse() {}
	public ValidateTokenResponse(Integer code, String message) {this.code=code; this.message=message;}
}
