/*
 * Bundles everything shown for one pose: the pose itself, its level, types, benefits and
 * contraindications, a map from integer keys to lists of practice media items, and a position and
 * total given by the caller. The data set view runs over the image list only: size, get and
 * getImageCount all count or index images, and the other fields are reached only through their
 * getters. Every field is set once in the constructor and nothing here copies or changes the
 * lists.
 */
package yoga.data.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.data.dataset.DataSet;
import com.data.entity.ExternalIdentified;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.data.BenefitEntity;
import yoga.data.model.pose.mapping.data.ContraindicationEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;

public class PoseDetailsResult implements DataSet {

    private List<ImageEntity> images;
    private final int position;
    private final int total;
    /**
     * Each integer key maps to the list of practice pose media items stored for it; the map is
     * returned as is by getMediaMap.
     */
    private final HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaByPose;
    private final PoseEntity pose;
    private final LevelEntity level;
    private final List<TypeEntity> types;
    private final List<BenefitEntity> benefits;
    private final List<ContraindicationEntity> contraindications;
    private final Exception exception;

    public PoseDetailsResult(List<ImageEntity> images,
                             int position,
                             int total,
                             final HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaByPose,
                             final PoseEntity pose,
                             final LevelEntity level,
                             final List<TypeEntity> types,
                             final List<BenefitEntity> benefits,
                             final List<ContraindicationEntity> contraindications,
                             final Exception error) {
        this.images = images;
        this.position = position;
        this.total = total;
        this.mediaByPose = mediaByPose;
        this.pose = pose;
        this.level = level;
        this.types = types;
        this.benefits = benefits;
        this.contraindications = contraindications;
        this.exception = error;
    }

    public ImageEntity getImage(int position) {
        // Bounds-checked lookup: a null list, a negative index or one at or past the size yields
        // null, so get never throws for a bad position.
        return (images != null && position >=0 && images.size() > position) ? images.get(position) : null;
    }

    @Override
    public long getIdAt(int position) {
        // Unlike getImage, this indexes the list directly, so the list must be non-null and
        // position must lie between 0 and size minus one; -1 is returned only when the stored
        // element itself is null.
        return images.get(position) != null ? images.get(position).getId() : -1;
    }

    @Override
    public ExternalIdentified get(int position) {
        return getImage(position);
    }

    @Override
    public int size() {
        // A null image list counts as empty, so size and getImageCount return 0 rather than
        // throwing.
        return images == null ? 0 : images.size();
    }

    public int getImageCount() { return size(); }

    @Override
    public Exception getError() {
        return exception;
    }

    /**
     * Nothing is held open, so closing has nothing to release.
     */
    @Override
    public void close() {
    }

    /**
     * This is the position passed to the constructor, separate from the index argument taken by
     * getImage and getIdAt.
     */
    public int getPosition() {
        return position;
    }

    public HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> getMediaMap() {
        return mediaByPose;
    }

    public PoseEntity getPose() {
        return pose;
    }

    public LevelEntity getLevel() {
        return level;
    }

    public List<TypeEntity> getTypes() {
        return types;
    }

    public List<ContraindicationEntity> getContraindications() {
        return contraindications;
    }

    public int getTotal() {
        return total;
    }
}
