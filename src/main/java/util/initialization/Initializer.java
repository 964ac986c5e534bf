package util.initialization;

/**
 * Interfaz de los componentes que requieren inicialización.
 */
public interface Initializer {
	/**
	 * Método de inicialización
	 */
	public void initialize();
}
