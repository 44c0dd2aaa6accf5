package it.fenbezo.model.http.response.error;

// error della response: codice e messaggio del servizio.
public class ResponseError {
    public String code;
    public String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
