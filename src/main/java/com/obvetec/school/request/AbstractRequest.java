/*
 * Generic holder wrapping one payload object of type T behind getData and setData.
 */
package com.obvetec.school.request;

public class AbstractRequest<T> {
    private T dto;

    public T getData() {
        return dto;
    }

    public void setData(T dto) {
        this.dto = dto;
    }
}
