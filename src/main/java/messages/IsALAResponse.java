/*
 * Status reply carrying a code (OK 0 or ERROR 1), a message, the isALA flag and a token.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class IsALAResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	/**
	 * Defaults to true, so a JSON reply that lacks an isALA property reads as true.
	 */
	public boolean isALA = true;
	public String token; // introducir token si existe
	public IsALAResponse() {}
	public IsALAResponse(Integer code, String message, boolean isALA, String token) {this.code=code; this.message=message; this.isALA = isALA; this.token=token;}
}
