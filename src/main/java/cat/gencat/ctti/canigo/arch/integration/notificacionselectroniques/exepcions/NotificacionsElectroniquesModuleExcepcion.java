/*
 * Carries a notification module error in one of two forms: a class, method, cause and base
 * exception kept in this class's own fields, or the error-code and details forms passed straight
 * to ModuleException. Only the four-argument constructor fills the four fields. Every other
 * constructor sets all of them to null, so the getters return null for exceptions built that way.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;

public class NotificacionsElectroniquesModuleExcepcion extends ModuleException {

    private static final long serialVersionUID = 7577763278358030027L;

    /**
     * Set only by the four-argument constructor, like the three fields below it.
     */
    private final String classe;
    private final String metode;
    private final String causa;
    private final Throwable excepcioBase;

    /**
     * Constructor.
     *
     * @param classe
     *            Clase
     * @param metode
     *            método
     * @param causa
     *            motivo de la excepción
     * @param excepcioBase
     *            excepción base
     */
    public NotificacionsElectroniquesModuleExcepcion(final String classe, final String metode, final String causa,
            final Throwable excepcioBase) {
        // The cause text goes to the parent as its String argument, the same slot the error-code
        // constructors use for anErrorCode. The base exception becomes the parent's cause, and it
        // is also kept in excepcioBase.
        super(excepcioBase, causa);
        this.classe = classe;
        this.metode = metode;
        this.causa = causa;
        this.excepcioBase = excepcioBase;
    }

    public String getClasse() {
        return classe;
    }

    public String getMetode() {
        return metode;
    }

    public String getCausa() {
        return causa;
    }

    public Throwable getExcepcioBase() {
        return excepcioBase;
    }

    /**
     * Each constructor from here down hands its arguments to ModuleException unchanged and nulls
     * the four local fields, because they are final and must be assigned.
     */
    public NotificacionsElectroniquesModuleExcepcion(final ExceptionDetails exceptionDetails) {
        super(exceptionDetails);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }

    public NotificacionsElectroniquesModuleExcepcion(final String anErrorCode) {
        super(anErrorCode);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }

    public NotificacionsElectroniquesModuleExcepcion(final String anErrorCode, final Object[] anErrorMessageArguments) {
        super(anErrorCode, anErrorMessageArguments);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }

    public NotificacionsElectroniquesModuleExcepcion(final Throwable cause, final ExceptionDetails exceptionDetails) {
        super(cause, exceptionDetails);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }

    public NotificacionsElectroniquesModuleExcepcion(final Throwable cause, final String anErrorCode) {
        super(cause, anErrorCode);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }

    /**
     * This form takes message arguments as well, and like the others it leaves getClasse,
     * getMetode, getCausa and getExcepcioBase returning null.
     */
    public NotificacionsElectroniquesModuleExcepcion(final Throwable cause, final String anErrorCode,
            final Object[] anErrorMessageArguments) {
        super(cause, anErrorCode, anErrorMessageArguments);
        this.classe = null;
        this.metode = null;
        this.causa = null;
        this.excepcioBase = null;
    }
}
