package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.utils;

import org.w3c.dom.Node;

/**
 * Utilitats XML del connector de notificacions electroniques.
 */
public final class NotificacionsElectroniquesXMLUtils {

    /**
     * Cerca en profunditat, en ordre de document, el node amb el nom qualificat indicat.
     *
     * @param node
     *            node on comença la cerca; ell mateix també es compara
     * @param nom
     *            nom qualificat, prefix inclòs (per exemple nt:resposta_nt_enviar_notificacions)
     * @return el primer node amb aquest nom, o null si no n'hi ha cap
     */
    public static Node findNode(final Node node, final String nom) {
        if (nom.equals(node.getNodeName())) {
            return node;
        }
        for (Node fill = node.getFirstChild(); fill != null; fill = fill.getNextSibling()) {
            final Node trobat = findNode(fill, nom);
            if (trobat != null) {
                return trobat;
            }
        }
        return null;
    }
}
