package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;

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

/**
 * Operacions NT de la ciutadania. Cada operacio envia la peticio al servei PICA que li correspon i
 * retorna l'element de resposta del servei.
 */
public interface ServeisCiutada {

    /**
     * Consulta les notificacions d'un destinatari (servei NT_CONSULTAR_NOTIFICACIONS_DESTINATARI).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtConsultarNotificacionsDestinatariDocument consultarNotificacionsDestinatari(
            PeticioNtConsultarNotificacionsDestinatariDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

    /**
     * Consulta el detall d'una notificacio (servei NT_CONSULTAR_DETALL_NOTIFICACIO).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtConsultarDetallNotificacioDocument consultarDetallNotificacio(
            PeticioNtConsultarDetallNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

    /**
     * Prepara una notificacio (servei NT_PREPARAR_NOTIFICACIO).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtPrepararNotificacioDocument prepararNotificacio(PeticioNtPrepararNotificacioDocument dades)
            throws NotificacionsElectroniquesModuleExcepcion;

    /**
     * Modifica l'estat d'una notificacio (servei NT_MODIFICAR_ESTAT_NOTIFICACIO).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtModificarEstatNotificacioDocument modificarEstatNotificacio(
            PeticioNtModificarEstatNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

    /**
     * Obte la referencia del PDF d'una notificacio (servei NT_REFERENCIA_NOTIFICACIO_PDF).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtReferenciaNotificacioPdfDocument referenciaNotificacioPdf(PeticioNtReferenciaNotificacioPdfDocument dades)
            throws NotificacionsElectroniquesModuleExcepcion;

    /**
     * Obte una paraula de pas (servei NT_OBTENIR_PARAULA_PAS).
     *
     * @param dades
     *            Peticio.
     * @return la resposta del servei
     * @throws NotificacionsElectroniquesModuleExcepcion
     *             si la peticio no es pot fer o la resposta no es pot parsejar
     */
    RespostaNtObtenirParaulaPasDocument obtenirParaulaPas(PeticioNtObtenirParaulaPasDocument dades)
            throws NotificacionsElectroniquesModuleExcepcion;
}
