package ua.elrerex.termitweb.common.models;

/**
 * An error posted on the EventBus; MainActivity shows its message on FragmentError.
 */
public class ErrorPacketTCPModel {
    private String message;//текст ошибки

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
