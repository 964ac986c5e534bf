package main;

import gui.DialogsManager;
import gui.tray.MessageLevel;

import util.eventbus.EventBusFactory;
import util.events.MessageRequest;

/**
 * Clase con los mensajes del cliente.
 */
public final class UserMessages {
	/**
	 * These are HTML font openers for the about dialog. Every text appended after one of them ends
	 * with its own </font>.
	 */
	private static final String textStyle = "<font size=\"3\" face=\"arial\">";    
	/**
	 * This is the smaller red style, used only for the credits line in about().
	 */
	private static final String creditsStyle = "<font size=\"2\" face=\"arial\" color=\"#AB1A2F\">";
	private static final String smallStyle = "<font size=\"2\" face=\"arial\">";
	/**
	 * Mensaje 'about'.
	 */
	public static void about() {
		// The about text mixes HTML tags with '\n' line breaks and is never posted to the event
		// bus.
		StringBuilder message=new StringBuilder();
		message.append(textStyle).append("DALÍ. Sistema de Impresión Centralizada.</font>\n\n");
		// The italic tag opened here is closed in each of the three branches below.
		message.append(textStyle).append("&nbsp;&nbsp;&nbsp;Versión del cliente: <i>v");
		message.append(Main.getVersion());
		// The Atica check wins over isAla. When both are true, only the SERTEC suffix is written.
		// When neither is true, no suffix follows the version number.
		if (Util.getInstance().isAticaVersion()) {
			message.append(" - SERTEC</i></font>\n<hr>");
		} else if (Main.isAla) { // Es versión para el ALA
			message.append(" - ALA</i></font>\n<hr>");
		} else {
			message.append("</i></font>\n<hr>");
		}	
		// Links de interes
		message.append("<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Acceder a mi cuenta en Dali:  <a href='https://dali.example'>https://dali.example</a><br/>")
		.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Informacion sobre Dali: <a href='https://web.example/sertec/dali'>https://web.example/sertec/dali</a><br/>")
		.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Comprar saldo Dali desde SUMA: <a href='https://suma.example'>https://suma.example</a><br/><br/>").append("<hr>");
		// Créditos
		message.append(creditsStyle).append(" Instituto Ejemplar - ").append("</font>");
		message.append(smallStyle).append("SERTEC </font><SUP>©</SUP>");
		// Mensaje, no aparece el globo
		DialogsManager.daliSimpleMessage_noBalloon(message.toString());
	}

	/**
	 * Mensaje de arrancando Dali.
	 */
	public static void alreadyStart() {
		// Most methods here post the message to the event bus first and then show it through
		// DialogsManager, with the same text and the matching level.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Iniciando Dali...", MessageLevel.INFO));
		DialogsManager.info_balloon_temporal("Iniciando Dali...");
	}
	/**
	 * Mensaje al cerrar Dali por existir otra instancia.
	 */
	public static void alreadyRunning() {
		DialogsManager.warning_balloon_temporal("Dalí se ha cerrado porque hay otro cliente ya en ejecución.");		
	}
	/**
	 * Mensaje al cancelar trabajo por el usuario.
	 */
	public static void cancelWorkMessage() {
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Trabajo cancelado por el usuario correctamente", MessageLevel.INFO));
		DialogsManager.info_balloon_temporal("Trabajo cancelado por el usuario correctamente");
	}
	/**
	 * Mensaje de warning al cancelar trabajos por revocar la impresora.
	 */
	public static void cancelWorksRevokedPrinterMessage() {
		StringBuilder message=new StringBuilder();
		message.append("Había trabajos pendientes para una impresora revocada.\n");
		message.append("Estos trabajos han sido cancelados.");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.WARNING));
		// This balloon is not the temporal variant, unlike most INFO messages in this class.
		DialogsManager.warning_balloon(message.toString());
	}
	/**
	 * Mensaje de error en la comunicación con el servidor Dalí.
	 */
	public static void communicationErrorMessage(){
		StringBuilder message=new StringBuilder();
		message.append("Hay algún problema de comunicación con el Servidor Dalí.\n");
		message.append("Compruebe su conexión a la red.\n");
		message.append("Intente imprimir más tarde.");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		// This error is shown without a balloon, and its three lines are joined with '\n'.
		DialogsManager.error_noBalloon(message.toString());
	}	
	/**
	 * Mensaje tras recibir un trabajo enviado a una impresora.
	 * @param printer impresora destino del trabajo.
	 */
	public static void connectionReceived(String printer) { 
		StringBuilder message=new StringBuilder();
		// A null printer is appended as the text "null". It does not throw.
		message.append("Procesando trabajo enviado a la impresora ").append(printer).append("...\n");
		message.append("Esta operación puede tardar unos segundos. ");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.INFO));
		DialogsManager.info_balloon_temporal(message.toString());
	}
	/**
	 * Mensaje indicando que Dali está listo.
	 */
	public static void daliExecutionOKDialog() { 
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Sistema de impresión Dalí listo para ser usado. ", MessageLevel.INFO));
		DialogsManager.info_balloon_temporal("Sistema de impresión Dalí listo para ser usado. ");
	}
	/**
	 * Mensaje de error al cancelar un trabajo.
	 * @param state estado del trabajo.
	 */
	public static void errorCancelWork(String state) {
		StringBuilder message=new StringBuilder();
		// state is inserted as given. A null state shows as "null".
		message.append("No puede cancelarse el trabajo, se encuentra en estado ").append(state).append(" .");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje de error de Dali.
	 * @param message mensaje de error.
	 */
	public static void errorDaliMessage(String message) { 
		StringBuilder messageB=new StringBuilder();
		messageB.append("Se ha producido un error arrancando el cliente Dalí.\n");
		messageB.append(message);	
		// The event bus gets the same text as the dialog, after the startup prefix. A null argument
		// throws a NullPointerException here, before any dialog appears.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(messageB.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(messageB.toString());
	}	
	/**
	 * Mensaje error al establecer la impresora predeterminada.
	 */
	public static void errorDefaultPrinterMessage() { // error al establecer la predeterminada
		// The dialog copy of this text ends with an extra "\n". Any wording change must be made in
		// both literals.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Error estableciendo la impresora predeterminada. \nInténtelo desde las herramientas propias de su sistema.", MessageLevel.ERROR));
		DialogsManager.error_noBalloon("Error estableciendo la impresora predeterminada. \nInténtelo desde las herramientas propias de su sistema.\n");
	}
	/**
	 * Mensaje de aviso cuando no existe el driver para el modelo de la impresora.
	 * @param model modelo de la impresora.
	 */
	public static void errorDriverNoExists(String model) {	
		StringBuilder message=new StringBuilder();
		// A null model shows as 'null' inside the quotes. The level is WARNING even though the
		// method name says error.
		message.append("El driver necesario para la impresora '").append(model).append("' no existe en base de datos.\n");
		message.append("Puede solicitar su alta a través de la aplicación DUMBO.");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.WARNING));
		DialogsManager.warning_noBalloon(message.toString());		
	}
	/**
	 * Mensaje de error lanzando impresoras.
	 * @param error mensaje de error a modo de resumen.
	 */
	public static void errorLaunchingPrinters(String error) {
		StringBuilder message=new StringBuilder();
		message.append("Se produjo algún error configurando las impresoras:\n");
		// The caller's summary sits between the fixed header and the closing warning. For example,
		// "X" gives "...impresoras:\nX\nPuede que...".
		message.append(error);
		message.append("\nPuede que alguna no funcione correctamente.");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_balloon(message.toString());
	}
	/**
	 * Mensaje de error al leer un trabajo.
	 * @param error descripción del error.
	 */
	public static void errorReadingWork(String error) {
		StringBuilder message=new StringBuilder();
		// The error text is wrapped in parentheses. For example, "EOF" gives "(EOF).\n".
		message.append("Se ha producido un error al leer el trabajo (").append(error).append(").\n");		
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje de error al instalar una versión actualizada.
	 */
	public static void errorValidateVersion(){
		// The bus text and the balloon text must be edited together. The balloon copy ends with an
		// extra "\n".
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Hay una nueva versión Dalí y no se ha podido instalar correctamente. \n "
				+ "Intente reiniciar el cliente Dalí o actualícelo manualmente. \n "
				+ "Tus trabajos no se imprimirán hasta que no actualices el cliente Dalí", MessageLevel.WARNING));
		DialogsManager.warning_balloon_temporal("Hay una nueva versión Dalí y no se ha podido instalar correctamente. \n "
				+ "Intente reiniciar el cliente Dalí o actualícelo manualmente. \n "
				+ "Tus trabajos no se imprimirán hasta que no actualices el cliente Dalí\n");
	}
	/**
	 * Mensaje de error cuando el tamaño del trabajo es mayor al permitido.
	 * @param maxMb tamaño máximo permitido en trabajos.
	 */
	public static void errorWorkSizeExceeded(long maxMb) {
		StringBuilder message=new StringBuilder();
		// maxMb is printed as a plain number with "Mb" attached. For example, 50 gives "(50Mb).".
		message.append("Se ha excedido el tamaño máximo permitido para un trabajo (").append(maxMb).append("Mb).\n");		
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje para salir de Dalí, confirmación para cerrar.
	 */
	public static boolean exitPendingWorks() {
		// The dialog's answer is returned unchanged, and nothing is posted to the event bus.
		return DialogsManager.yesno("Hay trabajos pendientes por enviar a imprimir, \n "
				+ "¿seguro de que quiere salir?");
	}
	/**
	 * Mensaje de impresoras nuevas sin puerto.
	 */
	public static void freePortNotFoundMessage() { 		
		// The balloon copy of this text ends with an extra trailing space. Keep the wording of
		// both copies identical.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Hay impresoras nuevas que no han podido ser instaladas. "
				+ "No se han encontrado puertos disponibles.", MessageLevel.WARNING));
		DialogsManager.warning_balloon_temporal("Hay impresoras nuevas que no han podido ser instaladas. "
				+ "No se han encontrado puertos disponibles. ");		
	}
	/**
	 * Mensaje de error en la comunicación obteniendo la entrada de un trabajo a imprimir.
	 */
	public static void inputStreamErrorMessage(){ //error en la comunicación obteniendo la entrada de un trabajo para imprimir
		// The bus text and the dialog text are separate literals with the same content, so edit
		// both.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Se ha producido un error obteniendo el trabajo para imprimir.\n"
				+ "Repita el proceso de impresión.", MessageLevel.ERROR));
		DialogsManager.error_noBalloon("Se ha producido un error obteniendo el trabajo para imprimir.\n"
				+ "Repita el proceso de impresión.");
	}
	/**
	 * Mensaje de error instalando Dalí.
	 * @param error mensaje a modo de resumen.
	 */
	public static void installErrorMessage(String error){
		// The header already ends in '\n', so the caller's summary starts on its own line.
		StringBuilder message=new StringBuilder("Se produjo algún error en la instalación:\n");
		message.append(error);
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje instalación correcta.
	 */
	public static void installOKMessage(){
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Instalación finalizada correctamente. ", MessageLevel.INFO));
		// This is the only INFO message shown with the no-balloon temporal variant.
		DialogsManager.info_noBalloon_temporal("Instalación finalizada correctamente. ");
	}	
	/**
	 * Mensaje de ninguna impresora para instalar.
	 */
	public static void noPrintersToInstall() { // no hay impresoras para instalar
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("No hay impresoras para instalar. ", MessageLevel.INFO));
		// This balloon is not temporal.
		DialogsManager.info_balloon("No hay impresoras para instalar. ");
	}
	/**
	 * Mensaje de advertencia de Java desactualizado.
	 * @param version version de Java.
	 */
	public static void oldJavaVersionMessage(String version) 	{	
		StringBuilder message=new StringBuilder();
		// The version string is shown as passed. Nothing here compares it with 1.8.
		message.append("Su versión de Java es la ").append(version).append(".\n Puede que el cliente de impresión no funcione correctamente.\n");
		message.append("Instale una versión posterior a la 1.8. ");
		// This warning goes only to the dialog and is never posted to the event bus.
		DialogsManager.warning_noBalloon(message.toString());
	}
	/**
	 * Mensaje de error al instalar una impresora.
	 * @param printer impresora.
	 */
	public static void printerInstallErrorMessage(String printer) {
		StringBuilder message=new StringBuilder();
		message.append("Se ha producido un error instalando una nueva impresora en su equipo (").append(printer).append("). ");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
		
	}
	/**
	 * Mensaje de confirmación en la desinstalación de las impresoras.
	 * @return confirmación de la desinstalación.
	 */
	public static boolean printersUninstallConfirmMessage(){
		// The yes/no answer is returned as is. The caller decides whether to uninstall.
		return DialogsManager.yesno("¿Está seguro de querer eliminar todas las impresoras de Dalí?");
	}
	/**
	 * Mensaje de error al desinstalar una impresora.
	 * @param name nombre de la impresora.
	 */
	public static void printerUninstallErrorMessage(String name) {	
		StringBuilder message=new StringBuilder();
		// A null name is appended as "null".
		message.append("Se ha producido un error eliminado la impresora '").append(name).append("'. ");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje de desinstalación correcta de una impresora.
	 * @param name nombre de la impresora.
	 */
	public static void printerUninstallOKMessage(String name) {
		StringBuilder message=new StringBuilder();
		message.append("La impresora '").append(name).append("' ha sido eliminada del sistema.\n");
		// Both parts of the text go into one balloon at INFO level.
		message.append("Si ha impreso trabajos con esta impresora y aún\n"
				+ "no han sido enviados al servidor, serán cancelados. ");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.INFO));
		DialogsManager.info_balloon(message.toString());
	}
	/**
	 * Mensaje de confirmación para desinstalar Dalí por completo.
	 * @return confirmación de desinstalar.
	 */
	public static boolean removeDaliConfirmMessage(){
		// The yes/no answer is returned as is, with no event bus post.
		return DialogsManager.yesno("¿Está seguro de querer desinstalar Dalí?");
	}
	/**
	 * Mensaje de error al desinstalar Dalí.
	 * @param error mensaje de error a modo de resumen.
	 */
	public static void removeDaliErrorMessage(String error) {
		// This builds the same text as removeDaliWarningMessage, but posts it at ERROR level and
		// shows an error dialog.
		StringBuilder message=new StringBuilder("Se produjo algún error en la desinstalación:\n");
		message.append(error);
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.ERROR));
		DialogsManager.error_noBalloon(message.toString());
	}
	/**
	 * Mensaje de aviso por errores en la desinstalación.
	 * @param error mensaje de error a modo de resumen.
	 */
	public static void removeDaliWarningMessage(String error) {
		// This builds the same text as removeDaliErrorMessage, but at WARNING level with a warning
		// dialog.
		StringBuilder message=new StringBuilder("Se produjo algún error en la desinstalación:\n");
		message.append(error);
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.WARNING));
		DialogsManager.warning_noBalloon(message.toString());
	}
	/**
	 * Mensaje de error en el autoarranque en el inicio.
	 */
	public static void runAtInitWarningMessage() {
		// The two detail lines are indented with two spaces under the header.
		StringBuilder message=new StringBuilder("Se produjo algún error:\n");
		message.append("  Dalí no se ejecutará en cada inicio del equipo.\n");
		message.append("  Deberá ejecutarlo manualmente desde su acceso directo.");
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.WARNING));
		DialogsManager.warning_noBalloon(message.toString());
	}
	/**
	 * Mensaje de envío del trabajo correcto.
	 */
	public static void sentWorkMessage() { //trabajo enviado correctamente
		// This overload always uses the fixed text. The String overload below lets the caller
		// supply it.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Trabajo enviado correctamente a imprimir", MessageLevel.INFO));
		DialogsManager.info_balloon_temporal("Trabajo enviado correctamente a imprimir");
	}
	/**
	 * Mensaje de envío del trabajo correcto, con parametrización del mensaje.
	 */
	public static void sentWorkMessage(final String message) { //trabajo enviado correctamente
		// A null message throws a NullPointerException here, so neither the bus post nor the
		// balloon happens.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest(message.toString(), MessageLevel.INFO));
		DialogsManager.info_balloon_temporal(message);
	}	
	/**
	 * Mensaje de cierre de sesión.
	 */
	public static void sessionClosedMessage() { //Sesión cerrada
		// The session-closed notice is shown as a temporal balloon.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Sesión cerrada correctamente", MessageLevel.INFO));
		DialogsManager.info_balloon_temporal("Sesión cerrada correctamente");
	}
	/**
	 * Mensaje de desinstalación correcta de Dalí.
	 */
	public static void uninstallOKMessage(){
		// The balloon here is not temporal.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("Desinstalación finalizada.", MessageLevel.INFO)); // desinstalación Ok
		DialogsManager.info_balloon("Desinstalación finalizada.");
	}
	/**
	 * Mensaje de impresora predeterminada con nombre no correcto.
	 */
	public static void wrongDefaultPrinterNameMessage() { //nombre no correcto para la impresora predeterminada
		// The dialog copy adds a trailing "\n\n". Any wording change must be made in both
		// literals.
		EventBusFactory.getInstance().getEventBus().post(new MessageRequest("La impresora seleccionada contiene espacios en blanco y \n "
				+ "no puede ser establecida como predeterminada desde Dalí.\n\n"
				+ "Inténtelo desde las herramientas propias de su sistema.", MessageLevel.WARNING));
		DialogsManager.warning_noBalloon("La impresora seleccionada contiene espacios en blanco y \n "
				+ "no puede ser establecida como predeterminada desde Dalí.\n\n"
				+ "Inténtelo desde las herramientas propias de su sistema.\n\n");
	}
}
