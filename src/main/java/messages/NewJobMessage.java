/*
 * Request carrying a token, a printerId and the so string. toString prints all three, including
 * the token.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewJobMessage {
	public String token;
	public Integer printerId;
	public String so;
	public NewJobMessage() {}
	public NewJobMessage(String token, Integer printerId, String so) {this.token=token; this.printerId=printerId; this.so=so;}
	
	@Override
	public String toString() {
		return String.format("NewJobMessage [token=%s, printerId=%s, so=%s]", token, printerId, so);
	}
	
}
