/*
 * Declares a reflective call contract: invoke runs a Member with arguments and reports failure as
 * TargetException, and getTargetTypes returns a Class array.
 */
package gui.tray;

import java.lang.reflect.Member;

public interface Invoker {
    public static class TargetException extends Exception {
        private static final long serialVersionUID = 1L;
        private Throwable target;

        protected TargetException() {
        }

        public TargetException(String msg) {
            super(msg);
        }

        /**
         * The wrapped throwable is kept only in the target field and is not passed on as the
         * exception cause, so read it with getTargetException.
         */
        public TargetException(Throwable target) {
            this.target = target;
        }

        public TargetException(Throwable target, String msg) {
            super(msg);
            this.target = target;
        }

        public Throwable getTargetException() {
            return target;
        }
    }

    Object invoke(Member member, Object[] args) throws TargetException;

    Class<?>[] getTargetTypes();
}
