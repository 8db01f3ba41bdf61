package redsocial;

import java.util.UUID;

/**
 * Stand-in for the social network's sign-in SDK, which is not rebuilt here: it signs in at once and
 * gives the identity that the provider would give for the account of the email typed on Login.
 */
public class CuentaRedSocial {
	public static final String TIPO = "facebook";
	public final String email;
	public final String id;
	public final String token;

	public CuentaRedSocial(String email) {
		this.email = email;
		this.id = String.valueOf(email.toLowerCase().hashCode() & 0x7fffffffL);
		this.token = UUID.randomUUID().toString().replace("-", "");
	}
}
