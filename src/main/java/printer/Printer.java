/*
 * Holds one printer's connection and driver data, identified by an integer code that alone decides
 * equality and hashing. Constructors and setters trim the name, versions and address, and skip
 * null for them. The SNMP redirect flag only ever holds "SI" or "NO" and defaults to "SI".
 */
package printer;

public final class Printer {

	private int code;
	private int port;
	private String name;
	private String description;
	private String driverVersion;
	private String profileVersion;
	private String driverPath;
	private String address;
	private String localAddress;
	/**
	 * Starts as "SI", so constructors that never call the setter, and setter calls with rejected
	 * text, leave this default in place.
	 */
	private String clienteRedirigeSnmp = "SI";

	public Printer(int code) {
		super();
		this.code = code;
	}


	public Printer(int code, int port, String name) {
		this.code = code;
		this.port = port;
		this.name = name;
	}

	/**
	 * Invoco constructor con el puerto SNMP redirigido en SI
	 */
	public Printer(int code, int port, String name, String driverVersion, String profileVersion, String address, String localAddress) {
		// Passes "SI" as the flag, so the result matches the eight-argument constructor with the
		// default.
		this(code, port, name, driverVersion, profileVersion, address, localAddress, "SI");
	}


	/**
	 * On a new object, a null argument simply leaves its field null. A flag such as "maybe" is
	 * rejected by the setter, so the field keeps its initial "SI".
	 */
	public Printer(int code, int port, String name, String driverVersion, String profileVersion, String address, String localAddress, String clienteRedirigeSnmp) {
		this.code = code;
		this.port = port;
		if (name != null) {
			this.name = name.trim();
		}
		if (driverVersion != null) {
			this.driverVersion = driverVersion.trim();
		}
		if (profileVersion != null) {
			this.profileVersion = profileVersion.trim();
		}
		if (address != null) {
			this.address = address.trim();
		}
		if (localAddress != null) {
			// Unlike the printer address, the local host address is stored as given, without
			// trimming.
			this.localAddress = localAddress;
		}
		this.setClienteRedirigeSnmp(clienteRedirigeSnmp);
	}

	/**
	 * Description and driver path are stored untrimmed, and only this constructor sets them, since
	 * the class has no setters for those two fields.
	 */
	public Printer(int code, int port, String name, String description, String driverVersion, String profileVersion, String driverPath, String address, String localAddress, String clienteRedirigeSnmp) {
		super();
		this.code = code;
		this.port = port;
		if (name != null) {
			this.name = name.trim();
		}
		this.description = description;
		if (driverVersion != null) {
			this.driverVersion = driverVersion.trim();
		}
		if (profileVersion != null) {
			this.profileVersion = profileVersion.trim();
		}
		this.driverPath = driverPath;
		if (address != null) {
			this.address = address.trim();
		}
		if (localAddress != null) {
			this.localAddress = localAddress;
		}
		this.setClienteRedirigeSnmp(clienteRedirigeSnmp);
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return Devuelve la direccion del host local
	 */
	public String getLocalAddress() {
		return localAddress;
	}

	public String getName() {
		return name;
	}

	public int getPort() {
		return port;
	}

	public String getDescription() {
		return description;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public String getProfileVersion() {
		return profileVersion;
	}

	public String getDriverPath() {
		return driverPath;
	}

	/**
	 * @return Devuelve la direccion IP de la impresora
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * A null argument is ignored, so once set, the name can't be cleared back to null through this
	 * setter; the other string setters behave the same way.
	 */
	public void setName(String name) {
		if (name != null) {
			this.name = name.trim();
		}
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDriverVersion(String driverVersion) {
		if (driverVersion != null) {
			this.driverVersion = driverVersion.trim();
		}
	}

	public void setProfileVersion(String profileVersion) {
		if (profileVersion != null) {
			this.profileVersion = profileVersion.trim();
		}
	}

	public void setAddress(String address) {
		if (address != null) {
			this.address = address.trim();
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Only the code is compared. For example, a Printer with code 5 equals another Printer
		// with code 5 and a different name, and also equals Integer.valueOf(5).
		if (obj instanceof Printer) {
			return ((Printer) obj).code == this.code;
		} else if (obj instanceof Integer) {
			// Unboxes the Integer and compares its value numerically with the code.
			return ((Integer) obj) == this.code;
		} else {
			return false;
		}
	}

	/**
	 * The code, as equals compares it.
	 */
	@Override
	public int hashCode() {
		return code;
	}


	/**
	 * @return Devuelve si el cliente para esta impresora redirige SNMP. Puede ser un SI o un NO
	 */
	public String getClienteRedirigeSnmp() {
		return this.clienteRedirigeSnmp;
	}

	/**
	 * Define si el cliente para esta impresora redirige SNMP
	 * 
	 * @param clienteRedirigeSnmp
	 *            puede ser SI o NO
	 */
	public void setClienteRedirigeSnmp(String clienteRedirigeSnmp) {
		// Null resets the flag to "SI". Other input is upper-cased first, so "no" becomes "NO".
		// "No " with a trailing space fails the check, and the previous value stays.
		if (clienteRedirigeSnmp == null) {
			// Setteo el valor por defecto.
			this.clienteRedirigeSnmp = "SI";
		} else {
			String temp = clienteRedirigeSnmp.toUpperCase();
			// Solamente seteo el valor si la cadena es valida
			if ("SI".equals(temp) || "NO".equals(temp)) {
				this.clienteRedirigeSnmp = temp;
			}
		}
	}

}
