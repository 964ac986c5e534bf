/*
 * Mutable record of one print job moving through WorkState values: the constructors set path,
 * printer and optional details and put the job in START, and every other field stays unset until
 * its setter is called. Some getters turn unset values into defaults while the others return them
 * as they are, so callers must know which fields can come back null.
 */
package work;

import java.util.Map;

import messages.CopyShop;

import printer.Printer;

/**
 * Clase que guarda información de un trabajo en proceso.
 */
public class Work {
	
	//
	// Attributes
	//
	private String jobId;
	/**
	 * Not null after construction unless setState(null) is called; getStatusString calls toString
	 * on it whenever descEstado is null.
	 */
	private WorkState state;
	private Printer printer;
	private String path;
	private int pages;
	private String showData;
	private String showDataAlt;
	private String price;
	private String name;
	private String releaseMode;
	private String voluntaryMode;
	/**
	 * Boxed so an unset value can be told apart from zero; getSecsToConfirm unboxes it to 0 when
	 * null.
	 */
	private Integer secsToConfirm;
	private String releaseMessage;
	private String releaseMessageAlt;
	private String descEstado;
	private String printerState;
	private CopyShop[] copyshops;
	
	/**
	 * Almacena los detalles de la impresión.
	 */
	private Map<String, Object> details;
	
	
	public Work(String path, Printer printer) {
		// Passes null details, so getDetails returns null until setDetails is called.
		this(path, printer, null);
	}

	public Work(String path, Printer printer, Map<String, Object> details) {
		this.path = path;
		state = WorkState.START;
		this.printer = printer;
		this.details = details;
	}

	//
	// Accessors
	//
	public String getJobId() {
		return jobId;
	}
	
	public String getName() {
		return name;
	}

	public int getPages() {
		return pages;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getPrice() {
		// An unset price reads as an empty string, unlike name or releaseMode, which can come back
		// null.
		return price != null ? price : "";
	}
	
	public Printer getPrinter() {
		return printer;
	}
	
	public Integer getPrinter_code() {
		// Null when no printer is attached; otherwise the printer's own code.
		return printer != null ? printer.getCode() : null;
	}
	
	public String getReleaseMode() {
		return releaseMode;
	}
	
	public int getSecsToConfirm() {
		return secsToConfirm != null ? secsToConfirm : 0;
	}
	
	public String getShowData() {
		// An unset showData reads as an empty string; getShowDataAlt has no such default.
		return showData != null ? showData : "";
	}
	
	public String getShowDataAlt() {
		return showDataAlt;
	}
	
	public WorkState getState() {
		return state;
	}
	
	public String getVoluntaryMode() {
		return voluntaryMode;
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public void setPrinter(Printer printer) {
		this.printer = printer;
	}
	
	public void setReleaseMode(String releaseMode) {
		this.releaseMode = releaseMode;
	}
	
	public void setSecsToConfirm(Integer secsToConfirm) {
		this.secsToConfirm = secsToConfirm;
	}

	public void setShowData(String showData) {
		this.showData = showData;
	}
	
	public void setShowDataAlt(String showDataAlt) {
		this.showDataAlt = showDataAlt;
	}
	
	public void setState(WorkState state) {
		this.state = state;
	}
	
	public void setVoluntaryMode(String voluntaryMode) {
		this.voluntaryMode = voluntaryMode;
	}
	
	public String getReleaseMessage() {
		return releaseMessage;
	}
	
	public void setReleaseMessage(String releaseMessage) {
		this.releaseMessage = releaseMessage;
	}

	public String getPrinterState() {
		return printerState;
	}
	
	public void setPrinterState(String printerState) {
		this.printerState = printerState;
	}
	
	
	//Object
	@Override
	public String toString() {
		// Leaves out releaseMessage, releaseMessageAlt, descEstado, printerState, copyshops and
		// details.
		return String.format("Work [jobId=%s, state=%s, printer=%s, name=%s, path=%s, showData=%s, showDataAlt=%s, pages=%s, price=%s, releaseMode=%s, voluntaryMode=%s, secsToConfirm=%s]", 
				 		jobId, 		state, 		 printer, 		name, 			path,   	showData, 	 	showDataAlt,	pages,		price, 	   releaseMode, 	voluntaryMode,		 	secsToConfirm);
	}
	
	
	
	

	public String getReleaseMessageAlt() {
		return releaseMessageAlt;
	}



	public void setReleaseMessageAlt(String releaseMessageAlt) {
		this.releaseMessageAlt = releaseMessageAlt;
	}
	 
	

	public CopyShop[] getCopyShops() {
		// Returns the stored array itself, so changes to its elements are seen by this Work too.
		return copyshops;
	}

	public void setCopyShops(CopyShop[] copyShops) {
		this.copyshops = copyShops;
	}
	
	public String getDescEstado() {
		return descEstado;
	}

	public void setDescEstado(String descEstado) {
		this.descEstado = descEstado;
	}
	
	public String getStatusString(){
		// Example: descEstado null and state RELEASED gives "En espera"; any non-null descEstado,
		// even an empty one, takes precedence.
		return getDescEstado() != null ? getDescEstado() : getState().toString();
	}


	/**
	 * @return the details
	 */
	public Map<String, Object> getDetails() {
		// Returns the same map the constructor or setDetails received, not a copy.
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(Map<String, Object> details) {
		this.details = details;
	}
}
