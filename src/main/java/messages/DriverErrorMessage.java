/*
 * Bundles an os string, the Printer concerned and a message text into one XML or JSON body, with
 * unknown JSON fields ignored.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverErrorMessage {
	public String os;
	public Printer printer;
	public String message;
	public DriverErrorMessage() {}
	public DriverErrorMessage(String os, Printer printer, String message) {this.os=os; this.printer=printer; this.message=message;}
}
