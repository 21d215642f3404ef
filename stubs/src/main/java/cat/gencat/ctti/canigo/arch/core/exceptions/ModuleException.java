package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Stand-in for the application core's checked module exception: the six constructors that the
 * connector's exception calls. The error code is the message.
 */
public class ModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleException(final ExceptionDetails exceptionDetails) {
        super();
    }

    public ModuleException(final String anErrorCode) {
        super(anErrorCode);
    }

    public ModuleException(final String anErrorCode, final Object[] anErrorMessageArguments) {
        super(anErrorCode);
    }

    public ModuleException(final Throwable cause, final ExceptionDetails exceptionDetails) {
        super(cause);
    }

    public ModuleException(final Throwable cause, final String anErrorCode) {
        super(anErrorCode, cause);
    }

    public ModuleException(final Throwable cause, final String anErrorCode, final Object[] anErrorMessageArguments) {
        super(anErrorCode, cause);
    }
}
