/*
 * Lifecycle states of a print job; the first five keep the default toString and print their
 * constant names, while the rest override it with Spanish display text. cancel() returns true only
 * for RELEASED and PENDING.
 */
package work;

/**
 * Estado del trabajo.
 */
public enum WorkState {

    //
    // Main states
    //
    START, REGISTER, SEND, CONFIRM, CANCELUSER,
    // Visible states
    RELEASED {
        @Override
        public String toString() {
            return "En espera";
        }
    },
    PRINTING {
        @Override
        public String toString() {
            return "Imprimiendo";
        }
    },
    ERROR {
        @Override
        public String toString() {
            return "Error";
        }
    },
    CANCEL {
        @Override
        public String toString() {
            return "Anulado";
        }
    },
    OFFLINE {
        @Override
        public String toString() {
            return "Off-line";
        }
    },
    PENDING {
        @Override
        public String toString() {
            return "En liberador";
        }
    },
    DONE {
        @Override
        public String toString() {
            return "Terminado correctamente";
        }
    };

    public boolean cancel() {
        // Every other state, including START, PRINTING and DONE, falls to default and returns
        // false.
        switch (this) {
            case RELEASED:
            case PENDING:
                return true;
            default:
                return false;
        }
    }
}
