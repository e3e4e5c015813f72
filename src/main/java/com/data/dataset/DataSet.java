package com.data.dataset;

import com.data.entity.ExternalIdentified;

/**
 * A positional view over entities; callers should call close when done.
 */
public interface DataSet<T extends ExternalIdentified> {

	T get(int position);

    /**
     * Get ID of the entity at the given position
     */
	long getIdAt(int position);

	int size();

	default int getCount() {
		return size();
	}
	
	Exception getError();
	
	void close();
}
