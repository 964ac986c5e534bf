/*
 * One selectable option made of an integer code and the showText and userText strings.
 * UploadJobResponse offers an array of these, and ConfirmMessage sends one back.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelOption {
	public int code;
	public String showText;
	public String userText;
	public CancelOption() {}
	public CancelOption(int code, String showText, String userText) {
		this.code = code;
		this.showText = showText;
		this.userText = userText;
	}
}
