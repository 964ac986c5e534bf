/*
 * Carries a token, the tag_instala_impr string and an so string. The two-argument constructor
 * leaves so null, and toString prints every field, including the token.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenMessage {
	public String token;
	public String tag_instala_impr;
	public String so;
	
	public TokenMessage() {}
	public TokenMessage(String token, String tag_instala_impr) {this(token, tag_instala_impr, null);}
	public TokenMessage(String token, String tag_instala_impr, String so) {this.token=token; this.tag_instala_impr=tag_instala_impr; this.so=so;}
	
	@Override
	public String toString() {
		return "TokenMessage [token=" + token + ", tag_instala_impr=" + tag_instala_impr + ", so=" + so + "]";
	}
}
