/*
 * Answers each request locally from its own data: the PICA attributes (IdPeticion, certificate and
 * product codes, and the official's NIF, empty without a Funcionari) and, for each specific data,
 * a transmission with its IdSolicitud and an NT element renamed from peticio_ to resposta_ that
 * holds copies of the request root's children. crearPeticio throws PICAException when no modality
 * is registered under the service name, and XML errors become IllegalStateException.
 */
package cat.gencat.ctti.canigo.arch.integration.pica.impl;

import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the PICA module's wrapper and for the PICA server with the NT service behind it,
 * with no network. Each request is answered from the request alone: the PICA attributes of the
 * call and, for each specific data, the NT response element of the request's operation holding a
 * copy of the request's content.
 */
public class PicaServiceWrapperSimulat implements IPicaServiceWrapper {

    private static final String NS_WS = "http://com/generalitat/mp/ws";

    private static final String NS_RES = "http://gencat.net/scsp/esquemes/respuesta";

    private static final String NS_NT = "http://gencat.net/scsp/esquemes/productes/nt";

    private final Map<String, ProducteModalitat> modalitats = new HashMap<>();

    @Override
    public Map<String, ProducteModalitat> getModalitats() {
        return modalitats;
    }

    @Override
    public IPICAServiceSincron getPicaWebServiceSincronInstance(final String nomServei) {
        return new ServeiSincronSimulat(nomServei, modalitats.get(nomServei));
    }

    @Override
    public CridaSincronaResponseDocument ferPeticioAlServei(final IPICAServiceSincron servei) {
        final ServeiSincronSimulat peticio = (ServeiSincronSimulat) servei;
        try {
            final DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            final DocumentBuilder constructor = fabrica.newDocumentBuilder();
            final Document document = constructor.newDocument();
            final Element respuesta = afegir(afegir(document, NS_WS, "ws:cridaSincronaResponse"), NS_RES,
                    "res:Respuesta");
            final Element atributos = afegir(respuesta, NS_RES, "res:Atributos");
            afegir(atributos, NS_RES, "res:IdPeticion").setTextContent(peticio.idPeticio);
            afegir(atributos, NS_RES, "res:CodigoCertificado").setTextContent(peticio.modalitat.getCodCertificado());
            afegir(atributos, NS_RES, "res:CodigoProducto").setTextContent(peticio.modalitat.getCodProducto());
            afegir(afegir(atributos, NS_RES, "res:Funcionario"), NS_RES, "res:NifFuncionario")
                    .setTextContent(peticio.funcionari == null ? "" : peticio.funcionari.getNifFuncionario());
            final Element transmisiones = afegir(respuesta, NS_RES, "res:Transmisiones");
            for (final DadesEspecifiques dades : peticio.dadesEspecifiques) {
                final Element transmision = afegir(transmisiones, NS_RES, "res:TransmisionDatos");
                afegir(afegir(afegir(transmision, NS_RES, "res:DatosGenericos"), NS_RES, "res:Transmision"), NS_RES,
                        "res:IdSolicitud").setTextContent(dades.getIdSolicitud());
                final Element arrelPeticio = constructor.parse(new InputSource(new StringReader(dades.getDadesXML())))
                        .getDocumentElement();
                final Element contingut = afegir(afegir(transmision, NS_RES, "res:DatosEspecificos"), NS_NT,
                        "nt:" + arrelPeticio.getLocalName().replaceFirst("^peticio_", "resposta_"));
                for (Node fill = arrelPeticio.getFirstChild(); fill != null; fill = fill.getNextSibling()) {
                    contingut.appendChild(document.importNode(fill, true));
                }
            }
            return CridaSincronaResponseDocument.Factory.parse(document);
        } catch (ParserConfigurationException | SAXException | IOException | XmlException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element afegir(final Node pare, final String espaiNoms, final String nom) {
        final Document document = pare instanceof Document ? (Document) pare : pare.getOwnerDocument();
        return (Element) pare.appendChild(document.createElementNS(espaiNoms, nom));
    }

    /**
     * The request as the connector prepares it, bound to the modality registered under its
     * service name, if any.
     */
    private static class ServeiSincronSimulat implements IPICAServiceSincron {

        private final String nomServei;

        private final ProducteModalitat modalitat;

        private Funcionari funcionari;

        private List<DadesEspecifiques> dadesEspecifiques;

        private String idPeticio;

        ServeiSincronSimulat(final String nomServei, final ProducteModalitat modalitat) {
            this.nomServei = nomServei;
            this.modalitat = modalitat;
        }

        @Override
        public void setFuncionari(final Funcionari funcionari) {
            this.funcionari = funcionari;
        }

        @Override
        public void setDadesEspecifiques(final List<DadesEspecifiques> dadesEspecifiques) {
            this.dadesEspecifiques = dadesEspecifiques;
        }

        @Override
        public void crearPeticio(final String idPeticio) throws PICAException {
            if (modalitat == null) {
                throw new PICAException("No hi ha cap modalitat registrada per al servei " + nomServei);
            }
            this.idPeticio = idPeticio;
        }
    }
}
