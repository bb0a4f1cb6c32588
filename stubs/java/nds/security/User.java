/* Stand-in for the platform's user record. */
package nds.security;

public class User {
	public int id;
	public String name;
	public String passwordHash;
	public boolean isActive;
	public String description;
	public String clientDomain;
	public int adClientId;
	public String email;
}
