/*
 * Request about the job identified by token and jobId. It carries the confirm and voluntary
 * strings, the chosen CancelOption and a CopyShop.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmMessage {
	public String token;
	public String jobId;
	public String confirm;
	public CancelOption cancelOption;
	public String voluntary;
	/**
	 * Starts as null, so a body without a copyshop property leaves it unset.
	 */
	public CopyShop copyshop = null;
	public ConfirmMessage() {}
	public ConfirmMessage(String token, String jobId, String confirm, CancelOption cancelOption, String voluntary, CopyShop copyshop) {
		this.token=token;
		this.jobId=jobId;
		this.confirm=confirm;
		this.cancelOption=cancelOption;
		this.voluntary = voluntary;
		this.copyshop=copyshop;
	}
}
