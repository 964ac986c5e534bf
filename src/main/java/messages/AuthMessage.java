/*
 * Request body with a user name and password, bound to XML or JSON, with unknown JSON fields
 * ignored when read.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthMessage {
	public String password;
	public String user;
	public AuthMessage() {}
	/**
	 * The arguments come user first, then password, which is the reverse of the field order.
	 */
	public AuthMessage(String u, String p) {user=u; password=p;}
}
