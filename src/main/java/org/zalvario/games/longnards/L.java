package org.zalvario.games.longnards;

/** Short name of AppLog, used by older screens. */
public class L extends AppLog {
}
