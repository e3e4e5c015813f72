package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.TransportLocalString;

import org.json.JSONObject;

/**
 * Typed data entity that adds a localized name on top of the fields DataTransportEntity parses.
 */
public class TypesTransportEntity extends DataTransportEntity implements Parcelable {

    public final TransportLocalString localName;

    public TypesTransportEntity(JSONObject jsonObject) {
        super(jsonObject);
        localName = getLocalString(jsonObject, "name");
    }

    public TypesTransportEntity(Parcel in) {
        // The superclass constructor consumes the leading Parcel fields, so localName must be read
        // only after it returns.
        super(in);
        localName = in.readParcelable(TransportLocalString.class.getClassLoader());
    }

    public static final Parcelable.Creator<TypesTransportEntity> CREATOR = new Parcelable.Creator<TypesTransportEntity>() {
        @Override
        public TypesTransportEntity createFromParcel(Parcel in) {
            return new TypesTransportEntity(in);
        }

        @Override
        public TypesTransportEntity[] newArray(int size) {
            return new TypesTransportEntity[size];
        }
    };

    public final static EntityFactory<TypesTransportEntity> PARSER = new EntityFactory<TypesTransportEntity>() {
        @Override
        public TypesTransportEntity parse(JSONObject json) {
            return new TypesTransportEntity(json);
        }

        @Override
        public TypesTransportEntity[] createArray(int size) {
            return new TypesTransportEntity[size];
        }
    };

    /**
     * The inherited fields are written by the superclass, in the order super(in) reads them, ahead
     * of localName; changing either side breaks the layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(localName, flags);
    }
}
