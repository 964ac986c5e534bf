/*
 * Shows at most one error dialog per printer while that printer stays in a failed state. The set
 * records the codes of printers already reported. A failing report from an unrecorded printer adds
 * its code and schedules a dialog. A report that doesn't count as failing removes the code, so the
 * next failure shows a dialog again.
 */
package printer;

import com.google.common.eventbus.Subscribe;

import gui.DialogsManager;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PrinterStatusNotifier {

    private static String OK = "OK";
    public static final Logger logger = Logger.getLogger(PrinterStatusNotifier.class);

    private Set<Integer> printers = new HashSet<>();

    @Subscribe
    public void printerEventObserver(final PrinterEvent event) {
        logger.debug("recibido PrinterEvent " + event);
        // A report counts as failing only when its description isn't "OK" in any case and its
        // status is nonzero. For example, status 3 with description "ok" clears the code.
        if (!OK.equalsIgnoreCase(event.getDescription()) && (0 != event.getStatus())) {
            // si la impresora no esta OK me fijo si ya se mostro este
            // mensaje de error. Si no se mostro lo muestro.
            if (!printers.contains(event.getPrinterCode())) {
                printers.add(event.getPrinterCode());
                // The dialog is shown later on the Swing event thread, where Swing components
                // should be used. The final event is captured for that later run.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        DialogsManager.error_noBalloon("La impresora " + event.getPrinter() + " está en estado \"" + event.getDescription() + "\"");
                    }
                });
            }
        } else {
            // Removing a code that isn't in the set changes nothing.
            printers.remove(event.getPrinterCode());
        }
    }

}
