/*
 * Plain mutable bean holding a public employee's name, NIF and email as strings; its setters store
 * each value as given.
 */
package cat.gencat.pica.api.peticio.beans;

/**
 * Stand-in for the PICA client's bean of the public employee who makes a request.
 */
public class Funcionari {

    private String nombreFuncionario;

    private String nifFuncionario;

    private String emailFuncionario;

    public String getNombreFuncionario() {
        return nombreFuncionario;
    }

    public void setNombreFuncionario(String nombreFuncionario) {
        this.nombreFuncionario = nombreFuncionario;
    }

    public String getNifFuncionario() {
        return nifFuncionario;
    }

    public void setNifFuncionario(String nifFuncionario) {
        this.nifFuncionario = nifFuncionario;
    }

    public String getEmailFuncionario() {
        return emailFuncionario;
    }

    public void setEmailFuncionario(String emailFuncionario) {
        this.emailFuncionario = emailFuncionario;
    }
}
