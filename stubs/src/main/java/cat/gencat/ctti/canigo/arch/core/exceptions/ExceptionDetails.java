package cat.gencat.ctti.canigo.arch.core.exceptions;

import java.io.Serializable;

/**
 * Stand-in for the application core's exception details. The connector only hands it on to
 * {@link ModuleException}, so it holds nothing.
 */
public class ExceptionDetails implements Serializable {

    private static final long serialVersionUID = 1L;
}
