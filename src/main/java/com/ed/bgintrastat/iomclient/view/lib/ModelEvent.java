/*
 * The result of one ModelAction: a status, the data the action produced and the messages it
 * collected. A new event counts as a success with no data and an empty, mutable message list.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.util.ArrayList;
import java.util.List;

public class ModelEvent {

    public enum Status { SUCCESS, ERROR, SEVERE }

    private Status status = Status.SUCCESS;
    private Object data;
    private List<String> messages = new ArrayList<String>();

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isSevere() {
        return status == Status.SEVERE;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
