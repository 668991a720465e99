/*
 * Stores legal move sequences as a tree whose levels alternate between from and to point values,
 * built by addPath from lists of (from, to) pairs. A cursor, current, starts at the root. contains
 * checks whether a pair can follow the cursor without moving it, and advanceTo moves the cursor
 * two levels down when the pair is found. clear empties the tree and puts the cursor back at the
 * root. Child lists are created only when first needed and are searched linearly.
 */
package org.zalvario.games.longnards.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MoveTree {
	public TreeNode root;
	public TreeNode current;

	public MoveTree() {
		root = new TreeNode();
		current = root;
	}

	public static final class TreeNode {
		private List<TreeNode> children;
		/**
		 * The root keeps -1; every other node holds the from or to value passed to getOrAddChild.
		 */
		int value;

		public TreeNode() {
			value = -1;
		}

		private TreeNode(int value) {
			this.value = value;
		}

		final List<TreeNode> getChildren() {
			if (children == null) {
				children = new ArrayList<TreeNode>();
			}
			return children;
		}

		/**
		 * Keeps sibling values unique, so paths with a common prefix share nodes; e.g. adding
		 * [1,4,4,7] and then [1,4,2,5] reuses the nodes for 1 and 4.
		 */
		public final TreeNode getOrAddChild(int childValue) {
			TreeNode existingNode = findChild(childValue);
			if (existingNode == null) {
				TreeNode newNode = new TreeNode(childValue);
				getChildren().add(newNode);
				return newNode;
			}
			return existingNode;
		}

		@Override
		public final boolean equals(Object o) {
			if (o == null) {
				return false;
			} else {
				if (o == this) {
					return true;
				}
				if (o instanceof TreeNode) {
					TreeNode intNode = (TreeNode) o;
					return intNode.value == value;
				}
				return false;
			}
		}

		public final TreeNode findChild(int child) {
			Iterator<TreeNode> iterator = getChildren().iterator();
			while (iterator.hasNext()) {
				TreeNode node = iterator.next();
				if (child == node.value) {
					return node;
				}
			}
			return null;
		}

		@Override
		public final int hashCode() {
			return value;
		}
	}

	public final boolean contains(int fromValue2, int toValue2) {
		// Same two-level lookup as advanceTo, but the cursor never moves.
		TreeNode fromNode2 = current.findChild(fromValue2);
		if (fromNode2 == null) {
			return false;
		} else {
			TreeNode toNode2 = fromNode2.findChild(toValue2);
			return toNode2 != null;
		}
	}

	// the path holds (from, to) pairs; each pair adds two levels to the tree
	public final void addPath(List<Integer> path) {
		TreeNode node = root;
		// The path must have an even size, otherwise the last get(i + 1) is out of range.
		for (int i = 0; i < path.size(); i += 2) {
			int from = path.get(i);
			int to = path.get(i + 1);
			node = node.getOrAddChild(from);
			node = node.getOrAddChild(to);
		}
	}

	public final void clear() {
		// Dropping the root's children removes every stored path, and current is reset because it
		// may point into the removed nodes.
		root.getChildren().clear();
		current = root;
	}

	public final boolean advanceTo(int fromValue, int toValue) {
		TreeNode fromNode = current.findChild(fromValue);
		if (fromNode == null) {
			return false;
		}

		TreeNode toNode = fromNode.findChild(toValue);
		if (toNode == null) {
			return false;
		}

		// The cursor changes only when both levels match, so a failed call leaves it where it was.
		current = toNode;
		return true;
	}

}
