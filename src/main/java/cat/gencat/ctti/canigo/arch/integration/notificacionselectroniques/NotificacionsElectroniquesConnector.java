package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques;

import cat.gencat.pica.api.peticio.beans.Funcionari;

/**
 * Connector de notificacions electroniques (NT) a traves de PICA.
 */
public interface NotificacionsElectroniquesConnector {

    /**
     * Serveis per a la ciutadania, sense funcionari.
     *
     * @return un nou objecte de serveis
     */
    ServeisCiutada getServeisCiutada();

    /**
     * Serveis per a l'empleat public.
     *
     * @param funcionari
     *            Informacio del funcionari que fa les peticions.
     * @return un nou objecte de serveis
     */
    ServeisEmpleatPublic getServeisEmpleatPublic(Funcionari funcionari);
}
