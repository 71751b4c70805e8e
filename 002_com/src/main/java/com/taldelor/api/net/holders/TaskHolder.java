/*
 * Packet subclass holding a Runnable, reachable only through its private accessors.
 */
package com.taldelor.api.net.holders;

import com.taldelor.api.net.Packet;

public final class TaskHolder extends Packet {

	private Runnable task;

	private Runnable getTask() {
		return task;
	}

	private void setTask(Runnable task) {
		this.task = task;
	}
}
