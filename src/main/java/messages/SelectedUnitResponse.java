/*
 * Status reply holding a code, compared against OK (0) or ERROR (1), and a message, bound to XML
 * or JSON.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectedUnitResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public SelectedUnitResponse() {}
	public SelectedUnitResponse(Integer code, String message) {this.code=code; this.message=message;}
}
