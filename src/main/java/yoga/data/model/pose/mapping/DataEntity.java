/*
 * Abstract base that gives subclasses four protected fields (external id, version, order and name)
 * with a setter for each and a getter for all but order; subclasses may also read and write the
 * fields directly.
 */
package yoga.data.model.pose.mapping;

import com.data.entity.MutableEntity;

public abstract class DataEntity<T extends DataEntity> extends MutableEntity {
    protected long externalId;
    protected int version;
    protected int order;
    protected String name;

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Overrides the MutableEntity accessor and returns 0 until setExternalId is called.
     */
    @Override
    public long getExternalId() {
        return externalId;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }
}
