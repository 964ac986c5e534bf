/*
 * Request that names a job by jobId together with a token. It binds to XML or JSON, and unknown
 * JSON fields are ignored.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelMessage {
	public String token;
	public String jobId;
	public CancelMessage() {}
	public CancelMessage(String token, String jobId) {this.token=token; this.jobId=jobId;}
}
