package cat.gencat.pica.api.peticio.beans;

/**
 * Stand-in for the PICA client's bean of the specific data of a request: its id and XML text.
 */
public class DadesEspecifiques {

    private String idSolicitud;

    private String dadesXML;

    public String getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(String idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    public String getDadesXML() {
        return dadesXML;
    }

    public void setDadesXML(String dadesXML) {
        this.dadesXML = dadesXML;
    }
}
