/*
 * Pairs an integer code with a name. toString returns only the name, or null if the name is unset.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyShop {
	public int code;
	public String name;

	@Override
	public String toString() {
		return name;
	}
}
