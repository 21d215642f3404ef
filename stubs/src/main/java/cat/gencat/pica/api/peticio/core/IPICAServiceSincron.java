package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Funcionari;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import java.util.List;

/**
 * Stand-in for the PICA client's synchronous service: the members the connector calls.
 */
public interface IPICAServiceSincron {

    void setFuncionari(Funcionari funcionari);

    void setDadesEspecifiques(List<DadesEspecifiques> dadesEspecifiques);

    void crearPeticio(String idPeticio) throws PICAException;
}
