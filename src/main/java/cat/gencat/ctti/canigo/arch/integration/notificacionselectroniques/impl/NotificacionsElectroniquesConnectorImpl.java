/*
 * Configures the NT (electronic notification) integration and creates the service objects that
 * callers use. Every service object gets the same PICA wrapper. When setUrlPica is called, the
 * class builds one ProducteModalitat for each of thirteen NT service names from the current URL,
 * purpose, password type and issuer data. It then merges them into the wrapper's modalitats map.
 * ServeisCiutadaImpl later asks the wrapper for service instances under six of those same names.
 * The wrapper must be injected before setUrlPica runs.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.NotificacionsElectroniquesConnector;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisCiutada;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.ServeisEmpleatPublic;
import cat.gencat.ctti.canigo.arch.integration.pica.IPicaServiceWrapper;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.beans.ProducteModalitat;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificacionsElectroniquesConnectorImpl implements NotificacionsElectroniquesConnector {

    private static final Logger log = LoggerFactory.getLogger(NotificacionsElectroniquesConnectorImpl.class);

    /**
     * Service name to product configuration. It is created on the first generarServeis call and
     * then reused, so later builds overwrite the same thirteen keys.
     */
    private HashMap<String, ProducteModalitat> serveis;
    /** PicaServiceWrapper */
    private IPicaServiceWrapper picaService;

    private String finalitat;

    private String urlPica;

    private String passwordType;

    private String nifEmisor;

    private String nomEmisor;

    public static final String BEAN_NAME = "notificacionsElectroniquesService";

    @Override
    public ServeisCiutada getServeisCiutada() {
        // Returns a new object on each call. Its funcionari is null, so realitzarPeticio passes
        // null to servei.setFuncionari.
        return new ServeisCiutadaImpl(this.picaService);
    }

    /**
     * Overload outside the interface; the given funcionari is attached to every request the
     * returned object sends.
     */
    public ServeisCiutada getServeisCiutada(final Funcionari funcionari) {
        return new ServeisCiutadaImpl(this.picaService, funcionari);
    }

    @Override
    public ServeisEmpleatPublic getServeisEmpleatPublic(final Funcionari funcionari) {
        // Each call builds a fresh object that shares this connector's wrapper.
        return new ServeisEmpleatPublicImpl(this.picaService, funcionari);
    }

    public IPicaServiceWrapper getPicaService() {
        return picaService;
    }

    public void setPicaService(IPicaServiceWrapper picaService) {
        this.picaService = picaService;
    }

    public String getFinalitat() {
        return finalitat;
    }

    public void setFinalitat(String finalitat) {
        this.finalitat = finalitat;
    }

    public String getUrlPica() {
        return urlPica;
    }

    /**
     * Desa la URL de PICA i registra les modalitats dels serveis NT al wrapper de PICA.
     */
    public void setUrlPica(String urlPica) {
        // Order matters. generarServeis copies finalitat, passwordType, nifEmisor and nomEmisor as
        // they are at this moment, so those setters must run before this one. picaService must
        // already be set, or the putAll below throws. Calling this again rebuilds and re-registers the
        // same keys, replacing the earlier entries.
        this.urlPica = urlPica;
        this.generarServeis();
        this.picaService.getModalitats().putAll(serveis);
    }

    private void generarServeis() {
        if (this.serveis == null) {
            this.serveis = new HashMap<>();
        }
        // Each name is used both as the map key and as the certificate code, and it is also
        // appended to the base URL.
        String[] nomServeis = { "NT_ENVIAR_NOTIFICACIONS", "NT_CONSULTAR_NOTIFICACIONS_DESTINATARI_EP",
                "NT_CONSULTAR_DETALL_NOTIFICACIO_EP", "NT_CONSULTAR_EVIDENCIES_NOTIFICACIO",
                "NT_ENTREGAR_CANVI_ESTAT_NOTIFICACIO", "NT_ERROR_ENVIAMENT_NOTIFICACIO", "NT_REFERENCIA_NOTIFICACIO_PDF_EP",
                "NT_CONSULTAR_NOTIFICACIONS_DESTINATARI", "NT_CONSULTAR_DETALL_NOTIFICACIO", "NT_PREPARAR_NOTIFICACIO",
                "NT_MODIFICAR_ESTAT_NOTIFICACIO", "NT_REFERENCIA_NOTIFICACIO_PDF", "NT_OBTENIR_PARAULA_PAS" };

        // Thirteen iterations. Each one builds a new product from the current field values and
        // replaces any earlier entry with the same name.
        for (String nomServei : nomServeis) {
            ProducteModalitat producte = this.getProducteModalitat(nomServei);
            this.serveis.put(nomServei, producte);
        }
    }

    private ProducteModalitat getProducteModalitat(String nomServei) {
        ProducteModalitat producte = new ProducteModalitat();
        // The name is appended directly, with no separator, so a base of "base/" yields
        // "base/NT_PREPARAR_NOTIFICACIO". The base must carry its own trailing separator. A null
        // urlPica makes the StringBuffer constructor throw NullPointerException.
        producte.setUrlPICA((new StringBuffer(urlPica)).append(nomServei).toString());
        // The product code is fixed for all thirteen entries; only the certificate code and URL
        // differ between them.
        producte.setCodProducto("NT");
        producte.setCodCertificado(nomServei);
        // The values copied here are whatever the setters held when setUrlPica ran. Setting them
        // afterwards does not change products already registered.
        producte.setFinalidad(finalitat);
        producte.setPasswordType(passwordType);
        producte.setNifEmisor(nifEmisor);
        producte.setNombreEmisor(nomEmisor);
        return producte;
    }

    /**
     * @return the passwordType
     */
    public String getPasswordType() {
        return passwordType;
    }

    /**
     * @param passwordType
     *            the passwordType to set
     */
    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    /**
     * @return the nifEmisor
     */
    public String getNifEmisor() {
        return nifEmisor;
    }

    /**
     * @param nifEmisor
     *            the nifEmisor to set
     */
    public void setNifEmisor(String nifEmisor) {
        this.nifEmisor = nifEmisor;
    }

    /**
     * @return the nomEmisor
     */
    public String getNomEmisor() {
        return nomEmisor;
    }

    /**
     * @param nomEmisor
     *            the nomEmisor to set
     */
    public void setNomEmisor(String nomEmisor) {
        this.nomEmisor = nomEmisor;
    }

}
