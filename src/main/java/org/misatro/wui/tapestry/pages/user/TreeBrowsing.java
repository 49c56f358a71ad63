package org.misatro.wui.tapestry.pages.user;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.ldap.LdapName;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.annotations.SetupRender;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.repository.DataStorageException;
import org.misatro.wui.tapestry.base.BasePage;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;

public class TreeBrowsing extends BasePage {

	/**
	 * Kept across requests, so the repository base is read only once.
	 */
	@Persist
	private Name baseDn;
	private Name dn;
	
	private IELdapEntry entry;
	
	private DefaultMutableTreeNode tree;
	private DefaultMutableTreeNode node;
	
	/**
	 * Setup before every render.
	 */
	@SetupRender
	void setup() {
		// If the base cannot be parsed, baseDn stays null.
		if (null == baseDn) {
			try {
				baseDn = new LdapName(getEntryRepository().getBase().toString());
			} catch (InvalidNameException e) {
				// base dn discarded
			}
		}
		try {
			entry = getEntryRepository().get(getUserDn(), dn);
		} catch (DataStorageException e) {
			// entry discarded
		} catch (MisatroAuthorizationException e) {
			// unauthorized
		}
		// The tree is built only when the entry was read. A missing or unauthorized entry leaves
		// it unset.
		if (null != entry) {
			List<Name> path = getEntryRepository().getDnPath(baseDn, dn);
			tree = createPathTree(path, getEntryRepository().getDirectChildren(getUserDn(), entry.getDn()));
		}
	}
	
	/**
	 * Click on a link to modify the DN to browse in tree browsing.
	 * @param dn
	 */
	void onActionFromTreelink(String dn) {
		// A DN that cannot be parsed leaves the current DN unchanged.
		try {
			this.dn = new LdapName(dn);
		} catch (InvalidNameException e) {
			// can't parse dn, discarded ...
		}
	}
	
	/**
	 * Used to call TreeBrowsing again with the current DN in URL
	 * @return the current DN
	 */
	Name onPassivate() {
		return dn;
	}
	
	/**
	 * Used to call TreeBrowsing again with the current DN in URL
	 * @param dn
	 */
	void onActivate(String dn) {
		try {
			this.dn = new LdapName(dn);
		} catch (InvalidNameException e) {
			// can't parse dn, discard it
		}
	}
	
	/**
	 * Create the tree from the path and the direct children of the entry
	 * @param path From BASE to the entry
	 * @param children Direct children entries
	 * @return the tree in place
	 */
	@SuppressWarnings("unchecked")
	private DefaultMutableTreeNode createPathTree(List<Name> path, List<IELdapEntry> children)
	{
		// Builds one chain from the base down to the entry and hangs the entry's direct children
		// under it. For example, path [B, C, E] gives B → C → E, with the children under E.
		if (null == path || null == children || path.isEmpty())
			return null;
		
		// First create the root
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(path.get(0));
		// Takes the root off the passed list, so the caller's list is changed.
		path.remove(0);
		
		// Set the cursor to root
		DefaultMutableTreeNode currentNode = root;
		
		// Loop on dn names in the remaining path
		for (Name currentDn: path)
		{
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(currentDn);
			currentNode.add(newChild);
			currentNode = newChild;
		}
		
		// Then add directly child to him
		for (IELdapEntry entry: children)
		{
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(entry.getDn());
			currentNode.add(newChild);
		}
		
		return root;
	}

	/* GETTERS AND SETTERS */
	
	public DefaultMutableTreeNode getTree() {
		return tree;
	}
	
	public String getStringDn() {
		return dn.toString();
	}
	
	public IELdapEntry getEntry() {
		return entry;
	}

	/**
	 * So that components does not complain on the match of the node param
	 */
	public DefaultMutableTreeNode getNode() {
		return node;
	}

	/**
	 * Sets the current tree node (the cursor).
	 * @param node
	 */
	public void setNode(DefaultMutableTreeNode node) {
		this.node = node;
	}
	
	/**
	 * Gets the information to find if the "node" tree node (the cursor) is different from
	 * the current entry in tree browsing. If they are different, i display a link else, just
	 * a text.
	 * 
	 * @return true if a link has to be displayed
	 */
	public boolean isCreateLink() {
		// The current entry shows as plain text and every other node as a link. The result is
		// false when either DN or node is null.
		boolean create = false;
		
		if (null != node && null != dn) {
			create = !dn.equals(node.getUserObject());
		}
		
		return create;
	}

	/**
	 * @param baseDn the baseDn to set
	 */
	public void setBaseDn(LdapName baseDn) {
		this.baseDn = baseDn;
	}

	/**
	 * @param dn the dn to set
	 */
	public void setDn(LdapName dn) {
		this.dn = dn;
	}

}
