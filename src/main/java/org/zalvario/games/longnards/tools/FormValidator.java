package org.zalvario.games.longnards.tools;

public class FormValidator {
	
	/**
	 * Accepts one or more Latin letters, digits, underscores or hyphens. An empty string is
	 * rejected, and null throws.
	 */
	public boolean loginValidate(String login) {
		/**
		 * Validate login with regular expression
		 * 
		 * @param login
		 *            login for validation
		 * @return true valid login, false invalid login
		 */

		return login.matches("[a-zA-Z_0-9-]+");
	}
	
	
}
