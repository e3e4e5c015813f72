/*
 * Carries the arguments for one loader request, which travel through a Bundle as a Parcelable.
 * Each of the four factory methods fixes the request kind and a page size of 20, and only
 * forDelete sets an external id. The open Bundle lets callers attach further values, and the
 * Parcel write and read orders must stay in step.
 */
package com.data.loader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LoaderParams implements Parcelable {

    /**
     * These codes travel as plain ints in the Parcel and are only compared by the is... checks
     * below.
     */
    private static final int LOAD_TYPE_INITIAL = 0;
    private static final int LOAD_TYPE_MORE = 1;
    private static final int LOAD_TYPE_RESTART = 2;
    private static final int LOAD_TYPE_DELETE = 3;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeInt(this.loadType);
        dest.writeString(this.searchQuery);
        dest.writeString(this.groupId);
        dest.writeLong(this.externalId);
        // Values are read back by position, so this order (int, int, String, String, long, Bundle)
        // must match the Parcel constructor.
        dest.writeBundle(this.params);
    }

    public static final Parcelable.Creator<LoaderParams> CREATOR = new Parcelable.Creator<LoaderParams>() {
        public LoaderParams createFromParcel(Parcel source) {
            return new LoaderParams(source);
        }

        public LoaderParams[] newArray(int size) {
            return new LoaderParams[size];
        }
    };

    public final int count;
    public final int loadType;
    public final String searchQuery;
    public final String groupId;
    public final long externalId;
    public final Bundle params;

    /**
     * Arguments take groupId before searchQuery, the reverse of the Parcel order; the factories
     * pass theirs in the same groupId-first order.
     */
    public LoaderParams(int count, int loadType, String groupId, String searchQuery, long externalId) {
        this.count = count;
        this.loadType = loadType;
        this.searchQuery = searchQuery;
        this.groupId = groupId;
        this.externalId = externalId;
        // Starts empty, so getBundle is non-null on a newly constructed instance.
        this.params = new Bundle();
    }

    public LoaderParams(Parcel in) {
        this.count = in.readInt();
        this.loadType = in.readInt();
        this.searchQuery = in.readString();
        this.groupId = in.readString();
        this.externalId = in.readLong();
        // The unparceled Bundle is a new object, not the one that was written.
        this.params = in.readBundle();
    }


    public static LoaderParams forInitial(String groupId, String searchQuery) {
        return new LoaderParams(20, LOAD_TYPE_INITIAL, groupId, searchQuery, 0);
    }

    public static LoaderParams forMore(String groupId, String searchQuery) {
        return new LoaderParams(20, LOAD_TYPE_MORE, groupId, searchQuery, 0);
    }

    public static LoaderParams forRestart(String groupId, String searchQuery) {
        return new LoaderParams(20, LOAD_TYPE_RESTART, groupId, searchQuery, 0);
    }

    /**
     * The only factory that sets externalId; the other three pass 0.
     */
    public static LoaderParams forDelete(String groupId, String searchQuery, long externalId) {
        return new LoaderParams(20, LOAD_TYPE_DELETE, groupId, searchQuery, externalId);
    }

    public boolean isLoadMore() {
        return loadType == LOAD_TYPE_MORE;
    }

    public boolean isInitial() {
        return loadType == LOAD_TYPE_INITIAL;
    }

    public boolean isRestart() {
        return loadType == LOAD_TYPE_RESTART;
    }

    public boolean isDelete() {
        return loadType == LOAD_TYPE_DELETE;
    }

    /**
     * A first load or a restart: both start again from the newest page.
     */
    public boolean isRefresh() {
        return isInitial() || isRestart();
    }

    /**
     * All four accessors return the same Bundle object, so a value put through one is visible
     * through the others.
     */
    public Bundle getBundle() {
        return params;
    }

    public Bundle getArgs() {
        return params;
    }

    public Bundle getExtras() {
        return params;
    }

    public Bundle getParam() {
        return params;
    }

    @Override
    public String toString() {
        return "LoaderParams{" +
                "count=" + count +
                ", loadType=" + loadType +
                ", searchQuery='" + searchQuery + '\'' +
                ", groupId='" + groupId + '\'' +
                ", externalId=" + externalId +
                ", params=" + params +
                '}';
    }
}
