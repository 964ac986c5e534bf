/*
 * Reply made of a code compared with OK (0) or ERROR (1), a message and a List of Job entries.
 * Like Job, it implements Serializable.
 */
package messages;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobStateResponse implements Serializable {
	
	/**
	 * Fixed version id for Java serialization; the jobs field serializes only if the List
	 * implementation it holds does.
	 */
	private static final long serialVersionUID = 6028046647844226090L;
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public List<Job> jobs;
	public String message;
	public JobStateResponse() {}
	public JobStateResponse(Integer code, List<Job> jobs, String message) {this.code=code; this.jobs=jobs; this.message=message;}
}
