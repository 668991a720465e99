/*
 * Chat roles, each a distinct bit, so several roles can combine in one mask.
 */
package org.zalvario.games.longnards.rest.model.chat;

public enum Role {

    ROLE_USER(0x01), ROLE_MODER(0x02), ROLE_ADMIN(0x04), ROLE_ANIMATOR(0x08), ROLE_PREMIUM(0x10);

    public final int id;

    Role(int id) {
        this.id = id;
    }
}
