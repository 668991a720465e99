/*
 * Join callback that only holds a RoomInvites controller and overrides nothing here.
 */
package app.profile;

import app.join.CustomRoomJoiner;

public final class ControllerCallback implements CustomRoomJoiner.JoinCallback {

    public final RoomInvites controller;

    public ControllerCallback(RoomInvites controller){
        this.controller = controller;
    }
}
