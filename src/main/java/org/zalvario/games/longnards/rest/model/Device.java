/*
 * Plain data holder describing a device: language, uid, operating system and version.
 */
package org.zalvario.games.longnards.rest.model;

public class Device {

    public Long _id;

    public String lang;

    public String uid;

    public String os;

    public String version;

}
