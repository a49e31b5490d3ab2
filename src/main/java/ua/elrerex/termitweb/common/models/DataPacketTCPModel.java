/*
 * Mutable holder for one packet's command byte, a single data byte and a byte array, with plain
 * getters and setters and no checks.
 */
package ua.elrerex.termitweb.common.models;

public class DataPacketTCPModel {
    private byte command;//команда
    private byte data;//данные
    private byte[] msg;//массив данных

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public byte[] getMsg() {
        return msg;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }
}
