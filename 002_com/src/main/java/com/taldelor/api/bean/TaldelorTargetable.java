package com.taldelor.api.bean;

import java.io.Serializable;

/**
 * Anything a message can be sent to: a user, a room or a group. Id holds the numeric id (room id,
 * group id), name the textual one (user name), and type tells the kind of target.
 */
public abstract class TaldelorTargetable implements Serializable {

	private static final long serialVersionUID = 6470851402583306752L;

	/**
	 * Id stays 0 for users, whose identity is name instead.
	 */
	protected long Id;
	protected String name;
	/**
	 * Each subclass constructor sets the type, and there is no setter.
	 */
	protected TaldelorTargetType type;
	protected TaldelorMedia icon;

	public final TaldelorTargetType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TaldelorMedia getIcon() {
		return icon;
	}

	public void setIcon(TaldelorMedia icon) {
		this.icon = icon;
	}
}
