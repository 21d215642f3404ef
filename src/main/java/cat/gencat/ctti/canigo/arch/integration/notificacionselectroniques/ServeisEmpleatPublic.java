package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;

import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarEvidenciesNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEnviarNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfEpDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarDetallNotificacioEPDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarEvidenciesNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarNotificacionsDestinatariEPDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtEnviarNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtReferenciaNotificacioPdfEpDocument;

/**
 * Operacions NT de l'empleat public. Cada operacio envia la peticio, amb el funcionari, al servei
 * PICA que li correspon i retorna l'element de resposta del servei.
 */
public interface ServeisEmpleatPublic {

	/**
	 * Envia notificacions (servei NT_ENVIAR_NOTIFICACIONS).
	 * 
	 * @param dades Peticio.
	 * @return la resposta del servei
	 * @throws NotificacionsElectroniquesModuleExcepcion si la peticio no es pot fer o la resposta no es pot parsejar
	 */
	RespostaNtEnviarNotificacionsDocument enviarNotificacions(PeticioNtEnviarNotificacionsDocument dades)
	        throws NotificacionsElectroniquesModuleExcepcion;

	/**
	 * Consulta les notificacions d'un destinatari (servei NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP).
	 * 
	 * @param dades Peticio.
	 * @return la resposta del servei
	 * @throws NotificacionsElectroniquesModuleExcepcion si la peticio no es pot fer o la resposta no es pot parsejar
	 */
	RespostaNtConsultarNotificacionsDestinatariEPDocument consultarNotificacionsDestinatari(
	        PeticioNtConsultarNotificacionsDestinatariEPDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

	/**
	 * Consulta el detall d'una notificacio (servei NT_CONSULTAR_DETALL_NOTIFICACIO_EP).
	 * 
	 * @param dades Peticio.
	 * @return la resposta del servei
	 * @throws NotificacionsElectroniquesModuleExcepcion si la peticio no es pot fer o la resposta no es pot parsejar
	 */
	RespostaNtConsultarDetallNotificacioEPDocument consultarDetallNotificacio(
	        PeticioNtConsultarDetallNotificacioEPDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

	/**
	 * Consulta les evidencies d'una notificacio (servei NT_CONSULTAR_EVIDENCIES_NOTIFICACIO).
	 * 
	 * @param dades Peticio.
	 * @return la resposta del servei
	 * @throws NotificacionsElectroniquesModuleExcepcion si la peticio no es pot fer o la resposta no es pot parsejar
	 */
	RespostaNtConsultarEvidenciesNotificacioDocument consultarEvidenciesNotificacio(
	        PeticioNtConsultarEvidenciesNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion;

	/**
	 * Obte la referencia del PDF d'una notificacio (servei NT_REFERENCIA_NOTIFICACIO_PDF_EP).
	 * 
	 * @param dades Peticio.
	 * @return la resposta del servei
	 * @throws NotificacionsElectroniquesModuleExcepcion si la peticio no es pot fer o la resposta no es pot parsejar
	 */
	RespostaNtReferenciaNotificacioPdfEpDocument obtenirPDFNotificacio(PeticioNtReferenciaNotificacioPdfEpDocument dades)
	        throws NotificacionsElectroniquesModuleExcepcion;
}
