/*
 * Tests the connector as Spring loads it from the core configuration, over the simulated PICA
 * wrapper. Before each test a Mockito spy of the wrapper records every PICA response and is
 * injected into the connector. Most tests then read the last recorded response to check the
 * certificate code and the official's NIF, and check that the returned element is the operation's
 * NT response carrying the request's text. Other tests cover modality registration for each URL,
 * the reuse of the request id by one services object, and how PICA and parse failures are wrapped.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl.NotificacionsElectroniquesConnectorImpl;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl.ServeisBaseImpl;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl.ServeisEmpleatPublicImpl;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.utils.NotificacionsElectroniquesXMLUtils;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.ctti.canigo.arch.integration.pica.impl.PicaServiceWrapperSimulat;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarDetallNotificacioEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarEvidenciesNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtConsultarNotificacionsDestinatariEPDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEntregarCanvisEstatNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEntregarErrorsNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtEnviarNotificacionsDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtModificarEstatNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtObtenirParaulaPasDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtPrepararNotificacioDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfDocument;
import net.gencat.scsp.esquemes.productes.nt.PeticioNtReferenciaNotificacioPdfEpDocument;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.w3c.dom.Node;

/**
 * Proves del connector tal com el carrega l'aplicacio, amb Spring, sobre el PICA substitut. Un espia
 * del PICA desa cada resposta de PICA per comprovar que s'ha enviat.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "classpath:cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
public class NotificacionsElectroniquesConnectorTest {

    private static final String NS_NT = "http://gencat.net/scsp/esquemes/productes/nt";

    // Employee calls send this NIF and expect it back in NifFuncionario; citizen calls expect an
    // empty string, which the simulator writes when there is no Funcionari.
    private static final String NIF = "12345678Z";

    // Several tests cast this bean to NotificacionsElectroniquesConnectorImpl, so the bean must be
    // of that class.
    @Autowired
    @Qualifier("notificacionsElectroniquesService")
    private NotificacionsElectroniquesConnector connector;

    // The same wrapper bean the connector uses; comprovarModalitats reads from it the modalities
    // that the connector registered.
    @Autowired
    private IPicaServiceWrapper picaService;

    // This property and the four below are the values every registered modality is expected to
    // carry.
    @Value("${notificacionsElectroniques.urlPica}")
    private String urlPica;

    @Value("${notificacionsElectroniques.finalitat}")
    private String finalitat;

    @Value("${notificacionsElectroniques.passwordType}")
    private String passwordType;

    @Value("${notificacionsElectroniques.nifEmisor}")
    private String nifEmisor;

    @Value("${notificacionsElectroniques.nomEmisor}")
    private String nomEmisor;

    private IPicaServiceWrapper espia;

    // JUnit 4 creates a new test instance for each test method, so valor sees only the responses
    // of the current test.
    private final List<CridaSincronaResponseDocument> respostesPica = new ArrayList<>();

    @Before
    public void setUp() {
        // The spy forwards to the real simulated wrapper, so the request is still answered from
        // the request itself.
        espia = Mockito.spy(picaService);
        // callRealMethod builds the simulated answer, which is recorded and then returned
        // unchanged, so the connector parses the same object the test inspects.
        Mockito.doAnswer(crida -> {
            final CridaSincronaResponseDocument resposta = (CridaSincronaResponseDocument) crida.callRealMethod();
            respostesPica.add(resposta);
            return resposta;
        }).when(espia).ferPeticioAlServei(Mockito.any());
        ((NotificacionsElectroniquesConnectorImpl) connector).setPicaService(espia);
    }

    // Configuracio

    @Test
    public void setUrlPicaRegistraLesModalitats() {
        // First checks the modalities for the configured URL, then that setUrlPica registers them
        // all again under the new base URL.
        comprovarModalitats(urlPica);
        final NotificacionsElectroniquesConnectorImpl impl = (NotificacionsElectroniquesConnectorImpl) connector;
        try {
            impl.setUrlPica("http://localhost:8080/altra/");
            comprovarModalitats("http://localhost:8080/altra/");
        } finally {
            // Spring caches the test context across test methods, so the configured URL is
            // restored for the tests that follow.
            impl.setUrlPica(urlPica);
        }
    }

    // Empleat public

    @Test
    public void enviarNotificacions() throws Exception {
        // The first argument of comprovar is the PICA service the operation must reach, checked
        // against CodigoCertificado.
        comprovar("NT_ENVIAR_NOTIFICACIONS", NIF, "enviar_notificacions", empleat().enviarNotificacions(
                PeticioNtEnviarNotificacionsDocument.Factory.parse(peticio("enviar_notificacions"))));
    }

    @Test
    public void consultarNotificacionsDestinatariEP() throws Exception {
        comprovar("NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP", NIF, "consultar_notificacions_destinatariEP",
                empleat().consultarNotificacionsDestinatari(PeticioNtConsultarNotificacionsDestinatariEPDocument.Factory
                        .parse(peticio("consultar_notificacions_destinatariEP"))));
    }

    @Test
    public void consultarDetallNotificacioEP() throws Exception {
        comprovar("NT_CONSULTAR_DETALL_NOTIFICACIO_EP", NIF, "consultar_detall_notificacioEP",
                empleat().consultarDetallNotificacio(PeticioNtConsultarDetallNotificacioEPDocument.Factory
                        .parse(peticio("consultar_detall_notificacioEP"))));
    }

    @Test
    public void consultarEvidenciesNotificacio() throws Exception {
        comprovar("NT_CONSULTAR_EVIDENCIES_NOTIFICACIO", NIF, "consultar_evidencies_notificacio",
                empleat().consultarEvidenciesNotificacio(PeticioNtConsultarEvidenciesNotificacioDocument.Factory
                        .parse(peticio("consultar_evidencies_notificacio"))));
    }

    @Test
    public void entregarCanvisEstatNotificacions() throws Exception {
        // This operation is not on the ServeisEmpleatPublic interface, hence the cast; note that
        // the service name differs from the request's element name.
        comprovar("NT_ENTREGAR_CANVI_ESTAT_NOTIFICACIO", NIF, "entregar_canvis_estat_notificacions",
                ((ServeisEmpleatPublicImpl) empleat()).entregarCanvisEstatNotificacions(
                        PeticioNtEntregarCanvisEstatNotificacionsDocument.Factory
                                .parse(peticio("entregar_canvis_estat_notificacions"))));
    }

    @Test
    public void errorEnviamentNotificacio() throws Exception {
        // Likewise, service NT_ERROR_ENVIAMENT_NOTIFICACIO is reached with a
        // peticio_nt_entregar_errors_notificacions request.
        comprovar("NT_ERROR_ENVIAMENT_NOTIFICACIO", NIF, "entregar_errors_notificacions",
                ((ServeisEmpleatPublicImpl) empleat()).errorEnviamentNotificacio(
                        PeticioNtEntregarErrorsNotificacionsDocument.Factory.parse(peticio("entregar_errors_notificacions"))));
    }

    @Test
    public void obtenirPDFNotificacio() throws Exception {
        comprovar("NT_REFERENCIA_NOTIFICACIO_PDF_EP", NIF, "referencia_notificacio_pdf_ep", empleat().obtenirPDFNotificacio(
                PeticioNtReferenciaNotificacioPdfEpDocument.Factory.parse(peticio("referencia_notificacio_pdf_ep"))));
    }

    // Ciutada

    @Test
    public void consultarNotificacionsDestinatari() throws Exception {
        // Citizen services send no Funcionari, so the expected NIF is empty.
        comprovar("NT_CONSULTAR_NOTIFICACIONS_DESTINATARI", "", "consultar_notificacions_destinatari",
                connector.getServeisCiutada().consultarNotificacionsDestinatari(
                        PeticioNtConsultarNotificacionsDestinatariDocument.Factory
                                .parse(peticio("consultar_notificacions_destinatari"))));
    }

    @Test
    public void consultarDetallNotificacio() throws Exception {
        comprovar("NT_CONSULTAR_DETALL_NOTIFICACIO", "", "consultar_detall_notificacio", connector.getServeisCiutada()
                .consultarDetallNotificacio(
                        PeticioNtConsultarDetallNotificacioDocument.Factory.parse(peticio("consultar_detall_notificacio"))));
    }

    @Test
    public void prepararNotificacio() throws Exception {
        comprovar("NT_PREPARAR_NOTIFICACIO", "", "preparar_notificacio", connector.getServeisCiutada()
                .prepararNotificacio(PeticioNtPrepararNotificacioDocument.Factory.parse(peticio("preparar_notificacio"))));
    }

    @Test
    public void modificarEstatNotificacio() throws Exception {
        comprovar("NT_MODIFICAR_ESTAT_NOTIFICACIO", "", "modificar_estat_notificacio", connector.getServeisCiutada()
                .modificarEstatNotificacio(
                        PeticioNtModificarEstatNotificacioDocument.Factory.parse(peticio("modificar_estat_notificacio"))));
    }

    @Test
    public void referenciaNotificacioPdf() throws Exception {
        comprovar("NT_REFERENCIA_NOTIFICACIO_PDF", "", "referencia_notificacio_pdf", connector.getServeisCiutada()
                .referenciaNotificacioPdf(
                        PeticioNtReferenciaNotificacioPdfDocument.Factory.parse(peticio("referencia_notificacio_pdf"))));
    }

    @Test
    public void obtenirParaulaPas() throws Exception {
        comprovar("NT_OBTENIR_PARAULA_PAS", "", "obtenir_paraula_pas",
                connector.getServeisCiutada().obtenirParaulaPas(paraulaPas()));
    }

    // ServeisBaseImpl

    @Test
    public void getServeisCiutadaAmbFuncionariEnviaElFuncionari() throws Exception {
        ((NotificacionsElectroniquesConnectorImpl) connector).getServeisCiutada(funcionari()).obtenirParaulaPas(paraulaPas());
        // The implementation's getServeisCiutada overload that takes a Funcionari sends the
        // official's NIF even to citizen operations.
        assertEquals(NIF, valor("NifFuncionario"));
    }

    @Test
    public void unObjecteDeServeisReusaLaSevaSolicitud() throws Exception {
        // A services object keeps one IdSolicitud across its calls, while a new object from the
        // connector gets another.
        final ServeisCiutada serveis = connector.getServeisCiutada();
        serveis.obtenirParaulaPas(paraulaPas());
        final String idSolicitud = valor("IdSolicitud");
        // IdPeticion is digits followed by NTE, for example "123NTE".
        assertTrue(valor("IdPeticion").matches("\\d+NTE"));
        serveis.obtenirParaulaPas(paraulaPas());
        assertEquals(idSolicitud, valor("IdSolicitud"));
        connector.getServeisCiutada().obtenirParaulaPas(paraulaPas());
        assertNotEquals(idSolicitud, valor("IdSolicitud"));
        ((ServeisBaseImpl) serveis).setIdSolicitud("SOL-1");
        // setIdSolicitud on the implementation replaces the kept id for later calls.
        serveis.obtenirParaulaPas(paraulaPas());
        assertEquals("SOL-1", valor("IdSolicitud"));
    }

    // Errors

    @Test
    public void unServeiNoRegistratDonaLErrorDePica() throws Exception {
        // Built without Spring, so no modality is registered in the fresh wrapper, and the
        // simulated crearPeticio throws PICAException.
        final NotificacionsElectroniquesConnectorImpl senseModalitats = new NotificacionsElectroniquesConnectorImpl();
        senseModalitats.setPicaService(new PicaServiceWrapperSimulat());
        final NotificacionsElectroniquesModuleExcepcion e = assertThrows(NotificacionsElectroniquesModuleExcepcion.class,
                () -> senseModalitats.getServeisCiutada().obtenirParaulaPas(paraulaPas()));
        // The PICA failure is wrapped with method name realitzarPeticio and its message as the
        // cause.
        assertEquals("realitzarPeticio", e.getMetode());
        assertTrue(e.getExcepcioBase() instanceof PICAException);
        assertEquals(e.getExcepcioBase().getMessage(), e.getCausa());
    }

    @Test
    public void unaRespostaEnUnAltreEspaiDeNomsNoEsParseja() throws Exception {
        // doReturn replaces the recording answer for this test. The canned response holds both
        // operations' response elements under the nt prefix, but in another namespace.
        Mockito.doReturn(CridaSincronaResponseDocument.Factory.parse("<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\""
                + " xmlns:nt=\"urn:altre\"><nt:resposta_nt_obtenir_paraula_pas/><nt:resposta_nt_enviar_notificacions/>"
                + "</ws:cridaSincronaResponse>")).when(espia).ferPeticioAlServei(Mockito.any());
        // Both operations are expected to fail with the parse error, so neither accepts an element
        // from another namespace.
        comprovarErrorDeParseig("obtenirParaulaPas", assertThrows(NotificacionsElectroniquesModuleExcepcion.class,
                () -> connector.getServeisCiutada().obtenirParaulaPas(paraulaPas())));
        comprovarErrorDeParseig("enviarNotificacions", assertThrows(NotificacionsElectroniquesModuleExcepcion.class,
                () -> empleat().enviarNotificacions(
                        PeticioNtEnviarNotificacionsDocument.Factory.parse(peticio("enviar_notificacions")))));
    }

    private void comprovarErrorDeParseig(final String metode, final NotificacionsElectroniquesModuleExcepcion e) {
        assertEquals(metode, e.getMetode());
        assertEquals("Error al parsejar l'objecte de resposta", e.getCausa());
        assertTrue(e.getExcepcioBase() instanceof XmlException);
    }

    private void comprovarModalitats(final String url) {
        final Map<String, ProducteModalitat> modalitats = picaService.getModalitats();
        // 13 modalities, keyed by service name.
        assertEquals(13, modalitats.size());
        for (final Map.Entry<String, ProducteModalitat> modalitat : modalitats.entrySet()) {
            final ProducteModalitat producte = modalitat.getValue();
            assertEquals(url + modalitat.getKey(), producte.getUrlPICA());
            assertEquals("NT", producte.getCodProducto());
            assertEquals(modalitat.getKey(), producte.getCodCertificado());
            assertEquals(finalitat, producte.getFinalidad());
            assertEquals(passwordType, producte.getPasswordType());
            assertEquals(nifEmisor, producte.getNifEmisor());
            assertEquals(nomEmisor, producte.getNombreEmisor());
        }
    }

    /**
     * Comprova que la peticio ha anat al servei PICA indicat amb el NIF indicat, i que la resposta es
     * l'element de resposta de l'operacio amb el contingut de la peticio.
     */
    private void comprovar(final String servei, final String nif, final String operacio, final XmlObject resposta) {
        assertEquals(servei, valor("CodigoCertificado"));
        assertEquals(nif, valor("NifFuncionario"));
        // getDomNode of a document object is the document node, so its first child is the root
        // element.
        final Node arrel = resposta.getDomNode().getFirstChild();
        assertEquals(NS_NT, arrel.getNamespaceURI());
        assertEquals("resposta_nt_" + operacio, arrel.getLocalName());
        // The request holds "&amp;", parsed to "&", and the simulator copies the content, so
        // "preparar_notificacio & ç" shows escaping and non-ASCII text survive the round trip.
        assertEquals(operacio + " & ç", text(arrel, "nt:dada"));
    }

    private String valor(final String element) {
        // Reads the last PICA response; the res: prefix must match the simulator's, since findNode
        // compares qualified names.
        return text(respostesPica.get(respostesPica.size() - 1).getDomNode(), "res:" + element);
    }

    private static String text(final Node pare, final String element) {
        final Node node = NotificacionsElectroniquesXMLUtils.findNode(pare, element);
        // An element with no child, such as a citizen call's NifFuncionario, gives "".
        return node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
    }

    private static String peticio(final String operacio) {
        // peticio("obtenir_paraula_pas") gives a peticio_nt_obtenir_paraula_pas root with one
        // nt:dada; the simulator renames peticio_ to resposta_, giving the
        // resposta_nt_obtenir_paraula_pas that comprovar expects.
        return "<nt:peticio_nt_" + operacio + " xmlns:nt=\"" + NS_NT + "\"><nt:dada>" + operacio
                + " &amp; ç</nt:dada></nt:peticio_nt_" + operacio + ">";
    }

    private static PeticioNtObtenirParaulaPasDocument paraulaPas() throws XmlException {
        return PeticioNtObtenirParaulaPasDocument.Factory.parse(peticio("obtenir_paraula_pas"));
    }

    // Each call returns a new services object from the connector.
    private ServeisEmpleatPublic empleat() {
        return connector.getServeisEmpleatPublic(funcionari());
    }

    // Name and email are filled in, but only the NIF is checked.
    private static Funcionari funcionari() {
        final Funcionari funcionari = new Funcionari();
        funcionari.setNifFuncionario(NIF);
        funcionari.setNombreFuncionario("Nom");
        funcionari.setEmailFuncionario("nom@exemple.cat");
        return funcionari;
    }
}
