/*
 * Citizen-side NT operations, all following one sequence. Each operation asks the wrapper for the
 * synchronous instance named after the operation and wraps the request document as specific data.
 * It sends the request through realitzarPeticio, finds the operation's "nt:"-prefixed response
 * element in the returned DOM, and parses that element into the typed response document. A parse
 * failure becomes a NotificacionsElectroniquesModuleExcepcion carrying a fixed message. Debug
 * logging records the start, the request data and the elapsed milliseconds. The six instance names
 * are among the thirteen the connector registers, so that registration must happen first.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisCiutada;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.utils.NotificacionsElectroniquesXMLUtils;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtModificarEstatNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtObtenirParaulaPasDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtPrepararNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarDetallNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarNotificacionsDestinatariDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtModificarEstatNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtObtenirParaulaPasDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtPrepararNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtReferenciaNotificacioPdfDocument;

import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class ServeisCiutadaImpl extends ServeisBaseImpl implements ServeisCiutada {

    private static final Logger log = LoggerFactory.getLogger(ServeisCiutadaImpl.class);

    // Tipus de dades
    private static final int TIPUS_CONSULTAR_DETALL_NOTIFICACIO = 1;
    /**
     * These codes, with the one declared above, only tell the operations apart in
     * crearDadesEspecifiques's debug log and do not change the request.
     */
    private static final int TIPUS_CONSULTAR_NOTIFICACIONS_DESTINATARI = 2;
    private static final int TIPUS_MODIFICAR_ESTAT_NOTIFICACIO = 3;
    private static final int TIPUS_REFERENCIA_NOTIFICACIO_PDF = 4;
    private static final int TIPUS_PREPARAR_NOTIFICACIO = 5;
    private static final int TIPUS_OBTENIR_PARAULA_PAS = 6;

    /**
     * Without a funcionari, every request is sent with a null funcionari set on the service
     * instance.
     */
    public ServeisCiutadaImpl(final IPicaServiceWrapper picaService) {
        this.picaService = picaService;
        this.funcionari = null;
    }

    /**
     * The funcionari given here is attached to every request this instance sends.
     */
    public ServeisCiutadaImpl(final IPicaServiceWrapper picaService, final Funcionari funcionari) {
        this.picaService = picaService;
        this.funcionari = funcionari;
    }

    /**
     * Looks up a recipient's notifications: the name passed to the wrapper selects the
     * configuration registered under NT_CONSULTAR_NOTIFICACIONS_DESTINATARI.
     */
    @Override
    public RespostaNtConsultarNotificacionsDestinatariDocument consultarNotificacionsDestinatari(
            final PeticioNtConsultarNotificacionsDestinatariDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
        String method = "consultarNotificacionsDestinatari"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_CONSULTAR_NOTIFICACIONS_DESTINATARI");
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_CONSULTAR_NOTIFICACIONS_DESTINATARI, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        // The response element is searched for by its prefixed qualified name inside the
        // synchronous call's DOM. Parsing starts from that node rather than from the whole
        // response document.
        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_consultar_notificacions_destinatari");
        RespostaNtConsultarNotificacionsDestinatariDocument respostaNotificacions = null;
        try {
            // XmlException is the only parse failure caught. It is rethrown with the fixed
            // parse-error message and the original exception as the base exception.
            respostaNotificacions = RespostaNtConsultarNotificacionsDestinatariDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        // The request is logged only after a successful parse, so a failed call leaves no data
        // line in the log.
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        // The elapsed time covers lookup, request building, the remote call and parsing, measured
        // from t1.
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaNotificacions;
    }

    /**
     * Fetches one notification's detail. The steps match consultarNotificacionsDestinatari, but
     * the instance name and response element are those of the detail operation.
     */
    @Override
    public RespostaNtConsultarDetallNotificacioDocument consultarDetallNotificacio(
            final PeticioNtConsultarDetallNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
        String method = "consultarDetallNotificacio"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_CONSULTAR_DETALL_NOTIFICACIO");
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_CONSULTAR_DETALL_NOTIFICACIO, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        // If the service replies under a different element name, this name must change too,
        // together with the response type parsed below.
        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_consultar_detall_notificacio");
        RespostaNtConsultarDetallNotificacioDocument respostaNotificacions = null;
        try {
            respostaNotificacions = RespostaNtConsultarDetallNotificacioDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        // Logging happens after parsing, so the data line and duration appear only for successful
        // calls.
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaNotificacions;
    }

    /**
     * Prepares a notification under the NT_PREPARAR_NOTIFICACIO configuration and parses the
     * "nt:resposta_nt_preparar_notificacio" element of the reply.
     */
    @Override
    public RespostaNtPrepararNotificacioDocument prepararNotificacio(final PeticioNtPrepararNotificacioDocument dades)
            throws NotificacionsElectroniquesModuleExcepcion {
        String method = "prepararNotificacio"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_PREPARAR_NOTIFICACIO");
        // Reuses this object's request id. Calling prepararNotificacio twice on one instance sends
        // both requests with the same idSolicitud.
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_PREPARAR_NOTIFICACIO, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_preparar_notificacio");
        RespostaNtPrepararNotificacioDocument respostaNotificacions = null;
        try {
            // A PICA request-creation failure has already been wrapped inside realitzarPeticio;
            // this catch covers only a reply that cannot be parsed.
            respostaNotificacions = RespostaNtPrepararNotificacioDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaNotificacions;
    }

    /**
     * Changes a notification's state under the NT_MODIFICAR_ESTAT_NOTIFICACIO configuration. The
     * request document is sent as its toString text.
     */
    @Override
    public RespostaNtModificarEstatNotificacioDocument modificarEstatNotificacio(
            final PeticioNtModificarEstatNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
        String method = "modificarEstatNotificacio"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_MODIFICAR_ESTAT_NOTIFICACIO");
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_MODIFICAR_ESTAT_NOTIFICACIO, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        // The element name differs from the instance name by the "resposta_" prefix, the lower
        // case and the "nt:" namespace prefix.
        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_modificar_estat_notificacio");
        RespostaNtModificarEstatNotificacioDocument respostaNotificacions = null;
        try {
            // The parsed document is the only value returned. The raw synchronous response is used
            // just to find this node and is otherwise discarded.
            respostaNotificacions = RespostaNtModificarEstatNotificacioDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaNotificacions;
    }

    /**
     * Gets the PDF reference for a notification under the NT_REFERENCIA_NOTIFICACIO_PDF
     * configuration, following the same lookup, send, find and parse sequence.
     */
    @Override
    public RespostaNtReferenciaNotificacioPdfDocument referenciaNotificacioPdf(
            final PeticioNtReferenciaNotificacioPdfDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
        String method = "referenciaNotificacioPdf"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_REFERENCIA_NOTIFICACIO_PDF");
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_REFERENCIA_NOTIFICACIO_PDF, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        // Parsing succeeds only if the node found here is the expected response element.
        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_referencia_notificacio_pdf");
        RespostaNtReferenciaNotificacioPdfDocument respostaNotificacions = null;
        try {
            respostaNotificacions = RespostaNtReferenciaNotificacioPdfDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        // The request's toString text is logged at debug level after a successful call.
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaNotificacions;
    }

    /**
     * Obtains a passphrase under the NT_OBTENIR_PARAULA_PAS configuration. The sequence is the
     * same as the other operations; only the local variable is named differently.
     */
    @Override
    public RespostaNtObtenirParaulaPasDocument obtenirParaulaPas(
            final PeticioNtObtenirParaulaPasDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
        String method = "obtenirParaulaPas"; //$NON-NLS-1$
        log.debug(LOG_INICI, method);
        long t1 = System.currentTimeMillis();
        final IPICAServiceSincron servei = picaService
                .getPicaWebServiceSincronInstance("NT_OBTENIR_PARAULA_PAS");
        servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_OBTENIR_PARAULA_PAS, dades));

        final CridaSincronaResponseDocument resposta = this.realitzarPeticio(servei);

        // The "nt:resposta_nt_obtenir_paraula_pas" element is located in the reply's DOM before
        // parsing.
        final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
                "nt:resposta_nt_obtenir_paraula_pas");
        RespostaNtObtenirParaulaPasDocument respostaObtenirParaulaPas = null;
        try {
            respostaObtenirParaulaPas = RespostaNtObtenirParaulaPasDocument.Factory.parse(nodeResposta);
        } catch (XmlException e) {
            // The exception records the runtime class name and "obtenirParaulaPas" as the method.
            throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
                    ServeisBaseImpl.MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
        }
        final String dadesString = dades.toString();
        log.debug(LOG_DADES, method, dadesString);
        // Duration in milliseconds from just before the instance lookup to just after parsing.
        log.debug(LOG_FI, method, System.currentTimeMillis() - t1);
        return respostaObtenirParaulaPas;
    }

}
