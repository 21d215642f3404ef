/*
 * Loads the Spring context from the core configuration, takes the NT connector bean and calls one
 * of its operations, chosen by name on the command line, with a request read from an XML file.
 * With three or more arguments it builds a Funcionari and uses the public-employee services;
 * otherwise it uses the citizen services. The method is found by reflection on the services
 * object, and its request is parsed with the XMLBeans Factory of the parameter type. The response
 * is printed, or the method and cause of a connector error.
 */
package cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques;

import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.exepcions.NotificacionsElectroniquesModuleExcepcion;
import cat.gencat.ctti.canigo.arch.integration.notificacionselectroniques.impl.NotificacionsElectroniquesConnectorImpl;
import cat.gencat.pica.api.peticio.beans.Funcionari;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.xmlbeans.impl.schema.DocumentFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Exemple: la part de l'aplicacio que carrega el connector amb Spring i en crida una operacio.
 * Arguments: nom de l'operacio, fitxer de la peticio i, per a l'empleat public, NIF, nom i correu
 * del funcionari.
 */
public class ExempleNotificacionsElectroniques {

    public static void main(final String[] args) throws Exception {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml")) {
            final NotificacionsElectroniquesConnector connector = context
                    .getBean(NotificacionsElectroniquesConnectorImpl.BEAN_NAME, NotificacionsElectroniquesConnector.class);
            final Object serveis;
            // args[2] is the NIF, and the name and email are optional and left null when absent;
            // "enviarNotificacions peticio.xml 12345678Z" gives a Funcionari with only the NIF.
            if (args.length > 2) {
                final Funcionari funcionari = new Funcionari();
                funcionari.setNifFuncionario(args[2]);
                funcionari.setNombreFuncionario(args.length > 3 ? args[3] : null);
                funcionari.setEmailFuncionario(args.length > 4 ? args[4] : null);
                serveis = connector.getServeisEmpleatPublic(funcionari);
            } else {
                serveis = connector.getServeisCiutada();
            }
            // getMethods also lists inherited public methods, and the first one with the requested
            // name and exactly one parameter is used.
            for (final Method metode : serveis.getClass().getMethods()) {
                if (metode.getName().equals(args[0]) && metode.getParameterCount() == 1) {
                    // Generated XMLBeans document types expose a static Factory field, so it is
                    // read with get(null).
                    final DocumentFactory<?> factory = (DocumentFactory<?>) metode.getParameterTypes()[0]
                            .getField("Factory").get(null);
                    try {
                        System.out.println(metode.invoke(serveis, factory.parse(new File(args[1]))));
                    } catch (final InvocationTargetException e) {
                        // invoke wraps whatever the operation throws in InvocationTargetException;
                        // only the connector's own exception is reported, and anything else is
                        // rethrown.
                        if (!(e.getCause() instanceof NotificacionsElectroniquesModuleExcepcion)) {
                            throw e;
                        }
                        final NotificacionsElectroniquesModuleExcepcion error = (NotificacionsElectroniquesModuleExcepcion) e
                                .getCause();
                        System.out.println("Error a " + error.getMetode() + ": " + error.getCausa());
                    }
                    // Returning after the first match means the unknown-operation message is
                    // printed only when no method matched.
                    return;
                }
            }
            System.out.println("Operacio desconeguda: " + args[0]);
        }
    }
}
