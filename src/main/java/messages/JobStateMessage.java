/*
 * Pairs a token with a jobs array of strings, bound to XML or JSON with unknown JSON fields
 * ignored.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobStateMessage {
	public String token;
	public String[] jobs;
	public JobStateMessage() {}
	public JobStateMessage(String token, String[] jobs) {this.jobs=jobs; this.token=token;}
}
