/*
 * Reply to an upload that bundles code and messages, the CancelOption choices, release and
 * voluntary modes, a seconds count, release messages and a CopyShop list. The three constructors
 * chain: the seven-argument form passes null messageRelease and messageReleaseAlt to the
 * nine-argument form, which passes null copyShops to the full one. Any field a shorter form omits
 * therefore stays null.
 */
package messages;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadJobResponse {
	public static int OK = 0;
	public static int ERROR = 1;
	public Integer code; 
	public String message;
	public String message_alt;
	public CancelOption[] cancelOptions;
	public String releaseMode;
	public String voluntaryMode;
	public Integer seconds;
	public String messageRelease;
	public String messageReleaseAlt;
	public CopyShop[] copyshops;
	
	public UploadJobResponse() {}
	public UploadJobResponse(Integer code, String message, String message_alt, CancelOption[] cancelOptions, String releaseMode, String voluntaryMode, Integer seconds) {
		this(code, message, message_alt, cancelOptions, releaseMode, voluntaryMode, seconds, null, null);
	}
	public UploadJobResponse(Integer code, String message, String message_alt, CancelOption[] cancelOptions, 
			String releaseMode, String voluntaryMode, Integer seconds, String messageRelease, String messageReleaseAlt) {
		this(code, message, message_alt, cancelOptions, releaseMode, voluntaryMode, seconds, messageRelease, messageReleaseAlt, null);
	}
	public UploadJobResponse(Integer code, String message, String message_alt, CancelOption[] cancelOptions, 
			String releaseMode, String voluntaryMode, Integer seconds, String messageRelease, String messageReleaseAlt, CopyShop[] copyShops) {
		this.code=code; this.message=message; this.message_alt=message_alt; this.cancelOptions=cancelOptions; this.releaseMode=releaseMode; this.voluntaryMode=voluntaryMode; this.seconds=seconds;
		this.messageRelease = messageRelease; this.messageReleaseAlt = messageReleaseAlt; 
		this.copyshops=copyShops;
	}
	
	@Override
	public String toString() {
		// messageReleaseAlt is not printed. Arrays.toString prints null for a null array, shows
		// each CancelOption through the default Object.toString, and shows CopyShop entries by
		// name.
		return String.format("UploadJobResponse [code=%s, message=%s, message_alt=%s, cancelOptions=%s, releaseMode=%s, voluntaryMode=%s, seconds=%s, messageRelease=%s, copyShops=%s]", code, message, message_alt, Arrays.toString(cancelOptions), releaseMode, voluntaryMode, seconds, messageRelease,Arrays.toString(copyshops));
	}

}
