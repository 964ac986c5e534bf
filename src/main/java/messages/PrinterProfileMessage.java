/*
 * Request body holding a single codigo string, whereas Printer.codigo is an Integer. Binds to XML
 * or JSON.
 */
package messages;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement 
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrinterProfileMessage {
	public String codigo;
	public PrinterProfileMessage() {}
	public PrinterProfileMessage(String codigo) {this.codigo=codigo;}
}
