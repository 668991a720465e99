/*
 * Declares a settings manager class that has no members.
 */
package org.zalvario.games.longnards.settings;

public class GameSettingsManager {
}
