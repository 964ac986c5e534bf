package util.events;

// Solicitud de apertura de la ventana
public class GuiOpenRequest {
}
