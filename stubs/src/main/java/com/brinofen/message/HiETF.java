/*
 * Stand-in for the framework's HiETF: a tree of named nodes with text values. getChildValue,
 * setChildValue, getChildNode and appendNode upper-case the name; the *Base forms and
 * removeChildNode take it as given.
 */
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {
	private final String name;
	private String value;
	private final List<HiETF> children = new ArrayList<HiETF>();

	public HiETF(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List<HiETF> getChildNodes() {
		return children;
	}

	public String getChildValue(String name) {
		return getChildValueBase(name.toUpperCase());
	}

	public String getChildValueBase(String name) {
		HiETF node = getChildNodeBase(name);
		return node == null ? null : node.value;
	}

	public void setChildValue(String name, String value) {
		setChildValueBase(name.toUpperCase(), value);
	}

	public void setChildValueBase(String name, String value) {
		HiETF node = getChildNodeBase(name);
		if (node == null) {
			node = appendNodeBase(name);
		}
		node.value = value;
	}

	public HiETF getChildNode(String name) {
		return getChildNodeBase(name.toUpperCase());
	}

	public HiETF getChildNodeBase(String name) {
		for (HiETF child : children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public HiETF appendNode(String name) {
		return appendNodeBase(name.toUpperCase());
	}

	public HiETF appendNodeBase(String name) {
		HiETF node = new HiETF(name);
		children.add(node);
		return node;
	}

	public void removeChildNode(String name) {
		children.remove(getChildNodeBase(name));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		if (value != null) {
			sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (HiETF child : children) {
			sb.append(child);
		}
		return sb.append("</").append(name).append('>').toString();
	}
}
