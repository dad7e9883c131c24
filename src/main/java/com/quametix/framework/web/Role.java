/*
 * Defines access roles as single-bit flags in a long. Each role's group holds its own bit plus the
 * group bits of the parents passed at creation, so a group covers the role and all its ancestors.
 * The static constants are built in declaration order by r(), which registers each role in
 * allRoles and, by type, in the app or API list and bitmask. Parents must therefore be declared
 * before their children. allowedRoles ORs groups into a mask, and hasPermission or has tests a
 * user's role bits against such a mask.
 */
package com.quametix.framework.web;

import java.util.ArrayList;
import java.util.List;

public class Role
{

	/**
	 * 2 to the power of the bit index; for example, index 3 gives 8.
	 */
	protected long bit;
	/**
	 * For example, NOC_ADMIN (bit 32, parent SUPER_ADMIN 8) gets 40, and SERVICE_ADMIN (bit 16,
	 * parent NOC_ADMIN) gets 16|40 = 56.
	 */
	protected long group;
	protected String displayName;
	protected String varName;
	/**
	 * The display name lowercased with spaces replaced by underscores, so "Read only" becomes
	 * "read_only".
	 */
	protected String name;
	protected String desc;
	protected Type type;
	/**
	 * Lists of all the app, api and other roles configured.
	 */
	public static final List<Role> allAppRoles = new ArrayList<Role> ();
	public static final List<Role> allApiRoles = new ArrayList<Role> ();
	public static final List<Role> allRoles = new ArrayList<Role> ();
	public static final Role UNAUTH_USER = sysRole(1, "UNAUTH_USER", "Unauthenticated User", "User who has not signed in");
	public static final Role USER = sysRole(2, "USER", "Authenticated User", "User who has signed in");
	public static final Role SUPER_ADMIN = sysRole(3, "SUPER_ADMIN", "Quametix Super Admin User", "User who is a quametix super admin");
	public static final Role NOC_ADMIN = sysRole(5, "NOC_ADMIN", "Quametix Noc Admin User", "User who is a quametix Noc admin", SUPER_ADMIN);
	/**
	 * Declared after NOC_ADMIN although its index is lower, because r() reads the parent's group
	 * while building this role.
	 */
	public static final Role SERVICE_ADMIN = sysRole(4, "SERVICE_ADMIN", "Quametix Admin User", "User who is a quametix admin", NOC_ADMIN);
	public static final Role ADMIN_FINANCE = sysRole(26, "FINANCE", "Quametix Finance User", "User who is a quametix user finance", NOC_ADMIN);
	public static final Role SERVICE_DEV_SUPPORT = sysRole(7, "SERVICE_DEV_SUPPORT","Quametix User Dev Support User", "User who is a quametix dev support user", SERVICE_ADMIN,ADMIN_FINANCE);
	public static final Role SERVICE_SUPPORT = sysRole(6, "SERVICE_SUPPORT", "Quametix User Support", "User who is a quametix user support", SERVICE_DEV_SUPPORT);
	public static final Role READ_ONLY = sysRole(8, "READ_ONLY", "Read only", "Quametix user with read only access to data browser ", SERVICE_SUPPORT);
	public static final Role FULL_ACCESS = apiRole(20, "FULL_ACCESS", "Full Access", "");

	/**
	 * These declarations come after the role constants, so they have no initializer: one would run
	 * later and reset any bits that sysRole or apiRole calls above had set.
	 */
	private static long ALL_APP_ROLES;
	private static long ALL_API_ROLES;

	public static final Role[] adminConsRoles = {SUPER_ADMIN,NOC_ADMIN,SERVICE_ADMIN,SERVICE_DEV_SUPPORT,SERVICE_SUPPORT,READ_ONLY,ADMIN_FINANCE};


	protected static Role appRole(int bitIndex, String varName,String displayName, String desc, Role... parent)
	{
		return r(bitIndex, varName, displayName, desc, Type.APP, parent);
	}
	
	protected static Role apiRole(int bitIndex, String varName,String displayName, String desc, Role... parent)
	{
		return r(bitIndex, varName, displayName, desc, Type.API, parent);
	}	
	protected static Role sysRole(int bitIndex, String varName, String displayName, String desc, Role... parent)
	{
		return r(bitIndex, varName, displayName, desc, Type.SYSTEM, parent);
	}

	private static Role r(int bitIndex, String varName, String displayName, String desc, Type type, Role... parent) {
		Role r = new Role();
		r.bit = (int) Math.pow(2, bitIndex);
		r.varName = varName;
		r.displayName = displayName;
		r.name = displayName.toLowerCase()
							.replace(' ', '_');
		r.desc = desc;
		r.group = r.bit;
		r.type = type;
		for (Role pr : parent) {
			r.group |= pr.group;
		}
		// Duplicates by bit or display name are checked only against app and API roles already
		// registered; system roles go only into allRoles.
		if(allAppRoles.contains(r))
			throw new RuntimeException(" A app role "+r.displayName+"(index : "+r.bit+") already exists");
		if(allApiRoles.contains(r))
			throw new RuntimeException(" A api role "+r.displayName+"(index : "+r.bit+") already exists");
		if(r.type.equals(Type.APP)){
			allAppRoles.add(r);
			ALL_APP_ROLES|=r.bit;
		}
		if(r.type.equals(Type.API)){
			allApiRoles.add(r);
			ALL_API_ROLES|=r.bit;
		}
		allRoles.add(r);
		return r;
	}

	public boolean eq(long r) {
		return (r == bit);
	}

	/**
	 * True when this role's bit is set in mask r; eq instead needs r to be exactly this bit.
	 */
	public boolean in(long r) {
		return ((bit & r) != 0);
	}

	/**
	 * Any of roles in @roles matches the user roles @r
	 */
	public static boolean has(long r, Role... roles) {
		for (Role role : roles) {
			if ((role.bit() & r) != 0) {
				return true;
			}
		}
		return false;
	}

	public static String getAppRolesCSV(long r) {
		return getRolesCSV(r, false);
	}
	/**
	 * Walks the chosen list in registration order and cuts the trailing ", "; when nothing
	 * matches, the result is an empty string.
	 */
	public static String getRolesCSV(long r, boolean includeSysRole) {
		StringBuilder sb = new StringBuilder("");
		List<Role> rolesList = new ArrayList<Role>();
		rolesList = includeSysRole ? allRoles : allAppRoles;
		for (Role role : rolesList) {
			if (role.in(r)) {
				sb.append(role.displayName).append(", ");
			}
		}

		String csv = sb.toString();

		//get rid of the trailing ','
		if (csv.length() > 2) {
			csv = csv.substring(0, csv.length()-2);
		}

		return csv;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Role)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		Role r = (Role) obj;
		// Roles match on an equal bit or an equal display name, while hashCode uses only the bit.
		return (r.bit == bit) || (r.displayName.equals(this.displayName));
	}

	public long bit() {
		return bit;
	}

	@Override
	public int hashCode() {
		return new Long(bit).hashCode();
	}

	public String name() {
		return this.name;
	}

	public String varName() {
		return this.varName;
	}
	
	public String displayName() {
		return this.displayName;
	}

	public String desc() {
		return this.desc;
	}

	public long group() {
		return group;
	}
	
	public static long allAppRoles(){
		return ALL_APP_ROLES;
	}

	public static long allApiRoles(){
		return ALL_API_ROLES;
	}

	public static boolean hasPermission(long rolesAllowedForUser, long allowedRoles)
	{
		return (rolesAllowedForUser & allowedRoles) != 0;
	}

	/**
	 * Because each group carries ancestor bits, allowing SERVICE_ADMIN yields 56, which also
	 * admits users holding NOC_ADMIN or SUPER_ADMIN.
	 */
	public static long allowedRoles(Role... roles)
	{
		long allowedRoles = 0;
		for(Role r : roles)
		{
			allowedRoles |= r.group();
		}
		return allowedRoles;
	}

	public boolean show(long allowedRoles)
	{
		//don't show privileges of the children. Unless a specific child is enabled.
		return in(allowedRoles) && (!isAnyParentRoleEnabled(allowedRoles));
	}
	/**
	 * Checks if any of the parent role has been enabled.
	 */
	public boolean isAnyParentRoleEnabled(long allowedRoles){
		// The group with this role's own bit cleared, leaving only ancestor bits; for
		// SERVICE_ADMIN that is 40.
		long bitOffed = group & (~bit);
		return ((allowedRoles & bitOffed) !=0);
	}


	/**
	 * Matches varName case-insensitively against app roles, then UNAUTH_USER; any other name,
	 * including other system roles, throws.
	 */
	public static Role getRole(String rName) {
		for (Role r : allAppRoles) {
			if (r.varName().equalsIgnoreCase(rName)) {
				return r;
			}
		}
		
		//unauth user is a system role and not in the allAppRoles list, hence handled separately.
		if(UNAUTH_USER.varName().equalsIgnoreCase(rName)){
			return UNAUTH_USER;
		}

		throw new RuntimeException("Wrong role configured");
	}

	@Override
	public String toString()
	{
		return name().toUpperCase();
	}

	/**
	 * SYSTEM roles join only allRoles; APP and API roles also join their own list and mask.
	 */
	enum Type {
		SYSTEM,
		APP,
		API;
	}
}
