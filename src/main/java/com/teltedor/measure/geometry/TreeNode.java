/*
 * Tree node holding an integer code, a parent link, a child list and a marker flag; code -1 means
 * unset.
 */
package com.teltedor.measure.geometry;

import java.util.ArrayList;

public class TreeNode {
	public int code;
	public ArrayList<TreeNode> children;
	public boolean marked;
	public TreeNode parent;
	
	public TreeNode() {
		this.children = new ArrayList<TreeNode>();
		this.code = -1;
		this.marked = false;
		this.parent = null;
	}
	
	public TreeNode(int code) {
		this.children = new ArrayList<TreeNode>();
		this.code = code;
		this.marked = false;
		this.parent = null;
	}
	
	public void clear() {
		// Empties only this node's list; the former children still point to this node as parent.
		this.children.clear();
		this.code = -1;
		this.marked = false;
		this.parent = null;
	}
	
	public boolean matchesShape(TreeNode tn2) {
		// Checks the code and direct child count only, not deeper levels.
		return this.code == tn2.code && this.children.size() == tn2.children.size();
	}
}
