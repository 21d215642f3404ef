/*
 * Shared state and request steps for the NT service classes: the official (funcionari), a request
 * id and the PICA wrapper. A subclass wraps its request document with crearDadesEspecifiques and
 * sets the result on a synchronous service instance. It then calls realitzarPeticio, which
 * attaches the funcionari, creates the request under a timestamp-based id and sends it through the
 * wrapper. The request id is kept on the instance, so later calls on the same object reuse it.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServeisBaseImpl {

    private static final Logger log = LoggerFactory.getLogger(ServeisBaseImpl.class);

    /**
     * Debug log patterns; the first placeholder is always the method name.
     */
    protected static final String LOG_DADES = "[{}] - dades: {}";

    protected static final String LOG_INICI = "[{}] - Inici";

    protected static final String LOG_FI = "[{}] - Fi ({} ms)";

    protected static final String MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA = "Error al parsejar l'objecte de resposta";

    protected Funcionari funcionari;

    protected String idSolicitud;

    protected IPicaServiceWrapper picaService;

    public Funcionari getFuncionari() {
        return funcionari;
    }

    public void setFuncionari(Funcionari funcionari) {
        this.funcionari = funcionari;
    }

    public String getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(String idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    /**
     * Always returns a one-element list. The single entry holds the request id and the request's
     * toString text as its XML payload. tipusDades is only written to the debug log. A null
     * xmlObject throws NullPointerException at toString.
     */
    protected List<DadesEspecifiques> crearDadesEspecifiques(final int tipusDades, final Object xmlObject) {
        String method = "crearDadesEspecifiques"; //$NON-NLS-1$
        log.debug("[{}] - Inici ({})", method, tipusDades); //$NON-NLS-1$
        List<DadesEspecifiques> dadesEspecifiques = new ArrayList<>();
        DadesEspecifiques dades = new DadesEspecifiques();

        // When no id was set, a random number in [0, 100000) is used as text, for example
        // "42715.38…". It is stored on the field, so every later request from this object carries
        // the same id unless setIdSolicitud changes it.
        if (idSolicitud == null) {
            idSolicitud = String.valueOf(Math.random() * 100000.0);
        }
        dades.setIdSolicitud(idSolicitud);
        dades.setDadesXML(xmlObject.toString());
        dadesEspecifiques.add(dades);
        final String dadesString = dades.getDadesXML();
        log.debug("[{}] - Fi ({})", method, dadesString); //$NON-NLS-1$

        return dadesEspecifiques;
    }

    protected CridaSincronaResponseDocument realitzarPeticio(final IPICAServiceSincron servei)
            throws NotificacionsElectroniquesModuleExcepcion {
        String method = "realitzarPeticio"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        servei.setFuncionari(funcionari);
        // Request id is the current epoch milliseconds plus "NTE", e.g. 1700000000000 becomes
        // "1700000000000NTE". Two requests created in the same millisecond get the same id.
        String idPeticio = Long.toString(System.currentTimeMillis());
        // Afegim el sufix NTE a l'identificador de la petició
        idPeticio = idPeticio + "NTE"; //$NON-NLS-1$
        try {
            servei.crearPeticio(idPeticio);
        } catch (final PICAException e) {
            // Only request-creation failures are wrapped here. The exception records the runtime
            // class name, this method name, the PICA message and the original exception.
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method, e.getMessage(), e);
        }
        // Outside the try, so anything the wrapper throws while sending propagates unchanged.
        final CridaSincronaResponseDocument resposta = picaService.ferPeticioAlServei(servei);
        log.debug("[{}] - Resposta: {}", method, resposta); //$NON-NLS-1$
        return resposta;
    }

}
