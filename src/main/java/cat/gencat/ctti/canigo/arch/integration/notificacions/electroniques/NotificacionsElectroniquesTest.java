/*
 * Runs the electronic notifications connector's public-employee and citizen operations inside a
 * Spring test context, with every backend reply taken from a canned XML body. Before each test, a
 * fresh Mockito mock replaces the connector's picaService field. Each test then registers a
 * synchronous response through its own mock helper, builds a request with the generated
 * ObjectFactory, calls the connector and, in most cases, checks only that a response came back.
 * Fixture values come from constants and from Spring-resolved properties. Two notification ids
 * start at a fixed number, and setUp falls back to sending a notification only when one of them is
 * zero. The state-change test also marshals data, signs it with a key from a PKCS12 keystore and
 * unmarshals the resulting XML Signature before sending it.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacions.electroniques;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.NotificacionsElectroniquesConnector;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.ctti.canigo.arch.test.BaseTest;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.gencat.scsp.esquemes.productes.nt.CriterisDestinatariType;
import net.gencat.scsp.esquemes.productes.nt.CriterisNotificacioType;
import net.gencat.scsp.esquemes.productes.nt.DadesAvisosType;
import net.gencat.scsp.esquemes.productes.nt.DadesNotificacioType;
import net.gencat.scsp.esquemes.productes.nt.DadesOficiType;
import net.gencat.scsp.esquemes.productes.nt.DestinatariType;
import net.gencat.scsp.esquemes.productes.nt.DocumentType;
import net.gencat.scsp.esquemes.productes.nt.EmailType;
import net.gencat.scsp.esquemes.productes.nt.IntervalValorsEnters;
import net.gencat.scsp.esquemes.productes.nt.ObjectFactory;
import net.gencat.scsp.esquemes.productes.nt.PaginacioType;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacio;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioEP;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarEvidenciesNotificacio;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatari;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariEP;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEnviarNotificacions;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtModificarEstatNotificacio;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtObtenirParaulaPas;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtPrepararNotificacio;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdf;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfEp;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarDetallNotificacio;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarDetallNotificacioEP;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarEvidenciesNotificacio;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarNotificacionsDestinatari;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtConsultarNotificacionsDestinatariEP;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtEnviarNotificacions;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtModificarEstatNotificacio;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtObtenirParaulaPas;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtPrepararNotificacio;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtReferenciaNotificacioPdf;
import net.gencat.scsp.esquemes.productes.nt.RespostaNtReferenciaNotificacioPdfEp;
import net.gencat.scsp.esquemes.productes.nt.SmsType;
import net.gencat.scsp.esquemes.productes.nt.TramesaType;

import org.apache.axiom.util.base64.Base64Utils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.xmlbeans.XmlException;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.w3._2000._09.xmldsig_.SignatureType;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * SpringJUnit4ClassRunner builds the application context, or reuses it from Spring's test context
 * cache. The relative location resolves against this class's package. From
 * cat/gencat/ctti/canigo/arch/integration/notificacions/electroniques, the three '..' steps reach
 * cat/gencat/ctti/canigo/arch, so the file read is
 * cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml on the classpath. Moving the class to
 * another package changes that path.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "../../../core/config/canigo-core.xml" })
public class NotificacionsElectroniquesTest extends BaseTest {

	// Classpath resource holding a public certificate. toBase64String reads its bytes and
	// base64-encodes them for the certificat64 field of the citizen list, detail, prepare,
	// state-change and PDF-reference requests.
	private static final String CERT_CERTIFICAT_CRT = "/cert/Persona_de_la_Pe_a_de_Prova_DNI_00000000T_EC_Ciutadania_.cer";

	// Keystore format passed to KeyStore.getInstance in sign; it has to match the format of the
	// keystore resource that sign loads, or ks.load cannot parse it.
	private static final String KEYSTORE_TYPE = "PKCS12";
	// Reused as the nif criterion of the employee list query, as the nif of the password request
	// and as the nif of the single recipient in enviarNotificacio.
	private static final String NIF = "00000000T";
	// NOM, PRIMER_COGNOM, SEGON_COGNOM and RAO_SOCIAL are read only in enviarNotificacio, where
	// they fill the single recipient of the sent notification.
	private static final String NOM = "Nom";
	private static final String PRIMER_COGNOM = "1erCognom";
	private static final String SEGON_COGNOM = "2onCognom";
	private static final String RAO_SOCIAL = "F";
	// SENTIT_ORDENACIO and CAMP_ORDENACIO form the sort part of the paging block; both list
	// queries send this same pair, together with page 1 and 5 results per page.
	private static final String SENTIT_ORDENACIO = "Ascendent";
	private static final String CAMP_ORDENACIO = "Titol";
	// Profile value sent with each citizen request that also carries a certificate: list, detail,
	// prepare, state change and PDF reference.
	private static final String PERFIL = "30";
	// Department id sent with the prepare request and inside the notificacio block of the
	// state-change request.
	private static final String ID_DEPARTAMENT = "GDI010021";
	// Document type set on the single PDF attached in enviarNotificacio.
	private static final String TIPUS_RESOLUCIO = "Resolució";
	// Reference of the sent notification; the canned employee list response carries this same text
	// in each idNotificacioBO element.
	private static final String REFERENCIA = "Referència";

	// Name of the requesting employee, resolved from the context's properties. getFuncionari
	// copies this field, nifFuncionario and emailFuncionario into the Funcionari passed to each
	// getServeisEmpleatPublic call.
	@Value("${NotificacionsElectroniquesReleaseTest.nombreFuncionario}")
	String nombreFuncionario;

	@Value("${NotificacionsElectroniquesReleaseTest.nifFuncionario}")
	String nifFuncionario;

	@Value("${NotificacionsElectroniquesReleaseTest.emailFuncionario}")
	String emailFuncionario;

	// Password used twice in sign: once to load the PKCS12 keystore and once as the entry
	// protection when reading the certificate entry stored under alias.
	@Value("${NotificacionsElectroniquesReleaseTest.certificatePassword}")
	String certificatePassword;

	// Keystore alias for both the certificate entry and the private key read in sign. If no entry
	// exists under it, KeyStore.getEntry returns null and the following getCertificate call fails
	// with a NullPointerException.
	@Value("${NotificacionsElectroniquesReleaseTest.alias}")
	String alias;

	// Separate password passed to KeyStore.getKey for the private key; the certificate entry
	// itself is read with certificatePassword.
	@Value("${NotificacionsElectroniquesReleaseTest.privateKeyPassword}")
	String privateKeyPassword;

	// Mailbox used as the password request's mailbox, as the sender of the email alert and as the
	// recipient's mailbox in enviarNotificacio.
	@Value("${NotificacionsElectroniquesReleaseTest.bustiaEmail}")
	String bustiaEmail;

	// Tests
	@Autowired
	@Qualifier("notificacionsElectroniquesService")
	private NotificacionsElectroniquesConnector enotumConnector;

	// Mocks
	private IPicaServiceWrapper picaService;

	// Variables per emmagatzemar dades de les proves
	private int codiNotificacioTest = 242217;
	// Both ids start at a fixed non-zero value, so setUp does not send a notification of its own.
	// JUnit 4 creates a new instance per test, so setting either field to 0 makes setUp call
	// enviarNotificacio before every test. codiNotificacioTest feeds the employee and citizen
	// detail, prepare, state-change and citizen PDF requests. This field feeds the evidence
	// request and the employee PDF request.
	private int codiNotificacioAmbEvidencies = 242217;

	// Runs before each test on a new test instance, so each test gets its own mock with no
	// stubbing left over from another test.
	@Before
	public void setUp() throws NotificacionsElectroniquesModuleExcepcion, IOException {
		picaService = mock(IPicaServiceWrapper.class);
		// Replaces the Spring-injected collaborator by field name on the autowired connector bean.
		// The target field must be named picaService, and the connector's calls through that field
		// then reach the mock.
		ReflectionTestUtils.setField(enotumConnector, "picaService", picaService);

		// Taken only when the id is 0. In that case enviarNotificacio runs before any stub exists
		// on the new mock, so Mockito's default answers (null for object results) apply to the
		// connector's picaService calls.
		if (codiNotificacioTest == 0) {
			codiNotificacioTest = enviarNotificacio();
		}
		// Same fallback for the evidence id; when both ids are 0, two notifications are sent, one
		// for each id.
		if (codiNotificacioAmbEvidencies == 0) {
			codiNotificacioAmbEvidencies = enviarNotificacio();
		}

	}

	// The stub must be installed before enviarNotificacio runs. That method asserts there are no
	// errors and that the list of created codes is non-null, and this test discards the code it
	// returns.
	@Test
	public void testEnviarNotificacions() throws NotificacionsElectroniquesModuleExcepcion, IOException, XmlException {
		mockEnviarNotificacions();
		enviarNotificacio();
	}

	// Stubs a successful send whose body lists one created code, 843180. enviarNotificacio returns
	// that code as its int result.
	private void mockEnviarNotificacions() throws XmlException {
		// A fresh service mock per stub; what matters is its identity, because the second stub is
		// keyed on this exact instance.
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		// Any non-null String argument returns the same service mock, so the service name the
		// connector passes makes no difference here.
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		// The reply is matched on this mock instance, so the connector must pass in the object it
		// got from getPicaWebServiceSincronInstance; any other argument gets Mockito's null.
		// Parsing happens here, so a malformed body fails the test with XmlException before the
		// connector is called.
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598337963735NTE</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T08:46:06.952+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_ENVIAR_NOTIFICACIONS</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_ENVIAR_NOTIFICACIONS</res:CodigoCertificado><res:IdSolicitud>75766.28228269739</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_enviar_notificacions xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:notificacionsCreades><nt:codiNotificacio>843180</nt:codiNotificacio></nt:notificacionsCreades></nt:resposta_nt_enviar_notificacions></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Employee-side recipient query. It asks for the NIF's notifications with ids between 1 and
	// 9999999, on page 1 with 5 results sorted by title ascending, and requires a reply without a
	// PICAError.
	@Test
	public void testConsultarNotificacionsDestinatari()
			throws NotificacionsElectroniquesModuleExcepcion, XmlException {
		// Must run before the connector call. The canned body holds five notifications plus paging
		// data reporting 17 results over 4 pages of 5 (17 / 5 rounded up), and it has no PICAError
		// element.
		mockConsultarNotificacionsDestinatari();
		// Params
		PeticioNtConsultarNotificacionsDestinatariEP dades = new ObjectFactory()
				.createPeticioNtConsultarNotificacionsDestinatariEP();
		// The recipient criterion sets only the nif; no name or other recipient fields are filled.
		CriterisDestinatariType destinatari = new ObjectFactory().createCriterisDestinatariType();
		destinatari.setNif(new ObjectFactory().createCriterisDestinatariTypeNif(NIF));
		CriterisNotificacioType notificacio = new ObjectFactory().createCriterisNotificacioType();
		// The interval 1 to 9999999 spans every id in the canned list, for example 843178 and
		// 843180. Because the stub ignores request content, changing these bounds does not change
		// the reply.
		IntervalValorsEnters codiNotificacio = new ObjectFactory().createIntervalValorsEnters();
		codiNotificacio.setValorInferior(BigInteger.valueOf(1));
		codiNotificacio.setValorSuperior(BigInteger.valueOf(9999999));
		notificacio.setCodiNotificacio(codiNotificacio);
		// Asks for the first page of five; the canned dadesPaginacio reports page 1 and 5 results
		// per page.
		PaginacioType paginacio = new ObjectFactory().createPaginacioType();
		paginacio.setNumeroPagina(BigInteger.valueOf(1));
		paginacio.setResultatsPerPagina(BigInteger.valueOf(5));
		paginacio.setSentitOrdenacio(SENTIT_ORDENACIO);
		paginacio.setCampOrdenacio(CAMP_ORDENACIO);
		// The destinatari, notificacio and paginacio blocks are attached to the request only after
		// each one has been filled.
		dades.setDestinatari(destinatari);
		dades.setNotificacio(notificacio);
		dades.setPaginacio(paginacio);

		// Crida al servei
		RespostaNtConsultarNotificacionsDestinatariEP resposta = enotumConnector.getServeisEmpleatPublic(getFuncionari()).consultarNotificacionsDestinatari(dades);
		// Only a non-null response and the absence of a PICA error are checked; the returned
		// notification list is not inspected.
		Assert.assertNotNull(resposta);
		Assert.assertNull(resposta.getPICAError());
	}

	// Stub for the employee list query; it uses the same two-step routing as
	// mockEnviarNotificacions, with the list body described in the test.
	private void mockConsultarNotificacionsDestinatari() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598339044892NTE</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:04:06.630+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP</res:CodigoCertificado><res:IdSolicitud>11560.202247055651</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_consultar_notificacions_destinatariEP xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:notificacio><nt:idNotificacioNT>843178</nt:idNotificacioNT><nt:idNotificacioBO>Referència</nt:idNotificacioBO><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>GO</nt:idDepartament><nt:nomDepartament>GO Proves</nt:nomDepartament><nt:numeroRegistreSortida>9011/23/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-08-25T08:04:45.000+02:00</nt:dataRegistreSortida><nt:idEstat>3</nt:idEstat><nt:nomEstat>Dipositada</nt:nomEstat><nt:dataCreacio>2020-08-25T08:04:28.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-08-25T08:04:55.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio/><nt:dataLimit>2020-09-04T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>10</nt:diesResten><nt:titolNotificacio>Titol Dades Oficina</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:notificacio><nt:idNotificacioNT>842577</nt:idNotificacioNT><nt:idNotificacioBO>Referència</nt:idNotificacioBO><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>GO</nt:idDepartament><nt:nomDepartament>GO Proves</nt:nomDepartament><nt:numeroRegistreSortida>9011/13/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-07-28T09:31:00.000+02:00</nt:dataRegistreSortida><nt:idEstat>19</nt:idEstat><nt:nomEstat>Rebutjada sense accés</nt:nomEstat><nt:dataCreacio>2020-07-28T09:30:53.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-07-28T09:31:08.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio/><nt:dataRebuig>2020-08-08T00:00:02.000+02:00</nt:dataRebuig><nt:dataLimit>2020-08-07T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-17</nt:diesResten><nt:titolNotificacio>Titol Dades Oficina</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:notificacio><nt:idNotificacioNT>842687</nt:idNotificacioNT><nt:idNotificacioBO>Referència</nt:idNotificacioBO><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>GO</nt:idDepartament><nt:nomDepartament>GO Proves</nt:nomDepartament><nt:numeroRegistreSortida>9011/18/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-07-31T13:24:20.000+02:00</nt:dataRegistreSortida><nt:idEstat>19</nt:idEstat><nt:nomEstat>Rebutjada sense accés</nt:nomEstat><nt:dataCreacio>2020-07-31T13:24:19.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-07-31T13:24:28.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio/><nt:dataRebuig>2020-08-11T00:01:11.000+02:00</nt:dataRebuig><nt:dataLimit>2020-08-10T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-14</nt:diesResten><nt:titolNotificacio>Titol Dades Oficina</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:notificacio><nt:idNotificacioNT>843180</nt:idNotificacioNT><nt:idNotificacioBO>Referència</nt:idNotificacioBO><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>GO</nt:idDepartament><nt:nomDepartament>GO Proves</nt:nomDepartament><nt:numeroRegistreSortida>9011/25/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-08-25T08:46:10.000+02:00</nt:dataRegistreSortida><nt:idEstat>3</nt:idEstat><nt:nomEstat>Dipositada</nt:nomEstat><nt:dataCreacio>2020-08-25T08:46:05.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-08-25T08:46:17.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio/><nt:dataLimit>2020-09-04T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>10</nt:diesResten><nt:titolNotificacio>Titol Dades Oficina</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:notificacio><nt:idNotificacioNT>843179</nt:idNotificacioNT><nt:idNotificacioBO>Referència</nt:idNotificacioBO><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>GO</nt:idDepartament><nt:nomDepartament>GO Proves</nt:nomDepartament><nt:numeroRegistreSortida>9011/24/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-08-25T08:39:23.000+02:00</nt:dataRegistreSortida><nt:idEstat>3</nt:idEstat><nt:nomEstat>Dipositada</nt:nomEstat><nt:dataCreacio>2020-08-25T08:39:18.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-08-25T08:39:40.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio/><nt:dataLimit>2020-09-04T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>10</nt:diesResten><nt:titolNotificacio>Titol Dades Oficina</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:dadesPaginacio><nt:numeroPagina>1</nt:numeroPagina><nt:resultatsPerPagina>5</nt:resultatsPerPagina><nt:totalResultats>17</nt:totalResultats><nt:totalPagines>4</nt:totalPagines></nt:dadesPaginacio></nt:resposta_nt_consultar_notificacions_destinatariEP></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Employee detail query for codiNotificacioTest. The canned body is an error saying the
	// notification does not exist, and the test still passes because it checks only for a non-null
	// response.
	@Test
	public void testConsultarDetallNotificacio()
			throws NotificacionsElectroniquesModuleExcepcion, XmlException {
		// The stub is registered before the request is built, so it is in place when the connector
		// call is made.
		mockConsultarDetallNotificacio();
		// Params
		PeticioNtConsultarDetallNotificacioEP dades = new ObjectFactory()
				.createPeticioNtConsultarDetallNotificacioEP();
		// String.valueOf turns the int id into the string field; for example, 242217 becomes
		// "242217".
		dades.setIdNotificacioNT(String.valueOf(codiNotificacioTest));

		// Crida al servei
		RespostaNtConsultarDetallNotificacioEP resposta = enotumConnector.getServeisEmpleatPublic(getFuncionari()).consultarDetallNotificacio(dades);
		Assert.assertNotNull(resposta);
	}

	// The canned detail reply carries an errors block holding a single PICAError instead of
	// notification detail data.
	private void mockConsultarDetallNotificacio() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598339231318NTE</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:07:12.819+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_CONSULTAR_DETALL_NOTIFICACIO_EP</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_CONSULTAR_DETALL_NOTIFICACIO_EP</res:CodigoCertificado><res:IdSolicitud>62917.936891824545</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_consultar_detall_notificacioEP xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:errors><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO002</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:errors></nt:resposta_nt_consultar_detall_notificacioEP></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Evidence query for codiNotificacioAmbEvidencies; the canned reply is again an errors block,
	// and only non-nullness is asserted.
	@Test
	public void testConsultarEvidenciesNotificacio() throws NotificacionsElectroniquesModuleExcepcion, XmlException {
		mockConsultarEvidenciesNotificacio();
		// Params
		PeticioNtConsultarEvidenciesNotificacio dades = new ObjectFactory()
				.createPeticioNtConsultarEvidenciesNotificacio();
		// Uses the evidence id rather than codiNotificacioTest; the two are equal only while both
		// keep their default value.
		dades.setIdNotificacioNT(String.valueOf(codiNotificacioAmbEvidencies));

		// Crida al servei
		RespostaNtConsultarEvidenciesNotificacio resposta = enotumConnector.getServeisEmpleatPublic(getFuncionari()).consultarEvidenciesNotificacio(dades);
		Assert.assertNotNull(resposta);
	}

	// The canned evidence reply has the same errors-only shape as the employee detail reply.
	private void mockConsultarEvidenciesNotificacio() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598339740269NTE</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:15:41.719+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_CONSULTAR_EVIDENCIES_NOTIFICACIO</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_CONSULTAR_EVIDENCIES_NOTIFICACIO</res:CodigoCertificado><res:IdSolicitud>41026.02581951321</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_consultar_evidencies_notificacio xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:errors><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO002</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:errors></nt:resposta_nt_consultar_evidencies_notificacio></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Employee request for a notification's PDF reference, addressed by the evidence id and
	// checked only for a non-null response.
	@Test
	public void testObtenirPDFNotificacio() throws NotificacionsElectroniquesModuleExcepcion, XmlException {
		mockObtenirPDFNotificacio();
		// Params
		PeticioNtReferenciaNotificacioPdfEp dades = new ObjectFactory()
				.createPeticioNtReferenciaNotificacioPdfEp();
		// Same evidence id as the evidence query, so a fallback send in setUp would feed both
		// tests the same created code.
		dades.setIdNotificacioNT(String.valueOf(codiNotificacioAmbEvidencies));

		// Crida al servei
		RespostaNtReferenciaNotificacioPdfEp resposta = enotumConnector.getServeisEmpleatPublic(getFuncionari()).obtenirPDFNotificacio(dades);
		Assert.assertNotNull(resposta);
	}

	// The canned PDF-reference reply holds only an errors block with one PICAError.
	private void mockObtenirPDFNotificacio() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598339951825NTE</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:19:13.391+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_REFERENCIA_NOTIFICACIO_PDF_EP</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario><res:NombreCompletoFuncionario>OTPICA</res:NombreCompletoFuncionario><res:NifFuncionario>11111111H</res:NifFuncionario><res:EMailFuncionario>prova@proves.example</res:EMailFuncionario></res:Funcionario></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_REFERENCIA_NOTIFICACIO_PDF_EP</res:CodigoCertificado><res:IdSolicitud>96248.15613469185</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_referencia_notificacio_pdf_ep xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:errors><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO002</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:errors></nt:resposta_nt_referencia_notificacio_pdf_ep></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Citizen-side counterpart of the recipient query. The user is identified by certificate and
	// profile instead of a nif, and the call goes through getServeisCiutada with no Funcionari.
	@Test
	public void testConsultarNotificacionsDestinatariCiutada()
			throws NotificacionsElectroniquesModuleExcepcion, IOException, XmlException {
		// The canned body lists five notifications, each with dadesVinculacio, and paging data of
		// 64695 results over 12939 pages (64695 / 5, an exact division). It has no PICAError
		// element.
		mockConsultarNotificacionsDestinatariCiutada();
		// Params
		PeticioNtConsultarNotificacionsDestinatari dades = new ObjectFactory()
				.createPeticioNtConsultarNotificacionsDestinatari();
		// The user block is a nested type of the request and is filled before being attached
		// through setUsuari.
		PeticioNtConsultarNotificacionsDestinatari.Usuari usuari = new ObjectFactory()
				.createPeticioNtConsultarNotificacionsDestinatariUsuari();
		// Reads the certificate resource at call time; a read failure surfaces as the IOException
		// the test declares.
		usuari.setCertificat64(toBase64String(CERT_CERTIFICAT_CRT));
		usuari.setPerfil(PERFIL);

		// The id interval and paging here are the same as in the employee query, so the two list
		// tests send identical criteria apart from how the requester is identified.
		CriterisNotificacioType notificacio = new ObjectFactory().createCriterisNotificacioType();
		IntervalValorsEnters codiNotificacio = new ObjectFactory().createIntervalValorsEnters();
		codiNotificacio.setValorInferior(BigInteger.valueOf(1));
		codiNotificacio.setValorSuperior(BigInteger.valueOf(9999999));
		notificacio.setCodiNotificacio(codiNotificacio);
		PaginacioType paginacio = new ObjectFactory().createPaginacioType();
		paginacio.setNumeroPagina(BigInteger.valueOf(1));
		paginacio.setResultatsPerPagina(BigInteger.valueOf(5));
		paginacio.setSentitOrdenacio(SENTIT_ORDENACIO);
		paginacio.setCampOrdenacio(CAMP_ORDENACIO);
		dades.setUsuari(usuari);
		dades.setNotificacio(notificacio);
		dades.setPaginacio(paginacio);

		// Crida al servei
		RespostaNtConsultarNotificacionsDestinatari resposta = enotumConnector.getServeisCiutada()
				.consultarNotificacionsDestinatari(dades);
		// As in the employee variant, only a non-null response and a null PICA error are required.
		Assert.assertNotNull(resposta);
		Assert.assertNull(resposta.getPICAError());
	}

	// Stub for the citizen list query, with the five-notification body described in the test.
	private void mockConsultarNotificacionsDestinatariCiutada() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598335514317NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T08:05:16.920+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_CONSULTAR_NOTIFICACIONS_DESTINATARI</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_CONSULTAR_NOTIFICACIONS_DESTINATARI</res:CodigoCertificado><res:IdSolicitud>27405.72355401154</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_consultar_notificacions_destinatari xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:notificacio><nt:idNotificacioNT>775288</nt:idNotificacioNT><nt:referencia>NT_bb00e869-6bee-491f-86b1-c824b994fab61592809961724</nt:referencia><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>OGE001</nt:idDepartament><nt:nomDepartament>Oficina Gestió Empresarial</nt:nomDepartament><nt:numeroRegistreSortida>9015/2499/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-06-22T11:00:11.000+02:00</nt:dataRegistreSortida><nt:idEstat>47</nt:idEstat><nt:nomEstat>Acceptada</nt:nomEstat><nt:dataCreacio>2020-06-22T11:00:07.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-06-22T11:00:22.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio>2020-06-22T11:59:08.000+02:00</nt:dataVisualitzacio><nt:dataAcceptacioRebuig>2020-06-22T11:59:09.000+02:00</nt:dataAcceptacioRebuig><nt:dataLimit>2020-07-02T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-53</nt:diesResten><nt:titolNotificacio>Acreditació d'equips d'atenció primària: Q0000000J</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/><nt:dadesVinculacio><nt:Expedient>FUE-2020-00521919</nt:Expedient><nt:Tramit>SAL017RENO</nt:Tramit><nt:NumeroCas>527QCCTL8</nt:NumeroCas></nt:dadesVinculacio></nt:notificacio><nt:notificacio><nt:idNotificacioNT>771566</nt:idNotificacioNT><nt:referencia>NT_4bd39a97-3635-45ea-8d32-bc80d28cc2471588666414021</nt:referencia><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>OGE001</nt:idDepartament><nt:nomDepartament>Oficina Gestió Empresarial</nt:nomDepartament><nt:numeroRegistreSortida>9015/2385/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-05-05T10:30:10.000+02:00</nt:dataRegistreSortida><nt:idEstat>23</nt:idEstat><nt:nomEstat>Rebutjada sense acció</nt:nomEstat><nt:dataCreacio>2020-05-05T10:30:05.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-05-05T10:30:21.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio>2020-05-05T10:32:09.000+02:00</nt:dataVisualitzacio><nt:dataAcceptacioRebuig>2020-05-16T00:16:02.000+02:00</nt:dataAcceptacioRebuig><nt:dataLimit>2020-05-15T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-101</nt:diesResten><nt:titolNotificacio>Acreditació entitats col·laboradores de la xarxa d'atenció de serveis socials: R</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/><nt:dadesVinculacio><nt:Expedient>FUE-2020-00521169</nt:Expedient><nt:Tramit>FAM0300003</nt:Tramit><nt:NumeroCas>YHQJWJ5NV</nt:NumeroCas></nt:dadesVinculacio></nt:notificacio><nt:notificacio><nt:idNotificacioNT>771562</nt:idNotificacioNT><nt:referencia>NT_9d48e2da-c7ba-472f-81b8-fea2a460870e1588665536551</nt:referencia><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>OGE001</nt:idDepartament><nt:nomDepartament>Oficina Gestió Empresarial</nt:nomDepartament><nt:numeroRegistreSortida>9015/2384/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-05-05T10:00:10.000+02:00</nt:dataRegistreSortida><nt:idEstat>23</nt:idEstat><nt:nomEstat>Rebutjada sense acció</nt:nomEstat><nt:dataCreacio>2020-05-05T10:00:05.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-05-05T10:00:21.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio>2020-05-05T10:01:14.000+02:00</nt:dataVisualitzacio><nt:dataAcceptacioRebuig>2020-05-16T00:16:21.000+02:00</nt:dataAcceptacioRebuig><nt:dataLimit>2020-05-15T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-101</nt:diesResten><nt:titolNotificacio>Acreditació entitats col·laboradores de la xarxa d'atenció de serveis socials: R</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/><nt:dadesVinculacio><nt:Expedient>FUE-2020-00521169</nt:Expedient><nt:Tramit>FAM0300003</nt:Tramit><nt:NumeroCas>YHQJWJ5NV</nt:NumeroCas></nt:dadesVinculacio></nt:notificacio><nt:notificacio><nt:idNotificacioNT>779597</nt:idNotificacioNT><nt:referencia>NT_f8003ef5-f6a4-4929-bebd-4009ef1be1331595435741605</nt:referencia><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>OGE001</nt:idDepartament><nt:nomDepartament>Oficina Gestió Empresarial</nt:nomDepartament><nt:numeroRegistreSortida>9015/2617/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-07-22T19:00:11.000+02:00</nt:dataRegistreSortida><nt:idEstat>23</nt:idEstat><nt:nomEstat>Rebutjada sense acció</nt:nomEstat><nt:dataCreacio>2020-07-22T19:00:03.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-07-22T19:00:21.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio>2020-07-31T13:10:57.000+02:00</nt:dataVisualitzacio><nt:dataAcceptacioRebuig>2020-08-02T00:00:30.000+02:00</nt:dataAcceptacioRebuig><nt:dataLimit>2020-08-01T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-23</nt:diesResten><nt:titolNotificacio>Activitats potencialment contaminants de l'atmosfera: autorització i notificació</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/><nt:dadesVinculacio><nt:Expedient>FUE-2020-00522552</nt:Expedient><nt:Tramit>DQA014MODI</nt:Tramit></nt:dadesVinculacio></nt:notificacio><nt:notificacio><nt:idNotificacioNT>777477</nt:idNotificacioNT><nt:referencia>REF_31005_1_2018_2</nt:referencia><nt:nomOrganisme>Generalitat de Catalunya</nt:nomOrganisme><nt:idDepartament>1DPBE000</nt:idDepartament><nt:nomDepartament>Departament de Treball, Afers Socials i Famílies</nt:nomDepartament><nt:numeroRegistreSortida>0406/2045/2020</nt:numeroRegistreSortida><nt:dataRegistreSortida>2020-07-15T13:58:50.000+02:00</nt:dataRegistreSortida><nt:idEstat>47</nt:idEstat><nt:nomEstat>Acceptada</nt:nomEstat><nt:dataCreacio>2020-07-15T13:58:44.000+02:00</nt:dataCreacio><nt:dataPublicacio>2020-07-15T13:59:00.000+02:00</nt:dataPublicacio><nt:dataVisualitzacio>2020-07-15T14:06:09.000+02:00</nt:dataVisualitzacio><nt:dataAcceptacioRebuig>2020-07-15T14:06:10.000+02:00</nt:dataAcceptacioRebuig><nt:dataLimit>2020-07-25T23:59:59.000+02:00</nt:dataLimit><nt:diesResten>-30</nt:diesResten><nt:titolNotificacio>Advertiment conveni/CCAE</nt:titolNotificacio><nt:numeroReintents/><nt:dataReintent/></nt:notificacio><nt:dadesPaginacio><nt:numeroPagina>1</nt:numeroPagina><nt:resultatsPerPagina>5</nt:resultatsPerPagina><nt:totalResultats>64695</nt:totalResultats><nt:totalPagines>12939</nt:totalPagines></nt:dadesPaginacio></nt:resposta_nt_consultar_notificacions_destinatari></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Citizen detail query; the certificate and profile go directly on the request instead of
	// inside a user block.
	@Test
	public void testConsultarDetallNotificacioCiutada()
			throws NotificacionsElectroniquesModuleExcepcion, IOException, XmlException {
		mockConsultarDetallNotificacioCiutada();
		// Params
		PeticioNtConsultarDetallNotificacio dades = new ObjectFactory()
				.createPeticioNtConsultarDetallNotificacio();
		// Uses the same id as the employee detail test.
		dades.setIdNotificacioNT(String.valueOf(codiNotificacioTest));
		dades.setCertificat64(toBase64String(CERT_CERTIFICAT_CRT));
		dades.setPerfil(PERFIL);

		// Crida al servei
		RespostaNtConsultarDetallNotificacio resposta = enotumConnector.getServeisCiutada()
				.consultarDetallNotificacio(dades);
		// Only non-nullness is asserted, so the canned error reply satisfies this test.
		Assert.assertNotNull(resposta);
		Assert.assertNotNull(resposta);
	}

	// Here the canned PICAError sits directly under the response element, without the errors
	// wrapper used in the employee detail reply.
	private void mockConsultarDetallNotificacioCiutada() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598340319868NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:25:21.511+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_CONSULTAR_DETALL_NOTIFICACIO</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_CONSULTAR_DETALL_NOTIFICACIO</res:CodigoCertificado><res:IdSolicitud>33740.82377825554</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_consultar_detall_notificacio xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO002</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:resposta_nt_consultar_detall_notificacio></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));

	}

	// Checks the citizen prepare call through prepararNotificacioCiutada, which sends the request;
	// the stub has to be in place first.
	@Test
	public void testPrepararNotificacioCiutada()
			throws NotificacionsElectroniquesModuleExcepcion, IOException, XmlException {
		mockPrepararNotificacioCiutada();
		// The id travels as a string, so the int field is converted before the helper builds its
		// request.
		RespostaNtPrepararNotificacio resposta = prepararNotificacioCiutada(String.valueOf(codiNotificacioTest));
		Assert.assertNotNull(resposta);
	}

	// The canned prepare reply is an errors block with a single PICAError, and the test asserts
	// only that a response exists.
	private void mockPrepararNotificacioCiutada() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598340595974NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T09:29:57.891+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_PREPARAR_NOTIFICACIO</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_PREPARAR_NOTIFICACIO</res:CodigoCertificado><res:IdSolicitud>73815.39476779726</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_preparar_notificacio xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:errors><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO001</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:errors></nt:resposta_nt_preparar_notificacio></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Builds a signed state-change request. dadesSignatura is marshalled to DOM and signed by
	// sign; the Signature element is then serialized and unmarshalled into SignatureType, and the
	// result is attached together with the certificate, profile and notification ids.
	@Test
	public void testModificarEstatNotificacioCiutada()
			throws XmlException, IOException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, KeyStoreException, CertificateException,
			UnrecoverableEntryException, KeyException, NotificacionsElectroniquesModuleExcepcion,
			JAXBException, MarshalException, XMLSignatureException, TransformerException,
			javax.xml.crypto.MarshalException {
		// The canned reply has status PeticioErronia and a validation PICAError, which still
		// satisfies the single non-null assertion.
		mockModificarEstatNotificacioCiutada();
		// Params
		PeticioNtModificarEstatNotificacio dades = new ObjectFactory()
				.createPeticioNtModificarEstatNotificacio();
		// Operation code sent as given; the prepare helper sends OBTENIR_NOTIFICACIO_PER_ACCEPTAR
		// for the matching step.
		dades.setCodiOperacio("ACCEPTAR_NOTIFICACIO");
		PeticioNtModificarEstatNotificacio.Usuari usuari = new ObjectFactory().createPeticioNtModificarEstatNotificacioUsuari();
		usuari.setCertificat64(toBase64String(CERT_CERTIFICAT_CRT));
		// The profile goes on the request itself, while the certificate goes inside the nested
		// Usuari block.
		dades.setPerfil(PERFIL);
		dades.setUsuari(usuari);

		PeticioNtModificarEstatNotificacio.Signatura signatura = new ObjectFactory().createPeticioNtModificarEstatNotificacioSignatura();

		// The data to sign is built locally from a RespostaNtPrepararNotificacio whose
		// dadesNotificacio is the literal "dades"; no prepare call is made by this test.
		RespostaNtPrepararNotificacio respostaNtPrepararNotificacio = new ObjectFactory().createRespostaNtPrepararNotificacio();
		RespostaNtPrepararNotificacio.DadesSignatura dadesSignatura = new ObjectFactory().createRespostaNtPrepararNotificacioDadesSignatura();
		dadesSignatura.setDadesNotificacio("dades");
		respostaNtPrepararNotificacio.setDadesSignatura(dadesSignatura);
		// The same string goes into signatura.data, so the plain data and the signed XML carry
		// identical text.
		signatura.setData(respostaNtPrepararNotificacio.getDadesSignatura().getDadesNotificacio());
		PeticioNtModificarEstatNotificacio.Signatura.Signatura2 signatura2 = new ObjectFactory().createPeticioNtModificarEstatNotificacioSignaturaSignatura2();
		// An empty DOMResult lets the marshaller create a new Document node, which is why the
		// later casts of this node to Document hold.
		DOMResult res = new DOMResult();
		// Wrapping the object in a JAXBElement with the nt namespace and the local name
		// dadesSignatura gives the marshaller an explicit root element. The unchecked cast of
		// getClass supplies the Class parameter the constructor needs.
		JAXBContext.newInstance(dadesSignatura.getClass()).createMarshaller().marshal(
				new JAXBElement<RespostaNtPrepararNotificacio.DadesSignatura>(new QName("http://gencat.net/scsp/esquemes/productes/nt", "dadesSignatura"),
						(Class<RespostaNtPrepararNotificacio.DadesSignatura>) dadesSignatura.getClass(), dadesSignatura), res);
		Node node = res.getNode();
		// sign adds a Signature child to the document element in place and returns the same node
		// it received.
		Node signatureNode = sign(node);
		// Takes the first element whose tag name is Signature. This matches because sign sets no
		// namespace prefix on its DOMSignContext, so the element's qualified name is plain
		// Signature.
		Node signedNode = ((Document) signatureNode).getElementsByTagName("Signature").item(0);
		StringWriter writer = new StringWriter();
		// This transformer serializes only the Signature subtree to text, without an XML
		// declaration, so the text can be read back as a standalone document.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(signedNode), new StreamResult(writer));
		// Reading the text back through the SignatureType binding turns the DOM signature into the
		// object the request model holds. The cast requires the unmarshaller to return a
		// JAXBElement wrapper.
		SignatureType signatureType = ((JAXBElement<SignatureType>) JAXBContext.newInstance(SignatureType.class).createUnmarshaller().unmarshal((new StringReader(writer.toString())))).getValue();
		// The signature is nested as SignatureType inside Signatura2, then inside Signatura, then
		// inside the request; each level is set before the request receives the outer one.
		signatura2.setSignature(signatureType);
		signatura.setSignatura(signatura2);
		dades.setSignatura(signatura);

		// The id to change is codiNotificacioTest, as a string.
		String idNotificacioNT = String.valueOf(codiNotificacioTest);

		PeticioNtModificarEstatNotificacio.Notificacio notificacio = new ObjectFactory()
				.createPeticioNtModificarEstatNotificacioNotificacio();
		notificacio.setIdNotificacioNT(idNotificacioNT);
		// The department id goes only in the notificacio block of this request, while the prepare
		// helper puts it on the request itself.
		notificacio.setIdDepartament(ID_DEPARTAMENT);
		dades.setNotificacio(notificacio);

		// Crida al servei
		RespostaNtModificarEstatNotificacio resposta = enotumConnector.getServeisCiutada()
				.modificarEstatNotificacio(dades);
		// Passes with the canned PeticioErronia reply, because only non-nullness is checked.
		Assert.assertNotNull(resposta);
	}

	// The canned state-change reply has error status and a PICAError whose cause is a schema
	// validation message about the signatura element.
	private void mockModificarEstatNotificacioCiutada() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598345799962NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T10:56:40.970+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioErronia</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_MODIFICAR_ESTAT_NOTIFICACIO</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_MODIFICAR_ESTAT_NOTIFICACIO</res:CodigoCertificado><res:IdSolicitud>50106.50620655952</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_modificar_estat_notificacio xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00GN002</pic:CodiError><pic:Error>200</pic:Error><pic:Descripcio>Error validant la sol·licitud.</pic:Descripcio><pic:Causa>Error validant els paràmetres de la sol·licitud. Element has xsi:nil attribute but is not nillable in element signatura@http://gencat.net/scsp/esquemes/productes/nt</pic:Causa></pic:PICAError></nt:resposta_nt_modificar_estat_notificacio></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Produces an enveloped XML Signature over the whole document. It uses a SHA-1 digest with the
	// enveloped-signature transform, the RSA-SHA1 signature method and inclusive canonical XML
	// without comments, keyed from the PKCS12 keystore. The node must be a Document, since it is
	// cast and its document element becomes the signature's parent.
	private Node sign(Node doc) throws NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, KeyStoreException,
			CertificateException, IOException, UnrecoverableEntryException,
			KeyException, MarshalException, XMLSignatureException,
			TransformerException, javax.xml.crypto.MarshalException {

		// The DOM mechanism factory creates every signature part below, and its KeyInfoFactory
		// builds the key data.
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		DigestMethod dm = fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null);

		// The enveloped-signature transform leaves the Signature element itself out of the digest,
		// so inserting that element into the signed document does not change the digest.
		Transform transform = fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null);

		// An empty URI references the whole document that contains the signature; the type and id
		// are left null.
		Reference ref = fac.newReference("", dm, Collections.singletonList(transform), null, null);

		SignatureMethod sm = fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null);

		CanonicalizationMethod cm = fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null);

		// SignedInfo combines canonicalization, the signature method and the single reference, and
		// it is the part that is actually signed.
		SignedInfo si = fac.newSignedInfo(cm, sm, Collections.singletonList(ref));

		// The keystore is loaded from a classpath resource with certificatePassword; the stream is
		// closed right after loading, since KeyStore keeps no hold on it.
		KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
		InputStream ksin = this.getClass().getResourceAsStream("/cert/CPISA-2_idCAT_00.p12");
		ks.load(ksin, certificatePassword.toCharArray());
		ksin.close();

		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// The cast assumes the alias holds a private-key entry; any other entry type throws
		// ClassCastException here.
		KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(certificatePassword.toCharArray()));
		// KeyValue carries the public key taken from the entry's certificate, matching the private
		// key read below.
		KeyValue kv = kif.newKeyValue(entry.getCertificate().getPublicKey());

		// The same certificate is wrapped alone in a list, so the X509Data holds exactly one
		// certificate.
		X509Certificate cert = (X509Certificate) entry.getCertificate();

		List<X509Certificate> x509 = new ArrayList<X509Certificate>();
		x509.add(cert);
		X509Data x509Data = kif.newX509Data(x509);

		// KeyInfo lists the X509Data first and the KeyValue second, in the order they are added
		// here.
		List<XMLStructure> items = new ArrayList<XMLStructure>();
		items.add(x509Data);
		items.add(kv);

		KeyInfo ki = kif.newKeyInfo(items);

		// The private key is read with privateKeyPassword, unlike the entry read above, which used
		// certificatePassword.
		PrivateKey privateKey = (PrivateKey) ks.getKey(alias, privateKeyPassword.toCharArray());

		// With the document element as parent, the Signature is appended as its last child and
		// lies inside the data it signs; the enveloped transform accounts for that.
		DOMSignContext dsc = new DOMSignContext(privateKey, ((Document)doc).getDocumentElement());

		XMLSignature signature = fac.newXMLSignature(si, ki);

		// Canonicalizes, digests and signs, then inserts the Signature element into doc in place.
		signature.sign(dsc);

		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);

		Transformer trans = factory.newTransformer();
		OutputStream os = new ByteArrayOutputStream();
		trans.transform(new DOMSource(doc), new StreamResult(os));

		// Returns the same node it was given, now holding the Signature child, which the caller
		// searches by tag name.
		return doc;
	}

	// Citizen PDF-reference request with certificate, profile and id; the canned reply holds only
	// an errors block, and only non-nullness is checked.
	@Test
	public void testReferenciaNotificacioPdfCiutada()
			throws NotificacionsElectroniquesModuleExcepcion, IOException, XmlException {
		mockReferenciaNotificacioPdfCiutada();
		// Params
		PeticioNtReferenciaNotificacioPdf dades = new ObjectFactory().createPeticioNtReferenciaNotificacioPdf();
		// Like the other citizen requests, this one sends the certificate as base64 text together
		// with the profile.
		dades.setCertificat64(toBase64String(CERT_CERTIFICAT_CRT));
		dades.setPerfil(PERFIL);
		dades.setIdNotificacioNT(String.valueOf(codiNotificacioTest));

		// Crida al servei
		RespostaNtReferenciaNotificacioPdf resposta = enotumConnector.getServeisCiutada()
				.referenciaNotificacioPdf(dades);
		// Any non-null reply passes, including the errors-only body registered above.
		Assert.assertNotNull(resposta);
	}

	// The canned reply for the citizen PDF reference carries an errors block with one PICAError.
	private void mockReferenciaNotificacioPdfCiutada() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598345516999NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T10:51:58.586+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_REFERENCIA_NOTIFICACIO_PDF</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_REFERENCIA_NOTIFICACIO_PDF</res:CodigoCertificado><res:IdSolicitud>16937.30952283946</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_referencia_notificacio_pdf xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:errors><pic:PICAError xmlns:pic=\"http://gencat.net/scsp/esquemes/PicaError\"><pic:CodiError>PROD00BO002</pic:CodiError><pic:Error>1010</pic:Error><pic:Descripcio>S'ha produit un error intern en l'accés a E-Notum.</pic:Descripcio><pic:Causa>La notificació indicada no existeix</pic:Causa></pic:PICAError></nt:errors></nt:resposta_nt_referencia_notificacio_pdf></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Password request for NIF and bustiaEmail through the citizen services, which needs neither a
	// certificate nor a Funcionari.
	@Test
	public void testObtenirParaulaPas() throws NotificacionsElectroniquesModuleExcepcion, XmlException {
		// The canned reply carries a ResultatParaulaPas holding an IdentificadorParaulaPas value,
		// with no errors.
		mockObtenirParaulaPas();
		// Params
		PeticioNtObtenirParaulaPas dades = new ObjectFactory().createPeticioNtObtenirParaulaPas();
		// The NIF and mailbox go inside a nested DadesParaulaPas block, which is then attached to
		// the request.
		PeticioNtObtenirParaulaPas.DadesParaulaPas dadesParaulaPas = new ObjectFactory()
				.createPeticioNtObtenirParaulaPasDadesParaulaPas();
		dadesParaulaPas.setNif(NIF);
		dadesParaulaPas.setBustiaCorreu(bustiaEmail);
		dades.setDadesParaulaPas(dadesParaulaPas);

		// Crida al servei
		RespostaNtObtenirParaulaPas resposta = enotumConnector.getServeisCiutada().obtenirParaulaPas(dades);
		// Only non-nullness is checked; the returned identifier is not read.
		Assert.assertNotNull(resposta);
	}

	// Stub for the password request, with the success body described in the test.
	private void mockObtenirParaulaPas() throws XmlException {
		IPICAServiceSincron servei = mock(IPICAServiceSincron.class);
		when(picaService.getPicaWebServiceSincronInstance(ArgumentMatchers.any(String.class))).thenReturn(servei);
		when(picaService.ferPeticioAlServei(servei)).thenReturn(CridaSincronaResponseDocument.Factory.parse(
				"<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\"><res:Atributos><res:IdPeticion>1598345925414NTC</res:IdPeticion><res:NumElementos>1</res:NumElementos><res:TimeStamp>2020-08-25T10:58:47.315+02:00</res:TimeStamp><res:Estado><res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado></res:Estado><res:CodigoCertificado>NT_OBTENIR_PARAULA_PAS</res:CodigoCertificado><res:CodigoProducto>NT</res:CodigoProducto><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:IdSolicitanteOriginal>GO</res:IdSolicitanteOriginal></res:Atributos><res:Transmisiones><res:TransmisionDatos><res:DatosGenericos><res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor><res:Solicitante><res:IdentificadorSolicitante>GO</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante><res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante><res:Transmision><res:CodigoCertificado>NT_OBTENIR_PARAULA_PAS</res:CodigoCertificado><res:IdSolicitud>31809.088301334763</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-25</res:FechaGeneracion></res:Transmision></res:DatosGenericos><res:DatosEspecificos><nt:resposta_nt_obtenir_paraula_pas xmlns:nt=\"http://gencat.net/scsp/esquemes/productes/nt\"><nt:ResultatParaulaPas><nt:IdentificadorParaulaPas>bd090a68-fc27-4ac2-abb9-5d01e1815e69</nt:IdentificadorParaulaPas></nt:ResultatParaulaPas></nt:resposta_nt_obtenir_paraula_pas></res:DatosEspecificos></res:TransmisionDatos></res:Transmisiones></res:Respuesta></ws:cridaSincronaResponse>"));
	}

	// Builds and sends a citizen prepare request for the given id, with certificate, profile and
	// department. No stub is set here, so each caller must install one first.
	private RespostaNtPrepararNotificacio prepararNotificacioCiutada(String codiNotificacio)
			throws NotificacionsElectroniquesModuleExcepcion, IOException {
		// Params
		PeticioNtPrepararNotificacio dades = new ObjectFactory().createPeticioNtPrepararNotificacio();
		// Operation code sent as given; it is not read anywhere else in this class.
		dades.setCodiOperacio("OBTENIR_NOTIFICACIO_PER_ACCEPTAR");
		dades.setIdNotificacioNT(codiNotificacio);
		dades.setIdDepartament(ID_DEPARTAMENT);
		// Certificate and profile go directly on the request, as in the citizen detail and
		// PDF-reference requests.
		dades.setCertificat64(toBase64String(CERT_CERTIFICAT_CRT));
		dades.setPerfil(PERFIL);

		// Crida al servei
		return enotumConnector.getServeisCiutada().prepararNotificacio(dades);
	}

	// Builds a new Funcionari on each call from the three property fields; every employee-side
	// connector call receives one.
	private Funcionari getFuncionari() {
		Funcionari funcionari = new Funcionari();
        funcionari.setNombreFuncionario(nombreFuncionario);
        funcionari.setNifFuncionario(nifFuncionario);
        funcionari.setEmailFuncionario(emailFuncionario);
        return funcionari;
	}

	// Reads a classpath resource fully into memory and returns its base64 text. The finally block
	// closes the stream whether encoding succeeds or throws.
	private String toBase64String(String resource) throws IOException {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(resource);
			return Base64Utils.encode(IOUtils.toByteArray(is));
		} finally {
			// The guard avoids calling close when the stream was never assigned.
			if (is != null) {
				is.close();
			}
		}
	}

	// Builds a complete send request and calls the employee services with it. The request holds
	// office data, email and SMS alerts, one PDF document and one notification addressed to a
	// single recipient. It returns the first created code, so it depends on whatever picaService
	// answers at the time of the call: the canned send reply in testEnviarNotificacions, or the
	// mock's defaults when setUp calls it.
	private int enviarNotificacio() throws NotificacionsElectroniquesModuleExcepcion, IOException {
		// Params
		PeticioNtEnviarNotificacions dades = new ObjectFactory().createPeticioNtEnviarNotificacions();
		// TramesaType gathers office data, alerts, documents and notifications; they are attached
		// to it only at the end.
		TramesaType tramesa = new ObjectFactory().createTramesaType();
		// The office data carries the footer, the message and the title; the canned list replies
		// show the same title text on each notification.
		DadesOficiType dadesOficina = new ObjectFactory().createDadesOficiType();
		dadesOficina.setPeuRecurs("Peu Recurs");
        dadesOficina.setMissatge("Testing enviar notificacions");
        dadesOficina.setTitol("Titol Dades Oficina");
        // The alert block carries both an email, whose sender is bustiaEmail, and an SMS message.
        DadesAvisosType dadesAvisos = new ObjectFactory().createDadesAvisosType();
        EmailType email = new ObjectFactory().createEmailType();
        email.setAssumpte("Assumpte");
        email.setEmissor(bustiaEmail);
        email.setMissatge("Missatge");
        dadesAvisos.setEmail(email);
        SmsType sms = new ObjectFactory().createSmsType();
        sms.setMissatge("Missatge sms");
        dadesAvisos.setSms(sms);
        // The documents wrapper holds a list with exactly one DocumentType, filled through index
        // 0.
        TramesaType.Documents documents = new ObjectFactory().createTramesaTypeDocuments();
        List<DocumentType> llistaDocuments = new ArrayList<DocumentType>();
        llistaDocuments.add(new ObjectFactory().createDocumentType());
        llistaDocuments.get(0).setNom("prova_connector_PICA_NT.pdf");
        // getResource(...).getPath() yields a filesystem path, so the PDF must exist as a plain
        // file on disk, not inside a jar, for readFileToByteArray to open it.
        String fullPath = this.getClass().getResource("/documents/prova_connector_PICA_NT.pdf").getPath();
		// The whole PDF is read into memory and stored base64-encoded as the document's data.
		llistaDocuments.get(0).setDades(Base64Utils.encode(FileUtils.readFileToByteArray(new File(fullPath))));
        llistaDocuments.get(0).setTipus(TIPUS_RESOLUCIO);
        documents.setDocument(llistaDocuments);
        // One notification entry is created, and the reference and recipients below are set on it
        // through index 0.
        List<DadesNotificacioType> dadesNotificacio = new ArrayList<DadesNotificacioType>();
        dadesNotificacio.add(new ObjectFactory().createDadesNotificacioType());
        dadesNotificacio.get(0).setReferencia(REFERENCIA);
        dadesNotificacio.get(0).setAccessibleParaulaPas(false);
        // The recipients wrapper holds a single DestinatariType, carrying the mailbox, NIF, name,
        // surnames and RAO_SOCIAL.
        DadesNotificacioType.Destinataris destinataris = new ObjectFactory().createDadesNotificacioTypeDestinataris();
        List<DestinatariType> destinatari = new ArrayList<DestinatariType>();
        destinatari.add(new ObjectFactory().createDestinatariType());
        destinatari.get(0).setBustiaCorreu(bustiaEmail);
        destinatari.get(0).setNif(NIF);
        destinatari.get(0).setNom(NOM);
        destinatari.get(0).setPrimerCognom(PRIMER_COGNOM);
        destinatari.get(0).setRaoSocial(RAO_SOCIAL);
        destinatari.get(0).setSegonCognom(SEGON_COGNOM);
        destinataris.setDestinatari(destinatari);
        dadesNotificacio.get(0).setDestinataris(destinataris);
        dadesNotificacio.get(0).setAccessibleParaulaPas(true);
        // The four parts built above are attached to the tramesa, and the tramesa is attached to
        // the request.
        tramesa.setDadesOfici(dadesOficina);
        tramesa.setDadesAvisos(dadesAvisos);
        tramesa.setDocuments(documents);
        tramesa.setNotificacio(dadesNotificacio);
		dades.setTramesa(tramesa);

		// Crida al servei
		RespostaNtEnviarNotificacions resposta = enotumConnector.getServeisEmpleatPublic(getFuncionari()).enviarNotificacions(dades);
		Assert.assertNotNull(resposta);
		// The canned send reply has no errors element, which is what this assertion requires.
		Assert.assertNull(resposta.getErrors());

		// Dades del resultat
		List<BigInteger> codisNotificacio = resposta.getNotificacionsCreades().getCodiNotificacio();
		Assert.assertNotNull(codisNotificacio);
		// intValue keeps only the low 32 bits, so a code above Integer.MAX_VALUE would come back
		// changed; a code such as 843180 fits.
		return codisNotificacio.get(0).intValue();
	}

}
