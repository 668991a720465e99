/*
 * Pairs a numeric result code, such as SUCCESS, CANCELED, TIME_OUT or PENDING, with a description.
 */
package org.zalvario.games.longnards.rest.model;

public class StatusResponse {

    public static final int SUCCESS = 0;
    public static final int CANCELED = 1;
    public static final int TIME_OUT = 2;
    public static final int PENDING = 3;

    private int code;

    private String description;

    public StatusResponse() {
    }

    public StatusResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Two responses match when their codes match, whatever their descriptions. hashCode returns
     * the code, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof StatusResponse)) return false;

        StatusResponse that = (StatusResponse) o;

        return code == that.getCode();
    }

    @Override
    public int hashCode() {
        return code;
    }
}
