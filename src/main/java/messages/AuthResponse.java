/*
 * Reply to an authentication with a status code checked against OK (0) or ERROR (1), a message, a
 * token and an array of AdminUnit entries.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthResponse {	
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public String token;
	public AdminUnit[] unidadAdm;
	public long limiteTamano;
	public AuthResponse() {}
	/**
	 * limiteTamano comes in as an int and widens to the long field, so this constructor cannot set
	 * a value above Integer.MAX_VALUE.
	 */
	public AuthResponse(Integer code, String message, String token, AdminUnit[] unidadAdm, int limiteTamano) {this.code=code; this.message=message; this.token=token; this.unidadAdm = unidadAdm; this.limiteTamano = limiteTamano;}	
}
