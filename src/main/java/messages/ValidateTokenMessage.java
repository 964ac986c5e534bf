/*
 * Request body holding only a token string, bound to XML or JSON with unknown JSON fields ignored.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateTokenMessage {
	public String token;
	public ValidateTokenMessage() {}
	public ValidateTokenMessage(String token) {this.token=token;}
}
