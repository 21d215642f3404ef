package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.pica.api.peticio.beans.ProducteModalitat;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.util.Map;

/**
 * Stand-in for the PICA module's Spring wrapper: the members the connector calls.
 */
public interface IPicaServiceWrapper {

    /**
     * @return the modalities registered by name; the map itself, so callers may add to it
     */
    Map<String, ProducteModalitat> getModalitats();

    /**
     * @return a new synchronous service for the modality registered under the name
     */
    IPICAServiceSincron getPicaWebServiceSincronInstance(String nomServei);

    /**
     * Sends the request prepared on the service and returns PICA's answer.
     */
    CridaSincronaResponseDocument ferPeticioAlServei(IPICAServiceSincron servei);
}
