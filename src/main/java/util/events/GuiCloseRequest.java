package util.events;

// ============================================================================
// Mensajes de la interface gráfica
// ============================================================================
// Solicitud de cierre de la ventana
public class GuiCloseRequest {
}
