/*
 * Describes one file queued for upload and moves it two ways: across Android parcels, through
 * writeToParcel and the private Parcel constructor, and into and out of the table behind
 * UploadFileTable.contentUri, through the nested EntityTable held in ENTITY_CREATOR. Both paths
 * store Type as its enum ordinal, so the order of the Type constants is part of the stored format.
 * Only mediaToken can change after construction, through setMediaToken.
 */
package yoga.data.model.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.UploadFileTable;

public class UploadFileEntity extends MutableEntity implements Parcelable {
    public static final EntityTable<UploadFileEntity> ENTITY_CREATOR = new UploadFileEntityCreator();
    public static final Parcelable.Creator<UploadFileEntity> CREATOR = new Parcelable.Creator<UploadFileEntity>() {
        @Override
        public UploadFileEntity createFromParcel(Parcel source) {
            return new UploadFileEntity(source);
        }

        @Override
        public UploadFileEntity[] newArray(int size) {
            return new UploadFileEntity[size];
        }
    };
    /**
     * Kept as its ordinal in parcels and in the file_type column; reading back an ordinal past the
     * last constant throws ArrayIndexOutOfBoundsException from Type.values().
     */
    public final Type type;
    public final long pendingId;
    public final String sourcePath;
    private String mediaToken;

    public UploadFileEntity(long id, String sourcePath, Type type, long pendingId, String mediaToken) {
        this.id = id;
        this.sourcePath = sourcePath;
        this.type = type;
        this.pendingId = pendingId;
        this.mediaToken = mediaToken;
    }

    /**
     * Builds an entity not yet stored: id 0 makes getContentValues leave _id out.
     */
    public UploadFileEntity(String sourcePath, Type type, long pendingId, String mediaToken) {
        this(0L, sourcePath, type, pendingId, mediaToken);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, string, int, long,
     * string); changing one side alone shifts every later read.
     */
    private UploadFileEntity(Parcel source) {
        id = source.readLong();
        sourcePath = source.readString();
        type = Type.values()[source.readInt()];
        pendingId = source.readLong();
        mediaToken = source.readString();
    }

    public final void setMediaToken(String mediaToken) {
        this.mediaToken = mediaToken;
    }

    public final String getMediaToken() {
        return mediaToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(sourcePath);
        dest.writeInt(type.ordinal());
        dest.writeLong(pendingId);
        dest.writeString(mediaToken);
    }

    /**
     * Reordering or inserting constants changes what every stored ordinal decodes to; for example,
     * OUTGOING_MESSAGE_VIDEO is written as 2.
     */
    public enum Type {
        UNKNOWN,
        OUTGOING_MESSAGE_IMAGE,
        OUTGOING_MESSAGE_VIDEO;
    }

    private static final class UploadFileEntityCreator implements EntityTable<UploadFileEntity> {
        /**
         * create reads the cursor by the INDX_ positions below, not by name, so a cursor must be
         * queried with this array and each index must equal its column's place here.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "source_path",
                "file_type",
                "pending_id",
                "media_token"
        };
        private static final int INDX_ID = 0;
        private static final int INDX_SOURCE_PATH = 1;
        private static final int INDX_FILE_TYPE = 2;
        private static final int INDX_PENDING_ID = 3;
        private static final int INDX_MEDIA_TOKEN = 4;

        @Override
        public Uri getContentUri() {
            return UploadFileTable.contentUri;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public ContentValues getContentValues(UploadFileEntity entity) {
            ContentValues values = new ContentValues(4);
            // An id of 0 or less, as the four-argument constructor gives, writes no _id value at
            // all.
            if (entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("source_path", entity.sourcePath);
            values.put("file_type", entity.type.ordinal());
            values.put("pending_id", entity.pendingId);
            values.put("media_token", entity.mediaToken);
            return values;
        }

        @Override
        public UploadFileEntity create(Cursor cursor) {
            return new UploadFileEntity(
                    cursor.getLong(INDX_ID),
                    cursor.getString(INDX_SOURCE_PATH),
                    Type.values()[cursor.getInt(INDX_FILE_TYPE)],
                    cursor.getLong(INDX_PENDING_ID),
                    cursor.getString(INDX_MEDIA_TOKEN)
            );
        }

        @Override
        public List<UploadFileEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
