/*
 * Exposes seven synchronous notification operations for a public employee, each sending a typed
 * XMLBeans request through a PICA synchronous service and returning the matching typed response.
 * Every method follows the same path: get a service instance by product name from the wrapper,
 * attach specific data built by the inherited crearDadesEspecifiques from an operation code and
 * the request, run the call with the inherited realitzarPeticio, find the expected root element in
 * the response DOM, and parse it into the response document. The wrapper and employee given to the
 * constructor sit in inherited fields shared by all calls. Parse failures become module
 * exceptions, and timing and request data are logged at debug level.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.utils.NotificacionsElectroniquesXMLUtils;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarEvidenciesNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEntregarCanvisEstatNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEntregarErrorsNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEnviarNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfEpDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarDetallNotificacioEPDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarEvidenciesNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarNotificacionsDestinatariEPDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtEntregarCanvisEstatNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtEntregarErrorsNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtEnviarNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtReferenciaNotificacioPdfEpDocument;

import org.apache.xmlbeans.XmlException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Keeps no state of its own; the methods here read only the inherited picaService field set in the
 * constructor.
 */
public class ServeisEmpleatPublicImpl extends ServeisBaseImpl implements ServeisEmpleatPublic {

	/**
	 * Atribut de logging que empra l'aplicacio.
	 */
	private static final Logger log = LoggerFactory.getLogger(ServeisEmpleatPublicImpl.class);

	/**
	 * Operation codes passed to crearDadesEspecifiques. Each method pairs one code with one
	 * product name and one response root element, e.g. enviarNotificacions uses 1 with
	 * NT_ENVIAR_NOTIFICACIONS and nt:resposta_nt_enviar_notificacions. A new operation needs all
	 * three added together.
	 */
	private static final int TIPUS_ENVIAR_NOTIFICACIONS = 1;
	private static final int TIPUS_CONSULTAR_NOTIFICACIONS_DESTINATARI = 2;
	private static final int TIPUS_CONSULTAR_DETALL_NOTIFICACIO = 3;
	private static final int TIPUS_CONSULTAR_EVIDENCIES_NOTIFICACIO = 4;
	private static final int TIPUS_ENTREGAR_CANVIS_ESTAT_NOTIFICACIONS = 5;
	private static final int TIPUS_ERROR_ENVIAMENT_NOTIFICACIO = 6;
	private static final int TIPUS_REFERENCIA_NOTIFICACIO_PDF = 7;

	/**
	 * Construeix un objecte amb el servei pica i el funcionari.
	 * 
	 * @param picaService Servei pica.
	 * @param funcionari Informacio del funcionari.
	 */
	public ServeisEmpleatPublicImpl(IPicaServiceWrapper picaService, Funcionari funcionari) {
		// Neither argument is checked, so a null wrapper fails with NullPointerException only at
		// the first service lookup, not here.
		this.picaService = picaService;
		this.funcionari = funcionari;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic#enviarNotificacions(net.gencat.
	 * scsp.esquemes.productes.nt.PeticioNtEnviarNotificacionsDocument)
	 */
	@Override
	public RespostaNtEnviarNotificacionsDocument enviarNotificacions(final PeticioNtEnviarNotificacionsDocument dades)
	        throws NotificacionsElectroniquesModuleExcepcion {
		// Used both in the debug log lines and as the method label of any module exception thrown
		// below.
		final String method = "enviarNotificacions";

		log.debug(LOG_INICI, method);
		// Taken before the service lookup, so the logged elapsed time covers lookup, request
		// building, the remote call and parsing.
		final long t1 = System.currentTimeMillis();

		// A service instance is requested on every call; the product name selects the remote
		// operation, and the payload is attached on the next line.
		final IPICAServiceSincron servei = picaService.getPicaWebServiceSincronInstance("NT_ENVIAR_NOTIFICACIONS");
		// The specific data must be set before realitzarPeticio, because that call receives only
		// the service instance and nothing else about the request.
		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_ENVIAR_NOTIFICACIONS, dades));

		// Any exception raised here leaves the method before the debug logging at the end, so a
		// failed call logs only the start line.
		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_enviar_notificacions");

		// Declared outside the try so it is visible at the return; a normal exit from the try
		// always leaves it assigned.
		RespostaNtEnviarNotificacionsDocument respostaNotificacions = null;
		try {
			// XMLBeans builds the typed document from the located DOM node rather than from the
			// whole response, so only the content of the named root element is parsed.
			respostaNotificacions = RespostaNtEnviarNotificacionsDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			// The parse error is wrapped with the class name, the method label and the shared
			// message, and the XmlException is kept as the cause.
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		// The request is rendered only after a successful response, and dades.toString() runs even
		// when debug is off, so each call pays for a full XML rendering of the request.
		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		// Elapsed milliseconds since t1, e.g. a start at 1000 and an end at 1250 logs 250.
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaNotificacions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic#consultarNotificacionsDestinatari(
	 * net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariEPDocument)
	 */
	@Override
	public RespostaNtConsultarNotificacionsDestinatariEPDocument consultarNotificacionsDestinatari(
	        final PeticioNtConsultarNotificacionsDestinatariEPDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
		final String method = "consultarNotificacionsDestinatari";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		// Same flow as enviarNotificacions, with product NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP
		// and operation code 2.
		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP");
		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_CONSULTAR_NOTIFICACIONS_DESTINATARI, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_consultar_notificacions_destinatariEP");

		RespostaNtConsultarNotificacionsDestinatariEPDocument respostaNotificacions = null;
		try {
			respostaNotificacions = RespostaNtConsultarNotificacionsDestinatariEPDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaNotificacions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic#consultarDetallNotificacio(net.gencat.
	 * scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioEPDocument)
	 */
	@Override
	public RespostaNtConsultarDetallNotificacioEPDocument consultarDetallNotificacio(
	        final PeticioNtConsultarDetallNotificacioEPDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
		final String method = "consultarDetallNotificacio";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		// Same flow with product NT_CONSULTAR_DETALL_NOTIFICACIO_EP and operation code 3.
		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_CONSULTAR_DETALL_NOTIFICACIO_EP");
		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_CONSULTAR_DETALL_NOTIFICACIO, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_consultar_detall_notificacioEP");

		RespostaNtConsultarDetallNotificacioEPDocument respostaNotificacions = null;
		try {
			// Parsed into the detail response type, which must match the root element searched for
			// just above.
			respostaNotificacions = RespostaNtConsultarDetallNotificacioEPDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaNotificacions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic#consultarEvidenciesNotificacio(net.gencat
	 * .scsp.esquemes.productes.nt.PeticioNtConsultarEvidenciesNotificacioDocument)
	 */
	@Override
	public RespostaNtConsultarEvidenciesNotificacioDocument consultarEvidenciesNotificacio(
	        final PeticioNtConsultarEvidenciesNotificacioDocument dades) throws NotificacionsElectroniquesModuleExcepcion {
		final String method = "consultarEvidenciesNotificacio";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		// Same flow with product NT_CONSULTAR_EVIDENCIES_NOTIFICACIO and operation code 4.
		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_CONSULTAR_EVIDENCIES_NOTIFICACIO");
		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_CONSULTAR_EVIDENCIES_NOTIFICACIO, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_consultar_evidencies_notificacio");

		// Holds the evidence response; like the other methods it stays null only if parsing
		// throws, and that path exits through the exception.
		RespostaNtConsultarEvidenciesNotificacioDocument respostaEvidenciesNotificacio = null;
		try {
			respostaEvidenciesNotificacio = RespostaNtConsultarEvidenciesNotificacioDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaEvidenciesNotificacio;
	}

	/**
	 * Same request-call-parse flow as the annotated methods, carrying state changes of
	 * notifications with operation code 5.
	 */
	public RespostaNtEntregarCanvisEstatNotificacionsDocument entregarCanvisEstatNotificacions(
	        final PeticioNtEntregarCanvisEstatNotificacionsDocument dades) throws NotificacionsElectroniquesModuleExcepcion {

		final String method = "entregarCanvisEstatNotificacions";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		// This product name and TIPUS_ENTREGAR_CANVIS_ESTAT_NOTIFICACIONS must describe the same
		// operation; the code is only logged.
		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_ENTREGAR_CANVI_ESTAT_NOTIFICACIO");
		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_ENTREGAR_CANVIS_ESTAT_NOTIFICACIONS, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_entregar_canvis_estat_notificacions");

		RespostaNtEntregarCanvisEstatNotificacionsDocument respostaEntregarCanvisEstatNotificacions = null;
		try {
			// A parse failure here becomes the same module exception as in the other operations,
			// labelled with this method name.
			respostaEntregarCanvisEstatNotificacions = RespostaNtEntregarCanvisEstatNotificacionsDocument.Factory
			        .parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaEntregarCanvisEstatNotificacions;
	}

	/**
	 * Same flow again, carrying notification errors with product NT_ERROR_ENVIAMENT_NOTIFICACIO
	 * and operation code 6.
	 */
	public RespostaNtEntregarErrorsNotificacionsDocument errorEnviamentNotificacio(
	        final PeticioNtEntregarErrorsNotificacionsDocument dades) throws NotificacionsElectroniquesModuleExcepcion {

		final String method = "errorEnviamentNotificacio";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_ERROR_ENVIAMENT_NOTIFICACIO");

		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_ERROR_ENVIAMENT_NOTIFICACIO, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_entregar_errors_notificacions");

		RespostaNtEntregarErrorsNotificacionsDocument respostaErrorEnviamentNotificacio = null;
		try {
			respostaErrorEnviamentNotificacio = RespostaNtEntregarErrorsNotificacionsDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		// Logged only on success, after the request data, so a missing end line in the log marks a
		// call that threw.
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		return respostaErrorEnviamentNotificacio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic#obtenirPDFNotificacio(net.gencat.scsp.
	 * esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfEpDocument)
	 */
	@Override
	public RespostaNtReferenciaNotificacioPdfEpDocument obtenirPDFNotificacio(
	        final PeticioNtReferenciaNotificacioPdfEpDocument dades) throws NotificacionsElectroniquesModuleExcepcion {

		final String method = "obtenirPDFNotificacio";

		log.debug(LOG_INICI, method);
		final long t1 = System.currentTimeMillis();

		// Same flow with product NT_REFERENCIA_NOTIFICACIO_PDF_EP and operation code 7.
		final IPICAServiceSincron servei = picaService
		        .getPicaWebServiceSincronInstance("NT_REFERENCIA_NOTIFICACIO_PDF_EP");

		servei.setDadesEspecifiques(crearDadesEspecifiques(TIPUS_REFERENCIA_NOTIFICACIO_PDF, dades));

		final CridaSincronaResponseDocument resposta = realitzarPeticio(servei);

		// Obtenim l'element arrel del missatge de resposta.
		final Node nodeResposta = NotificacionsElectroniquesXMLUtils.findNode(resposta.getDomNode(),
		        "nt:resposta_nt_referencia_notificacio_pdf_ep");

		RespostaNtReferenciaNotificacioPdfEpDocument respostaObtenirPDF = null;
		try {
			// Parsed into the PDF reference response, returned to the caller as is with no further
			// check of its content.
			respostaObtenirPDF = RespostaNtReferenciaNotificacioPdfEpDocument.Factory.parse(nodeResposta);
		} catch (final XmlException e) {
			throw new NotificacionsElectroniquesModuleExcepcion(getClass().toString(), method,
			        MISSATGE_ERROR_PARSEJAR_OBJECTE_RESPOSTA, e);
		}

		final String dadesString = dades.toString();
		log.debug(LOG_DADES, method, dadesString);
		log.debug(LOG_FI, method, System.currentTimeMillis() - t1);

		// Returned only after both debug lines, so the logged elapsed time never includes the
		// caller's handling of the response.
		return respostaObtenirPDF;
	}

}
