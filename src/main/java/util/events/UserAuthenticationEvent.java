/*
 * Reports whether authentication succeeded together with an optional token; a null token becomes
 * Optional.empty, so getToken never returns null and toString then prints Optional.empty.
 */
package util.events;

import java.util.Optional;

public class UserAuthenticationEvent {
	private boolean authenticated;
	private Optional<String> token;

	public UserAuthenticationEvent(boolean authenticated, String token) {
		this.authenticated = authenticated;
		this.token = Optional.ofNullable(token);
	}

	public Optional<String> getToken() {
		return token;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public String toString() {
		return String.format("UserAuthenticationEvent [authenticated=%s, token=%s]", authenticated, token);
	}
}
