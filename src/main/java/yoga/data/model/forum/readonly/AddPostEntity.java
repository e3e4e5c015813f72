/*
 * Holds one URI string, fixed at construction, in an entity subclass.
 */
package yoga.data.model.forum.readonly;

import com.data.entity.MutableEntity;

public class AddPostEntity extends MutableEntity {
    
    public final String uri;
    
    public AddPostEntity(String uri) {
        this.uri = uri;
    }

}
