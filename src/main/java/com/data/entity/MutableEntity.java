/*
 * Entity base that lets callers assign the row id DatabaseEntity keeps.
 */
package com.data.entity;

public abstract class MutableEntity extends DatabaseEntity implements Entity {

	public final void setId(long id) {
		this.id = id;
	}
}
